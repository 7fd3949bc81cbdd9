/*
 * Exercises Compile, RunScript, the global and existing procedure lists and UpgradeCabinet through
 * executeAdmin on one PostgreSQL cabinet. setUp fills the cabinet with groups, global indexes, a
 * data class and four stored-search folders in DDT_1, swaps the home's application and criteria
 * files for two-application versions, then runs UpgradeCabinet once and keeps its reply in
 * upgraded; restore writes the original files back. The upgrade tests read the rows that single
 * run wrote and parse the JSON stored in Field_4, while the procedure tests compare pg_proc oids
 * before and after Compile to see which functions were recreated.
 */
package com.garlevel.omni.jts.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlevel.omni.jts.CabinetFixture;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Compile, RunScript, the procedure lists and UpgradeCabinet through the admin dispatch on one
 * PostgreSQL cabinet. The cabinet holds two stored searches and the home two web applications;
 * the upgrade that converts them runs once, before the tests.
 */
class ProcedureAndUpgradeTest
{
	static final String CABINET = "ProcUpCab";
	static final Path APPLICATIONS = Path.of("ngdbini", "odwebini", "ApplicationConfiguration.xml");
	static final Path CRITERIA = Path.of("ngdbini", "odwebini", "Criteria.xml");
	/**
	 * Tags shared by both applications; additionalDocDataclass names Invoice, which
	 * aDataClassIsFoundWhateverTheCaseOfItsName expects resolved to data class 7.
	 */
	static final String APPLICATION_TAGS = "<CabinetName>" + CABINET + "</CabinetName><Comments/><Title/><loginOption>UserName</loginOption><ExtLoginOption/>"
			+ "<UserName>supervisor</UserName><UserPassword/><restrictOption/><ServerIPs/><Encryption-Enabled/><Encrypted-Fields/><configType/><IntegrationType/>"
			+ "<SearchOption/><OrderBy>2</OrderBy><SortOrder/><enableCustomSort/><strClassName/><strMethodName/><DisplayType>D</DisplayType><enableAddDocument/>"
			+ "<BatchSize/><additionalDocDataclass>Invoice</additionalDocDataclass><additionalDocNameList/><MenuBar/><enableVersion/><PrintEnable/>"
			+ "<AnnotationDisplay/><ToolBarFlag/><EditAnnotationOption/><WinSize/><TotalNoOfRecordToFetch/><dataBaseType/><jtsPort/><jtsIp/><SiteId>1</SiteId><OpenFileOption/>";
	static String applications;
	static String criteria;
	static String upgraded;

	@BeforeAll
	static void setUp() throws Exception
	{
		new DatabaseTransactionServer().init();
		CabinetFixture.create(CABINET);
		try (Connection con = CabinetFixture.connect(CABINET); Statement stmt = con.createStatement())
		{
			stmt.execute("INSERT INTO PDBCabinet (CabinetName) VALUES ('ProcUpCab')");
			// Groups 1 and 10 exist, so folder 103's group 99 has no name, and of the two date
			// indexes only 6 belongs to the Invoice data class.
			stmt.execute("INSERT INTO PDBGroup VALUES (1, 'Everyone'), (10, 'Auditors')");
			stmt.execute("INSERT INTO PDBGlobalIndex (DataFieldIndex, DataFieldName, DataFieldType, Pickable) VALUES (5, 'DueDate', 'D', 'N'), (6, 'Due', 'D', 'N')");
			stmt.execute("INSERT INTO PDBDataDefinition (DataDefIndex, DataDefName) VALUES (7, 'Invoice')");
			stmt.execute("INSERT INTO PDBDataFieldsTable (DataDefIndex, DataFieldIndex) VALUES (7, 6)");
			stmt.execute("INSERT INTO PDBFolder (FolderIndex, Name, ACL) VALUES (101, 'Due in February', 'G10#111111111,'), (102, 'Default Document Search', 'G1#111111111,'), "
					+ "(103, 'Due by March', 'G99#111111111,'), (104, 'Unsaved search', 'G1#111111111,')");
			// Folder 101's search is a global-index date range on field 5 with both ends given day
			// first.
			stmt.execute("INSERT INTO DDT_1 VALUES (101, 'F', 0, 'Due in February', 'Criteria', 'Search', '<SearchCriteria name=\"Due in February\" type=\"Document\" "
					+ "includesubfolder=\"false\" lookinfolderid=\"0\" lookinfoldername=\"ProcUpCab\"><Search type=\"GlobalIndex\" display=\"true\">"
					+ "<Operations>{\"Fields\":\"DueDate#5#D#x#Between#01/02/2020#28/02/2020\"}</Operations></Search></SearchCriteria>')");
			stmt.execute("INSERT INTO DDT_1 VALUES (102, 'F', 0, 'Default Document Search', 'Configuration', 'Search', '<SearchCriteria name=\"Default Document Search\" "
					+ "type=\"Document\" includesubfolder=\"true\" lookinfolderid=\"0\" lookinfoldername=\"ProcUpCab\"><Search type=\"General\" display=\"true\">"
					+ "<Operations>{\"Name\":\"Y\"}</Operations></Search></SearchCriteria>')");
			// Folder 103's search mixes a keyword, a data-class range on field 6 with no start,
			// and a global-index entry for field 8, which is not in PDBGlobalIndex, followed by a
			// range on field 5 with no start.
			stmt.execute("INSERT INTO DDT_1 VALUES (103, 'F', 0, 'Due by March', 'Criteria', 'Search', '<SearchCriteria name=\"Due by March\" type=\"Document\" "
					+ "includesubfolder=\"false\" lookinfolderid=\"0\" lookinfoldername=\"ProcUpCab\"><Search type=\"General\" display=\"true\"><Operations>{\"Keyword\":\"Unlisted\"}</Operations></Search>"
					+ "<Search type=\"DataClass\" display=\"true\"><Operations>{\"DataClassName\":\"Invoice#7\",\"Advanced\":\"N\",\"Fields\":\"Due#6#D#x#Between##31/03/2020\"}</Operations></Search>"
					+ "<Search type=\"GlobalIndex\" display=\"true\"><Operations>{\"Fields\":\"Gone#8#S#x#Equals#v$DueDate#5#D#x#Between##31/03/2020\"}</Operations></Search></SearchCriteria>')");
			// A folder with NULL criteria, which the upgrade records as already updated.
			stmt.execute("INSERT INTO DDT_1 VALUES (104, 'F', 0, 'Unsaved search', 'Criteria', 'Search', NULL)");
		}
		// The original files are kept in memory so restore can write them back after all tests.
		applications = Files.readString(APPLICATIONS);
		criteria = Files.readString(CRITERIA);
		Files.writeString(APPLICATIONS, "<ApplicationConfiguration><Application><Application-Name>AppOne</Application-Name>" + APPLICATION_TAGS
				+ "</Application><Application><Application-Name>AppTwo</Application-Name>" + APPLICATION_TAGS + "</Application></ApplicationConfiguration>");
		// Criteria ties AppOne to the Invoice data class; AppTwo has no entry.
		Files.writeString(CRITERIA, "<Criteria><Application><Application-Name>AppOne</Application-Name><DataClassName>Invoice</DataClassName></Application></Criteria>");
		// The single upgrade run every upgrade test checks; its reply is kept for the status
		// assertion.
		upgraded = admin("UpgradeCabinet", "");
	}

	@AfterAll
	static void restore() throws Exception
	{
		Files.writeString(APPLICATIONS, applications);
		Files.writeString(CRITERIA, criteria);
	}

	static String admin(String option, String body)
	{
		// Every request names CABINET right after AdminOption, so callers pass only the job's own
		// tags.
		return DatabaseTransactionServer.executeAdmin(option, "<" + option + "_Input><AdminOption>" + option + "</AdminOption><CabinetName>" + CABINET
				+ "</CabinetName>" + body + "</" + option + "_Input>");
	}

	/** Status of a reply, or MainCode of an error reply. */
	static String code(String reply)
	{
		// An Exception element in the reply selects MainCode, otherwise Status is read.
		return new XMLParser(reply).getValueOf(reply.contains("<Exception>") ? "MainCode" : "Status");
	}

	static String query(String sql) throws Exception
	{
		try (Connection con = CabinetFixture.connect(CABINET); ResultSet rs = con.createStatement().executeQuery(sql))
		{
			StringBuilder rows = new StringBuilder();
			while (rs.next())
				rows.append(rows.length() == 0 ? "" : "|").append(rs.getString(1));
			return rows.toString();
		}
	}

	static Map<String, String> procedureOids() throws Exception
	{
		Map<String, String> oids = new HashMap<String, String>();
		// Maps each function whose name starts with prt to its oid from "name=oid" rows; Compile
		// is detected by a recreated function getting a new oid.
		for (String row : query("SELECT proname || '=' || oid FROM pg_proc WHERE proname LIKE 'prt%'").split("\\|"))
			oids.put(row.split("=")[0], row.split("=")[1]);
		return oids;
	}

	@Test
	void globalProcedureListComesFromProcedureXml()
	{
		String reply = admin("GetGlobalProcedureList", "<DatabaseType>postgres</DatabaseType><CabinetType>B</CabinetType>");
		assertEquals("0", code(reply));
		XMLParser parser = new XMLParser(reply);
		// The DOCDB and ISRVR elements each hold the script names listed for that part.
		assertTrue(parser.getValueOf("DOCDB").contains("<Name>PRTTables.sql</Name>"));
		assertTrue(parser.getValueOf("DOCDB").contains("<Name>PRTGetLocale.sql</Name>"));
		assertTrue(parser.getValueOf("ISRVR").contains("<Name>ISTables.sql</Name>"));
	}

	@Test
	void existingProcedureListComesFromTheCabinet() throws Exception
	{
		// The cabinet's database name is lower case; counting its sessions before and after shows
		// the listing leaves no connection open.
		String connections = "SELECT count(*) FROM pg_stat_activity WHERE datname = 'procupcab'";
		String before = query(connections);
		String reply = admin("GetExistingProcedureList", "");
		assertEquals("0", code(reply));
		assertTrue(reply.contains("<Name>prtconnectcabinet</Name>"));
		assertTrue(reply.contains("<Name>prtgetlocale</Name>"));
		assertEquals(before, query(connections));
	}

	@Test
	void compileRecreatesTheListedProceduresOrAll() throws Exception
	{
		Map<String, String> before = procedureOids();
		// Per the checks below, the list 4,6 recreates prtconnectcabinet and prtprocesslocks while
		// prtgetlocale keeps its oid.
		assertEquals("0", code(admin("Compile", "<ProcedureList>4,6</ProcedureList>")));
		Map<String, String> byIds = procedureOids();
		assertNotEquals(before.get("prtconnectcabinet"), byIds.get("prtconnectcabinet"));
		assertNotEquals(before.get("prtprocesslocks"), byIds.get("prtprocesslocks"));
		assertEquals(before.get("prtgetlocale"), byIds.get("prtgetlocale"));
		// All recreates every prt function: the set of names is unchanged and every oid differs
		// from the one after the 4,6 run.
		assertEquals("0", code(admin("Compile", "<ProcedureList>All</ProcedureList>")));
		Map<String, String> all = procedureOids();
		assertEquals(byIds.keySet(), all.keySet());
		for (String name : all.keySet())
			assertNotEquals(byIds.get(name), all.get(name), name);
	}

	@Test
	void runScriptRunsEachStatement() throws Exception
	{
		// Three statements split on ';' each run, so the table exists and holds both rows.
		String reply = admin("RunScript", "<Script>CREATE TABLE ScriptRun (a integer); INSERT INTO ScriptRun VALUES (1); INSERT INTO ScriptRun VALUES (2)</Script>");
		assertEquals("0", code(reply));
		assertEquals("1|2", query("SELECT a FROM ScriptRun ORDER BY a"));
	}

	@Test
	void upgradeCabinetConvertsTheStoredSearchesAndAddsTheWebApplications() throws Exception
	{
		assertEquals("0", code(upgraded));
		// Folders 101 and 102 get a display name in Field_1 and a search kind in Field_2; 102's
		// name becomes Document Search.
		assertEquals("Due in February=SaveSearchCreteria - Document|Document Search=SearchConfiguration - Document",
				query("SELECT Field_1 || '=' || Field_2 FROM DDT_1 WHERE FoldDocIndex IN (101, 102) ORDER BY FoldDocIndex"));
		// Each application becomes a folder commented WebApiConfiguration with its own DDT_1 row
		// named after it.
		assertEquals("AppOne=WebApiConfiguration|AppTwo=WebApiConfiguration", query("SELECT Name || '=' || Comment FROM PDBFolder WHERE Name LIKE 'App%' ORDER BY Name"));
		assertEquals("AppOne|AppTwo", query("SELECT Field_1 FROM DDT_1 WHERE FoldDocIndex IN (SELECT FolderIndex FROM PDBFolder WHERE Name LIKE 'App%') ORDER BY 1"));
		// Five rows are marked UPDATED, and folder 104's NULL criteria is logged as already
		// updated.
		assertEquals("5", query("SELECT count(*) FROM PDBUpdateStatus WHERE Status = 'UPDATED'"));
		assertEquals("Already updated for FoldDocFlag = F AND FoldDocIndex = 104", query("SELECT StatusMessage FROM PDBUpdateStatus WHERE Status = 'ALREADY UPDATED'"));
	}

	@Test
	void aFailingUpdateScriptAnswers1029() throws Exception
	{
		// Replaces the shipped update script with a failing insert to get -1029, and the finally
		// block restores it.
		Path script = Path.of("postgres", "docdb", "PRTUpdateScript.sql");
		String shipped = Files.readString(script);
		Files.writeString(script, "INSERT INTO NoSuchTable VALUES (1)");
		try
		{
			assertEquals("-1029", code(admin("UpgradeCabinet", "")));
		}
		finally
		{
			Files.writeString(script, shipped);
		}
	}

	@Test
	void anUnknownProcedureIdAnswers1001()
	{
		// A procedure id with no entry answers -1001.
		assertEquals("-1001", code(admin("Compile", "<ProcedureList>99</ProcedureList>")));
	}

	@Test
	void aGlobalIndexDateRangeKeepsItsEnd() throws Exception
	{
		// Day-first dates become month-first, both ends are joined by '#' in fieldValue, and the
		// end is repeated in endDate.
		JSONObject field = new JSONObject(query("SELECT Field_4 FROM DDT_1 WHERE FoldDocIndex = 101")).getJSONObject("outputSearchConfig")
				.getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(0);
		assertEquals("02/01/2020#02/28/2020", field.getString("fieldValue"));
		assertEquals("02/28/2020", field.getString("endDate"));
	}

	@Test
	void aRangeWithNoStartAndUnlistedKeywordsGroupsAndIndexesAreConverted() throws Exception
	{
		JSONObject converted = new JSONObject(query("SELECT Field_4 FROM DDT_1 WHERE FoldDocIndex = 103"));
		JSONObject fields = converted.getJSONObject("outputSearchConfig").getJSONObject("inputFields");
		// The entry for the unlisted field 8 keeps its value "v", and the range with no start
		// keeps a leading '#' before its end.
		assertEquals("v", fields.getJSONArray("globalIndex").getJSONObject(0).getString("fieldValue"));
		assertEquals("#03/31/2020", fields.getJSONArray("globalIndex").getJSONObject(1).getString("fieldValue"));
		assertEquals("03/31/2020", fields.getJSONArray("globalIndex").getJSONObject(1).getString("endDate"));
		assertEquals("\u001603/31/2020", fields.getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(0).getString("fieldValue"));
		// The keyword Unlisted is not carried over, and group 99, which PDBGroup lacks, gets an
		// empty name.
		assertEquals(0, fields.getJSONArray("keywords").length());
		assertEquals("", converted.getJSONObject("searchConfig").getJSONObject("settings").getJSONArray("groups").getJSONObject(1).getString("name"));
	}

	@Test
	void aTwoDigitGroupIdIsKept() throws Exception
	{
		// Folder 101's ACL is rewritten with entries for groups 1 and 10, and group 10 keeps its
		// two-digit id in the settings.
		assertEquals("G1#000000000,G10#011110011,", query("SELECT ACL FROM PDBFolder WHERE FolderIndex = 101"));
		JSONArray groups = new JSONObject(query("SELECT Field_4 FROM DDT_1 WHERE FoldDocIndex = 101")).getJSONObject("searchConfig")
				.getJSONObject("settings").getJSONArray("groups");
		assertEquals("Auditors", groups.getJSONObject(1).getString("name"));
		assertEquals(10, groups.getJSONObject(1).getInt("id"));
	}

	@Test
	void aDataClassIsFoundWhateverTheCaseOfItsName() throws Exception
	{
		JSONObject configuration = new JSONObject(query("SELECT Field_4 FROM DDT_1 WHERE Field_1 = 'AppOne'")).getJSONObject("webApiConfiguration");
		// Invoice resolves to data class 7 both in the search criteria and in the add-document
		// settings.
		assertEquals("7", configuration.getJSONObject("searchCriteria").getString("dataClassId"));
		assertEquals("7", configuration.getJSONObject("displaySettings").getJSONObject("addDocumentAdditionalSettings").getString("dataClassId"));
	}
}
