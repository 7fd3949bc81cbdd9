package com.garlevel.omni.jts.kms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.garlevel.omni.jts.CabinetFixture;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.kms.stub.KeyServiceStandIn;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The data security and key management options through the server's dispatch, on one cabinet whose
 * state the ordered tests build up, with the key service stand-in answering on loopback.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class KeyManagementServiceTest
{
	/**
	 * Names both the fixture database and the PDBCabinet row, so every query below reads the one
	 * cabinet row.
	 */
	static final String CABINET = "kmstest";
	static String keyService;

	@BeforeAll
	static void setUp() throws Exception
	{
		CabinetFixture.create(CABINET);
		// The row starts with EnableDataSecurity 'N', which getDataSecurity reads back as
		// EnableCabinetSecurity N.
		try (Connection con = CabinetFixture.connect(CABINET);
				PreparedStatement cabinet = con.prepareStatement("INSERT INTO PDBCabinet (CabinetName, EnableDataSecurity) VALUES (?, 'N')");
				Statement stmt = con.createStatement())
		{
			cabinet.setString(1, CABINET);
			cabinet.execute();
			// This second provider makes the listing total 2, so fetching one record per page
			// leaves a second page to reach.
			stmt.execute("INSERT INTO PDBKmsMaster VALUES ('OTHER-KMS', 'Other key service', 'PDBOtherKMS', 'none')");
		}
		keyService = KeyServiceStandIn.start();
	}

	static XMLParser execute(String option, String body)
	{
		// For example, execute("NGOGetDataSecurity", "") sends
		// <NGOGetDataSecurity_Input><Option>NGOGetDataSecurity</Option><CabinetName>kmstest</CabinetName></NGOGetDataSecurity_Input>,
		// and the reply string is parsed again so tests read its tags by name.
		String xml = "<" + option + "_Input><Option>" + option + "</Option><CabinetName>" + CABINET + "</CabinetName>" + body + "</" + option + "_Input>";
		return new XMLParser(DatabaseTransactionServer.execute(option, new XMLParser(xml)));
	}

	static String query(String sql) throws Exception
	{
		try (Connection con = CabinetFixture.connect(CABINET); ResultSet rs = con.createStatement().executeQuery(sql))
		{
			// Gives the first column of the first row, or null when the query finds no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static String message(String key)
	{
		// Error subjects are compared with the bundle's entry, so the tests follow the bundle's
		// wording rather than a copied string.
		return ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages").getString(key);
	}

	@Test
	@Order(1)
	void getDataSecurity()
	{
		XMLParser reply = execute("NGOGetDataSecurity", "");
		assertEquals("0", reply.getValueOf("Status"));
		assertEquals("N", reply.getValueOf("EnableCabinetSecurity"));
	}

	@Test
	@Order(2)
	void setDataSecurity() throws Exception
	{
		assertEquals("Y", execute("NGOSetDataSecurity", "<EnableCabinetSecurity>Y</EnableCabinetSecurity>").getValueOf("EnableCabinetSecurity"));
		assertEquals("Y", query("SELECT EnableDataSecurity FROM PDBCabinet"));
	}

	@Test
	@Order(3)
	void getKmsServiceListPages()
	{
		XMLParser reply = execute("NGOGetKmsServiceList", "<OrderBy>1</OrderBy><SortOrder>A</SortOrder><NoOfRecordsToFetch>1</NoOfRecordsToFetch>");
		assertEquals("AMAZON-AWSKMS", reply.getValueOf("KmsServiceProvider"));
		assertEquals("1", reply.getValueOf("NoOfRecordsFetched"));
		assertEquals("2", reply.getValueOf("TotalNoOfRecords"));
		// LastSortField carries the key of the last row seen, so this page starts after
		// AMAZON-AWSKMS; its TotalNoOfRecords of 1 counts only the rows past that key.
		reply = execute("NGOGetKmsServiceList", "<OrderBy>1</OrderBy><SortOrder>A</SortOrder><LastSortField>AMAZON-AWSKMS</LastSortField><NoOfRecordsToFetch>1</NoOfRecordsToFetch>");
		assertEquals("OTHER-KMS", reply.getValueOf("KmsServiceProvider"));
		assertEquals("1", reply.getValueOf("TotalNoOfRecords"));
	}

	@Test
	@Order(5)
	void setKmsProvider() throws Exception
	{
		// Runs after unknownProvider (order 4), which must leave no provider row behind.
		assertEquals("0", execute("NGOSetKMSProvider", "<KMSServiceProviderName>AMAZON-AWSKMS</KMSServiceProviderName>").getValueOf("Status"));
		assertEquals("AMAZON-AWSKMS", query("SELECT PKM_KmsServiceProvider FROM PDBKmsServiceProvider WHERE Active = 'Y'"));
	}

	/** A new data key, one more with nothing else changed, then a new master key over both. */
	@Test
	@Order(7)
	void processKms() throws Exception
	{
		String credentials = "<AccessKey>AKID</AccessKey><Password>secret</Password><EndPointUrl>" + keyService + "</EndPointUrl>";
		// The first KeyMode N call carries the full credentials and a 256-bit length; the second
		// relies on what the first stored; KeyMode M must then replace the master key id.
		assertEquals("0", execute("NGOProccessKMS", "<KMSServiceProviderName>AMAZON-AWSKMS</KMSServiceProviderName>" + credentials
				+ "<KeyMode>N</KeyMode><DataEncrBitLength>256</DataEncrBitLength>").getValueOf("Status"));
		String firstKey = query("SELECT AmazonKMSIndex FROM PDBAmazonKMSData WHERE Active = 'Y'");
		assertEquals("0", execute("NGOProccessKMS", "<KMSServiceProviderName>AMAZON-AWSKMS</KMSServiceProviderName><KeyMode>N</KeyMode>").getValueOf("Status"));
		String masterKey = query("SELECT MasterKeyId FROM PDBAmazonKMS");
		assertEquals("0", execute("NGOProccessKMS", "<KMSServiceProviderName>AMAZON-AWSKMS</KMSServiceProviderName><KeyMode>M</KeyMode>").getValueOf("Status"));
		assertFalse(masterKey.equals(query("SELECT MasterKeyId FROM PDBAmazonKMS")));

		try (Connection con = CabinetFixture.connect(CABINET))
		{
			// A null identifier asks for the active data key, whose identifier must equal the
			// active AmazonKMSIndex row.
			EncryptionUtil active = KeyManagementServiceProvider.getReference().getDataEncryptionKey(CABINET, con, null);
			assertEquals(query("SELECT AmazonKMSIndex FROM PDBAmazonKMSData WHERE Active = 'Y'"), active.getEncryptionKeyIdentifier());
			// A 256-bit data key is 32 bytes.
			assertEquals(32, active.getEncryptionKey().length);
			// The first data key, made before the master key changed, must still give its 32
			// bytes.
			assertEquals(32, KeyManagementServiceProvider.getReference().getDataEncryptionKey(CABINET, con, firstKey).getEncryptionKey().length);
		}
	}

	@Test
	@Order(8)
	void getKmsConfiguredDetails()
	{
		XMLParser reply = execute("NGOGetKmsConfiguredDetails", "");
		assertEquals("AMAZON-AWSKMS", reply.getValueOf("KmsServiceProvider"));
		assertEquals("AKID", reply.getValueOf("AccessKey"));
		assertEquals(keyService, reply.getValueOf("EndPointUrl"));
		assertEquals("256", reply.getValueOf("DataEncrBitLength"));
		assertEquals("Y", reply.getValueOf("DataKeyGenerated"));
		assertEquals("1", reply.getValueOf("TotalNoOfRecords"));
	}

	@Test
	@Order(9)
	void dataSecurityCannotBeTurnedOff() throws Exception
	{
		// With keys in place, switching security off answers MainCode -50074, and the cabinet row
		// must keep Y.
		assertEquals("-50074", execute("NGOSetDataSecurity", "<EnableCabinetSecurity>N</EnableCabinetSecurity>").getValueOf("MainCode"));
		assertEquals("Y", query("SELECT EnableDataSecurity FROM PDBCabinet"));
	}

	@Test
	@Order(4)
	void unknownProvider() throws Exception
	{
		assertEquals(message("ErrKmsServiceDoesNotExist"), execute("NGOSetKMSProvider", "<KMSServiceProviderName>NO-SUCH-KMS</KMSServiceProviderName>").getValueOf("Subject"));
		// With a null first row, the query shows the failed call wrote no provider row at all.
		assertEquals(null, query("SELECT PKM_KmsServiceProvider FROM PDBKmsServiceProvider"));
	}

	@Test
	@Order(6)
	void firstProcessNeedsAllCredentials() throws Exception
	{
		// Order 6: a first request with AccessKey but no Password is refused, and PDBAmazonKMS
		// stays empty, so processKms's first call is the one that configures.
		assertEquals(message("ErrKMServiceNotConfigured"), execute("NGOProccessKMS", "<KMSServiceProviderName>AMAZON-AWSKMS</KMSServiceProviderName><AccessKey>AKID</AccessKey><EndPointUrl>"
				+ keyService + "</EndPointUrl><KeyMode>N</KeyMode>").getValueOf("Subject"));
		assertEquals(null, query("SELECT AmazonKMSIndex FROM PDBAmazonKMS"));
	}
}
