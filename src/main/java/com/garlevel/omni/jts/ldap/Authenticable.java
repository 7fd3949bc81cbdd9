/*
 * Contract shared by directory authenticators so the dispatcher can choose one by type.
 */
package com.garlevel.omni.jts.ldap;

import java.util.Map;

public interface Authenticable {

	ConnectDS authnticateUser(Map userInfo, InfoFromINI infoFromINI);

}
