/*
 * Drives the cabinet, user, lock and patch admin jobs through
 * DatabaseTransactionServer.executeAdmin against two PostgreSQL cabinets made by CabinetFixture,
 * and checks each reply's status or error code. The @BeforeAll step creates both cabinets and
 * writes hashed passwords for two users into the first, so LOGIN and the other credentials below
 * can authenticate; @AfterAll dissociates both. The helper admin wraps a job name and inner tags
 * into a request, code reads the outcome, and sql, query and locks reset or read tables of the
 * first cabinet directly over JDBC. Tests that alter a cabinet's association or password, or the
 * patch file, put them back before ending, so test order does not change what the others see.
 */
package com.garlevel.omni.jts.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlevel.omni.jts.CabinetFixture;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The cabinet, user, lock and patch admin jobs through the admin dispatch on two PostgreSQL cabinets. */
class CabinetAdminTest
{
	static final String CAB = "CabAdmA";
	static final String CAB2 = "CabAdmB";
	/**
	 * The user name is lower case while the stored row is Supervisor; jobs that pass with these
	 * tags show the name is matched regardless of case.
	 */
	static final String LOGIN = "<CabinetName>" + CAB + "</CabinetName><UserName>supervisor</UserName><Password>Sup#1</Password>";

	@BeforeAll
	static void cabinets() throws Exception
	{
		CabinetFixture.create(CAB);
		CabinetFixture.create(CAB2);
		// Cabinet creation, behind the CD key, writes the licence row and the user passwords; here they are written as it does.
		try (Connection con = CabinetFixture.connect(CAB))
		{
			// The algorithm and sensitivity flag in this row are the same values passed to encode
			// below.
			con.createStatement().execute("INSERT INTO PDBLicense (PasswordAlgorithm, PwdSensitivity) VALUES ('SHA-256', 'Y')");
			PreparedStatement user = con.prepareStatement("UPDATE PDBUser SET Password = ?, PasswordSaltOrKey = ? WHERE UserName = ?");
			for (String[] u : new String[][] { { "Supervisor", "Sup#1" }, { "Supervisor2", "Sup#2" } })
			{
				// A fresh JTSSecurity per user, because the salt or key is read from the same
				// instance right after its encode call, pairing each stored hash with its own
				// salt.
				JTSSecurity security = new JTSSecurity();
				user.setBytes(1, security.encode(u[1], "SHA-256", null, "Y", "UTF-8"));
				user.setString(2, security.getPasswordSaltOrKey());
				user.setString(3, u[0]);
				user.executeUpdate();
			}
		}
	}

	@AfterAll
	static void dissociate()
	{
		// Replies are ignored here; a cabinet already dissociated by a test just answers with an
		// error.
		admin("DissociateCabinet", "<CabinetName>" + CAB + "</CabinetName>");
		admin("DissociateCabinet", "<CabinetName>" + CAB2 + "</CabinetName>");
	}

	static String admin(String job, String inner)
	{
		// For example admin("TestCabinet", "<CabinetName>CabAdmA</CabinetName>") sends
		// <TestCabinet_Input><AdminOption>TestCabinet</AdminOption><CabinetName>CabAdmA</CabinetName></TestCabinet_Input>,
		// so the element name and AdminOption always agree.
		return DatabaseTransactionServer.executeAdmin(job, "<" + job + "_Input><AdminOption>" + job + "</AdminOption>" + inner + "</" + job + "_Input>");
	}

	/** Status of a reply, or the MainCode of an error reply. */
	static String code(String reply)
	{
		XMLParser parser = new XMLParser(reply);
		// A success reply carries Status and an error reply carries MainCode instead; an empty
		// Status selects MainCode, so every test can compare one string such as "0" or "-1019".
		return parser.getValueOf("Status").isEmpty() ? parser.getValueOf("MainCode") : parser.getValueOf("Status");
	}

	static String cabinetInfo(String name, String password, String databaseType)
	{
		// Uses the fixture's database user, host and port with the given password and database
		// type; the Querytimeout of 200 is read back in changeCabinetProperty.
		return "<CabinetInfo><CabinetName>" + name + "</CabinetName><UserName>" + CabinetFixture.USER + "</UserName><UserPassword>" + password + "</UserPassword><DatabaseType>"
				+ databaseType + "</DatabaseType><IP>" + CabinetFixture.HOST + "</IP><Port>" + CabinetFixture.PORT + "</Port><CabinetType>B</CabinetType><Comment>postgres</Comment><Querytimeout>200</Querytimeout></CabinetInfo>";
	}

	static void sql(String... statements) throws Exception
	{
		// Statements always run on CAB, never on CAB2.
		try (Connection con = CabinetFixture.connect(CAB); Statement stmt = con.createStatement())
		{
			for (String statement : statements)
				stmt.execute(statement);
		}
	}

	static String query(String query) throws Exception
	{
		try (Connection con = CabinetFixture.connect(CAB); ResultSet rs = con.createStatement().executeQuery(query))
		{
			// Each row's first column is followed by ';', so two rows 1 and 2 give "1;2;" and no
			// rows give "".
			StringBuilder rows = new StringBuilder();
			while (rs.next())
				rows.append(rs.getString(1)).append(';');
			return rows.toString();
		}
	}

	static void locks() throws Exception
	{
		// Resets the lock tables to a fixed set: folders 1 and 2 locked, root 0 and folder 3 open,
		// document 10 locked and filed in folder 3, form 5, version 1.0 of document 10, and
		// lock-time rows for folder 1 and document 10. fetchLocks expects five locks from this
		// data, and the folder paths come from the parent chain, such as Root/Docs for folder 1
		// and Root/Open for document 10.
		sql("DELETE FROM PDBFolder", "DELETE FROM PDBDocument", "DELETE FROM PDBDocumentContent", "DELETE FROM PDBForm", "DELETE FROM PDBDocumentVersion", "DELETE FROM PDBFoldDocLockStatus",
				"INSERT INTO PDBFolder (FolderIndex, ParentFolderIndex, Name, FolderLock, LockByUser) VALUES (0, -1, 'Root', 'N', NULL), (1, 0, 'Docs', 'Y', '1#1,'), (2, 0, 'Arch', 'Y', '2#2,'), (3, 0, 'Open', 'N', NULL)",
				"INSERT INTO PDBDocument (DocumentIndex, Name, DocumentLock, LockByUser, CheckOutStatus) VALUES (10, 'Report', 'Y', '1#-1,', 'N')", "INSERT INTO PDBDocumentContent (ParentFolderIndex, DocumentIndex, RefereceFlag) VALUES (3, 10, 'O')",
				"INSERT INTO PDBForm (FormIndex, LockByUser) VALUES (5, 2)",
				"INSERT INTO PDBDocumentVersion (DocumentIndex, VersionNumber, LockByUser) VALUES (10, 1.0, 1)",
				"INSERT INTO PDBFoldDocLockStatus (FoldDocIndex, FoldDocFlag, LockedDatetime) VALUES (1, 'F', '2026-01-02 03:04:05'), (10, 'D', '2026-01-03 04:05:06')");
	}

	@Test
	void associateCabinet() throws Exception
	{
		String list = admin("GetCabinetList", "");
		// The list must show both cabinets but not the database password.
		assertTrue(list.contains("<CabinetName>" + CAB + "</CabinetName>") && list.contains("<CabinetName>" + CAB2 + "</CabinetName>"), list);
		assertFalse(list.contains("<UserPassword>" + CabinetFixture.PASSWORD + "</UserPassword>"), list);
		// The plain transaction path builds the DriverURL from host, port and the lower-cased
		// cabinet name, here cabadmb for CabAdmB.
		String cabinets = DatabaseTransactionServer.execute("NGOGetListOfCabinets", new XMLParser("<NGOGetListOfCabinets_Input><Option>NGOGetListOfCabinets</Option></NGOGetListOfCabinets_Input>"));
		assertTrue(cabinets.contains("<CabinetName>" + CAB2 + "</CabinetName><DriverURL>jdbc:postgresql://" + CabinetFixture.HOST + ":" + CabinetFixture.PORT + "/cabadmb</DriverURL>"), cabinets);
		// Associating CAB again under its upper-case name is refused, so existing names are
		// compared ignoring case.
		assertEquals("-1018", code(admin("AssociateCabinet", cabinetInfo(CAB.toUpperCase(), CabinetFixture.PASSWORD, "postgres"))));
		// A new name with a wrong database password is refused with its own code.
		assertEquals("-1021", code(admin("AssociateCabinet", cabinetInfo("CabAdmC", "wrong", "postgres"))));
		// DatabaseDriver.xml has no DriverInfo of this type
		assertEquals("-1001", code(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> admin("AssociateCabinet", cabinetInfo("CabAdmC", CabinetFixture.PASSWORD, "mysql")))));
		assertEquals("0", code(admin("TestCabinet", "<CabinetName>" + CAB + "</CabinetName>")));
	}

	@Test
	void changeCabinetProperty() throws Exception
	{
		// Changing CAB2 to mysql with another password still answers 0, guarded by the same
		// timeout as above.
		assertEquals("0", code(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> admin("ChangeCabinetProperty", cabinetInfo(CAB2, "other", "mysql")))));
		assertEquals("0", code(admin("ChangeCabinetProperty", cabinetInfo(CAB2, "other", "postgres"))));
		// The lower-case name finds CAB2, and the values read back are the ones just stored.
		XMLParser property = new XMLParser(admin("GetCabinetProperty", "<CabinetName>" + CAB2.toLowerCase() + "</CabinetName>"));
		assertEquals("other", property.getValueOf("UserPassword"));
		assertEquals("200", property.getValueOf("Querytimeout"));
		assertTrue(property.getValueOf("DriverURL").endsWith("/cabadmb"), property.toString());
		// With password "other" stored, testing the connection fails, while the next change back
		// to the fixture password makes it succeed again.
		assertEquals("-1001", code(admin("TestCabinet", "<CabinetName>" + CAB2 + "</CabinetName>")));
		// Restores the fixture password so other tests and @AfterAll can still reach CAB2.
		assertEquals("0", code(admin("ChangeCabinetProperty", cabinetInfo(CAB2, CabinetFixture.PASSWORD, "postgres"))));
		assertEquals("0", code(admin("TestCabinet", "<CabinetName>" + CAB2 + "</CabinetName>")));
	}

	@Test
	void getCabinetProperty() throws Exception
	{
		XMLParser property = new XMLParser(admin("GetCabinetProperty", "<CabinetName>" + CAB + "</CabinetName>"));
		assertEquals(CabinetFixture.PASSWORD, property.getValueOf("UserPassword"));
		// SHA-256 comes from the licence row written in @BeforeAll.
		assertEquals("SHA-256", property.getValueOf("PasswordAlgorithm"));
		assertEquals("org.postgresql.Driver", property.getValueOf("DriverName"));
	}

	@Test
	void dissociateCabinet() throws Exception
	{
		// Dissociation also accepts the lower-case name, and removes only CAB2 from the list.
		assertEquals("0", code(admin("DissociateCabinet", "<CabinetName>" + CAB2.toLowerCase() + "</CabinetName>")));
		String list = admin("GetCabinetList", "");
		assertFalse(list.contains(CAB2), list);
		assertTrue(list.contains(CAB), list);
		// A second dissociation finds no such cabinet and answers -1019.
		assertEquals("-1019", code(admin("DissociateCabinet", "<CabinetName>" + CAB2 + "</CabinetName>")));
		// Re-associates CAB2 so later tests and @AfterAll find it.
		assertEquals("0", code(CabinetFixture.associate(CAB2)));
	}

	@Test
	void users() throws Exception
	{
		assertEquals("0", code(admin("AuthenticateUser", LOGIN)));
		// An unknown user name is answered -1020, the same code as a wrong password.
		assertEquals("-1020", code(admin("AuthenticateUser", "<CabinetName>" + CAB + "</CabinetName><UserName>Nobody</UserName><Password>Sup#1</Password>")));
		String users = admin("GetUserList", LOGIN);
		// Users are listed in UserIndex order, one User element per line.
		assertTrue(users.contains("<User><UserIndex>1</UserIndex><UserName>Supervisor</UserName></User>\n<User><UserIndex>2</UserIndex><UserName>Supervisor2</UserName></User>"), users);
	}

	@Test
	void loginUsersAndDisconnect() throws Exception
	{
		// User 1 gets type U on hostA with random number 11, user 2 type S on hostB with 22.
		sql("DELETE FROM PDBConnection", "INSERT INTO PDBConnection (UserIndex, RandomNumber, HostName, UserLoginTime, AccessDateTime, UserType) VALUES (1, 11, 'hostA', now(), now(), 'U'), (2, 22, 'hostB', now(), now(), 'S')");
		String login = admin("GetListOfLoginUsers", LOGIN + "<UserType>U</UserType>");
		// Filtering on type U returns only hostA, and the RandomNumber column comes back as
		// UserDBId.
		assertTrue(login.contains("<UserName>Supervisor</UserName><UserDBId>11</UserDBId><HostName>hostA</HostName>") && !login.contains("hostB"), login);
		assertEquals(2, new XMLParser(admin("GetListOfLoginUsers", LOGIN + "<UserType>All</UserType>")).getNoOfFields("User"));
		// Each session is named by its host and UserDBId pair; after this both are gone and the
		// All listing is empty.
		assertEquals("0", code(admin("DisconnectUsers", LOGIN + "<Users><User><HostName>hostA</HostName><UserDBId>11</UserDBId></User><User><HostName>hostB</HostName><UserDBId>22</UserDBId></User></Users>")));
		assertEquals(0, new XMLParser(admin("GetListOfLoginUsers", LOGIN + "<UserType>All</UserType>")).getNoOfFields("User"));
	}

	@Test
	void unlockUser() throws Exception
	{
		// Both users start locked with three failed attempts.
		sql("DELETE FROM UserSecurity", "INSERT INTO UserSecurity (UserIndex, UserLocked, LoggedInAttempts) VALUES (1, 'Y', 3), (2, 'Y', 3)");
		// Supervisor2 unlocks with its own password; the next call gives Supervisor2's password
		// for Supervisor and is refused, leaving user 1 locked.
		assertEquals("0", code(admin("UnlockUser", "<CabinetName>" + CAB + "</CabinetName><UserName>Supervisor2</UserName><UserPassword>Sup#2</UserPassword>")));
		assertEquals("-1020", code(admin("UnlockUser", "<CabinetName>" + CAB + "</CabinetName><UserName>Supervisor</UserName><UserPassword>Sup#2</UserPassword>")));
		// Each row concatenates index, lock flag and attempts, so "1Y3;2N0;" means user 1 still
		// locked with 3 attempts and user 2 unlocked with attempts reset to 0.
		assertEquals("1Y3;2N0;", query("SELECT UserIndex || UserLocked || LoggedInAttempts FROM UserSecurity ORDER BY UserIndex"));
	}

	@Test
	void fetchLocks() throws Exception
	{
		locks();
		// An empty TargetUserName with flag 1111 lists the locks of every user.
		String reply = admin("FetchLocks", LOGIN + "<TargetUserName></TargetUserName><Flag>1111</Flag>");
		assertEquals("0", code(reply));
		assertTrue(reply.contains("<Lock><UserName>Supervisor</UserName><ObjectIndex>1</ObjectIndex><Type>Folder</Type><VersionNo>0.0</VersionNo><Name>Docs</Name><LockedDateTime>2026-01-02 03:04:05</LockedDateTime><FolderPath>Root/Docs</FolderPath></Lock>"), reply);
		assertTrue(reply.contains("<ObjectIndex>10</ObjectIndex><Type>Document</Type><VersionNo>0.0</VersionNo><Name>Report</Name><LockedDateTime>2026-01-03 04:05:06</LockedDateTime><FolderPath>Root/Open</FolderPath>"), reply);
		assertTrue(reply.contains("<Lock><UserName>Supervisor2</UserName><ObjectIndex>5</ObjectIndex><Type>Form</Type><VersionNo>0.0</VersionNo></Lock>"), reply);
		assertTrue(reply.contains("<Type>DocumentVersion</Type><VersionNo>1.0</VersionNo><FolderPath>Root/Open</FolderPath>"), reply);
		assertEquals(5, new XMLParser(reply).getNoOfFields("Lock"));
		// The lower-case target name still matches Supervisor2, and with flag 1100 its form 5 lock
		// is not listed, only folder 2.
		reply = admin("FetchLocks", LOGIN + "<TargetUserName>supervisor2</TargetUserName><Flag>1100</Flag>");
		assertEquals(1, new XMLParser(reply).getNoOfFields("Lock"), reply);
		assertTrue(reply.contains("<Name>Arch</Name>"), reply);
	}

	@Test
	void processLocks() throws Exception
	{
		locks();
		// Version 12 is not version 1.0, whose lock stays
		assertEquals("0", code(admin("ProcessLocks", LOGIN + "<Locks><Lock><ObjectType>DocumentVersion</ObjectType><ObjectIndex>10</ObjectIndex><VersionNo>12</VersionNo></Lock></Locks>")));
		assertEquals("1;", query("SELECT LockByUser FROM PDBDocumentVersion"));
		// Releases folder 1 and version 1.0 in one request; afterwards folder 2 is the only locked
		// folder and only document 10's lock-time row remains.
		assertEquals("0", code(admin("ProcessLocks", LOGIN + "<Locks><Lock><ObjectType>Folder</ObjectType><ObjectIndex>1</ObjectIndex></Lock><Lock><ObjectType>DocumentVersion</ObjectType><ObjectIndex>10</ObjectIndex><VersionNo>1.0</VersionNo></Lock></Locks>")));
		assertEquals("2;", query("SELECT FolderIndex FROM PDBFolder WHERE LockByUser IS NOT NULL"));
		assertEquals("10;", query("SELECT FoldDocIndex FROM PDBFoldDocLockStatus"));
		// A request by Supervisor2 with ObjectType S and index 0 leaves no folder or form lock,
		// while the document lock checked next stays.
		assertEquals("0", code(admin("ProcessLocks", "<CabinetName>" + CAB + "</CabinetName><UserName>Supervisor2</UserName><Password>Sup#2</Password><Locks><Lock><ObjectType>S</ObjectType><ObjectIndex>0</ObjectIndex></Lock></Locks>")));
		assertEquals("", query("SELECT FolderIndex FROM PDBFolder WHERE LockByUser IS NOT NULL UNION ALL SELECT FormIndex FROM PDBForm WHERE LockByUser IS NOT NULL"));
		assertEquals("10;", query("SELECT DocumentIndex FROM PDBDocument WHERE LockByUser IS NOT NULL"));
		// A request with no Locks element at all still answers 0.
		assertEquals("0", code(admin("ProcessLocks", LOGIN)));
	}

	@Test
	void patchDetails() throws Exception
	{
		// The patch file is read from the home directory relative to the working directory.
		Path file = Path.of("ngdbini", "PatchDetails.xml");
		String details = Files.readString(file);
		String reply = admin("GetPatchDetails", "<CabinetName>" + CAB + "</CabinetName>");
		assertTrue(reply.contains("<PatchName>10.1.00</PatchName>") && reply.contains("<TotalNoOfPatches>1</TotalNoOfPatches>"), reply);
		try
		{
			// Rewrites the file with a new patch name and contents; the finally block puts the
			// original text back even if an assertion fails.
			Files.writeString(file, details.replace("10.1.00", "10.1.01").replace("Base release<", "Lock fixes<"));
			assertEquals("0", code(admin("SetPatchDetails", "<CabinetName>" + CAB + "</CabinetName>")));
			// Setting the same details twice still answers 0, and the count of 2 read below shows
			// only one new patch was added.
			assertEquals("0", code(admin("SetPatchDetails", "<CabinetName>" + CAB + "</CabinetName>")));
		}
		finally
		{
			Files.writeString(file, details);
		}
		reply = admin("GetPatchDetails", "<CabinetName>" + CAB + "</CabinetName>");
		// Read after the file is restored, so the new patch comes from what SetPatchDetails stored
		// in the cabinet, not from the file.
		assertTrue(reply.contains("<PatchName>10.1.01</PatchName>") && reply.contains("<PatchContents>Lock fixes</PatchContents>"), reply);
		assertEquals("2", new XMLParser(reply).getValueOf("TotalNoOfPatches"));
	}

	@Test
	void unknownCabinetAndWrongPassword()
	{
		// Every one of these jobs answers -1019 for an unknown cabinet, with or without login tags
		// it uses.
		for (String job : new String[] { "DissociateCabinet", "GetCabinetProperty", "TestCabinet", "SetPatchDetails", "GetPatchDetails", "AuthenticateUser", "GetUserList",
				"GetListOfLoginUsers", "DisconnectUsers", "UnlockUser", "FetchLocks", "ProcessLocks" })
			assertEquals("-1019", code(admin(job, "<CabinetName>NoSuchCab</CabinetName><UserName>Supervisor</UserName><Password>Sup#1</Password>")), job);
		assertEquals("-1019", code(admin("ChangeCabinetProperty", cabinetInfo("NoSuchCab", CabinetFixture.PASSWORD, "postgres"))));
		// Holds every tag the login jobs below read, so each of them reaches the password check
		// and answers -1020.
		String wrong = "<CabinetName>" + CAB + "</CabinetName><UserName>Supervisor</UserName><Password>Sup#2</Password><UserType>All</UserType><Flag>1111</Flag><TargetUserName></TargetUserName>";
		for (String job : new String[] { "AuthenticateUser", "GetUserList", "GetListOfLoginUsers", "DisconnectUsers", "FetchLocks", "ProcessLocks" })
			assertEquals("-1020", code(admin(job, wrong)), job);
	}
}
