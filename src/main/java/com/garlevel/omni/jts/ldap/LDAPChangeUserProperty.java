package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Blocks password and expiry changes for users listed in PDBDOMAINUSER, and lets every other
 * request pass through unchanged as a new XMLParser.
 */
public class LDAPChangeUserProperty 
{	
	XMLParse m_XMLParse = null;
	String strHook = null;	
	
	public LDAPChangeUserProperty()
	{	
		m_XMLParse = new XMLParse();
	}
		
	public XMLParser executeIn(String strInputXml, Connection conn, ConnectDS connectds) throws Exception
	{		
	    // A Hook value of "No" in any case skips every check below.
	    strHook = m_XMLParse.getValueFromXml(strInputXml,"Hook");		   			    
	    if(strHook!=null && strHook.equalsIgnoreCase("No"))
	    {
	    	return new XMLParser(strInputXml);	    
	    }
	    
	    String strsecretWordExpiryTime="";
	    String strsecretWord=m_XMLParse.getValueFromXml(strInputXml, "Password");   
	    String strUserIndex =  m_XMLParse.getValueFromXml(strInputXml, "UserIndex");
	    
	    strsecretWordExpiryTime = m_XMLParse.getValueFromXml(strInputXml, "PasswordExpiryTime");  
	    String strsecretWordNeverExpire = m_XMLParse.getValueFromXml(strInputXml, "PasswordNeverExpire");  
	    String strUsername = m_XMLParse.getValueFromXml(strInputXml, "Name"); 
	    
	    // An empty Name falls back to the UserName tag. If both are absent the request passes
	    // through unchecked.
	    if(strUsername==null || strUsername.compareToIgnoreCase("")==0)
	        strUsername= m_XMLParse.getValueFromXml(strInputXml, "UserName");	

	    if(strUsername==null)
	        return new XMLParser(strInputXml);   
	    
		PreparedStatement stmt=null;
		ResultSet resultset=null;
	    try
	    {
	        String cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName"); 
	        String strDBName=ServerProperty.getReference().getDatabaseType(cabinetName);
	        String strQry = "";
	        String strQryUserName = "";
	        // On mssql the match is exact and reads without locks. Other databases compare the
	        // name upper-cased, so "jdoe" matches "JDOE".
	        if(strDBName.equals("mssql"))
	        {
	        	strQry = "SELECT * FROM PDBDOMAINUSER WITH (NOLOCK) WHERE USERNAME = ?";
	        	strQryUserName = strUsername;
	        }
	        else
	        {
	        	strQry = "SELECT * FROM PDBDOMAINUSER WHERE UPPER(USERNAME) = ?";
	        	strQryUserName = strUsername.toUpperCase();
	        }
		 
			stmt = conn.prepareStatement(strQry);
			stmt.setString(1, strQryUserName);
			resultset = stmt.executeQuery();
			if(resultset != null)
			{
				if(resultset.next())
				{
					// The supervisor and supervisor2 accounts are exempt even when they are listed
					// as domain users.
					if (strUsername.compareToIgnoreCase("supervisor")==0||strUsername.compareToIgnoreCase("supervisor2")==0) {
						return new XMLParser(strInputXml);
					}
					// A password equal to the single character (char)18 does not count as a
					// change. Otherwise a change is refused unless UserIndex is 1. A missing or
					// non-numeric UserIndex throws NumberFormatException here.
					if((strsecretWord!=null && !strsecretWord.equalsIgnoreCase(String.valueOf((char)18)))&& (Integer.parseInt(strUserIndex)!=1)) 
					{
						connectds.setMessage("Changes to a domain user password can only be done in Directory Service Domain");
						connectds.setStatus(-323);
						throw new Exception("Changes to a domain user password can only be done in Directory Service Domain");
					}
					else if(strsecretWordNeverExpire!=null && strsecretWordNeverExpire.equalsIgnoreCase("N"))
					{
						connectds.setMessage("Changes to the  Domain User Password Expiry time can only be done through Directory Service Domain");
						connectds.setStatus(-324);
						throw new Exception("Changes to the  Domain User Password Expiry time can only be done through Directory Service Domain");
					}
					else if (strsecretWordExpiryTime != null && !strsecretWordExpiryTime.trim().equalsIgnoreCase(""))
					{
						connectds.setMessage("Changes to the  Domain User Password Expiry time can only be done through Directory Service Domain");
						connectds.setStatus(-324);
						throw new Exception("Changes to the Domain User Password Expiry time can only be done through Directory Service Domain");				
					}
					return new XMLParser(strInputXml);
				}
			}			
		}
		finally			
		{	
			try
			{
				if(resultset!=null)
				{
					resultset.close();
				}
				if(stmt!=null)
				{
					stmt.close();
				}
			}
			catch(Exception e)
			{
				DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			}
		}		
	    return new XMLParser(strInputXml);	    	
	}
}
