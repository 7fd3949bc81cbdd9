/*
 * Drops a cabinet's database or tablespace on one of three server types (1 MSSQL, 2 Oracle, 3
 * Postgres). The constructor reads DatabaseDriver.xml from the server's ini path and keeps the
 * DriverInfo entry whose ServerType matches, storing driver URL, JDBC class, driver type and ODBC
 * name in fields. deleteCab then uses those fields to load the driver, connect to a database other
 * than the cabinet and issue the drop. When the entry's driver type is "3", an ODBC DSN for master
 * is recreated before connecting and removed again afterwards.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

public class Delete 
{
	public Delete (short serverType)
	{
		String serverName = null;
		XMLParser xmlparser = null;
		BufferedReader bufferedreader = null;
		StringBuilder iniBuilder = null;
		iniBuilder = new StringBuilder (25);
		this.serverType = serverType;
		iniBuilder.append (ServerProperty.getReference ().getIniPath());
		try
		{
			int dataRead = 0;
			char[] charBuff = null;
			bufferedreader = new BufferedReader (new FileReader (iniBuilder.toString () + File.separator + "DatabaseDriver.xml"));
			iniBuilder = new StringBuilder (50);
			while (true)
			{
				charBuff = new char [1024];
				dataRead = bufferedreader.read (charBuff, 0, 1024);
				if (dataRead == -1)
					break;
				iniBuilder.append (charBuff);
				charBuff = null;
			}
			xmlparser = new XMLParser (iniBuilder.toString ());
		}
		catch (Exception e)
		{			DatabaseTransactionServer.writeErrorLog (null, null, "", e);
		}
		finally
		{
			try 
			{
				bufferedreader.close ();
			}
			catch (Exception e)
			{				DatabaseTransactionServer.writeErrorLog (null, null, "", e);
			}
		}
		// An XML read failure is only logged above, so this line assumes the parser was built.
		int noOfFields = xmlparser.getNoOfFields ("DriverInfo");
		if (noOfFields > 0)
		{
			int startIndex = 0;
			int endIndex = 0;
			// A type code other than 1, 2 or 3 leaves serverName null, so no entry matches and the
			// loop below returns with all driver fields still null.
			switch (serverType)
			{
			case 1:
				serverName = "mssql";
				odbcDriverName = "SQL Server";
				break;
			case 2:
				serverName = "oracle";
				odbcDriverName = "";
				break;
			case 3:
				serverName = "postgres";
				odbcDriverName = "";
				break;
			}
			// Each pass uses up one of the counted DriverInfo entries; when none are left without
			// a match, the constructor returns early and the driver fields stay unset.
			while (true)
			{
				// no driver entry for this server type
				if (noOfFields-- <= 0)
					return;
				startIndex = xmlparser.getStartIndex ("DriverInfo", startIndex, 0);
				endIndex = xmlparser.getEndIndex ("DriverInfo", startIndex, 0);
				if (xmlparser.getValueOf ("ServerType", startIndex, endIndex).equalsIgnoreCase (serverName))
					break;
			}
			driverType = xmlparser.getValueOf ("DriverType", startIndex, endIndex);
			// Driver type "3" is the case that needs an ODBC DSN, which deleteCab builds and tears
			// down around its connection.
			if (driverType.equals ("3"))
				createDSN = true;
			driverURL = xmlparser.getValueOf ("DriverURL", startIndex, endIndex);
			jdbcDriverName = xmlparser.getValueOf ("DriverName", startIndex, endIndex);
		}
	}

	public boolean deleteCab (String cabinetName, String serverIP, int serverPort, String userName, String userPassword) throws JTSException
	{
		int errorCode = 0;
		Statement stmt = null;
		String errorMessage = null;
		Connection connection = null;
		boolean returnStatus = true;
		// Works on a local copy so the field keeps the template from the XML, and each call
		// rebuilds the URL from the same starting value.
		String driverURL = this.driverURL;
		try
		{
			cabinetName = cabinetName.replace("'", "''");
			Class.forName (jdbcDriverName);
			switch (serverType)
			{
			case 2:
				// For Oracle the URL comes from the cabinet's own properties rather than the
				// driver file.
				driverURL = ServerProperty.getReference ().getCabinetProperty (cabinetName).driverURL;
				connection = DriverManager.getConnection (driverURL, userName, userPassword);

				stmt = connection.createStatement ();
				// The two full-text index drops are best effort: a failure is logged and the
				// tablespace drop still runs.
				try
				{
					stmt.execute ("DROP INDEX FTSCATALOG");
				}
				catch (Exception excp)
				{
					DatabaseTransactionServer.writeErrorLog (null, null, "", excp);
				}
				try
				{
					stmt.execute ("DROP INDEX FTSVERSIONCATALOG");
				}
				catch (Exception excp)
				{
					DatabaseTransactionServer.writeErrorLog (null, null, "", excp);
				}
				stmt.execute ("Drop TableSpace " + quoteIdentifier (connection, cabinetName) + " Including Contents Cascade Constraints");
				break;
			case 1:
				// The DSN is deleted first so the create starts fresh; if the create fails, the
				// method returns false without connecting, and the finally block still deletes the
				// DSN.
				if(createDSN)
				{
					DSNOperation.deleteDSN ("master", odbcDriverName);
					returnStatus = DSNOperation.createDSN ("master", odbcDriverName, serverIP, userName, userPassword);
					if (!returnStatus)
						break;
				}
				if (driverType.equals ("4"))
				{
					String matchingString = "servername";
					int index = driverURL.toLowerCase ().indexOf (matchingString);
					if (index != -1)
					{
						String prefixString = driverURL.substring (0, index);
						String suffixString = driverURL.substring (index + matchingString.length ());
						driverURL = prefixString + serverIP + suffixString;
					}
				}
				else
					driverURL = driverURL + "master";
				Properties props = new Properties ();
				props.put ("user", userName);
				props.put ("password", userPassword);
				props.put ("DatabaseName", "master");
				connection = DriverManager.getConnection (driverURL, props);
				stmt = connection.createStatement ();
				stmt.execute ("Drop Database " + quoteIdentifier (connection, cabinetName));
				break;
			case 3:
				driverURL = driverURL + "//" + serverIP + ":" + serverPort + "/template1";
				connection = DriverManager.getConnection (driverURL, userName, userPassword);
				stmt = connection.createStatement ();
				stmt.execute ("Drop Database " + quoteIdentifier (connection, cabinetName));
				break;
			}
		}

		catch (SQLException e)
		{			DatabaseTransactionServer.writeErrorLog (null, null, "", e);
			// Each exception type maps to its own code: -1003 SQL, -1012 null pointer, -1013
			// missing driver, -1001 anything else.
			errorCode = -1003;
			errorMessage = e.getMessage ();
		}
		catch (NullPointerException e)
		{			DatabaseTransactionServer.writeErrorLog (null, null, "", e);
			errorCode = -1012;
			errorMessage = "Null Pointer Exception.";
		}
		catch (ClassNotFoundException e)
		{			DatabaseTransactionServer.writeErrorLog (null, null, "", e);
			errorCode = -1013;
			errorMessage = "Driver Not Found.";
		}
		catch (Exception e)
		{			DatabaseTransactionServer.writeErrorLog (null, null, "", e);
			errorCode = -1001;
			errorMessage = e.getMessage ();
		}
		finally
		{
			// Cleanup runs before the recorded error is rethrown as JTSException, so a false
			// return happens only when DSN creation fails.
			try 
			{
				if (stmt != null)
					stmt.close ();
				if (connection != null)
					connection.close ();
				if (createDSN)
					DSNOperation.deleteDSN ("master", odbcDriverName);
			}
			catch (Exception e)
			{
				DatabaseTransactionServer.writeErrorLog (null, null, "", e);
			}	
			stmt = null;
			connection = null;
			if (errorCode != 0)
				throw new JTSException (errorCode, errorMessage);
		}
		return returnStatus;
	}

	/**
	 * Quotes a name with the driver's identifier quote, or a double quote when the driver reports
	 * a blank one. It also folds case the way the database stores unquoted names. For example,
	 * with an upper-case store, cab"1 becomes "CAB""1".
	 */
	private static String quoteIdentifier (Connection connection, String name) throws SQLException
	{
		DatabaseMetaData meta = connection.getMetaData ();
		String quote = meta.getIdentifierQuoteString ();
		if (quote == null || quote.trim ().isEmpty ())
			quote = "\"";
		if (meta.storesUpperCaseIdentifiers ())
			name = name.toUpperCase (Locale.ROOT);
		else if (meta.storesLowerCaseIdentifiers ())
			name = name.toLowerCase (Locale.ROOT);
		return quote + name.replace (quote, quote + quote) + quote;
	}

	/**
	 * Filled by the constructor from the matching DriverInfo entry and read by deleteCab.
	 */
	private String driverURL, jdbcDriverName, odbcDriverName, driverType;
	private short serverType;
	private boolean createDSN;
}
