/*
 * Tests that cabinet administration requests, sent through DatabaseTransactionServer.executeAdmin,
 * really change the PostgreSQL server reached through CabinetFixture, by reading the database
 * catalog or cabinet tables afterwards. cabinetRequest builds the XML envelope shared by the
 * create and delete requests, and databaseExists checks the outcome in pg_database. licenseArgs
 * and licenceRows feed the licence tool and read back what it wrote. The licence test must run
 * PRTCreateCabinet before the tool, and the short-argument test runs the tool in a separate JVM so
 * that its exit code and console output can be checked.
 */
package com.garlevel.omni.jts.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlevel.omni.jts.CabinetFixture;
import com.garlevel.omni.jts.admin.CabinetCreation.CreateLicense;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Cabinet creation behind the CD-key check, cabinet deletion and the licence tool. */
class CabinetCreationTest
{
	static boolean databaseExists(String cabinet) throws Exception
	{
		// The catalog pg_database lists every database on the server, so it is read from the
		// maintenance database "postgres" rather than from the cabinet itself.
		try (Connection con = CabinetFixture.connect("postgres"); PreparedStatement ps = con.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?"))
		{
			// The name is matched in lower case, the form PostgreSQL stores for unquoted
			// identifiers, so "CabKeyCab" is looked up as "cabkeycab".
			ps.setString(1, cabinet.toLowerCase());
			try (ResultSet rs = ps.executeQuery())
			{
				// The query returns at most one row, so a row being present means the database
				// exists.
				return rs.next();
			}
		}
	}

	/**
	 * Both the root element and AdminOption are named after the option, and the option-specific
	 * tags in more go just before the closing tag; "DeleteCabinet" with an empty more gives
	 * <DeleteCabinet_Input>…</DeleteCabinet_Input> holding only the connection fields.
	 */
	static String cabinetRequest(String option, String cabinet, String more)
	{
		return "<" + option + "_Input><AdminOption>" + option + "</AdminOption><CabinetName>" + cabinet + "</CabinetName><DataBaseType>postgres</DataBaseType><IP>" + CabinetFixture.HOST
				+ "</IP><Port>" + CabinetFixture.PORT + "</Port><UserName>" + CabinetFixture.USER + "</UserName><UserPassword>" + CabinetFixture.PASSWORD + "</UserPassword>" + more + "</" + option + "_Input>";
	}

	@Test
	void createCabinetIsRefusedByTheKeyCheck() throws Exception
	{
		// The CD key is built to fail the check: the reply must carry a MainCode, and no database
		// may have been left behind.
		String reply = DatabaseTransactionServer.executeAdmin("CreateCabinet", cabinetRequest("CreateCabinet", "CabKeyCab",
				"<CabinetType>B</CabinetType><Comment>postgres</Comment><CDKey>nwgnejQUJDREVGR0hJSktMTU5PUA==Zx9-ab/12:3Kq0-77Hq</CDKey>"));
		assertFalse(new XMLParser(reply).getValueOf("MainCode").isEmpty(), reply);
		assertFalse(databaseExists("CabKeyCab"));
	}

	@Test
	void deleteCabinetDropsTheDatabase() throws Exception
	{
		CabinetFixture.createDatabase("CabDelCab");
		// The first delete answers Status 0 and the database is gone; the second, on a database
		// that no longer exists, must answer MainCode -1003 rather than succeed again.
		String reply = DatabaseTransactionServer.executeAdmin("DeleteCabinet", cabinetRequest("DeleteCabinet", "CabDelCab", ""));
		assertEquals("0", new XMLParser(reply).getValueOf("Status"), reply);
		assertFalse(databaseExists("CabDelCab"));
		reply = DatabaseTransactionServer.executeAdmin("DeleteCabinet", cabinetRequest("DeleteCabinet", "CabDelCab", ""));
		assertEquals("-1003", new XMLParser(reply).getValueOf("MainCode"), reply);
	}

	/**
	 * Twenty-two positional arguments: the licence count goes at index 2, flexibility at 16, trail
	 * days at 17 and the environment type last at 21, with the rest held fixed for every call.
	 */
	static String[] licenseArgs(String cabinet, int licences, int flexibility, int trailDays, String envType)
	{
		return new String[] { "3", cabinet, String.valueOf(licences), CabinetFixture.HOST, CabinetFixture.PORT, CabinetFixture.USER, CabinetFixture.PASSWORD,
				"10", "2", "3", "4", "5", "5", "1", "1", "1", String.valueOf(flexibility), String.valueOf(trailDays), "ISO8859_1", "Client1", "DocApp", envType };
	}

	/**
	 * Each row becomes its columns joined by "|" and closed with ";", taken from the three tables
	 * in a fixed order. The encrypted columns are reduced to IS NOT NULL, which the driver returns
	 * as "t" or "f", so the result does not depend on the ciphertext.
	 */
	static String licenceRows(String cabinet) throws Exception
	{
		StringBuilder rows = new StringBuilder();
		try (Connection con = CabinetFixture.connect(cabinet); Statement stmt = con.createStatement())
		{
			for (String query : new String[] { "SELECT FlexibilityCount, EncrFlexibilityCount IS NOT NULL FROM PDBCabinet",
					"SELECT ApplicationIndex, ApplicationName, MaxNoOfUTypeUsers, ConcurrentNoOfUTypeUsers, EnvironmentType, EncrMaxNoOfUTypeUsers IS NOT NULL FROM PDBApplicationLicenseDetails",
					"SELECT LicenseType, NoOfTrailDays, EncrCabinetCreationDate IS NOT NULL FROM PDBEvaluationInfo" })
				try (ResultSet rs = stmt.executeQuery(query))
				{
					while (rs.next())
						for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
							rows.append(rs.getString(i)).append(i < rs.getMetaData().getColumnCount() ? "|" : ";");
				}
		}
		return rows.toString();
	}

	@Test
	void createLicenseInsertsThenUpdatesTheLicenceRows() throws Exception
	{
		CabinetFixture.createDatabase("CabLicCab");
		try (Connection con = CabinetFixture.connect("CabLicCab"); Statement stmt = con.createStatement())
		{
			// PRTCreateCabinet is run first so that the cabinet rows the licence tool writes to
			// are in place.
			stmt.execute("SELECT PRTCreateCabinet('CabLicCab', 'B', null, 2, 'N', 0, null, 'N', '1', 'PC1')");
		}
		CreateLicense.main(licenseArgs("CabLicCab", 20, 7, 0, "Production"));
		// One row per table: flexibility 7 with its encrypted copy set, application 1 "DocApp"
		// with 20 users and environment Production, and licence type L with 0 trail days.
		assertEquals("7|t;1|DocApp|20|10|Production|t;L|0|t;", licenceRows("CabLicCab"));
		// A second run on the same cabinet must update those rows, not add new ones: there is
		// still one row per table, now holding 30 users, flexibility 9, environment Test and type
		// E with 4 trail days.
		CreateLicense.main(licenseArgs("CabLicCab", 30, 9, 4, "Test"));
		assertEquals("9|t;1|DocApp|30|10|Test|t;E|4|t;", licenceRows("CabLicCab"));
	}

	@Test
	void createLicenseWithTooFewArgumentsExitsQuietly() throws Exception
	{
		// The child JVM is started from the running JVM's own java binary and classpath, so it
		// sees the same classes as this test.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp", System.getProperty("java.class.path"),
				CreateLicense.class.getName()));
		// Only the first 21 of the 22 arguments are passed, leaving out the environment type.
		command.addAll(List.of(licenseArgs("CabLicCab", 20, 7, 0, "Production")).subList(0, 21));
		// Standard error is merged into standard output so that one read catches anything printed
		// on either stream.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		// A JVM started with JAVA_TOOL_OPTIONS set prints a notice about it on standard error,
		// which would make the output non-empty whatever the tool did.
		builder.environment().remove("JAVA_TOOL_OPTIONS");
		Process process = builder.start();
		// The output is read to its end before waitFor, so the child cannot block on a full pipe
		// while the test waits for it to exit.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, process.waitFor());
		assertTrue(output.isEmpty(), output);
	}
}
