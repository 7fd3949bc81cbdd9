/*
 * Binds to an LDAP directory through JNDI and reports the outcome as a ConnectDS holding either
 * the context or a status code and exception. authnticateUser gathers settings from the user map,
 * the XML content and the ini properties. It first calls connectToServer on the domain controller
 * that InfoFromINI remembers for the cabinet and domain. If none is remembered, or that call
 * returns status 300 (the code set for a CommunicationException), it walks the controllers listed
 * in the XML and stores the last one tried back into InfoFromINI. connectToServer maps each
 * failure to a status and writes it to the error log instead of throwing.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

public class DefaultAuthentication  implements Authenticable
{
	XMLResponse m_XMLResponse			= null;
	XMLParse  m_XMLParse				= null;
		
	public DefaultAuthentication()
	{
		m_XMLResponse 			= new XMLResponse();
		m_XMLParse				= new XMLParse();
	}
	
	/**
	 * This function handles connect to Domain Server.
	 */
	
	public ConnectDS connectToServer(String strDCName, String LDAPPort, 
			String userName, String secretWord, String strDomain, String strDistinguishedName, 
			String strLogOutTime, String protocol, String security_authentication, 
			String strDistinguishedNameForConnection, String cabinetName)
	{
        String providerUrl          		= null;
        Hashtable env               		= new Hashtable(11);
        DirContext ctx              		= null;
        // A missing timeout defaults to 15000, which is passed below as the JNDI connect timeout
        // in milliseconds; the value is trimmed because it is sent as text.
        if (strLogOutTime == null)
        {
        	strLogOutTime 	= "15000";
        }
        strLogOutTime 							= strLogOutTime.trim();
        ConnectDS o_connect 					= new ConnectDS( );
		String domainString						= strDomain;
		String parametersToPrint           		= "";
		
		try
		{
			InitialDirContext initialDirContext			= null;
                
			env.put( Context.INITIAL_CONTEXT_FACTORY,"com.sun.jndi.ldap.LdapCtxFactory" );
			// An empty or missing port falls back to 389, the standard LDAP port.
			if ( (LDAPPort ==null) || (LDAPPort.length()==0) )
				LDAPPort = "389";	
			
			providerUrl			= protocol + "://" + strDCName + ":" + LDAPPort+ "/" + domainString;
			env.put( Context.PROVIDER_URL, providerUrl );
			// checking if username entered by user at login screen matches the Distinguished-Name. If it does not match, the corresponding status message is set.
			String strusername=strDistinguishedName.substring(0,strDistinguishedName.indexOf("@"));
			// This check runs before any network call. A DN without '@' makes the substring above
			// throw, and the final catch turns that into status 305; a name mismatch returns -1102
			// without writing to the error log.
			if(!strusername.equalsIgnoreCase(userName)){
				o_connect.setContext( null );
                o_connect.setStatus( -1102 );
                o_connect.setMessage("USER_NAME_NOTCORRECT");
                return o_connect;
				
			}
			// An empty password would make the directory accept the bind without checking credentials.
			if( (secretWord == null || secretWord.length() == 0) && !"none".equalsIgnoreCase(security_authentication) )
			{
				// Only the mechanism none may go on without a password; status 302 is the same
				// code given below to two bind subcodes.
				o_connect.setContext( null );
				o_connect.setStatus( 302 );
				return o_connect;
			}
			// Referrals returned by the server are followed instead of being raised as exceptions.
			env.put(Context.REFERRAL, "follow");
			env.put( Context.SECURITY_AUTHENTICATION, security_authentication );
			// The bind principal is the DN passed by the caller, possibly prefixed, not
			// strDistinguishedName used in the name check above.
			env.put( Context.SECURITY_PRINCIPAL, strDistinguishedNameForConnection );
			env.put( Context.SECURITY_CREDENTIALS, secretWord );
			env.put("com.sun.jndi.ldap.connect.timeout", strLogOutTime);
			// Creating String For PrintingInfo
			parametersToPrint						= "Url: " + providerUrl + ", security_authentication: " + security_authentication + " ,DN: " + strDistinguishedNameForConnection + ", strLogOutTime: " + strLogOutTime;
			
			// Constructing the context performs the connect and bind, and any failure lands in the
			// catches below; on success no status is set here.
			initialDirContext 		= new InitialDirContext( env );
			ctx 					= initialDirContext;
			o_connect.setContext( ctx );
            return o_connect;
		} 
		catch(CommunicationException cex)
        {
            // authnticateUser treats exactly this status, 300, as the signal to try the next
            // controller.
            cex.printStackTrace();
			o_connect.setContext( null );
            o_connect.setStatus( 300 );
            o_connect.setException( cex );
			
			//calling function for creating error log.
            DatabaseTransactionServer.writeErrorLog( cabinetName, null, parametersToPrint, cex );
           
            return o_connect;
        }
        catch(AuthenticationException aEx)
		{
            aEx.printStackTrace();
			// The subcode is taken from the three characters after "data " in the server message.
			// Example: a message containing "data 52e, v..." gives the substring from index+5 to
			// index+8, "52e", and the chain below sets status 302.
			String strMsg 		= aEx.getMessage();
			int index 			= strMsg.indexOf("data");
			String errortype    = strMsg.substring(index+5, index+8).trim();
			o_connect.setContext( null );
            o_connect.setException( aEx );
			
			//calling function for creating error log.
            DatabaseTransactionServer.writeErrorLog( cabinetName, null, parametersToPrint, aEx );
			
			// Subcodes not listed here fall to 310, and several subcodes share 302.
			if( errortype.equalsIgnoreCase("533") )
				o_connect.setStatus( 301 );
			else if(errortype.trim().equalsIgnoreCase("52e"))
				o_connect.setStatus( 302 );
			else if( errortype.trim().equalsIgnoreCase("530") )
				o_connect.setStatus( 303 );
			else if( errortype.trim().equalsIgnoreCase("531") )
				o_connect.setStatus( 304 );
			else if(errortype.trim().equalsIgnoreCase("532") )
				o_connect.setStatus( 302 );
			else if(errortype.trim().equalsIgnoreCase("701") )
				o_connect.setStatus( 305 );
			else if(errortype.equalsIgnoreCase("525") )
				o_connect.setStatus( 307 );
			else if (errortype.equalsIgnoreCase("773"))
				o_connect.setStatus( 308 );
			else
				o_connect.setStatus( 310 );
 
			return o_connect;
		}
		catch (NamingException nmEx) 
		{ 	
            // This catch is reached only by naming errors other than the two caught above; those
            // are subclasses of NamingException, so their catches must come first.
            nmEx.printStackTrace();
			o_connect.setContext( null );
			o_connect.setStatus( 306 );
            o_connect.setException( nmEx );
			
			//calling function for creating error log.
            DatabaseTransactionServer.writeErrorLog( cabinetName, null, parametersToPrint, nmEx );
			return o_connect;
		}
		catch (Exception nmEx) 
		{
            // Any other failure, including the substring error on a DN without '@', is reported as
            // 305, the same status a 701 subcode gets above.
            nmEx.printStackTrace();
			o_connect.setContext( null );
			o_connect.setStatus( 305 );
            o_connect.setException( nmEx );
			
			//calling function for creating error log.
            DatabaseTransactionServer.writeErrorLog( cabinetName, null, parametersToPrint, nmEx );
			return o_connect;
		}
	}

	/**
	 * Connects to the domain controller remembered for the cabinet and domain.
	 * If none is remembered or it is not reachable, tries each domain controller
	 * listed in the XML content in turn and remembers the one last tried.
	 */
	
	@Override
	public ConnectDS authnticateUser(Map userInfo, InfoFromINI infoFromINI)
	{		
		ConnectDS	 	o_connect	= null;
		String strLogOutTime    = "15000";
		String protocol         = "ldap";
		String XmlContent 		= "";
		String strDCandPort 	= null;
		// Keys are read exactly as spelled, and a missing entry gives null; DomainName is then set
		// to empty so that the trim calls and the map key below still work.
		String cabinetName 		= (String)userInfo.get( "CabinetName" );
		String strDomainUserName= (String)userInfo.get( "Username" );
		String strDomainName 	= (String)userInfo.get( "DomainName" );
		if (strDomainName == null)
			strDomainName="";
		String secretWord 		= (String)userInfo.get( "Password" );
		String strDistinguishedName	= (String)userInfo.get( "DistinguishedName" );
		NG_LDAPDCInfo o_ldapdcinfo 		= null;
		int index=0;
		String tempDCandPort 	= null;
		String strDCName 		= null;
		String strLDAPPort 		= null;
		String strDistinguishedNameForConnection = strDistinguishedName;
		
		if( userInfo.containsKey("XmlContent") )
			XmlContent 	= (String)userInfo.get( "XmlContent" );
		// With a prefix, the bind uses prefix plus DN, while the user-name check in
		// connectToServer still uses the unprefixed DN.
		if( userInfo.containsKey("prefixfordmainuser") )
		{
			String prefixForDmainuser = (String)userInfo.get( "prefixfordmainuser" );
			strDistinguishedNameForConnection = prefixForDmainuser + strDistinguishedName;
		}
		// The XML value wins; InfoFromINI is asked only when the XML gives null, and its
		// getProperty upper-cases the key.
		strLogOutTime 	= m_XMLParse.getValueFromXml(XmlContent,"LogOutTime");
		if(strLogOutTime == null)
		{
			strLogOutTime	= infoFromINI.getProperty("LogOutTime");
		}
		protocol			= m_XMLParse.getValueFromXml(XmlContent,"Protocol");
		if(protocol == null)
		{
			protocol	= infoFromINI.getProperty("Protocol");
		}
		String Security_Authentication = m_XMLParse.getValueFromXml(XmlContent, "Security_Authentication");
		// Default to simple authentication when none is configured.
		if (Security_Authentication == null || Security_Authentication.equals("")){
			Security_Authentication = "simple";			
		}
		// getDCInfoList throws NullPointerException when nothing is remembered for this cabinet
		// and domain. Catching it leaves strDCandPort null, which forces the walk of the XML list
		// below.
		try{
			strDCandPort 	= infoFromINI.getDCInfoList(cabinetName,strDomainName.trim());
		}catch(NullPointerException e){
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);;
		}
		if ( strDCandPort != null ){
			// The remembered value has the form host:port and is split at the first colon; for
			// example, dc1:636 gives dc1 and 636.
			strDCName = strDCandPort.substring(0,strDCandPort.indexOf(":"));
			strLDAPPort = strDCandPort.substring(strDCandPort.indexOf(":") +1 , strDCandPort.length());
			o_connect		= connectToServer(strDCName, strLDAPPort,
					strDomainUserName, secretWord, strDomainName, strDistinguishedName, strLogOutTime,
					protocol, Security_Authentication, strDistinguishedNameForConnection, cabinetName);
		}
		// This block runs when no controller is remembered or the remembered one was unreachable
		// (300). Other failures, such as a rejected password, are returned without trying other
		// controllers.
		if(strDCandPort == null || o_connect.iStatus == 300 )
		{
			ArrayList dcarraylist	= new  ArrayList();
			// Entries are collected in the order they appear under DomainController, and the walk
			// below follows that order. Priority is parsed into each entry, and a non-numeric
			// Priority throws NumberFormatException.
			NG_LDAPXmlList DCListInfo	=	m_XMLResponse.createList(XmlContent,"DomainController", "DCInfo");
			DCListInfo.reInitialize();
			while(DCListInfo.hasMoreElements())
			{
				String tempDCName = DCListInfo.getValue("DCName");
				String tempPort = DCListInfo.getValue("LDAPPort");
				String tempPrt = DCListInfo.getValue("Priority");	    	
				int tempPriority = Integer.parseInt(tempPrt);
				o_ldapdcinfo	= new  NG_LDAPDCInfo(tempDCName,tempPort,tempPriority);
				dcarraylist.add(o_ldapdcinfo);
				DCListInfo.skip();
			}
			// At least one DomainController entry is required here, because get(0) on an empty
			// list throws.
			o_ldapdcinfo 		= (NG_LDAPDCInfo)dcarraylist.get(0);
			strDCName 			= o_ldapdcinfo.getDCName();
			strLDAPPort 		= o_ldapdcinfo.getLDAPPort();
			int aryLstSize 		= dcarraylist.size();
			// Try each domain controller in turn until one is reachable or the list is exhausted.
			while(index<aryLstSize)
			{
				tempDCandPort = strDCName+":"+strLDAPPort;
				o_connect = connectToServer( strDCName, strLDAPPort, strDomainUserName, secretWord, strDomainName, strDistinguishedName, strLogOutTime, protocol, Security_Authentication, strDistinguishedNameForConnection, cabinetName);
				index++;	
				// The controller remembered is the one just tried, whether it connected or was the
				// last unreachable one. Example with three entries that are all unreachable: index
				// goes 1, 2, 3, and at 3 the loop stores the third entry and returns its status
				// 300.
				if(o_connect.iStatus != 300 || index >= aryLstSize)
				{
					index--;
					strDCandPort		= strDCName + ":" + strLDAPPort;
					// Storing the controller here makes the next call start from it through
					// getDCInfoList.
					infoFromINI.setDCInfoList( cabinetName, strDCandPort, strDomainName.trim());
					break;
				}
				o_ldapdcinfo 	= (NG_LDAPDCInfo)dcarraylist.get(index);
				strDCName 		= o_ldapdcinfo.getDCName();
				strLDAPPort		= o_ldapdcinfo.getLDAPPort();
			}
			
		}
		return o_connect;
	}

}
