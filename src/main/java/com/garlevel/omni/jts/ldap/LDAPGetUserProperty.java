package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Reports whether a user index has a row in PDBDOMAINUSER.
 */
public class LDAPGetUserProperty
{
	XMLParse m_XMLParse = null;
	
	public LDAPGetUserProperty()
	{
		m_XMLParse = new XMLParse();
	}
	public boolean isDomainUser(int userIndex, Connection conn, String strInputXml)
	{
		// Indexes 1 and 2 are never domain users and skip the query.
		if(userIndex==1 || userIndex==2)
		{
			return false;
		}
		Statement stmt=null;
		ResultSet resultset=null;
		try
		{
			conn.getMetaData().getURL();
			stmt = conn.createStatement();
			 String cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
		     String strDBName=ServerProperty.getReference().getDatabaseType(cabinetName);
		     String strQry = "";
		     if(strDBName.equals("mssql"))
		     	strQry = "SELECT * FROM PDBDOMAINUSER WITH (NOLOCK) WHERE USERINDEX = "+userIndex;	     	
		     else
		     	strQry = "SELECT * FROM PDBDOMAINUSER WHERE USERINDEX = "+userIndex;
		     
			resultset = stmt.executeQuery(strQry);
			if(resultset!=null)
			{
				if(resultset.next())
				{
					if(resultset!=null)
					resultset.close();
					if(stmt!=null)
					stmt.close();
					return true;
				}
			}			
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			// on failure the user is treated as a domain user
			return true;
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
				DatabaseTransactionServer.writeErrorLog(null,null,"",e);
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
				DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			}
		}
		return false;
	}
}
