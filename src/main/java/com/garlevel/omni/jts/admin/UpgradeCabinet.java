package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Runs a cabinet's update scripts: the file that Procedure.xml names in the tag scriptName, under
 * the database type, read from the docdb ('R') or isrvr ('I') folder of that type.
 */
public class UpgradeCabinet
{
	public boolean runUpdateScript(Connection con, String databaseType, String scriptName, char cabinetType, char flag) throws JTSException
	{
		return runUpdateScript(con, databaseType, scriptName, cabinetType, flag, ";");
	}

	/**
	 * flag 'Y' marks an encoded script, decoded as LoadProcedure decodes (never for postgres). The
	 * script is split on delimiter and run on con; a failing statement returns false, any other
	 * failure throws -1001.
	 */
	public boolean runUpdateScript(Connection con, String databaseType, String scriptName, char cabinetType, char flag,
			String delimiter) throws JTSException
	{
		try
		{
			OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
			String propPath = configInstance.getStatus() ? configInstance.getLocation("Omni_Config_Location") : System.getProperty("user.dir");
			XMLParser parser = new XMLParser(new String(Files.readAllBytes(Paths.get(propPath, ServerProperty.getReference().getIniPath(), "Procedure.xml"))));
			String fileName = parser.getValueOf(scriptName, parser.getStartIndex(databaseType, 0, 0), parser.getEndIndex(databaseType, 0, 0)).trim();
			String folder = (cabinetType == 'R') ? "docdb" : "isrvr";
			byte[] ac = Files.readAllBytes(Paths.get(propPath, databaseType.toLowerCase(Locale.ENGLISH), folder, fileName));
			String script = (!databaseType.equalsIgnoreCase("postgres") && flag == 'Y') ? JTSSecurity.decode(ac, "8859_1") : new String(ac);
			Statement stmt = con.createStatement();
			StringTokenizer st = new StringTokenizer(script.replace('\r', ' '), delimiter);
			while (st.hasMoreTokens())
				stmt.execute(st.nextToken());
			stmt.close();
		}
		catch (SQLException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			return false;
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			throw new JTSException(-1001, e.getMessage());
		}
		return true;
	}
}
