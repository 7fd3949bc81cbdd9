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

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Properties;

/**
 * Admin services for patch records and JVM figures. Error state lives in instance fields, so each
 * service method resets it on entry.
 */
public class AdminService 
{
	int adminError = 0;

	String	strErrorMessage = null;

	private String	PropPath;

	public String SetPatchDetails(String strInputXML) throws JTSException
	{
		// Clears the error from any earlier call on this instance so it cannot be rethrown by this
		// call's finally block.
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

			// PatchDetails.xml is read from PropPath, then the server ini path, then the file
			// name, joined by the platform file separator.
			BufferedReader br = new BufferedReader(new FileReader(PropPath + System.getProperty("file.separator") + ServerProperty.getReference().getIniPath() + System.getProperty("file.separator") + "PatchDetails.xml"));	

			String str   = null;
			StringBuilder ptchXml = new StringBuilder();
			do
			{
				str 	= br.readLine();
				if(str!=null)
					ptchXml.append(str);
				// A newline is appended even on the final pass when readLine returned null, so the
				// built text always ends with one extra newline.
				ptchXml.append("\n");
			}while(str!=null);
			br.close();

			br = null;
			XMLParser ptchParse = new XMLParser(ptchXml.toString());
			String PatchName   = ptchParse.getValueOf("PatchName");
			String PatchReleasedDate = ptchParse.getValueOf("PatchReleasedDate");
			String PatchApplicationDate = ptchParse.getValueOf("PatchApplicationDate");
			String PatchContents = ptchParse.getValueOf("PatchContents");
			String PatchDescription = ptchParse.getValueOf("PatchDescription");


			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			int			startIndex = 0;
			String		strExistingCabinet;

			// Walks the CabinetInfo blocks of the server XML until one has a CabinetName equal to
			// the requested name, ignoring case, or until getStartIndex returns -1.
			do
			{
				startIndex			= toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet	= toParse.getValueOf("CabinetName", startIndex, 0);
			}while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			// -1019 is raised from the finally block once the try body ends.
			if(startIndex == -1)
			{
				adminError = -1019;
			}
			else
			{
				strUserName			= toParse.getValueOf("UserName", startIndex, 0);
				encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				// The stored password is decoded in two steps, image decoding first and then
				// JTSSecurity, and the bytes are read as UTF-8.
				byte[] decodedBytes = JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret));
				strUserSecretWord = new String(decodedBytes, "UTF-8");
				strDriverName		= toParse.getValueOf("DriverName", startIndex, 0);
				strDriverURL		= toParse.getValueOf("DriverURL", startIndex, 0);
				strDatabaseType		= toParse.getValueOf("DatabaseType", startIndex, 0);
			}

			// Any type other than mssql, oracle or postgres leaves dbType at 0, so the connection
			// goes through the user and password overload.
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
				// For mssql the database is chosen by the DatabaseName property, set to the
				// cabinet name, and the server charSet is passed along. The other types take the
				// database from the URL.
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
				// The row is inserted only when no existing PATCHNAME matches after trimming and
				// upper-casing both sides. Single quotes are doubled, so the name Ab'c is looked
				// up as 'AB''C'.
				rs = stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+PatchName.trim().toUpperCase().replace("'", "''")+"'");
				if(!rs.next())
				{
					// The mssql insert has no PatchId column and passes both dates as plain
					// strings.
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
					// On Oracle, PatchId comes from PATCHSEQ.NEXTVAL, and both dates must parse
					// with the format YYYY-MM-DD HH24:MI:SS.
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
				// This branch serves postgres and every unrecognised database type.
				rs = stmt.executeQuery("SELECT 1 FROM PDBPatchDetails WHERE UPPER(RTRIM(PATCHNAME)) = '"+PatchName.trim().toUpperCase().replace("'", "''")+"'");
				if(!rs.next())
				{
					// PatchId comes from nextval('PatchSeq'), and the dates go through
					// TO_TIMESTAMP with the same format as on Oracle.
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
			// Exceptions here are only logged and adminError stays as it was, so unless -1019 or
			// -1021 was set the method goes on to return the generated reply.
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		finally{
			// -1021 and any code other than -1001 take their message from JTSAdminError. -1001
			// keeps the message already stored from the caught exception.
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
	 * Returns every patch row, the patch count and the cabinet build version as GetPatchDetails
	 * output XML.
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

			// The reply is built only while no error code is set.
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
					// wasNull is read right after getString, so a NULL column is written as null
					// instead of being trimmed.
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
				// Only the first PDBCabinet row's BuildVersion is reported.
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
			// Any failure is reported as -1001 with the exception's own message, which the finally
			// block keeps.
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
	 * Reports heap figures in bytes and a thread count for the running JVM.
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
			  // totalMemory is the heap currently reserved by the JVM, not the part in use. Used
			  // heap is HeapSpace minus FreeHeapSpace.
			  strOutputBuffer.append(generator.writeValueOf("HeapSpace", String.valueOf(Runtime.getRuntime().totalMemory())));
			  strOutputBuffer.append(generator.writeValueOf("MaxHeapSize", String.valueOf(Runtime.getRuntime().maxMemory())));
			  strOutputBuffer.append(generator.writeValueOf("FreeHeapSpace", String.valueOf(Runtime.getRuntime().freeMemory())));
			  // This is the peak number of live threads, not the current number.
			  strOutputBuffer.append(generator.writeValueOf("NoOfThreads", String.valueOf(ManagementFactory.getThreadMXBean().getPeakThreadCount())));
			  strOutputBuffer.append("</JvmDetails>\n");				  
			  strOutputBuffer.append(generator.writeValueOf("Status", String.valueOf(0)));
		  }
		  catch (Exception e)
		  {
			  // On failure, Error and errorcode elements take the place of Status, and the reply
			  // is still closed below.
			  strOutputBuffer.append(generator.writeValueOf("Error", "Error in getting log details"));
			  strOutputBuffer.append(generator.writeValue("errorcode", e.getMessage()));
		  }
		  strOutputBuffer.append(generator.closeOutputFile(serviceName));
		  generator = null;

		  return strOutputBuffer.toString();
	}


}
