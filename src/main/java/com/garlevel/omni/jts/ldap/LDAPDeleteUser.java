package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Refuses deletion of any user with a row in PDBDOMAINUSER. Other users get the input XML returned
 * as-is.
 */
public class LDAPDeleteUser 
{
	String strCabinet = "";
    String strUserName = "";
    XMLParse m_XMLParse = null;	
    XMLResponse m_XMLResponse = null;	
    String strUserIndex = "";
    
    public LDAPDeleteUser()
    {
    	m_XMLParse = new XMLParse();
    	m_XMLResponse = new XMLResponse();    	
    }

    public String executeIn(String strInputXml, Connection conn, ConnectDS connectds) throws Exception
    {
    	boolean m_DomainUser = false;
        strUserIndex = m_XMLParse.getValueFromXml(strInputXml,"UserIndex");   
        // Only a missing tag is rejected. A blank or non-numeric value throws
        // NumberFormatException.
        if(strUserIndex == null)
        {
        	throw new Exception("User Index not passed");
        }
        
		Statement stmt=null;
		ResultSet resultset=null;
		PreparedStatement updatetab=null;
	    try
	    {
	    	stmt = conn.createStatement();	    	
	    	String cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
	    	String strDBName=ServerProperty.getReference().getDatabaseType(cabinetName);
	        String strQry = "";
	        if(strDBName.equals("mssql"))
	        	strQry = "SELECT DOMAINNAME FROM PDBDOMAINUSER  WITH (NOLOCK) WHERE USERINDEX = ? ";	        
	        else
	        	strQry = "SELECT DOMAINNAME FROM PDBDOMAINUSER WHERE USERINDEX = ?";

			// The lookup runs through the prepared statement. The plain Statement is only created
			// and closed.
			updatetab = conn.prepareStatement(strQry);
			int  index = Integer.parseInt(strUserIndex);
			updatetab.setInt(1, index);
			resultset = updatetab.executeQuery();

			if(resultset != null)
			{
				if(resultset.next())
				{
					m_DomainUser = true;
					resultset.close(); 
					stmt.close();			
				}
			}

			if(stmt!=null)
			{
				 stmt.close();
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
			}
			catch(Exception e)
			{
			}
			try
			{				
				if(stmt!=null)
				{
					stmt.close();
				}
			}
			catch(Exception e)
			{
			}
			try
			{
				if(updatetab!=null)
				{
					updatetab.close();
				}
			}
			catch(Exception e)
			{
			}
		}	
		if(m_DomainUser==false)
      	{
			return strInputXml;
      	}      
        
		// This is reached only for domain users, so the else branch never runs.
		if(m_DomainUser)
		{
        	connectds.setMessage("User can only be deleted from Directory Service Domain");
		    connectds.setStatus(-329);
	    	throw new Exception("User can only be deleted from Directory Service Domain");        	
		}
		else
			return strInputXml;
    }
}
