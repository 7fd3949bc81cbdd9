package com.garlevel.omni.jts.ldap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garlevel.omni.jts.CabinetFixture;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.ldap.stub.AzureADStandIn;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBCabinetInfo;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The document server's calls, made through LDAPExample on a PostgreSQL cabinet, against the slapd
 * that .ci/slapd.sh starts on 127.0.0.1:$LDAPPORT and the Azure AD stand-in.
 */
class LDAPExampleTest
{
	static final String CAB = "ldapcab";
	/**
	 * Falls back to 3389 when LDAPPORT is not set.
	 */
	static final String LDAP = System.getenv("LDAPPORT") == null ? "3389" : System.getenv("LDAPPORT");
	static Connection con;
	static AzureADStandIn azure;
	/**
	 * Saved before setUp replaces it, so close can restore the JVM-wide default for later test
	 * classes.
	 */
	static SSLSocketFactory defaultSsl = HttpsURLConnection.getDefaultSSLSocketFactory();

	@BeforeAll
	static void cabinet() throws Exception
	{
		CabinetFixture.createDatabase(CAB);
		con = CabinetFixture.connect(CAB);
		// The hooks run inside the started server, which has loaded the cabinets of its Server.xml.
		Class.forName(DatabaseTransactionServer.class.getName());
		// Registers the fixture database's JDBC URL, driver and credentials under CAB; close
		// removes the entry by the same name.
		ServerProperty.getReference().addCabInfo(new NGDBCabinetInfo(CAB, "postgres", 300, "jdbc:postgresql://" + CabinetFixture.HOST + ":" + CabinetFixture.PORT + "/" + CAB,
				"org.postgresql.Driver", 4, "", 'B', CabinetFixture.USER, CabinetFixture.PASSWORD, CabinetFixture.USER, CabinetFixture.HOST, 0, "", ""));

		azure = new AzureADStandIn(Map.of("carol@example.org", "carol-pw"));
		HttpsURLConnection.setDefaultSSLSocketFactory(azure.sslContext.getSocketFactory());
		String down;
		// Port 0 gives a free port; once the socket closes nothing listens there, so a controller
		// on that port refuses connections.
		try (ServerSocket s = new ServerSocket(0))
		{
			down = String.valueOf(s.getLocalPort());
		}
		String dc = "<DCInfo><DCName>127.0.0.1</DCName><LDAPPort>%s</LDAPPort><Priority>%d</Priority></DCInfo>";
		// The dead port has priority 1 and slapd priority 2, so a sign-in must fall through to the
		// second controller.
		domain("dc=example,dc=com", "<DirectoryType>Default</DirectoryType><prefixfordmainuser>uid=</prefixfordmainuser>"
				+ String.format(dc, down, 1) + String.format(dc, LDAP, 2));
		domain("example.com", "<DirectoryType>ActiveDS</DirectoryType><prefixfordmainuser>uid=</prefixfordmainuser><DoSynch>true</DoSynch>"
				+ String.format(dc, LDAP, 1));
		// This domain's only controller is the dead port, which ivan's sign-in in statusCodes
		// relies on.
		domain("down.example.com", "<DirectoryType>ActiveDS</DirectoryType>" + String.format(dc, down, 1));
		domain("example.org", "<DirectoryType>AzureAD</DirectoryType><GRAPHAPIURL>https://graph.example/</GRAPHAPIURL>"
				+ "<ACTIVEDIRECTORYCLIENTID>client-1</ACTIVEDIRECTORYCLIENTID><ACTIVEDIRECTORYAUTHORITY>"
				+ azure.authority("example.org") + "</ACTIVEDIRECTORYAUTHORITY>");
		user(11, "alice", "dc=example,dc=com", "alice@example.com,dc=example,dc=com");
		user(12, "bob", "example.com", "bob@example.com,dc=example,dc=com");
		user(13, "carol", "example.org", "carol@example.org");
		user(14, "erin", null, null);
		user(15, "harry", "example.com", "bob@example.com,dc=example,dc=com");
		user(16, "ivan", "down.example.com", "ivan@down.example.com");
		user(17, "dave", "example.org", "dave@example.org");
	}

	static void domain(String name, String dcInfo) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO PdbLdapXml(XmlName, DomainName, XmlContent) VALUES ('DCInfo.xml', ?, ?)"))
		{
			ps.setString(1, name);
			ps.setString(2, dcInfo);
			ps.executeUpdate();
		}
	}

	static void user(int index, String name, String domain, String dn) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO PDBUser(UserIndex, UserName) VALUES (?, ?)"))
		{
			ps.setInt(1, index);
			ps.setString(2, name);
			ps.executeUpdate();
		}
		// With no domain, only the PDBUser row is written, making a plain user such as erin.
		if (domain != null)
			try (PreparedStatement ps = con.prepareStatement("INSERT INTO PDBDomainUser(UserName, DomainName, UserIndex, DistinguishedName) VALUES (?, ?, ?, ?)"))
			{
				ps.setString(1, name);
				ps.setString(2, domain);
				ps.setInt(3, index);
				ps.setString(4, dn);
				ps.executeUpdate();
			}
	}

	@AfterAll
	static void close() throws Exception
	{
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultSsl);
		azure.server.stop(0);
		ServerProperty.getReference().getCabinetList().remove(CAB);
		con.close();
	}

	static XMLParser run(String job, String request, String reply) throws Exception
	{
		// A null reply is passed for jobs whose test supplies no document server answer.
		return new XMLParser(LDAPExample.run(job, "<Input><CabinetName>" + CAB + "</CabinetName>" + request + "</Input>", reply, con));
	}

	static XMLParser signIn(String user, String password) throws Exception
	{
		return run("AuthenticateUser", "<UserName>" + user + "</UserName><UserPassword>" + password + "</UserPassword>", null);
	}

	static String domainOf(int userIndex) throws Exception
	{
		try (PreparedStatement ps = con.prepareStatement("SELECT DomainName FROM PDBDomainUser WHERE UserIndex = ?"))
		{
			ps.setInt(1, userIndex);
			try (ResultSet rs = ps.executeQuery())
			{
				// Gives null when the user has no PDBDomainUser row.
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Default directory: the first domain controller does not answer, the second binds. */
	@Test
	void defaultSignIn() throws Exception
	{
		XMLParser ok = signIn("alice", "alice-pw");
		assertEquals("0", ok.getValueOf("Status"));
		// The URL names the controller that answered, here slapd's port, followed by the domain's
		// base.
		assertEquals("ldap://127.0.0.1:" + LDAP + "/dc=example,dc=com", ok.getValueOf("DirectoryServer"));
		assertEquals("310", signIn("alice", "wrong").getValueOf("Status"));
	}

	@Test
	void activeDirectorySignIn() throws Exception
	{
		XMLParser ok = signIn("bob", "bob-pw");
		assertEquals("0", ok.getValueOf("Status"));
		// For Active Directory the URL ends at the host and port, with no base.
		assertEquals("ldap://127.0.0.1:" + LDAP + "/", ok.getValueOf("DirectoryServer"));
		assertEquals("310", signIn("bob", "wrong").getValueOf("Status"));
	}

	@Test
	void azureSignIn() throws Exception
	{
		XMLParser ok = signIn("carol", "carol-pw");
		assertEquals("0", ok.getValueOf("Status"));
		assertEquals("token-carol@example.org", ok.getValueOf("Token"));
		// A wrong Azure password answers 301, where the LDAP directories answer 310.
		assertEquals("301", signIn("carol", "wrong").getValueOf("Status"));
	}

	@Test
	void notADomainUser() throws Exception
	{
		XMLParser out = signIn("erin", "any");
		assertEquals("0", out.getValueOf("Status"));
		// A user with no domain row is not refused: Status is 0, with Message NOT_A_DOMAIN_USER
		// and no directory URL.
		assertEquals("NOT_A_DOMAIN_USER", out.getValueOf("Message"));
		assertEquals("", out.getValueOf("DirectoryServer"));
	}

	/** Status codes the authenticators map from what the directory or sign-in service answers. */
	@Test
	void statusCodes() throws Exception
	{
		assertEquals("300", signIn("ivan", "any").getValueOf("Status"));
		// harry signs in with bob's distinguished name and password and gets -1102.
		assertEquals("-1102", signIn("harry", "bob-pw").getValueOf("Status"));
		assertEquals("302", signIn("dave", "any").getValueOf("Status"));
	}

	/** A user named user@domain with AddUserWithDomainName and no DomainName tag is added to that domain. */
	@Test
	void addUser() throws Exception
	{
		// The reply stands for the document server's answer and supplies UserIndex 21, under which
		// the domain row must then be written.
		XMLParser out = run("LDAPAddUser", "<Name>gina@example.com</Name><AddUserWithDomainName>N</AddUserWithDomainName><PersonalName>Gina</PersonalName>",
				"<Status>0</Status><UserIndex>21</UserIndex>");
		// Passing the whole result as the message shows every tag when the check fails.
		assertEquals("gina", out.getValueOf("Name"), out.toString());
		assertEquals("example.com", out.getValueOf("DomainName"));
		assertEquals("gina@example.com", out.getValueOf("DistinguishedName"));
		assertEquals("Y", out.getValueOf("PasswordNeverExpire"));
		assertEquals("example.com", domainOf(21));
	}

	@Test
	void deleteUser() throws Exception
	{
		assertEquals("-329", run("LDAPDeleteUser", "<UserIndex>11</UserIndex>", null).getValueOf("Status"));
		// A plain user's delete is passed on, its UserIndex kept in Output, while deleting domain
		// user alice above answers -329.
		assertEquals("14", new XMLParser(run("LDAPDeleteUser", "<UserIndex>14</UserIndex>", null).getValueOf("Output")).getValueOf("UserIndex"));
	}

	@Test
	void changeUserProperty() throws Exception
	{
		// A password change for domain user bob answers -323.
		assertEquals("-323", run("LDAPChangeUserProperty", "<Name>bob</Name><UserIndex>12</UserIndex><Password>new</Password>", null).getValueOf("Status"));
	}

	@Test
	void getUserProperty() throws Exception
	{
		// alice, who has a domain row, is reported as a domain user; erin is not.
		assertEquals("Y", run("LDAPGetUserProperty", "<UserIndex>11</UserIndex>", null).getValueOf("DomainUser"));
		assertEquals("N", run("LDAPGetUserProperty", "<UserIndex>14</UserIndex>", null).getValueOf("DomainUser"));
	}

	@Test
	void setFTLCheck() throws Exception
	{
		assertEquals("First Time Login cannot be enforced in scenario of LDAP deployment",
				run("LDAPSetFTLCheck", "<FTLCheck>Y</FTLCheck>", null).getValueOf("Error"));
	}

	/** executeIn marks the new user's password never to expire; executeOut records the domain row. */
	@Test
	void processUserGroupRequest() throws Exception
	{
		XMLParser out = run("LDAPProcessUserGroupRequest", "<DomainName>example.com</DomainName><OperationType>1</OperationType>"
				+ "<OperationStatus>A</OperationStatus><Name>frank</Name><PersonalName>Frank</PersonalName>"
				+ "<DistinguishedName>frank@example.com,dc=example,dc=com</DistinguishedName>",
				"<Status>0</Status><UserIndex>22</UserIndex><Name>frank</Name>");
		// The value checked sits inside Output, so it is parsed again before its tag is read.
		assertEquals("Y", new XMLParser(out.getValueOf("Output")).getValueOf("PasswordNeverExpire"), out.toString());
		assertEquals("example.com", domainOf(22));
	}

	@Test
	void deleteMemberFromGroup() throws Exception
	{
		// Removing domain user bob from a group answers -327.
		assertEquals("-327", run("LDAPDeleteMemberFromGroup", "<UserIndex>12</UserIndex><GroupIndex>1</GroupIndex>", null).getValueOf("Status"));
	}
}
