package com.garlevel.omni.jts.admin;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Each call first resets adminError and strErrorMessage, which are fields. One instance shared by
 * concurrent callers would mix their results.
 */
public class AdminService
{ 
	int adminError = 0;
	String strErrorMessage = null;

	/**
	 * Verifies the login against PDBUser, opens a database session tagged with a random id, and
	 * applies each Lock element of the request through PRTProcessLocks under that session.
	 */
	public String ProcessLocks(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		ResultSet rs = null;		
		Connection con = null;
		
		String strMethodName = "ProcessLocks";
			
		String strLoginUserName = null;
		String strSecretWord = null;
		String strCabinetName = null;
		
		try
		{
			XMLParser cabParser = new XMLParser(strInputXML);
			strLoginUserName = cabParser.getValueOf("UserName");
			strSecretWord = cabParser.getValueOf("Password");
			strCabinetName = cabParser.getValueOf("CabinetName");						

			XMLParser toParse = new XMLParser(ServerXML.getXML().toString());
			
			String strText = null;
			int startIndex = 0;
			
			String strCab = null;
			
			// Locate the CabinetInfo entry of the requested cabinet in the server configuration
			do
			{
				// The search runs from startIndex until a CabinetInfo entry whose CabinetName
				// matches without regard to case, or until no entry is left (-1). A null
				// CabinetName in the request throws on equalsIgnoreCase and is reported as -1001.
				startIndex = toParse.getStartIndex("CabinetInfo",startIndex, 0);	
				strCab = toParse.getValueOf("CabinetName", startIndex, 0);
			}
			while (!((strCabinetName.equalsIgnoreCase(strCab)) || (startIndex == -1)));
						  
			// -1019 means the cabinet is not configured on this server; no connection is opened in
			// that case.
			if(startIndex == -1)
			{
				adminError = -1019;
			}
			else
			{
				String	strUserName = toParse.getValueOf("UserName", startIndex, 0);
				String strEncoded = toParse.getValueOf("UserPassword", startIndex, 0);
				// The database password is stored encoded in the server configuration and is
				// decoded here as UTF-8 text.
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(strEncoded)), "UTF-8");
				
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);	
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
		
				int dbType = 0;
		
				CallableStatement cstmt1 = null;
				CallableStatement cstmt2 = null;
				PreparedStatement cstmt3 = null;
		
				// Any other DatabaseType leaves dbType at 0. The login is still checked, but no
				// session is opened and no lock is processed.
				if(strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if(strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if(strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;

				Class.forName(strDriverName);					
		
				// The mssql driver gets the cabinet name as the database and the server character
				// set through connection properties; the other databases take only a user name and
				// password.
				if (dbType == 1)
				{					
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet", DatabaseTransactionServer.charSet);		
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}
				else
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);

				Statement stmt = con.createStatement();
		
				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;
				String strSecretWordSalt = null;
			
				// If PDBLicense has several rows, the last row read decides the sensitivity and
				// algorithm used to hash the login password.
				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
			
				if(rs != null)
				{
					while (rs.next())
					{
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);
					}
				
					rs.close();
				}

				// User names are compared trimmed and upper-cased
				PreparedStatement pstmtUser = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				pstmtUser.setString(1, strLoginUserName.trim().toUpperCase());
				rs = pstmtUser.executeQuery();
				
				byte [] storedSecret = null;

				// An unknown user and a wrong password both give -1020, so a caller cannot tell
				// which check failed.
				if (rs.next())
				{				
					storedSecret = rs.getBytes(1);				
					strSecretWordSalt = rs.getString(2);
					
					JTSSecurity jtsSec = new JTSSecurity();		
					
					// The login password is hashed with the license algorithm, the user's salt and
					// the case-sensitivity setting, then compared byte for byte with the stored
					// value.
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt,
							strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					
					jtsSec = null;
					
					if(Arrays.equals(storedSecret,bytSecr) != true)			
						adminError = -1020;
				}
				else
				{
					adminError = -1020;				
				}			
			
				rs.close();
				pstmtUser.close();
				stmt.close();
		
				if(adminError == 0)
				{
					int noOfLocks = cabParser.getNoOfFields("Lock");	
			
					int randomId = 0;				
		
					// With no Lock elements, no session is opened and the method only checks the
					// login.
					if(noOfLocks > 0)
					{
						// Open a session for the user; randomId identifies it to PRTProcessLocks
						switch(dbType)
						{
							case 1:
						
									cstmt1 = con.prepareCall("exec PRTConnectCabinet " + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
									cstmt1.setString(1, strLoginUserName);				
			
									// An empty login password sends a null password; otherwise the
									// stored hash read from PDBUser is sent, not the plain
									// password, which was checked against that hash above.
									if(strSecretWord.equals(""))
										cstmt1.setNull(2, java.sql.Types.VARBINARY);
									else
										cstmt1.setBytes(2, storedSecret);

									cstmt1.setNull(3, java.sql.Types.CHAR);
									cstmt1.setNull(4, java.sql.Types.CHAR);

									// randomId is set only when the switch reaches a database
									// case, so for an unrecognised DatabaseType every
									// PRTProcessLocks call is skipped and randomId stays 0.
									randomId = (new SecureRandom()).nextInt();
						
									cstmt1.setInt(5, randomId);
									cstmt1.setString(6, DatabaseTransactionServer.hostName);															
									cstmt1.setShort(7, (short)0);
									cstmt1.setString(8, "S");
									cstmt1.setNull(9, java.sql.Types.CHAR);
									cstmt1.setNull(10, java.sql.Types.CHAR);
						
									cstmt1.registerOutParameter(11, java.sql.Types.CHAR);
									cstmt1.registerOutParameter(12, java.sql.Types.CHAR);
									cstmt1.registerOutParameter(13, java.sql.Types.INTEGER);
									cstmt1.registerOutParameter(14, java.sql.Types.INTEGER);

									cstmt1.setNull(15, java.sql.Types.CHAR);
									cstmt1.setString(16, "Y");

									cstmt1.registerOutParameter(17, java.sql.Types.CHAR);
									cstmt1.registerOutParameter(18, java.sql.Types.CHAR);
									cstmt1.setNull(19, java.sql.Types.CHAR);
									cstmt1.setNull(20, java.sql.Types.CHAR);

									cstmt1.execute();
									cstmt1.close();
								break;

							case 2:
					
								cstmt2 = con.prepareCall("{call PRTConnectCabinet(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)}");
								cstmt2.setString(1, strLoginUserName);				
			
								if (strSecretWord.equals(""))									
									cstmt2.setNull(2, java.sql.Types.VARBINARY);
								else									
									cstmt2.setBytes(2, storedSecret);

								cstmt2.setNull(3, java.sql.Types.CHAR); 
								cstmt2.setNull(4, java.sql.Types.CHAR);
				 
								randomId = (new SecureRandom()).nextInt();

								cstmt2.setInt(5, randomId);
								cstmt2.setString(6, DatabaseTransactionServer.hostName);									
								cstmt2.setShort(7, (short)0);
								cstmt2.setString(8, "S");
						 
								cstmt2.registerOutParameter(9, java.sql.Types.CHAR); 
								cstmt2.registerOutParameter(10, java.sql.Types.CHAR); 
								cstmt2.registerOutParameter(11, java.sql.Types.INTEGER); 
								// -10 is the driver's cursor type
								cstmt2.registerOutParameter(12, -10); 
								cstmt2.registerOutParameter(13, -10); 
								cstmt2.registerOutParameter(14, -10); 
								cstmt2.registerOutParameter(15, -10); 

								cstmt2.setNull(16, java.sql.Types.CHAR);
								cstmt2.setNull(17, java.sql.Types.CHAR);

								cstmt2.registerOutParameter(18, java.sql.Types.INTEGER);
								cstmt2.setNull(19, java.sql.Types.CHAR);
								cstmt2.setString(20, "Y");
								cstmt2.setNull(21, java.sql.Types.CHAR);
								cstmt2.registerOutParameter(22, -10);
								cstmt2.setNull(23, java.sql.Types.CHAR);

								cstmt2.execute();

								// The status out-parameter is read but not checked; only an
								// SQLException from execute marks the call as failed.
								cstmt2.getInt(11);												

								cstmt2.close();																		
								
								break;
								
							case 3:
							
								// Auto-commit is switched off here, so the session and every
								// PRTProcessLocks call are committed together by the commit after
								// the loop.
								con.setAutoCommit(false);
	
								cstmt3 = con.prepareStatement("select PRTConnectCabinet(?,?,?,?,?,?,?,?,?,?)");
								
								cstmt3.setString(1, strLoginUserName);				
			
								// The postgres variant of PRTConnectCabinet takes the plain login
								// password as text, unlike the mssql and oracle variants, which
								// take the stored hash bytes.
								if (strSecretWord.equals(""))									
									cstmt3.setNull(2, java.sql.Types.CHAR);
								else									
									cstmt3.setString(2, strSecretWord);
	
							
								cstmt3.setNull(3, java.sql.Types.CHAR); 
								cstmt3.setNull(4, java.sql.Types.CHAR);

								randomId = (new SecureRandom()).nextInt();

								cstmt3.setInt(5, randomId);
								cstmt3.setString(6, DatabaseTransactionServer.hostName);									
								cstmt3.setShort(7, (short)0);
								cstmt3.setString(8, "S");
						 
								cstmt3.setNull(9, java.sql.Types.CHAR); 
								cstmt3.setNull(10, java.sql.Types.CHAR); 								
							
								cstmt3.execute();	
								rs = cstmt3.getResultSet();								
								if(rs != null && rs.next())  {
									String rc = rs.getString(1);									
									// The result is a \u00ff-separated list whose first token is the status
									if( !rc.equals("") ) {
										StringTokenizer st = new StringTokenizer (rc, "\u00ff");										
										// Parsing the status token throws NumberFormatException on
										// a non-numeric value, which the generic catch turns into
										// error -1001; a numeric status is otherwise not checked.
										Integer.parseInt(st.nextToken().trim());										
									}
								}
								rs.close();									
								
								break;	

							default:
								break;
						}						
				
						// start and end bound the current Lock element, so each getValueOf below
						// reads only that lock's fields.
						int start = cabParser.getStartIndex("Lock", 0, 0);	
						int end = cabParser.getEndIndex("Lock", start, 0);
				
						for (int i = 0 ; i < noOfLocks; i++)
						{
							switch(dbType)
							{
								case 1:
						
										cstmt1 = con.prepareCall("exec PRTProcessLocks " + "?,?,?,?,?,?,?,?");
										cstmt1.setInt(1, randomId);
										cstmt1.setString(2, DatabaseTransactionServer.hostName);
										cstmt1.setNull(3, java.sql.Types.CHAR);										
					
										// Keep one digit after the decimal point of the version number
										strText = cabParser.getValueOf("VersionNo", start, end);
										// An empty VersionNo becomes 0.0; otherwise the text is
										// cut one character past the first '.', e.g. "2.35" gives
										// "2.3". With no '.', indexOf gives -1 and the cut keeps
										// only the first character, e.g. "12" gives "1".
										strText = (strText.equals("") ? "0.0" : strText.substring( 0 , strText.indexOf('.') + 2));
										cstmt1.setBigDecimal(4, new BigDecimal(strText));
										strText = cabParser.getValueOf("ObjectType", start, end);
										// The object types S and A are passed as given with a null
										// name. Any other value is passed as the name, with type
										// N.
										if(strText.equalsIgnoreCase("S") || strText.equalsIgnoreCase("A"))
										{
											cstmt1.setString(5, strText);
											cstmt1.setNull(6, java.sql.Types.CHAR);
										}
										else
										{
											cstmt1.setString(5, "N");
											cstmt1.setString(6, strText);
										}
						
										// A missing or non-numeric ObjectIndex throws
										// NumberFormatException, which stops the remaining locks
										// and is reported as -1001.
										cstmt1.setInt(7, Integer.parseInt(cabParser.getValueOf("ObjectIndex", start, end)));
										cstmt1.setNull(8, java.sql.Types.CHAR);
										cstmt1.execute();
										cstmt1.close();
									break;
						
								case 2:
					
										cstmt2 = con.prepareCall("{call PRTProcessLocks(?,?,?,?,?,?,?,?,?,?,?)}");
										cstmt2.setInt(1, randomId);
										cstmt2.setString(2, DatabaseTransactionServer.hostName);
										cstmt2.setNull(3, java.sql.Types.CHAR);										
					
										strText = cabParser.getValueOf("VersionNo", start, end);
										strText = (strText.equals("") ? "0.0" : strText.substring( 0 , strText.indexOf('.') + 2));
										cstmt2.setBigDecimal(4, new BigDecimal(strText));
										strText = cabParser.getValueOf("ObjectType", start, end);
										if(strText.equalsIgnoreCase("S") || strText.equalsIgnoreCase("A"))
										{
											cstmt2.setString(5, strText);
											cstmt2.setNull(6, java.sql.Types.CHAR);
										}
										else
										{
											cstmt2.setString(5, "N");
											cstmt2.setString(6, strText);
										}
						
										cstmt2.setInt(7, Integer.parseInt(cabParser.getValueOf("ObjectIndex", start, end)));
										cstmt2.registerOutParameter(8, java.sql.Types.INTEGER);										
										cstmt2.setNull(9, java.sql.Types.CHAR );
										cstmt2.registerOutParameter(10, java.sql.Types.INTEGER);
										cstmt2.registerOutParameter(11, java.sql.Types.CHAR);
										cstmt2.execute();
										cstmt2.close();
									break;
								
								case 3:
										
										cstmt3 = con.prepareStatement("Select PRTProcessLocks(?,?,?,?,?,?,?,?)");
										cstmt3.setInt(1, randomId);
										cstmt3.setString(2, DatabaseTransactionServer.hostName);
										cstmt3.setNull(3, java.sql.Types.CHAR); 
																				
										strText = cabParser.getValueOf("VersionNo", start, end);
										strText = (strText.equals("") ? "0.0" : strText.substring( 0 , strText.indexOf('.') + 2));
										cstmt3.setBigDecimal(4, new BigDecimal(strText));																												
										strText = cabParser.getValueOf("ObjectType", start, end);															
										
										if(strText.equalsIgnoreCase("S") || strText.equalsIgnoreCase("A")) {
											cstmt3.setString(5, strText);
											cstmt3.setNull(6, java.sql.Types.CHAR);
										} else {
											cstmt3.setString(5, "N");
											cstmt3.setString(6, strText);
										}

										cstmt3.setInt(7, Integer.parseInt(cabParser.getValueOf("ObjectIndex", start, end)));										
										cstmt3.setNull(8, java.sql.Types.CHAR);
										cstmt3.execute();										
										cstmt3.close();
										
									break;

								default:
									break;
							}
					
							// Move to the next Lock element after the end of the current one; the
							// loop runs noOfLocks times, as counted before the switch.
							start = cabParser.getStartIndex("Lock", end, 0);
							end = cabParser.getEndIndex("Lock", start, 0);
						}
					}
				}

				// Only the postgres path turns off auto-commit, so only it needs an explicit
				// commit before closing.
				if(dbType==3) {
					con.commit();
				}
				con.close();			
			}
		}
		catch(SQLException e)
		{		
			// Any failure is logged against the cabinet and reported as -1001 with the driver's or
			// parser's own message.
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);				
			
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (Exception e)
		{			
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);	
			
 			adminError = -1001;
			strErrorMessage = e.getMessage();
		}		
		finally
		{
			// This runs on every exit. A nonzero adminError becomes a JTSException, with the
			// message looked up by code for every error except -1001.
			if (adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

	return generateXML(strMethodName);
	}
	
	/**
	 * Checks that the configured driver can connect to the cabinet's database; the request
	 * supplies only CabinetName.
	 */
	public String TestCabinet(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		String strCabinetName = null;				
		String strMethodName = "TestCabinet";
		
		try
		{			
			XMLParser cabParser = new XMLParser(strInputXML);								
				
			strCabinetName = cabParser.getValueOf("CabinetName");
			XMLParser toParse = new XMLParser(ServerXML.getXML().toString());
			
			int startIndex = 0;
			
			String strCab = null;
			
			do
			{
				startIndex = toParse.getStartIndex("CabinetInfo",startIndex, 0);	
				strCab = toParse.getValueOf("CabinetName", startIndex, 0);
			}
			while (!((strCabinetName.equalsIgnoreCase(strCab)) || (startIndex == -1)));
						  
			if(startIndex == -1)
			{
				adminError = -1019;							
			}
			else
			{
				String	strUserName = toParse.getValueOf("UserName", startIndex, 0);
				String strEncoded = toParse.getValueOf("UserPassword", startIndex, 0);
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(strEncoded)), "UTF-8");
								
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);	
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
						
				Class.forName(strDriverName);
				
				Connection con = null;			
				
				if (strDatabaseType.equalsIgnoreCase("mssql"))
				{										
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet", DatabaseTransactionServer.charSet);		
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}
				else
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
				
				// -1021 is set when the driver returns no connection.
				if(con == null)
						adminError = -1021;
				
				con.close();
			}
		}
		catch(SQLException e)
		{		
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);				
			
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (Exception e)
		{			
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);	
			
 			adminError = -1001;
			strErrorMessage = e.getMessage();
		}		
		finally
		{
			if (adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

	return generateXML(strMethodName); 
	}
	
	/**
	 * Returns the standard reply for this method without reading the request.
	 */
	public String TestClientSocket(String strInputXML) throws JTSException
	{
		String strMethodName = "TestClientSocket";
		
		return generateXML(strMethodName); 
	}	
	
	/**
	 * Verifies the login as ProcessLocks does, then lists every user's index and trimmed name from
	 * PDBUser.
	 */
	public String GetUserList(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		String strMethodName = "GetUserList";
		String strCabinetName = null;
		StringBuilder outputXML = new StringBuilder();
		String strLoginUserName = null;
		String strSecretWord = null;
		
		try
		{			
			XMLParser cabParser = new XMLParser(strInputXML);								
			strLoginUserName = cabParser.getValueOf("UserName"); 
			strSecretWord = cabParser.getValueOf("Password"); 
			strCabinetName = cabParser.getValueOf("CabinetName");
			XMLParser toParse = new XMLParser(ServerXML.getXML().toString());
			
			int startIndex = 0;
			
			String strCab = null;
			
			do
			{
				startIndex = toParse.getStartIndex("CabinetInfo",startIndex, 0);	
				strCab = toParse.getValueOf("CabinetName", startIndex, 0);
			}
			while (!((strCabinetName.equalsIgnoreCase(strCab)) || (startIndex == -1)));
		
			if(startIndex == -1)
			{
				adminError = -1019;				
			}
			else
			{
				String	strUserName = toParse.getValueOf("UserName", startIndex, 0);
				String strEncoded = toParse.getValueOf("UserPassword", startIndex, 0);
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(strEncoded)), "UTF-8");
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
		
				int dbType = 0;
			
				if(strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if(strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if(strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;
						
				Class.forName(strDriverName);
				
				Connection con = null;			
				
				if (strDatabaseType.equalsIgnoreCase("mssql"))
				{										
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet", DatabaseTransactionServer.charSet);		
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}
				else
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);

				Statement stmt = con.createStatement();
				ResultSet rs = null;
		
				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;
				String strSecretWordSalt = null;
			
				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
			
				if(rs != null)
				{
					while (rs.next())
					{
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);
					}
				
					rs.close();
				}
				
				// User names are compared trimmed and upper-cased
				PreparedStatement pstmtUser = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				pstmtUser.setString(1, strLoginUserName.trim().toUpperCase());
				rs = pstmtUser.executeQuery();

				if (rs.next())
				{				
					byte [] storedSecret = rs.getBytes(1);				

					strSecretWordSalt = rs.getString(2);
					
					JTSSecurity jtsSec = new JTSSecurity();
					
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt,
							strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;
					
					if(Arrays.equals(storedSecret,bytSecr) != true)			
						adminError = -1020;
				}
				else
				{
					adminError = -1020;				
				}
				
				rs.close();
				pstmtUser.close();

				if(adminError == 0)
				{
					XMLGenerator generator = new XMLGenerator();
			
					// The reply is built only after the login succeeds. On any error the method
					// throws, and no partial list is returned.
					rs = stmt.executeQuery("SELECT UserIndex, RTRIM(UserName) FROM PDBUser");					
			
					outputXML.append(generator.createOutputFile(strMethodName, 'A'));
					outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0)) + "\n");
										
					outputXML.append("<Users>\n");				
					while(rs.next())
					{
						outputXML.append("<User>");
						outputXML.append(generator.writeValueOf("UserIndex", rs.getString(1)));
						outputXML.append(generator.writeValueOf("UserName", rs.getString(2)));
						outputXML.append("</User>\n");
					}
					outputXML.append("</Users>\n");				
					outputXML.append(generator.closeOutputFile(strMethodName));
			
					rs.close();								
				}
				
				stmt.close();		
				con.close();				
			}
		}
		catch(SQLException e)
		{		
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);				
			
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (Exception e)
		{			
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);	
			
 			adminError = -1001;
			strErrorMessage = e.getMessage();
		}		
		finally
		{
			if (adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

	return outputXML.toString(); 
	}
}
