package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.admin.CabinetCreation.DSNOperation;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBCabinetInfo;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

// Cabinet administration: associates, dissociates and changes the properties of a cabinet,
// working on the server XML and the database driver configuration.
public class AdminService
{

	int adminError = 0;
	String strErrorMessage = null;
	private String PropPath;
	
	/**
	 * PropPath is the working directory when the config locator reports no status, otherwise its
	 * Omni_Config_Location; an exception is only logged and leaves PropPath null.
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
			DatabaseTransactionServer.writeErrorLog(null, null, "",
					ex);
		}		
	}
	
	public String AssociateCabinet(String strInputXML) throws JTSException
	{
		// The error fields are instance state and are reset on every call, so calls on one
		// instance must not overlap.
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		try
		{
			String cabName = cabparser.getValueOf("CabinetName").trim();
			// An empty RACFlag defaults to 'N'; otherwise only the first character counts, so
			// "Yes" and "Y" both select the TNS name path for Oracle.
			char rac = (((cabparser.getValueOf("RACFlag")).equals(""))?'N':cabparser.getValueOf("RACFlag").trim().charAt(0));
			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int ch = 0, startIndex = 0, endIndex = 0, noOfFields = 0;
			BufferedReader br = null;
			String str = null;
			String existingCabinet;
			do
			{
				// The scan stops at the first CabinetInfo whose name matches, ignoring case, or
				// when no block is left and startIndex is -1; -1 here means the name is free.
				startIndex = toParse.getStartIndex("CabinetInfo",startIndex,0);
				existingCabinet = toParse.getValueOf("CabinetName" , startIndex, 0 );
			}while(!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);

			// A cabinet of the same name, in any case, is already associated, so nothing is read
			// or written.
			if(startIndex != -1)
				adminError = -1018;
			else
			{
				StringBuilder driverBuff = new StringBuilder();

				br = new BufferedReader( new FileReader( (PropPath + System.getProperty("file.separator") + ServerProperty.getReference().getIniPath() + System.getProperty("file.separator") + "DatabaseDriver.xml") ) );
				// Every line gets a trailing newline, and one extra is added after the last read
				// returns null; the parser sees the whole file regardless.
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
					// The ODBC driver name is used only when the matching driver entry has
					// DriverType 3, for the DSN recreate below.
					if(strDatabaseType.equals("mssql"))
						strOdbcDriverName = "SQL Server";
					else if(strDatabaseType.equals("oracle"))
						strOdbcDriverName = "";else if(strDatabaseType.equals("postgres"))
						strOdbcDriverName = "";

					while(noOfFields > 0)
					{
						startDriverIndex = driverParser.getStartIndex("DriverInfo", startDriverIndex, 0);
						endDriverIndex = driverParser.getEndIndex("DriverInfo", startDriverIndex, 0);
						// The first DriverInfo whose ServerType equals the database type, ignoring
						// case, supplies the URL, class name and driver type.
						if(driverParser.getValueOf("ServerType",startDriverIndex,endDriverIndex).equalsIgnoreCase(strDatabaseType))
						{
							strDriverURL = driverParser.getValueOf("DriverURL", startDriverIndex, endDriverIndex).trim();
							strDriverName = driverParser.getValueOf("DriverName", startDriverIndex, endDriverIndex).trim();
							strDriverType = driverParser.getValueOf("DriverType", startDriverIndex, endDriverIndex);
							// Type 3 drivers go through an ODBC DSN named after the cabinet; the
							// old DSN is deleted first so createDSN starts from a clean entry.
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
						if(rac == 'Y')
							strDriverURL = strDriverURL + "@" + cabparser.getValueOf("TNSNAME").trim();
						else	
							strDriverURL = strDriverURL + "@" + cabparser.getValueOf("IP").trim() + ":" + cabparser.getValueOf("Port").trim() +"/" + cabparser.getValueOf("Service").trim();
					} else if(strDatabaseType.equals("postgres"))
						strDriverURL = strDriverURL + "//" + cabparser.getValueOf("IP").trim() + ":" + cabparser.getValueOf("Port").trim() +"/" + cabName.toLowerCase(Locale.ENGLISH);
				}

				Class.forName(strDriverName);
				Connection con = null;
				try
				{
					if(strDatabaseType.equals("mssql"))
					{		
						// For SQL Server the database is passed as the DatabaseName property
						// rather than in the URL.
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
					// A null connection is treated the same as a failed connect, error -1021.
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
				// Runs only when the connection succeeded; the Comment must say "azure" for an
				// Azure server and "mssql" for any other SQL Server, otherwise -1033.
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
					// If the version query throws, the SQLException is only logged and adminError
					// keeps its value, so the association goes ahead.
					rs1.close();
                    stmt.close();
				}
				}
				catch(SQLException e)
				{
					
					DatabaseTransactionServer.writeErrorLog(null, null, "",
							e);
				}
				if(con != null)
					con.close();

				if(adminError == 0)
				{
					StringBuilder strOutputXml = new StringBuilder();
					XMLGenerator generator = new XMLGenerator();

					// New cabinets are inserted just before the closing CabinetList tag, so they
					// land after the existing entries.
					endIndex = toParse.getEndIndex("CabinetList", 0, 0);
					strOutputXml.append("<CabinetInfo>\n");
					strOutputXml.append(generator.writeValueOf("CabinetName", cabName));
					strOutputXml.append(generator.writeValueOf("UserName", cabparser.getValueOf("UserName").trim()));
					// The password is stored encoded in the server XML, while NGDBCabinetInfo
					// below gets the plain trimmed value.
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
					// The Comment is stored lowercased here; the copy handed to NGDBCabinetInfo
					// keeps its original case.
					strOutputXml.append(generator.writeValueOf("Comment", cabparser.getValueOf("Comment").trim().toLowerCase()));
					strOutputXml.append(generator.writeValueOf("DriverName", strDriverName));
					strOutputXml.append(generator.writeValueOf("DriverURL", strDriverURL));
					strOutputXml.append(generator.writeValueOf("TNSNAME", cabparser.getValueOf("TNSNAME").trim()));
					strOutputXml.append("\n</CabinetInfo>\n");

					if(adminError == 0)
					{
						// The server XML is written only after a successful test connection and a
						// passing version check, so a cabinet that cannot be reached is never
						// persisted.
						svrXml.insert(endIndex,strOutputXml.toString());
						ServerXML.setServerXML(svrXml.toString());
					}

					StringBuilder cabNameXml = new StringBuilder();
					cabNameXml.append(generator.writeValueOf("CabinetName", cabName));
					
					// The patch details and in-memory registration come after the XML is saved; a
					// failure below is only logged and does not undo the saved entry.
					SetPatchDetails(cabNameXml.toString());
					// Port defaults to 0 when it is not given
					String sport = null;
					try{
						// If reading Port throws, sport stays null and Integer.parseInt below
						// fails; that exception is logged and the in-memory registration is
						// skipped.
						sport = cabparser.getValueOf("Port", "0", true);
					}catch(JTSException ex)
					{
						DatabaseTransactionServer.writeErrorLog(null, null, "",
								ex);
					}
					try
					{
						// Missing Querytimeout, DriverType and CabinetType fall back to 300, 4 and
						// 'B'.
						NGDBCabinetInfo cabInfo = new NGDBCabinetInfo(cabName, strDatabaseType,Integer.parseInt(cabparser.getValueOf("Querytimeout","300",true)),strDriverURL,
								strDriverName,Integer.parseInt(cabparser.getValueOf("DriverType","4",true)),cabparser.getValueOf("Comment").trim(),cabparser.getCharOf("CabinetType",'B',true),strUserName,cabparser.getValueOf("UserPassword").trim(),strUserName,cabparser.getValueOf("IP").trim(),Integer.parseInt(sport),cabparser.getValueOf("TNSNAME").trim(),cabparser.getValueOf("Service").trim());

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
            // Any non-zero error is rethrown as JTSException; -1001 keeps the caught exception's
            // message, -1021 gets a fixed text and the others take the JTSAdminError text.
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
				// Same case-insensitive scan as in AssociateCabinet; -1 means the cabinet is not
				// in the server XML.
				startIndex = toParse.getStartIndex("CabinetInfo",startIndex,0);
				existingCabinet = toParse.getValueOf("CabinetName" , startIndex, 0 );
			}while(!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);
			if(startIndex == -1)
				adminError = -1019;
			else
			{
				endIndex = toParse.getEndIndex("CabinetInfo", startIndex, 0);
				String newXML = svrXml.toString();
				// startIndex points just past the opening tag, so subtracting 13, the length of
				// "<CabinetInfo>", cuts before it; endIndex plus 14, the length of
				// "</CabinetInfo>", skips the closing tag, so the whole cabinet block is dropped.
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
                // Only -1001 carries the caught exception's message; other codes use the
                // JTSAdminError text.
                if(adminError != -1001)
                    strErrorMessage = new JTSAdminError(adminError).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }
        }
        return generateXML("DissociateCabinet");
	}

	public String ChangeCabinetProperty(String strInputXML) throws JTSException
	{
		adminError = 0;
		strErrorMessage = null;
		XMLParser cabparser = new XMLParser(strInputXML);
		// After this, strInputXML holds only the inner CabinetInfo text, but every later value is
		// read from cabparser, which still holds the full input.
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
				// Same lookup as in DissociateCabinet; only an existing cabinet's block can be
				// replaced.
				startIndex = toParse.getStartIndex("CabinetInfo",startIndex,0);
				existingCabinet = toParse.getValueOf("CabinetName" , startIndex, 0 );
			}while(!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);
			if(startIndex == -1)
				adminError = -1019;
			else
			{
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

				if(noOfFields > 0)
				{
					int startDriverIndex = 0, endDriverIndex = 0;
					if(strDatabaseType.equals("mssql"))
						strOdbcDriverName = "SQL Server";
					else if(strDatabaseType.equals("oracle"))
						strOdbcDriverName = "";
					else if(strDatabaseType.equals("postgres"))
						strOdbcDriverName = "";

					while(noOfFields > 0)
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
					// IP:Port/Service and the postgres database name keeps its case.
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
						strDriverURL = strDriverURL + "//" + cabparser.getValueOf("IP").trim() + ":" + cabparser.getValueOf("Port").trim() +"/" + cabName;

					// DriverName and DriverURL are written only when DatabaseDriver.xml has at
					// least one DriverInfo; otherwise the block has neither.
					strOutputXml.append(generator.writeValueOf("DriverName", strDriverName));
					strOutputXml.append(generator.writeValueOf("DriverURL", strDriverURL));
				}                			
				strOutputXml.append("\n</CabinetInfo>\n"); 

				// A DSN failure, -1026, leaves the server XML unchanged.
				if(adminError == 0) 
				{
					String newXML = svrXml.toString();
					// Same 13 and 14 offsets as in DissociateCabinet: the old block, tags
					// included, is cut out and the regenerated block is spliced in at the same
					// position.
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
                // Same error mapping as DissociateCabinet, without the special -1021 text.
                if(adminError != -1001) 
                    strErrorMessage = new JTSAdminError(adminError).getMessage();
             
                 throw new JTSException(adminError, strErrorMessage);
            }
        }
        return generateXML("ChangeCabinetProperty");
	}
}
