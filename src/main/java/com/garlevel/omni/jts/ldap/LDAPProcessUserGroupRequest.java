package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

/**
 * Hook for user add requests. executeIn checks domain and synchronization rules, and executeOut
 * records the new user as a domain user.
 */
public class LDAPProcessUserGroupRequest
{
    String m_strPassword = "";
    String m_strUsername = "";
    String m_strCabinetName = "";
    String m_strInputXml = "";
    String m_strConnectionID = "";
    boolean m_callAdduser = false;	
    boolean 	m_Hook    = false;
    
    XMLParse m_XMLParse = null;

    XMLResponse m_XMLResponse = null;
    
    String strUserIndex = null;
    String registerdDomain = null;
    int rows ;
    AuthenticateUser authenticateUser=null;
	String m_DoSynch=""; 
	String distinguishedName="";   

    public LDAPProcessUserGroupRequest()
    {
    	m_XMLParse = new XMLParse();
    	m_XMLResponse = new XMLResponse();
    	strUserIndex = null;	
    	authenticateUser=new AuthenticateUser();    	
    }
    
    public XMLParser executeIn(String strInputXml, Connection conn, ConnectDS adduser) throws Exception
    {
        registerdDomain = m_XMLParse.getValueFromXml(strInputXml,"DomainName");
        
		// With no DomainName given, the single distinct domain in pdbldapxml is used. Two or more
		// domains is an error with status -320. No rows leaves the domain null, which is caught
		// below.
		if((registerdDomain==null)||(registerdDomain.equals("")))
		{
			Statement stmt = null;
			ResultSet resultset = null;
			stmt = conn.createStatement();
			
			String cabinetName = m_XMLParse.getValueFromXml(strInputXml, "CabinetName");
		    String strDBName=ServerProperty.getReference().getDatabaseType(cabinetName);
	        String strQry = "";
	        if(strDBName.equals("mssql"))
	        	strQry = "select Distinct(domainname) from pdbldapxml WITH (NOLOCK)";	        
	        else
	        	strQry = "select Distinct(domainname) from pdbldapxml";

		    resultset=stmt.executeQuery(strQry);
			if(resultset !=null)
			{
			     if(resultset.next())
				 {
					rows=1;				
					registerdDomain = resultset.getString(1);			
					while(resultset.next())
					{
						rows += 1;
					}				
					if(rows>1)
					{
						adduser.setMessage("Domain User can only be added through Directory Service Synchronization if more than one domain is registered");
						adduser.setStatus(-320);
						throw new Exception("Domain User can only be added through Directory Service Synchronization if more than one domain is registered");
					}		
			    }		
			}		
			if(resultset != null)
			{
				resultset.close();
			}
			if(stmt!= null)
			{		
				stmt.close();				
			}				
		}		
		// The == "" check only matches the same String instance. An empty string from the parser
		// is treated as a domain named "".
		if(registerdDomain == null || registerdDomain=="" || registerdDomain.equalsIgnoreCase("null"))		
		{				
			adduser.setMessage("No domain registerd");
			adduser.setStatus(-321);
			throw new Exception("No domain registerd");
		}
		// The Hook check comes after the domain checks, so Hook=No still fails when no domain is
		// registered.
		if(strInputXml.indexOf("<Hook>") > -1)
		{
			String strHook = m_XMLParse.getValueFromXml(strInputXml,"Hook");
			if(strHook.equalsIgnoreCase("No"))
			{
				m_Hook = false;
		    	return new XMLParser(strInputXml);					
			}
		}		
		String XMLContent= authenticateUser.getXMLContentForDomain(registerdDomain,conn);
		m_DoSynch=m_XMLParse.getValueFromXml(XMLContent,"DoSynch");

		if(m_DoSynch==null)
        	m_DoSynch="N";

		String strOperationType = m_XMLParse.getValueFromXml(strInputXml,"OperationType");						   			    		
		String strOperationStatus = m_XMLParse.getValueFromXml(strInputXml,"OperationStatus");		 

		distinguishedName = m_XMLParse.getValueFromXml(strInputXml,"DistinguishedName");
		if(strOperationType!=null && strOperationType.equalsIgnoreCase("1"))
		{	
			if(strOperationStatus!=null && strOperationStatus.equalsIgnoreCase("A"))
			{
				// Unlike the delete hooks, this compares DoSynch against "Y" and not "true".
				if(m_DoSynch.equalsIgnoreCase("Y"))
				{
					adduser.setMessage("Domain user can only be added through Directory Service Synchronization");
					adduser.setStatus(-322);
					throw new Exception("Domain user can only be added through Directory Service Synchronization");				
				}
				else
				{	
					// Without synchronization, an added user always gets PasswordNeverExpire=Y.
					// The tag is overwritten when present, or appended after PersonalName when
					// absent.
					int retVal=m_XMLParse.getTagPosition(strInputXml, "PasswordNeverExpire", 1);
					if(retVal>0)
						strInputXml = m_XMLResponse.changeValueInXml(strInputXml, "PasswordNeverExpire", "Y", 1);
					else
						strInputXml = m_XMLResponse.AppendOutputXml(strInputXml, "PersonalName", "PasswordNeverExpire","Y", 1);
				}					
			}
		}				    
	    return new XMLParser(strInputXml);
    }	
    
    public String executeOut(String strOutputXml, Connection conn) throws Exception
    {            	
    	String m_strUserIndex = m_XMLParse.getValueFromXml(strOutputXml,"UserIndex");
    	m_strUsername = m_XMLParse.getValueFromXml(strOutputXml,"Name");
    	String strStatus = m_XMLParse.getValueFromXml(strOutputXml,"Status");

    	// A missing Status tag throws NullPointerException. Only status 0 records a row.
    	if(strStatus.compareToIgnoreCase("0")==0)
    	{
        	Statement stmt=null;
    		ResultSet resultset=null;
    		PreparedStatement updatetab =null;
			try
			{
		    	// Takes the second colon-separated token of the JDBC URL. For example,
		    	// "jdbc:oracle:thin" gives "oracle". The value is not used afterward.
		    	StringTokenizer strTok = new StringTokenizer(conn.getMetaData().getURL(),":");
		    	String DBType = strTok.nextToken();
		    	DBType = strTok.nextToken();
	    		stmt = conn.createStatement();
	    		 updatetab = conn.prepareStatement("INSERT INTO PDBDOMAINUSER(UserName, DomainName, UserIndex, DistinguishedName) VALUES ( ?, ? ,?,?)");
				// Uses distinguishedName from the last executeIn on this same instance.
				int  index = Integer.parseInt(m_strUserIndex);
				updatetab.setString(1, m_strUsername);
				updatetab.setString(2, registerdDomain);
				updatetab.setInt(3, index);
				updatetab.setString(4, distinguishedName);
				updatetab.executeUpdate();
				// Commits only when auto-commit is off, so the insert is durable before the
				// response returns.
				if(!conn.getAutoCommit())
				{
					conn.commit();
				}
				if(resultset!=null)
				{
					resultset.close();
					resultset = null;
				}
				if(stmt!=null)
				{
					stmt.close();
					stmt = null;
				}
				if(updatetab!=null)
				{
					updatetab.close();
					updatetab = null;
				}
		    }
			finally
			{
				try
				{
					if(resultset!=null)
					{
						resultset.close();
						resultset = null;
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
						stmt = null;
					}
				}
				catch(Exception e)
				{
					DatabaseTransactionServer.writeErrorLog(null,null,"",e);
				}
				try
				{				
					if(updatetab != null)
					{
						updatetab.close();
						updatetab = null;
					}
				}
				catch(Exception e2)
				{ 
					DatabaseTransactionServer.writeErrorLog(null,null,"",e2);
				}
			}
		}
    	return strOutputXml;
    }

    /**
     * Inserts a domain row using registerdDomain from the last executeIn. It returns false on
     * success and true on SQL failure.
     */
    public boolean addDomainInformation(Connection con, String userIndex, String userName, String distinguishedName)
    {
    	 PreparedStatement updatetab1 =null;
    	 try
		 {    		 
			 updatetab1 = con.prepareStatement("INSERT INTO PDBDOMAINUSER(UserName, DomainName, UserIndex, DistinguishedName) VALUES ( ? , ?,?,? )");
			int index = Integer.parseInt(userIndex);
			String userDistingushedName = distinguishedName;
			// The == "" check only matches the same String instance. A null name becomes
			// userName@domain, for example "jdoe@corp".
			if(userDistingushedName == null  || userDistingushedName =="")
				userDistingushedName = userName+"@"+registerdDomain;
			
			updatetab1.setString(1, userName);
			updatetab1.setString(2, registerdDomain); 
			updatetab1.setInt(3, index);
			updatetab1.setString(4, userDistingushedName);
			updatetab1.executeUpdate();
			return false;
		 }
		 catch(SQLException e)
		 {
			 DatabaseTransactionServer.writeErrorLog(null,null,"",e);
		 }
		 finally
		{
					try
					{
			 if(updatetab1!=null)
			 {
				 updatetab1.close();
			 }
					}
					catch(Exception e2)
					{
						DatabaseTransactionServer.writeErrorLog(null,null,"",e2);
			}
			}
		 return true;
    }
}
