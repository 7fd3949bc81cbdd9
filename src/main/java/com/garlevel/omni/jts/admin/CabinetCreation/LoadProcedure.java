/*
 * Reads a list of SQL script file names from an XML descriptor, then loads those script files and
 * builds SQL that drops the matching database objects before they are recreated. The first
 * constructor fills only docdbProcList from a caller-given XML file. The second picks the "mssql",
 * "oracle" or "postgres" section of Procedure.xml and splits the names into DocDB and Isrvr lists
 * by cabinet type. A procId passed to getProcedure and getDropScript is a position in one of these
 * lists, bounded by getMaxProcedureId. All of these rely on the lists and strFilePath that
 * unloadProcedure sets to null.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.StringTokenizer;

public class LoadProcedure {

	/**
	 * Script file names for the DocDB part, in XML order; a procId indexes this list when the
	 * cabinet type is 'R'.
	 */
	private LinkedList docdbProcList;

	/**
	 * Script file names for the Isrvr part; the second constructor creates it only for cabinet
	 * types 'B', '7' and 'I'.
	 */
	private LinkedList imgdbProcList;

	/**
	 * Open only while getProcedure reads a file; its finally block resets it to null.
	 */
	private FileInputStream reader;

	/**
	 * Base directory that script names are appended to: fileDir as given, or the config directory
	 * plus separator plus server name, e.g. "/cfg/" + "oracle".
	 */
	private StringBuilder strFilePath;

	/**
	 * Selects the SQL dialect (1 mssql, 2 oracle, 3 postgres in the switches below); the first
	 * constructor leaves it 0.
	 */
	private int serverType;

	private char cabinetType;

	/**
	 * Cached oid of the plpgsql language, fetched on the first postgres drop script and reused by
	 * later calls on this instance; 0 means not fetched yet.
	 */
	int mnOID = 0;

	public LoadProcedure(String xmlPath, String fileDir) throws Exception {

		String tempStr = null;
		strFilePath = new StringBuilder(fileDir);
		BufferedReader breader;

		OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
		// With the config locator status false, the XML path is resolved against the working
		// directory, otherwise against "Omni_Config_Location".
		if (!configInstance.getStatus()) {
			breader = new BufferedReader(new FileReader(System.getProperty("user.dir")
					+ File.separatorChar + xmlPath));

		} else {
			breader = new BufferedReader(new FileReader(configInstance.getLocation("Omni_Config_Location")
				+ File.separatorChar + xmlPath));

		}

		StringBuilder xmlBuilder = new StringBuilder(200);
		char[] ac = null;
		// Reads the whole file in 1024-char chunks, appending only the i chars actually read
		// because the last chunk is usually partial.
		while (true) {
			ac = new char[1024];
			int i = breader.read(ac, 0, 1024);
			if (i == -1)
				break;
			xmlBuilder.append(ac, 0, i);
			ac = null;
		}
		breader.close();
		XMLParser xmlparser = new XMLParser(xmlBuilder.toString());
		// The first Name is fetched separately, so the pre-decrement loop runs count-1 times (3
		// names gives 2 passes); empty values are skipped, so the list can be shorter than the
		// count.
		int noOfFields = xmlparser.getNoOfFields("Name");
		tempStr = xmlparser.getFirstValueOf("Name");
		docdbProcList = new LinkedList();
		if (!tempStr.equals(""))
			docdbProcList.add(tempStr.trim());
		while (--noOfFields > 0) {
			tempStr = xmlparser.getNextValueOf("Name");
			if (!tempStr.equals(""))
				docdbProcList.add(tempStr.trim());
			tempStr = null;
		}
		xmlparser = null;
	}

	public LoadProcedure(int serverType, char cabinetType) throws Exception {

		String tempStr = null;
		String serverName = null;
		OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
		BufferedReader breader;

		strFilePath = new StringBuilder(25);

		String PropPath;
		if (!configInstance.getStatus()) {
			PropPath = System.getProperty("user.dir");

		} else {
			PropPath = configInstance.getLocation("Omni_Config_Location");
		}

		strFilePath.append(PropPath);
		strFilePath.append(File.separatorChar);

		this.serverType = serverType;
		this.cabinetType = cabinetType;

		switch (serverType) {

		case 1:
			serverName = "mssql";
			break;
		case 2:
			serverName = "oracle";
			break;
		case 3:
			serverName = "postgres";
			break;
		}

		strFilePath.append(serverName);

		// Procedure.xml is located at the config directory, then ServerProperty's ini path, then
		// the file name.
		breader = new BufferedReader(new FileReader(PropPath
		                                                + System.getProperty("file.separator")
		                                                + ServerProperty.getReference().getIniPath()
		                                                + System.getProperty("file.separator")
		                                                + "Procedure.xml"));

		StringBuilder xmlBuilder = new StringBuilder(200);
		char[] ac = null;
		while (true) {
			ac = new char[1024];
			int i = breader.read(ac, 0, 1024);
			if (i == -1)
				break;
			xmlBuilder.append(ac, 0, i);
			ac = null;
		}
		breader.close();

		XMLParser xmlparser = new XMLParser(xmlBuilder.toString());
		// The DocDB and Isrvr subsections are searched only between these bounds of the server
		// section.
		int startIndex = xmlparser.getStartIndex(serverName, 0, 0);
		int endIndex = xmlparser.getEndIndex(serverName, 0, 0);

		int docStartIndex = 0;
		int docEndIndex = 0;
		int imgStartIndex = 0;
		int imgEndIndex = 0;

		// 'B' and '7' fill both lists, 'I' only images, 'R' only DocDB; the Name that sits before
		// the subsection is added first, and for 'B'/'7' it goes to the DocDB list only.
		if (cabinetType == 'B' || cabinetType == '7') {
			docdbProcList = new LinkedList();
			imgdbProcList = new LinkedList();

			docStartIndex = xmlparser.getStartIndex("DocDB", startIndex, endIndex);
			docEndIndex = xmlparser.getEndIndex("DocDB", startIndex, endIndex);
			imgStartIndex = xmlparser.getStartIndex("Isrvr", startIndex, endIndex);
			imgEndIndex = xmlparser.getEndIndex("Isrvr", startIndex, endIndex);

			tempStr = xmlparser.getValueOf("Name", startIndex, docStartIndex);
			if (!tempStr.equals(""))
				docdbProcList.add(tempStr.trim());
		} else if (cabinetType == 'I') {
			imgdbProcList = new LinkedList();
			imgStartIndex = xmlparser.getStartIndex("Isrvr", startIndex, endIndex);
			imgEndIndex = xmlparser.getEndIndex("Isrvr", startIndex, endIndex);
			tempStr = xmlparser.getValueOf("Name", startIndex, imgStartIndex);
			if (!tempStr.equals(""))
				imgdbProcList.add(tempStr.trim());
		} else if (cabinetType == 'R') {
			docdbProcList = new LinkedList();
			docStartIndex = xmlparser.getStartIndex("DocDB", startIndex, endIndex);
			docEndIndex = xmlparser.getEndIndex("DocDB", startIndex, endIndex);

			tempStr = xmlparser.getValueOf("Name", startIndex, docStartIndex);
			if (!tempStr.equals(""))
				docdbProcList.add(tempStr.trim());
		}

		// Index pairs that the chosen cabinet type never set stay 0, so this block is skipped and
		// never touches a list that was not created.
		if (docStartIndex < docEndIndex) {
			int noOfFields = xmlparser.getNoOfFields("Name", docStartIndex,
					docEndIndex);
			tempStr = xmlparser.getFirstValueOf("Name", docStartIndex);
			if (!tempStr.equals(""))
				docdbProcList.add(tempStr.trim());
			while (--noOfFields > 0) {
				tempStr = xmlparser.getNextValueOf("Name");
				if (!tempStr.equals(""))
					docdbProcList.add(tempStr.trim());
			}
		}

		// Same counting scheme as above: one getFirstValueOf, then count-1 getNextValueOf calls.
		if (imgStartIndex < imgEndIndex) {
			int noOfFields = xmlparser.getNoOfFields("Name", imgStartIndex,
					imgEndIndex);
			tempStr = xmlparser.getFirstValueOf("Name", imgStartIndex);
			if (!tempStr.equals(""))
				imgdbProcList.add(tempStr.trim());
			while (--noOfFields > 0) {
				tempStr = xmlparser.getNextValueOf("Name");
				if (!tempStr.equals(""))
					imgdbProcList.add(tempStr.trim());
			}
		}

		xmlparser = null;
		reader = null;
		tempStr = null;
	}

	/**
	 * After this the lists and path are null, so the getters and script methods need a new
	 * instance.
	 */
	public void unloadProcedure() {

		docdbProcList = null;
		imgdbProcList = null;
		reader = null;
		strFilePath = null;
	}

	/**
	 * The returned size is one past the last valid procId; 'B', '7' and any other character give
	 * 0.
	 */
	public int getMaxProcedureId(char cabinetType) {

		if (cabinetType == 'R')
			return docdbProcList.size();
		else if (cabinetType == 'I')
			return imgdbProcList.size();
		else
			return 0;
	}

	/**
	 * Path is strFilePath + optional procedurePath + separator + file name, e.g. "/cfg/oracle" +
	 * "/Proc" + "/" + "a.sql"; a cabinet type other than 'R' or 'I' appends no name.
	 */
	public String getProcedure(int procId, String procedurePath,
			char cabinetType, boolean decrypt) {

		StringBuilder pathBuilder = new StringBuilder();
		String buf = new String();

		pathBuilder.append(strFilePath.toString());
		if (procedurePath != null) {
			pathBuilder.append(procedurePath);
		}
		pathBuilder.append(File.separatorChar);
		if (cabinetType == 'R') {
			pathBuilder.append((String) docdbProcList.get(procId));
		} else if (cabinetType == 'I') {
			pathBuilder.append((String) imgdbProcList.get(procId));
		}

		try	{
			File file = new File(pathBuilder.toString());
			reader = new FileInputStream(pathBuilder.toString());
			long len = file.length();
			// The whole file goes into an array sized from File.length, using one read call.
			byte ac[] = new byte[(int) len];
			reader.read(ac);
			// Decoding is applied only for non-postgres servers with decrypt set; otherwise the
			// bytes become a string in the platform default charset.
			if (serverType != 3 && decrypt) {
				buf = ServerProperty.encodeData(JTSSecurity.decode(ac,"8859_1"));
			} else {
				buf = ServerProperty.encodeData(new String(ac));
			}
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		} finally {
			// A failure while closing, including reader still being null after a failed open, is
			// logged rather than thrown.
			try {
				reader.close();
			} catch (Exception e) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			}
			reader = null;
		}
		// Carriage returns become spaces, so CRLF line endings end up as " \n".
		return buf.replace('\r', ' ');

	}

	/**
	 * Builds drop SQL for the script at procId: 'R' reads the DocDB list, any other type the Isrvr
	 * list. Server types other than 1 and 3 append nothing and yield encodeData of an empty
	 * string.
	 */
	public String getDropScript(int procId, Connection con, char cabType) throws SQLException {

		Statement stmt = con.createStatement();
		String strProcName = null;
		if (cabType == 'R')
		{
			strProcName = (String) docdbProcList.get(procId);
		}
		else
		{
			strProcName = (String) imgdbProcList.get(procId);
		}
		StringBuilder strBuff = new StringBuilder();
		StringBuilder strProcList = new StringBuilder();
		ResultSet rs = null;
		switch (serverType) {

		// The object name is the file name up to its first '.', e.g. "GetDoc.sql" gives GetDoc, so
		// names must contain a dot; one chained if/else drops it as procedure, trigger or function
		// (xtype FN, IF, TF), whichever exists.
		case 1:
			strBuff.append("if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[");
			strBuff.append(strProcName.substring(0, strProcName.indexOf(".")));
			strBuff.append("]') and OBJECTPROPERTY(id, N'IsProcedure') = 1) drop procedure [dbo].[");
			strBuff.append(strProcName.substring(0, strProcName.indexOf(".")));
			strBuff.append("]");
			strBuff.append(" else");
			strBuff.append(" if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[");
			strBuff.append(strProcName.substring(0, strProcName.indexOf(".")));
			strBuff.append("]') and OBJECTPROPERTY(id, N'IsTrigger') = 1) drop trigger [dbo].[");
			strBuff.append(strProcName.substring(0, strProcName.indexOf(".")));
			strBuff.append("]");
			strBuff.append(" else");
			strBuff.append(" if exists (select * from dbo.sysobjects where id = object_id(N'[dbo].[");
			strBuff.append(strProcName.substring(0, strProcName.indexOf(".")));
			strBuff.append("]') and xtype in (N'FN', N'IF', N'TF')) drop function [dbo].[");
			strBuff.append(strProcName.substring(0, strProcName.indexOf(".")));
			strBuff.append("]");
			break;
		case 3:
			try
			{
				if (mnOID == 0)
				{
					rs = stmt.executeQuery("Select oid From PG_LANGUAGE Where Upper(Trim(Lanname)) = 'PLPGSQL'");
					if (rs != null && rs.next())
						mnOID = rs.getInt(1);
					if (rs != null)
						rs.close();
				}
				// These trigger and function names get fixed drop statements that return at once,
				// bypassing the encodeData at the end.
				strProcName = strProcName.substring(0, strProcName.indexOf("."));
				if (strProcName.equalsIgnoreCase("TrigFTSDataFlag"))
				{
					strBuff.append("Drop TRIGGER if exists TrigFTSDataFlag ON PDBDocument cascade");
					return strBuff.toString();
				}
				if (strProcName.equalsIgnoreCase("TrigFTSsearch"))
				{
					strBuff.append("Drop TRIGGER if exists TrigFTSsearch ON pdbftsdata cascade");
					return strBuff.toString();
				}
				if (strProcName.equalsIgnoreCase("TrigParentFolder"))
				{
					strBuff.append("Drop TRIGGER if exists TrigParentFolder ON PDBDocumentContent cascade");
					return strBuff.toString();
				}
				if (strProcName.equalsIgnoreCase("maintrigfunparentfolder"))
				{
					strBuff.append("drop function if exists maintrigfunparentfolder() cascade");
					return strBuff.toString();
				}
				if (strProcName.equalsIgnoreCase("trigfuncftssearch"))
				{
					strBuff.append("drop function if exists trigfuncftssearch() cascade");
					return strBuff.toString();
				}
				if (strProcName.equalsIgnoreCase("trigfunparentfolder"))
				{
					strBuff.append("drop function if exists trigfunparentfolder() cascade");
					return strBuff.toString();
				}
				if (strProcName.equalsIgnoreCase("trigfunftsdataflag"))
				{
					strBuff.append("drop function if exists trigfunftsdataflag() cascade");
					return strBuff.toString();
				}
				if (strProcName.equalsIgnoreCase("trigfunftsdataflag"))
				{
					strBuff.append("drop function if exists trigfunftsdataflag() cascade");
					return strBuff.toString();
				}
				if (!strProcName.equalsIgnoreCase("maintrigparentfolder"))
				{
					// Each overload is collected as "name^argTypeOids ^" and dropped with its resolved type names
					PreparedStatement pstmt = con.prepareStatement("Select ProargTypes From PG_PROC Where Upper(Trim(Proname)) = Upper(Trim(?)) and Prolang = ?");
					pstmt.setString(1, strProcName);
					pstmt.setInt(2, mnOID);
					rs = pstmt.executeQuery();
					Statement stmt1 = con.createStatement();
					// proargtypes is a space-separated oid list, e.g. "23 25", stored as "name^23
					// 25 ^"; the space before '^' keeps an empty argument list as a token, so
					// names and argument lists stay paired.
					while (rs.next())
					{
						strProcList.append(strProcName);
						strProcList.append("^");
						strProcList.append(ServerProperty.encodeData(rs.getString(1)));
						strProcList.append(" ^");
					}
					rs.close();
					pstmt.close();
					// Tokens alternate between name and argument list, so each pass of this loop
					// consumes one overload with two nextToken calls.
					StringTokenizer stProcToken = new StringTokenizer(ServerProperty.encodeData(strProcList.toString()), "^");
					StringTokenizer stLocal = null;
					PreparedStatement ps = null;
					boolean firstToken = true;
					while (stProcToken.hasMoreTokens())
					{
						strBuff.append("Drop Function ");
						strBuff.append(ServerProperty.encodeData(stProcToken.nextToken()));
						strBuff.append("(");
						stLocal = new StringTokenizer(ServerProperty.encodeData(stProcToken.nextToken())); 
						firstToken = true;
						while (stLocal.hasMoreTokens())
						{
							// Each oid is resolved through pg_type; unknown oids are skipped, and
							// firstToken places the commas, e.g. "23 25" gives "Drop Function
							// name(int4,text);".
							ps = con.prepareStatement("Select typname From pg_type where oid =?");
							ps.setInt(1, Integer.parseInt(ServerProperty.encodeData(stLocal.nextToken())));
							rs = ps.executeQuery();
							if (rs.next())
							{
								if (!firstToken)
									strBuff.append(",");
								else
									firstToken = false;
								strBuff.append(ServerProperty.encodeData(rs.getString(1)));
							}
							rs.close();
							if (ps != null)
							{
								ps.close();
								ps = null;
							}
						}
						strBuff.append(")");
						strBuff.append(";");
					}
					stmt1.close();
				}
				else
				{
					strBuff.append("Drop TRIGGER if exists maintrigparentfolder ON pdbdocumentcontent cascade");
					return strBuff.toString();
				}
			}
			catch (SQLException e)
			{
				DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			}
			finally
			{
				stmt.close();
			}
			break;
		}

		stmt.close();
		return ServerProperty.encodeData(strBuff.toString());
	}

	/**
	 * Returns the same builder object, so appending to it changes the base path that getProcedure
	 * uses.
	 */
	public StringBuilder getStrFilePath() {
		return strFilePath;
	}
}
