package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Refuses to remove a domain user's group membership when directory synchronization is on for that
 * user's domain.
 */
public class LDAPDeleteMemberFromGroup
{
    String m_strGroupIndex = "";
    String m_strUserIndex = "";
    String strCabinet = "";
    String strUserDBId = "";
    InfoFromINI oLdapINI = null;
    String m_DoSynch = null;
    String m_GroupSynch = null;
    String strHook = null;
    boolean m_DomainUser = false;	
    XMLParse m_XMLParse = null;	
    String strUserName = "";
    AuthenticateUser authenticateUser= null;
    
    public LDAPDeleteMemberFromGroup()
    {    	
    	m_XMLParse = new XMLParse();
    	oLdapINI = new InfoFromINI("DeleteMemberfromGroup");	
    	// This instance is discarded. The one actually used is created later, in executeIn.
    	new AuthenticateUser();
    }
    
    public XMLParser executeIn(String strInputXml, Connection conn, ConnectDS deleteUserConnect) throws Exception
    {
	    strHook = m_XMLParse.getValueFromXml(strInputXml,"Hook");		   			    
	    if(strHook!=null && strHook.equalsIgnoreCase("No"))
	    {
	    	return new XMLParser(strInputXml);	    
	    }
	    
        String strUserName = "";
        String domainName="";
        m_DomainUser = false;
        m_strGroupIndex = m_XMLParse.getValueFromXml(strInputXml,"GroupIndex");
        strCabinet = m_XMLParse.getValueFromXml(strInputXml,"CabinetName"); 
        strUserDBId = m_XMLParse.getValueFromXml(strInputXml,"UserDBId");   
        
        String strUserIndex = m_XMLParse.getValueFromXml(strInputXml, "UserIndex");   
        // Only a missing tag is rejected. A blank or non-numeric index fails later in
        // Integer.parseInt.
        if(strUserIndex == null)
        {      	
        	deleteUserConnect.setMessage("User Index not passed");
		    deleteUserConnect.setStatus(-325);
	    	throw new Exception("User Index not passed");
        }      
        
		PreparedStatement stmt=null;
		ResultSet resultset=null;
	    try
	    {
	        String strDBName=ServerProperty.getReference().getDatabaseType(strCabinet);
	        String strQry = "";
	        if(strDBName.equals("mssql"))
	        	strQry = "SELECT UserName FROM PDBUSER  WITH (NOLOCK) WHERE USERINDEX=?";	        
	        else
	        	strQry = "SELECT UserName FROM PDBUSER WHERE USERINDEX=?";

			int index = Integer.parseInt(strUserIndex);
			stmt = conn.prepareStatement(strQry);
			stmt.setInt(1, index);
			resultset = stmt.executeQuery();

			// An unknown user index is an error, with status -326, and not a pass-through.
			if(resultset == null || !resultset.next())
			{
				deleteUserConnect.setMessage("Specified user index does not exist in the cabinet.");
				deleteUserConnect.setStatus(-326);
				throw new Exception("Specified user index does not exist in the cabinet.");				
			}

			strUserName = resultset.getString(1);
			if(strUserName != null)
			{
				if(strUserName.compareToIgnoreCase("supervisor")==0||strUserName.compareToIgnoreCase("supervisor2")==0)
					return new XMLParser(strInputXml);
			}
			
			if(strDBName.equals("mssql"))
	        	strQry = "SELECT DomainName FROM PDBDOMAINUSER  WITH (NOLOCK) WHERE USERINDEX = ?";	        
	        else
	        	strQry = "SELECT DomainName FROM PDBDOMAINUSER WHERE USERINDEX = ?";
			
			// The statement is reused for the second query, so the earlier result set is not
			// closed here.
			stmt.close();
			stmt = conn.prepareStatement(strQry);
			stmt.setInt(1, index);
			resultset = stmt.executeQuery();
			if(resultset!=null)
			{
				if(resultset.next())
					{
						// This is an instance field. It is reset at the start of each call
						// to executeIn.
						m_DomainUser = true;
						domainName=resultset.getString(1);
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
		if(m_DomainUser==false)
      	{
      		return new XMLParser(strInputXml);
      	}          
        										
        authenticateUser = new AuthenticateUser();
        String XMLContent= authenticateUser.getXMLContentForDomain(domainName,conn);
        m_DoSynch=m_XMLParse.getValueFromXml(XMLContent,"DoSynch");
        m_GroupSynch=m_XMLParse.getValueFromXml(XMLContent,"GroupSynch");

        // Missing DoSynch or GroupSynch becomes "N". Only "true" in any case enables each one.
        if(m_DoSynch==null)
        	m_DoSynch="N";
        if(m_GroupSynch==null)
        	m_GroupSynch="N";

        if(!m_DoSynch.equalsIgnoreCase("true"))
        {        		
			return new XMLParser(strInputXml);
        }

        if(!m_GroupSynch.equalsIgnoreCase("true"))
        {
        	// Without group synch, only removal from group index 1 (Everyone) is blocked. With
        	// group synch, every removal is blocked.
        	if(m_strGroupIndex!=null && m_strGroupIndex.equalsIgnoreCase("1"))
        	{
        		deleteUserConnect.setMessage("Membership to a Everyone group can only be removed from Directory Service Domain.");
			    deleteUserConnect.setStatus(-327);
		    	throw new Exception("Membership to a Everyone group can only be removed from Directory Service Domain");        			
        	}
        	else
        	{
        		return new XMLParser(strInputXml);
        	}
        }
        else
        {        
        	deleteUserConnect.setMessage("Member to a group can only be deleted from Directory Service Domain.");
		    deleteUserConnect.setStatus(-328);
	    	throw new Exception("Member to a group can only be deleted from Directory Service Domain");        	
        }                
    }
}
