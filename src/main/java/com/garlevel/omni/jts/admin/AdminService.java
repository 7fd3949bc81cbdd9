/*
 * Handles XML admin requests for cabinets listed in the shared server XML, for the categories and
 * transactions kept in ObjectPool.xml, and for the log4j settings. Most cabinet methods find the
 * cabinet's CabinetInfo entry with a case-insensitive name scan, decode its stored password, and
 * open a JDBC connection with the stored driver and URL. Methods acting for a user first check
 * that user's password against the cabinet's PDBUser table. Most methods reset the shared fields
 * adminError and strErrorMessage on entry and turn a nonzero code into a JTSException in their
 * finally block. Calls with no data to return answer with generateXML, a reply holding only Status
 * 0.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.admin.CabinetCreation.Create;
import com.garlevel.omni.jts.admin.CabinetCreation.CreateLicense;
import com.garlevel.omni.jts.admin.CabinetCreation.DSNOperation;
import com.garlevel.omni.jts.admin.CabinetCreation.GetCDKey;
import com.garlevel.omni.jts.admin.CabinetCreation.GetNoOfUsersLic;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBCabinetInfo;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;
import com.garlevel.omni.jts.upgrade.UpgradeJTSCabinet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.log4j.PropertyConfigurator;

// Cabinet administration: associates, dissociates and changes the properties of a cabinet,
// working on the server XML and the database driver configuration.
public class AdminService
{

	/**
	 * Status code of the call in progress: 0 means success, and a negative code set anywhere in a
	 * method is thrown as a JTSException by that method's finally block. It is an instance field
	 * shared by all methods, so AssociateCabinet's nested call to SetPatchDetails resets it to 0
	 * on the same object.
	 */
	int adminError = 0;
	/**
	 * Message sent with that JTSException. For -1001 it keeps the caught exception's own text; for
	 * the other codes the finally blocks replace it with JTSAdminError's message for the code.
	 */
	String strErrorMessage = null;
	/**
	 * Base directory for configuration files: DatabaseDriver.xml and PatchDetails.xml are read
	 * from PropPath/<ini path>/, and log4j.properties from PropPath/ngdbini/. Set once by the
	 * constructor and stays null if the lookup there throws.
	 */
	private String PropPath;
	
	/**
	 * Chooses PropPath: the location registered as Omni_Config_Location when OmniConfigLocator
	 * reports a true status, otherwise the process working directory taken from the user.dir
	 * system property.
	 */
	public AdminService()
	{
		try {
			OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
			if (!(configInstance.getStatus())) {
				PropPath = System.getProperty("user.dir");
			} else {
				PropPath = configInstance.getLocation("Omni_Config_Location");
			}
		} catch (Exception ex) {
			// The failure is only logged, so the object is still built; PropPath then stays null
			// and every path later built from it starts with the text null, because Java string
			// concatenation prints a null reference that way.
			DatabaseTransactionServer.writeErrorLog(null, null, "",
					ex);
		}		
	}
	
	/**
	 * Registers a new cabinet. It refuses a name already listed, completes the JDBC URL from the
	 * DatabaseDriver.xml template for the requested database type, and proves the settings by
	 * connecting. Then it appends a CabinetInfo entry to the server XML, records patch details and
	 * registers the cabinet in memory. The server XML is written only when no error code was set
	 * before that point.
	 */
	public String AssociateCabinet(String strInputXML) throws JTSException
	{
		// Both status fields are reset at entry because they live on the instance and still hold
		// whatever the previous call on this object left there.
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		try
		{
			String cabName = cabparser.getValueOf("CabinetName").trim();
			// RACFlag defaults to 'N' when absent; otherwise only its first character counts, so
			// both Y and Yes select the TNS-name form of the Oracle URL further down.
			char rac = (((cabparser.getValueOf("RACFlag")).equals(""))?'N':cabparser.getValueOf("RACFlag").trim().charAt(0));
			// ServerXML.getXML hands back the server XML as a StringBuffer; the new entry is later
			// inserted into this same buffer and the whole text is saved with
			// ServerXML.setServerXML.
			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int ch = 0, startIndex = 0, endIndex = 0, noOfFields = 0;
			BufferedReader br = null;
			String str = null;
			String existingCabinet;
			do
			{
				// The -13 offsets elsewhere in this class show that getStartIndex returns the
				// position just past the next <CabinetInfo> tag, so feeding it back in moves to
				// the following entry on each pass. The scan ends at a case-insensitive name match
				// or at -1 once no entry is left. Here a match means the name is already taken.
				startIndex = toParse.getStartIndex("CabinetInfo",startIndex,0);
				existingCabinet = toParse.getValueOf("CabinetName" , startIndex, 0 );
			}while(!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);

			// A name that is already listed gives -1018; all remaining work sits in the else
			// branch, so nothing is read, connected or written in that case.
			if(startIndex != -1)
				adminError = -1018;
			else
			{
				StringBuilder driverBuff = new StringBuilder();

				// The driver catalogue is read line by line into one string, each line followed by
				// a newline, with one extra newline added after the final null read ends the loop.
				br = new BufferedReader( new FileReader( (PropPath + System.getProperty("file.separator") + ServerProperty.getReference().getIniPath() + System.getProperty("file.separator") + "DatabaseDriver.xml") ) );
				do
				{
					str = br.readLine();
					if(str != null)
						driverBuff.append(str);
					driverBuff.append("\n");
				}while(str != null);
				br.close();
				br = null;
				XMLParser driverParser = new XMLParser( driverBuff.toString() );
				
				// Number of DriverInfo entries in the catalogue; the while loop below counts it
				// down, so each entry is visited at most once.
				noOfFields = driverParser.getNoOfFields("DriverInfo");
				String strDriverName = null;
				String strDriverURL = null;
				String strDriverType = null;
				String strOdbcDriverName = null;
				String strUserName = cabparser.getValueOf("UserName").trim();
				String strUserSecretWord = cabparser.getValueOf("UserPassword").trim();
				String strDatabaseType = cabparser.getValueOf("DatabaseType").trim();
				String strComment= cabparser.getValueOf("Comment").trim();
				// fails when no cabinet type is given
				cabparser.getValueOf("CabinetType").trim().charAt(0);
				
				if(noOfFields > 0)
				{
					int startDriverIndex = 0, endDriverIndex = 0;
					// ODBC driver name, used only when a DSN has to be recreated: mssql uses SQL
					// Server, oracle and postgres an empty name.
					if(strDatabaseType.equals("mssql"))
						strOdbcDriverName = "SQL Server";
					else if(strDatabaseType.equals("oracle"))
						strOdbcDriverName = "";else if(strDatabaseType.equals("postgres"))
						strOdbcDriverName = "";

					// Visits the DriverInfo entries in file order. The first whose ServerType
					// equals the requested DatabaseType, ignoring case, supplies the URL template,
					// driver class and driver type, and break ends the search. When no entry
					// matches, all three stay null.
					while(noOfFields-- > 0)
					{
						startDriverIndex = driverParser.getStartIndex("DriverInfo", startDriverIndex, 0);
						endDriverIndex = driverParser.getEndIndex("DriverInfo", startDriverIndex, 0);
						if(driverParser.getValueOf("ServerType",startDriverIndex,endDriverIndex).equalsIgnoreCase(strDatabaseType))
						{
							strDriverURL = driverParser.getValueOf("DriverURL", startDriverIndex, endDriverIndex).trim();
							strDriverName = driverParser.getValueOf("DriverName", startDriverIndex, endDriverIndex).trim();
							strDriverType = driverParser.getValueOf("DriverType", startDriverIndex, endDriverIndex);
							// For DriverType 3 the method deletes any DSN named after the cabinet
							// and creates it again with the request's IP, user name and password.
							// A false result sets -1026, which later stops the server XML update
							// and turns the call into an error.
							if(strDriverType.equals("3"))
							{
								DSNOperation.deleteDSN(cabName, strOdbcDriverName);
								boolean finalStatus = DSNOperation.createDSN(cabName, strOdbcDriverName, cabparser.getValueOf("IP").trim(), cabparser.getValueOf("UserName").trim(), cabparser.getValueOf("UserPassword".trim()) );
								if(!finalStatus)
									adminError = -1026;
							}
							break;
						}
					}

					// The catalogue URL is only a template completed per database type. For mssql
					// with DriverType 4 the servername placeholder is replaced by the IP; other
					// mssql driver types get the cabinet name appended. For postgres //IP:Port/
					// and the cabinet name lower-cased with English rules are appended, so cabinet
					// Sales on dbhost port 5432 ends in //dbhost:5432/sales. The fixed English
					// locale keeps the lower-casing independent of the server's default locale.
					if(adminError == 0 && strDatabaseType.equals("mssql"))
					{
						if(strDriverType.equals("4"))
						{
							String matchingString = "servername";
							int index = strDriverURL.toLowerCase().indexOf(matchingString);

							if(index != -1) 
							{
								String prefixString = strDriverURL.substring(0,index);
								String suffixString = strDriverURL.substring(index+matchingString.length());
								strDriverURL = prefixString + cabparser.getValueOf("IP").trim() + suffixString;
							}
						}
						else
							strDriverURL = strDriverURL + cabName;
					} else if(strDatabaseType.equals("oracle"))
					{
						// Oracle: with RACFlag Y the template gets @ plus the TNSNAME value
						// appended; otherwise it gets @IP:Port/Service, for example
						// @dbhost:1521/orcl.
						if(rac == 'Y')
							strDriverURL = strDriverURL + "@" + cabparser.getValueOf("TNSNAME").trim();
						else	
							strDriverURL = strDriverURL + "@" + cabparser.getValueOf("IP").trim() + ":" + cabparser.getValueOf("Port").trim() +"/" + cabparser.getValueOf("Service").trim();
					} else if(strDatabaseType.equals("postgres"))
						strDriverURL = strDriverURL + "//" + cabparser.getValueOf("IP").trim() + ":" + cabparser.getValueOf("Port").trim() +"/" + cabName.toLowerCase(Locale.ENGLISH);
				}

				// Loads the driver class named in the catalogue so that DriverManager can find a
				// driver for the URL just built.
				Class.forName(strDriverName);
				Connection con = null;
				try
				{
					// SQL Server receives the cabinet name through the DatabaseName connection
					// property; the other types connect with user name and password only, since
					// their database is already part of the URL built above.
					if(strDatabaseType.equals("mssql"))
					{		
						Properties connectionInfo = new Properties();
						connectionInfo.put("user",strUserName);
						connectionInfo.put("password",strUserSecretWord);
						connectionInfo.put("DatabaseName",cabName);
						con = DriverManager.getConnection(strDriverURL,connectionInfo );
					}
					else
					{
						con = DriverManager.getConnection(strDriverURL,strUserName,strUserSecretWord );
					}
					// -1021 gets a fixed connection-failure message in the finally block instead
					// of JTSAdminError's text. An exception while connecting gives the same code
					// after being logged.
					if(con == null){
						adminError = -1021;
					}
				} catch(Exception e)
				{
					
					DatabaseTransactionServer.writeErrorLog(null, null, "",
							e);
					adminError = -1021;
				}

				//Checking DB type and comment are same or not
				try{
				// For mssql the server's @@VERSION text decides which Comment is required. A
				// version string containing Azure needs Comment azure, any other needs Comment
				// mssql, both compared ignoring case. A mismatch sets -1033, and the cabinet is
				// not added.
				if(adminError == 0 && strDatabaseType.equals("mssql"))
				{
					Statement stmt = con.createStatement();
					ResultSet rs1 = stmt.executeQuery("SELECT @@VERSION");
					if (rs1.next())
					{
						
                        String strVersion = rs1.getString(1);
						if(strVersion.indexOf("Azure") > -1)
						{
							if(! strComment.equalsIgnoreCase("azure")){
								adminError = -1033;
							}
						}
						else
						{
							if(! strComment.equalsIgnoreCase("mssql")){
								adminError = -1033;
							}
                        }
					}
					rs1.close();
                    stmt.close();
				}
				}
				catch(SQLException e)
				{
					
					// An SQL failure during the version check is only logged. adminError keeps its
					// value, so registration continues as if the check had passed.
					DatabaseTransactionServer.writeErrorLog(null, null, "",
							e);
				}
				// The test connection is closed here, before anything is written; it served only
				// the connection and version checks above.
				if(con != null)
					con.close();

				if(adminError == 0)
				{
					StringBuilder strOutputXml = new StringBuilder();
					XMLGenerator generator = new XMLGenerator();

					// The insertion point is the start of </CabinetList>, so the new entry becomes
					// the last child of the list.
					endIndex = toParse.getEndIndex("CabinetList", 0, 0);
					strOutputXml.append("<CabinetInfo>\n");
					strOutputXml.append(generator.writeValueOf("CabinetName", cabName));
					strOutputXml.append(generator.writeValueOf("UserName", cabparser.getValueOf("UserName").trim()));
					// The password is stored encoded: its UTF-8 bytes go through
					// JTSSecurity.encode and then EncodeImage.encodeImageData. Every reader in
					// this class applies EncodeImage.decodeImageData and then JTSSecurity.decode,
					// the reverse order, so the two sequences must stay mirrored.
					StringBuffer strBufTemp = com.garlevel.omni.jts.security.EncodeImage.encodeImageData(com.garlevel.omni.jts.security.JTSSecurity.encode(cabparser.getValueOf("UserPassword").trim().getBytes("UTF-8")));
					strOutputXml.append(generator.writeValueOf("UserPassword", strBufTemp.toString()));
					strOutputXml.append(generator.writeValueOf("MaxDBConnections", cabparser.getValueOf("MaxDBConnections").trim()));
					strOutputXml.append(generator.writeValueOf("MinDBConnections", cabparser.getValueOf("MinDBConnections").trim()));
					strOutputXml.append(generator.writeValueOf("Querytimeout", cabparser.getValueOf("Querytimeout").trim()));
					strOutputXml.append(generator.writeValueOf("CabinetType", cabparser.getValueOf("CabinetType").trim()));
					strOutputXml.append(generator.writeValueOf("DatabaseType", strDatabaseType));
					strOutputXml.append(generator.writeValueOf("IP", cabparser.getValueOf("IP").trim()));
					strOutputXml.append(generator.writeValueOf("Port", cabparser.getValueOf("Port").trim()));
					strOutputXml.append(generator.writeValueOf("Service", cabparser.getValueOf("Service").trim()));
					// Comment is stored lower-cased, so a value given as Azure is kept as azure.
					strOutputXml.append(generator.writeValueOf("Comment", cabparser.getValueOf("Comment").trim().toLowerCase()));
					strOutputXml.append(generator.writeValueOf("DriverName", strDriverName));
					strOutputXml.append(generator.writeValueOf("DriverURL", strDriverURL));
					strOutputXml.append(generator.writeValueOf("TNSNAME", cabparser.getValueOf("TNSNAME").trim()));
					strOutputXml.append("\n</CabinetInfo>\n");

					if(adminError == 0)
					{
						// The entry is inserted into the buffer obtained from ServerXML.getXML,
						// and setServerXML then stores the whole updated text.
						svrXml.insert(endIndex,strOutputXml.toString());
						ServerXML.setServerXML(svrXml.toString());
					}

					StringBuilder cabNameXml = new StringBuilder();
					cabNameXml.append(generator.writeValueOf("CabinetName", cabName));
					
					// Records the patch described in PatchDetails.xml in the new cabinet's
					// PDBPatchDetails table. The server XML is already updated at this point, so a
					// JTSException from this call is caught below as -1001 while the cabinet stays
					// listed.
					SetPatchDetails(cabNameXml.toString());
					// Port defaults to 0 when it is not given
					String sport = null;
					try{
						sport = cabparser.getValueOf("Port", "0", true);
					}catch(JTSException ex)
					{
						DatabaseTransactionServer.writeErrorLog(null, null, "",
								ex);
					}
					try
					{
						// Builds the in-memory cabinet record. When the request lacks them,
						// Querytimeout defaults to 300, DriverType to 4 and CabinetType to B, and
						// the port comes from sport. The same user name is passed in two argument
						// positions.
						NGDBCabinetInfo cabInfo = new NGDBCabinetInfo(cabName, strDatabaseType,Integer.parseInt(cabparser.getValueOf("Querytimeout","300",true)),strDriverURL,
								strDriverName,Integer.parseInt(cabparser.getValueOf("DriverType","4",true)),cabparser.getValueOf("Comment").trim(),cabparser.getCharOf("CabinetType",'B',true),strUserName,cabparser.getValueOf("UserPassword").trim(),strUserName,cabparser.getValueOf("IP").trim(),Integer.parseInt(sport),cabparser.getValueOf("TNSNAME").trim(),cabparser.getValueOf("Service").trim());

						// The in-memory registration runs in this order: cabinet info, data
						// source, logger, then cached encrypted data. Any failure is logged as
						// ignored and does not set adminError, so the call still succeeds and the
						// server XML keeps the entry even if some of these steps did not run.
						ServerProperty.getReference().addCabInfo(cabInfo);
						NGDBConnection.addCabinetDataSource(cabName);
						DatabaseTransactionServer.loadCabinetLogger(cabName);
						DatabaseTransactionServer.cacheEncryptedData(cabName);
					}catch(Exception e)
					{
						DatabaseTransactionServer.writeErrorLog(null, null, "Ignored exeception in associatecabinet ", e);
					}
				}
			}
		}
		catch (FileNotFoundException e)
		{
			
			DatabaseTransactionServer.writeErrorLog(null, null, "",
					e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (IOException e)
		{
			
			DatabaseTransactionServer.writeErrorLog(null, null, "",
					e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e)
		{
			
			DatabaseTransactionServer.writeErrorLog(null, null, "",
					e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}

		finally
        {
            // All exits meet here. -1021 gets a fixed connection message, -1001 keeps the caught
            // exception's text, and any other code takes JTSAdminError's message before the
            // JTSException is thrown, which replaces the normal return.
            if(adminError != 0)
            {
                if(adminError == -1021)
                    strErrorMessage = "Error in connecting to the specified cabinet";
                else if(adminError != -1001 )
                        strErrorMessage = new JTSAdminError(adminError).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }
		}
		return generateXML("AssociateCabinet");
	}

	/**
	 * Removes a cabinet's CabinetInfo entry from the server XML, or fails with -1019 when no entry
	 * has that name. Only the server XML text is changed; this method does not undo the in-memory
	 * registrations made by AssociateCabinet.
	 */
	public String DissociateCabinet(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		try
		{
			String cabName = cabparser.getValueOf("CabinetName").trim();
			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0, endIndex = 0;
			String existingCabinet;

			do
			{
				startIndex = toParse.getStartIndex("CabinetInfo",startIndex,0);
				existingCabinet = toParse.getValueOf("CabinetName" , startIndex, 0 );
			}while(!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);
			if(startIndex == -1)
				adminError = -1019;
			else
			{
				// The cut runs from the opening tag (startIndex - 13, the length of <CabinetInfo>)
				// to just past the closing tag (endIndex + 14, the length of </CabinetInfo>). Both
				// remaining halves are trimmed and joined by one newline, so the whitespace that
				// surrounded the removed entry is replaced by a single line break.
				endIndex = toParse.getEndIndex("CabinetInfo", startIndex, 0);
				String newXML = svrXml.toString();
				newXML = newXML.substring(0,startIndex - 13).trim() + "\n" + newXML.substring(endIndex + 14).trim();
				ServerXML.setServerXML(newXML);
			}
		}
		catch (FileNotFoundException e)
		{
			
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "",
					e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (IOException e)
		{
			
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "",
					e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e)
		{
			
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "",
					e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}

		finally
        {
            if(adminError != 0)
            {
                if(adminError != -1001)
                    strErrorMessage = new JTSAdminError(adminError).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }
        }
        return generateXML("DissociateCabinet");
	}

	/**
	 * Rewrites an existing CabinetInfo entry from the request, encoding the password and
	 * rebuilding DriverName and DriverURL from DatabaseDriver.xml. It fails with -1019 when the
	 * cabinet is not listed and with -1026 when DSN recreation fails. Unlike AssociateCabinet it
	 * opens no test connection and changes no in-memory registration.
	 */
	public String ChangeCabinetProperty(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		strInputXML = cabparser.getValueOf("CabinetInfo").trim();
		String strDriverType = null;
		try
		{
			String cabName = cabparser.getValueOf("CabinetName").trim();
			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0, endIndex = 0, noOfFields = 0, ch=0;
			String existingCabinet;
			BufferedReader br = null;
			String str = null;

			do
			{
				startIndex = toParse.getStartIndex("CabinetInfo",startIndex,0);
				existingCabinet = toParse.getValueOf("CabinetName" , startIndex, 0 );
			}while(!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);
			if(startIndex == -1)
				adminError = -1019;
			else
			{
				// The replacement entry is built entirely from the request's values before the old
				// one is cut out; no field is carried over from the stored entry, including the
				// password, which is encoded again from UserPassword.
				StringBuilder strOutputXml = new StringBuilder();
				XMLGenerator generator = new XMLGenerator();
				endIndex = toParse.getEndIndex("CabinetInfo", startIndex, 0);
				String strDatabaseType = cabparser.getValueOf("DatabaseType").trim();
				strOutputXml.append("<CabinetInfo>\n");
				strOutputXml.append(generator.writeValueOf("CabinetName", cabName));
				strOutputXml.append(generator.writeValueOf("UserName", cabparser.getValueOf("UserName").trim()));
				StringBuffer strBufTemp = com.garlevel.omni.jts.security.EncodeImage.encodeImageData(com.garlevel.omni.jts.security.JTSSecurity.encode(cabparser.getValueOf("UserPassword").trim().getBytes("UTF-8")));
				strOutputXml.append(generator.writeValueOf("UserPassword", strBufTemp.toString()));
				strOutputXml.append(generator.writeValueOf("MaxDBConnections", cabparser.getValueOf("MaxDBConnections").trim()));
				strOutputXml.append(generator.writeValueOf("MinDBConnections", cabparser.getValueOf("MinDBConnections").trim()));
				strOutputXml.append(generator.writeValueOf("Querytimeout", cabparser.getValueOf("Querytimeout").trim()));
				strOutputXml.append(generator.writeValueOf("CabinetType", cabparser.getValueOf("CabinetType").trim()));
				strOutputXml.append(generator.writeValueOf("DatabaseType", strDatabaseType));
				strOutputXml.append(generator.writeValueOf("IP", cabparser.getValueOf("IP").trim()));
				strOutputXml.append(generator.writeValueOf("Port", cabparser.getValueOf("Port").trim()));
				strOutputXml.append(generator.writeValueOf("Service", cabparser.getValueOf("Service").trim()));
				strOutputXml.append(generator.writeValueOf("Comment", cabparser.getValueOf("Comment").trim()));

				StringBuilder driverBuff = new StringBuilder();

				br = new BufferedReader( new FileReader( (PropPath + System.getProperty("file.separator") + ServerProperty.getReference().getIniPath() + System.getProperty("file.separator") + "DatabaseDriver.xml") ) );
				do
				{
					str = br.readLine();
					if(str != null)
						driverBuff.append(str);
					driverBuff.append("\n");
				}while(str != null);
				br.close();
				br = null;
				XMLParser driverParser = new XMLParser( driverBuff.toString() );

				noOfFields = driverParser.getNoOfFields("DriverInfo");
				String strDriverName = null;
				String strDriverURL = null;
				String strOdbcDriverName = null;

				// DriverName and DriverURL are written only when the catalogue has DriverInfo
				// entries; with an empty catalogue the new entry has neither element.
				if(noOfFields > 0)
				{
					int startDriverIndex = 0, endDriverIndex = 0;
					if(strDatabaseType.equals("mssql"))
						strOdbcDriverName = "SQL Server";
					else if(strDatabaseType.equals("oracle"))
						strOdbcDriverName = "";
					else if(strDatabaseType.equals("postgres"))
						strOdbcDriverName = "";

					while(noOfFields-- > 0)
					{
						startDriverIndex = driverParser.getStartIndex("DriverInfo", startDriverIndex, 0);
						endDriverIndex = driverParser.getEndIndex("DriverInfo", startDriverIndex, 0);
						if(driverParser.getValueOf("ServerType",startDriverIndex,endDriverIndex).equalsIgnoreCase(strDatabaseType))
						{
							strDriverURL = driverParser.getValueOf("DriverURL", startDriverIndex, endDriverIndex).trim();
							strDriverName = driverParser.getValueOf("DriverName", startDriverIndex, endDriverIndex).trim();
							strDriverType = driverParser.getValueOf("DriverType", startDriverIndex, endDriverIndex);

							if(strDriverType.equals("3"))
							{
								DSNOperation.deleteDSN(cabName, strOdbcDriverName);
								boolean finalStatus = DSNOperation.createDSN(cabName, strOdbcDriverName, cabparser.getValueOf("IP").trim(), cabparser.getValueOf("UserName").trim(), cabparser.getValueOf("UserPassword".trim()));
								
								if(!finalStatus)
									adminError = -1026;
							}
							break;
						}
					}			
					
					// URL building mirrors AssociateCabinet, except that Oracle always uses
					// IP:Port/Service.
					if(strDatabaseType.equals("mssql"))
					{
						if(strDriverType.equals("4"))
						{
							String matchingString = "servername";
							int index = strDriverURL.toLowerCase().indexOf(matchingString);

							if(index != -1) 
							{
								String prefixString = strDriverURL.substring(0,index);
								String suffixString = strDriverURL.substring(index+matchingString.length());
								strDriverURL = prefixString + cabparser.getValueOf("IP").trim() + suffixString;
							}

						}	
						else
							strDriverURL = strDriverURL + cabName;
					} else if(strDatabaseType.equals("oracle"))
						strDriverURL = strDriverURL + "@" + cabparser.getValueOf("IP").trim() + ":" + cabparser.getValueOf("Port").trim() +"/" + cabparser.getValueOf("Service").trim();	
					else if(strDatabaseType.equals("postgres"))
						strDriverURL = strDriverURL + "//" + cabparser.getValueOf("IP").trim() + ":" + cabparser.getValueOf("Port").trim() +"/" + cabName.toLowerCase(Locale.ENGLISH);

					strOutputXml.append(generator.writeValueOf("DriverName", strDriverName));
					strOutputXml.append(generator.writeValueOf("DriverURL", strDriverURL));
				}                			
				strOutputXml.append("\n</CabinetInfo>\n"); 

				// The server XML is replaced only when no error was set, so a failed DSN
				// recreation leaves the old entry in place.
				if(adminError == 0) 
				{
					String newXML = svrXml.toString();
					// Same cut as DissociateCabinet, 13 and 14 being the lengths of <CabinetInfo>
					// and </CabinetInfo>, with the new entry placed between the trimmed halves in
					// the old entry's position.
					newXML = newXML.substring(0,startIndex - 13).trim() + "\n" + strOutputXml.toString() + newXML.substring(endIndex + 14).trim();
					ServerXML.setServerXML(newXML);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "",
					e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (IOException e)
		{
			
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "",
					e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e)
		{
			
			DatabaseTransactionServer.writeErrorLog(null, cabparser, "",
					e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}

		finally
        {
            if(adminError != 0)
            {
                if(adminError != -1001) 
                    strErrorMessage = new JTSAdminError(adminError).getMessage();
             
                 throw new JTSException(adminError, strErrorMessage);
            }
        }
        return generateXML("ChangeCabinetProperty");
	}

    /**
     * Returns every CabinetInfo entry exactly as stored, wrapped in CabinetList inside a
     * GetCabinetList reply with Status 0. Passwords stay in their encoded form here, whereas
     * GetCabinetProperty decodes them.
     */
    public String GetCabinetList(String strInputXML)
    throws JTSException
    {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();

        try
        {
            //Get the configuration file as StringBuffer
            StringBuffer svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            XMLGenerator generator = new XMLGenerator();
            outputXML.append(generator.createOutputFile("GetCabinetList", 'A'));
            // adminError is still 0 at this point, so any reply this method returns carries Status
            // 0.
            outputXML.append("\n"+(generator.writeValueOf("Status",String.valueOf(adminError)))+"\n");
            outputXML.append("<"+"CabinetList"+">");
            outputXML.append(toParse.getValueOf("CabinetList"));
            outputXML.append("</"+"CabinetList"+">\n");
            outputXML.append(generator.closeOutputFile("GetCabinetList"));
        }
        catch (Exception e)
        {
            DatabaseTransactionServer.writeErrorLog(null, null,"", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        }
        finally
        {
            if(adminError != 0)
            {
                if(adminError != -1001)
                    strErrorMessage = (new JTSAdminError(adminError)).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }
        }

        return outputXML.toString();
    }

    /**
     * Returns one cabinet's CabinetInfo with its password decoded, plus the cabinet's
     * PasswordAlgorithm read from PDBLicense. The connection is used only for that query, so an
     * SQL failure while connecting or querying leaves PasswordAlgorithm empty instead of failing
     * the call.
     */
    public String GetCabinetProperty(String strInputXML)
    throws JTSException
    {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        String cabName = null;
        try
        {
            XMLParser cabparser = new XMLParser(strInputXML);
            cabName = cabparser.getValueOf("CabinetName").trim();

            //Get the configuration file as StringBuffer
            StringBuffer svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String existingCabinet;
            do
            {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            }
            while(!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);
            if(startIndex == -1)
            {
                adminError = -1019;
            }
            else
            {
                Connection con = null;
                Statement stmt= null;
                ResultSet rs = null;
                String strSecretWordAlgorithm = null;
                try
                {
                    String strUserName = toParse.getValueOf("UserName", startIndex, 0);
                    String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                    String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                    String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                    String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                    String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
                    Class.forName(strDriverName);
                    if(strDatabaseType.equalsIgnoreCase("mssql")){
                        Properties props = new Properties();
                        props.put("user", strUserName);
                        props.put("password", strUserSecretWord);
                        props.put("charSet",DatabaseTransactionServer.charSet);
                        props.put("DatabaseName",cabName);
                        con = DriverManager.getConnection(strDriverURL, props);

                    }else{
                        con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                    }
                    stmt = con.createStatement();
                    // Only the first PDBLicense row is read, if there is one.
                    rs = stmt.executeQuery("SELECT PasswordAlgorithm FROM PDBLicense");
                    if(rs != null)
                    {
                        if(rs.next())
                            strSecretWordAlgorithm = rs.getString(1);
                    }
                }
                catch(SQLException e)
                {
                    // Connection and query failures both raise SQLException and both end here;
                    // other failures, such as a driver class that cannot be loaded, reach the
                    // outer handler and become -1001.
                    strSecretWordAlgorithm = "";
                }
                finally
                {
                    if(rs != null)
                    {
                        rs.close();
                        rs = null;
                    }
                    if(stmt != null)
                    {
                        stmt.close();
                        stmt = null;
                    }
                    if(con != null)
                    {
                        con.close();
                        con = null;
                    }
                }
                startIndex -= 13; //13 is the length of "<CabinetInfo>"
                XMLGenerator generator = new XMLGenerator();
                outputXML.append(generator.createOutputFile("GetCabinetProperty", 'A'));
                outputXML.append("\n"+(generator.writeValueOf("Status",String.valueOf(adminError)))+"\n");
                outputXML.append("<"+"CabinetInfo"+">");
                // With startIndex moved back onto the opening tag, getFirstValueOf returns this
                // entry's content, and alterCabinetProperty swaps the encoded UserPassword value
                // for its decoded text before it is appended.
                String newStr = alterCabinetProperty(toParse, toParse.getFirstValueOf("CabinetInfo", startIndex));
                outputXML.append(newStr);
                // The algorithm is written between hand-built tags rather than through
                // writeValueOf; it is empty when the license query failed.
                outputXML.append("<"+"PasswordAlgorithm"+">"+strSecretWordAlgorithm+"</"+"PasswordAlgorithm"+">");
                outputXML.append("</"+"CabinetInfo"+">\n");
                outputXML.append(generator.closeOutputFile("GetCabinetProperty"));
            }
        }
        catch (Exception e)
        {
            DatabaseTransactionServer.writeErrorLog(cabName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        }
        finally
        {
            if(adminError != 0)
            {
                if(adminError != -1001)
                    strErrorMessage = (new JTSAdminError(adminError)).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }
        }
        return outputXML.toString();
    }

    /**
     * Reports the ServerInfo settings from the server XML together with logging state read from
     * log4j.properties on disk.
     */
    public String GetServerProperty(String strInputXML)
    throws JTSException
    {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        try
        {
            //Get the configuration file as StringBuffer
            StringBuffer svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            XMLGenerator generator = new XMLGenerator();
            Properties pLog4j = new Properties();
            // The properties file is loaded fresh from PropPath/ngdbini on every call, so the
            // reply reflects the file on disk; ChangeServerProperty edits the copies held by
            // DatabaseTransactionServer and then saves one of them to this file.
            pLog4j.load(new FileInputStream(PropPath +File.separator+ "ngdbini" +File.separator+ "log4j.properties"));
            String xmlLogger = pLog4j.getProperty("log4j.logger.xmllog");
            String errorLogger = pLog4j.getProperty("log4j.logger.errorlog");
            String transLogger = pLog4j.getProperty("log4j.logger.transactionlog");
            // Logger values have the form level,appender, for example DEBUG,ERRLOG. The first
            // token is skipped and the second names the appender whose MaxFileSize and
            // MaxBackupIndex are reported.
            StringTokenizer token = new StringTokenizer(errorLogger, ",");
            token.nextToken();
            String errorName = token.nextToken();
            String errorFileSize = pLog4j.getProperty("log4j.appender."+errorName+".MaxFileSize");
            // A size such as 10MB is reported as 10; a value with any other suffix is passed
            // through unchanged.
            if(errorFileSize.endsWith("MB"))
            {
                errorFileSize = errorFileSize.substring(0,errorFileSize.length()-2);
            }
            String errorBackupIndex = pLog4j.getProperty("log4j.appender."+errorName+".MaxBackupIndex");
            outputXML.append(generator.createOutputFile("GetServerProperty", 'A'));
            outputXML.append(generator.writeValueOf("Status",String.valueOf(adminError)));
            outputXML.append("<ServerInfo>");
            outputXML.append(generator.writeValueOf("DataSourceUrl",toParse.getValueOf("DataSourceUrl")));
            outputXML.append(generator.writeValueOf("IniPath",toParse.getValueOf("IniPath")));
            outputXML.append(generator.writeValueOf("ServerPort",toParse.getValueOf("ServerPort")));
            outputXML.append(generator.writeValueOf("AdminPort",toParse.getValueOf("AdminPort")));
            outputXML.append(generator.writeValueOf("SocketTimeout",toParse.getValueOf("SocketTimeout")));
            outputXML.append(generator.writeValueOf("BatchSize",toParse.getValueOf("BatchSize")));
            outputXML.append("<Debug>");
            // A logger whose value starts with OFF is reported as disabled; any other level counts
            // as enabled.
            if(xmlLogger.startsWith("OFF"))
            {
                outputXML.append(generator.writeValueOf("XMLLog","False"));
            }
            else
            {
                outputXML.append(generator.writeValueOf("XMLLog","True"));
            }
            outputXML.append(generator.writeValueOf("ConnectionLog",toParse.getValueOf("ConnectionLog")));
            if(transLogger.startsWith("OFF"))
            {
                outputXML.append(generator.writeValueOf("TransactionLog","false"));
            }
            else
            {
                outputXML.append(generator.writeValueOf("TransactionLog","True"));
            }
            if(errorLogger.startsWith("OFF"))
            {
                outputXML.append(generator.writeValueOf("ErrorLog","false"));
            }
            else
            {
                outputXML.append(generator.writeValueOf("ErrorLog","True"));
            }
            outputXML.append(generator.writeValueOf("ErrorLogSize",errorFileSize));
            outputXML.append(generator.writeValueOf("LogCount",errorBackupIndex));
            outputXML.append("</Debug>");
            outputXML.append(generator.writeValueOf("CharacterSet",toParse.getValueOf("CharacterSet")));
            outputXML.append("</"+"ServerInfo"+">");
            outputXML.append(generator.closeOutputFile("GetServerProperty"));
        }
        catch (Exception e)
        {
            DatabaseTransactionServer.writeErrorLog(null, null,"", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        }
        finally
        {
            if(adminError != 0)
            {
                if(adminError != -1001)
                    strErrorMessage = (new JTSAdminError(adminError)).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }
        }
        return outputXML.toString();
    }

    /**
     * Applies changed server properties: updates the logging settings, then rebuilds the
     * ServerInfo block of the server XML. Returns the output of generateXML for this service.
     *
     * @see        #generateXML(String)
     */
    public String ChangeServerProperty(String strInputXML) throws JTSException
        {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        try
            {
            XMLParser cabparser = new XMLParser(strInputXML);
            StringBuffer svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
			// Works on the two property sets held by DatabaseTransactionServer: pLog4j is later
			// written back to log4j.properties and propLog4jAll is applied to the running logging
			// setup. Each change below is made to both sets so they stay in step.
			String xmlLogger =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.xmllog");
			String transLogger =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.transactionlog");
			String errorLogger =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.errorlog");
			StringTokenizer token = new StringTokenizer(transLogger, ",");				
			transLogger = token.nextToken(); 
			transLogger = token.nextToken(); 
			token = new StringTokenizer(errorLogger, ",");				
			errorLogger = token.nextToken(); 
			errorLogger = token.nextToken(); 
			// In each logger value the second comma-separated token is the appender name, for
			// example DEBUG,XMLAPP gives XMLAPP. The xml logger's appender is used near the end to
			// read LogCount.
			token = new StringTokenizer(xmlLogger, ",");				
			xmlLogger = token.nextToken(); 
			xmlLogger = token.nextToken(); 
			// An empty ErrorLogSize leaves sizes unchanged. Otherwise every key starting with
			// log4j.appender. and ending with .MaxFileSize, compared upper-case after trimming,
			// gets the value plus MB, for example 20 becomes 20MB, so all appenders share one size
			// limit.
			if(!cabparser.getValueOf("ErrorLogSize").equalsIgnoreCase(""))
		    {
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.") && strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXFILESIZE")) 
					{
						DatabaseTransactionServer.pLog4j.put(strKey,cabparser.getValueOf("ErrorLogSize")+"MB");
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.") && strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXFILESIZE")) 
					{
						DatabaseTransactionServer.propLog4jAll.put(strKey,cabparser.getValueOf("ErrorLogSize")+"MB");
					}
				}
		    }
			// LogCount works the same way on every .MaxBackupIndex key, storing the value without
			// a suffix; an empty value means no change.
			if(!cabparser.getValueOf("LogCount").equalsIgnoreCase(""))
		    {
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.") && strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXBACKUPINDEX")) 
					{
						DatabaseTransactionServer.pLog4j.put(strKey,cabparser.getValueOf("LogCount"));
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.") && strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXBACKUPINDEX")) 
					{
						DatabaseTransactionServer.propLog4jAll.put(strKey,cabparser.getValueOf("LogCount"));
					}
				}
		    }
			// TransactionLog False or True rewrites each transactionlog logger key to OFF or DEBUG
			// followed by its first appender, so DEBUG,TRANSAPP becomes OFF,TRANSAPP. Only one
			// appender is kept: DEBUG,A,B becomes OFF,A. Any other TransactionLog value leaves the
			// level as it was.
			if (cabparser.getValueOf("TransactionLog").equalsIgnoreCase("False"))
            {
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"OFF,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"OFF,"+strValue);
					}
				}
            }
            else if (cabparser.getValueOf("TransactionLog").equalsIgnoreCase("True"))
			{
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"DEBUG,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"DEBUG,"+strValue);
					}
				}
			}
			// ErrorLog follows the same True and False pattern for keys starting with
			// log4j.logger.errorlog.
			if (cabparser.getValueOf("ErrorLog").equalsIgnoreCase("False"))
            {
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"OFF,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements()) 
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"OFF,"+strValue);
					}
				}
            }
            else if (cabparser.getValueOf("ErrorLog").equalsIgnoreCase("True"))
			{
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"DEBUG,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"DEBUG,"+strValue);
					}
				}
			}
			// XMLLog follows the same True and False pattern for keys starting with
			// log4j.logger.xmllog.
			if (cabparser.getValueOf("XMLLog").equalsIgnoreCase("False"))
            {
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"OFF,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements()) 
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"OFF,"+strValue);
					}
				}
            }
            else if (cabparser.getValueOf("XMLLog").equalsIgnoreCase("True"))
			{
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"DEBUG,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"DEBUG,"+strValue);
					}
				}
			}
			// Only pLog4j is saved to log4j.properties; the try and finally close the stream even
			// when store fails.
			FileOutputStream log4jOut = new FileOutputStream(PropPath+File.separator+"ngdbini"+File.separator+"log4j.properties");
			try
				{
				DatabaseTransactionServer.pLog4j.store(log4jOut,null);
				}
			finally
				{
				log4jOut.close();
				}
			// propLog4jAll is applied to the live logging configuration only after the file has
			// been written.
			DatabaseTransactionServer.configureProperty(DatabaseTransactionServer.propLog4jAll);
			XMLGenerator generator = new XMLGenerator();
			// The ServerInfo block is rebuilt from scratch. DataSourceUrl, IniPath and AdminPort
			// are always copied from the current server XML, while ThresholdTime and the report
			// and thesaurus settings are copied only when the current XML already has them.
			outputXML.append("<ServerInfo>\n");
			outputXML.append(generator.writeValueOf("DataSourceUrl",toParse.getValueOf("DataSourceUrl")));
			outputXML.append(generator.writeValueOf("IniPath",toParse.getValueOf("IniPath")));
			outputXML.append(generator.writeValueOf("ServerPort",(cabparser.getValueOf("ServerPort") != "")?cabparser.getValueOf("ServerPort"):toParse.getValueOf("ServerPort")));
			outputXML.append(generator.writeValueOf("AdminPort",toParse.getValueOf("AdminPort")));			
			outputXML.append(generator.writeValueOf("SocketTimeout",(cabparser.getValueOf("SocketTimeout") != "")?cabparser.getValueOf("SocketTimeout"):toParse.getValueOf("SocketTimeout")));
			outputXML.append(generator.writeValueOf("BatchSize",(cabparser.getValueOf("BatchSize") != "")?cabparser.getValueOf("BatchSize"):toParse.getValueOf("BatchSize")));
			if(!toParse.getValueOf("ThresholdTime").equals(""))
				outputXML.append(generator.writeValueOf("ThresholdTime",toParse.getValueOf("ThresholdTime")));
			if (!toParse.getValueOf("CabinetSpecificLogging").equals("")) {}
			outputXML.append(generator.writeValueOf("CabinetSpecificLogging",toParse.getValueOf("CabinetSpecificLogging")));
			outputXML.append("<Debug>");
			// The Debug flags are read back from pLog4j after the edits above, so the XML records
			// the levels just written.
			String loggerType =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.xmllog");
			if (loggerType.startsWith("OFF"))
				outputXML.append(generator.writeValueOf("XMLLog","False"));
			else
				outputXML.append(generator.writeValueOf("XMLLog","True"));
			loggerType =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.transactionlog");
			if (loggerType.startsWith("OFF"))
				outputXML.append(generator.writeValueOf("TransactionLog","False"));
			else
				outputXML.append(generator.writeValueOf("TransactionLog","True"));
			loggerType =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.errorlog");
			if (loggerType.startsWith("OFF"))
				outputXML.append(generator.writeValueOf("ErrorLog","False"));
			else
				outputXML.append(generator.writeValueOf("ErrorLog","True"));
			outputXML.append(generator.writeValueOf("ConnectionLog",(cabparser.getValueOf("ConnectionLog") != "")?cabparser.getValueOf("ConnectionLog"):toParse.getValueOf("ConnectionLog")));
			outputXML.append(generator.writeValueOf("ErrorLogSize",(cabparser.getValueOf("ErrorLogSize") != "")?cabparser.getValueOf("ErrorLogSize"):toParse.getValueOf("ErrorLogSize")));
			// LogCount is taken from the MaxBackupIndex of the xml logger's appender, whose name
			// was read before the edits.
			String backupIndex = DatabaseTransactionServer.pLog4j.getProperty("log4j.appender."+xmlLogger+".MaxBackupIndex");
			outputXML.append(generator.writeValueOf("LogCount",backupIndex));
			outputXML.append("</Debug>");
			// An absent or blank CharacterSet is written as UTF-8 rather than copied from the
			// current XML.
			String JTSCharSet=cabparser.getValueOf("CharacterSet");
			if(JTSCharSet!=null && !JTSCharSet.trim().equals(""))
				outputXML.append(generator.writeValueOf("CharacterSet",JTSCharSet.trim()));
			else
				outputXML.append(generator.writeValueOf("CharacterSet","UTF-8"));
			outputXML.append(generator.writeValueOf("UnicodeSupport",(cabparser.getValueOf("UnicodeSupport") != "")?cabparser.getValueOf("UnicodeSupport"):toParse.getValueOf("UnicodeSupport")));
			outputXML.append(generator.writeValueOf("BinaryClassName",(cabparser.getValueOf("BinaryClassName") != "")?cabparser.getValueOf("BinaryClassName"):toParse.getValueOf("BinaryClassName")));

			if(!toParse.getValueOf("ReportBatchSize").equals(""))
				outputXML.append(generator.writeValueOf("ReportBatchSize",toParse.getValueOf("ReportBatchSize")));
			if(!toParse.getValueOf("ReportQueryTimeout").equals(""))
			    outputXML.append(generator.writeValueOf("ReportQueryTimeout",toParse.getValueOf("ReportQueryTimeout")));
			if (!toParse.getValueOf("ThesaurusName").equals(""))
				outputXML.append(generator.writeValueOf("ThesaurusName",toParse.getValueOf("ThesaurusName")));
			outputXML.append("\n</ServerInfo>\n");			
			int startIndex = toParse.getStartIndex("ServerInfo",0, 0);
            int endIndex = toParse.getEndIndex("ServerInfo",startIndex, 0);
			String newXML = svrXml.toString();
			// Replaces the whole ServerInfo element: startIndex - 12 reaches back over
			// <ServerInfo> (12 characters) and endIndex + 13 skips past </ServerInfo> (13
			// characters). The trimmed halves are joined to the new block directly.
			newXML = newXML.substring(0, startIndex-12).trim()+outputXML.toString()+newXML.substring(endIndex+13).trim();
			ServerXML.setServerXML(newXML);
            }
        catch (FileNotFoundException e)
            {
            DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			adminError = -1001;
            strErrorMessage = e.getMessage();
            }
        catch (IOException e)
            {
            DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			adminError = -1001;
            strErrorMessage = e.getMessage();
            }
        catch (Exception e)
            {
            DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			adminError = -1001;
            strErrorMessage = e.getMessage();
            }
        finally
            {
            if (adminError != 0)
                {
                if(adminError != -1001)
                    {
                    JTSAdminError err = new JTSAdminError(adminError);
                    strErrorMessage = err.getMessage();
                    }
                throw new JTSException(adminError, strErrorMessage);
               }
           }
        return generateXML("ChangeServerProperty");
        }

    /**
     * Checks a user's name and password against the cabinet's PDBUser table, connecting with the
     * cabinet's stored credentials. The result is the Status 0 reply on success, -1020 when the
     * user is unknown or the password does not match, and -1019 when the cabinet is not listed.
     */
    public String AuthenticateUser(String strInputXML) throws JTSException {
        adminError = 0;
        strErrorMessage = null;
        XMLParser cabparser;
        StringBuilder toParseBuffer = new StringBuilder();
        String strUserName = null;
        String encodedSecret = null;
        String strUserSecretWord = null;
        String strDriverName = null;
        String strDriverURL = null;
        String strDatabaseType = null;
        String strLoginUserName = null;
        String strSecretWord = null;
        String strCabinetName = null;
        Connection con = null;
        Statement stmt = null;
        Properties props = null;
        ResultSet rs = null;
        try {
            cabparser =new XMLParser(strInputXML);

            strLoginUserName = cabparser.getValueOf("UserName");
            // Password is the user's own password, checked against PDBUser; the cabinet's stored
            // database account is used only to open the connection.
            strSecretWord = cabparser.getValueOf("Password");
            strCabinetName = cabparser.getValueOf("CabinetName");

            StringBuffer svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String strExistingCabinet;

            // Locate the CabinetInfo entry of the requested cabinet
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                    strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while ((!strCabinetName.equalsIgnoreCase(strExistingCabinet)) && (startIndex != -1));
            if (startIndex == -1) {
                adminError = -1019;
            }
            else {
                // Connection settings come from the stored entry; the password is decoded in the
                // reverse order of AssociateCabinet's encoding.
                strUserName = toParse.getValueOf("UserName", startIndex, 0);
                encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                strUserSecretWord = new String(JTSSecurity.decode(
                    EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
                Class.forName(strDriverName);

                // For mssql the connection also gets the server's charSet and the cabinet name as
                // DatabaseName, unlike AssociateCabinet's test connection, which sends no charSet.
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                }
                else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                stmt = con.createStatement();
                rs = null;
                String strSecretWordSensitivity = null;
                String strSecretWordAlgorithm = null;

                // All PDBLicense rows are read and the last one wins; its sensitivity and
                // algorithm drive how the given password is encoded below.
                rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM " + "PDBLicense");
                if (rs != null) {
                    while (rs.next()) {
                        strSecretWordSensitivity = rs.getString(1);
                        strSecretWordAlgorithm = rs.getString(2);
                    }
                    rs.close();
                }
                // The name is bound as a parameter and compared trimmed and upper-cased on both
                // sides, so ' admin ' finds a stored Admin.
                PreparedStatement pstmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE " +
                    "UPPER(RTRIM(UserName)) = ?");
                pstmt.setString(1, strLoginUserName.trim().toUpperCase());
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    byte[] s = rs.getBytes(1);
                    String strSecretWordSalt = rs.getString(2);
                    JTSSecurity jtsSec = new JTSSecurity();
                    // The given password is encoded with the cabinet's algorithm, the user's salt
                    // or key, the sensitivity setting and the server character set, and the
                    // resulting bytes must equal the stored Password column exactly. A missing
                    // user gives the same -1020 as a wrong password.
                    byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt,
                        strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                    jtsSec = null;
                    if (!Arrays.equals(s, bytSecr)) {
                        adminError = -1020;
                    }
                }
                else {
                    adminError = -1020;
                }
                rs.close();
                pstmt.close();
                stmt.close();
                con.close();
            }
        }
        catch (SQLException e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        }
        catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        }
        finally {
            if (adminError != 0) {
                if (adminError != -1001) {
                    strErrorMessage = new JTSAdminError(adminError).getMessage();
                }
                throw new JTSException(adminError, strErrorMessage);
            }
        }
        return generateXML("AuthenticateUser");
    }

	/**
	 * Authenticates the caller, then lists locked objects of the kinds chosen by Flag. Flag is
	 * read as four characters: position 0 folders, 1 documents, 2 forms and 3 document versions,
	 * each included when it is 1, so 1101 lists folder, document and version locks. Each Lock
	 * reports user, object index, type, version, name, the lock time where the cabinet records it,
	 * and the folder path.
	 */
	public String FetchLocks(String strInputXML) throws JTSException{
		int startIndex = 0;
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();
		String strCabinetName = null;
		try {
			XMLParser cabparser = new XMLParser(strInputXML);
			String strLoginUserName = cabparser.getValueOf("UserName");
			String strSecretWord = cabparser.getValueOf("Password");
			String strTargetUserName = cabparser.getValueOf("TargetUserName");
			String strFlag = cabparser.getValueOf("Flag");			
			strCabinetName = cabparser.getValueOf("CabinetName");
			
			Statement stmt_path = null;
			ResultSet rs_path = null;
			// Server Support XML
			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			String strExistingCabinet;

			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);
			// end of check for cabinet name

			if (startIndex == -1) {
				adminError = -1019;
			} else {
				Connection con = null;
				String strUserName = toParse.getValueOf("UserName", startIndex, 0);
				String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
				// dbType codes used by this method: 1 mssql, 2 oracle, 3 postgres, and 0 for any
				// other type, which matches no query case below.
				int dbType = 0;
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;
				Class.forName(strDriverName);
				
				if (dbType == 1) {
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				} else
					con = DriverManager.getConnection(strDriverURL,strUserName,strUserSecretWord);
				
				Statement stmt = con.createStatement();
				ResultSet rs = null;
						
					
				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;
				//Checks for the password validity

				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
				if (rs != null) {
					while (rs.next()) {
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);
					}
					rs.close();
				}
				
				// This check builds its SQL text directly, doubling each single quote in the name
				// so it stays inside one string literal; mssql gets an N prefix for a Unicode
				// literal. AuthenticateUser makes the same check with a bound parameter.
				if (dbType == 1)
					rs = stmt.executeQuery(new StringBuilder("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'").append(strLoginUserName.trim().toUpperCase().replace("'", "''")).append("'").toString());
				else
					rs = stmt.executeQuery(new StringBuilder("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '").append(strLoginUserName.trim().toUpperCase().replace("'", "''")).append("'").toString());
				
				if (rs.next()) {
					byte[] s = rs.getBytes(1);
					String strSecretWordSalt = rs.getString(2);
					JTSSecurity jtsSec = new JTSSecurity();

					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;
					if (!Arrays.equals(s, bytSecr))
						adminError = -1020;
				} else
					adminError = -1020;
				rs.close();
				// On a failed check the statement and connection are closed here, because the
				// listing block below, which closes them otherwise, is skipped.
				if (adminError != 0) {
					stmt.close();
					con.close();
				}
				if (adminError == 0) {
					
					/* Fetch status of Locks from the database [Authentication complete] */

					XMLGenerator generator = new XMLGenerator();
					String sqlQuery = null, chkstr = null;
					// starts the outputXML file for FetchLocks API
					outputXML.append(generator.createOutputFile("FetchLocks", 'A'));
					outputXML.append(new StringBuilder("\n").append(generator.writeValueOf("Status", String.valueOf(0))).append("\n").toString());
					outputXML.append("<Locks>\n");
					for (int flag = 0; flag < 4; flag++) {
						if (strFlag.charAt(flag) == '1') {
							switch (dbType) {
							case 1:
								// mssql checks whether table PDBFoldDocLockStatus exists. When the
								// count is 1 the six-column queries that add the lock time are
								// used, otherwise the five-column ones. chkstr keeps that count so
								// the row loop knows whether column 6 exists.
								sqlQuery = "select count(*) as val from dbo.sysobjects where id = object_id(N'[dbo].[PDBFoldDocLockStatus]') and OBJECTPROPERTY(id, N'IsUserTable') = 1";
								rs = stmt.executeQuery(sqlQuery);
								rs.next();
								chkstr = rs.getString(1);
								if (chkstr.equals("1")){
									if (flag == 0) {
										sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name,(SELECT LockedDatetime FROM PDBFoldDocLockStatus C WHERE c.folddocflag='F' AND c.folddocindex=A.Folderindex) LockedDatetime FROM PDBFolder A, PDBUser B WHERE A.FolderLock 	= 'Y'  And  A.FolderIndex = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND	B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))";
									} else if (flag == 1) {
										sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo,a.name ,(SELECT MAX(LockedDatetime) FROM PDBFoldDocLockStatus C WHERE c.folddocflag='D' AND c.folddocindex=A.Documentindex) LockedDatetime FROM PDBDocument A, PDBUser B WHERE A.DocumentLock = 'Y' AND -1 = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1))) AND A.CheckOutStatus='N'";
									} else if (flag == 2) {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo, null, null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
									} else {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo ,null,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
									}
									// This break leaves the switch, so the five-column queries
									// that follow are used only when the status table is missing.
									break;
								}
								if (flag == 0) {
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name  FROM PDBFolder A, PDBUser B  WHERE A.FolderLock 	= 'Y'  And  A.FolderIndex = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND	B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))";
								} else if (flag == 1) {								
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo,a.name  FROM PDBDocument A, PDBUser B WHERE A.DocumentLock = 'Y' and  -1 = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1))) AND A.CheckOutStatus='N'";
								} else if (flag == 2) {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo, null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
								} else {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo ,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
								}
								break;
							case 2:
								// Oracle makes the same existence check through TAB, matching the
								// upper-case table name, and chooses between six- and five-column
								// queries the same way.
								sqlQuery = " SELECT COUNT(*) AS VAL FROM TAB WHERE TNAME LIKE'PDBFOLDDOCLOCKSTATUS'";
								rs = stmt.executeQuery(sqlQuery);
								rs.next();
								chkstr = rs.getString(1);
								if (chkstr.equals("1")){
									if (flag == 0) {
										sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name ,(SELECT LockedDatetime FROM PDBFoldDocLockStatus C WHERE c.folddocflag='F' AND c.folddocindex=A.fOLDERindex) LockedDatetime FROM PDBFolder A, PDBUser B WHERE A.FolderLock 	= 'Y'  And  A.FolderIndex = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))";
									} else if (flag == 1) {
										sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo, a.name ,(SELECT MAX(LockedDatetime) FROM PDBFoldDocLockStatus C WHERE c.folddocflag='D' AND c.folddocindex=A.Documentindex) LockedDatetime FROM PDBDocument A, PDBUser B WHERE A.DocumentLock = 'Y'   AND -1 = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1))) AND A.CheckOutStatus='N'";
									} else if (flag == 2) {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo ,null,null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
									} else {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo,null,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
									}
									break;
								}
								if (flag == 0) {
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name FROM PDBFolder A, PDBUser B WHERE A.FolderLock 	= 'Y' AND   A.FolderIndex = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))";
								} else if (flag == 1) {								
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo, a.name  FROM PDBDocument A, PDBUser B  WHERE A.DocumentLock = 'Y'  AND -1 = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1))) AND A.CheckOutStatus='N'";
								} else if (flag == 2) {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo ,null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
								} else {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
								}
								break;
							// A postgres cabinet always has PDBFoldDocLockStatus, so its queries carry the
							// name and lock-time columns.
							case 3:
								// Setting chkstr to 1 makes the row loop read LockedDateTime from
								// column 6 for every postgres query.
								chkstr = "1";
								if (flag == 0) {
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo, A.Name, (SELECT LockedDatetime FROM PDBFoldDocLockStatus L WHERE L.FoldDocFlag = 'F' AND L.FoldDocIndex = A.FolderIndex) LockedDatetime FROM PDBFolder A, PDBUser B, PDBFolder C WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, STRPOS(A.LockByUser, '#') - 1)), '9999999999') AND A.ParentFolderIndex = C.FolderIndex AND C.LockByUser IS NULL";
								} else if (flag == 1) {								
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, C.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo, C.Name, (SELECT MAX(LockedDatetime) FROM PDBFoldDocLockStatus L WHERE L.FoldDocFlag = 'D' AND L.FoldDocIndex = C.DocumentIndex) LockedDatetime FROM PDBDocument C, PDBUser B, PDBDocumentContent H , PDBFolder G WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(C.LockByUser, 1, STRPOS(C.LockByUser, '#') - 1)), '9999999999') AND C.DocumentIndex = H.DocumentIndex AND H.REFERECEFLAG = 'O' AND H.ParentFolderIndex = G.Folderindex AND G.LockByUser IS NULL AND C.CheckOutStatus='N'";
								} else if (flag == 2) {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo, null, null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
								} else {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo, null, null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
								}
								break;
							}
							// A non-empty TargetUserName limits the list to that user. Every query
							// ends inside a WHERE clause, so the added AND condition extends it;
							// the name is upper-cased, trimmed and quote-doubled, with the N
							// prefix on mssql.
							if (!strTargetUserName.equals(""))
								if (dbType == 1)
									sqlQuery += " AND UPPER(RTRIM(UserName)) = N'" + strTargetUserName.toUpperCase().trim().replace("'", "''") + "' ";
								else
									sqlQuery += " AND UPPER(RTRIM(UserName)) = '" + strTargetUserName.toUpperCase().trim().replace("'", "''") + "' ";
							// Running a new query on stmt closes its previous result set, as JDBC
							// requires, so each flag's rows are read in full here and the result
							// set is closed before the next flag.
							rs = stmt.executeQuery(sqlQuery);
							while (rs.next()) {
								
								outputXML.append("<Lock>");
								outputXML.append(generator.writeValueOf("UserName", rs.getString(1)));
								String objectIndex = rs.getString(2);
								outputXML.append(generator.writeValueOf("ObjectIndex", objectIndex));
								String type = rs.getString(3);
								outputXML.append(generator.writeValueOf("Type", type));
								outputXML.append(generator.writeValueOf("VersionNo", rs.getString(4)));
								outputXML.append(generator.writeValueOf("Name", rs.getString(5)));
								// LockedDateTime is written only when the six-column query was
								// used; otherwise column 6 does not exist.
								if(chkstr.equals("1")){
									outputXML.append(generator.writeValueOf("LockedDateTime", rs.getString(6)));
								}
								// A form lies in no folder, so its lock has no FolderPath.
								if (type.equalsIgnoreCase("Form")) {
									outputXML.append("</Lock>\n");
									continue;
								}
								// Folder paths use a second statement, so the outer result set on
								// stmt stays open while the path queries run.
								String folderpath = null;
								stmt_path = con.createStatement();
								if (type.equalsIgnoreCase("Document") || type.equalsIgnoreCase("DocumentVersion")) {
									// Documents and document versions first look up their folder
									// in PDBDOCUMENTCONTENT, using the row with RefereceFlag O;
									// the walk then starts at that folder, so the path ends with
									// the folder name, not the document's.
									sqlQuery = new StringBuilder("SELECT PARENTFOLDERINDEX FROM PDBDOCUMENTCONTENT WHERE DOCUMENTINDEX = ").append(Integer.parseInt(objectIndex.trim())).append(" AND RefereceFlag = 'O'").toString();
									rs_path = stmt_path.executeQuery(sqlQuery);
									rs_path.next();
									objectIndex = rs_path.getString(1);// parentFolderIndex
									rs_path.close();
								}
								// walk up the folder tree to build the full path
								do {
									// Each pass prepends the folder's name and moves to its
									// parent, stopping after a folder whose parent index is
									// negative. Example: folder 7 Q1 has parent 3 Reports, whose
									// parent is 0 Root, whose parent is -1; the passes give Q1,
									// Reports/Q1 and finally Root/Reports/Q1.
									sqlQuery = new StringBuilder("SELECT RTRIM(NAME) name ,parentfolderindex FROM PDBFOLDER WHERE folderindex = ").append(Integer.parseInt(objectIndex.trim())).toString();
									rs_path = stmt_path.executeQuery(sqlQuery);
									rs_path.next();
									if (folderpath == null)
										folderpath = rs_path.getString(1);
									else
										folderpath = new StringBuilder(String.valueOf(rs_path.getString(1))).append("/").append(folderpath).toString();
									objectIndex = rs_path.getString(2);// parentFolderIndex
								} while (rs_path.getInt(2/* parentFolderIndex */) >= 0);
								rs_path.close();
								stmt_path.close();
								outputXML.append(generator.writeValueOf("FolderPath", folderpath));
								outputXML.append("</Lock>\n");
							}
							rs.close();
						}
					}
					// The statement and connection are closed here once the locks are listed.
					stmt.close();
					con.close();
					outputXML.append("</Locks>\n");
					outputXML.append(generator.closeOutputFile("FetchLocks"));
				}
			}
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return outputXML.toString();
		
	}

	/**
	 * Authenticates the caller, opens a cabinet session through PRTConnectCabinet, then calls
	 * PRTProcessLocks once for each Lock element in the request, all under one random session id.
	 * With no Lock elements no session is opened and the call succeeds after authentication alone.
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

			// A fresh copy of the server XML is parsed on every call, so entries added or changed
			// by other calls are seen at once.
			XMLParser toParse = new XMLParser(ServerXML.getXML().toString());
			
			String strText = null;
			int startIndex = 0;
			
			String strCab = null;
			
			// Locate the CabinetInfo entry of the requested cabinet in the server configuration
			do
			{
				// Same cabinet search as the other methods, with the loop condition written as not
				// (match or end); it stops at the first case-insensitive match or at -1.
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
		
				CallableStatement cstmt1 = null;
				CallableStatement cstmt2 = null;
				PreparedStatement cstmt3 = null;
		
				if(strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if(strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if(strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;

				Class.forName(strDriverName);					
		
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

				// stmt serves only the license query and is closed before the session and lock
				// calls, which use their own statements on the same connection.
				Statement stmt = con.createStatement();
		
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
				
				// Kept outside the check because mssql and oracle pass these stored bytes, not the
				// typed password, to PRTConnectCabinet.
				byte [] storedSecret = null;

				if (rs.next())
				{				
					storedSecret = rs.getBytes(1);				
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
				stmt.close();
		
				if(adminError == 0)
				{
					// Each Lock element supplies ObjectIndex, ObjectType and an optional
					// VersionNo.
					int noOfLocks = cabParser.getNoOfFields("Lock");	
			
					int randomId = 0;				
		
					if(noOfLocks > 0)
					{
						// Open a session for the user; randomId identifies it to PRTProcessLocks
						switch(dbType)
						{
							case 1:
						
									cstmt1 = con.prepareCall("exec PRTConnectCabinet " + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
									cstmt1.setString(1, strLoginUserName);				
			
									// An empty password is sent as NULL; otherwise the stored
									// PDBUser password bytes are sent.
									if(strSecretWord.equals(""))
										cstmt1.setNull(2, java.sql.Types.VARBINARY);
									else
										cstmt1.setBytes(2, storedSecret);

									cstmt1.setNull(3, java.sql.Types.CHAR);
									cstmt1.setNull(4, java.sql.Types.CHAR);

									// The session id is a random int from SecureRandom and may be
									// negative. Every PRTProcessLocks call below sends the same
									// randomId together with this server's host name.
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
					
								// Oracle's PRTConnectCabinet takes 23 parameters in a different
								// layout from the 20 used for mssql, so the positions here must
								// match that procedure exactly.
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

								cstmt2.getInt(11);												

								cstmt2.close();																		
								
								break;
								
							case 3:
							
								// Auto-commit is switched off before the session function runs, so
								// the session and all lock calls are committed together just
								// before the connection is closed.
								con.setAutoCommit(false);
	
								// Postgres exposes the procedure as a function called through
								// SELECT with 10 parameters, and receives the password text from
								// the request instead of the stored bytes.
								cstmt3 = con.prepareStatement("select PRTConnectCabinet(?,?,?,?,?,?,?,?,?,?)");
								
								cstmt3.setString(1, strLoginUserName);				
			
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
										Integer.parseInt(st.nextToken().trim());										
									}
								}
								rs.close();									
								
								break;	

							default:
								break;
						}						
				
						// start and end bracket the current Lock element; after each call both
						// move to the next Lock found after end, so the elements are processed in
						// document order.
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
										// "2.3". Text with no '.' is kept whole, e.g. "12" stays
										// "12".
										strText = (strText.equals("") ? "0.0" : strText.indexOf('.') < 0 ? strText : strText.substring( 0 , strText.indexOf('.') + 2));
										cstmt1.setBigDecimal(4, new BigDecimal(strText));
										strText = cabParser.getValueOf("ObjectType", start, end);
										// ObjectType S or A is sent in parameter 5 with parameter
										// 6 NULL; any other type is sent as N in parameter 5 with
										// the type text in parameter 6. The oracle and postgres
										// branches below use the same rule.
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
						
										// ObjectIndex must be an integer; text that does not parse
										// throws NumberFormatException, which ends the call as
										// -1001 with that exception's message.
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
										strText = (strText.equals("") ? "0.0" : strText.indexOf('.') < 0 ? strText : strText.substring( 0 , strText.indexOf('.') + 2));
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
										strText = (strText.equals("") ? "0.0" : strText.indexOf('.') < 0 ? strText : strText.substring( 0 , strText.indexOf('.') + 2));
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
					
							start = cabParser.getStartIndex("Lock", end, 0);
							end = cabParser.getEndIndex("Lock", start, 0);
						}
					}
				}

				// Only the postgres path turns off auto-commit, and only when it processes locks,
				// so only then is an explicit commit needed before closing.
				if(dbType==3 && !con.getAutoCommit()) {
					con.commit();
				}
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
	 * Checks that a listed cabinet's stored settings can open a connection, then closes it. It
	 * fails with -1019 for an unknown cabinet and with -1001 and the driver's message when
	 * connecting fails. No user password is involved.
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
	 * Always returns the Status 0 reply for TestClientSocket.
	 */
	public String TestClientSocket(String strInputXML) throws JTSException
	{
		String strMethodName = "TestClientSocket";
		
		return generateXML(strMethodName); 
	}	
	
	/**
	 * After the same password check as AuthenticateUser, lists every PDBUser row as UserIndex and
	 * trimmed UserName inside Users. A failed check throws -1020 and returns no list.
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
			
					// stmt is still open after the license query and is reused for the listing,
					// then closed after it.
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

	/**
	 * Creates a new cabinet database through CabinetCreation.Create from the request values. The
	 * database type tag read here is DataBaseType, with a capital B, whereas AssociateCabinet
	 * reads DatabaseType.
	 */
	public String CreateCabinet(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();

    try
    {
			XMLParser cabParser = new XMLParser(strInputXML);
			int dbType = 0;
			String strDatabaseType = cabParser.getValueOf("DataBaseType");

			if(strDatabaseType.equalsIgnoreCase("mssql"))
				dbType = 1;
			else if(strDatabaseType.equalsIgnoreCase("oracle"))
				dbType = 2;
			else if(strDatabaseType.equalsIgnoreCase("postgres"))
                dbType=3;
			Create ceateDb = new Create(dbType);


			// Defaults for absent values: DatabaseSize, LogSize and Port 0; AutoVersion, EnableFts
			// and RACFlag N; SecurityLevel 2; MaxNoOfLoginUsers 25; PasswordAlgorithm PC1,
			// otherwise the given value upper-cased; CabinetUserName and CabinetUserPassword fall
			// back to the cabinet name. CabinetType is required, since its first character is
			// taken.
			boolean finalStatus = ceateDb.createCab(cabParser.getValueOf("CabinetName").trim(), 
																				cabParser.getValueOf("CabinetType").trim().charAt(0),(cabParser.getValueOf("DatabaseSize").equals("")?0:Integer.parseInt(cabParser.getValueOf("DatabaseSize").trim())),
																				(cabParser.getValueOf("LogSize").equals("")?0:Integer.parseInt(cabParser.getValueOf("LogSize").trim())),
																				(cabParser.getValueOf("AutoVersion").equals("")? 'N' : cabParser.getValueOf("AutoVersion").trim().charAt(0)),
																				(cabParser.getValueOf("EnableFts").equals("")? 'N' : cabParser.getValueOf("EnableFts").trim().charAt(0)),
																				(cabParser.getValueOf("SecurityLevel").equals("")? 2 : Integer.parseInt(cabParser.getValueOf("SecurityLevel").trim())),
																				cabParser.getValueOf("IP").trim(),
																				(cabParser.getValueOf("Port").equals("")?0:Integer.parseInt(cabParser.getValueOf("Port").trim())),
																				cabParser.getValueOf("UserName").trim(),
																				cabParser.getValueOf("UserPassword").trim(),
																				cabParser.getValueOf("PhysicalLocation").trim(),
																				cabParser.getValueOf("Service").trim(),
																				cabParser.getValueOf("CDKey").trim(),
																				(cabParser.getValueOf("MaxNoOfLoginUsers").equals("")? 25 : Integer.parseInt(cabParser.getValueOf("MaxNoOfLoginUsers").trim())),cabParser.getValueOf("Comment").trim(),
                                                                                                                                                                                                                                (cabParser.getValueOf("RACFlag").equals("")? 'N' : cabParser.getValueOf("RACFlag").trim().charAt(0)),cabParser.getValueOf("TNSNAME").trim(),
                                                                                                                                (cabParser.getValueOf("PasswordAlgorithm").equals("")? "PC1" : cabParser.getValueOf("PasswordAlgorithm").toUpperCase()),(cabParser.getValueOf("CabinetUserName").trim().equals(""))? cabParser.getValueOf("CabinetName").trim(): cabParser.getValueOf("CabinetUserName").trim(),
                                                                                                                                (cabParser.getValueOf("CabinetUserPassword").trim().equals("")) ? cabParser.getValueOf("CabinetName").trim(): cabParser.getValueOf("CabinetUserPassword"),cabParser.getValueOf("SupervisorPassword").trim());

			if(!finalStatus)
			{
				adminError = -1001;
				strErrorMessage = ceateDb.getErrorLog();
				// This exact creator message, compared ignoring case, is reported as -1002; any
				// other failure is -1001. Both codes keep the creator's own message, as the
				// finally block skips JTSAdminError for them.
				if(strErrorMessage.equalsIgnoreCase("Cannot create cabinet. The database in which cabinet is being created is not the same as the database specified for the cabinet."))
				{
					adminError = -1002;
				}
			}
    	}
    catch ( JTSException e )
    	{
    	// A JTSException from the creator is passed on unchanged; the finally block adds nothing
    	// because adminError is still 0.
    	throw e;
    	}
    catch ( Exception e )
    	{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
    	}
		finally
		{
			if(adminError != 0)
			{
				if(adminError != -1001 && adminError != -1002)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("CreateCabinet");
	}

	/**
	 * Drops a cabinet through CabinetCreation.Delete, reading DataBaseType like CreateCabinet; an
	 * unrecognised type gives dbType 0. There is no status handling: anything Delete throws leaves
	 * the method directly, and the cabinet's CabinetInfo entry in the server XML is not touched.
	 */
	public String DeleteCabinet(String strInputXML) throws JTSException
	{
		XMLParser cabParser = new XMLParser(strInputXML);
		String strDatabaseType = cabParser.getValueOf("DataBaseType");
		short dbType = (short) (strDatabaseType.equalsIgnoreCase("mssql") ? 1 : strDatabaseType.equalsIgnoreCase("oracle") ? 2 : strDatabaseType.equalsIgnoreCase("postgres") ? 3 : 0);
		new com.garlevel.omni.jts.admin.CabinetCreation.Delete(dbType).deleteCab(cabParser.getValueOf("CabinetName").trim(), cabParser.getValueOf("IP").trim(),
			(cabParser.getValueOf("Port").equals("")?0:Integer.parseInt(cabParser.getValueOf("Port").trim())), cabParser.getValueOf("UserName").trim(), cabParser.getValueOf("UserPassword").trim());
		return generateXML("DeleteCabinet");
	}

	/**
	 * Adds a category to ObjectPool.xml, which is read and written in the process's working
	 * directory. A category of the same name, compared ignoring case, gives -1022; otherwise the
	 * request's Category content is wrapped in Category tags, inserted before </CategoryList>, and
	 * the whole file is rewritten.
	 */
	public String AssociateCategory(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();
		XMLParser cabparser = new XMLParser(strInputXML);

   	try
   	{
			String categoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int ch = 0;
			String str;
			// Each line is copied character by character and followed by a newline, which yields
			// the same text as appending the line whole.
			do
			{
				str = br.readLine();
				if(str != null)
				{
					for(int i = 0; i < str.length(); i++)
						svrXml.append((char)str.charAt(i));
				}
				svrXml.append('\n');
			}while(str != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String existingCategory;
			do
			{
				startIndex = toParse.getStartIndex("Category", startIndex, 0);
				existingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
			}while(!categoryName.equalsIgnoreCase(existingCategory) && startIndex != -1);
			if(startIndex != -1)
			{
				adminError = -1022;
			}
			else
			{
				int endIndex = toParse.getEndIndex("CategoryList", 0, 0);
				strInputXML = cabparser.getValueOf("Category").trim();
				// The wrapper fixes the layout of the new entry: three tabs before its content and
				// two tabs before its closing tag, followed by a newline.
				strInputXML = "<Category>\n\t\t\t" + strInputXML + "\n\t\t</Category>\n";
				svrXml.insert(endIndex, strInputXML);
				FileWriter fileWriter = new FileWriter("ObjectPool.xml");
				fileWriter.write(svrXml.toString());
				fileWriter.flush();
				fileWriter.close();
				fileWriter = null;
			}
   	}
   	catch ( FileNotFoundException e )
   	{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
   	}
   	catch (IOException e)
   	{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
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
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("AssociateCategory");
	}

	/**
	 * Removes a named category from ObjectPool.xml; -1023 when no category has that name.
	 */
	public String DissociateCategory(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);

		try
		{
			String strCategoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int ch = 0;
			String str;
			do
			{
				str = br.readLine();
				if(str != null)
				{
					for(int i = 0; i < str.length(); i++)
						svrXml.append((char)str.charAt(i));
				}
				svrXml.append('\n');
			} while(str != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			// Here the scan counts entries instead of testing for -1: currentCategory is the
			// 1-based position of the entry just examined, and a value above noOfCategory means
			// every entry was checked without a match. With 3 categories and no match, the loop
			// ends with currentCategory 4.
			int noOfCategory = toParse.getNoOfFields("Category");
			int currentCategory = 0;
			String strExistingCategory;
			do
			{
				startIndex = toParse.getStartIndex("Category", startIndex, 0);
				strExistingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
				++currentCategory;
			}while(!strCategoryName.equalsIgnoreCase(strExistingCategory) && currentCategory <= noOfCategory);
			if(currentCategory > noOfCategory)
			{
				adminError = -1023;
			}
			else
			{
				// When the removed entry is the only or the last category, the halves are joined
				// by a plain newline; otherwise by a newline and two tabs, so the following entry
				// keeps its indentation.
				int endIndex = toParse.getEndIndex("Category", startIndex, 0);
				String newXML = svrXml.toString();
				// 10 and 11 skip the <Category> and </Category> tags around the removed entry
				if(noOfCategory == 1 || currentCategory == noOfCategory)
					newXML = newXML.substring(0, startIndex - 10).trim() + "\n" + newXML.substring(endIndex + 11).trim();
				else
					newXML = newXML.substring(0, startIndex - 10).trim() + "\n\t\t" + newXML.substring(endIndex + 11).trim();
				FileWriter fileWriter = new FileWriter("ObjectPool.xml");
				fileWriter.write(newXML);
				fileWriter.flush();
				fileWriter.close();
				fileWriter = null;
			}
		}
		catch ( FileNotFoundException e )
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (IOException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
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
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("DissociateCategory");
	}

	/**
	 * Returns the CategoryList of ObjectPool.xml with the category named Reserved left out. If the
	 * file has no Reserved category the call fails with -1023.
	 */
	public String GetCategoryList(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();

		try
		{
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			String str;
			do
			{
				str = br.readLine();
				if(str != null)
				{
					for(int i = 0; i < str.length(); ++i)
						svrXml.append((char)str.charAt(i));
				}
				svrXml.append('\n');
			}while(str != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String existingCategory = null;
			do
			{
				startIndex = toParse.getStartIndex("Category", startIndex, 0);
				existingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
			}while(!existingCategory.equalsIgnoreCase("Reserved") && startIndex != -1);
			if(startIndex == -1)
				adminError = -1023;
			if(adminError == 0)
			{
				int endIndex = toParse.getEndIndex("Category", startIndex, 0);
				String newXML = svrXml.toString();
				// The Reserved entry is cut out of a copy, 10 and 11 being the lengths of
				// <Category> and </Category>, and the parser is pointed at that copy; the file
				// itself is not changed.
				newXML = newXML.substring(0, startIndex - 10).trim() + "\n" + newXML.substring(endIndex + 11).trim();
				toParse.setInputXML(newXML);
				XMLGenerator generator = new XMLGenerator();
				outputXML.append(generator.createOutputFile("GetCategoryList", 'A'));
				outputXML.append('\n' + generator.writeValueOf("Status", String.valueOf(0)) + '\n');
				outputXML.append("<CategoryList>");
				outputXML.append(toParse.getValueOf("CategoryList"));
				outputXML.append("</CategoryList>");
				outputXML.append(generator.closeOutputFile("GetCategoryList"));
			}
		}
		catch(FileNotFoundException fileNotFoundException)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", fileNotFoundException);
			adminError = -1001;
			strErrorMessage = fileNotFoundException.getMessage();
		}
		catch(IOException iOException)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", iOException);
			adminError = -1001;
			strErrorMessage = iOException.getMessage();
		}
		catch(Exception exception)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", exception);
			adminError = -1001;
			strErrorMessage = exception.getMessage();
		}
		finally
		{
			if(adminError != 0)
			{
				if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Returns one named category's content from ObjectPool.xml; -1023 when it is absent.
	 */
	public String GetCategoryProperty(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();

		try
		{
			XMLParser cabparser = new XMLParser(strInputXML);
			String strCategoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			String str;
			do
			{
				str = br.readLine();
				if(str != null)
				{
					for(int i = 0; i < str.length(); ++i)
						svrXml.append((char)str.charAt(i));
				}
				svrXml.append('\n');
			}while(str != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String strExistingCategory;
			do
			{
				startIndex = toParse.getStartIndex("Category", startIndex, 0);
				strExistingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
			}while(!strCategoryName.equalsIgnoreCase(strExistingCategory) && startIndex != -1);
			if(startIndex == -1)
			{
				adminError = -1023;
			}
			else
			{
				// Moves back over the 10-character <Category> tag so that getFirstValueOf starts
				// at this entry's opening tag and returns its content.
				startIndex -= 10;
				XMLGenerator generator = new XMLGenerator();
				outputXML.append(generator.createOutputFile("GetCategoryProperty", 'A'));
				outputXML.append(generator.writeValueOf("Status", String.valueOf(0)) + '\n');
				outputXML.append("\t\t<Category>");
				outputXML.append(toParse.getFirstValueOf("Category", startIndex));
				outputXML.append("</Category>");
				outputXML.append(generator.closeOutputFile("GetCategoryProperty"));
			}
		}
		catch (FileNotFoundException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (IOException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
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
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return outputXML.toString();
	}

	/**
	 * Replaces a named category in ObjectPool.xml with the request's Category content while
	 * keeping the entry's existing Transactions; -1023 when the category is absent.
	 */
	public String ChangeCategoryProperty(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		strInputXML = cabparser.getValueOf("Category").trim();
		strInputXML = "<Category>\n\t\t\t" + strInputXML + "\n\t\t</Category>";

		try
		{
			String strCategoryName = cabparser.getValueOf("CategoryName").trim();
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			int ch = 0;
			String str;
			do
			{
				str = br.readLine();
				if(str != null)
				{
					for(int i = 0; i < str.length(); ++i)
						svrXml.append((char)str.charAt(i));
				}
				svrXml.append('\n');
			}while(str != null);
			br.close();
			br = null;
			XMLParser toParse = new XMLParser(svrXml.toString());
			int startIndex = 0;
			String strExistingCategory;
			do
			{
				startIndex = toParse.getStartIndex("Category", startIndex, 0);
				strExistingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
			}while(!strCategoryName.equalsIgnoreCase(strExistingCategory) && startIndex != -1);
			if(startIndex == -1)
			{
				adminError = -1023;
			}
			else
			{
				int endIndex = toParse.getEndIndex("Category", startIndex, 0);
				int endCatIndex = new XMLParser(strInputXML).getEndIndex("Category", 0, 0);
				// endCatIndex is where </Category> starts in the new block, so the old
				// Transactions content, wrapped in its tags again, becomes the last child of the
				// new entry. Any Transactions element sent in the request is kept as well,
				// alongside it.
				strInputXML = strInputXML.substring(0, endCatIndex) + "<Transactions>" + toParse.getValueOf("Transactions", startIndex, endIndex) + "</Transactions>" + strInputXML.substring(endCatIndex);
				// The replaced range runs from the old opening tag (startIndex - 10) to just past
				// its closing tag (endIndex + 11), so the whole element is swapped.
				svrXml.replace(startIndex - 10, endIndex + 11, strInputXML);
				FileWriter fileWriter = new FileWriter("ObjectPool.xml");
				fileWriter.write(svrXml.toString());
				fileWriter.flush();
				fileWriter.close();
				fileWriter = null;
			}
		}
		catch (FileNotFoundException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		}
		catch (IOException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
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
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return generateXML("ChangeCategoryProperty");
	}

	/**
	 * Moves named transactions from the request's source categories into TargetCategoryName in
	 * ObjectPool.xml. Each listed transaction is cut from its category in an in-memory copy and
	 * collected; the collection is inserted and the file written once, and only when every
	 * category and transaction was found and the target exists. -1023 marks a missing category and
	 * -1025 a missing transaction.
	 */
	public String MoveTransactions(String strInputXML) throws JTSException {		

		adminError = 0; 
		strErrorMessage = null;

		XMLParser cabparser = new XMLParser(strInputXML);
		StringBuilder moveTranBuff = new StringBuilder();
		XMLGenerator generator = new XMLGenerator();

		try {
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			String str;
			int ch = 0;

			do {
				str = br.readLine();
				if (str != null) {
					svrXml.append(str); 				
				}			
				svrXml.append("\n"); 				
			} while (str != null);

			br.close();		
			br = null;
			

			XMLParser toParse = new XMLParser(svrXml.toString());		

			int noOfCategory = cabparser.getNoOfFields("Category");

			if (noOfCategory > 0) {
				int startCatIndex = cabparser.getStartIndex("Category", 0, 0);
				int endCatIndex = cabparser.getEndIndex("Category", startCatIndex, 0);

				// The loop stops at the first error, and the file is written only after it, so any
				// failure leaves ObjectPool.xml unchanged.
				for (int i = 0; i < noOfCategory && adminError == 0; i++) {				
					String strGivenCategory = cabparser.getValueOf("CategoryName", startCatIndex, endCatIndex);

					int startIndex = 0;
					String strExistingCategory;
					do {
						startIndex = toParse.getStartIndex("Category", startIndex, 0);
						strExistingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
					} while (!strGivenCategory.equalsIgnoreCase(strExistingCategory) && startIndex != -1);

					if (startIndex == -1) {
						adminError = -1023; 
					} else {
						int endIndex = toParse.getEndIndex("Category", startIndex, 0);					
						//match for each transaction name
						int noOfTransactions = cabparser.getNoOfFields("Transaction", startCatIndex, endCatIndex);

						if (noOfTransactions > 0) {
							int startGivenTranIndex = cabparser.getStartIndex("Transaction", startCatIndex, endCatIndex); 
							int endGivenTranIndex = cabparser.getEndIndex("Transaction", startGivenTranIndex, endCatIndex);

							for (int j = 0; j < noOfTransactions; j++) {
								String strGivenTransaction = cabparser.getValueOf("Name", startGivenTranIndex, endGivenTranIndex);
								String strGivenTransactionPath = cabparser.getValueOf("Path", startGivenTranIndex, endGivenTranIndex);

								int startExistingTranIndex = startIndex;
								String strExistingTransaction;
								// The transaction is searched for only between the category's
								// start and its end, so a transaction with the same name in
								// another category is never taken.
								do {
									startExistingTranIndex = toParse.getStartIndex("Transaction", startExistingTranIndex, endIndex);
									strExistingTransaction = toParse.getValueOf("Name", startExistingTranIndex, endIndex);

								} while (!strGivenTransaction.equalsIgnoreCase(strExistingTransaction) && startExistingTranIndex != -1);

								if (startExistingTranIndex == -1) {
									adminError = -1025; 
									break;
								} else {
									// The moved element is rebuilt from the request's Name and
									// Path; any other content of the original Transaction element
									// is not carried over.
									moveTranBuff.append("<Transaction>");
									moveTranBuff.append(generator.writeValueOf("Name", strGivenTransaction));
									moveTranBuff.append(generator.writeValueOf("Path", strGivenTransactionPath));
									moveTranBuff.append("</Transaction>");

									int endExistingTranIndex = toParse.getEndIndex("Transaction", startExistingTranIndex, 0);

									String newXML = svrXml.toString();
									// Removes the whole Transaction element, 13 and 14 being the
									// lengths of <Transaction> and </Transaction>. The parser and
									// svrXml are then refreshed and the category's end recomputed,
									// because every offset after the cut has shifted; startIndex
									// stays valid since the cut lies after it.
									newXML = newXML.substring(0, startExistingTranIndex - 13).trim() + newXML.substring(endExistingTranIndex + 14).trim();
									toParse.setInputXML(newXML);
									svrXml = new StringBuffer(newXML);								
									endIndex = toParse.getEndIndex("Category", startIndex, 0);

									// Advances to the request's next Transaction after the current
									// one's end, bounded by the category's end.
									startGivenTranIndex = cabparser.getStartIndex("Transaction", endGivenTranIndex, endCatIndex); 
									endGivenTranIndex = cabparser.getEndIndex("Transaction", startGivenTranIndex, endCatIndex);
								}						
							}
						}
					}
					// The request's next Category is searched for after the current one's end.
					startCatIndex = cabparser.getStartIndex("Category", endCatIndex, 0);
					endCatIndex = cabparser.getEndIndex("Category", startCatIndex, 0);
				}

				if (adminError == 0) {
					String strTargetCategory = cabparser.getValueOf("TargetCategoryName").trim();

					int startIndex = 0;
					String strExistingCategory;
					do {
						startIndex = toParse.getStartIndex("Category", startIndex, 0);
						strExistingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
					} while (!strTargetCategory.equalsIgnoreCase(strExistingCategory) && startIndex != -1);

					if (startIndex == -1) {
						adminError = -1023; 
					} else {
						// The collected elements go in just before the target's </Transactions>,
						// after its existing transactions.
						int endIndex = toParse.getEndIndex("Transactions", startIndex, 0);
						svrXml.insert(endIndex, moveTranBuff.toString());

						FileWriter fileWriter = new FileWriter("ObjectPool.xml"); 
						fileWriter.write(svrXml.toString());
						fileWriter.flush();
						fileWriter.close();
						fileWriter = null;
					}
				}
			}
		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001; 						
			strErrorMessage = e.getMessage();	
		} catch (IOException e) {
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
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();

				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return this.generateXML("MoveTransactions");
	}	

	/**
	 * After the password check, lists sessions from PDBConnection joined to PDBUser, filtered by
	 * user type, so only users with a PDBConnection row appear. Each User reports the RandomNumber
	 * column as UserDBId together with HostName; DisconnectUsers takes exactly these two values to
	 * end a session.
	 */
	public String GetListOfLoginUsers(String strInputXML) throws JTSException {

		adminError = 0; 
		strErrorMessage = null;

		StringBuilder outputXML = new StringBuilder();
		String strCabinetName = null; 
		
		try {
			XMLParser cabParser = new XMLParser(strInputXML);	

			String strLoginUserName = cabParser.getValueOf("UserName");
			String strSecretWord = cabParser.getValueOf("Password");
			strCabinetName = cabParser.getValueOf("CabinetName");
			String strUserType = cabParser.getValueOf("UserType");

			String[] userTypes;
			// All expands to the two types U and S with two placeholders; any other value is bound
			// as a single type, so UserType S gives usertype in (?) bound to S. Only placeholder
			// text is joined into the SQL.
			if(strUserType.equals("All"))
			{
				userTypes = new String[] {"U", "S"};
				strUserType = "(?, ?)";
			}
			else 
			{
				userTypes = new String[] {strUserType};
				strUserType = "(?)";
			}
			
			StringBuffer svrXml = ServerXML.getXML();		 
			XMLParser toParse = new XMLParser(svrXml.toString());		

			int startIndex = 0;
			String strExistingCabinet;
			do{
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			}while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			if(startIndex == -1){
				//cabinet not found in the managed cabinet list
				
				adminError = -1019;
			}
			else {			

				Connection con = null;

				String strUserName=toParse.getValueOf("UserName",startIndex,0);  
				String encodedSecret = toParse.getValueOf("UserPassword",startIndex,0);
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
				String strDriverName = toParse.getValueOf("DriverName",startIndex,0);
				String strDriverURL = toParse.getValueOf("DriverURL",startIndex,0);
				String strDatabaseType= toParse.getValueOf("DatabaseType",startIndex,0);

				int dbType = 0;
				if(strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if(strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if(strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;

				Class.forName(strDriverName);
				
				if(strDatabaseType.equalsIgnoreCase("mssql")){
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet",DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}else{
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
				}
				Statement stmt = con.createStatement();

				ResultSet rs = null;

				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;
				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
				if (rs != null) {
					while (rs.next()) {
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);	
					}
					rs.close();
				}

				PreparedStatement loginStmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				loginStmt.setString(1, strLoginUserName.trim().toUpperCase());
				rs = loginStmt.executeQuery();
				
				if (rs.next()) {
					byte[] s = rs.getBytes(1);
					String strSecretWordSalt = rs.getString(2);

					JTSSecurity jtsSec = new JTSSecurity();
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;
					if (!Arrays.equals(s, bytSecr)) {
						adminError = -1020;
					}
				} else {
					adminError = -1020;
				}
				rs.close();
				rs = null;
				loginStmt.close();

				if (adminError == 0) {
					XMLGenerator generator = new XMLGenerator();
					
					{
						PreparedStatement userStmt = con.prepareStatement("SELECT A.UserIndex, RTRIM(A.UserName), RandomNumber, RTRIM(HostName),UserLoginTime,AccessDateTime,usertype,RTRIM(ApplicationName),RTRIM(ApplicationInfo) FROM PDBUser A, PDBConnection B WHERE A.UserIndex = B.UserIndex and usertype in  "+ strUserType);
						for (int k = 0; k < userTypes.length; k++) {
							userStmt.setString(k + 1, userTypes[k]);
						}
						rs = userStmt.executeQuery();

						outputXML.append(generator.createOutputFile("GetListOfLoginUsers", 'A'));
						outputXML.append("\n"+generator.writeValueOf("Status", String.valueOf(0))+"\n");

						outputXML.append("<Users>\n");
						while (rs.next()) { 
							outputXML.append("<User>");
							outputXML.append(generator.writeValueOf("UserIndex", rs.getString(1)) );	
							outputXML.append(generator.writeValueOf("UserName", rs.getString(2)) );	
							outputXML.append(generator.writeValueOf("UserDBId", rs.getString(3)) );	
							outputXML.append(generator.writeValueOf("HostName", rs.getString(4)) );	
							outputXML.append(generator.writeValueOf("UserLoginTime", rs.getString(5)) );	
							outputXML.append(generator.writeValueOf("AccessDateTime", rs.getString(6)) );	
							outputXML.append(generator.writeValueOf("UserType", rs.getString(7)) );	
							outputXML.append(generator.writeValueOf("ApplicationName", rs.getString(8)) );	
							outputXML.append(generator.writeValueOf("ApplicationInfo", rs.getString(9)) );	
							outputXML.append("</User>\n");
						}					
						outputXML.append("</Users>\n");
						outputXML.append(generator.closeOutputFile("GetListOfLoginUsers"));
						rs.close();
						userStmt.close();
					}
				}

				stmt.close();
				con.close();
			}
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();			
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);			
			adminError = -1001;
			strErrorMessage = e.getMessage();			
		} finally {			
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return outputXML.toString();
	}

	/**
	 * After the password check, ends each listed session by calling PRTDisconnectCabinet with the
	 * User element's HostName and UserDBId, the values GetListOfLoginUsers reports.
	 */
	public String DisconnectUsers(String strInputXML) throws JTSException {

		adminError = 0; 
		strErrorMessage = null;

		StringBuilder outputXML = new StringBuilder();
		Connection con = null;
		String strCabinetName = null; 

		try {
			XMLParser cabParser = new XMLParser(strInputXML);	

			String strLoginUserName = cabParser.getValueOf("UserName");
			String strSecretWord = cabParser.getValueOf("Password");
			strCabinetName = cabParser.getValueOf("CabinetName");

			StringBuffer svrXml = ServerXML.getXML();		 
			XMLParser toParse = new XMLParser(svrXml.toString());		

			int startIndex = 0;
			String strExistingCabinet;
			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			if(startIndex == -1) {
				//cabinet not found in the managed cabinet list

				adminError = -1019; 
			} else {		

				String strUserName = toParse.getValueOf("UserName",startIndex,0);  
				String encodedSecret = toParse.getValueOf("UserPassword",startIndex,0);
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
				String strDriverName = toParse.getValueOf("DriverName",startIndex,0);
				String strDriverURL = toParse.getValueOf("DriverURL",startIndex,0);
				String strDatabaseType= toParse.getValueOf("DatabaseType",startIndex,0);

				Class.forName(strDriverName);
				if(strDatabaseType.equalsIgnoreCase("mssql")){
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet",DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}else{
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
				}
				Statement stmt = con.createStatement();

				 
				int dbType = 0; 
				if(strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if(strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if(strDatabaseType.equalsIgnoreCase("postgres")){
					// Postgres runs with auto-commit off, so all disconnects are committed
					// together once, just before the connection is closed.
					con.setAutoCommit(false);
					dbType = 3;
				}

				ResultSet rs = null;

				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;
				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
				if (rs != null) {
					while (rs.next()) {
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);						
					}
					rs.close();
				}

				PreparedStatement loginStmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				loginStmt.setString(1, strLoginUserName.trim().toUpperCase());
				rs = loginStmt.executeQuery();

				if(rs.next()) {

					byte[] s=rs.getBytes(1);
					String strSecretWordSalt = rs.getString(2);

					JTSSecurity jtsSec = new JTSSecurity();
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;
					if (!Arrays.equals(s, bytSecr)) {
						adminError = -1020;
					}					
				} else {					
					adminError = -1020;
				}
				rs.close();
				loginStmt.close();
				stmt.close();

				if (adminError == 0) { 		       
					int noOfUsers = cabParser.getNoOfFields("User");
					if (noOfUsers > 0) {

						CallableStatement cstmt = null;
						PreparedStatement pstmt = null;
						int start = cabParser.getStartIndex("User", 0, 0);
						int end = cabParser.getEndIndex("User", start, 0);
						String str = null;
						for (int i = 0; i < noOfUsers; i++) {

							//SP PRTDisconnectCabinet with the parameters hostname and userdbid
							switch (dbType) {

							case 1: // MS SQL Server Database
								cstmt=con.prepareCall("exec PRTDisconnectCabinet ?,?");
								str = cabParser.getValueOf("HostName", start, end);
								// An empty HostName falls back to this server's own host name from
								// DatabaseTransactionServer.
								str = str.equals("")?DatabaseTransactionServer.hostName:str.trim();
								cstmt.setString(1,str); 
								cstmt.setInt(2,Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
								cstmt.execute();
								cstmt.close();
								break;
							case 2: // Oracle Database
								cstmt=con.prepareCall("{call PRTDisconnectCabinet(?,?)}");
								str = cabParser.getValueOf("HostName", start, end);
								str = str.equals("")?DatabaseTransactionServer.hostName:str.trim();
								cstmt.setString(1,str); 
								cstmt.setInt(2,Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
								cstmt.execute();
								cstmt.close();
								break;
							case 3: // Postgres Database
								pstmt=con.prepareStatement("select PRTDisconnectCabinet(?,?)");
								str = cabParser.getValueOf("HostName", start, end);
								str = str.equals("")?DatabaseTransactionServer.hostName:str.trim();
								pstmt.setString(1,str); 
								pstmt.setInt(2,Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
								pstmt.execute();
								pstmt.close();
							}  
							// Moves to the next User element after the current one's end, so users
							// are handled in document order.
							start = cabParser.getStartIndex("User", end, 0);
							end = cabParser.getEndIndex("User", start, 0);
						}
					}
				}
				if(dbType == 3)
					con.commit();
				con.close();
			}
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();			
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);			
			adminError = -1001;
			strErrorMessage = e.getMessage();			
		} finally {			
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();

				throw new JTSException(adminError, strErrorMessage);
			}

		}
		return generateXML("DisconnectUsers");			
	}

	/**
	 * Compiles the listed procedures in a cabinet through Compile.compileProcedures; a false
	 * result becomes -1027, which the finally block throws. A JTSException from the compiler
	 * passes straight through.
	 */
	public String Compile(String strInputXML) throws JTSException{
		
		try{
			adminError = 0;
			boolean status = false;
			XMLParser cabparser = new XMLParser(strInputXML);
			String cabinetName = cabparser.getValueOf("CabinetName").trim(); 
		
			Compile compile = new Compile();
			
			status = compile.compileProcedures(cabparser.getValueOf("CabinetName"), cabparser.getValueOf("ProcedureList"));
			
			if(status == false) adminError = -1027;
		}
		catch (JTSException ex){
			throw ex;
		}
		finally{ 
			if (adminError != 0) 
				throw new JTSException(adminError,(new JTSAdminError(adminError)).getMessage());		
		}
		return generateXML("Compile");
	}
	
	/**
	 * Runs an update script through RunScript.runUpdateScript; a false result becomes -1029. The
	 * status check follows the try block, and a JTSException from the runner is rethrown
	 * unchanged.
	 */
	public String RunScript(String strInputXML) throws JTSException{
		try{
			adminError = 0;
			boolean status = false;
			XMLParser cabparser = new XMLParser(strInputXML);
			String cabinetName = cabparser.getValueOf("CabinetName").trim(); 
			
			RunScript runScript = new RunScript();
			
			status = runScript.runUpdateScript(cabparser.getValueOf("CabinetName"), cabparser.getValueOf("Script"));
			
			if(status == false) adminError = -1029;			
		}
		catch (JTSException ex){
			throw ex;
		}
		if(adminError != 0)
			throw new JTSException(adminError,(new JTSAdminError(adminError)).getMessage());
		return generateXML("RunScript");
	}

	/**
	 * Returns the procedure names GetProcedureList gives for a database type and the first
	 * character of CabinetType, as the Procedures value of a Status 0 reply.
	 */
	public String GetGlobalProcedureList(String strInputXML) throws JTSException{
		StringBuilder outputXML = new StringBuilder(100);
		try{
			XMLParser cabparser = new XMLParser(strInputXML);

			String dbType = cabparser.getValueOf("DatabaseType");
			char cabinetType = cabparser.getValueOf("CabinetType").charAt(0);
			GetProcedureList getProcedureList = new GetProcedureList(dbType,cabinetType);
			String outputList = getProcedureList.getAllProcList();
			
			XMLGenerator generator = new XMLGenerator();

			outputXML.append(generator.createOutputFile("GetGlobalProcedureList", 'A'));

			outputXML.append(generator.writeValueOf("Status", "0"));
			
			outputXML.append(generator.writeValueOf("Procedures", outputList));

			outputXML.append(generator.closeOutputFile("GetGlobalProcedureList"));

		}
		catch (JTSException ex){
			throw ex;
		}
		return outputXML.toString();
	}

	/**
	 * Returns the procedure list GetProcedureList reports for the named cabinet, in the same reply
	 * layout as GetGlobalProcedureList.
	 */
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
		// The upgrade takes credentials and connection details from ConnectionHandler's dbInfo
		// rather than from the server XML entry, builds the URL from DatabaseDriver.xml as
		// AssociateCabinet does, and then runs the update scripts the cabinet type calls for over
		// one connection.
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
				// ConnectionHandler supplies the cabinet's stored user, password, database type,
				// comment, cabinet type, IP, port, service and TNS name.
				ConnectionHandler conHandler = new ConnectionHandler(cabName);
				String strUserName = conHandler.dbInfo.getUserName().trim();
				String strUserSecretWord = conHandler.dbInfo.getPassword().trim();
				String strDatabaseType = conHandler.dbInfo.DatabaseType.trim();
				String strComment = conHandler.dbInfo.getComment().trim();
				char chCabinetType = conHandler.dbInfo.CabinetType;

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

					while (noOfFields-- > 0) {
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
						// Here the TNS-name form of the Oracle URL is chosen when the stored
						// Comment is exactly OracleRAC; otherwise @IP:port/Service is appended.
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
								+ ":" + conHandler.dbInfo.port + "/" + cabName.toLowerCase(Locale.ENGLISH);
					}
				}

				/* Connect to the Cabinet */

				Class.forName(strDriverName);
				Connection con = null;

				try {
					/* Initialize the Database Connection */

					if (strDatabaseType.equals("mssql")) {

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
							// Cabinet types R, B and 7 run the PRT script set, types I, B and 7
							// the SQL set, so B and 7 get both, PRT first. Within a set, failures
							// of the Pre script are ignored, the main script must return true or
							// -1029 is set, and the Post script runs only after a successful main
							// script.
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
							
							// Main scripts pass 'Y' as the last argument, while Pre and Post
							// scripts pass 'N' and an extra ~ argument.
							status = new UpgradeCabinet().runUpdateScript(
											con, strDatabaseType, "PRTUpdateScript", 'R',
											'Y');
							if (!status)
								/* Unable to execute ODBC Procedure Update Script */
								adminError = -1029;
							if (status)
							{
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
								// Then the stored search and web-API configurations are brought up to date.
								for (UpgradeJTSCabinet upgrade : new UpgradeJTSCabinet[] { new UpgradeSearchConfiguration(), new UpgradeWebAPIConfiguration() })
									upgrade.upgrade(con, cabName);
							}
						}
						/* Procedure Update Script */

						if (adminError == 0
								&& (chCabinetType == 'I' || chCabinetType == 'B' || chCabinetType == '7'))
						{
							// The SQL set runs only while adminError is still 0, so a failed PRT
							// script skips it entirely.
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
					// A JTSException raised during the upgrade keeps its own code and message; any
					// other exception is logged and reported as -1021, which the finally block
					// words as a connection failure.
					adminError = e.getErrorCode();
					strErrorMessage = e.getMessage();
				} catch (Exception e) {
					DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					adminError = -1021;
				}
				// The connection is closed on every path that reaches here, including after a
				// caught failure.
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

	/**
	 * Checks the given user's password and, when it matches, clears the lock in usersecurity:
	 * UserLocked N, LoggedInAttempts 0, and LastUnlockTime from the database's own clock (GetDate,
	 * SYSDATE or NOW depending on the type).
	 */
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
					// The user row carries its own PasswordAlgorithm; PDBLicense's algorithm is
					// used only when that value is empty or null.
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
						if (strDatabaseType.equalsIgnoreCase("mssql")) {
							stmt = con.createStatement();
							// UserIndex was read from the database as an int, so it is joined into
							// the update as a number.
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
									+ "LastUnlockTime=SYSDATE "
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
	
	/**
	 * Turns XML logging on with Y or off with N: the xmllog logger in log4j.properties becomes
	 * DEBUG or OFF with its existing appender, the XMLLog value in the server XML becomes True or
	 * False, the file is saved and log4j reconfigured from it. Any other flag rewrites the file
	 * unchanged. Failures are logged and an empty string is returned; nothing is thrown.
	 */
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
			// startIndex is just past <XMLLog> and endIndex at </XMLLog>, so the text between them
			// is replaced; trimming the halves also drops whitespace beside the value.
			startIndex = toParse.getStartIndex("XMLLog", startIndex, 0);
			int endIndex = toParse.getEndIndex("XMLLog", startIndex, 0);

			Properties prop = new Properties();
			prop.load(new FileInputStream(PropPath + File.separator + "ngdbini"
					+ File.separator + "log4j.properties"));
			String xmlLogger = prop.getProperty("log4j.logger.xmllog");
			StringTokenizer token = new StringTokenizer(xmlLogger, ",");
			token.nextToken();		
			String appenderName = token.nextToken();
			if (outputList.equalsIgnoreCase("Y")) {
				prop.put("log4j.logger.xmllog", "DEBUG," +appenderName);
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
			// log4j is reconfigured from the file just saved, so the new level applies to later
			// logging in this process.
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
	 * Builds the standard success reply: the output wrapper for serviceName holding only Status 0.
	 * Methods with no data to return end with it once their finally block found no error. A
	 * generator failure is logged and whatever was built so far is returned.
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

	/**
	 * Starts or stops a database trace for a listed cabinet. mssql with Y calls EnableTrace and
	 * returns status, trace id and error text from output parameters; mssql with N calls
	 * DisableTrace with TraceId (0 when empty) and reads status and error text from two result
	 * sets; oracle passes the flag and DBUserDumpDest and returns the status. The reply is built
	 * only in these branches.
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
     			String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.
                     			decodeImageData(encodedSecret)),"UTF-8");
     			String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
     			String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
     			String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
     			int dbType = 0;
     			CallableStatement cstmt = null;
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
     					ResultSet rs = cstmt.getResultSet();
     					int dbStatus;
     					XMLGenerator generator = new XMLGenerator();
     					outputXML.append(generator.createOutputFile("EnableDisableTrace",'A'));
     					if(rs != null && rs.next())
     					{
     						dbStatus = rs.getInt(1);
     						outputXML.append(generator.writeValueOf("Status",String.valueOf(dbStatus)));
     					}
     					// The error text comes from a second result set, reached with
     					// getMoreResults.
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
     					rs.close();
     					cstmt.close();
     				}
     			}
     			if(adminError == 0 && dbType == 2)
     			{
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
	 * Decrypts the CDKey, refuses an expired key with -1047 before any other work, reads the
	 * licensed counts from it and writes them into the cabinet through CreateLicense. Work before
	 * the try block, including the expiry check, the -1031 check and a ParseException from the
	 * date, throws directly without the finally handling.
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
    	// The expiry text is parsed as day/month/year followed directly by hours:minutes:seconds,
    	// with no separator between date and time, and is compared with the current time; a key
    	// past that moment is refused.
    	DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyyHH:mm:ss");
    	expiryDate=new GetNoOfUsersLic().getExpiryDate(CDValue);
    	Date expiry= dateFormat.parse(expiryDate);
    	if(currentDate.compareTo(expiry) > 0)
		{
			throw new JTSException(-1047,new JTSAdminError(-1047).getMessage());
		}
       
        NoOfLicenses=GNOofUser.getNoOfUsers(CDValue);
        MaxLogUsers=GNOofUser.GetConUser(CDValue);
        FixedNoOfUsers = GNOofUser.GetFixedUser(CDValue);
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
        noOfTrailDays = GNOofUser.GetEvaluation(CDValue);
		
		String clientName=GNOofUser.getClientName(CDValue);
		String envType=new GetNoOfUsersLic().getEnvironmentType(CDValue);
		// A clientName of -3333 is passed on as null, while -2222 fails the check below.
		if("-3333".equals(clientName))
			clientName=null;
		String appName=new GetNoOfUsersLic().getApplicationName(CDValue);
       
		// Counts returned as -3333 were replaced above, but NoOfLicenses, MaxLogUsers and the
		// evaluation days get no replacement, so any negative value from them fails here with
		// -1031.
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
    			// An empty Port in the entry gives port 0.
    			String strsrvrport=toParse.getValueOf("Port", startIndex, 0);
    			int srvrport=0;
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
    			// CreateLicense receives the entry's IP, port and decoded credentials, not its
    			// DriverURL, along with every count and the server's charSet.
    			CreateLicense CLic = new CreateLicense(dbType);
    			CLic.createLicenses(strCabinetName,NoOfLicenses,srvrip,srvrport,strUserName,strUserSecretWord,MaxLogUsers,FixedNoOfUsers,SNoOfUsers,noOfExternalPortalUser,noOfInternalPortalUser,noOfDefaultSystemUser,concurrentSTypeLic,concurrentExtPortalUserLic,concurrentIntPortalUserLic,flexibilityCount, noOfTrailDays,DatabaseTransactionServer.charSet,clientName,appName,envType);
    			
    		}
            // The Status 0 reply is built even when the cabinet was not found; the finally block
            // then throws -1019 instead of returning it.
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

      String secret = new XMLParser(input).getValueOf("UserPassword");
      try{
       // Everything up to the end of <UserPassword>, and from </UserPassword> on, is kept, with
       // the decoded text placed between them; for
       // <UserName>u</UserName><UserPassword>ENC</UserPassword> only ENC is swapped for the plain
       // password. With no UserPassword tag newStr stays null and null is returned; a decoding
       // failure returns the input unchanged.
       int startIndex = input.indexOf(startSecretTag);
       if(startIndex > -1){
       initialString = input.substring(0,startIndex + startSecretTag.length());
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

	/**
	 * Copies the patch described in PatchDetails.xml, under the ini path, into the cabinet's
	 * PDBPatchDetails table unless a row with the same name, trimmed and compared upper-case,
	 * already exists. File, SQL and other exceptions are only logged, so a missing file or a
	 * failed insert still returns Status 0; only -1019 and -1021 are thrown.
	 */
	public String SetPatchDetails(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;

		XMLParser cabparser = new XMLParser(strInputXML);

		try{
			int		dbType = 0;
			String	strCabinetName = cabparser.getValueOf("CabinetName").trim();
			String	strDriverName = null;
			String	strDriverURL = null;
			String	strDatabaseType = null;
			String	strUserName = null;
			String	encodedSecret = null;
			String 	strUserSecretWord = null;

			BufferedReader br = new BufferedReader(new FileReader(PropPath + System.getProperty("file.separator") + ServerProperty.getReference().getIniPath() + System.getProperty("file.separator") + "PatchDetails.xml"));	

			String str   = null;
			StringBuilder ptchXml = new StringBuilder();
			do
			{
				str 	= br.readLine();
				if(str!=null)
					ptchXml.append(str);
				ptchXml.append("\n");
			}while(str!=null);
			br.close();

			br = null;
			XMLParser ptchParse = new XMLParser(ptchXml.toString());
			// Only the first value of each field is read, so the file describes a single patch.
			String PatchName   = ptchParse.getValueOf("PatchName");
			String PatchReleasedDate = ptchParse.getValueOf("PatchReleasedDate");
			String PatchApplicationDate = ptchParse.getValueOf("PatchApplicationDate");
			String PatchContents = ptchParse.getValueOf("PatchContents");
			String PatchDescription = ptchParse.getValueOf("PatchDescription");


			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int			startIndex = 0;
			String		strExistingCabinet;

			do
			{
				startIndex			= toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet	= toParse.getValueOf("CabinetName", startIndex, 0);
			}while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			if(startIndex == -1)
			{
				adminError = -1019;
			}
			else
			{
				strUserName			= toParse.getValueOf("UserName", startIndex, 0);
				encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				byte[] decodedBytes = JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret));
				strUserSecretWord = new String(decodedBytes, "UTF-8");
				strDriverName		= toParse.getValueOf("DriverName", startIndex, 0);
				strDriverURL		= toParse.getValueOf("DriverURL", startIndex, 0);
				strDatabaseType		= toParse.getValueOf("DatabaseType", startIndex, 0);
			}

			if(strDatabaseType.equalsIgnoreCase("mssql"))
				dbType = 1;
			else if(strDatabaseType.equalsIgnoreCase("oracle"))
				dbType = 2;
			else if(strDatabaseType.equalsIgnoreCase("postgres"))
				dbType = 3;

			Class.forName(strDriverName);

			Connection con = null;
			ResultSet rs = null;
			if(dbType==1)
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
			if(con == null)
				adminError = -1021;

			Statement stmt = con.createStatement();		

			if(strDatabaseType.equalsIgnoreCase("mssql"))
			{
				rs = stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+PatchName.trim().toUpperCase().replace("'", "''")+"'");
				if(!rs.next())
				{
					// mssql inserts the five values as quoted text with no PatchId. The other
					// types take PatchId from a sequence, PATCHSEQ on Oracle and PatchSeq on
					// postgres, and convert both dates from the YYYY-MM-DD HH24:MI:SS pattern,
					// which the file's dates must therefore follow.
					stmt.executeUpdate("Insert into PDBPatchDetails" + "(" +
								"PatchName" + "," +
								"PatchReleasedDate" + "," +
								"PatchApplicationDate" + "," +
								"PatchContents" + "," +
								"PatchDescription" +
						     ")"+ "values ("+ "'" + PatchName.replace("'", "''") + "'" + "," +
								"'" + PatchReleasedDate.replace("'", "''") + "'" + "," +
								"'" + PatchApplicationDate.replace("'", "''") + "'" + "," +
								"'" + PatchContents.replace("'", "''") + "'" + "," +
								"'" +  PatchDescription.replace("'", "''") + "'"+
								")");
				}
			}
			else if(strDatabaseType.equalsIgnoreCase("oracle"))
			{
				rs = stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+PatchName.trim().toUpperCase().replace("'", "''")+"'");
				if(!rs.next())
				{
					stmt.executeUpdate("Insert into PDBPatchDetails" + "(" + "PatchId" + "," +
							"PatchName" + "," +
							"PatchReleasedDate" + "," +
							"PatchApplicationDate" + "," +
							"PatchContents" + "," +
							"PatchDescription" +
							")"+ "values (PATCHSEQ.NEXTVAL,"+ "'" + PatchName.replace("'", "''") + "'" + ","  +
							"TO_DATE(" + "'" + PatchReleasedDate.replace("'", "''") + "'" + "," +
							"'YYYY-MM-DD HH24:MI:SS')"  + ","      +  
							"TO_DATE(" + "'" + PatchApplicationDate.replace("'", "''") + "'" + "," +
							"'YYYY-MM-DD HH24:MI:SS')"  + ","      +
							"'" + PatchContents.replace("'", "''") + "'" + "," +
							"'" +  PatchDescription.replace("'", "''") + "'"+
					")");
				}
			}
			else
			{
				rs = stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+PatchName.trim().toUpperCase().replace("'", "''")+"'");
				if(!rs.next())
				{
					stmt.executeUpdate("Insert into PDBPatchDetails" + "(" + "PatchId" + "," +
							"PatchName" + "," +
							"PatchReleasedDate" + "," +
							"PatchApplicationDate" + "," +
							"PatchContents" + "," +
							"PatchDescription" +
							")"+ "values (nextval('PatchSeq'),"+ "'" + PatchName.replace("'", "''") + "'" + ","  +
							"TO_TIMESTAMP(" + "'" + PatchReleasedDate.replace("'", "''") + "'" + "," +
							"'YYYY-MM-DD HH24:MI:SS')"  + ","      +  
							"TO_TIMESTAMP(" + "'" + PatchApplicationDate.replace("'", "''") + "'" + "," +
							"'YYYY-MM-DD HH24:MI:SS')"  + ","      +
							"'" + PatchContents.replace("'", "''") + "'" + "," +
							"'" +  PatchDescription.replace("'", "''") + "'"+
					")");
				}
			}
			if(con != null)		
			{
				rs.close();
				stmt.close();
				con.close();
			}
		}catch(FileNotFoundException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		catch(IOException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "",  e);
		}catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		finally{
			if(adminError != 0)
			{
				if(adminError == -1021)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				else if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();

				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return generateXML("SetPatchDetails");
	}


	/**
	 * Lists every PDBPatchDetails row, then the row count as TotalNoOfPatches and the BuildVersion
	 * from PDBCabinet, in one GetPatchDetails reply. No user password is checked; only the
	 * cabinet's stored credentials are used.
	 */
	public String GetPatchDetails(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;

		XMLParser cabparser = new XMLParser(strInputXML);

		StringBuilder outputXML = new StringBuilder();
		try{
			int		dbType = 0;
			String	strCabinetName = cabparser.getValueOf("CabinetName").trim();
			String	strDriverName = null;
			String	strDriverURL = null;
			String	strDatabaseType = null;
			String	strUserName = null;
			String	encodedSecret = null;
			String 	strUserSecretWord = null;

			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int			startIndex = 0;
			String		strExistingCabinet;

			do
			{
				startIndex			= toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet	= toParse.getValueOf("CabinetName", startIndex, 0);
			}while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			if(startIndex == -1)
			{
				// finally raises the -1019
				adminError = -1019;
				return null;
			}
			else
			{
				strUserName			= toParse.getValueOf("UserName", startIndex, 0);
				encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				byte[] decodedBytes = JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret));
				strUserSecretWord = new String(decodedBytes, "UTF-8");
				strDriverName		= toParse.getValueOf("DriverName", startIndex, 0);
				strDriverURL		= toParse.getValueOf("DriverURL", startIndex, 0);
				strDatabaseType		= toParse.getValueOf("DatabaseType", startIndex, 0);
			}

			if(strDatabaseType.equalsIgnoreCase("mssql"))
				dbType = 1;
			else if(strDatabaseType.equalsIgnoreCase("oracle"))
				dbType = 2;
			else if(strDatabaseType.equalsIgnoreCase("postgres"))
				dbType = 3;

			Class.forName(strDriverName);

			Connection con = null;
			ResultSet rs = null;
			if(dbType==1)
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
			if(con == null)
				adminError = -1021;

			Statement stmt = con.createStatement();		

			if(adminError == 0)
			{
				XMLGenerator generator = new XMLGenerator();	
				rs = stmt.executeQuery("SELECT PatchName,PatchReleasedDate,PatchApplicationDate,PatchContents,PatchDescription From PDBPatchDetails");

				outputXML.append(generator.createOutputFile("GetPatchDetails"));
				outputXML.append("\n" + generator.writeValueOf("Status", String.valueOf(0)) + "\n");
				outputXML.append("<Patches>\n");
				while(rs.next())
				{ 
					outputXML.append("<Patch>\n");
					//PatchName
					String PatchName = rs.getString(1);
					// wasNull is checked right after each getString, so a NULL column is written
					// as null and trim is called only on non-null text.
					outputXML.append(generator.writeValueOf("PatchName", rs.wasNull() ? null : PatchName.trim()));
					outputXML.append("\n");
					//PatchReleasedDate
					String PatchReleasedDate = rs.getString(2);
					outputXML.append(generator.writeValueOf("PatchReleasedDate", rs.wasNull() ? null : PatchReleasedDate.trim()));
					outputXML.append("\n");
					//PatchApplicationDate
					String PatchApplicationDate = rs.getString(3);
					outputXML.append(generator.writeValueOf("PatchApplicationDate", rs.wasNull() ? null : PatchApplicationDate.trim()));
					outputXML.append("\n");
					//PatchContents
					String PatchContents= rs.getString(4);
					outputXML.append(generator.writeValueOf("PatchContents", rs.wasNull() ? null : PatchContents.trim()));
					outputXML.append("\n");
					//PatchDescription
					String PatchDescription = rs.getString(5);
					outputXML.append(generator.writeValueOf("PatchDescription", rs.wasNull() ? null : PatchDescription.trim()));
					outputXML.append("\n");
					outputXML.append("</Patch>\n");
				}
				outputXML.append("</Patches>\n");

				//TotalNoOfPatches						
				rs = stmt.executeQuery("SELECT Count(*) From PDBPatchDetails");
				if(rs!=null && rs.next())
				{
					rs.getInt(1);
					outputXML.append(generator.writeValueOf("TotalNoOfPatches", String.valueOf(rs.getInt(1))));
					outputXML.append("\n");
				}

				
				//BuildVersion							
				rs = stmt.executeQuery("SELECT BuildVersion From PDBCabinet");
				// Only the first PDBCabinet row is reported as BuildVersion.
				if(rs!=null && rs.next())
				{
					String BuildVersion = rs.getString(1);
					outputXML.append(generator.writeValueOf("BuildVersion", rs.wasNull() ? null : BuildVersion.trim()));
					outputXML.append("\n");
				}
				outputXML.append(generator.closeOutputFile("GetPatchDetails"));
							
				rs.close();
			}
			if(con != null)		
			{
				rs.close();
				stmt.close();
				con.close();
			}
		}
		catch(IOException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError		= -1001;
			strErrorMessage = e.getMessage();
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError		= -1001;
			strErrorMessage = e.getMessage();
		}
		finally{
			if(adminError != 0)
			{
				if(adminError == -1021)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				else if(adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();

				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return outputXML.toString();
	}

	/**
	 * Reports heap sizes from Runtime in bytes (total, max and free) and the JVM's peak thread
	 * count, not the current one, under the service name taken from the request. A failure inside
	 * adds an Error element, the reply is still closed and returned, and nothing is thrown.
	 */
	public String getJVMDetails(String inputXML) throws JTSException
	{
		  StringBuilder strOutputBuffer = new StringBuilder();
		  XMLGenerator generator = new XMLGenerator();
		  XMLParser parser = new XMLParser(inputXML);
		  String serviceName = parser.getServiceName('A');
		  strOutputBuffer.append(generator.createOutputFile(serviceName));
		  try
		  {
			  strOutputBuffer.append("<JvmDetails>\n");
			  strOutputBuffer.append(generator.writeValueOf("HeapSpace", String.valueOf(Runtime.getRuntime().totalMemory())));
			  strOutputBuffer.append(generator.writeValueOf("MaxHeapSize", String.valueOf(Runtime.getRuntime().maxMemory())));
			  strOutputBuffer.append(generator.writeValueOf("FreeHeapSpace", String.valueOf(Runtime.getRuntime().freeMemory())));
			  strOutputBuffer.append(generator.writeValueOf("NoOfThreads", String.valueOf(ManagementFactory.getThreadMXBean().getPeakThreadCount())));
			  strOutputBuffer.append("</JvmDetails>\n");				  
			  strOutputBuffer.append(generator.writeValueOf("Status", String.valueOf(0)));
		  }
		  catch (Exception e)
		  {
			  strOutputBuffer.append(generator.writeValueOf("Error", "Error in getting log details"));
			  strOutputBuffer.append(generator.writeValue("errorcode", e.getMessage()));
		  }
		  strOutputBuffer.append(generator.closeOutputFile(serviceName));
		  generator = null;

		  return strOutputBuffer.toString();
	}
}
