/*
 * Authenticates a domain user described by an input XML request and reports the outcome as a
 * status and message on a ConnectDS. DomainUserAth reads the user name, cabinet, password and
 * security credentials from the XML. It then calls userDomainInformation, which looks up the
 * user's distinguished name, domain and domain-controller XML in the database and records a status
 * on the same ConnectDS. Next it may accept a Base64 NTLM credential that names the domain.
 * Otherwise it hands the collected map to userAuthentication, which picks an Authenticable
 * implementation by directory type.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import java.util.Base64;

public class AuthenticateUser {
	XMLParse m_XMLParse = null;
	XMLResponse m_XMLResponse = null;
	/**
	 * Built with the NGOConnectCabinet argument the first time DomainUserAth or userAuthentication
	 * needs it, then reused by later calls on this instance.
	 */
	InfoFromINI infoFromINI = null;

	public AuthenticateUser() {
		m_XMLParse = new XMLParse();
		m_XMLResponse = new XMLResponse();
	}

	/**
	 * Returns status 302 for a blank or missing password, and the lookup's status when the user is
	 * not DOMAIN_USER. It returns 0 when an NTLM credential names the domain, 101 for a mismatched
	 * or undecodable one, and otherwise whatever userAuthentication produces.
	 */
	public ConnectDS DomainUserAth(String strInputXml, Connection con) {
		String username = m_XMLParse.getValueFromXml(strInputXml, "UserName");
		String cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
		String secretWord = m_XMLParse.getValueFromXml(strInputXml, "UserPassword");
		String strCredential  = m_XMLParse.getValueFromXml(strInputXml, "SecurityCredentials");
		String strDomain = "";
		ConnectDS connect_o = new ConnectDS();
		// The lookup runs before the password check, so even a request with a blank password
		// queries the database.
		Map<String, String> userInformation = userDomainInformation(username, con, connect_o);
		if (secretWord != null && !secretWord.equalsIgnoreCase(""))
		{
				// Supervisor accounts, unknown users, unregistered domains and SQL errors all stop
				// here with the status the lookup set.
				if (connect_o.getStatus() != AuthnticationStatus.DOMAIN_USER) {
					return connect_o;
				}
				
				if(infoFromINI == null)
					infoFromINI = new InfoFromINI("NGOConnectCabinet");
				
				if(strCredential !=null && !strCredential.trim().equals("")){
				// The domain comes from the DomainControllerName_ key for the cabinet, then from
				// the key equal to the cabinet name, then from the DomainName stored for the user.
				strDomain = infoFromINI.getProperty("DomainControllerName_" + cabinetName);
				if(strDomain == null || strDomain.equals(""))
					strDomain = infoFromINI.getProperty(cabinetName);
				if(strDomain == null || strDomain.equals(""))
					strDomain = (String) userInformation.get("DomainName");
				
				// Credentials of five characters or fewer after trimming skip this block and go on
				// to directory authentication.
				if (strDomain != null && strCredential != null && strCredential.trim().length() > 5) {
					try {
						strCredential = strCredential.trim();
						// The MIME decoder accepts Base64 containing line breaks; invalid input
						// throws and is turned into status 101 by the catch below.
						strCredential = new String(Base64.getMimeDecoder().decode(strCredential));
						// Decoded text that does not start with NTLM leaves the try block and
						// continues to directory authentication with the password.
						if(strCredential.startsWith("NTLM")){
							// Only the label before the first dot is matched, e.g. "sales.local"
							// becomes "sales".
							if(strDomain.indexOf(".") > 0)
								strDomain = strDomain.substring(0, strDomain.indexOf("."));
							// The match ignores case, so "SALES" inside the decoded credential
							// matches a domain of "sales".
							if(strCredential.toLowerCase().indexOf(strDomain.toLowerCase()) > 0){
								connect_o.setStatus(0);
								return connect_o;
							}
							connect_o.setStatus(101);
							connect_o.setMessage("Invalid Request");
							return connect_o;
						}
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
						connect_o.setStatus(101);
						connect_o.setMessage("Invalid Request");
						return connect_o;
					}

				}
				}

				// The map passed to userAuthentication carries the request's cabinet, password and
				// user name alongside the lookup results.
				userInformation.put("CabinetName", cabinetName);
				userInformation.put("Password", secretWord);
				userInformation.put("Username", username);
				String XmlContent = (String) userInformation.get("XmlContent");
				String prefixForDmainuser = m_XMLParse.getValueFromXml(XmlContent, "prefixfordmainuser");
				// Copied only when the domain-controller XML gives a value other than the literal
				// text null.
				if (prefixForDmainuser != null && !prefixForDmainuser.equalsIgnoreCase("null") && prefixForDmainuser != "")
					userInformation.put("prefixfordmainuser", prefixForDmainuser);

				connect_o = userAuthentication(userInformation, connect_o);
		} else {
			connect_o.setStatus(302);
			System.out.println("Password is blank here");
		}
		return connect_o;
	}

	/**
	 * Fills a map with DistinguishedName, DomainName and XmlContent and records the outcome on
	 * connect_o. Callers must check that status, because the map can be partial or empty.
	 */
	public Map<String, String> userDomainInformation(String strUserName, Connection con, ConnectDS connect_o) {
		Statement stmt = null;
		ResultSet resultset = null;
		PreparedStatement updatetab = null;
		Map<String, String> userInformation = new HashMap<String, String>();
		// Both supervisor names are rejected without a query, ignoring case.
		if (strUserName != null
				&& (strUserName.equalsIgnoreCase("supervisor") || strUserName.equalsIgnoreCase("supervisor2"))) {
			connect_o.setMessage("NOT_A_DOMAIN_USER");
			connect_o.setStatus(AuthnticationStatus.NOT_A_DOMAIN_USER);
			return userInformation;
		}
		try {
			stmt = con.createStatement();
			updatetab = con.prepareStatement("SELECT * FROM PDBDomainUser WHERE UPPER(USERNAME) = ?");
			// Upper-casing both sides makes the user-name match case-insensitive.
			updatetab.setString(1, strUserName.toUpperCase());

			/* Row Does Not Exists */
			resultset = updatetab.executeQuery();
			// If several rows match, only the first one is used.
			if (resultset == null || !resultset.next()) {
				connect_o.setMessage("NOT_A_DOMAIN_USER");
				connect_o.setStatus(AuthnticationStatus.NOT_A_DOMAIN_USER);
				return userInformation;
			}

			/* Get Distinguished name */
			String userDistinguishedname = sanitize_String(resultset.getString("DistinguishedName"));
			userInformation.put("DistinguishedName", userDistinguishedname);

			/* Get domain name */
			String strDomainNmae = sanitize_String(resultset.getString("DomainName"));
			userInformation.put("DomainName", strDomainNmae);

			resultset.close();
			updatetab.close();

			/* Get DC info from PDBLdapXml */
			updatetab = con.prepareStatement(
					"select XmlContent from PdbLdapXml WHERE  UPPER(XmlName)='DCINFO.XML' AND UPPER(DomainName) = ?");
			updatetab.setString(1, strDomainNmae.toUpperCase());

			resultset = updatetab.executeQuery();
			if (resultset == null || !resultset.next()) {
				connect_o.setMessage("DOMAIN_NOT_REGISTERD");
				connect_o.setStatus(AuthnticationStatus.DOMAIN_NOT_REGISTERD);// DOMAIN Details Not Found
				return userInformation;
			}

			String XmlContent = sanitize_String(resultset.getString(1));
			// Wrapping gives the stored fragment a single DomainController root element before it
			// reaches getValueFromXml.
			XmlContent = "<DomainController>" + XmlContent + "</DomainController>";
			userInformation.put("XmlContent", XmlContent);
			connect_o.setStatus(AuthnticationStatus.DOMAIN_USER);
		} catch (SQLException q) {
			connect_o.setException(q);
			// On an SQL error the status is -1101 with the driver's message, and the map keeps
			// whatever was added before the failure.
			connect_o.setStatus(-1101);// SQLEXCEPTION
			connect_o.setMessage(q.getMessage());
		} finally {
			try {
				// Running the closes in finally also covers the early returns. A close error
				// replaces the message but leaves the status unchanged.
				if (stmt != null)
					stmt.close();
				if (resultset != null)
					resultset.close();
				if (updatetab != null)
					updatetab.close();
			} catch (SQLException e) {
				connect_o.setException(e);
				connect_o.setMessage(e.getMessage());
			}
		}
		return userInformation;
	}

	/**
	 * Doubling and then collapsing quotes gives back the input text, e.g. O'Brien becomes O''Brien
	 * and then O'Brien again; null stays null.
	 */
	private String sanitize_String(String property) {

		if (property != null) {
			String sanitizedValue = property.replaceAll("'", "''");
			return sanitizedValue.replaceAll("''", "'");
		} else {
			return null;
		}

	}

	/**
	 * The directory type is read from XmlContent, falling back to the INI DirectoryService entry.
	 * AzureAD selects AzureAuthentication; Default, SunOne, IPlanet and OID select
	 * DefaultAuthentication; ActiveDS and any other value select ActiveDirectoryAuthtication.
	 */
	public ConnectDS userAuthentication(Map userInformation, ConnectDS connect_o) {
		String authInfo = "";
		String directoryType = null;
		String XmlContent = (String) userInformation.get("XmlContent");

		directoryType = m_XMLParse.getValueFromXml(XmlContent, "DirectoryType");
		if(infoFromINI == null)
			infoFromINI = new InfoFromINI("NGOConnectCabinet");
		if (directoryType == null)
			directoryType = infoFromINI.getProperty("DirectoryService");
		try {
			if (directoryType.equalsIgnoreCase("ActiveDS")) {
				Authenticable adAuth = new ActiveDirectoryAuthtication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			} else if (directoryType.equalsIgnoreCase("AzureAD")) {
				Authenticable adAuth = new AzureAuthentication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			} else if (directoryType.equalsIgnoreCase("Default") || directoryType.equalsIgnoreCase("SunOne")
					|| directoryType.equalsIgnoreCase("IPlanet") || directoryType.equalsIgnoreCase("OID")) {
				Authenticable adAuth = new DefaultAuthentication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			} else {
				Authenticable adAuth = new ActiveDirectoryAuthtication();
				connect_o = adAuth.authnticateUser(userInformation, infoFromINI);
			}
		} catch (Exception e) {
			// Any exception lands here, including a null directory type when neither the XML nor
			// the INI supplies one, and it marks the ConnectDS passed in with status -1.
			authInfo = "AD_TYPE_NOT_FOUND";
			connect_o.setStatus(-1);
			connect_o.setMessage(authInfo);
		}
		return connect_o;
	}

	/**
	 * Runs the same DCINFO.XML query as userDomainInformation without setting a status, returning
	 * null when no row exists or on a logged SQL error.
	 */
	public String getXMLContentForDomain(String domainName, Connection con) {
		ResultSet resultset = null;
		PreparedStatement updatetab = null;
		try {
			updatetab = con.prepareStatement(
					"select XmlContent from PdbLdapXml WHERE  UPPER(XmlName)='DCINFO.XML' AND UPPER(DomainName) = ?");
			updatetab.setString(1, domainName.toUpperCase());

			resultset = updatetab.executeQuery();
			if (resultset == null || !resultset.next()) {
				return null;
			}

			String XmlContent = resultset.getString(1);
			XmlContent = "<DomainController>" + XmlContent + "</DomainController>";
			return XmlContent;
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return null;
		} finally {
			try {
				if (resultset != null)
					resultset.close();
				if (updatetab != null)
					updatetab.close();
			}
			catch (SQLException e1) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", e1);
			}
		}
		
	}
}
