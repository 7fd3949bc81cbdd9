package com.garlevel.omni.jts;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * A PostgreSQL cabinet for the tests: its database is loaded from the home's postgres scripts, as
 * cabinet creation loads them behind the CD-key check, and it is associated through the admin
 * dispatch. The server settings come from PGHOST, PGPORT, PGUSER and PGPASSWORD.
 */
public final class CabinetFixture
{
	public static final String HOST = setting("PGHOST", "127.0.0.1");
	public static final String PORT = setting("PGPORT", "5432");
	public static final String USER = setting("PGUSER", "postgres");
	public static final String PASSWORD = setting("PGPASSWORD", "postgres");

	private CabinetFixture()
	{
	}

	private static String setting(String name, String dflt)
	{
		String value = System.getenv(name);
		return (value == null || value.isEmpty()) ? dflt : value;
	}

	public static Connection connect(String database) throws Exception
	{
		return DriverManager.getConnection("jdbc:postgresql://" + HOST + ":" + PORT + "/" + database.toLowerCase(), USER, PASSWORD);
	}

	/** Makes the cabinet database anew and loads the docdb scripts that Procedure.xml lists. */
	public static void createDatabase(String cabinet) throws Exception
	{
		try (Connection con = connect("postgres"); Statement stmt = con.createStatement())
		{
			stmt.execute("DROP DATABASE IF EXISTS " + cabinet.toLowerCase() + " WITH (FORCE)");
			stmt.execute("CREATE DATABASE " + cabinet.toLowerCase());
		}
		String docdb = new XMLParser(Files.readString(Path.of("ngdbini", "Procedure.xml"))).getValueOf("DocDB");
		XMLParser names = new XMLParser(docdb);
		try (Connection con = connect(cabinet); Statement stmt = con.createStatement())
		{
			int count = names.getNoOfFields("Name");
			String name = names.getFirstValueOf("Name");
			for (int i = 0; i < count; i++, name = names.getNextValueOf("Name"))
			{
				String script = Files.readString(Path.of("postgres", "docdb", name.trim()));
				String delimiter = name.contains("Tables") ? ";" : name.contains("Data") ? "~" : null;
				for (String statement : delimiter == null ? new String[] { script } : script.split(delimiter))
					if (!statement.replaceAll("--.*", "").trim().isEmpty())
						stmt.execute(statement);
			}
		}
	}

	/** Registers the cabinet's DataSource for JNDI and associates it: answers the admin reply. */
	public static String associate(String cabinet) throws Exception
	{
		String name = cabinet.toLowerCase();
		Files.writeString(Path.of("jndi", "jdbc.properties"), name + "/type=javax.sql.DataSource\n" + name + "/driver=org.postgresql.Driver\n"
				+ name + "/url=jdbc:postgresql://" + HOST + ":" + PORT + "/" + name + "\n" + name + "/user=" + USER + "\n" + name + "/password=" + PASSWORD + "\n",
				StandardOpenOption.APPEND);
		return DatabaseTransactionServer.executeAdmin("AssociateCabinet", "<AssociateCabinet_Input><AdminOption>AssociateCabinet</AdminOption><CabinetInfo><CabinetName>" + cabinet
				+ "</CabinetName><UserName>" + USER + "</UserName><UserPassword>" + PASSWORD + "</UserPassword><DatabaseType>postgres</DatabaseType><IP>" + HOST + "</IP><Port>" + PORT
				+ "</Port><CabinetType>B</CabinetType><Comment>postgres</Comment><Querytimeout>300</Querytimeout></CabinetInfo></AssociateCabinet_Input>");
	}

	/** createDatabase then associate, failing when the association does not answer status 0. */
	public static void create(String cabinet) throws Exception
	{
		createDatabase(cabinet);
		String reply = associate(cabinet);
		if (!"0".equals(new XMLParser(reply).getValueOf("Status")))
			throw new IllegalStateException(reply);
	}
}
