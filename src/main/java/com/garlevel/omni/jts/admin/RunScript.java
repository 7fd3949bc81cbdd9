/*
 * Runs a script against a cabinet's connection; any failure sets status false and is rethrown as
 * JTSException with code -1003 for SQL errors and -1001 otherwise.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public class RunScript 
{
	public boolean runUpdateScript (String cabinetName, String script) throws JTSException
	{
		try
		{
			ConnectionHandler conHandler = new ConnectionHandler (cabinetName);
			Connection connection = conHandler.getConnection ();
			try
			{
			Statement stmt = connection.createStatement ();
			try
			{
			// Each ';'-separated piece runs in order on one statement; the first failing piece
			// stops the rest, and the statement and connection are still closed.
			StringTokenizer st = new StringTokenizer (script, ";");
			while (st.hasMoreTokens ())
				stmt.execute (st.nextToken ());
			}
			finally
			{
			stmt.close ();
			}
			}
			finally
			{
			connection.close ();
			}
		} 
		catch (SQLException e)
		{
			status = false;
			DatabaseTransactionServer.writeErrorLog (cabinetName, null, "", e);
			errorCode = -1003;
			errorMessage = e.getMessage ();
		}
		catch (Exception e)
		{
			status = false;
			DatabaseTransactionServer.writeErrorLog (cabinetName, null, "", e);
			errorCode = -1001;
			errorMessage = e.getMessage ();
		}
		finally
		{
			if (errorCode != 0)
				throw new JTSException (errorCode, errorMessage);
		}
		return status;
	}
	
	boolean	status = true;
	int errorCode;
	String errorMessage;
}
