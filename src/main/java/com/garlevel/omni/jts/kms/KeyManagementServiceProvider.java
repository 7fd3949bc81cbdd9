/*
 * Process-wide singleton that resolves which key management service is active for each cabinet and
 * hands out instances of it. On construction it walks the configured cabinets. It caches each
 * cabinet's PDBKmsMaster rows and, for cabinets with data security enabled, the active provider
 * name from PDBKmsServiceProvider. getKeyManagementService lazily builds the implementation class
 * by reflection and caches the instance under the trimmed, lower-cased cabinet name.
 * configureKeyManagementService and processKeyManagementService recheck the database on the
 * caller's connection, refresh the provider-name cache and, for processing, delegate to the
 * service instance.
 */
package com.garlevel.omni.jts.kms;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.kms.exception.KeyManagementServiceException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBConnection;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class KeyManagementServiceProvider
{
	/**
	 * Supplies the cabinet list at start-up and the database type needed to close connections.
	 */
	private ServerProperty srvrProp = ServerProperty.getReference();

	private static ListResourceBundle messages;
	static
	{
		// The cast requires the bundle to be a ListResourceBundle class; any other bundle type
		// makes this static initializer throw, and the class then fails to load.
		messages = (ListResourceBundle) ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages");
	}

	/**
	 * ResourceBundle.getString throws MissingResourceException for an unknown key, so every key
	 * passed here needs a bundle entry.
	 */
	public String getMessage(String MessageKey)
	{
		return messages.getString(MessageKey);
	}

	// mapping of cabinetName vs kmsServiceName
	private Map<String, String> mapKmsServiceProvider;
	
	// mapping of cabinetName vs KMS master entries keyed by service provider
	private Map<String, Map<String, KeyManagementServiceMaster>> mapCabinetKMSMaster;

	// mapping of cabinetName vs loaded KMS service instance
	private Map<String, KeyManagementService> mapKmsServiceClass;

	/**
	 * Created lazily by getReference under the class lock; it is never reset.
	 */
	private static KeyManagementServiceProvider keyManagementServiceProviderObj = null;

	/**
	 * Synchronized so that only one instance is built. The first call runs the whole per-cabinet
	 * database scan in the constructor.
	 */
	public static synchronized KeyManagementServiceProvider getReference()
	{
		if (keyManagementServiceProviderObj == null)
			keyManagementServiceProviderObj = new KeyManagementServiceProvider();
		return keyManagementServiceProviderObj;
	}

	private KeyManagementServiceProvider()
	{
		mapKmsServiceProvider = new HashMap<String, String>();
		mapCabinetKMSMaster = new HashMap<String, Map<String,KeyManagementServiceMaster>>();
		mapKmsServiceClass = new HashMap<String, KeyManagementService>();

		// Runs after all three maps exist, because the per-cabinet load writes into them.
		loadKmsProviders();
	}

	/**
	 * Any failure is logged and swallowed, so the singleton can come up with partial or empty
	 * caches and no error reaches the caller.
	 */
	private void loadKmsProviders()
	{
		try
		{
			if (srvrProp.getNoOfCabinet() > 0)
			{
				Hashtable CabList = srvrProp.getCabinetList();
				String strCabinetName = null;
				Enumeration em = CabList.keys();

				while (em.hasMoreElements() == true)
				{
					strCabinetName = (String) em.nextElement();
					// Each cabinet opens and closes its own connection, so one unreachable cabinet
					// does not stop the others from loading.
					loadKmsProviderForCabinet(strCabinetName);
				}
			}
		}
		catch (Exception exp)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
		}
	}

	private synchronized void loadKmsServiceClassForCabinet(String strCabinetName, KeyManagementService objKeyManagementService) throws KeyManagementServiceException
	{
		// Trimming and lower-casing the key makes lookups ignore case and surrounding spaces in
		// the cabinet name.
		mapKmsServiceClass.put(strCabinetName.trim().toLowerCase(), objKeyManagementService);
	}

	/**
	 * Master entries are cached for every reachable cabinet, but the active provider name is
	 * cached only when the cabinet's security flag starts with 'Y'. Errors are logged, not thrown.
	 */
	private synchronized void loadKmsProviderForCabinet(String strCabinetName)
	{
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		char enableDataSecurity = 'N';
		String kmsServiceProvider = null;

		try
		{
			conn = NGDBConnection.getDBConnection(strCabinetName, "");
			if (conn != null)
			{
				// Runs before the security check, so even an unsecured cabinet gets its master
				// catalogue cached.
				populateKMSMasterMap(strCabinetName, conn);
				pstmt = conn.prepareStatement("SELECT EnableDataSecurity FROM PDBCabinet");
				rs = pstmt.executeQuery();
				if (rs != null)
				{
					if (rs.next())
					{
						final String strColumnValue = rs.getString(1);
						// Only the first character counts after trimming and upper-casing, so
						// "yes" and "Y" both give 'Y'. A NULL value or no row leaves 'N'.
						enableDataSecurity = rs.wasNull() ? 'N' : strColumnValue.trim().toUpperCase().charAt(0);
					}

					rs.close();
					rs = null;
				}

				pstmt.close();
				pstmt = null;

				// we will read the below only if the cabinet is enabled for data
				// security
				if (enableDataSecurity == 'Y')
				{
					pstmt = conn.prepareStatement("SELECT PKM_KmsServiceProvider FROM PDBKmsServiceProvider WHERE Active = ?");
					pstmt.setString(1, "Y");
					rs = pstmt.executeQuery();

					if (rs != null)
					{
						// Only the first active row is read; any further active rows are ignored.
						if (rs.next())
						{
							kmsServiceProvider = rs.getString(1);
							kmsServiceProvider = rs.wasNull() ? null : kmsServiceProvider;
						}
						else
						{
							kmsServiceProvider = null;
						}

						rs.close();
						rs = null;
					}

					pstmt.close();
					pstmt = null;

					// A NULL or empty provider name adds no entry, leaving the cabinet without a
					// provider in the cache.
					if (kmsServiceProvider != null && !kmsServiceProvider.equals(""))
					{
						mapKmsServiceProvider.put(strCabinetName.trim().toLowerCase(), kmsServiceProvider);
					}
				}

				NGDBConnection.closeDBConnection(conn, "", srvrProp.getDatabaseType(strCabinetName));
				// Cleared after the normal close so that the finally block does not close the
				// connection a second time.
				conn = null;
			}
		}
		catch (JTSException e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		catch (Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		finally
		{
			// Reached with a live connection only when an exception skipped the normal close
			// above.
			if (conn != null)
			{
				try
				{
					NGDBConnection.closeDBConnection(conn, "", srvrProp.getDatabaseType(strCabinetName));
					conn = null;
				}
				catch (JTSException e)
				{
					DatabaseTransactionServer.writeErrorLog(null, null, "", e);
				}
			}
		}
	}

	/**
	 * Resolves the cabinet's cached or newly built service. A null identifier selects the
	 * implementation's default key overload, and a non-null one selects the identifier overload.
	 */
	public EncryptionUtil getDataEncryptionKey(final String strCabinetName, final Connection conn, final String encryptionIdentifier) throws KeyManagementServiceException
	{
		KeyManagementService objKeyManagementService = getKeyManagementService(strCabinetName);
		EncryptionUtil encryptionUtil = null;

		if (encryptionIdentifier == null)
			encryptionUtil = objKeyManagementService.getDataEncryptionKey(conn);
		else
			encryptionUtil = objKeyManagementService.getDataEncryptionKey(conn, encryptionIdentifier);

		return encryptionUtil;
	}

	/**
	 * Checks run in order: a name is given, the cabinet is secured, an active provider row exists,
	 * and it matches serviceName ignoring case. Only then is the cache refreshed and the request
	 * handed to the service instance. For example, with "AMAZON-AWSKMS" active, a serviceName of
	 * "amazon-awskms" passes and the cache gets the database spelling.
	 */
	public synchronized void processKeyManagementService(String serviceName, String strCabinetName, String xmlInput, Locale currentLocale, Connection conn) throws KeyManagementServiceException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		char enableDataSecurity = 'N';

		try
		{
			if (serviceName.equals(""))
				throw new KeyManagementServiceException(getMessage(KeyManagementServiceConstants.ERR_KM_SERVICE_NAME_NOT_PROVIDED));

			pstmt = conn.prepareStatement("SELECT EnableDataSecurity FROM PDBCabinet");
			rs = pstmt.executeQuery();

			if (rs != null)
			{
				if (rs.next())
				{
					final String strColumnValue = rs.getString(1);
					enableDataSecurity = rs.wasNull() ? 'N' : strColumnValue.trim().toUpperCase().charAt(0);
				}

				rs.close();
				rs = null;
			}

			pstmt.close();
			pstmt = null;

			// Only a first character of 'N' is rejected here, so a value such as 'X' counts as
			// secured. The constructor, by contrast, needs 'Y' to cache a provider.
			if (enableDataSecurity == 'N')
				throw new KeyManagementServiceException(getMessage(KeyManagementServiceConstants.ERR_KM_CABINET_NOT_SECURED));

			String storedInDBServiceName = null;
			pstmt = conn.prepareStatement("SELECT PKM_KmsServiceProvider FROM PDBKmsServiceProvider WHERE Active = ?");
			pstmt.setString(1, "Y");
			rs = pstmt.executeQuery();

			if (rs != null)
			{
				if (rs.next())
					storedInDBServiceName = rs.getString(1);

				rs.close();
				rs = null;
			}

			pstmt.close();
			pstmt = null;

			if (storedInDBServiceName == null)
				throw new KeyManagementServiceException(getMessage(KeyManagementServiceConstants.ERR_KM_SERVICE_NOT_CONFIGURED));

			// A mismatch means some other provider is already the active one for this cabinet.
			if (!storedInDBServiceName.equalsIgnoreCase(serviceName))
				throw new KeyManagementServiceException(getMessage(KeyManagementServiceConstants.ERR_KM_SERVICE_NAME_ALREADY_CONFIGURED));

			// everything matches, so lets cross check with what ever
			// available in local memory
			final String storedInMapServiceName = mapKmsServiceProvider.get(strCabinetName.trim().toLowerCase());

			// make sure the cache exists and has the proper value
			if (storedInMapServiceName == null || !storedInDBServiceName.equals(storedInMapServiceName))
			{
				// update the map, so that we are running with correct values
				mapKmsServiceProvider.put(strCabinetName.trim().toLowerCase(), storedInDBServiceName);
			}

			// The instance cache is keyed only by cabinet, so a service instance already built for
			// this cabinet is returned even if the provider name was just rewritten.
			KeyManagementService objKeyManagementService = getKeyManagementService(strCabinetName);

			objKeyManagementService.processKeyManagementService(strCabinetName, xmlInput, currentLocale, conn);
		}
		catch (SQLException sqle)
		{
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", sqle);
			// Only the message of the SQL error is carried over; the full exception goes to the
			// error log.
			throw new KeyManagementServiceException(sqle.getMessage());
		}
		finally
		{
			// Closes whatever an early throw left open. A close failure here throws and replaces
			// any exception already in flight.
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}

				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}
			}
			catch (Exception e)
			{
				throw new KeyManagementServiceException(e.getMessage());
			}
		}
	}

	public synchronized void updateKey(String serviceName, String strCabinetName, String xmlInput, Connection conn) throws KeyManagementServiceException
	{
	}

	/**
	 * Builds a new instance on every call; caching is left to the public overload. For example,
	 * serviceName "amazon-awskms" is looked up under "AMAZON-AWSKMS". The cabinet's master map is
	 * found by toLowerCase without trim, matching how populateKMSMasterMap stores it.
	 */
	private synchronized KeyManagementService getKeyManagementService(String serviceName, String strCabinetName) throws KeyManagementServiceException
	{
		KeyManagementService objKeyManagementService = null;

		if (serviceName.equals(""))
			throw new KeyManagementServiceException(this.getMessage("ErrKmsServiceClassNotFound"));

		Map<String, KeyManagementServiceMaster> mapKmsMaster = mapCabinetKMSMaster.get(strCabinetName.toLowerCase());
		// No master map means the cabinet's catalogue was never loaded, for example because its
		// connection failed at start-up.
		if(mapKmsMaster == null)
			throw new KeyManagementServiceException(getMessage(KeyManagementServiceConstants.ERR_KM_SERVICE_NAME_NOT_PROVIDED));
		
		KeyManagementServiceMaster kmsMaster = mapKmsMaster.get(serviceName.toUpperCase());
		
		final String kmsServiceClassName = kmsMaster.getKmsServiceClass();

		try
		{
			// The cast is unchecked. A class that does not implement KeyManagementService fails at
			// the assignment below with a ClassCastException, which is not among the caught types.
			Class<KeyManagementService> kmsServiceClass = (Class<KeyManagementService>) Class.forName(kmsServiceClassName);
			objKeyManagementService = kmsServiceClass.newInstance();
			// The cabinet name is set before init so that initialization can use it.
			objKeyManagementService.setCabinetName(strCabinetName);
			objKeyManagementService.init();

		}
		catch (ClassNotFoundException e)
		{
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			throw new KeyManagementServiceException(this.getMessage("ErrKmsServiceClassNotFound"), e);
		}
		catch (InstantiationException e)
		{
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			throw new KeyManagementServiceException(this.getMessage("ErrKmsServiceClassNotCreated"), e);
		}
		catch (IllegalAccessException e)
		{
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			throw new KeyManagementServiceException(this.getMessage("ErrKmsServiceClassNotCreated"), e);
		}
		catch (IllegalArgumentException e)
		{
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			throw new KeyManagementServiceException(this.getMessage("ErrKmsServiceClassNotCreated"), e);
		}
		catch (SecurityException e)
		{
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			throw new KeyManagementServiceException(this.getMessage("ErrKmsServiceClassNotCreated"), e);
		}

		return objKeyManagementService;
	}

	/**
	 * A cache hit returns the stored instance. On a miss, the cached provider name for the cabinet
	 * selects the class, and the new instance is stored for later calls.
	 */
	public KeyManagementService getKeyManagementService(final String strCabinetName) throws KeyManagementServiceException
	{
		KeyManagementService kmsService = mapKmsServiceClass.get(strCabinetName.trim().toLowerCase());

		if (kmsService == null)
		{
			String keyManagementServiceProvider =  mapKmsServiceProvider.get(strCabinetName.trim().toLowerCase());

			kmsService = getKeyManagementService(keyManagementServiceProvider, strCabinetName);

			loadKmsServiceClassForCabinet(strCabinetName, kmsService);
		}

		return kmsService;
	}

	/**
	 * If a provider is already active, it must be serviceName, ignoring case. If none is active,
	 * serviceName must exist in PDBKmsMaster. The method then updates or inserts that provider's
	 * row with Active set to 'Y', and records it in the cache.
	 */
	public synchronized void configureKeyManagementService(String serviceName, String strCabinetName, Locale currentLocale, final Connection conn) throws KeyManagementServiceException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		boolean transactionOpened = false;
		boolean rowExists = false;

		char enableDataSecurity = 'N';

		try
		{
			if (serviceName.equals(""))
				throw new KeyManagementServiceException(this.getMessage("ErrKmsServiceNameNotProvided"));

			pstmt = conn.prepareStatement("SELECT EnableDataSecurity FROM PDBCabinet");
			rs = pstmt.executeQuery();

			if (rs != null)
			{
				if (rs.next())
				{
					final String strColumnValue = rs.getString(1);
					enableDataSecurity = rs.wasNull() ? 'N' : strColumnValue.trim().toUpperCase().charAt(0);
				}

				rs.close();
				rs = null;
			}

			pstmt.close();
			pstmt = null;

			if (enableDataSecurity == 'N')
				throw new KeyManagementServiceException(this.getMessage("ErrCabinetNotSecured"));

			pstmt = conn.prepareStatement("SELECT PKM_KmsServiceProvider FROM PDBKmsServiceProvider WHERE Active = ?");
			pstmt.setString(1, "Y");
			rs = pstmt.executeQuery();

			if (rs != null)
			{
				if (rs.next())
				{
					// A different active provider blocks configuration, so at most one name ever
					// gets configured through this path.
					if (!rs.getString(1).equalsIgnoreCase(serviceName))
					{
						rs.close();
						rs = null;

						pstmt.close();
						pstmt = null;

						throw new KeyManagementServiceException(this.getMessage("ErrKmsServiceNameAlreadyConfigured"));
					}
					else
					{
						rs.close();
						rs = null;
					}
				}
				else
				{
					rs.close();
					rs = null;

					pstmt.close();
					pstmt = null;

					// The catalogue check runs only when no provider is active; an already-active
					// matching name skips it.
					pstmt = conn.prepareStatement("SELECT 1 FROM PDBKmsMaster WHERE KmsServiceProvider = ?");
					pstmt.setString(1, serviceName);
					rs = pstmt.executeQuery();

					if (rs != null)
					{
						if (!rs.next())
						{
							rs.close();
							rs = null;

							pstmt.close();
							pstmt = null;

							throw new KeyManagementServiceException(this.getMessage("ErrKmsServiceDoesNotExist"));
						}
						else
						{
							rs.close();
							rs = null;
						}
					}
				}
			}

			// Both paths that reach here leave the statement open; the branches that throw close
			// it themselves.
			pstmt.close();
			pstmt = null;

			// Decides between UPDATE and INSERT, so the same provider name never gets a second row
			// from this method.
			pstmt = conn.prepareStatement("SELECT 1 FROM PDBKmsServiceProvider WHERE PKM_KmsServiceProvider = ?");
			pstmt.setString(1, serviceName);
			rs = pstmt.executeQuery();

			if (rs != null)
			{
				if (rs.next())
					rowExists = true;

				rs.close();
				rs = null;
			}

			pstmt.close();
			pstmt = null;

			// START THE TRANSACTION
			if (conn.getAutoCommit())
			{
				conn.setAutoCommit(false);
				transactionOpened = true;
			}

			if (rowExists)
				pstmt = conn.prepareCall(" UPDATE PDBKmsServiceProvider SET Active = ? WHERE PKM_KmsServiceProvider = ?");
			else
				pstmt = conn.prepareCall(" INSERT INTO PDBKmsServiceProvider (Active, PKM_KmsServiceProvider) VALUES (?, ?)");

			pstmt.setString(1, "Y");
			pstmt.setString(2, serviceName);
			pstmt.execute();
			pstmt.close();
			pstmt = null;

			// update this into cache also
			mapKmsServiceProvider.put(strCabinetName.toLowerCase(), serviceName);

			// End Transaction
			if (transactionOpened)
			{
				conn.commit();
				// Restoring autocommit after the commit makes the rollback check in finally skip a
				// transaction that was completed.
				conn.setAutoCommit(true);
			}
		}
		catch (SQLException sqle)
		{
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", sqle);
			throw new KeyManagementServiceException(sqle.getMessage());
		}
		finally
		{
			try
			{
				if (rs != null)
				{
					rs.close();
					rs = null;
				}
				if (pstmt != null)
				{
					pstmt.close();
					pstmt = null;
				}

				// a transaction still open here was not committed
				if (transactionOpened && !conn.getAutoCommit())
				{
					conn.rollback();
					conn.setAutoCommit(true);
				}
			}
			catch (Exception e)
			{
				// Cleanup errors are only logged, so they do not hide an exception already being
				// thrown.
				DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			}
		}

	}
	
	/**
	 * Reads all PDBKmsMaster rows into a fresh map keyed by trimmed, upper-cased provider name. A
	 * NULL table becomes "". SQL errors propagate to the caller.
	 */
	public void populateKMSMasterMap(String strCabinetName, final Connection conn) throws SQLException
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		pstmt = conn.prepareStatement("SELECT KmsServiceProvider, KmsServiceProviderDesc, KmsServiceTable, KmsServiceClass FROM PDBKmsMaster");
		rs = pstmt.executeQuery();
		String strValue = null;
		if(rs != null)
		{
			Map<String, KeyManagementServiceMaster> mapKmsMaster = new HashMap<String, KeyManagementServiceMaster>();
			while(rs.next() == true)
			{
				KeyManagementServiceMaster kmsMaster = new KeyManagementServiceMaster();
				kmsMaster.setKmsServiceProvider(rs.getString(1));
				kmsMaster.setKmsServiceProviderDesc(rs.getString(2));

				strValue = rs.getString(3);
				strValue = rs.wasNull() ? "" : strValue;
				kmsMaster.setKmsServiceTable(strValue);
				
				kmsMaster.setKmsServiceClass(rs.getString(4));
				
				mapKmsMaster.put(kmsMaster.getKmsServiceProvider().trim().toUpperCase(), kmsMaster);
			}
			rs.close();
			rs = null;
			
			// Replaces the cabinet's whole map, so rows deleted from the table disappear from the
			// cache on reload.
			mapCabinetKMSMaster.put(strCabinetName.toLowerCase(), mapKmsMaster);
		}
		pstmt.close();
		pstmt = null;
	}

}
