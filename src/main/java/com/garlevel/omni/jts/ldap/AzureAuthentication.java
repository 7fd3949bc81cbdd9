/*
 * Authenticates a user against an Azure Active Directory authority with ADAL4J username/password
 * token acquisition and reports the outcome as a ConnectDS status, message and token.
 * authnticateUser takes the Graph API URL, client id and authority from the request's XmlContent
 * and falls back to cabinet properties for any that are missing, then calls login. Failures are
 * mapped to status codes by matching text in the exception message.
 */
package com.garlevel.omni.jts.ldap;

import com.microsoft.aad.adal4j.AuthenticationContext;
import com.microsoft.aad.adal4j.AuthenticationResult;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.naming.ServiceUnavailableException;

public class AzureAuthentication implements Authenticable{
	XMLResponse m_XMLResponse=null;
	XMLParse m_XMLParse=null;
	
	
	public AzureAuthentication() {
	    m_XMLResponse=new XMLResponse();
	    m_XMLParse=new XMLParse();
	}
	
	@Override
	public ConnectDS authnticateUser(Map userInfo, InfoFromINI infoFromINI) {
		ConnectDS connect_o= new ConnectDS();
		String strCabinet = (String) userInfo.get("CabinetName");
		String strUsername = (String) userInfo.get("Username");
		String strDomain = (String) userInfo.get("DomainName");
		String strUserPass = (String) userInfo.get("Password");
		String strDistinguishedName = (String) userInfo.get("DistinguishedName");
		String XmlContent="";
		String strErrMessage="";
		String GRAPHAPIURL = "";
		String ACTIVEDIRECTORYCLIENTID = "";
		String ACTIVEDIRECTORYAUTHORITY = "";

		
		if (userInfo.containsKey("XmlContent"))  
			XmlContent=(String)userInfo.get("XmlContent");
		
		// Each of the three endpoint settings is read from the request XML only when XML content
		// was supplied.
		if(XmlContent != null &&  XmlContent != "") {
			GRAPHAPIURL=m_XMLParse.getValueFromXml(XmlContent, "GRAPHAPIURL");
			ACTIVEDIRECTORYCLIENTID=m_XMLParse.getValueFromXml(XmlContent, "ACTIVEDIRECTORYCLIENTID");
			ACTIVEDIRECTORYAUTHORITY=m_XMLParse.getValueFromXml(XmlContent, "ACTIVEDIRECTORYAUTHORITY");
		}
		
		// A setting that is null or empty after the XML step falls back to the static cabinet
		// properties held by InfoFromINI.
		if(GRAPHAPIURL == null ||  GRAPHAPIURL.isEmpty()) {
			GRAPHAPIURL =  InfoFromINI.m_CabProp.getProperty("GRAPHAPIURL");			
		}
		if(ACTIVEDIRECTORYCLIENTID == null ||  ACTIVEDIRECTORYCLIENTID.isEmpty()) {
			ACTIVEDIRECTORYCLIENTID =  InfoFromINI.m_CabProp.getProperty("ACTIVEDIRECTORYCLIENTID");			
		}
		if(ACTIVEDIRECTORYAUTHORITY == null ||  ACTIVEDIRECTORYAUTHORITY.isEmpty()) {
			ACTIVEDIRECTORYAUTHORITY =  InfoFromINI.m_CabProp.getProperty("ACTIVEDIRECTORYAUTHORITY");			
		}
		
		
		try {
			AuthenticationResult result =login(strUsername+"@"+strDomain, strUserPass, GRAPHAPIURL, ACTIVEDIRECTORYCLIENTID, ACTIVEDIRECTORYAUTHORITY);
			// If the token is null, no status or message is set here and the ConnectDS is returned
			// as constructed.
			if (result.getAccessToken() != null) {
				connect_o.setStatus(0);
				connect_o.setMessage("Login Successful");
				connect_o.setADFSToken(result.getAccessToken());
			}
		} catch(Exception e) {
			connect_o.setException(e);
			DatabaseTransactionServer.writeErrorLog(strCabinet, null, e.getMessage(), e);
			// Matching is done on message substrings: bad credentials give 301, an account not
			// added to the directory gives 302, and anything else gives 303.
			if (e.getMessage().contains("Invalid username or password")) {
				strErrMessage="Invalid username or password";
				connect_o.setStatus(301);
				connect_o.setMessage(strErrMessage);
			} else if (e.getMessage().contains("To sign into this application the account must be added")) {
				strErrMessage="Account must be added into AD";
				connect_o.setStatus(302);
				connect_o.setMessage(strErrMessage);
			} else {
				strErrMessage="unable to authenticate unknown error";
				connect_o.setStatus(303);
				connect_o.setMessage(strErrMessage);
			}
		}
		return connect_o;
	}

	/**
	 * A one-thread pool is created for the context, and future.get() blocks until the token
	 * arrives or the request fails with an exception. The finally block shuts the pool down on
	 * both paths so its thread does not outlive the call, and a null result is turned into a
	 * ServiceUnavailableException.
	 */
	public AuthenticationResult login(String userName,String password,String graphApiUrl,String activeDirectoryClientId,String activeDirectoryAuthority)	throws Exception {
		AuthenticationContext context = null;
		AuthenticationResult result = null;
		ExecutorService service = null;
		try {
			service = Executors.newFixedThreadPool(1);
			context = new AuthenticationContext(activeDirectoryAuthority, false, service);
			// The null callback means the result is collected only through the returned Future.
			Future<AuthenticationResult> future = context.acquireToken(graphApiUrl,activeDirectoryClientId,userName, password, null);
			result = future.get();
		} finally {
			service.shutdown();
		}

		if (result == null) {
			throw new ServiceUnavailableException("authentication result was null");
		}
		return result;
	}
	
}
