/*
 * Tests the admin jobs that rewrite Server.xml, log4j.properties and ObjectPool.xml, and the
 * server's category jobs. save copies the three files and clones the server's static log4j
 * Properties before any test changes them. restore writes all of these back and calls
 * configureProperty so the loggers take the old settings again. admin wraps a body in the request
 * envelope, associate creates a category with the given transactions, and transactions counts the
 * transactions a category holds. Each category test uses its own category names, because every
 * test shares the one ObjectPool.xml.
 */
package com.garlevel.omni.jts.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerXML;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs on Server.xml, log4j.properties and ObjectPool.xml, through the server's admin dispatch. */
class ServerSettingsAndCategoriesTest
{
	static final Path SERVER_XML = Path.of("ngdbini", "Server.xml");
	static final Path LOG4J = Path.of("ngdbini", "log4j.properties");
	static final Path OBJECT_POOL = Path.of("ObjectPool.xml");
	static String serverXml, log4j, objectPool;
	static Properties pLog4j, propLog4jAll;

	@BeforeAll
	static void save() throws Exception
	{
		serverXml = Files.readString(SERVER_XML);
		log4j = Files.readString(LOG4J);
		objectPool = Files.readString(OBJECT_POOL);
		// The properties are cloned because the log jobs change the objects held in the server's
		// static fields; restore puts these copies back in place of them.
		pLog4j = (Properties) DatabaseTransactionServer.pLog4j.clone();
		propLog4jAll = (Properties) DatabaseTransactionServer.propLog4jAll.clone();
	}

	@AfterAll
	static void restore() throws Exception
	{
		ServerXML.setServerXML(serverXml);
		Files.writeString(LOG4J, log4j);
		Files.writeString(OBJECT_POOL, objectPool);
		DatabaseTransactionServer.pLog4j = pLog4j;
		DatabaseTransactionServer.propLog4jAll = propLog4jAll;
		// Putting the properties back is not enough by itself; configureProperty applies them to
		// the loggers again.
		DatabaseTransactionServer.configureProperty(propLog4jAll);
	}

	static XMLParser admin(String name, String body)
	{
		// Unlike the cabinet jobs, these requests carry no cabinet connection fields; any
		// CabinetName goes in body.
		return new XMLParser(DatabaseTransactionServer.executeAdmin(name, "<" + name + "_Input><AdminOption>" + name + "</AdminOption>" + body + "</" + name + "_Input>"));
	}

	static XMLParser associate(String category, String... transactions)
	{
		// The name is given twice: the outer CategoryName names the request, and the inner
		// Category block is what gets written to ObjectPool.xml, with each transaction's Path set
		// to "p." plus its name.
		StringBuilder body = new StringBuilder("<CategoryName>" + category + "</CategoryName><Category><CategoryName>" + category + "</CategoryName><Transactions>");
		for (String name : transactions)
			body.append("<Transaction><Name>" + name + "</Name><Path>p." + name + "</Path></Transaction>");
		return admin("AssociateCategory", body + "</Transactions></Category>");
	}

	static int transactions(String category)
	{
		// The Category element of the reply is parsed again by itself, and its Transaction
		// elements are counted.
		return new XMLParser(admin("GetCategoryProperty", "<CategoryName>" + category + "</CategoryName>").getValueOf("Category")).getNoOfFields("Transaction");
	}

	@Test
	void getServerPropertyReadsServerXmlAndLog4j() throws Exception
	{
		XMLParser reply = admin("GetServerProperty", "");
		// The reply is compared with the file as it is now, since other tests in this class
		// rewrite Server.xml.
		assertEquals(new XMLParser(Files.readString(SERVER_XML)).getValueOf("AdminPort"), reply.getValueOf("AdminPort"));
		Properties now = new Properties();
		now.load(new StringReader(Files.readString(LOG4J)));
		// The file holds the size with an "MB" suffix, and the reply gives the number without it.
		assertEquals(now.getProperty("log4j.appender.error.MaxFileSize"), reply.getValueOf("ErrorLogSize") + "MB");
		assertEquals(now.getProperty("log4j.appender.error.MaxBackupIndex"), reply.getValueOf("LogCount"));
	}

	@Test
	void changeServerPropertyTakesEffectWithoutRestart() throws Exception
	{
		// TransactionLog is given a value that is neither True nor False on purpose.
		assertEquals("0", admin("ChangeServerProperty", "<SocketTimeout>250</SocketTimeout><XMLLog>False</XMLLog>"
				+ "<TransactionLog>maybe</TransactionLog><ErrorLogSize>5</ErrorLogSize><LogCount>3</LogCount>").getValueOf("Status"));
		XMLParser server = new XMLParser(Files.readString(SERVER_XML));
		assertEquals("250", server.getValueOf("SocketTimeout"));
		assertEquals("False", server.getValueOf("XMLLog"));
		// Only True or False switch a log: the mistaken value leaves the transaction log on.
		assertEquals(Level.DEBUG, Logger.getLogger("transactionlog").getLevel());
		assertEquals(Level.OFF, Logger.getLogger("xmllog").getLevel());
		RollingFileAppender appender = (RollingFileAppender) Logger.getLogger("errorlog").getAppender("error");
		// ErrorLogSize is in megabytes: 5 becomes 5 × 1024 × 1024 = 5242880 bytes on the error
		// appender.
		assertEquals(5L * 1024 * 1024, appender.getMaximumFileSize());
		assertEquals(3, appender.getMaxBackupIndex());
	}

	@Test
	void enableDisableXMLSwitchesTheXmlLog() throws Exception
	{
		// N writes False to Server.xml and turns the xmllog logger off.
		assertEquals("0", admin("EnableDisableXML", "<EnableDisableFlag>N</EnableDisableFlag>").getValueOf("Status"));
		assertEquals("False", new XMLParser(Files.readString(SERVER_XML)).getValueOf("XMLLog"));
		// A flag that is neither Y nor N leaves the logger as it was, still OFF.
		admin("EnableDisableXML", "<EnableDisableFlag>maybe</EnableDisableFlag>");
		assertEquals(Level.OFF, Logger.getLogger("xmllog").getLevel());
		// Y writes True and sets the logger back to DEBUG.
		admin("EnableDisableXML", "<EnableDisableFlag>Y</EnableDisableFlag>");
		assertEquals("True", new XMLParser(Files.readString(SERVER_XML)).getValueOf("XMLLog"));
		assertEquals(Level.DEBUG, Logger.getLogger("xmllog").getLevel());
		// The log goes on in the file the server chose at start.
		assertTrue(((RollingFileAppender) Logger.getLogger("xmllog").getAppender("xml")).getFile().endsWith(Path.of("Omnidocs_Logs", "xml.log").toString()));
	}

	@Test
	void enableDisableTraceIsForMssqlAndOracleOnly() throws Exception
	{
		// A cabinet missing from Server.xml's CabinetList answers -1019.
		assertEquals("-1019", admin("EnableDisableTrace", "<CabinetName>nosuchcab</CabinetName><EnableDisableFlag>Y</EnableDisableFlag>").getValueOf("MainCode"));
		// The password is encoded the same way it is stored in the CabinetInfo entry added below.
		String password = EncodeImage.encodeImageData(JTSSecurity.encode("postgres".getBytes("UTF-8"))).toString();
		// The new entry goes just before the closing CabinetList tag, so it becomes the last
		// cabinet in the list.
		ServerXML.setServerXML(ServerXML.getXML().toString().replace("</CabinetList>", "<CabinetInfo><CabinetName>tracecab</CabinetName><UserName>postgres</UserName><UserPassword>"
				+ password + "</UserPassword><DatabaseType>postgres</DatabaseType><DriverName>org.postgresql.Driver</DriverName></CabinetInfo></CabinetList>"));
		// No connection is opened for PostgreSQL, so closing it fails: -1001.
		assertEquals("-1001", admin("EnableDisableTrace", "<CabinetName>tracecab</CabinetName><EnableDisableFlag>Y</EnableDisableFlag>").getValueOf("MainCode"));
	}

	@Test
	void associateCategory() throws Exception
	{
		// The transactions are written in the order given, each with its Path.
		assertEquals("0", associate("A1", "AT1", "AT2").getValueOf("Status"));
		assertTrue(Files.readString(OBJECT_POOL).contains("<CategoryName>A1</CategoryName><Transactions><Transaction><Name>AT1</Name><Path>p.AT1</Path></Transaction><Transaction><Name>AT2</Name>"));
		// "a1" clashes with the existing "A1", so category names are compared ignoring case; the
		// duplicate answers -1022.
		assertEquals("-1022", associate("a1").getValueOf("MainCode"));
	}

	@Test
	void dissociateCategory() throws Exception
	{
		associate("D1", "DT1");
		associate("D2", "DT2");
		assertEquals("0", admin("DissociateCategory", "<CategoryName>D1</CategoryName>").getValueOf("Status"));
		String pool = Files.readString(OBJECT_POOL);
		// Removing D1 also removes its transaction DT1, and D2 and its transaction are left
		// untouched.
		assertTrue(!pool.contains("<CategoryName>D1</CategoryName>") && !pool.contains("DT1") && pool.contains("<Name>DT2</Name>"));
		// Once D1 is gone, a second dissociate answers -1023.
		assertEquals("-1023", admin("DissociateCategory", "<CategoryName>D1</CategoryName>").getValueOf("MainCode"));
	}

	@Test
	void getCategoryListLeavesOutReserved()
	{
		// A category with no transactions must still appear in the list.
		associate("L1");
		associate("L2", "LT1");
		String list = admin("GetCategoryList", "").getValueOf("CategoryList");
		assertTrue(list.contains("<CategoryName>L1</CategoryName>") && list.contains("<Name>LT1</Name>") && !list.contains("Reserved"));
	}

	@Test
	void getCategoryProperty()
	{
		associate("P1", "PT1", "PT2");
		// The lower-case "p1" finds P1, and the reply gives the name as stored.
		XMLParser category = new XMLParser(admin("GetCategoryProperty", "<CategoryName>p1</CategoryName>").getValueOf("Category"));
		assertEquals("P1", category.getValueOf("CategoryName"));
		assertEquals(2, category.getNoOfFields("Transaction"));
		assertEquals("-1023", admin("GetCategoryProperty", "<CategoryName>P9</CategoryName>").getValueOf("MainCode"));
	}

	@Test
	void changeCategoryPropertyKeepsTheTransactions() throws Exception
	{
		associate("C1", "CT1", "CT2");
		// Only the name is given in the new Category block; the transactions must survive the
		// rename.
		assertEquals("0", admin("ChangeCategoryProperty", "<CategoryName>C1</CategoryName><Category><CategoryName>C1New</CategoryName></Category>").getValueOf("Status"));
		String pool = Files.readString(OBJECT_POOL);
		// Renamed in place: the old block is gone, the transactions are there once, in a closed block.
		assertTrue(!pool.contains("<CategoryName>C1</CategoryName>") && pool.split("<Name>CT1</Name>", -1).length == 2);
		// Equal counts of opening and closing Transactions tags show that no block is left
		// unclosed.
		assertEquals(pool.split("<Transactions>", -1).length, pool.split("</Transactions>", -1).length);
		assertEquals(2, transactions("C1New"));
		assertEquals("-1023", admin("ChangeCategoryProperty", "<CategoryName>C9</CategoryName><Category><CategoryName>C8</CategoryName></Category>").getValueOf("MainCode"));
	}

	@Test
	void moveTransactionsTakesThemFromTheirOwnCategory()
	{
		// MT2 belongs to both M1 and M2, so a move must take it from the category named in the
		// request.
		associate("M1", "MT1", "MT2");
		associate("M2", "MT3", "MT2");
		associate("M3");
		String move = "<TargetCategoryName>M3</TargetCategoryName><Category><CategoryName>%s</CategoryName><Transactions>%s</Transactions></Category>";
		String txn = "<Transaction><Name>%1$s</Name><Path>p.%1$s</Path></Transaction>";
		String mt2 = String.format(txn, "MT2"), mt3 = String.format(txn, "MT3");
		// MT3 lies in M2 only, just past M1's end once MT1 and MT2 are taken out.
		assertEquals("-1025", admin("MoveTransactions", String.format(move, "M1", String.format(txn, "MT1") + mt2 + mt3)).getValueOf("MainCode"));
		// MT2 of M2, not the one of M1 before it.
		assertEquals("0", admin("MoveTransactions", String.format(move, "M2", mt2 + mt3)).getValueOf("Status"));
		// Worked through: M1 keeps MT1 and MT2 after the failed move, M2 gives up MT2 and MT3, and
		// M3 receives them, so the counts are 2, 0 and 2.
		assertEquals(2, transactions("M1"));
		assertEquals(0, transactions("M2"));
		assertEquals(2, transactions("M3"));
	}
}
