/*
 * Authenticates a domain user by binding to an LDAP directory through JNDI and turning bind
 * failures into numeric statuses on a ConnectDS. authnticateUser gathers settings from the domain
 * XML and INI properties. It first tries the controller cached for the cabinet and domain. Only on
 * status 300 from that try does it walk the DCInfo list in document order. connectToServer makes
 * one bind attempt per controller, and the controller tried last is written back to the cache.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class ActiveDirectoryAuthtication implements Authenticable {

	XMLResponse m_XMLResponse = null;
	XMLParse m_XMLParse = null;

	public ActiveDirectoryAuthtication() {
		m_XMLResponse = new XMLResponse();
		m_XMLParse = new XMLParse();
	}

	/**
	 * Makes one bind attempt. On failure it returns a null context with a status and the
	 * exception, and logs the connection settings.
	 */
	public ConnectDS connectToServer(String strDCName, String LDAPPort, String userName, String pwd, String strDomain,
			String strDistinguishedName, String strLogOutTime, String protocol, String security_authentication, 
			String strDistinguishedNameForDomainUser, String cabinetName) {
		String strMsg, providerUrl = null;
		Hashtable env = new Hashtable(11);
		DirContext ctx = null;
		// A null timeout becomes 15000 and is passed as the JNDI LDAP connect timeout, which is in
		// milliseconds.
		if (strLogOutTime == null)
			strLogOutTime = "15000";
		strLogOutTime = strLogOutTime.trim();
		ConnectDS o_connect = new ConnectDS();
		String parametersToPrint = "";
		try {
			InitialDirContext initialDirContext = null;
			env.put("java.naming.factory.initial", "com.sun.jndi.ldap.LdapCtxFactory");

			if (LDAPPort == null || LDAPPort.length() == 0)
				LDAPPort = "389";
			providerUrl = protocol + "://" + strDCName + ":" + LDAPPort + "/";
			env.put("java.naming.provider.url", providerUrl);
			
			// user name should be same as typed in domain prompt
			String strusername = strDistinguishedName.substring(0, strDistinguishedName.indexOf("@"));
			if(!strusername.equalsIgnoreCase(userName))
			{
				o_connect.setContext(null);
				o_connect.setStatus(AuthnticationStatus.USER_NAME_NOTCORRECT);
				o_connect.setMessage("USER_NAME_NOTCORRECT");
				return o_connect;
			}
			env.put("java.naming.referral", "follow"); 
			env.put("java.naming.security.authentication", security_authentication);
			// The principal is the possibly prefixed DN, not the raw DN checked above.
			env.put("java.naming.security.principal", strDistinguishedNameForDomainUser);
			env.put("java.naming.security.credentials", pwd);
			env.put("com.sun.jndi.ldap.connect.timeout", strLogOutTime);
			// This is built just before the bind, so failures raised earlier log an empty string.
			parametersToPrint = "Url: " + providerUrl + ", security_authentication: " + security_authentication 
					+ " ,DN: " + strDistinguishedNameForDomainUser + ", strLogOutTime: " + strLogOutTime;
			// Constructing the context performs the bind. On success only the context is set on
			// the result.
			initialDirContext = new InitialDirContext(env);
			ctx = (DirContext) initialDirContext;
			o_connect.setContext(ctx);
			return o_connect;
		}

		catch (CommunicationException cex) {
			// Status 300 is the only result that makes authnticateUser move to the next
			// controller.
			cex.printStackTrace();
			o_connect.setContext(null);
			o_connect.setStatus(300);
			o_connect.setException(cex);
			o_connect.setMessage("Active directory connection failed");
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, parametersToPrint, cex);
			return o_connect;
		} catch (javax.naming.AuthenticationException aEx) {
			aEx.printStackTrace();
			strMsg = aEx.getMessage();
			int index = strMsg.indexOf("data");
			String errortype = strMsg.substring(index + 5, index + 8).trim();
			o_connect.setContext(null);	
			o_connect.setException(aEx);
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, parametersToPrint, aEx);
			if (errortype.equalsIgnoreCase("533"))
				o_connect.setStatus(301); // Account disabled
			else if (errortype.trim().equalsIgnoreCase("52e"))
				o_connect.setStatus(302); // Invalid Username or Password
			else if (errortype.trim().equalsIgnoreCase("530"))
				o_connect.setStatus(303); // Not allowed log on at this time
			else if (errortype.trim().equalsIgnoreCase("531"))
				o_connect.setStatus(304); // Not allowed logon to this workstation.
			else if (errortype.trim().equalsIgnoreCase("532"))
				o_connect.setStatus(302);
			else if (errortype.trim().equalsIgnoreCase("701"))
				o_connect.setStatus(305); // Account Expired
			else if (errortype.equalsIgnoreCase("525"))
				o_connect.setStatus(307); // Non existing User found
			else if (errortype.equalsIgnoreCase("773"))
				o_connect.setStatus(308); // User needs to change his password
			else
				o_connect.setStatus(310);
			return o_connect;
		} catch (NamingException nmEx) {
			nmEx.printStackTrace();
			strMsg = nmEx.getMessage();
			int index = strMsg.indexOf("data");
			String errortype = strMsg.substring(index + 5, index + 8).trim();
			o_connect.setContext(null);
			o_connect.setException(nmEx);
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, parametersToPrint, nmEx);
			if (errortype.equalsIgnoreCase("533"))
				o_connect.setStatus(301); // Account disabled
			else if (errortype.trim().equalsIgnoreCase("52e"))
				o_connect.setStatus(302); // Invalid Username or Password
			else if (errortype.trim().equalsIgnoreCase("530"))
				o_connect.setStatus(303); // Not allowed log on at this time
			else if (errortype.trim().equalsIgnoreCase("531"))
				o_connect.setStatus(304); // Not allowed logon to this workstation.
			else if (errortype.trim().equalsIgnoreCase("532"))
				o_connect.setStatus(302);
			else if (errortype.trim().equalsIgnoreCase("701"))
				o_connect.setStatus(305); // Account Expired
			else if (errortype.equalsIgnoreCase("525"))
				o_connect.setStatus(307); // Non existing User found
			else if (errortype.equalsIgnoreCase("773"))
				o_connect.setStatus(308); // User needs to change his password
			else
				o_connect.setStatus(306);
			return o_connect;
		} catch (Exception nmEx) {
			nmEx.printStackTrace();
			o_connect.setContext(null);
			o_connect.setStatus(305); // General Exception
			o_connect.setException(nmEx);
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, parametersToPrint, nmEx);
			return o_connect;
		}
	}

	/**
	 * Reads CabinetName, Username, DomainName, Password, DistinguishedName and the optional
	 * XmlContent and prefixfordmainuser from userInfo, and returns the last bind attempt's result.
	 */
	@Override
	public ConnectDS authnticateUser(Map userInfo, InfoFromINI infoFromINI) {
		ConnectDS o_connect = null;
		String strLogOutTime = "15000";
		String protocol = "ldap";
		String XmlContent = "";
		String strDCandPort = null;
		// InputParameter of connect function
		String cabinetName = (String) userInfo.get("CabinetName");
		String strDomainUserName = (String) userInfo.get("Username");
		String strDomainName = (String) userInfo.get("DomainName");
		if (strDomainName == null)
			strDomainName = "";
		String strSecretWord = (String) userInfo.get("Password");
		String strDistinguishedName = (String) userInfo.get("DistinguishedName");
		NG_LDAPDCInfo o_ldapdcinfo = null;
		int index = 0;
		String tempDCandPort = null;
		String strDCName = null;
		String strLDAPPort = null;
		// full DN used as the bind principal, optionally prefixed
		String strDistinguishedNameForDomainUser = strDistinguishedName;

		if (userInfo.containsKey("XmlContent"))
			XmlContent = (String) userInfo.get("XmlContent");

		// A prefix changes only the bind principal; the name check still uses the unprefixed DN.
		if (userInfo.containsKey("prefixfordmainuser")) {
			String prefixForDmainuser = (String) userInfo.get("prefixfordmainuser");
			strDistinguishedNameForDomainUser = prefixForDmainuser + strDistinguishedName;
		}

		// XML values take precedence over INI properties, replacing the defaults above either way.
		strLogOutTime = m_XMLParse.getValueFromXml(XmlContent, "LogOutTime");
		if (strLogOutTime == null)
			strLogOutTime = infoFromINI.getProperty("LogOutTime");

		protocol = m_XMLParse.getValueFromXml(XmlContent, "Protocol");
		if (protocol == null)
			protocol = infoFromINI.getProperty("Protocol");

		String Security_Authentication = m_XMLParse.getValueFromXml(XmlContent, "Security_Authentication");
		
		if (Security_Authentication == null || Security_Authentication.equals("")) {
			Security_Authentication = "simple";
		}
		
		// try the DC that was used last for this domain first
		try{
			// Looks up the cached "host:port"; a lookup error is logged and treated as no cache.
			strDCandPort = InfoFromINI.getDCInfoList(cabinetName, strDomainName.trim());
		}catch(Exception e){
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		if (strDCandPort != null) {
			// Splits at the first colon: "dc1:636" gives host "dc1" and port "636".
			strDCName = strDCandPort.substring(0, strDCandPort.indexOf(":"));
			strLDAPPort = strDCandPort.substring(strDCandPort.indexOf(":") + 1, strDCandPort.length());
			o_connect = connectToServer(strDCName, strLDAPPort, strDomainUserName, strSecretWord, strDomainName,
					strDistinguishedName, strLogOutTime, protocol, Security_Authentication, 
					strDistinguishedNameForDomainUser, cabinetName);
		}
		// Any result other than 300 from the cached controller, success or rejection, is returned
		// unchanged at the end.
		if (strDCandPort == null || o_connect.iStatus == 300) {
			ArrayList dcarraylist = new ArrayList();
			// DCInfo entries are enumerated under the DomainController root added by the caller;
			// each needs a numeric Priority or parseInt throws.
			NG_LDAPXmlList DCListInfo = m_XMLResponse.createList(XmlContent, "DomainController", "DCInfo");
			DCListInfo.reInitialize();
			while (DCListInfo.hasMoreElements()) {
				String tempDCName = DCListInfo.getValue("DCName");
				String tempPort = DCListInfo.getValue("LDAPPort");
				String tempPrt = DCListInfo.getValue("Priority");
				int tempPriority = Integer.parseInt(tempPrt);
				o_ldapdcinfo = new NG_LDAPDCInfo(tempDCName, tempPort, tempPriority);
				dcarraylist.add(o_ldapdcinfo);
				DCListInfo.skip();
			}
			
			// get the first DC host name and port by default
			o_ldapdcinfo = (NG_LDAPDCInfo) dcarraylist.get(0);
			strDCName = o_ldapdcinfo.getDCName();
			strLDAPPort = o_ldapdcinfo.getLDAPPort();
			int aryLstSize = dcarraylist.size();
			
			// Example with three controllers where the first is unreachable: the first try gives
			// 300 and the second is loaded. If the second answers, "host2:port" is cached and its
			// result returned. If all three give 300, the third is cached with its 300 result.
			while (index < aryLstSize) {
				tempDCandPort = strDCName + ":" + strLDAPPort;
				o_connect = connectToServer(strDCName, strLDAPPort, strDomainUserName, strSecretWord, strDomainName,
						strDistinguishedName, strLogOutTime, protocol, Security_Authentication, 
						strDistinguishedNameForDomainUser, cabinetName);
				index++;
				if ((o_connect.iStatus != 300) || (index >= aryLstSize)) {
					index--;
					strDCandPort = strDCName + ":" + strLDAPPort;
					// remember the DC that was tried last
					InfoFromINI.setDCInfoList(cabinetName, strDCandPort, strDomainName.trim());
					return o_connect;
				}
				o_ldapdcinfo = (NG_LDAPDCInfo) dcarraylist.get(index);
				strDCName = o_ldapdcinfo.getDCName();
				strLDAPPort = o_ldapdcinfo.getLDAPPort();
			}
			
			
		}
		return o_connect;
	}
}
