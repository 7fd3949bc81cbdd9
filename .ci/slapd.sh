#!/bin/bash
# Starts a throw-away OpenLDAP slapd on 127.0.0.1:$LDAPPORT (default 3389) with its database and
# pid file (slapd.pid) in the folder given as $1, for the tests of ldap/. Stop it with
# kill "$(cat "$1/slapd.pid")".
set -eu
mkdir -p "$1/db"
dir=$(cd "$1" && pwd)
port=${LDAPPORT:-3389}
if [ ! -x /usr/sbin/slapd ] || ! command -v ldapsearch >/dev/null; then
	apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq slapd ldap-utils >/dev/null
fi
cat > "$dir/slapd.conf" <<EOF
include /etc/ldap/schema/core.schema
include /etc/ldap/schema/cosine.schema
modulepath /usr/lib/ldap
moduleload back_mdb
pidfile $dir/slapd.pid
database mdb
suffix "dc=example,dc=com"
directory $dir/db
EOF
# Users sign in as uid=<name>@example.com under the suffix, with the password <name>-pw.
/usr/sbin/slapadd -q -f "$dir/slapd.conf" <<EOF
dn: dc=example,dc=com
objectClass: domain
dc: example

dn: uid=alice@example.com,dc=example,dc=com
objectClass: account
objectClass: simpleSecurityObject
uid: alice@example.com
userPassword: alice-pw

dn: uid=bob@example.com,dc=example,dc=com
objectClass: account
objectClass: simpleSecurityObject
uid: bob@example.com
userPassword: bob-pw
EOF
/usr/sbin/slapd -h "ldap://127.0.0.1:$port/" -f "$dir/slapd.conf"
for i in $(seq 50); do
	ldapsearch -x -H "ldap://127.0.0.1:$port/" -b "dc=example,dc=com" -s base >/dev/null 2>&1 && exit 0
	sleep 0.2
done
echo "slapd did not start on 127.0.0.1:$port" >&2
exit 1
