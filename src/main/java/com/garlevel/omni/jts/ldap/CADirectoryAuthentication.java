/*
 * Authenticates a user by binding to an LDAP directory through JNDI, then searches for the user's
 * inetOrgPerson entry and accepts it only if its carLicense value is "0". authnticateUser resolves
 * the timeout, protocol and authentication type from the request XML, falling back to INI
 * settings. It first tries the domain controller cached for the cabinet and domain. If nothing is
 * cached, or that controller returns status 300, it walks the DomainController list from the XML.
 * connectToServer turns each JNDI failure into a numeric status, and on success hands back the
 * still-open directory context inside ConnectDS.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class CADirectoryAuthentication implements Authenticable{
	XMLResponse m_XMLResponse=null;
	XMLParse m_XMLParse=null;
	
	public CADirectoryAuthentication() {
	    m_XMLResponse=new XMLResponse();
	    m_XMLParse=new XMLParse();
	}
	
	/**
	 * On success the returned ConnectDS holds the open InitialDirContext, so the caller owns
	 * closing it. On any failure the context is null and a status code is set.
	 */
	public ConnectDS connectToServer(String strDCName, String LDAPPort, String userName, String pwd, String strDomain, String strDistinguishedName, 
			String strLogOutTime, String protocol, String security_authentication, String strDistinguishedNameForConnection, String cabinetName) {
		

		// ---------- Creating DIR Context ---------- //
		String providerUrl=null;
		Hashtable env = new Hashtable(11);
		DirContext ctx=null;
		
		// A missing timeout defaults to 15000 and is trimmed before being passed as the JNDI
		// connect timeout property.
		if (strLogOutTime == null)
			strLogOutTime = "15000";
		strLogOutTime = strLogOutTime.trim();
		
		ConnectDS o_connect = new ConnectDS();
		
		String parametersToPrint="";
		InitialDirContext initialDirContext=null;
		boolean connected = false;
		NamingEnumeration nameList = null;
		
		try {
		
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
			if (LDAPPort == null || LDAPPort.length() == 0)
				LDAPPort = "389";
			 
			providerUrl = protocol + "://" + strDCName + ":" + LDAPPort +"/";
			env.put(Context.PROVIDER_URL, providerUrl);
			 
			String UserName=null;
			int idx=-1;
			 
			// The part before '@' is taken as the user name; a name without '@' is used whole.
			idx=strDistinguishedName.indexOf("@");
			UserName = idx >= 0 ? strDistinguishedName.substring(0,idx) : strDistinguishedName;
			 
			// An empty password would make the directory accept the bind without checking credentials.
			if ((pwd == null || pwd.length() == 0) && !"none".equalsIgnoreCase(security_authentication)) {
				// This returns before any connection is attempted, so no context needs closing.
				// With authentication "none" an empty password is allowed through.
				o_connect.setContext(null);
				o_connect.setStatus(302);
				return o_connect;
			}
			env.put(Context.REFERRAL, "follow");
			env.put(Context.SECURITY_AUTHENTICATION, security_authentication);
			// The bind principal is the possibly prefixed DN, while the search below uses the
			// unprefixed strDistinguishedName.
			env.put(Context.SECURITY_PRINCIPAL,strDistinguishedNameForConnection);
			env.put(Context.SECURITY_CREDENTIALS, pwd);
			env.put("com.sun.jndi.ldap.connect.timeout", strLogOutTime );
			// Constructing the context performs the bind, so wrong credentials surface here as
			// AuthenticationException.
			initialDirContext = new InitialDirContext(env);
			
			SearchControls srchCtrls = new SearchControls();
			 
			srchCtrls.setReturningObjFlag(false);
			String[] attList = { "carLicense" };
	        srchCtrls.setReturningAttributes(attList);
			 
		 	// The DN is split at its first comma, for example "uid=jsmith,ou=people,dc=ex,dc=com"
		 	// gives attribute "uid", value "jsmith" and base "ou=people,dc=ex,dc=com". A DN
		 	// without a comma makes substring throw, which ends in status 305.
		 	String UserNameTmp = strDistinguishedName.substring(0,strDistinguishedName.indexOf(","));
		 	String SearchBase  = strDistinguishedName.substring(strDistinguishedName.indexOf(",")+1);
		 	int eqIdx = UserNameTmp.indexOf("=");
		 	String rdnAttr = UserNameTmp.substring(0, eqIdx).trim();
		 	String rdnValue = UserNameTmp.substring(eqIdx+1);
		 	// The RDN value is passed as filter argument {0}, so JNDI escapes it rather than
		 	// splicing it into the filter text.
		 	nameList = initialDirContext.search(providerUrl+SearchBase,"(&(objectclass=inetOrgPerson)(" +rdnAttr+ "={0}))",new Object[] { rdnValue },srchCtrls);
		 
		 	NamingEnumeration carLicenseforUser = null;
		 	Attributes userAttrs=null;
		 	SearchResult sr = null;
		
			while (nameList.hasMoreElements()) 
			{
			   sr =(SearchResult) nameList.next();
			   userAttrs = sr.getAttributes(); 
			   
			   // Only the first carLicense value is checked. An entry without the attribute throws
			   // NullPointerException, giving status 305.
			   carLicenseforUser = userAttrs.get("carLicense").getAll();
		      
			   String value = (String) carLicenseforUser.next();
		      
			   // Any value other than "0" (case-insensitive) rejects the user through the
			   // NamingException handler with status 306.
			   if (!value.equalsIgnoreCase("0")) {
					throw new NamingException("naming exception in creating dircontext ");
			   }
			   
			   parametersToPrint = "Url: "+providerUrl+", security_authentication: "+security_authentication+" ,DN: "+strDistinguishedNameForConnection+", strLogOutTime: "+strLogOutTime;
			   ctx = initialDirContext;
			   o_connect.setContext(ctx);
			}
			// When the search matched no entry, the context is closed and the NamingException
			// handler sets status 306.
			if (ctx == null) {
				initialDirContext.close();
				throw new NamingException("no directory entry found for user");
			}
			// Setting this flag stops the finally block from closing the context that was handed
			// to o_connect.
			connected = true;
		}		 
		catch (CommunicationException cex){
			cex.printStackTrace();
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, parametersToPrint, cex);
			o_connect.setContext(null);
			// Status 300 marks an unreachable server, which authnticateUser uses as its signal to
			// try the next domain controller.
			o_connect.setStatus(300);
			o_connect.setException(cex);
			return o_connect;
		}
		catch(javax.naming.AuthenticationException aEx){
			aEx.printStackTrace();
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, parametersToPrint, aEx);
			String strMsg = aEx.getMessage();
			// The sub-code is taken from the three characters after "data " in the message, for
			// example "... data 52e, v..." gives "52e".
			int index = strMsg.indexOf("data");
			String errortype = strMsg.substring(index+5, index+8).trim();
			o_connect.setContext(null);
			o_connect.setException(aEx);
			if ( errortype.equalsIgnoreCase("533") ) {
				o_connect.setStatus(301); //accountIsDisabled
			} else if ( errortype.trim().equalsIgnoreCase("52e") ) {
				o_connect.setStatus(302); //invalidCredentials
			} else if ( errortype.trim().equalsIgnoreCase("530") ) {
				o_connect.setStatus(303); //notPermittedToLogonAtThisTime
			} else if ( errortype.trim().equalsIgnoreCase("531") ) {
				o_connect.setStatus(304); //notPermittedToLogonAtThisWorkstation
			} else if ( errortype.trim().equalsIgnoreCase("532") ) {
				o_connect.setStatus(302); //PasswordExpired
			} else if ( errortype.trim().equalsIgnoreCase("701") ) {
				o_connect.setStatus(305); //AccountExpired
			} else if ( errortype.equalsIgnoreCase("525") ) {
				o_connect.setStatus(307); //invalidIDPW
			} else if ( errortype.equalsIgnoreCase("773") ) {
				o_connect.setStatus(308); //UserMustResetPassword
			} else {
				o_connect.setStatus(310); //NamingExceptionForAll 
			}
			 return o_connect;
		}
		
		catch(javax.naming.NamingException nmEx){
			// This covers other directory errors, including a rejected carLicense and no matching
			// entry.
			o_connect.setContext(null);
			o_connect.setStatus(306);
			o_connect.setException(nmEx);
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, parametersToPrint, nmEx);
		    return o_connect;
		}
		catch(Exception nmEx){
			o_connect.setContext(null);
			o_connect.setStatus(305);
			o_connect.setException(nmEx);
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, parametersToPrint, nmEx);
		    return o_connect;
		}
		finally {
			// The enumeration is always closed. The context is closed only on failure paths, and
			// close errors are ignored so they cannot replace the status already set.
			if (nameList != null) {
				try {
					nameList.close();
				} catch (NamingException closeEx) {
				}
			}
			if (!connected && initialDirContext != null) {
				try {
					initialDirContext.close();
				} catch (NamingException closeEx) {
				}
			}
		}
		// This is reached only after success, and the status is left at whatever ConnectDS holds
		// by default.
		return o_connect;
	}
	
	@Override
	public ConnectDS authnticateUser(Map userInfo, InfoFromINI infoFromINI) {
		ConnectDS o_connect=null;
		String strLogOutTime="15000";
		String protocol="ldap";
		String XmlContent="";
		String strDCandPort= null;
		String cabinetName=(String)userInfo.get("CabinetName");
		String strDomainUserName=(String)userInfo.get("Username");
		String strDomainName=(String)userInfo.get("DomainName");
		if(strDomainName == null){
			strDomainName ="";
		}
		String secretWord=(String)userInfo.get("Password");		
		String strDistinguishedName=(String)userInfo.get("DistinguishedName");
		NG_LDAPDCInfo o_ldapdcinfo = null;
		int index = 0;
		String tempDCandPort=null,strDCName=null,strLDAPPort=null;
		String strDistinguishedNameForConnection=strDistinguishedName;
		
		if (userInfo.containsKey("XmlContent"))  
			XmlContent=(String)userInfo.get("XmlContent");

		if (userInfo.containsKey("prefixfordmainuser")) {
			String prefixForDmainuser=(String)userInfo.get("prefixfordmainuser");
			// The prefix is applied only to the bind principal, not to the DN used for the search.
			strDistinguishedNameForConnection = prefixForDmainuser + strDistinguishedName;
		}
		// Only null triggers the INI fallback, so an empty value in the XML is kept as is.
		strLogOutTime=m_XMLParse.getValueFromXml(XmlContent, "LogOutTime");
		if (strLogOutTime==null)
			strLogOutTime=infoFromINI.getProperty("LogOutTime");
		 
		protocol=m_XMLParse.getValueFromXml(XmlContent, "Protocol");
		if (protocol==null)
			protocol=infoFromINI.getProperty("Protocol");
			
		String Security_Authentication=m_XMLParse.getValueFromXml(XmlContent, "Security_Authentication");
		if (Security_Authentication==null || Security_Authentication.equals(""))
			Security_Authentication="simple";
			
		//Check DC Info List from static variable
		try {
			// The cache stores "host:port" per cabinet and trimmed domain. A NullPointerException
			// is logged and treated as no cached entry.
			strDCandPort= InfoFromINI.getDCInfoList(cabinetName, strDomainName.trim());
		}catch (NullPointerException e) {			
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		//Available DC list in InfoFromINI Object
		if (strDCandPort != null){
			int DCInfoListIndex = 0;
			// The value is split at the first colon, for example "dc1:636" gives host "dc1" and
			// port "636".
			strDCName=strDCandPort.substring(DCInfoListIndex,strDCandPort.indexOf(":"));
			strLDAPPort=strDCandPort.substring(strDCandPort.indexOf(":")+1,strDCandPort.length());
			o_connect=connectToServer(strDCName,strLDAPPort, strDomainUserName, secretWord,strDomainName, strDistinguishedName,strLogOutTime,protocol,Security_Authentication,strDistinguishedNameForConnection, cabinetName);
		}
	
		if (strDCandPort == null || o_connect.iStatus==300) {
			
			ArrayList dcarraylist =new ArrayList();
			
			// Entries are read in document order. Priority is parsed with Integer.parseInt, so a
			// non-numeric value throws out of this method, and the list is tried in read order
			// rather than by priority.
			NG_LDAPXmlList DCListInfo = m_XMLResponse.createList(XmlContent, "DomainController", "DCInfo");
			
			DCListInfo.reInitialize(); 	 
			while (DCListInfo.hasMoreElements()) {						
			   String tempDCName = DCListInfo.getValue("DCName");
			   String tempPort   =DCListInfo.getValue("LDAPPort"); 
			  
			   String tempPrt   =DCListInfo.getValue("Priority"); 
			   int tempPriority=Integer.parseInt(tempPrt);
			
			   o_ldapdcinfo = new NG_LDAPDCInfo(tempDCName,tempPort,tempPriority);
				dcarraylist.add(o_ldapdcinfo);
			   DCListInfo.skip();
			}
			
			int aryLstSize;
			// An empty DomainController list makes get(0) throw IndexOutOfBoundsException.
			o_ldapdcinfo = (NG_LDAPDCInfo) dcarraylist.get(index);
			strDCName = o_ldapdcinfo.getDCName();
			strLDAPPort = o_ldapdcinfo.getLDAPPort();
			aryLstSize = dcarraylist.size();
			  
			// Controllers are tried until one returns a status other than 300 or the list runs
			// out. For example, if dc1 is unreachable and dc2 rejects the password, the loop tries
			// dc1 (300) and then dc2 (302), and stops with dc2's result.
			while (index < aryLstSize) {
				tempDCandPort = strDCName+":"+strLDAPPort;
				o_connect = connectToServer(strDCName, strLDAPPort, strDomainUserName, secretWord, strDomainName, strDistinguishedName, strLogOutTime, protocol, Security_Authentication, strDistinguishedNameForConnection, cabinetName);
				index++;
				if (o_connect.iStatus == 300 && index < aryLstSize) {
					o_ldapdcinfo = (NG_LDAPDCInfo) dcarraylist.get(index);
					strDCName = o_ldapdcinfo.getDCName();
					strLDAPPort = o_ldapdcinfo.getLDAPPort();
				} else {
					index = index - 1;
					break;
				}		
			} 
			// The last controller tried is cached even if it also returned 300, so the next call
			// starts from it.
			strDCandPort=strDCName+":"+strLDAPPort;
			InfoFromINI.setDCInfoList(cabinetName,strDCandPort,strDomainName.trim());
		}
		return o_connect;
	}
}
