/*
 * Lists stored procedures, either the set that should exist or the set that does exist in a
 * cabinet. getAllProcList reads Procedure.xml under ngdbini and copies the DOCDB and/or ISRVR
 * section found inside the tag named by databaseType. getExistProcList queries the cabinet's
 * catalog and returns each object as a Name element. Both methods build their result in the shared
 * outputList and report failure through the errorCode field, which is checked in finally. Only the
 * cabinet-name constructor opens a ConnectionHandler, which getExistProcList uses.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class GetProcedureList
{
	public GetProcedureList (String cabinetName) throws JTSException
	{
		conHandler = new ConnectionHandler (cabinetName);
		cabinetType = conHandler.dbInfo.CabinetType;
		databaseType = conHandler.dbInfo.DatabaseType;
		outputList = new StringBuilder (100);
	}
	
	/**
	 * Sets no connection handler, so this form suits getAllProcList; an empty databaseType is
	 * rejected with -1012 after the fields are set.
	 */
	public GetProcedureList (String databaseType, char cabinetType) throws JTSException
	{
		this.cabinetType = cabinetType;
		this.databaseType = databaseType;
		if (databaseType.equals (""))
			throw new JTSException (-1012, "Illegal Parameters.");
		outputList = new StringBuilder (100);
	}
	
	public String getAllProcList () throws JTSException
	{
		try
		{
			OmniConfigLocator locator = OmniConfigLocator.getInstance();
			BufferedReader in;
			// Without a configured location, ngdbini is resolved under the working directory.
			if(locator.getStatus () == false)
			 in = new BufferedReader (new FileReader (System.getProperty ("user.dir") + File.separatorChar + "ngdbini" + File.separatorChar + "Procedure.xml"));
			else
			in = new BufferedReader (new FileReader (locator.getLocation ("Omni_Config_Location") + File.separatorChar + "ngdbini" + File.separatorChar + "Procedure.xml"));

			char[] buffer = null;
			while (true)
			{
				buffer = new char [1024];
				int charsRead = in.read (buffer, 0, 1024);
				if (charsRead == -1)
					break;
				outputList.append (buffer);
				buffer = null;
			}
			
			in.close ();
			XMLParser xmlparser = new XMLParser (outputList.toString ());
			// The bounds of the databaseType tag limit the later DOCDB/ISRVR lookups to that
			// database's section.
			int startIndex = xmlparser.getTagStartIndex (databaseType, 0, 0);
			int tagNameEndIndex = xmlparser.getTagEndIndex (databaseType, 0, 0);
			// The buffer held the raw file; it is replaced so that only the selected sections are
			// returned.
			outputList = new StringBuilder (100);
			// 'R' returns DOCDB only, 'I' returns ISRVR trimmed, and any other type returns both.
			if (cabinetType == 'R')
			{
				outputList.append ("<DOCDB>");
				outputList.append (xmlparser.getValueOf ("DOCDB", startIndex, tagNameEndIndex));
				outputList.append ("</DOCDB>");
			}
			else if (cabinetType == 'I')
			{
				outputList.append ("<ISRVR>");
				outputList.append (xmlparser.getValueOf("ISRVR", startIndex, tagNameEndIndex).trim());
				outputList.append ("</ISRVR>");
			}
			else
			{
				outputList.append ("<DOCDB>");
				outputList.append (xmlparser.getValueOf ("DOCDB", startIndex, tagNameEndIndex));
				outputList.append ("</DOCDB>");
				
				outputList.append ("<ISRVR>");
				outputList.append (xmlparser.getValueOf("ISRVR", startIndex, tagNameEndIndex));
				outputList.append ("</ISRVR>");
			}
		} 
		catch (Exception e)
		{			DatabaseTransactionServer.writeErrorLog (null, null, "", e);
			errorCode = -1001;
			errorMessage = e.getMessage ();
		}
		finally
		{
			if (errorCode != 0)
				throw new JTSException (errorCode, errorMessage);
		}
		return outputList.toString ();
	}
	
	public String getExistProcList () throws JTSException
	{
		try
		{
			Statement stmt = conHandler.getConnection ().createStatement ();
			String query = null;
			
			if (databaseType.equalsIgnoreCase ("MSSQL"))
				query = "Select * From Sysobjects Where xtype IN ('P', 'TR', 'FN')";
			else if (databaseType.equalsIgnoreCase ("ORACLE"))
				query = "Select object_Name From user_objects Where object_type in ('FUNCTION','PROCEDURE','PACKAGE','PACKAGEBODY', 'TRIGGER') AND status = 'VALID'";
			else
			{
				// Any other database type is treated as Postgres: it finds the PL/pgSQL language
				// oid, then lists functions in that language together with trigger names.
				ResultSet rs = stmt.executeQuery ("Select oid From PG_LANGUAGE Where Upper(Trim(Lanname)) = 'PLPGSQL'");
				if (rs != null && rs.next ())
					query = "Select proname From PG_PROC Where Prolang = " + rs.getInt (1)+" UNION select tgname from pg_trigger";
			}
			
			ResultSet rs = stmt.executeQuery (query);
			if (rs != null)
			{
				while (rs.next ())
				{
					outputList.append ("<Name>");
					outputList.append (rs.getString (1));
					outputList.append ("</Name>");
				}
			}
		} 
		catch (SQLException e)
		{			DatabaseTransactionServer.writeErrorLog (null, null, "", e);
			errorCode = -1001;
			errorMessage = e.getMessage ();
		}
		finally
		{
			// The connection is released whether or not the query failed, before any error is
			// rethrown.
			conHandler.freeConnection ();
			if (errorCode != 0)
				throw new JTSException (errorCode, errorMessage);
		}
		return outputList.toString ();
	}
	
	ConnectionHandler	conHandler;
	char				cabinetType;
	String				databaseType;
	StringBuilder		outputList;
	int					errorCode;
	String				errorMessage;
}
