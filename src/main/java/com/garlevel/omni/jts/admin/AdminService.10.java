package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.admin.CabinetCreation.CreateLicense;
import com.garlevel.omni.jts.admin.CabinetCreation.GetCDKey;
import com.garlevel.omni.jts.admin.CabinetCreation.GetNoOfUsersLic;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * Stateful: adminError and strErrorMessage are instance fields reset at the start of each public
 * call, so one instance must not serve concurrent calls.
 */
public class AdminService
{
	int adminError = 0;
	String strErrorMessage = null;

	/**
	 * Input needs CabinetName and EnableDisableFlag ("Y" enables, "N" disables); TraceId is read
	 * only when disabling and DBUserDumpDest only for Oracle. Returns an EnableDisableTrace output
	 * XML or throws JTSException.
	 */
	public String EnableDisableTrace(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;

		StringBuilder outputXML = new StringBuilder(); 
		Connection con = null;

		try
		{
			XMLParser cabParser = new XMLParser(strInputXML);
			String strCabinetName = cabParser.getValueOf("CabinetName");
			String EnableDisableFlag = cabParser.getValueOf("EnableDisableFlag");
			String DBUserDumpDest = cabParser.getValueOf("DBUserDumpDest");
			String TraceId = cabParser.getValueOf("TraceId");
			String TraceError;
			// An empty TraceId becomes "0" so Integer.parseInt in the disable branch does not fail
			// on the empty string.
			if (TraceId.equals(""))
			{
				TraceId = "0";
			}
			//Read the output from the server xml file which keeps information of all the
			//cabinets in the system
			StringBuffer svrXml = ServerXML.getXML();
     		XMLParser toParse = new XMLParser(svrXml.toString());
     		String str = null;
     		int startIndex = 0;
     		String strExistingCabinet;
             
     		//Traverse through the xml file till the end or till the cabinet is found
     		do
     		{
     			// getStartIndex returns -1 once no further CabinetInfo exists, which ends the loop
     			// along with a name match; the match ignores case.
     			startIndex = toParse.getStartIndex("CabinetInfo",startIndex,0);
     			strExistingCabinet = toParse.getValueOf("CabinetName", startIndex,0);
     		}while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex !=-1);
     		//When the cabinet information is not available in the serverxml file
     		//throws an exception
     		if(startIndex == -1)
     		{
     			adminError = -1019;
     		}
     		else
     		{
     			//Read the connection information to the cabinet
     			String strUserName = toParse.getValueOf("UserName", startIndex, 0);
     			String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
     			// The stored password is image-decoded, then JTSSecurity-decoded, and read as
     			// UTF-8 bytes.
     			String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.
                     			decodeImageData(encodedSecret)),"UTF-8");
     			String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
     			String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
     			String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
     			int dbType = 0;
     			CallableStatement cstmt = null;
     			// dbType 1 is mssql, 2 oracle, 3 postgres and 0 anything else. Only 1 and 2 open a
     			// connection here, so for 3 or 0 con stays null and con.close() throws, which the
     			// generic catch reports as -1001.
     			if(strDatabaseType.equalsIgnoreCase("mssql"))
     			{
     				dbType = 1;
     			}
     			else if(strDatabaseType.equalsIgnoreCase("oracle"))
     			{
     				dbType = 2;
     			}
     			else if(strDatabaseType.equalsIgnoreCase("postgres"))
     			{
     				dbType = 3;
     			}
     			// Loading the Driver 
     			Class.forName(strDriverName);
     			// for MS SQL  
     			if(dbType == 1)
     			{
     				Properties props = new java.util.Properties();
     				props.put("user", strUserName);
     				props.put("password", strUserSecretWord);
     				props.put("charSet", DatabaseTransactionServer.charSet);
     				// The cabinet name is passed as DatabaseName, so the SQL Server connection
     				// opens on the cabinet's own database.
     				props.put("DatabaseName", strCabinetName);
     				con = DriverManager.getConnection(strDriverURL, props);
     			}
         
     			// for ORACLE
     			if(dbType == 2)
     			{
     				con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
     			}
     			
     			if(adminError == 0 && dbType == 1)
     			{
     				// A flag other than Y or N makes no database call and returns an empty string.
     				if(EnableDisableFlag.equalsIgnoreCase("Y"))
     				{
     					cstmt = con.prepareCall ( "exec EnableTrace ?,?,?,?,?"  );
     					if(strCabinetName.equals(""))
     					{
     						cstmt.setNull(1, Types.CHAR);
     					}
     					else
     					{
     						cstmt.setString(1, strCabinetName);
     					}
     					cstmt.setString(2, EnableDisableFlag);
     					cstmt.registerOutParameter(3,Types.INTEGER);
     					cstmt.registerOutParameter(4,Types.INTEGER);
     					cstmt.registerOutParameter(5,Types.CHAR);
     					cstmt.execute();
     					// EnableTrace returns status, the new trace id and an error text through
     					// out parameters 3 to 5; the trace id goes back to the caller so it can be
     					// passed as TraceId to disable later.
     					int dbStatus = cstmt.getInt(3);
     					int traceIndex = cstmt.getInt(4);
     					String traceIndexStr = String.valueOf(traceIndex);
     					TraceError = cstmt.getString(5);
     					XMLGenerator generator = new XMLGenerator();
                    	outputXML.append(generator.createOutputFile("EnableDisableTrace",'A'));
                    	outputXML.append(generator.writeValueOf("Status",String.valueOf(dbStatus)));
                    	outputXML.append(generator.writeValueOf("TraceId",traceIndexStr));
                    	outputXML.append(generator.writeValueOf("TraceError",TraceError));
                    	outputXML.append(generator.closeOutputFile("EnableDisableTrace"));
                    	cstmt.close();
     				}
     				else if(EnableDisableFlag.equalsIgnoreCase("N"))
     				{
     					cstmt = con.prepareCall ( "exec DisableTrace ?,?,?" );
     					if(strCabinetName.equals(""))
     					{
     						cstmt.setNull(1, Types.CHAR);
     					}
     					else
     					{
     						cstmt.setString(1, strCabinetName);
     					}
     					cstmt.setString(2, EnableDisableFlag);
     					cstmt.setInt(3, Integer.parseInt(TraceId));
     					cstmt.execute();
     					// DisableTrace reports through result sets, not out parameters: the first
     					// holds the status, the optional second the error text. Either element is
     					// omitted from the output when its result set is empty.
     					ResultSet rs = cstmt.getResultSet();
     					int dbStatus;
     					XMLGenerator generator = new XMLGenerator();
     					outputXML.append(generator.createOutputFile("EnableDisableTrace",'A'));
     					if(rs != null && rs.next())
     					{
     						dbStatus = rs.getInt(1);
     						outputXML.append(generator.writeValueOf("Status",String.valueOf(dbStatus)));
     					}
     					if(cstmt.getMoreResults())
     					{
     						rs = cstmt.getResultSet();
     						if(rs.next())
     						{
     							TraceError = rs.getString(1);
     							outputXML.append(generator.writeValueOf("TraceError",TraceError));
     						}
     					}
     					outputXML.append(generator.closeOutputFile("EnableDisableTrace"));
     					// rs is the last result set read; if the procedure returned no result set,
     					// rs is null here and the call ends as -1001.
     					rs.close();
     					cstmt.close();
     				}
     			}
     			if(adminError == 0 && dbType == 2)
     			{
     				// Oracle uses EnableTrace for both enabling and disabling, with the flag and
     				// dump destination as inputs and the status in parameter 4.
     				cstmt = con.prepareCall ( "{call EnableTrace(?,?,?,?)}"  );
     			    cstmt.setString(1, strCabinetName);
     				cstmt.setString(2, EnableDisableFlag);
     			    cstmt.setString(3, DBUserDumpDest);
     			    cstmt.registerOutParameter(4, Types.INTEGER);
     			    cstmt.execute();
     				int dbStatus = cstmt.getInt(4);
     				XMLGenerator generator = new XMLGenerator();
                	outputXML.append(generator.createOutputFile("EnableDisableTrace",'A'));
                	outputXML.append(generator.writeValueOf("Status",String.valueOf(dbStatus)));
                	outputXML.append(generator.closeOutputFile("EnableDisableTrace"));
                	cstmt.close();
     			}
     			con.close();
     		}
     	}
         catch(SQLException e) 
         {
         	DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch(Exception e) 
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        	adminError = -1001;
        	strErrorMessage = e.getMessage();
   	 	}
	 	finally
        {
			// Raising the error in finally means any non-zero adminError, whether set directly or
			// by a catch, replaces the normal return. -1001 keeps the exception text; other codes
			// take the JTSAdminError message.
			if(adminError != 0)
			{	
				if(adminError != -1001)
				{
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				}
				throw new JTSException(adminError,strErrorMessage);
			}
		}
         	return outputXML.toString();
	}
	/**
	 * Decrypts the CD key, checks its expiry and values, then writes the license counts into the
	 * named cabinet through CreateLicense. Returns Status 0 XML or throws JTSException.
	 */
	public String UpgradeLicense(String strInputXML)
		throws JTSException,ParseException
	{
		adminError = 0;
		strErrorMessage = null;

		int dbType = 0;
		int startIndex = 0;
		String strDatabaseType=null;
		int flag=1;
		XMLParser cabParser = new XMLParser(strInputXML);
		String CDValue = cabParser.getValueOf("CDKey");
        int NoOfLicenses=0;
        int MaxLogUsers=0;
        int FixedNoOfUsers=0;
        int SNoOfUsers=0;
        int noOfExternalPortalUser=0;
        int noOfInternalPortalUser=0;
        int noOfDefaultSystemUser=0;
        int concurrentSTypeLic = 0;
        int concurrentExtPortalUserLic=0;
        int concurrentIntPortalUserLic=0;
        int flexibilityCount = 0;
        int noOfTrailDays=0;
        String expiryDate="";
		StringBuffer svrXml = ServerXML.getXML();
    	XMLParser toParse = new XMLParser(svrXml.toString());
    	String strCabinetName = cabParser.getValueOf("CabinetName");
    	GetNoOfUsersLic GNOofUser = new GetNoOfUsersLic();
    	CDValue = GetCDKey.decryptCDKey(CDValue);
    	Date currentDate= new Date ();
    	// The expiry text has no separator between date and time, for example
    	// "31/12/202523:59:59". A text that does not parse throws ParseException directly, outside
    	// the admin error handling.
    	DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyyHH:mm:ss");
    	expiryDate=new GetNoOfUsersLic().getExpiryDate(CDValue);
    	Date expiry= dateFormat.parse(expiryDate);
    	// A key whose expiry is earlier than now is rejected with -1047 before any cabinet lookup.
    	if(currentDate.compareTo(expiry) > 0)
		{
			throw new JTSException(-1047,new JTSAdminError(-1047).getMessage());
		}
       
        NoOfLicenses=GNOofUser.getNoOfUsers(CDValue);
        MaxLogUsers=GNOofUser.GetConUser(CDValue);
        FixedNoOfUsers = GNOofUser.GetFixedUser(CDValue);
        // -3333 from the key reader means the field is absent. Optional counts default to 0, and
        // default system users default to 5.
        if(FixedNoOfUsers == -3333)
        {
        	FixedNoOfUsers = 0;
        }
        SNoOfUsers=GNOofUser.GetSTypeUser(CDValue);
        if(SNoOfUsers == -3333)
        {
        	SNoOfUsers = 0;
        }
        noOfExternalPortalUser = GNOofUser.GetExternalPortalUser(CDValue);
		if(noOfExternalPortalUser == -3333)
        {
        	noOfExternalPortalUser = 0;
        }
        noOfInternalPortalUser = GNOofUser.GetInternalPortalUser(CDValue);
		if(noOfInternalPortalUser == -3333)
        {
			noOfInternalPortalUser = 0;
        }
        noOfDefaultSystemUser = GNOofUser.GetDefaultSystemUser(CDValue);
		if(noOfDefaultSystemUser == -3333)
        {
			noOfDefaultSystemUser = 5;//Default system users are 5.
        }
		concurrentSTypeLic=GNOofUser.GetMaxConcurrentSTypeUser(CDValue);
        if(concurrentSTypeLic == -3333)
        {
        	concurrentSTypeLic= 0;
        }
		concurrentExtPortalUserLic=GNOofUser.GetMaxConcurrentExtPortalUser(CDValue);
        if(concurrentExtPortalUserLic == -3333)
        {
        	concurrentExtPortalUserLic= 0;
        }
		concurrentIntPortalUserLic=GNOofUser.GetMaxConcurrentIntPortalUser(CDValue);
        if(concurrentIntPortalUserLic == -3333)
        {
        	concurrentIntPortalUserLic= 0;
        }
		
		flexibilityCount = GNOofUser.GetFlexibilityCount(CDValue);
		if(flexibilityCount == -3333)
        {
			flexibilityCount = 0;
        }
        // The evaluation day count has no -3333 default, so a missing value stays negative and
        // fails the check below.
        noOfTrailDays = GNOofUser.GetEvaluation(CDValue);
		
		String clientName=GNOofUser.getClientName(CDValue);
		String envType=new GetNoOfUsersLic().getEnvironmentType(CDValue);
		if("-3333".equals(clientName))
			clientName=null;
		String appName=new GetNoOfUsersLic().getApplicationName(CDValue);
       
		// Any negative count, or a -2222 or -3333 marker in the client, application or environment
		// values, rejects the key with -1031. A null client name is allowed.
		if(NoOfLicenses<0 || MaxLogUsers<0 || FixedNoOfUsers<0 || SNoOfUsers<0 ||
				noOfExternalPortalUser < 0 || noOfInternalPortalUser < 0 || noOfDefaultSystemUser < 0 ||
				concurrentSTypeLic < 0 || concurrentExtPortalUserLic < 0 || concurrentIntPortalUserLic < 0 ||
				flexibilityCount < 0 || noOfTrailDays < 0 || "-2222".equals(clientName) ||
				"-2222".equals(appName) || "-3333".equals(appName) || "-3333".equals(envType) ||
				"-2222".equals(envType))
		{
			adminError = -1031;
			strErrorMessage = new JTSAdminError(adminError).getMessage();
			throw new JTSException(adminError,strErrorMessage);
		}
		
        
        
        StringBuilder outputXML = new StringBuilder();
        try
        {
    		startIndex = 0;
    		String strExistingCabinet;
             
    		//Traverse through the xml file till the end or till the cabinet is found
    		do
    		{
    			startIndex = toParse.getStartIndex("CabinetInfo",startIndex,0);
    			strExistingCabinet = toParse.getValueOf("CabinetName", startIndex,0);
    		}while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex !=-1);
    		//When the cabinet information is not available in the serverxml file
    		//throws an exception
    		if(startIndex == -1)
    		{
    			adminError = -1019;
    		}
    		else
    		{
    			//Read the connection information to the cabinet
    			String strUserName = toParse.getValueOf("UserName", startIndex, 0);
    			String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
    			String strsrvrport=toParse.getValueOf("Port", startIndex, 0);
    			int srvrport=0;
    			// An empty Port leaves srvrport at 0; a non-numeric port fails parseInt and ends
    			// as -1001.
    			if(!strsrvrport.equals(""))
    			{
    				srvrport=Integer.parseInt(strsrvrport);
    			}
    			String srvrip=toParse.getValueOf("IP", startIndex, 0);
    			strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
    			String str = null;
    			Connection con = null;
    			String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.
                    			decodeImageData(encodedSecret)),"UTF-8");
    			dbType = 0;
    			if(strDatabaseType.equalsIgnoreCase("mssql"))
    			{
    				dbType = 1;
    			}
    			else if(strDatabaseType.equalsIgnoreCase("oracle"))
    			{
    				dbType = 2;
    			}
    			else if(strDatabaseType.equalsIgnoreCase("postgres"))
    			{
    				dbType = 3;
    			}
    			// dbType is passed as found, so an unrecognised database type reaches
    			// CreateLicense as 0.
    			CreateLicense CLic = new CreateLicense(dbType);
    			CLic.createLicenses(strCabinetName,NoOfLicenses,srvrip,srvrport,strUserName,strUserSecretWord,MaxLogUsers,FixedNoOfUsers,SNoOfUsers,noOfExternalPortalUser,noOfInternalPortalUser,noOfDefaultSystemUser,concurrentSTypeLic,concurrentExtPortalUserLic,concurrentIntPortalUserLic,flexibilityCount, noOfTrailDays,DatabaseTransactionServer.charSet,clientName,appName,envType);
    			
    		}
            // The success XML is built even after -1019, but the finally block then throws, so it
            // is never returned.
            XMLGenerator generator = new XMLGenerator();
         	outputXML.append(generator.createOutputFile("UpgradeLicense",'A'));
         	outputXML.append(generator.writeValueOf("Status", "0"));
         	outputXML.append(generator.closeOutputFile("UpgradeLicense"));
        }
        catch (Exception e) 
		{
        	DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        	adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		finally
		{
			if(adminError != 0)
			{
				if(adminError != -1001)
				{
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				}
				throw new JTSException(adminError,strErrorMessage);
			}
		}
        return outputXML.toString();
    }
	
	
	// Replaces the encoded UserPassword value in the input with its decoded form
	public String alterCabinetProperty(XMLParser toParse, String input) {
      String initialString = null;
      String finalString = null;
      String newStr = null;

      String startSecretTag = "<UserPassword>";
      String endSecretTag = "</UserPassword>";

      // The secret is taken from toParse, not from input, so both must describe the same cabinet
      // for the replacement to match.
      String secret = toParse.getValueOf("UserPassword", 0, 0);
      try{
       int startIndex = input.indexOf(startSecretTag);
       if(startIndex > -1){
       initialString = input.substring(0,startIndex + startSecretTag.length());
       // Only the first opening and first closing tag are used; everything between them is
       // replaced by the decoded secret.
       int endIndex = input.indexOf(endSecretTag);
       finalString = input.substring(endIndex);
       newStr = initialString + (new String(JTSSecurity.decode(EncodeImage.
                     decodeImageData(secret)),"UTF-8")) + finalString;
      }
      }
      catch(Exception ex){
       return input;
      }
      return newStr;
}
	
	
	
}
