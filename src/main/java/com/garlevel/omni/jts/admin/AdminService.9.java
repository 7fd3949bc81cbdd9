package com.garlevel.omni.jts.admin;
import com.garlevel.omni.jts.admin.CabinetCreation.DSNOperation;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.PropertyConfigurator;

public class AdminService {

	int adminError = 0; // variable to store error code
	String strErrorMessage = null; // variable to store error message

	private String PropPath;

	public String GetExistingProcedureList(String strInputXML)
			throws JTSException {

		StringBuilder outputXML = new StringBuilder(100);
		try {
			XMLParser cabparser = new XMLParser(strInputXML);
			String outputList = new GetProcedureList(cabparser
					.getValueOf("CabinetName")).getExistProcList();
			XMLGenerator generator = new XMLGenerator();
			outputXML.append(generator.createOutputFile(
					"GetExistingProcedureList", 'A'));
			outputXML.append(generator.writeValueOf("Status", "0"));
			outputXML.append(generator.writeValueOf("Procedures", outputList));
			outputXML.append(generator
					.closeOutputFile("GetExistingProcedureList"));
		} catch (JTSException e) {
			throw e;
		}
		return outputXML.toString();
	}

	/**
	 * Upgrades the cabinet to the latest version
	 * 
	 * @param strInputXML
	 * @return String
	 * @throws JTSException
	 */
	public String UpgradeCabinet(String strInputXML) throws JTSException {
		// Both error fields are instance state shared by every service method, so each call resets
		// them before it can report its own outcome.
		adminError = 0;
		strErrorMessage = null;

		XMLParser cabparser = new XMLParser(strInputXML);

		try {
			String cabName = cabparser.getValueOf("CabinetName").trim();

			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			BufferedReader br = null;
			String str = null;

			/* Get Database Details */

			int startIndex = 0;
			String existingCabinet;
			do {
				// getStartIndex gives -1 once no further CabinetInfo block exists, so the loop
				// ends either on a case-insensitive name match or with startIndex at -1, which is
				// treated as an unregistered cabinet.
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);

			if (startIndex == -1)
				/* Cabinet is not Registered */
				adminError = -1019;
			else {
				StringBuilder driverBuff = new StringBuilder();

				br = new BufferedReader(new FileReader(PropPath
						+ System.getProperty("file.separator")
						+ ServerProperty.getReference().getIniPath()
						+ System.getProperty("file.separator")
						+ "DatabaseDriver.xml"));
				do {
					str = br.readLine();
					if (str != null)
						driverBuff.append(str);
					driverBuff.append("\n");
				} while (str != null);

				br.close();
				br = null;

				XMLParser driverParser = new XMLParser(driverBuff.toString());
				int noOfFields = driverParser.getNoOfFields("DriverInfo");
				String strDriverName = null;
				String strDriverURL = null;
				String strDriverType = null;
				String strOdbcDriverName = null;
				ConnectionHandler conHandler = new ConnectionHandler(cabName);
				String strUserName = conHandler.dbInfo.getUserName().trim();
				String strUserSecretWord = conHandler.dbInfo.getPassword().trim();
				String strDatabaseType = conHandler.dbInfo.DatabaseType.trim();
				String strComment = conHandler.dbInfo.getComment().trim();
				char chCabinetType = conHandler.dbInfo.CabinetType;

				// With no DriverInfo entries, the driver name and URL stay null and Class.forName
				// below fails, ending up as error -1021.
				if (noOfFields > 0) {
					int startDriverIndex = 0;
					int endDriverIndex = 0;

					if (strDatabaseType.equals("mssql")) {
						strOdbcDriverName = "SQL Server";
					} else if (strDatabaseType.equals("oracle")) {
						strOdbcDriverName = "";
					} else if (strDatabaseType.equals("postgres")) {
						strOdbcDriverName = "";
					}

					// Only the first DriverInfo whose ServerType matches the database type,
					// ignoring case, is used; the break leaves the loop as soon as it is found.
					while (noOfFields > 0) {
						startDriverIndex = driverParser.getStartIndex(
								"DriverInfo", startDriverIndex, 0);
						endDriverIndex = driverParser.getEndIndex("DriverInfo",
								startDriverIndex, 0);
						if (driverParser
								.getValueOf("ServerType", startDriverIndex,
										endDriverIndex)
								.equalsIgnoreCase(strDatabaseType)) {
							strDriverURL = driverParser.getValueOf(
									"DriverURL", startDriverIndex,
									endDriverIndex);
								strDriverURL = strDriverURL.trim();
							strDriverName = driverParser.getValueOf(
									"DriverName", startDriverIndex,
									endDriverIndex);
								strDriverName = strDriverName.trim();
							strDriverType = driverParser.getValueOf(
									"DriverType", startDriverIndex,
									endDriverIndex);
							// Driver type "3" goes through an ODBC DSN, which is deleted and
							// recreated so that it carries the cabinet's current IP and
							// credentials.
							if (strDriverType.equals("3")) {
								DSNOperation.deleteDSN(cabName,
										strOdbcDriverName);

								boolean finalStatus = DSNOperation.createDSN(
										cabName, strOdbcDriverName,
										conHandler.dbInfo.IP.trim(),
										strUserName, strUserSecretWord);

								if (!finalStatus)
									/* Unable to Create ODBC DSN */
									adminError = -1026;
							}
							break;
						}
					}
					if (adminError == 0 && strDatabaseType.equals("mssql")) {
						if (strDriverType.equals("4")) {
							String matchingString = "servername";
							int index = strDriverURL.toLowerCase().indexOf(
									matchingString);
							if (index != -1) {
								String prefixString = strDriverURL.substring(0,
										index);
								String suffixString = strDriverURL
										.substring(index
												+ matchingString.length());
								strDriverURL = prefixString
										+ conHandler.dbInfo.IP.trim()
										+ suffixString;
							}

						} else
							strDriverURL += cabName;

					} else if (strDatabaseType.equals("oracle")) {
						if (strComment.equals("OracleRAC"))
						{
							strDriverURL += "@" + conHandler.dbInfo.TNSNAME.trim();
						}
						else
							strDriverURL += "@" + conHandler.dbInfo.IP.trim()
									+ ":" + conHandler.dbInfo.port + "/"
									+ conHandler.dbInfo.Service.trim();

					} else if (strDatabaseType.equals("postgres")) {
						strDriverURL  += "//"+ conHandler.dbInfo.IP.trim()
								+ ":" + conHandler.dbInfo.port + "/" + cabName;
					}
				}

				/* Connect to the Cabinet */

				Class.forName(strDriverName);
				Connection con = null;

				try {
					/* Initialize the Database Connection */

					if (strDatabaseType.equals("mssql")) {

						// The mssql driver receives the database name as a connection property,
						// while the other types carry it in the URL built above.
						java.util.Properties connectionInfo = new java.util.Properties();

						connectionInfo.put("user", strUserName);
						connectionInfo.put("password", strUserSecretWord);
						connectionInfo.put("DatabaseName", cabName);

						con = DriverManager.getConnection(strDriverURL,
								connectionInfo);
					} else {
						con = DriverManager.getConnection(strDriverURL,
								strUserName, strUserSecretWord);
					}

					if (con == null)
						/* Unable to connect to the cabinet */
						adminError = -1021;
					else {
						/* PRT Update Script */

						if (adminError == 0
								&& (chCabinetType == 'R' || chCabinetType == 'B' || chCabinetType == '7'))
						{
							boolean status = false;
							try
							{
								new UpgradeCabinet().runUpdateScript(
										con, strDatabaseType, "PRTUpdateScriptPre", 'R',
										'N', "~");
							}
							catch (Exception e)
							{
							}
							try
							{
								new UpgradeCabinet().runUpdateScript(
										con, strDatabaseType, "PRTUpdateScriptPre", 'R',
										'N', "~");
							}
							catch (Exception e)
							{
							}
							
							status = new UpgradeCabinet().runUpdateScript(
											con, strDatabaseType, "PRTUpdateScript", 'R',
											'Y');
							if (!status)
								/* Unable to execute ODBC Procedure Update Script */
								adminError = -1029;
							if (status)
							{
								// The post script runs only after the main PRT script reports
								// success.
								try // Post scripts will be executed only if PRT Update Script is executed
								{	
									new UpgradeCabinet().runUpdateScript(
											con, strDatabaseType, "PRTUpdateScriptPost", 'R',
											'N', "~");
								}
								catch (Exception e)
								{
								}
							}
								
							if (status)
							{
								try 
								{
									new UpgradeCabinet().runUpdateScript(
											con, strDatabaseType, "PRTUpdateScriptPost", 'R',
											'N', "~");
								}
								catch (Exception e)
								{
								}
							}
						}
						/* Procedure Update Script */

						if (adminError == 0
								&& (chCabinetType == 'I' || chCabinetType == 'B' || chCabinetType == '7'))
						{
							boolean status = false;
							
							try 
							{
								new UpgradeCabinet().runUpdateScript(
										con, strDatabaseType, "SQLUpdateScriptPre", 'I',
										'N', "~");
							}
							catch (Exception e) {
								
							}
							
							
							status = new UpgradeCabinet().runUpdateScript(
											con, strDatabaseType, "SQLUpdateScript", 'I',
											'Y');

							if (!status)
								/* Unable to execute Procedure Update Script */
								adminError = -1029;

							if (status)
							{
								try 
								{
									new UpgradeCabinet().runUpdateScript(
											con, strDatabaseType, "SQLUpdateScriptPost", 'I',
											'N', "~");
								}
								catch (Exception e) {
									
								}
								}
						}
					}
				} catch (JTSException e) {
					// A JTSException keeps its own code; any other failure while connecting or
					// running scripts is reported as a connection error.
					adminError = e.getErrorCode();
				} catch (Exception e) {
					DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					adminError = -1021;
				}
				if (con != null)
					con.close();
			}
		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (java.io.IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			// A throw from this finally block replaces any return: -1021 gets a fixed text, -1001
			// keeps the caught exception's message, and every other code takes its text from
			// JTSAdminError.
			if (adminError != 0) {
				if (adminError == -1021)
					strErrorMessage = "Error in connecting to the specified cabinet";
				else if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError)
							.getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return generateXML("UpgradeCabinet");
	}

	public String UnlockUser(String strInputXML) throws JTSException {

		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();

		try {
			XMLParser cabParser = new XMLParser(strInputXML);
			String strCabinetName = cabParser.getValueOf("CabinetName");
			String strUserNameIn = cabParser.getValueOf("UserName");
			String strUserSecretWordIn = cabParser.getValueOf("UserPassword");

			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			// get the cabinet info for the specified cabinet name
			int startIndex = 0;
			String strExistingCabinet;
			do {
				startIndex = toParse
						.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName",
						startIndex, 0);
			} while (!strCabinetName.equalsIgnoreCase(strExistingCabinet)
					&& startIndex != -1);

			if (startIndex == -1)
				/* Cabinet is not Registered */
				adminError = -1019;
			else {
				Connection con = null;
				String strUserName = toParse.getValueOf("UserName", startIndex,
						0);
				String encodedSecret = toParse.getValueOf("UserPassword",
						startIndex, 0);

				// The stored cabinet password is image-encoded and then encoded again, so it is
				// decoded in two steps and read as UTF-8.
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");

				String strDriverName = toParse.getValueOf("DriverName",
						startIndex, 0);
				String strDriverURL = toParse.getValueOf("DriverURL",
						startIndex, 0);
				String strDatabaseType = toParse.getValueOf("DatabaseType",
						startIndex, 0);

				/* Connect to the Cabinet */
				Class.forName(strDriverName);
				if (strDatabaseType.equalsIgnoreCase("mssql")) {

					java.util.Properties props = new java.util.Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);

					con = DriverManager.getConnection(strDriverURL, props);
				} else {
					con = DriverManager.getConnection(strDriverURL, strUserName,
							strUserSecretWord);
				}

				if (con == null)
					/* Unable to connect to the cabinet */
					adminError = -1021;

				int UserIndex = -1;
				Statement stmt = con.createStatement();
				ResultSet rs = null;
				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;

				// VALIDATE the User Name and Secret Word

				if (strDatabaseType.equalsIgnoreCase("mssql")) {
					// The user name is trimmed, upper-cased and has its single quotes doubled so
					// it stays inside the SQL literal; it matches rows whose name equals it after
					// RTRIM and UPPER. The N prefix on mssql makes the literal Unicode.
					rs = stmt
							.executeQuery("SELECT UserIndex, Password, PasswordSaltOrKey,PasswordAlgorithm FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'"
									+ strUserNameIn.trim().toUpperCase().replace("'", "''") + "'");
				} else {
					rs = stmt
							.executeQuery("SELECT UserIndex, Password, PasswordSaltOrKey,PasswordAlgorithm FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '"
									+ strUserNameIn.trim().toUpperCase().replace("'", "''") + "'");
				}

				if (rs.next()) {
					UserIndex = rs.getInt(1);
					byte[] s = rs.getBytes(2);
					String strSecretWordSalt = rs.getString(3);
					strSecretWordAlgorithm = rs.getString(4);

					rs = stmt
							.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
					if (rs != null)
					{
						// The last PDBLicense row supplies the sensitivity. Its algorithm is used
						// only when the user row has none, whether empty or null.
						while (rs.next()) {
							strSecretWordSensitivity = rs.getString(1);
							// if no algorithm is mentioned in user data then
							// only we will take this algorithm
							if ("".equals(strSecretWordAlgorithm)
									|| strSecretWordAlgorithm == null)
								strSecretWordAlgorithm = rs.getString(2);
						}
						rs.close();
					}
					JTSSecurity jtsSec = new JTSSecurity();
					// The supplied password is encoded with the same algorithm, salt, sensitivity
					// and server character set as the stored value, so a byte-for-byte comparison
					// can check it.
					byte bytSecr[] = jtsSec.encode(strUserSecretWordIn,
							strSecretWordAlgorithm, strSecretWordSalt,
							strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;

					rs.close();
					stmt.close();

					if (!java.util.Arrays.equals(s, bytSecr))
						/* Incorrect User Id/Password */
						adminError = -1020;
					else {
						// Each database type uses its own current-time function for
						// LastUnlockTime; the unlock also clears the lock flag and resets the
						// attempt count to 0.
						if (strDatabaseType.equalsIgnoreCase("mssql")) {
							stmt = con.createStatement();
							stmt.executeUpdate("update usersecurity "
									+ "set UserLocked = 'N', "
									+ "LoggedInAttempts = 0,"
									+ "LastUnlockTime=GetDate() "
									+ "where UserIndex = " + UserIndex);
						} else if (strDatabaseType.equalsIgnoreCase("oracle")) {
							stmt = con.createStatement();
							stmt.executeUpdate("update usersecurity "
									+ "set UserLocked = 'N', "
									+ "LoggedInAttempts = 0,"
									+ "LastUnlockTime=SYSDATE1 "
									+ "where UserIndex = " + UserIndex);
						} else {
							stmt = con.createStatement();
							stmt.executeUpdate("update usersecurity "
									+ "set UserLocked = 'N', "
									+ "LoggedInAttempts = 0, "
									+ "LastUnlockTime=NOW() "
									+ "where UserIndex = " + UserIndex);
						}
					}
				} else
					/* Incorrect User Id/Password */
					adminError = -1020;
				con.close();
			}
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);

			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);

			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {

				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError)
							.getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return generateXML("UnlockUser");
	}
	
	public String EnableDisableXML(String strInputXML)
			throws JTSException {

		StringBuilder outputXML = new StringBuilder(100);
		try {
			XMLParser cabparser = new XMLParser(strInputXML);

			String outputList = cabparser.getValueOf("EnableDisableFlag");

			StringBuffer svrXml = ServerXML.getXML();
			String newXML = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			startIndex = toParse.getStartIndex("XMLLog", startIndex, 0);
			int endIndex = toParse.getEndIndex("XMLLog", startIndex, 0);

			Properties prop = new Properties();
			prop.load(new FileInputStream(PropPath + File.separator + "ngdbini"
					+ File.separator + "log4j.properties"));
			// The logger value has the form "LEVEL,appender": the first token is dropped and the
			// appender name is kept, so the level can be rewritten. With fewer than two tokens,
			// nextToken throws and the call returns an empty string.
			String xmlLogger = prop.getProperty("log4j.logger.xmllog");
			StringTokenizer token = new StringTokenizer(xmlLogger, ",");
			token.nextToken();		
			String appenderName = token.nextToken();
			// Only "Y" and "N", ignoring case, change anything; any other flag still rewrites the
			// properties file unchanged and reloads it.
			if (outputList.equalsIgnoreCase("Y")) {
				prop.put("log4j.logger.xmllog", "DEBUG," +appenderName);
				// Replaces the text between the XMLLog start and end indexes in the server XML
				// with True or False.
				newXML = svrXml.toString().substring(0, startIndex).trim()
						+ "True"
						+ svrXml.toString().substring(endIndex).trim();
				ServerXML.setServerXML(newXML);
			}
			if (outputList.equalsIgnoreCase("N")) {
				prop.put("log4j.logger.xmllog", "OFF,"+appenderName);
				
				
				newXML = svrXml.toString().substring(0, startIndex).trim()
						+ "False"
						+ svrXml.toString().substring(endIndex).trim();
				ServerXML.setServerXML(newXML);
			}
			
			prop.store(new FileOutputStream(PropPath + File.separator + "ngdbini"
					+ File.separator + "log4j.properties"), null);
			// log4j is reconfigured from the file just written so the new level takes effect
			// without a restart.
			PropertyConfigurator.configure(PropPath + File.separator + "ngdbini"
					+ File.separator + "log4j.properties");

			XMLGenerator generator = new XMLGenerator();
			outputXML.append(generator.createOutputFile("EnableDisableXML", 'A'));
			outputXML.append(generator.writeValueOf("Status","0"));
			outputXML.append(generator.closeOutputFile("EnableDisableXML"));
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		return outputXML.toString();
	}

	/**
	 * Builds the standard success response with Status 0 for the named service.
	 */
	public String generateXML(String serviceName) {
		StringBuilder outputXML = new StringBuilder();
		try {
			XMLGenerator generator = new XMLGenerator();
			outputXML.append(generator.createOutputFile(serviceName, 'A'));
			outputXML.append(generator.writeValueOf("Status", String.valueOf(0)));
			outputXML.append(generator.closeOutputFile(serviceName));
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		return outputXML.toString();
	}
}
