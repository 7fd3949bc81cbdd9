package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.admin.CabinetCreation.FileLoader;
import com.garlevel.omni.jts.admin.CabinetCreation.LoadProcedure;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

/**
 * Runs a cabinet's update scripts. The script named scriptName is the folder of that name in the
 * home's folder of the database type (where CreateCabinet finds its "misc" scripts); its files
 * run in name order.
 */
public class UpgradeCabinet
{
	public UpgradeCabinet()
	{
	}

	public boolean runUpdateScript(Connection con, String databaseType, String scriptName, char cabinetType, char flag) throws JTSException
	{
		return runUpdateScript(con, databaseType, scriptName, cabinetType, flag, ";");
	}

	/**
	 * flag 'Y' marks encoded script files, decoded as LoadProcedure does (postgres scripts are
	 * plain text). Each file is split on delimiter and run on con. Returns false when the folder
	 * holds no file; SQL failures throw -1003, anything else -1001.
	 */
	public boolean runUpdateScript(Connection con, String databaseType, String scriptName, char cabinetType, char flag,
			String delimiter) throws JTSException
	{
		boolean status = false;
		int errorCode = 0;
		String errorMessage = null;
		try
		{
			int serverType = 0;
			if (databaseType.equalsIgnoreCase("mssql"))
				serverType = 1;
			else if (databaseType.equalsIgnoreCase("oracle"))
				serverType = 2;
			else if (databaseType.equalsIgnoreCase("postgres"))
				serverType = 3;
			LoadProcedure ld = new LoadProcedure(serverType, cabinetType);
			String scriptPath = ld.getStrFilePath().toString() + File.separator + scriptName;
			FileLoader fld = new FileLoader(scriptPath);
			if (fld.loadFiles(scriptPath))
			{
				Statement stmt = con.createStatement();
				for (int procId = 0; procId < fld.getMaxProcedureId(); procId++)
				{
					String script = fld.getProcedure(procId, scriptPath, flag == 'Y' && serverType != 3);
					StringTokenizer st = new StringTokenizer(script, delimiter);
					while (st.hasMoreTokens())
					{
						String query = st.nextToken();
						if (query.trim().length() > 0)
							stmt.execute(query);
					}
				}
				stmt.close();
				status = true;
			}
		}
		catch (SQLException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			errorCode = -1003;
			errorMessage = e.getMessage();
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			errorCode = -1001;
			errorMessage = e.getMessage();
		}
		if (errorCode != 0)
			throw new JTSException(errorCode, errorMessage);
		return status;
	}
}
