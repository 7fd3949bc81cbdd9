/*
 * Serves key-management requests given as XML. execute reads the Option and CabinetName values,
 * makes sure a locale and a database connection exist, and passes the parsed request to one of six
 * private handlers chosen by Option. Each handler reads or updates cabinet tables over the shared
 * connection, or delegates to the KeyManagementServiceProvider singleton. It then builds its reply
 * with XMLGenerator as an opening tag, a Status of 0, payload values and a closing tag. Failures
 * are logged through DatabaseTransactionServer and surface as KeyManagementServiceException, and
 * getDataSecurity is the common read of the cabinet's data-security flag.
 */
package com.garlevel.omni.jts.kms;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.kms.exception.KeyManagementServiceException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

import javax.naming.NamingException;

public class KeyManagementServiceWrapper {
	static {
		// Runs once, when the class is first initialized, so the server setup is done before any
		// request is handled; a failure is only logged and does not stop the class from loading.
		try {
			new DatabaseTransactionServer().init();
		} catch (NamingException e) {
			DatabaseTransactionServer.writeErrorLog("", null, "", e);
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog("", null, "", e);
		}
	}

	/**
	 * Dispatches one XML request. A connection passed in belongs to the caller and is left open;
	 * when it is null, one is opened for the cabinet named in the request and closed in the
	 * finally block. Option is matched case-insensitively against the six handler names; when it
	 * matches none, no handler runs and null is returned.
	 */
	public String execute(String inputXML, Locale currentLocale, Connection connection)
			throws KeyManagementServiceException {
		String option = "";
		String outputXML = null;
		boolean connectionCreated = false;
		String cabinetName = null;

		try {
			XMLParser xmlParser = new XMLParser(inputXML);
			option = xmlParser.getValueOf("Option");
			cabinetName = xmlParser.getValueOf("CabinetName");

			// A null locale falls back to the JVM default, which the handlers use for localized
			// error text.
			if (currentLocale == null)
				currentLocale = Locale.getDefault();

			if (connection == null) {
				connection = NGDBConnection.getDBConnection(cabinetName, "");
				// Records ownership so that the finally block closes only a connection opened
				// here.
				connectionCreated = true;
			}

			if (option.equalsIgnoreCase("NGOGetDataSecurity"))
				outputXML = NGOGetDataSecurity(cabinetName, xmlParser, currentLocale, connection);
			else if (option.equalsIgnoreCase("NGOSetDataSecurity"))
				outputXML = NGOSetDataSecurity(cabinetName, xmlParser, currentLocale, connection);
			else if (option.equalsIgnoreCase("NGOGetKmsConfiguredDetails"))
				outputXML = NGOGetKmsConfiguredDetails(cabinetName, xmlParser, currentLocale, connection);
			else if (option.equalsIgnoreCase("NGOProccessKMS"))
				outputXML = NGOProccessKMS(cabinetName, xmlParser, currentLocale, connection);
			else if (option.equalsIgnoreCase("NGOGetKmsServiceList"))
				outputXML = NGOGetKmsServiceList(cabinetName, xmlParser, currentLocale, connection);
			else if (option.equalsIgnoreCase("NGOSetKMSProvider"))
				outputXML = NGOSetKMSProvider(cabinetName, xmlParser, currentLocale, connection);

		} catch (JTSException e) {
			// Both catch branches do the same work: they log with the cabinet name and rethrow a
			// KeyManagementServiceException carrying the original message and cause, so callers
			// see a single exception type.
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			throw new KeyManagementServiceException(e.getMessage(), e);
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			throw new KeyManagementServiceException(e.getMessage(), e);
		} finally {
			try {
				if (connectionCreated && connection != null) {
					// Closing needs the cabinet's database type from ServerProperty. Any failure
					// here is logged and swallowed, so it neither replaces an exception already
					// thrown nor discards a reply already built.
					NGDBConnection.closeDBConnection(connection, "", ServerProperty.getReference().getDatabaseType(cabinetName));
					connection = null;
				}
			} catch (Exception e) {
				DatabaseTransactionServer.writeErrorLog(cabinetName, null, "ignored", e);
			}
		}

		return outputXML;
	}

	/**
	 * NGOGetDataSecurity API for get EnableCabinetSecurity in PDBCabinet table
	 * 
	 * @param cabinetName
	 * @param xmlParser
	 * @param currentLocale
	 * @param connection
	 * @return XML String
	 * @exception KeyManagementServiceException
	 */
	private String NGOGetDataSecurity(String cabinetName, XMLParser xmlParser, Locale currentLocale,
			Connection connection) throws KeyManagementServiceException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String enableCabinetSecurity = null;
		String errorMessage = "";
		StringBuilder outputXML = null;
		XMLGenerator fileProcessor = new XMLGenerator();
		// The reply always reports Status 0; any failure is thrown instead of being written into
		// the XML.
		int dbStatus = 0;

		try {
			// Get Data Security from database
			enableCabinetSecurity = getDataSecurity(connection);

			// Create output xml document
			outputXML = new StringBuilder(500);
			// The flag value comes from getDataSecurity, which gives "N" when PDBCABINET has no
			// row.
			outputXML.append(fileProcessor.createOutputFile("NGOGetDataSecurity"));
			outputXML.append(fileProcessor.writeValueOf("Status", String.valueOf(dbStatus)));
			outputXML.append(fileProcessor.writeValueOf("EnableCabinetSecurity", String.valueOf(enableCabinetSecurity)));
			outputXML.append(fileProcessor.closeOutputFile("NGOGetDataSecurity"));
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			// An error code of 0 means the driver gave no vendor code. In that case the message is
			// looked up from the SQL state through JTSSQLError and the state is appended, e.g.
			// state S gives the looked-up text followed by "(SQL State : S)". Otherwise the
			// driver's own message is used. The other SQL-reading handlers map SQLException the
			// same way.
			if (e.getErrorCode() == 0)
				errorMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			else
				errorMessage = e.getMessage();

			throw new KeyManagementServiceException(errorMessage, e);
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			errorMessage = e.getMessage();
			throw new KeyManagementServiceException(errorMessage, e);
		}

		return outputXML.toString();
	}

	/**
	 * NGOSetDataSecurity API for set EnableCabinetSecurity in PDBCabinet table
	 * 
	 * @param cabinetName
	 * @param xmlParser
	 * @param currentLocale
	 * @param connection
	 * @return XML String
	 * @exception KeyManagementServiceException
	 */
	private String NGOSetDataSecurity(String cabinetName, XMLParser xmlParser, Locale currentLocale,
			Connection connection) throws KeyManagementServiceException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		// Any requested value other than Y in either case becomes 'N'. The stored flag stays 'N'
		// when PDBCABINET has no row or the column is NULL.
		char enableCabinetSecurity = 'N';
		char prevEnableCabinetSecurity = 'N';
		int dbStatus = 0;
		String errorMessage = null;
		boolean transactionOpened = false;
		String strValue = null;
		StringBuilder outputXML = null;
		XMLGenerator fileProcessor = new XMLGenerator();

		try {
			strValue = xmlParser.getValueOf("EnableCabinetSecurity").trim();
			enableCabinetSecurity = (strValue.equalsIgnoreCase("Y") ? 'Y' : 'N');

			pstmt = connection.prepareStatement("SELECT EnableDataSecurity FROM PDBCABINET");

			rs = pstmt.executeQuery();
			if (rs != null) {
				if (rs.next()) {
					String str = rs.getString(1);
					// wasNull is only meaningful after the getString call. Only the first
					// character of the stored value counts, uppercased, so a stored "y" counts as
					// enabled.
					prevEnableCabinetSecurity = (rs.wasNull() ? 'N' : str.charAt(0));
					prevEnableCabinetSecurity = Character.toUpperCase(prevEnableCabinetSecurity);

					// Data security cannot be disabled once it has been enabled
					if (prevEnableCabinetSecurity == 'Y' && enableCabinetSecurity == 'N') {
						// The rule is one-way: stored 'Y' with requested 'N' sets this status.
						// Requesting 'Y' over 'Y', or 'N' over 'N', passes with nothing to write.
						dbStatus = -50074;
					}
				}

				rs.close();
				rs = null;
			}

			pstmt.close();
			pstmt = null;

			// The status is turned into text for the current locale. The exception thrown here is
			// caught by the general catch below, logged, and wrapped again with the same message.
			if (dbStatus != 0) { // If error in validation
				errorMessage = JTSDBError.getMessage(dbStatus, currentLocale.toString());
				throw new KeyManagementServiceException(errorMessage, new JTSException(dbStatus, errorMessage));
			}

			// Writes only for the N-to-Y change, e.g. stored 'N' with requested "y" sets every
			// PDBCABINET row to "Y". All other combinations go straight to reading the flag back.
			if (prevEnableCabinetSecurity != enableCabinetSecurity && enableCabinetSecurity == 'Y') {
				// A transaction is opened only when the connection is in auto-commit mode. If the
				// caller already runs a transaction, the update and the map population join it and
				// are left for the caller to commit.
				if (connection.getAutoCommit()) {
					connection.setAutoCommit(false);
					transactionOpened = true;
				}

				pstmt = connection.prepareStatement("Update PDBCABINET SET EnableDataSecurity = ? ");
				pstmt.setString(1, String.valueOf(enableCabinetSecurity));
				pstmt.execute();
				pstmt.close();
				pstmt = null;

				// populate KMS master map
				KeyManagementServiceProvider.getReference().populateKMSMasterMap(cabinetName, connection);

				// Committing after the map population means that if populating throws, the flag
				// update is rolled back in the finally block instead of being kept. Restoring
				// auto-commit here also tells the finally block not to roll back.
				if (transactionOpened) {
					connection.commit();
					connection.setAutoCommit(true);
				}
			}

			// The flag is read back after any update, so the reply shows the stored value rather
			// than the requested one.
			strValue = getDataSecurity(connection);

			// Create output xml document
			outputXML = new StringBuilder(500);
			outputXML.append(fileProcessor.createOutputFile("NGOSetDataSecurity"));
			outputXML.append(fileProcessor.writeValueOf("Status", String.valueOf(dbStatus)));
			outputXML.append(fileProcessor.writeValueOf("EnableCabinetSecurity", strValue));
			outputXML.append(fileProcessor.closeOutputFile("NGOSetDataSecurity"));
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			if (e.getErrorCode() == 0)
				errorMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			else
				errorMessage = e.getMessage();

			throw new KeyManagementServiceException(errorMessage, e);
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			errorMessage = e.getMessage();
			throw new KeyManagementServiceException(errorMessage, e);
		} finally {
			try {
				// Roll back a transaction opened here that was not committed
				if (transactionOpened && !connection.getAutoCommit()) {
					connection.rollback();
					connection.setAutoCommit(true);
				}
			} catch (Exception e) {
				DatabaseTransactionServer.writeErrorLog(cabinetName, null, "ignored", e);
			}
		}
		return outputXML.toString();
	}

	/**
	 * Description : This method is used to get list of configured kms services
	 * and details which needs to be provided during configuring the service
	 * 
	 * @param cabinetName
	 * @param xmlParser
	 * @param currentLocale
	 * @param connection
	 * @return
	 * @throws KeyManagementServiceException
	 */
	private String NGOGetKmsConfiguredDetails(String cabinetName, XMLParser xmlParser, Locale currentLocale,
			Connection connection) throws KeyManagementServiceException {
		PreparedStatement pstmt = null;
		String errorMessage = "";
		StringBuilder outputXML = null;
		XMLGenerator fileProcessor = new XMLGenerator();
		ResultSet rs = null;
		int dbStatus = 0;
		int iNoOfRecordsFetched = 0;
		try {

			String strKmsService = "";
			String strKmsServiceTable = "";

			// Joins providers to the master table and keeps only active ones. Only the first row
			// returned is read, so at most one configured service is reported.
			pstmt = connection
					.prepareStatement("SELECT kMaster.KmsServiceProvider,kMaster.KmsServiceTable FROM PDBKmsServiceProvider provider," + 
					" PDBKmsMaster kMaster  where provider.PKM_KmsServiceProvider = kMaster.KmsServiceProvider " + 
					" and provider.active = ? ");

			pstmt.setString(1, "Y");
			rs = pstmt.executeQuery();

			if (rs != null) {
				if (rs.next()) {
					strKmsService = rs.getString(1);
					strKmsServiceTable = rs.getString(2);
				}

				rs.close();
				rs = null;
			}

			pstmt.close();
			pstmt = null;

			outputXML = new StringBuilder(500);

			outputXML.append(fileProcessor.createOutputFile("NGOGetKmsConfiguredDetails"));

			// With no active provider the reply carries Status 0 and both counts as 0.
			if (strKmsService == null || "".equals(strKmsService)) {
				outputXML.append(fileProcessor.writeValueOf("Status", String.valueOf(dbStatus)) + "\n");

			} else {

				outputXML.append(fileProcessor.writeValueOf("Status", String.valueOf(dbStatus)) + "\n");

				// The service object comes from the provider singleton for this cabinet, not from
				// the row just read; the query only decides whether it is looked up. When the
				// lookup returns null, the counts stay 0.
				KeyManagementService kmsService = KeyManagementServiceProvider.getReference()
						.getKeyManagementService(cabinetName);

				if (kmsService != null) {

					iNoOfRecordsFetched++;

					String outputXMLKmsService = kmsService.getConfiguredKeyManagementService(connection);

					outputXML.append(outputXMLKmsService);

				}
			}

			// Both counts carry the same value, 0 or 1.
			outputXML.append(fileProcessor.writeValueOf("NoOfRecordsFetched", String.valueOf(iNoOfRecordsFetched)));
			outputXML.append(fileProcessor.writeValueOf("TotalNoOfRecords", String.valueOf(iNoOfRecordsFetched)));

			outputXML.append(fileProcessor.closeOutputFile("NGOGetKmsConfiguredDetails"));

		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			if (e.getErrorCode() == 0)
				errorMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			else
				errorMessage = e.getMessage();

			throw new KeyManagementServiceException(errorMessage, e);
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			errorMessage = e.getMessage();
			throw new KeyManagementServiceException(errorMessage, e);
		}
		return outputXML.toString();
	}

	/**
	 * Description : This method is used to process kms
	 * 
	 * @param cabinetName
	 * @param xmlParser
	 * @param currentLocale
	 * @param connection
	 * @return
	 * @throws KeyManagementServiceException
	 */
	private String NGOProccessKMS(String cabinetName, XMLParser xmlParser, Locale currentLocale, Connection connection)
			throws KeyManagementServiceException {
		String serviceName = null;
		String errorMessage = null;
		StringBuilder outputXML = null;
		XMLGenerator fileProcessor = new XMLGenerator();
		int dbStatus = 0;

		try {

			serviceName = xmlParser.getValueOf("KMSServiceProviderName").trim();
			String updateMasterkey = xmlParser.getValueOf("UpdateMasterKey");
			// The comparison is exact and case-sensitive. Only "enable" updates the key; any other
			// value, including an empty one, runs the general processing path, which also receives
			// the locale.
			if (updateMasterkey.equals("enable")) {
				KeyManagementServiceProvider.getReference().updateKey(serviceName, cabinetName, xmlParser.toString(), connection);
			} else {
				KeyManagementServiceProvider.getReference().processKeyManagementService(serviceName, cabinetName, xmlParser.toString(),
						currentLocale, connection);
			}
			// Create output xml document
			outputXML = new StringBuilder(500);
			outputXML.append(fileProcessor.createOutputFile("NGOProccessKMS"));
			outputXML.append(fileProcessor.writeValueOf("Status", String.valueOf(dbStatus)));
			outputXML.append(fileProcessor.closeOutputFile("NGOProccessKMS"));

		} catch (KeyManagementServiceException e) {
			// A KeyManagementServiceException from the provider passes through unchanged and is
			// not logged here; other exceptions are logged and wrapped.
			throw e;
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			errorMessage = e.getMessage();
			throw new KeyManagementServiceException(errorMessage, e);
		}

		return outputXML.toString();
	}

	/***
	 * this method is used to set the kms service provider
	 * 
	 * @param cabinetName
	 * @param xmlParser
	 * @param currentLocale
	 * @param connection
	 * @return
	 * @throws KeyManagementServiceException
	 */
	private String NGOSetKMSProvider(String cabinetName, XMLParser xmlParser, Locale currentLocale, Connection connection)
			throws KeyManagementServiceException {
		String serviceName = null;
		String errorMessage = null;
		StringBuilder outputXML = null;
		XMLGenerator fileProcessor = new XMLGenerator();
		int dbStatus = 0;

		try {
			serviceName = xmlParser.getValueOf("KMSServiceProviderName").trim();
			// The trimmed provider name and the cabinet go to the provider singleton, which does
			// the configuring on the shared connection. The reply only carries Status 0.
			KeyManagementServiceProvider.getReference().configureKeyManagementService(serviceName, cabinetName, currentLocale, connection);

			// Create output xml document
			outputXML = new StringBuilder(500);
			outputXML.append(fileProcessor.createOutputFile("NGOSetKMSProvider"));
			outputXML.append(fileProcessor.writeValueOf("Status", String.valueOf(dbStatus)));
			outputXML.append(fileProcessor.closeOutputFile("NGOSetKMSProvider"));

		} catch (KeyManagementServiceException e) {
			// Same exception handling as NGOProccessKMS.
			throw e;
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			errorMessage = e.getMessage();
			throw new KeyManagementServiceException(errorMessage, e);
		}
		return outputXML.toString();
	}

	/***
	 * Description : This method is used to get the list of kms service providers
	 * 
	 * @param cabinetName
	 * @param xmlParser
	 * @param currentLocale
	 * @param connection
	 * @return
	 * @throws KeyManagementServiceException
	 */
	private String NGOGetKmsServiceList(String cabinetName, XMLParser xmlParser, Locale currentLocale,
			Connection connection) throws KeyManagementServiceException {
		PreparedStatement pstmt = null;
		String errorMessage = "";
		StringBuilder outputXML = null;
		XMLGenerator fileProcessor = new XMLGenerator();
		ResultSet rs = null;
		String strColumnValue = null;

		try {
			/*
			 * <OrderBy>2</OrderBy>
			 * <SortOrder>D</SortOrder>
			 * <LastSortField></LastSortField>
			 * <NoOfRecordsToFetch>25</NoOfRecordsToFetch>
			 */

			// parsing input xml file
			String strValue = xmlParser.getValueOf("OrderBy");
			// OrderBy defaults to 2 when empty. A non-numeric value throws NumberFormatException,
			// which the general catch wraps.
			int iOrderBy = strValue.equals("") ? 2 : Integer.parseInt(strValue);
			String strSortOrder = xmlParser.getValueOf("SortOrder").trim().toUpperCase();
			String lastSortField = xmlParser.getValueOf("LastSortField").trim();
			strColumnValue = xmlParser.getValueOf("NoOfRecordsToFetch");
			// An empty count gives 0, and the value is capped at
			// DatabaseTransactionServer.batchSize, e.g. 25 with a batch size of 10 becomes 10. A
			// value outside the short range fails in parseShort.
			short noOfRecordsToFetch = strColumnValue.equals("") ? 0 : Short.parseShort(strColumnValue);
			noOfRecordsToFetch = (short) ((noOfRecordsToFetch < DatabaseTransactionServer.batchSize) ? noOfRecordsToFetch
					: DatabaseTransactionServer.batchSize);

			// To get field on which order by will be applied
			String strOrderByField = null;
			// Only 1 selects the provider-name column; every other value, including the default 2,
			// sorts by description.
			switch (iOrderBy) {
			case 1:
				strOrderByField = "KmsServiceProvider";
				break;
			default:
				strOrderByField = "KmsServiceProviderDesc";
			}

			String strOrderBy = "";
			String strDBName = ServerProperty.getReference().getDatabaseType(cabinetName).toString();
			String lastSortFieldQuery = "";
			String lastSortFieldValue = null;
			// Keyset paging: LastSortField is the sort value of the previous page's last row, and
			// the next page starts strictly after it in the chosen direction. Database types
			// "mssql" or "1" compare the column directly. Other types uppercase both sides, e.g.
			// "abc" with D gives UPPER(KmsServiceProviderDesc) < ? bound to "ABC".
			if (!lastSortField.equals("")) {
				if (strSortOrder.equals("D")) {
					if (!strDBName.equalsIgnoreCase("mssql") && !strDBName.equalsIgnoreCase("1")) {
						lastSortFieldQuery = " WHERE UPPER(" + strOrderByField + ")  < ?";
						lastSortFieldValue = lastSortField.toUpperCase();
					} else {
						lastSortFieldQuery = " WHERE " + strOrderByField + " < ?";
						lastSortFieldValue = lastSortField;
					}
				} else {
					if (!strDBName.equalsIgnoreCase("mssql") && !strDBName.equalsIgnoreCase("1")) {
						lastSortFieldQuery = " WHERE UPPER(" + strOrderByField + ")  > ?";
						lastSortFieldValue = lastSortField.toUpperCase();
					} else {
						lastSortFieldQuery = " WHERE " + strOrderByField + " > ?";
						lastSortFieldValue = lastSortField;
					}
				}
			}

			// SortOrder "D" sorts descending; any other value, including empty, sorts ascending.
			// The same UPPER rule is used, so the ordering matches the paging filter.
			if (strSortOrder.equals("D")) {
				if (!strDBName.equalsIgnoreCase("mssql") && !strDBName.equalsIgnoreCase("1"))
					strOrderBy = " ORDER BY UPPER(" + strOrderByField + ") DESC";
				else
					strOrderBy = " ORDER BY " + strOrderByField + " DESC";
			} else {
				if (!strDBName.equalsIgnoreCase("mssql") && !strDBName.equalsIgnoreCase("1"))
					strOrderBy = " ORDER BY UPPER(" + strOrderByField + ") ASC";
				else
					strOrderBy = " ORDER BY " + strOrderByField + " ASC";
			}

			String strQuery = " SELECT KmsServiceProvider, KmsServiceProviderDesc FROM PDBKmsMaster "
					+ lastSortFieldQuery + strOrderBy;
			pstmt = connection.prepareStatement(strQuery);
			// The query has a placeholder only when a paging filter was added, so it is bound only
			// then.
			if (lastSortFieldValue != null)
				pstmt.setString(1, lastSortFieldValue);
			outputXML = new StringBuilder(500);
			outputXML.append(fileProcessor.createOutputFile("NGOGetKmsServiceList"));

			rs = pstmt.executeQuery();

			int iNoOfRecordsFetched = 0;
			outputXML.append("<KmsServiceList>\n");
		
			if (rs != null) {
				// Retrieve records from ResultSet and populate same in OutputXML for outgoing
				// processes
				while ((iNoOfRecordsFetched < noOfRecordsToFetch) && rs.next()) {
					outputXML.append("<KmsService>\n");

					strColumnValue = rs.getString(1);
					outputXML.append(fileProcessor.writeValueOf("KmsServiceProvider", String.valueOf(strColumnValue)));
					strColumnValue = rs.getString(2);
					outputXML.append(
							fileProcessor.writeValueOf("KmsServiceProviderDesc", String.valueOf(strColumnValue)));

					iNoOfRecordsFetched++;
					outputXML.append("</KmsService>");
				}
			}

			outputXML.append("</KmsServiceList>\n");
			int iTotalNoOfRecords = iNoOfRecordsFetched;

			// One extra next() only probes for a further row. For example, 10 fetched with more
			// left gives a total of 11, which marks that another page exists rather than giving
			// the real row count.
			if (rs.next()) // If more records then 1 is added to the fetched records
				iTotalNoOfRecords = iNoOfRecordsFetched + 1;

			outputXML.append(fileProcessor.writeValueOf("NoOfRecordsFetched", String.valueOf(iNoOfRecordsFetched)));
			outputXML.append(fileProcessor.writeValueOf("TotalNoOfRecords", String.valueOf(iTotalNoOfRecords)));
			outputXML.append(fileProcessor.closeOutputFile("NGOGetKmsServiceList"));

			rs.close();
			rs = null;

			pstmt.close();
			pstmt = null;
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			if (e.getErrorCode() == 0)
				errorMessage = new JTSSQLError(e.getSQLState()).getMessage() + "(SQL State : " + e.getSQLState() + ")";
			else
				errorMessage = e.getMessage();

			throw new KeyManagementServiceException(errorMessage, e);
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			errorMessage = e.getMessage();
			throw new KeyManagementServiceException(errorMessage, e);
		}
		return outputXML.toString();
	}

	/**
	 * Description: getDataSecurity method of Methods, use to get Data security from
	 * database.
	 * 
	 */
	private String getDataSecurity(Connection connection) throws SQLException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String enableCabinetSecurity = "N";

		// Reads the first row only. With no row the default "N" is returned; otherwise the stored
		// column value is returned as is, without trimming or uppercasing. SQLException goes to
		// the caller, which turns it into a message.
		pstmt = connection.prepareStatement("SELECT EnableDataSecurity FROM PDBCABINET");
		rs = pstmt.executeQuery();

		if (rs.next()) {
			enableCabinetSecurity = rs.getString(1);
		}

		rs.close();
		rs = null;

		pstmt.close();
		pstmt = null;

		return enableCabinetSecurity;
	}
}
