/*
 * Validates and completes the XML request for adding a directory-domain user, then records the
 * user's domain membership. executeIn resolves the domain from a user@domain name, from the
 * request's DomainName, or from the single domain registered in pdbldapxml. It rejects the request
 * with a negative status on the ConnectDS when no usable domain exists or the domain's
 * configuration has DoSynch=Y. Otherwise it returns the request rewritten with
 * PasswordNeverExpire, DomainName and DistinguishedName. addDomainInformation inserts the
 * PDBDOMAINUSER row using the domain that executeIn stored in a shared field, so it needs a prior
 * successful executeIn on the same instance.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class LDAPAddUser
{
	String				m_strPassword				= "";
	String				m_strUsername				= "";
	String				m_strCabinetName			= "";
	String				m_strInputXml				= "";
	String				m_strConnectionID			= "";

	/**
	 * Cleared only when the request carries Hook=No, in which case executeIn returns before the
	 * synchronisation check and the tag rewriting.
	 */
	boolean 			m_Hook 						= true;
	XMLParse			m_XMLParse					= null;
	XMLResponse			m_XMLResponse				= null;
	/**
	 * Domain resolved by executeIn, taken from pdbldapxml when found by lookup;
	 * addDomainInformation reads it for the insert, so it only holds a usable value after
	 * executeIn returns.
	 */
	String				registerdDomain				= null;
	/**
	 * Number of distinct registered domains counted in the fallback lookup; any value above 1
	 * rejects the request.
	 */
	int					rows;
	String				strHook						=null;
	String				m_DoSynch					= null;
	String				m_GroupSynch				= null;
	AuthenticateUser	authenticateUser			= null;

	String addUserWithDomainName = "false";
	public LDAPAddUser( )
	{
		// Creates the XML read and write helpers used by executeIn; the authenticator is created
		// anew on each call.
		m_XMLParse				= new XMLParse();
		m_XMLResponse			= new XMLResponse();
		authenticateUser = null;
	}

	public XMLParser executeIn ( String strInputXml, Connection conn, ConnectDS adduser )  throws Exception
	{
		String m_domainName="";
		m_strUsername	= m_XMLParse.getValueFromXml( strInputXml,"Name" );
		registerdDomain	= m_XMLParse.getValueFromXml( strInputXml,"DomainName" );
		addUserWithDomainName	= m_XMLParse.getValueFromXml( strInputXml,"AddUserWithDomainName" );
		
		// A user name of the form user@domain carries its own domain
		if(m_strUsername.contains("@"))
		{	
				
				// For example "jdoe@corp" splits into ["jdoe", "corp"]; "@corp" yields an empty
				// first part, so no domain is taken from it.
				String [] tempUserNameAndDomain = m_strUsername.split("@");
			
				if(!( tempUserNameAndDomain.length < 2 || tempUserNameAndDomain[0].equals("")))
				{	
					m_domainName  		= tempUserNameAndDomain[1];
					// Unless AddUserWithDomainName is "true" in any case, the name is cut to its
					// local part, so "jdoe@corp" becomes "jdoe"; otherwise "jdoe@corp" is kept
					// whole.
					if(addUserWithDomainName == null || !addUserWithDomainName.equalsIgnoreCase("true"))
					{
					m_strUsername 		= tempUserNameAndDomain[0];
				}
				
			}
		}
		
		if(m_domainName != null && !m_domainName.equals("")&& !m_domainName.equalsIgnoreCase("null") ){
			
			// Writes the possibly shortened name back so the returned XML carries the same value
			// as m_strUsername.
			strInputXml	= m_XMLResponse.changeValueInXml(strInputXml,"Name",m_strUsername,1);
			PreparedStatement pstamt = null;
			
			ResultSet resultset = null;
			try{
    	
				// Matches case-insensitively and then adopts the spelling stored in the table, so
				// "CORP" resolves to a registered "corp".
				pstamt = conn.prepareStatement("select Distinct(domainname) from pdbldapxml WHERE UPPER(domainname) = ?");
				pstamt.setString(1, m_domainName.toUpperCase());
				resultset = pstamt.executeQuery ();
				if(resultset !=null && resultset.next()){
					registerdDomain=resultset.getString(1);
				}else{
					adduser.setMessage("Domain " +m_domainName +" is not registered.");
					// -321 marks an unregistered domain; the status is set on adduser before the
					// exception ends processing.
					adduser.setStatus(-321);
					throw  new Exception("Domain "+m_domainName+" is not registered");
				}
				
			}finally{
				if(resultset != null)resultset.close();
				if(pstamt !=null)pstamt.close();
			}
    	
			
		}else{
				
		
    
		// With no domain from the name or the request, the registered domain is used, but only
		// when exactly one exists.
		if(registerdDomain ==null  || registerdDomain.equals("") )
		{
			Statement stmt = null;
			ResultSet  resultset = null;
			try
			{
				stmt = conn.createStatement();
				String cabinetName = m_XMLParse.getValueFromXml( strInputXml, "CabinetName" );
				String strDBName = ServerProperty.getReference().getDatabaseType(cabinetName);
				String strQry = "";
				// On SQL Server a NOLOCK hint keeps this read from waiting on locks held by other
				// transactions.
				if(strDBName.equals("mssql")){
					strQry=	"select Distinct(domainname) from pdbldapxml WITH (NOLOCK)";
					
				}else{
					strQry=	"select Distinct(domainname) from pdbldapxml";
				}
				resultset = stmt.executeQuery ( strQry );
				if( resultset != null && resultset.next( ) )
				{
					rows=1;
					registerdDomain=resultset.getString(1);
					
					// The first row already supplied the candidate domain; the remaining rows are
					// only counted.
					while(resultset.next( ))
					{
						++rows;
					}
					if(rows>1)
					{
						adduser.setMessage("Domain User can only be added through Directory Service Synchronization if more than one domain is registered");
						adduser.setStatus(-320);
						throw  new Exception("Domain User can only be added through Directory Service Synchronization if more than one domain is registered");
					}
				}
			}
			finally
			{
				if(resultset != null)resultset.close();
				if(stmt !=null)stmt.close();
			}
		}
	
		// Reached when no domain was given and none is registered, or when DomainName held the
		// text "null".
		if(registerdDomain == null || registerdDomain =="" || registerdDomain.equalsIgnoreCase("null"))
		{
			adduser.setMessage("No domain registerd");
			adduser.setStatus(-321);
			throw  new Exception("No domain registerd");			
		}		
		}
		// Hook=No in any case returns the XML as resolved so far, skipping the synchronisation
		// check and the tag additions below.
		strHook = m_XMLParse.getValueFromXml( strInputXml, "Hook" );
		if ( strHook != null )
		{
			if(strHook.equalsIgnoreCase( "No" ) )
			{
				m_Hook = false;				
				return( new XMLParser( strInputXml ) );
			}
		}
		m_DoSynch = null;
		authenticateUser=new AuthenticateUser();
		// The domain's stored configuration XML supplies DoSynch; empty or missing content leaves
		// it null, which is treated as N.
		String XMLContent = authenticateUser.getXMLContentForDomain(registerdDomain,conn);
		if(XMLContent != null && !(XMLContent.equalsIgnoreCase("")) ){
			m_DoSynch	= m_XMLParse.getValueFromXml( XMLContent,"DoSynch" );
			m_GroupSynch = m_XMLParse.getValueFromXml( XMLContent,"GroupSynch" );
		}
		
		if(null == m_DoSynch)
			m_DoSynch = "N";
		// Domains with DoSynch=Y reject users added this way with status -322.
		if ( m_DoSynch.equalsIgnoreCase("Y") )
		{
			adduser.setMessage("Domain User can only be added through Directory Service Synchronization");
			adduser.setStatus(-322);
			throw  new Exception("Domain User can only be added through Directory Service Synchronization");
		}
		// PasswordNeverExpire is forced to Y: appended after PersonalName when absent, otherwise
		// overwritten.
		int retVal = m_XMLParse.getTagPosition( strInputXml, "PasswordNeverExpire",1);
		if( retVal < 0 )
		{
			strInputXml = m_XMLResponse.AppendOutputXml( strInputXml, "PersonalName", "PasswordNeverExpire", "Y", 1 );
		}	
		else
		{
			strInputXml	= m_XMLResponse.changeValueInXml(strInputXml,"PasswordNeverExpire", "Y",1);
		}
			
		retVal = m_XMLParse.getTagPosition( strInputXml, "<DomainName>", 1 );
		if( retVal < 0 )
		{
			strInputXml = m_XMLResponse.AppendOutputXml( strInputXml, "PersonalName", "DomainName", registerdDomain, 1 );
		}
		else
		{
			strInputXml	= m_XMLResponse.changeValueInXml(strInputXml,"DomainName",registerdDomain,1);
		}

		retVal = m_XMLParse.getTagPosition( strInputXml, "DistinguishedName", 1 );
		if( retVal < 0 )
		{
			// Added only when absent, so a caller-supplied DistinguishedName is kept; the default
			// is name@domain, e.g. "jdoe@corp".
			strInputXml = m_XMLResponse.AppendOutputXml( strInputXml, "PersonalName", "DistinguishedName", m_strUsername + "@"+registerdDomain, 1 );
		}
		
		return( new XMLParser( strInputXml ) );
	}

	
	/**
	 * Inserts one PDBDOMAINUSER row linking the user index to registerdDomain; a null or empty
	 * distinguishedName defaults to userName@registerdDomain.
	 */
	public boolean addDomainInformation( Connection con, String userIndex, String userName, String distinguishedName)
	{
		PreparedStatement updatetab = null;
		try
		{
			// Insert the domain user entry
			updatetab = con.prepareStatement(	"INSERT INTO PDBDOMAINUSER(UserName, DomainName, UserIndex, DistinguishedName) VALUES ( ? , ?,?,? )" );
			// userIndex must parse as a decimal int; only SQLException is caught below, so a
			// NumberFormatException reaches the caller.
			int					index				= Integer.parseInt(userIndex);
			String				userDistingushedName= distinguishedName;
			if(userDistingushedName==null || userDistingushedName.equals(""))
			{
				userDistingushedName= userName + "@"+registerdDomain;
			}
			updatetab.setString( 1, userName );
			updatetab.setString( 2, registerdDomain );
			updatetab.setInt ( 3, index );
			updatetab.setString ( 4, userDistingushedName );
			updatetab.executeUpdate( );
		}
		catch (SQLException e)
		{
                   	// Insert failures are logged and reported through the return value rather than
                   	// thrown.
                   	DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                   	return( true );
        }
        finally
        {
            try
            {
                if(updatetab != null)
                	updatetab.close( );
            }
            catch(Exception e)
            {
                // A failure closing the statement is only logged and does not change the result.
                DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            }
        }
            // The method returns false on success and true when the insert fails.
            return( false );
    }
}
