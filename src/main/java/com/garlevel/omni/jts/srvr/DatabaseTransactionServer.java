/*
 * Runs a socket server that reads one XML request per connection and sends it to one of three
 * handlers: AdminService methods found by reflection, a few built-in transactions, or
 * key-management handling. It writes the XML reply and then logs the exchange. Class
 * initialisation does most of the setup, in a fixed order: it loads log4j.properties, points each
 * of the seven log files at a resolved folder and configures log4j. It then reads the server
 * property, optionally clones every logger per cabinet, caches the secured-API list and each
 * cabinet's secured field indexes, and loads the key-management provider. The logging helpers
 * remove password elements and, for APIs listed as secured, the values of secured fields before
 * writing. main must call init before accepting traffic, because serve decodes requests with the
 * charset that init sets.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.admin.AdminService;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.kms.KeyManagementServiceProvider;
import com.garlevel.omni.jts.kms.KeyManagementServiceWrapper;
import com.garlevel.omni.jts.txn.NGOTransactionFree;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.spi.LoggerRepository;

/**
 * All state is static and shared by every connection thread; an instance only carries the admin
 * port and socket timeout that main sets before listening.
 */
public class DatabaseTransactionServer
{
	/**
	 * Port for the admin listener, parsed in main from the AdminPort ini value.
	 */
	private int adminPort;
	/**
	 * Read timeout in milliseconds: main multiplies the SocketTimeout ini seconds by 1000, so 30
	 * gives 30000, while 0 lets reads block indefinitely as Socket.setSoTimeout defines.
	 */
	private int socketTimeout;

	/**
	 * Transaction port, set by main from the trimmed server property value.
	 */
	public static int srvrPort;
	/**
	 * This and the tuning fields that follow are copied from the server property by init and keep
	 * their Java defaults until init runs.
	 */
	public static int batchSize;
	public static boolean dupDocNameWithInSameFold;
	public static String charSet;
	public static boolean unicodeFlag;
	/**
	 * Local host name, looked up during class initialisation and again by each constructor call; a
	 * failed lookup in the constructor leaves the earlier value.
	 */
	public static String hostName;
	/**
	 * Server property singleton loaded during class initialisation; init, main and
	 * cacheEncryptedData all read it, so a failed load makes them throw on null.
	 */
	private static ServerProperty srvrProp;


	/* Keymanagement Features is Used For Key Managemnt Service Provider */

	private static KeyManagementServiceProvider keyManagementServiceProvider;

	/**
	 * Milliseconds at or above which a request's total time is written to the threshold log.
	 */
	public static long thresholdTime;
	public static short retryCount;

	public static long sleepTimeInterval;

	/**
	 * Default loggers, one per log type, created through getLogger so the bridge check applies;
	 * they receive every message whose cabinet has no logger of its own.
	 */
	public static Logger xmlLog;
	public static Logger transactionLog;
	public static Logger errorlog;
	public static Logger clientExceptionLog;
	public static Logger connectionLog;
	public static Logger thresholdlog;
	public static Logger webserviceLog;

	/**
	 * Per-cabinet loggers for each log type, keyed by upper-cased cabinet name; they are created
	 * only after the server property loads and filled only when cabinet-specific logging is on.
	 */
	private static HashMap xmlLoggerHMap;
	private static HashMap transLoggerHMap;
	private static HashMap thresLoggerHMap;
	private static HashMap errLoggerHMap;
	private static HashMap excepLoggerHMap;
	private static HashMap connLoggerHMap;
	private static HashMap webserLoggerHMap;

	/**
	 * Absolute path of log4j.properties, which resetLog4jKey rewrites.
	 */
	private static String strLog4JPropertiesPath = null;
	/**
	 * Working set of every log4j property handed to the configurator; per-cabinet entries are
	 * added here, not to pLog4j, and the full set is applied again after each addition.
	 */
	public static Properties propLog4jAll = null;
	/**
	 * Properties as read from the file, with the seven appender File paths replaced by resolved
	 * ones; resetLog4jKey stores this whole set back, so those resolved paths are what lands on
	 * disk.
	 */
	public static Properties pLog4j = null;
	/**
	 * Read from the server property; while false, every loadCabinetLogger call returns at once and
	 * all writers use the default loggers.
	 */
	private static boolean cabinetSpecificLogging = false;

	static final int CHUNK_SIZE = 512;
	public static int errorLogSize;
	/**
	 * Configurator and the repository seen at class initialisation; the repository's class name
	 * decides, in getLogger and both configureProperty overloads, whether the bridge log manager
	 * is used.
	 */
	private static PropertyConfigurator propertyConfigurator;
	private static LoggerRepository loggerRepositoryCheck;

	/**
	 * Charset used to decode requests and encode replies; init fixes it to UTF-8, and serve throws
	 * before replying if it is still null.
	 */
	public static String encodeDecodecharSet;
	/**
	 * Raw contents of securedApiList.properties, loaded by cacheSecuredAPIList.
	 */
	public static Properties pSecuredApiStr = new Properties();
	/**
	 * Each secured-API key mapped to its comma-split value; the keys read by the strip methods
	 * take the form txnName.securedIdTag and txnName.securedValueTag.
	 */
	public static Map<String, List<String>> mSecuredApiList = new HashMap<String, List<String>>();

	/**
	 * Lower-cased cabinet name mapped to secured DataFieldIndex to DataFieldName; the
	 * removeSecuredTags methods look fields up here, so a cabinet needs an entry before they reach
	 * it.
	 */
	public static Map<String, Map<String, String>> mSecuredGlobalIndexMap = new HashMap();


	/**
	 * Steps run in order: loggers, log4j file and paths, then server property and cabinet loggers,
	 * then secured-data caches and key management. Each of the three try blocks logs its own
	 * failure and lets the next one run, so the class still loads after a step fails.
	 */
	static
	{
		propertyConfigurator = new PropertyConfigurator();
		// The repository is captured before any getLogger call, because getLogger reads it.
		loggerRepositoryCheck = LogManager.getLoggerRepository();
		xmlLog = getLogger("xmllog");
		transactionLog = getLogger("transactionlog");
		errorlog = getLogger("errorlog");
		clientExceptionLog = getLogger("ExceptionLog");
		connectionLog = getLogger("ConnectionLog");
		thresholdlog = getLogger("Thresholdlog");
		webserviceLog = getLogger("WebServiceLog");
		String PropPath = null;

		// Config folder: the working directory when the locator reports no status, otherwise its
		// configured location.
		OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
		configInstance.loadProperty();

		if (!configInstance.getStatus())
			PropPath = System.getProperty("user.dir");
		else
			PropPath = configInstance.getLocation("Omni_Config_Location");

		// A bare name with no separator is resolved against the working directory, e.g. ini with
		// working directory /opt/app becomes /opt/app/ini.
		if (PropPath.indexOf(File.separator) == -1)
			PropPath = System.getProperty("user.dir") + File.separator + PropPath;

		StringBuilder strFilePath = new StringBuilder(25);
		strFilePath.append(PropPath);
		strFilePath.append(System.getProperty("file.separator"));
		strFilePath.append("ngdbini");
		strFilePath.append(System.getProperty("file.separator"));
		strFilePath.append("log4j.properties");
		strLog4JPropertiesPath = strFilePath.toString();

		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
			pLog4j = new Properties();
			// If the file is missing, this throws and the first catch skips all of the log4j setup
			// below, leaving log4j as it stood.
			pLog4j.load(new FileInputStream(strLog4JPropertiesPath));
			String xmlLogger = pLog4j.getProperty("log4j.logger.xmllog");
			String transLogger = pLog4j.getProperty("log4j.logger.transactionlog");
			String errorLogger = pLog4j.getProperty("log4j.logger.errorlog");
			String clientExceptionLogger = pLog4j.getProperty("log4j.logger.ExceptionLog");
			String connectionLogger = pLog4j.getProperty("log4j.logger.ConnectionLog");
			String thresholdLogger = pLog4j.getProperty("log4j.logger.Thresholdlog");
			String webserviceLogger = pLog4j.getProperty("log4j.logger.WebServiceLog");
			// Each logger value is LEVEL,alias and the second token is kept whole, e.g. DEBUG,XA
			// gives XA; a space after the comma stays in the alias, and only the exception and
			// connection aliases are trimmed for the File lookup below.
			StringTokenizer token = new StringTokenizer(xmlLogger, ",");
			token.nextToken();
			xmlLogger = token.nextToken();
			token = new StringTokenizer(transLogger, ",");
			token.nextToken();
			transLogger = token.nextToken();
			token = new StringTokenizer(errorLogger, ",");
			token.nextToken();
			errorLogger = token.nextToken();
			token = new StringTokenizer(clientExceptionLogger, ",");
			token.nextToken();
			clientExceptionLogger = token.nextToken();
			token = new StringTokenizer(connectionLogger, ",");
			token.nextToken();
			connectionLogger = token.nextToken();
			token = new StringTokenizer(thresholdLogger, ",");
			token.nextToken();
			thresholdLogger = token.nextToken();
			token = new StringTokenizer(webserviceLogger, ",");
			token.nextToken();
			webserviceLogger = token.nextToken();
			String xmlFile = pLog4j.getProperty("log4j.appender." + xmlLogger + ".File");
			String transactionFile = pLog4j.getProperty("log4j.appender." + transLogger + ".File");
			String errorFile = pLog4j.getProperty("log4j.appender." + errorLogger + ".File");
			String clientExceptionFile = pLog4j.getProperty("log4j.appender." + clientExceptionLogger.trim() + ".File");
			String connectionFile = pLog4j.getProperty("log4j.appender." + connectionLogger.trim() + ".File");
			String thresholdFile = pLog4j.getProperty("log4j.appender." + thresholdLogger + ".File");
			String webserviceFile = pLog4j.getProperty("log4j.appender." + webserviceLogger + ".File");

			// Log folder: empty unless the locator reports a logs location. A bare name is created
			// under the working directory, and in either case the fixed log subfolder is appended.
			String logLocation = null;
			String logConfigLocation = null; 

			if (OmniConfigLocator.getStatusOmniLogsLocator())
				logConfigLocation = configInstance.getLocation("Omni_Logs_Location");

			if(logConfigLocation == null || "".equals(logConfigLocation)) 
			{
				logLocation ="";
			}
			else
			{
				if (logConfigLocation.indexOf(File.separator) == -1) 
				{
					File log = new File(System.getProperty("user.dir") + File.separator + logConfigLocation);
					
					if(log.exists() == false) 
					{
						log.mkdir();														
					}
					
					// E.g. location logs with working directory /srv gives /srv/logs plus the
					// subfolder; only /srv/logs is created here, and the subfolder is made later
					// by mkdirs.
					logLocation = System.getProperty("user.dir") + File.separator+ logConfigLocation+ File.separator + "Omnidocs_Logs";
				} 
				else 
				{				
					logLocation=logConfigLocation + File.separator + "Omnidocs_Logs";	
				}			
			}		

			// inside log4j property xml.log - xmlSub
			String xmlSub = new String("");
			// The seven Sub variables start as the log folder; when it is empty, each log falls
			// back on its own File setting, as handled below.
			xmlSub = logLocation;

			// inside log4j property transaction.log - tranSub
			String tranSub = new String("");
			tranSub = logLocation;

			// inside log4j property error.log - errorSub
			String errorSub = new String("");
			errorSub = logLocation;

			// inside log4j property clientExceptionLog - clientExceptionSub
			String clientExceptionSub = new String("");
			clientExceptionSub = logLocation;

			// inside log4j property connectionLog - connectionSub
			String connectionSub = new String("");
			connectionSub = logLocation;

			// inside log4j property Threshold.log - thresholdSub
			String thresholdSub = new String("");
			thresholdSub = logLocation;

			// inside log4j property WebService.log - webserviceSub
			String webserviceSub = new String("");
			webserviceSub = logLocation;

			/* Getting parent directory for xml.log */
			if(("".equals(xmlSub)) && (!"".equals(xmlFile)))
			{								
				// A missing File setting arrives as null, takes this branch and throws at indexOf,
				// and the catch below then ends the whole log4j setup.
				if(xmlFile.indexOf(File.separator)>=0)
				{
					/* Path contains a directory */

					xmlSub=xmlFile.substring(0,xmlFile.lastIndexOf(File.separator));
					// E.g. /var/log/app/xml.log creates /var/log/app and keeps the configured path
					// unchanged.
					File xmlDir = new File(xmlSub);
					xmlDir.mkdirs();				
				}
				else
				{
					File dirXml = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
					if(dirXml.exists()==false)
					{
						dirXml.mkdir();
					}

					// E.g. a bare xml.log becomes the working directory, the log subfolder, then
					// xml.log.
					pLog4j.put("log4j.appender." + xmlLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + xmlFile);	
				}
			}
			else if(("".equals(xmlSub)) && ("".equals(xmlFile)))
			{
				File dirXml = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
				if(dirXml.exists()==false)
				{
					dirXml.mkdir();
				}
				pLog4j.put("log4j.appender." + xmlLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs" + File.separator + "xml.log");
			}
			else
			{
				File xmlDir = new File(xmlSub);
				xmlDir.mkdirs();
				// With a log folder the configured file name is dropped; e.g. folder /data/L gives
				// /data/L/xml.log.
				pLog4j.put("log4j.appender." + xmlLogger + ".File", logLocation + File.separator + "xml.log");				
			}

			/* Getting parent directory for transaction.log */
			if( ("".equals(tranSub)) && (!"".equals(transactionFile)))
			{								
				if(transactionFile.indexOf(File.separator)>=0)
				{
					/* Path contains a directory */

					tranSub=transactionFile.substring(0,transactionFile.lastIndexOf(File.separator));
					File tranDir = new File(tranSub);
					tranDir.mkdirs();				
				}
				else
				{
					File dirTran = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
					if(dirTran.exists()==false)
					{
						dirTran.mkdir();
					}
					pLog4j.put("log4j.appender." + transLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + transactionFile);
				}
			}
			else if(("".equals(tranSub)) && ("".equals(transactionFile)))
			{
				File dirTran = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
				if(dirTran.exists()==false)
				{
					dirTran.mkdir();
				}
				pLog4j.put("log4j.appender." + transLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + "transaction.log");	
			}
			else
			{
				File tranDir = new File(tranSub);
				tranDir.mkdirs();
				pLog4j.put("log4j.appender." + transLogger + ".File", logLocation+ File.separator + "transaction.log");	
			}

			/* Getting parent directory for error.log */
			if((("".equals(errorSub)) && (!"".equals(errorFile))))
			{															
				if(errorFile.indexOf(File.separator)>=0)
				{
					/* Path contains a directory */

					errorSub=errorFile.substring(0,errorFile.lastIndexOf(File.separator));
					File errorDir = new File(errorSub);
					errorDir.mkdirs();				
				}
				else
				{
					File dirError = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
					if(dirError.exists()==false)
					{
						dirError.mkdir();
					}			
					pLog4j.put("log4j.appender." + errorLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + errorFile);	
				}
			}
			else if((("".equals(errorSub)) && ("".equals(errorFile))))
			{
				File dirError = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
				if(dirError.exists()==false)
				{
					dirError.mkdir();
				}			
				pLog4j.put("log4j.appender." + errorLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator+ "error.log");	
			}
			else
			{
				File errorDir = new File(errorSub);
				errorDir.mkdirs();
				pLog4j.put("log4j.appender." + errorLogger + ".File", logLocation+ File.separator + "error.log");	
			}

			/* Getting parent directory for Client_Exception.log */
			if((("".equals(clientExceptionSub)) && (!"".equals(clientExceptionFile))))
			{								
				if(clientExceptionFile.indexOf(File.separator)>=0)
				{
					/* Path contains a directory */

					clientExceptionSub=clientExceptionFile.substring(0,clientExceptionFile.lastIndexOf(File.separator));
					File clientExceptionDir = new File(clientExceptionSub);
					clientExceptionDir.mkdirs();				
				}
				else
				{
					File clientDirException = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
					if(clientDirException.exists()==false)
					{
						clientDirException.mkdir();
					}					
					pLog4j.put("log4j.appender." + clientExceptionLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + clientExceptionFile);	
				}
			}
			else if(("".equals(clientExceptionSub)) && ("".equals(clientExceptionFile)))
			{
				File clientDirException = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
				if(clientDirException.exists()==false)
				{
					clientDirException.mkdir();
				}				
				pLog4j.put("log4j.appender." + clientExceptionLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + "Client_Exception.log");		
			}
			else
			{
				File clientExceptionDir = new File(clientExceptionSub);
				clientExceptionDir.mkdirs();
				pLog4j.put("log4j.appender." + clientExceptionLogger + ".File", logLocation+ File.separator + "Client_Exception.log");
			}

			/* Getting parent directory for Connection.log */
			if((("".equals(connectionSub)) && (!"".equals(connectionFile))))
			{								
				if(connectionFile.indexOf(File.separator)>=0)
				{
					/* Path contains a directory */

					connectionSub=connectionFile.substring(0,connectionFile.lastIndexOf(File.separator));
					File connectionDir = new File(connectionSub);
					connectionDir.mkdirs();				
				}
				else
				{
					File dirConnection = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
					if(dirConnection.exists()==false)
					{
						dirConnection.mkdir();
					}					
					pLog4j.put("log4j.appender." + connectionLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + connectionFile);	 	
				}
			}
			else if(("".equals(connectionSub)) && ("".equals(connectionFile)))
			{
				File dirConnection = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
				if(dirConnection.exists()==false)
				{
					dirConnection.mkdir();
				}					
				pLog4j.put("log4j.appender." + connectionLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + "Connection.log");	 	
			}
			else
			{
				File connectionDir = new File(connectionSub);
				connectionDir.mkdirs();
				pLog4j.put("log4j.appender." + connectionLogger + ".File", logLocation+ File.separator + "Connection.log");	
			}

			/* Getting parent directory for Threshold.log */
			if((("".equals(thresholdSub)) && (!"".equals(thresholdFile))) )
			{								
				if(thresholdFile.indexOf(File.separator)>=0)
				{
					/* Path contains a directory */

					thresholdSub=thresholdFile.substring(0,thresholdFile.lastIndexOf(File.separator));
					File thresholdDir = new File(thresholdSub);
					thresholdDir.mkdirs();				
				}
				else
				{
					File dirThreshold = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
					if(dirThreshold.exists()==false)
					{
						dirThreshold.mkdir();
					}					
					pLog4j.put("log4j.appender." + thresholdLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + thresholdFile);	 				
				}
			}
			else if((("".equals(thresholdSub)) && ("".equals(thresholdFile))))
			{
				File dirThreshold = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
				if(dirThreshold.exists()==false)
				{
					dirThreshold.mkdir();
				}					
				pLog4j.put("log4j.appender." + thresholdLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + "Threshold.log");	 				
			}
			else
			{
				File thresholdDir = new File(thresholdSub);
				thresholdDir.mkdirs();
				pLog4j.put("log4j.appender." + thresholdLogger + ".File", logLocation+ File.separator + "Threshold.log");	
			}

			/* Getting parent directory for WebService.log */
			if((("".equals(webserviceSub)) && (!"".equals(webserviceFile))))
			{								
				if(webserviceFile.indexOf(File.separator)>=0)
				{
					/* Path contains a directory */

					webserviceSub=webserviceFile.substring(0,webserviceFile.lastIndexOf(File.separator));
					File webserviceDir = new File(webserviceSub);
					webserviceDir.mkdirs();				
				}
				else
				{
					File dirWebservice = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
					if(dirWebservice.exists()==false)
					{
						dirWebservice.mkdir();
					}					
					pLog4j.put("log4j.appender." + webserviceLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + webserviceFile);	 				
				}
			}
			else if((("".equals(webserviceSub)) && ("".equals(webserviceFile))))
			{
				File dirWebservice = new File(System.getProperty("user.dir"),"Omnidocs_Logs");
				if(dirWebservice.exists()==false)
				{
					dirWebservice.mkdir();
				}					
				pLog4j.put("log4j.appender." + webserviceLogger + ".File",System.getProperty("user.dir")+ File.separator+ "Omnidocs_Logs"+ File.separator + "WebService.log");	 				
			}
			else
			{
				File webserviceDir = new File(webserviceSub);
				webserviceDir.mkdirs();
				pLog4j.put("log4j.appender." + webserviceLogger + ".File", logLocation+ File.separator + "WebService.log");	
			}

			// A separate copy is configured so that per-cabinet entries added later go into
			// propLog4jAll, while pLog4j keeps only the file-derived keys for resetLog4jKey to
			// store.
			propLog4jAll = new Properties();
			
			@SuppressWarnings("rawtypes")
			Enumeration propertyNames = pLog4j.propertyNames();

			while(propertyNames.hasMoreElements())
			{
				String key = (String)propertyNames.nextElement();
				propLog4jAll.put(key, pLog4j.get(key));
			}
			// Applies every property, resolved paths included, to the repository chosen by the
			// bridge check.
			configureProperty(propLog4jAll);			
		}
		catch (Exception e)
		{
			// Any failure above leaves log4j as it was, and is recorded only at debug level.
			errorlog.debug("", e);
		}
		try
		{
			// The server property must load before the maps are created; if the load throws, the
			// maps stay null and cabinet-specific logging stays off.
			loadServerProperty();
			xmlLoggerHMap = new HashMap();
			transLoggerHMap = new HashMap();
			thresLoggerHMap = new HashMap();
			errLoggerHMap = new HashMap();
			excepLoggerHMap = new HashMap();
			connLoggerHMap = new HashMap();
			webserLoggerHMap = new HashMap();
			// Cabinet loggers are built here only when the flag is on, and loadAllCabinetLoggers
			// checks the flag again.
			cabinetSpecificLogging = ServerProperty.getReference().getCabinetSpecificLogging();
			if (cabinetSpecificLogging)
				loadAllCabinetLoggers();
		}
		catch (Exception ex)
		{
			errorlog.debug("", ex);
		}
		
		try 
		{
			// These share one try, so a throw from the API list skips the other two;
			// cacheEncryptedData relies on srvrProp from the block above and catches its own
			// failures.
			cacheSecuredAPIList();
			cacheEncryptedData();	
			loadKeyManagementServiceProvider();
		}
		catch (Exception ex)
		{
			errorlog.debug("", ex);
		}
		
	}
	/**
	 * Refreshes hostName; main builds one instance to hold the admin port and the timeout.
	 */
	public DatabaseTransactionServer()
	{
		try
		{
			hostName = InetAddress.getLocalHost().getHostName();
		} catch (Exception e){
			errorlog.debug("", e);
		}
	}

	/**
	 * Builds per-cabinet loggers for every cabinet in the server property's list. Names are
	 * lower-cased before the call, and the maps are keyed in upper case. A failure in the list
	 * lookup ends the loop, while failures for one cabinet are caught inside loadCabinetLogger.
	 */
	public static void loadAllCabinetLoggers()
	{
		if (cabinetSpecificLogging)
		{
			try
			{
				Hashtable hashCabinetList = ServerProperty.getReference().getCabinetList();

				Iterator cabinetIter = hashCabinetList.keySet().iterator();
				String strCabinetName = null;

				while (cabinetIter.hasNext())
				{
					strCabinetName = ((String) cabinetIter.next()).toLowerCase(Locale.ENGLISH);
					loadCabinetLogger(strCabinetName);
				}
			}
			catch (Exception e)
			{
				errorlog.debug("", e);
			}
		}
	}

	/**
	 * Repairs the case of a key in pLog4j: the first key equal to strKey, ignoring case and
	 * surrounding spaces, is replaced by strKey with the same value, and all of pLog4j is written
	 * back. E.g. LOG4J.Logger.xmllog becomes log4j.logger.xmllog. With no match, nothing changes
	 * and nothing is written.
	 */
	public static void resetLog4jKey(String strKey)
	{
		try
		{
			Iterator iter = pLog4j.keySet().iterator();
			String strLog4jKey = null;
			while (iter.hasNext())
			{
				strLog4jKey = (String) iter.next();
				if (strKey.trim().equalsIgnoreCase(strLog4jKey.trim()))
				{
					String strValue = pLog4j.getProperty(strLog4jKey);
					// The loop breaks right after the table changes, so the iterator, which
					// Hashtable makes fail-fast, is never advanced past the change.
					pLog4j.remove(strLog4jKey);
					pLog4j.put(strKey, strValue);
					// store writes pLog4j as held in memory, including the File paths resolved
					// during class initialisation; comments and key order from the original file
					// are not kept.
					pLog4j.store(new FileOutputStream(strLog4JPropertiesPath), null);
					break;
				}
			}
			iter = null;
			strLog4jKey = null;
		}
		catch (Exception e)
		{
			errorlog.error("", e);
		}
	}

	/**
	 * For one cabinet, reads the settings of all seven log types from pLog4j and passes them to
	 * the overload that registers a cabinet copy. Each read that misses tries resetLog4jKey once,
	 * so a key that differs only in case still resolves and its corrected name is saved. One try
	 * covers the whole method, so an exception in one type skips the types after it for this
	 * cabinet.
	 */
	public static void loadCabinetLogger(String strCabinetName)
	{
		if (cabinetSpecificLogging)
		{
			try
			{
				StringTokenizer token = null;
				String strLogLevel = null;
				String strLogAlias = null;
				String strKey = null;
				String strFileAppender = null;
				String strLayOut = null;
				String strConversionPattern = null;
				String strFile = null;
				String strMaxBackupIndex = null;
				String strMaxFileSize = null;
				String strAppend = null;
				String strAdditivity = null;
				File logFile = null;

				strKey = "log4j.logger.xmllog";
				// Types run in this order: xml, transaction, threshold, error, exception,
				// connection, web service; a type whose logger key is still absent after the
				// repair is skipped.
				String strLogType = pLog4j.getProperty(strKey);
				if (strLogType == null)
				{
					resetLog4jKey(strKey);
					strLogType = pLog4j.getProperty(strKey);
				}
				if (strLogType != null)
				{
					// The value must hold at least LEVEL and alias separated by a comma, and both
					// are trimmed here; with fewer tokens, NoSuchElementException ends this
					// cabinet's setup.
					token = new StringTokenizer(strLogType, ",");
					strLogLevel = token.nextToken().trim();
					strLogAlias = token.nextToken().trim();

					strKey = "log4j.appender." + strLogAlias;
					strFileAppender = pLog4j.getProperty(strKey);
					if (strFileAppender == null)
					{
						resetLog4jKey(strKey);
						strFileAppender = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout";
					strLayOut = pLog4j.getProperty(strKey);
					if (strLayOut == null)
					{
						resetLog4jKey(strKey);
						strLayOut = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout" + ".ConversionPattern";
					strConversionPattern = pLog4j.getProperty(strKey);
					if (strConversionPattern == null)
					{
						resetLog4jKey(strKey);
						strConversionPattern = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".File";
					strFile = pLog4j.getProperty(strKey);
					if (strFile == null)
					{
						resetLog4jKey(strKey);
						strFile = pLog4j.getProperty(strKey);
					}
					// strFile must not be null here, because a missing File setting throws and
					// ends this cabinet's setup.
					logFile = new File(strFile);

					strKey = "log4j.appender." + strLogAlias + ".MaxBackupIndex";
					strMaxBackupIndex = pLog4j.getProperty(strKey);
					if (strMaxBackupIndex == null)
					{
						resetLog4jKey(strKey);
						strMaxBackupIndex = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".MaxFileSize";
					strMaxFileSize = pLog4j.getProperty(strKey);
					if (strMaxFileSize == null)
					{
						resetLog4jKey(strKey);
						strMaxFileSize = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".Append";
					strAppend = pLog4j.getProperty(strKey);
					if (strAppend == null)
					{
						resetLog4jKey(strKey);
						strAppend = pLog4j.getProperty(strKey);
					}

					// Additivity is looked up by logger name, not by appender alias.
					strKey = "log4j.additivity.xmllog";
					strAdditivity = pLog4j.getProperty(strKey);
					if (strAdditivity == null)
					{
						resetLog4jKey(strKey);
						strAdditivity = pLog4j.getProperty(strKey);
					}

					// A null in any of these values, e.g. a missing Append setting, makes the
					// overload's setProperty throw, and that type gets no cabinet logger.
					loadCabinetLogger(strCabinetName, "xmllog", strLogLevel, strLogAlias, strFileAppender, strLayOut, strConversionPattern, strFile, strMaxBackupIndex, strMaxFileSize, strAppend, strAdditivity,
							xmlLoggerHMap);
				}

				// Same sequence for the transaction log, filling transLoggerHMap.
				strKey = "log4j.logger.transactionlog";
				strLogType = pLog4j.getProperty(strKey);
				if (strLogType == null)
				{
					resetLog4jKey(strKey);
					strLogType = pLog4j.getProperty(strKey);
				}
				if (strLogType != null)
				{
					token = new StringTokenizer(strLogType, ",");
					strLogLevel = token.nextToken().trim();
					strLogAlias = token.nextToken().trim();

					strKey = null;

					strKey = "log4j.appender." + strLogAlias;
					strFileAppender = pLog4j.getProperty(strKey);
					if (strFileAppender == null)
					{
						resetLog4jKey(strKey);
						strFileAppender = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout";
					strLayOut = pLog4j.getProperty(strKey);
					if (strLayOut == null)
					{
						resetLog4jKey(strKey);
						strLayOut = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout" + ".ConversionPattern";
					strConversionPattern = pLog4j.getProperty(strKey);
					if (strConversionPattern == null)
					{
						resetLog4jKey(strKey);
						strConversionPattern = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".File";
					strFile = pLog4j.getProperty(strKey);
					if (strFile == null)
					{
						resetLog4jKey(strKey);
						strFile = pLog4j.getProperty(strKey);
					}
					logFile = new File(strFile);

					strKey = "log4j.appender." + strLogAlias + ".MaxBackupIndex";
					strMaxBackupIndex = pLog4j.getProperty(strKey);
					if (strMaxBackupIndex == null)
					{
						resetLog4jKey(strKey);
						strMaxBackupIndex = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".MaxFileSize";
					strMaxFileSize = pLog4j.getProperty(strKey);
					if (strMaxFileSize == null)
					{
						resetLog4jKey(strKey);
						strMaxFileSize = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".Append";
					strAppend = pLog4j.getProperty(strKey);
					if (strAppend == null)
					{
						resetLog4jKey(strKey);
						strAppend = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.additivity.transactionlog";
					strAdditivity = pLog4j.getProperty(strKey);
					if (strAdditivity == null)
					{
						resetLog4jKey(strKey);
						strAdditivity = pLog4j.getProperty(strKey);
					}

					loadCabinetLogger(strCabinetName, "transactionlog", strLogLevel, strLogAlias, strFileAppender, strLayOut, strConversionPattern, strFile, strMaxBackupIndex, strMaxFileSize, strAppend,
							strAdditivity, transLoggerHMap);
				}

				// Same sequence for the threshold log, filling thresLoggerHMap.
				strKey = "log4j.logger.Thresholdlog";
				strLogType = pLog4j.getProperty(strKey);
				if (strLogType == null)
				{
					resetLog4jKey(strKey);
					strLogType = pLog4j.getProperty(strKey);
				}
				if (strLogType != null)
				{
					token = new StringTokenizer(strLogType, ",");
					strLogLevel = token.nextToken().trim();
					strLogAlias = token.nextToken().trim();

					strKey = null;

					strKey = "log4j.appender." + strLogAlias;
					strFileAppender = pLog4j.getProperty(strKey);
					if (strFileAppender == null)
					{
						resetLog4jKey(strKey);
						strFileAppender = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout";
					strLayOut = pLog4j.getProperty(strKey);
					if (strLayOut == null)
					{
						resetLog4jKey(strKey);
						strLayOut = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout" + ".ConversionPattern";
					strConversionPattern = pLog4j.getProperty(strKey);
					if (strConversionPattern == null)
					{
						resetLog4jKey(strKey);
						strConversionPattern = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".File";
					strFile = pLog4j.getProperty(strKey);
					if (strFile == null)
					{
						resetLog4jKey(strKey);
						strFile = pLog4j.getProperty(strKey);
					}
					logFile = new File(strFile);

					strKey = "log4j.appender." + strLogAlias + ".MaxBackupIndex";
					strMaxBackupIndex = pLog4j.getProperty(strKey);
					if (strMaxBackupIndex == null)
					{
						resetLog4jKey(strKey);
						strMaxBackupIndex = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".MaxFileSize";
					strMaxFileSize = pLog4j.getProperty(strKey);
					if (strMaxFileSize == null)
					{
						resetLog4jKey(strKey);
						strMaxFileSize = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".Append";
					strAppend = pLog4j.getProperty(strKey);
					if (strAppend == null)
					{
						resetLog4jKey(strKey);
						strAppend = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.additivity.Thresholdlog";
					strAdditivity = pLog4j.getProperty(strKey);
					if (strAdditivity == null)
					{
						resetLog4jKey(strKey);
						strAdditivity = pLog4j.getProperty(strKey);
					}

					loadCabinetLogger(strCabinetName, "Thresholdlog", strLogLevel, strLogAlias, strFileAppender, strLayOut, strConversionPattern, strFile, strMaxBackupIndex, strMaxFileSize, strAppend,
							strAdditivity, thresLoggerHMap);
				}

				// Same sequence for the error log, filling errLoggerHMap, which writeErrorLog and
				// writeDebugLog read.
				strKey = "log4j.logger.errorlog";
				strLogType = pLog4j.getProperty(strKey);
				if (strLogType == null)
				{
					resetLog4jKey(strKey);
					strLogType = pLog4j.getProperty(strKey);
				}
				if (strLogType != null)
				{
					token = new StringTokenizer(strLogType, ",");
					strLogLevel = token.nextToken().trim();
					strLogAlias = token.nextToken().trim();

					strKey = null;

					strKey = "log4j.appender." + strLogAlias;
					strFileAppender = pLog4j.getProperty(strKey);
					if (strFileAppender == null)
					{
						resetLog4jKey(strKey);
						strFileAppender = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout";
					strLayOut = pLog4j.getProperty(strKey);
					if (strLayOut == null)
					{
						resetLog4jKey(strKey);
						strLayOut = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout" + ".ConversionPattern";
					strConversionPattern = pLog4j.getProperty(strKey);
					if (strConversionPattern == null)
					{
						resetLog4jKey(strKey);
						strConversionPattern = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".File";
					strFile = pLog4j.getProperty(strKey);
					if (strFile == null)
					{
						resetLog4jKey(strKey);
						strFile = pLog4j.getProperty(strKey);
					}
					logFile = new File(strFile);

					strKey = "log4j.appender." + strLogAlias + ".MaxBackupIndex";
					strMaxBackupIndex = pLog4j.getProperty(strKey);
					if (strMaxBackupIndex == null)
					{
						resetLog4jKey(strKey);
						strMaxBackupIndex = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".MaxFileSize";
					strMaxFileSize = pLog4j.getProperty(strKey);
					if (strMaxFileSize == null)
					{
						resetLog4jKey(strKey);
						strMaxFileSize = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".Append";
					strAppend = pLog4j.getProperty(strKey);
					if (strAppend == null)
					{
						resetLog4jKey(strKey);
						strAppend = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.additivity.errorlog";
					strAdditivity = pLog4j.getProperty(strKey);
					if (strAdditivity == null)
					{
						resetLog4jKey(strKey);
						strAdditivity = pLog4j.getProperty(strKey);
					}

					loadCabinetLogger(strCabinetName, "errorlog", strLogLevel, strLogAlias, strFileAppender, strLayOut, strConversionPattern, strFile, strMaxBackupIndex, strMaxFileSize, strAppend, strAdditivity,
							errLoggerHMap);
				}

				// Same sequence for the exception log, filling excepLoggerHMap.
				strKey = "log4j.logger.ExceptionLog";
				strLogType = pLog4j.getProperty(strKey);
				if (strLogType == null)
				{
					resetLog4jKey(strKey);
					strLogType = pLog4j.getProperty(strKey);
				}
				if (strLogType != null)
				{
					token = new StringTokenizer(strLogType, ",");
					strLogLevel = token.nextToken().trim();
					strLogAlias = token.nextToken().trim();

					strKey = null;

					strKey = "log4j.appender." + strLogAlias;
					strFileAppender = pLog4j.getProperty(strKey);
					if (strFileAppender == null)
					{
						resetLog4jKey(strKey);
						strFileAppender = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout";
					strLayOut = pLog4j.getProperty(strKey);
					if (strLayOut == null)
					{
						resetLog4jKey(strKey);
						strLayOut = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout" + ".ConversionPattern";
					strConversionPattern = pLog4j.getProperty(strKey);
					if (strConversionPattern == null)
					{
						resetLog4jKey(strKey);
						strConversionPattern = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".File";
					strFile = pLog4j.getProperty(strKey);
					if (strFile == null)
					{
						resetLog4jKey(strKey);
						strFile = pLog4j.getProperty(strKey);
					}
					logFile = new File(strFile);

					strKey = "log4j.appender." + strLogAlias + ".MaxBackupIndex";
					strMaxBackupIndex = pLog4j.getProperty(strKey);
					if (strMaxBackupIndex == null)
					{
						resetLog4jKey(strKey);
						strMaxBackupIndex = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".MaxFileSize";
					strMaxFileSize = pLog4j.getProperty(strKey);
					if (strMaxFileSize == null)
					{
						resetLog4jKey(strKey);
						strMaxFileSize = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".Append";
					strAppend = pLog4j.getProperty(strKey);
					if (strAppend == null)
					{
						resetLog4jKey(strKey);
						strAppend = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.additivity.ExceptionLog";
					strAdditivity = pLog4j.getProperty(strKey);
					if (strAdditivity == null)
					{
						resetLog4jKey(strKey);
						strAdditivity = pLog4j.getProperty(strKey);
					}

					loadCabinetLogger(strCabinetName, "ExceptionLog", strLogLevel, strLogAlias, strFileAppender, strLayOut, strConversionPattern, strFile, strMaxBackupIndex, strMaxFileSize, strAppend,
							strAdditivity, excepLoggerHMap);
				}

				// Same sequence for the connection log, filling connLoggerHMap.
				strKey = "log4j.logger.ConnectionLog";
				strLogType = pLog4j.getProperty(strKey);
				if (strLogType == null)
				{
					resetLog4jKey(strKey);
					strLogType = pLog4j.getProperty(strKey);
				}
				if (strLogType != null)
				{
					token = new StringTokenizer(strLogType, ",");
					strLogLevel = token.nextToken().trim();
					strLogAlias = token.nextToken().trim();

					strKey = null;

					strKey = "log4j.appender." + strLogAlias;
					strFileAppender = pLog4j.getProperty(strKey);
					if (strFileAppender == null)
					{
						resetLog4jKey(strKey);
						strFileAppender = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout";
					strLayOut = pLog4j.getProperty(strKey);
					if (strLayOut == null)
					{
						resetLog4jKey(strKey);
						strLayOut = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout" + ".ConversionPattern";
					strConversionPattern = pLog4j.getProperty(strKey);
					if (strConversionPattern == null)
					{
						resetLog4jKey(strKey);
						strConversionPattern = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".File";
					strFile = pLog4j.getProperty(strKey);
					if (strFile == null)
					{
						resetLog4jKey(strKey);
						strFile = pLog4j.getProperty(strKey);
					}
					logFile = new File(strFile);

					strKey = "log4j.appender." + strLogAlias + ".MaxBackupIndex";
					strMaxBackupIndex = pLog4j.getProperty(strKey);
					if (strMaxBackupIndex == null)
					{
						resetLog4jKey(strKey);
						strMaxBackupIndex = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".MaxFileSize";
					strMaxFileSize = pLog4j.getProperty(strKey);
					if (strMaxFileSize == null)
					{
						resetLog4jKey(strKey);
						strMaxFileSize = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".Append";
					strAppend = pLog4j.getProperty(strKey);
					if (strAppend == null)
					{
						resetLog4jKey(strKey);
						strAppend = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.additivity.ConnectionLog";
					strAdditivity = pLog4j.getProperty(strKey);
					if (strAdditivity == null)
					{
						resetLog4jKey(strKey);
						strAdditivity = pLog4j.getProperty(strKey);
					}

					loadCabinetLogger(strCabinetName, "ConnectionLog", strLogLevel, strLogAlias, strFileAppender, strLayOut, strConversionPattern, strFile, strMaxBackupIndex, strMaxFileSize, strAppend,
							strAdditivity, connLoggerHMap);
				}

				// Same sequence for the web service log, filling webserLoggerHMap.
				strKey = "log4j.logger.WebServiceLog";
				strLogType = pLog4j.getProperty(strKey);
				if (strLogType == null)
				{
					resetLog4jKey(strKey);
					strLogType = pLog4j.getProperty(strKey);
				}
				if (strLogType != null)
				{
					token = new StringTokenizer(strLogType, ",");
					strLogLevel = token.nextToken().trim();
					strLogAlias = token.nextToken().trim();

					strKey = null;

					strKey = "log4j.appender." + strLogAlias;
					strFileAppender = pLog4j.getProperty(strKey);
					if (strFileAppender == null)
					{
						resetLog4jKey(strKey);
						strFileAppender = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout";
					strLayOut = pLog4j.getProperty(strKey);
					if (strLayOut == null)
					{
						resetLog4jKey(strKey);
						strLayOut = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".layout" + ".ConversionPattern";
					strConversionPattern = pLog4j.getProperty(strKey);
					if (strConversionPattern == null)
					{
						resetLog4jKey(strKey);
						strConversionPattern = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".File";
					strFile = pLog4j.getProperty(strKey);
					if (strFile == null)
					{
						resetLog4jKey(strKey);
						strFile = pLog4j.getProperty(strKey);
					}
					logFile = new File(strFile);

					strKey = "log4j.appender." + strLogAlias + ".MaxBackupIndex";
					strMaxBackupIndex = pLog4j.getProperty(strKey);
					if (strMaxBackupIndex == null)
					{
						resetLog4jKey(strKey);
						strMaxBackupIndex = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".MaxFileSize";
					strMaxFileSize = pLog4j.getProperty(strKey);
					if (strMaxFileSize == null)
					{
						resetLog4jKey(strKey);
						strMaxFileSize = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.appender." + strLogAlias + ".Append";
					strAppend = pLog4j.getProperty(strKey);
					if (strAppend == null)
					{
						resetLog4jKey(strKey);
						strAppend = pLog4j.getProperty(strKey);
					}

					strKey = "log4j.additivity.WebServiceLog";
					strAdditivity = pLog4j.getProperty(strKey);
					if (strAdditivity == null)
					{
						resetLog4jKey(strKey);
						strAdditivity = pLog4j.getProperty(strKey);
					}

					loadCabinetLogger(strCabinetName, "WebServiceLog", strLogLevel, strLogAlias, strFileAppender, strLayOut, strConversionPattern, strFile, strMaxBackupIndex, strMaxFileSize, strAppend,
							strAdditivity, webserLoggerHMap);
				}
			}
			catch (Exception e)
			{
				errorlog.debug("", e);
			}
		}
	}

	/**
	 * Registers a cabinet copy of one log type in propLog4jAll and applies the whole set again.
	 * E.g. type xmllog, alias XA, cabinet Cab1 and File /L/xml.log give logger xmllog.cab1 at the
	 * same level, appender cab1_XA and file /L/cab1/xml.log, and the logger is stored under CAB1.
	 * Because log4j treats xmllog.cab1 as a child of xmllog, its additivity decides whether events
	 * also reach the parent's appenders.
	 */
	public static void loadCabinetLogger(String strCabinetName, String strLogType, String strLogLevel, String strLogAlias, String strFileAppender, String strLayOut, String strConversionPattern, String strFile,
			String strMaxBackupIndex, String strMaxFileSize, String strAppend, String strAdditivity, HashMap hashLoggerMap)
	{
		if (cabinetSpecificLogging)
		{
			try
			{
				File logFile = new File(strFile);
				String strNewLogAlais = null;
				File newLogDir = null;
				File newFile = null;
				String strTempCabinetName = strCabinetName.toLowerCase(Locale.ENGLISH);

				String strKey = "log4j.logger." + strLogType + "." + strTempCabinetName;
				strNewLogAlais = strTempCabinetName + "_" + strLogAlias;
				// The cabinet logger keeps the base level, and its appender alias is prefixed with
				// the cabinet name so that it differs from the base alias.
				propLog4jAll.setProperty(strKey, strLogLevel + ", " + strNewLogAlais);

				strKey = "log4j.appender." + strNewLogAlais;
				// Properties.setProperty rejects null values, as Hashtable does, so every argument
				// must be non-null or the catch below drops this type.
				propLog4jAll.setProperty(strKey, strFileAppender);

				strKey = "log4j.appender." + strNewLogAlais + ".layout";
				propLog4jAll.setProperty(strKey, strLayOut);

				strKey = "log4j.appender." + strNewLogAlais + ".layout" + ".ConversionPattern";
				propLog4jAll.setProperty(strKey, strConversionPattern);

				strKey = "log4j.appender." + strNewLogAlais + ".File";
				// The cabinet folder sits next to the base log file and is made with mkdir, so its
				// parent must already exist; a File with no directory part gives a folder relative
				// to the working directory.
				newLogDir = new File(logFile.getParent(), strTempCabinetName);
				if (!newLogDir.exists())
					newLogDir.mkdir();
				newFile = new File(newLogDir, logFile.getName());
				propLog4jAll.setProperty(strKey, newFile.getAbsolutePath());

				strKey = "log4j.appender." + strNewLogAlais + ".MaxBackupIndex";
				propLog4jAll.setProperty(strKey, strMaxBackupIndex);

				strKey = "log4j.appender." + strNewLogAlais + ".MaxFileSize";
				propLog4jAll.setProperty(strKey, strMaxFileSize);

				strKey = "log4j.appender." + strNewLogAlais + ".Append";
				propLog4jAll.setProperty(strKey, strAppend);

				strKey = "log4j.additivity." + strLogType + "." + strTempCabinetName;
				propLog4jAll.setProperty(strKey, strAdditivity);

				// The logger is fetched before configuring; log4j returns the same instance for a
				// name, so the configuration applied next reaches it.
				Logger newLogger = getLogger(strLogType + "." + strTempCabinetName);

				hashLoggerMap.put(strTempCabinetName.toUpperCase(Locale.ENGLISH), newLogger);
				// Applies every property again on each call, once per type per cabinet, so startup
				// work grows with the number of cabinets.
				configureProperty(propLog4jAll);
			}
			catch (Exception e)
			{
				errorlog.debug("", e);
			}
		}
	}

	private static void loadServerProperty() throws Exception{
		// Any exception from the lookup propagates to the static block, which logs it and leaves
		// srvrProp null.
		srvrProp = ServerProperty.getReference();
	}
	
	/* This Method Used For Key Management Service Provider */
	
	private static void loadKeyManagementServiceProvider() throws Exception{
		// Any exception from the provider lookup propagates to the static block's last try.
		keyManagementServiceProvider = KeyManagementServiceProvider.getReference();
	}

	/**
	 * Copies tuning values from the server property into static fields. It must run before serve,
	 * which needs encodeDecodecharSet, and it throws on null if the server property failed to
	 * load.
	 */
	public void init() throws Exception
	{
		batchSize = srvrProp.getBatchSize();
		charSet = srvrProp.getCharacterSet();
		unicodeFlag = srvrProp.getUnicodeFlag();
		errorLogSize = srvrProp.getErrorLogSize();
		thresholdTime = srvrProp.getThresholdTime();
		// Request and reply bytes always use UTF-8, whatever charSet holds.
		encodeDecodecharSet = "UTF-8";
		dupDocNameWithInSameFold = srvrProp.getDupDocNameWithInSameFold();
		retryCount = srvrProp.getRetryCount();
		sleepTimeInterval = srvrProp.getSleepTimeInterval();
	}

	/** Transactions run by NGOTransactionFree; the position + 1 is the opcode */
	private static final List<String> freeTransactions = Arrays.asList("NGOGetListOfCabinets", "NGOGetServerDateTime", "", "NGODeleteFile");
	/**
	 * Option values handed to KeyManagementServiceWrapper; unlike the free transactions, a name's
	 * position in this list carries no meaning, only membership.
	 */
	private static final List<String> kmsTransactions = Arrays.asList("NGOGetDataSecurity", "NGOSetDataSecurity", "NGOGetKmsServiceList", "NGOSetKMSProvider", "NGOGetKmsConfiguredDetails", "NGOProccessKMS");

	/**
	 * Starts the server: transactions are taken on ServerPort, administration requests on
	 * AdminPort. Each connection carries one request XML, read to the end of the stream, and gets
	 * one reply XML before it is closed; SocketTimeout (seconds) bounds each read.
	 */
	public static void main(String[] args) throws Exception
	{
		// The constructor runs after the class's static setup, so the server property is already
		// loaded when init reads it.
		DatabaseTransactionServer server = new DatabaseTransactionServer();
		server.init();
		// Port values must be numeric after trimming, or parseInt throws and main exits before
		// binding.
		srvrPort = Integer.parseInt(srvrProp.getSrvrPort().trim());
		server.adminPort = Integer.parseInt(srvrProp.getIniValue("AdminPort").trim());
		server.socketTimeout = Integer.parseInt(srvrProp.getIniValue("SocketTimeout").trim()) * 1000;
		// Both sockets are bound before either listener starts, so a port conflict stops startup
		// with nothing served.
		ServerSocket txnSocket = new ServerSocket(srvrPort);
		ServerSocket adminSocket = new ServerSocket(server.adminPort);
		// A cached pool gives each accepted connection a thread, reusing idle ones, with no upper
		// bound.
		ExecutorService pool = Executors.newCachedThreadPool();
		// The transaction listener runs on a pool thread, while the admin listener occupies the
		// main thread for good.
		pool.submit(() -> server.listen(txnSocket, pool, false));
		server.listen(adminSocket, pool, true);
	}

	/**
	 * Returns Void so that the lambda in main is a Callable, which may throw checked exceptions.
	 * Accept failures are logged and the loop goes on; each client is handed to the pool at once,
	 * so a slow request does not hold up accept.
	 */
	private Void listen(ServerSocket serverSocket, ExecutorService pool, boolean admin) throws Exception
	{
		while (true)
		{
			try
			{
				Socket client = serverSocket.accept();
				pool.submit(() -> serve(client, admin));
			}
			catch (IOException e)
			{
				writeErrorLog(null, null, "", e);
			}
		}
	}

	/**
	 * Handles one connection. It reads to end of stream, parses the request, picks the transaction
	 * name by port, executes it and writes the reply. It then writes xml, transaction and
	 * threshold log entries. Any exception, a read timeout included, is logged at debug level and
	 * the client gets no reply.
	 */
	private void serve(Socket client, boolean admin)
	{
		try (Socket socket = client)
		{
			socket.setSoTimeout(socketTimeout);
			long startTime = System.currentTimeMillis();
			// readAllBytes returns only at end of stream, so the client must shut down its output
			// after sending; a client that keeps the stream open runs into the socket timeout.
			String inputXml = new String(socket.getInputStream().readAllBytes(), encodeDecodecharSet);
			XMLParser parser = new XMLParser(inputXml);
			// On the admin port, the value getServiceName('A') returns is used as the AdminService
			// method name; transaction requests use their Option element.
			String txnName = admin ? parser.getServiceName('A') : parser.getValueOf("Option");
			String outputXml = admin ? executeAdmin(txnName, inputXml) : execute(txnName, parser);
			socket.getOutputStream().write(outputXml.getBytes(encodeDecodecharSet));
			String time = String.valueOf(System.currentTimeMillis() - startTime);
			String clientId = socket.getInetAddress().getHostAddress();
			String cabinetName = parser.getValueOf("CabinetName");
			// Status is 0 when the reply contains no <Exception> text, otherwise the reply's
			// MainCode; the T branch of writeLog treats only 0 as success.
			String status = outputXml.indexOf("<Exception>") == -1 ? "0" : new XMLParser(outputXml).getValueOf("MainCode");
			// These entries are written before the try block closes the socket, so a client
			// reading to end of stream also waits for logging. Total time is passed as both times,
			// giving e.g. NGOGetServerDateTime Success Total: 120 APIExec: 120.
			writeLog('X', clientId, txnName, inputXml, outputXml, status, cabinetName, time, time);
			writeLog('T', clientId, txnName, inputXml, outputXml, status, cabinetName, time, time);
			// For the H entry the elapsed time goes in thirdData, the value compared against
			// thresholdTime.
			writeLog('H', clientId, txnName, inputXml, outputXml, time, cabinetName, time, time);
		}
		catch (Exception e)
		{
			errorlog.debug("", e);
		}
	}

	/** Calls the public AdminService method named by AdminOption with the whole request. */
	public static String executeAdmin(String serviceName, String inputXml)
	{
		try
		{
			// Looks up a public AdminService method that takes one String, calls it on a new
			// AdminService for each request, and casts its result to String.
			return (String) AdminService.class.getMethod(serviceName, String.class).invoke(new AdminService(), inputXml);
		}
		catch (NoSuchMethodException e)
		{
			// A missing method is answered with -1010, the same code execute gives an unknown
			// transaction.
			return writeError(serviceName, new JTSException(-1010, new JTSSQLError("-1010").getMessage()));
		}
		catch (InvocationTargetException e)
		{
			// Unwraps the reflection wrapper so that writeError sees the method's own exception.
			return writeError(serviceName, e.getCause());
		}
		catch (Exception e)
		{
			return writeError(serviceName, e);
		}
	}

	/** Runs the transaction named by Option: the server's own ones, then key management. */
	public static String execute(String txnName, XMLParser parser)
	{
		try
		{
			// Free transactions are dispatched by opcode, list index + 1: NGOGetListOfCabinets is
			// 1, NGOGetServerDateTime 2 and NGODeleteFile 4. The empty entry holds slot 3, and the
			// equals check keeps an empty Option from matching it.
			if (freeTransactions.contains(txnName) && !txnName.equals(""))
				return new NGOTransactionFree().execute(freeTransactions.indexOf(txnName) + 1, parser, new XMLGenerator());
			// The key-management wrapper receives the parser's string form and two null arguments.
			if (kmsTransactions.contains(txnName))
				return new KeyManagementServiceWrapper().execute(parser.toString(), null, null);
			// Any other name, a null Option included, ends here with -1010, which the catch turns
			// into an error reply.
			throw new JTSException(-1010, new JTSSQLError("-1010").getMessage());
		}
		catch (Exception e)
		{
			return writeError(txnName, e);
		}
	}

	/** A JTSException, also one carried as a cause, answers its own code; any other -1001. */
	private static String writeError(String txnName, Throwable exception)
	{
		// Walks the cause chain to the first JTSException; e.g. a RuntimeException wrapping
		// JTSException(-50, msg) is answered with -50 and msg. Without one, the answer is -1001
		// with the top-level message, or null if there is none. The original exception goes to the
		// error log in both cases.
		Throwable cause = exception;
		while (!(cause instanceof JTSException) && cause.getCause() != null)
			cause = cause.getCause();
		JTSException jtsException = (cause instanceof JTSException) ? (JTSException) cause : new JTSException(-1001, String.valueOf(exception.getMessage()));
		writeErrorLog(null, null, "", exception);
		return new XMLGenerator().writeError(txnName, jtsException.getErrorCode(), 0, jtsException.getCategory(), jtsException.getMessage(), "");
	}

	/**
	 * Writes one entry of the kind typeOfLog selects. T gives a one-line transaction summary, H a
	 * threshold entry only when thirdData parses to at least thresholdTime, and any other letter
	 * an xml entry with both XML texts. Entries go to the cabinet's own logger when one exists for
	 * the upper-cased name, otherwise to the default logger. Exceptions, such as a non-numeric
	 * time for H, are logged at debug level and the entry is dropped.
	 */
	public static void writeLog(char typeOfLog, String clientId, String txnName, String firstData, String secondData, String thirdData, String cabinetName, String StartTimeExec, String EndTimeExec)
	{
		@SuppressWarnings("unused")
		String filePath = null;
		StringBuilder strOutputBuffer = new StringBuilder();
		String updatedXmlLog = null;

		try
		{
			// Here thirdData is the status: 0 reads Success, anything else Failed, and a null
			// value throws.
			if (typeOfLog == 'T')
			{
				strOutputBuffer.append(txnName);
				if (thirdData.equals("0"))
					strOutputBuffer.append(" Success");
				else
					strOutputBuffer.append(" Failed");
				strOutputBuffer.append(" Total: ");
				strOutputBuffer.append(StartTimeExec);
				strOutputBuffer.append(" APIExec: ");
				strOutputBuffer.append(EndTimeExec);
				{
					if (cabinetSpecificLogging && cabinetName != null && !cabinetName.equals(""))
					{
						// Map keys are upper-cased cabinet names, matching how loadCabinetLogger
						// stores them.
						Logger tempLogger = ((Logger) transLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH)));
						if (tempLogger != null)
							tempLogger.debug(strOutputBuffer.toString());
						else
							transactionLog.debug(strOutputBuffer.toString());
					}
					else
						transactionLog.debug(strOutputBuffer.toString());
				}
			}
			else
			{
				if(typeOfLog == 'H')
				{
					// E.g. with thresholdTime 5000, a time of 6200 is logged and 4999 writes
					// nothing.
					if(Long.parseLong(thirdData) >= thresholdTime)
					{
						// This summary line always goes to the default threshold logger, even when
						// the full entry below goes to a cabinet logger.
						thresholdlog.debug("Threshold Time of "+thresholdTime+"ms exceeded : Cabinet = " + cabinetName + " Client = " + clientId + " Transaction = "+ txnName);
						strOutputBuffer.append("\n");
						// Each password element is removed by its exact name; <Password> does not
						// match <OldPassword>, so each variant needs its own call.
						updatedXmlLog = removePasswordTag(firstData, "Password");
						updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
						updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
						updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
						// Secured field values are stripped only for APIs listed in the secured
						// API file; that step can throw when cabinetName is null or has no entry
						// in mSecuredGlobalIndexMap, and the entry is then dropped.
						if(mSecuredApiList.containsKey(txnName+".securedIdTag")){
							updatedXmlLog = removeSecuredTagsWithInFieldsTag(txnName, updatedXmlLog, cabinetName);
						}
						strOutputBuffer.append(updatedXmlLog);
						strOutputBuffer.append("\n");
						updatedXmlLog = removePasswordTag(secondData, "Password");
						updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
						updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
						updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
						if(mSecuredApiList.containsKey(txnName+".securedIdTag")){
							updatedXmlLog =removeSecuredTagsWithInFieldsTag(txnName, updatedXmlLog, cabinetName);
						}
						strOutputBuffer.append(updatedXmlLog);
						
						if (cabinetSpecificLogging && cabinetName != null && !cabinetName.equals(""))
						{
							Logger tempLogger = ((Logger) thresLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH)));
							if (tempLogger != null)
							{
								tempLogger.debug(strOutputBuffer.toString());
								tempLogger.debug("Total Time taken : " + thirdData + "ms.");
							}
							else{
								thresholdlog.debug(strOutputBuffer.toString());
								thresholdlog.debug("Total Time taken : " + thirdData + "ms.");
							}
						}
						else
						{
							thresholdlog.debug(strOutputBuffer.toString());
							thresholdlog.debug("Total Time taken : " + thirdData + "ms.");
						}
					}
				}
				else
				{
					// Xml entry: after a leading newline, the request and then the reply, each on
					// its own line, masked the same way as threshold entries.
					strOutputBuffer.append("\n");
					updatedXmlLog = removePasswordTag(firstData, "Password");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
					
					if(mSecuredApiList.containsKey(txnName+".securedIdTag")){
						updatedXmlLog = removeSecuredTagsWithInFieldsTag(txnName, updatedXmlLog, cabinetName);
					}
					strOutputBuffer.append(updatedXmlLog);
					strOutputBuffer.append("\n");
					updatedXmlLog = removePasswordTag(secondData, "Password");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
					updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
					if(mSecuredApiList.containsKey(txnName+".securedIdTag")){
						updatedXmlLog = removeSecuredTagsWithInFieldsTag(txnName, updatedXmlLog, cabinetName);
					}
					strOutputBuffer.append(updatedXmlLog);
					if (cabinetSpecificLogging && cabinetName != null && !cabinetName.equals(""))
					{
						Logger tempLogger = ((Logger) xmlLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH)));
						if (tempLogger != null)
							tempLogger.debug(strOutputBuffer.toString());
						else
							xmlLog.debug(strOutputBuffer.toString());
					}
					else
					{
						xmlLog.debug(strOutputBuffer.toString());
					}
				}
			} 
		}
		catch (Exception e)
		{
			errorlog.debug("", e);
		}
		finally
		{
			strOutputBuffer = null;
			clientId = null;
			firstData = null;
			secondData = null;
			thirdData = null;
			txnName = null;
		}
	}

	/**
	 * Logs at error level. With cabinet-specific logging, the cabinet comes from the argument or
	 * else from the parser's CabinetName. If the parser's Option is a secured API, secured field
	 * values are stripped from the message. The entry goes to that cabinet's error logger if one
	 * exists, otherwise to errorlog.
	 */
	public static void writeErrorLog(String cabinetName, XMLParser xmlParser, String strMessage, Throwable exception)
	{
		try
		{
			String txnName = "";
			if (!cabinetSpecificLogging)
			{
				errorlog.error(strMessage, exception);
			}
			else
			{
				if (cabinetName != null && !cabinetName.equals(""))
				{
					// With an explicit cabinet but no parser, the message is logged without
					// stripping.
					if(xmlParser!=null){
						txnName = xmlParser.getValueOf("Option");
						if(mSecuredApiList.containsKey(txnName+".securedIdTag")){
							strMessage = removeSecuredTagsWithInFieldsTag(txnName, strMessage, cabinetName);
						}
					}
					
					Logger tempLogger = ((Logger) errLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH)));
					if (tempLogger != null)
					{
						tempLogger.error(strMessage, exception);
					}
					else
					{
						errorlog.error(strMessage, exception);
					}	
				}
				else
				{
					if (xmlParser != null)
					{
						cabinetName = xmlParser.getValueOf("CabinetName");
						if (cabinetName != null && !cabinetName.equals(""))
						{
							txnName = xmlParser.getValueOf("Option");
							if(mSecuredApiList.containsKey(txnName+".securedIdTag")){
								strMessage = removeSecuredTagsWithInFieldsTag(txnName, strMessage, cabinetName);
							}
							Logger tempLogger = ((Logger) errLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH)));
							if (tempLogger != null)
							{
								tempLogger.error(strMessage, exception);
							}
							else
							{
								errorlog.error(strMessage, exception);
							}
						}
						else
						{
							errorlog.error(strMessage, exception);
						}
					}
					else
						errorlog.error(strMessage, exception);						
				}
				
			}
		}
		catch (Exception e)
		{
			// A failure while routing is logged in its place through a call with no cabinet and no
			// parser, which goes straight to errorlog; the original message is not written.
			writeErrorLog(null, null, "", e);
		}
	}

	/**
	 * Same routing as writeErrorLog, at debug level. The gate tests the default errorlog, so a
	 * cabinet logger set to DEBUG receives nothing while errorlog is above DEBUG.
	 */
	public static void writeDebugLog(String cabinetName, XMLParser xmlParser, String strMessage)
	{
		try
		{
			String txnName = "";
			if (errorlog.isDebugEnabled())
			{
				if (!cabinetSpecificLogging)
				{
					errorlog.debug(strMessage);
				}
				else
				{
					if (cabinetName != null && !cabinetName.equals(""))
					{
						if(xmlParser!=null){
							txnName = xmlParser.getValueOf("Option");
							
							if(mSecuredApiList.containsKey(txnName+".securedIdTag")){
								strMessage = removeSecuredTagsWithInFieldsTag(txnName, strMessage, cabinetName);
							}
						}
						
						Logger tempLogger = ((Logger) errLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH)));
						if (tempLogger != null)
						{
							tempLogger.debug(strMessage);
						}
						else
						{
							errorlog.debug(strMessage);
						}	
					}
					else
					{
						if (xmlParser != null)
						{
							cabinetName = xmlParser.getValueOf("CabinetName");
							if (cabinetName != null && !cabinetName.equals(""))
							{
								txnName = xmlParser.getValueOf("Option");
								
								if(mSecuredApiList.containsKey(txnName+".securedIdTag")){
									strMessage = removeSecuredTagsWithInFieldsTag(txnName, strMessage, cabinetName);
								}
								
								Logger tempLogger = ((Logger) errLoggerHMap.get(cabinetName.toUpperCase(Locale.ENGLISH)));
								if (tempLogger != null)
								{
									tempLogger.debug(strMessage);
								}
								else
								{
									errorlog.debug(strMessage);
								}
							}
							else
							{
								errorlog.debug(strMessage);
							}
						}
						else
							errorlog.debug(strMessage);						
					}
					
				}
			}
		}
		catch (Exception e)
		{
			writeErrorLog(null, null, "", e);
		}
	}

	/**
	 * Builds an entry that starts with a newline and userDBId. For types other than T, the request
	 * and reply lose the four password elements, but secured field values are not stripped as in
	 * writeLog. The text is appended, under a date-time header, to XML_ followed by userDBId and
	 * .log in the working directory's log subfolder.
	 */
	public static void writeLogUserDBId(char typeOfLog, String userDBId, String txnName, String firstData, String secondData, String thirdData)
	{
		@SuppressWarnings("unused")
		String filePath = null;
		StringBuilder strOutputBuffer = new StringBuilder();
		FileWriter fileWriter = null;
		String updatedXmlLog = null;

		try
		{
			strOutputBuffer.append("\n");
			strOutputBuffer.append(userDBId);

			// T format, e.g. U1 Transaction: X Status: Success StartTime: a EndTime: b, with
			// firstData and secondData as the two times.
			if (typeOfLog == 'T')
			{
				strOutputBuffer.append(" Transaction: ");
				strOutputBuffer.append(txnName);
				if (thirdData.equals("0"))
					strOutputBuffer.append(" Status: Success");
				else
					strOutputBuffer.append(" Status: Failed");
				strOutputBuffer.append(" StartTime: ");
				strOutputBuffer.append(firstData);
				strOutputBuffer.append(" EndTime: ");
				strOutputBuffer.append(secondData);
			}
			else
			{
				strOutputBuffer.append("\n");
				updatedXmlLog = removePasswordTag(firstData, "Password");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
				strOutputBuffer.append(updatedXmlLog);
				strOutputBuffer.append("\n");
				updatedXmlLog = removePasswordTag(secondData, "Password");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "OldPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "UserPassword");
				updatedXmlLog = removePasswordTag(updatedXmlLog, "NewPassword");
				strOutputBuffer.append(updatedXmlLog);

				StringBuilder CurrXMLFile = new StringBuilder(100);
				CurrXMLFile.append(System.getProperty("user.dir"));
				CurrXMLFile.append(File.separatorChar);
				CurrXMLFile.append("Omnidocs_Logs");
				CurrXMLFile.append(File.separatorChar);
				CurrXMLFile.append("XML_");
				CurrXMLFile.append(userDBId);
				CurrXMLFile.append(".log");			
								
				// The file is opened in append mode, so every call adds to the same per-user file,
				// and the folder must already exist.
				fileWriter = new FileWriter(CurrXMLFile.toString(), true);
				StringBuilder strBuff = new StringBuilder();
				strBuff.append("\nDate-Time : ");
				// Date and time in the platform's default locale, with a full date style and a
				// medium time style.
				strBuff.append(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.MEDIUM).format(new Date()));
				fileWriter.write(strBuff.toString());
				fileWriter.flush();
			}
			fileWriter.write(strOutputBuffer.toString());
			fileWriter.flush();
		}
		catch (Exception e)
		{
			writeErrorLog(null, null, "", e);
		}
		finally
		{
			// The writer is closed here whatever happened, and a close failure is logged like a
			// write failure.
			try
			{
				if (fileWriter != null)
					fileWriter.close();
			}
			catch (Exception e)
			{
				writeErrorLog(null, null, "", e);
			}
			strOutputBuffer = null;
			userDBId = null;
			firstData = null;
			secondData = null;
			thirdData = null;
			txnName = null;
			fileWriter = null;
		}
	}

	/**
	 * Removes every element whose opening tag is exactly <removeTag>, from that tag through its
	 * closing tag. The search restarts from the beginning after each cut, so repeated elements are
	 * all removed. E.g. removeTag Password turns <a><Password>x</Password><b/></a> into
	 * <a><b/></a>. Opening tags with attributes or in self-closing form do not match, and a null
	 * xmlLog throws.
	 */
	public static String removePasswordTag(String xmlLog, String removeTag)
	{
		String intialString = null;
		String finalString = null;
		
		String startRemoveTag = "<"+removeTag+">";
		String endRemoveTag = "</"+removeTag+">";
		
		int startIndex = xmlLog.indexOf(startRemoveTag);
		while (startIndex>-1){				
			intialString = xmlLog.substring(0,startIndex);
			// The closing tag is searched from the opening tag.
			int endIndex = xmlLog.indexOf(endRemoveTag, startIndex);
			// If there is no closing tag, everything from the opening tag on is cut.
			finalString = endIndex == -1 ? "" : xmlLog.substring(endIndex+endRemoveTag.length());
			xmlLog = intialString+finalString;
			startIndex = xmlLog.indexOf(startRemoveTag);
		}
		return xmlLog;
		
	}
	
	/**
	 * Takes the named logger from ODLogManager when the repository captured at class
	 * initialisation is the bridge repository named in the check, otherwise from log4j itself.
	 */
	public static Logger getLogger(String loggerName)
	{
		Logger logger = null;
		if (loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository"))
		{
			logger = ODLogManager.getLogger(loggerName);
		}
		else
		{
			logger = Logger.getLogger(loggerName);
		}
		return logger;
	}

	/**
	 * Configures from a properties file path, picking the repository by the same check as
	 * getLogger.
	 */
	public static void configureProperty(String configFileName)
	{
		if (loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository"))
		{
			propertyConfigurator.doConfigure(configFileName, ODLogManager.getLoggerRepository());
		}
		else
		{
			propertyConfigurator.doConfigure(configFileName, LogManager.getLoggerRepository());
		}
	}

	/**
	 * Same choice for an in-memory Properties object; the static block and loadCabinetLogger pass
	 * propLog4jAll.
	 */
	public static void configureProperty(Properties pLog4j)
	{
		if (loggerRepositoryCheck.getClass().getName().equals("org.jboss.logmanager.log4j.BridgeRepository"))
		{
			propertyConfigurator.doConfigure(pLog4j, ODLogManager.getLoggerRepository());
		}
		else
		{
			propertyConfigurator.doConfigure(pLog4j, LogManager.getLoggerRepository());
		}
	}
	
	/**
	 * For each cabinet in the server property list, first puts an empty lower-cased entry in
	 * mSecuredGlobalIndexMap, so lookups find a map even when the database step fails. If the
	 * cabinet's EnableDataSecurity is Y, it then loads every global index field whose
	 * FieldSecureFlag is Y, mapping DataFieldIndex to DataFieldName. Each cabinet has its own try,
	 * so one cabinet's exception is logged and the loop moves on.
	 */
	public static void cacheEncryptedData()
	{
		try
		{
			
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			String strCabinetName = null;

			if (srvrProp.getNoOfCabinet() > 0) 
			{			
				Hashtable CabList = srvrProp.getCabinetList();
				Enumeration em = CabList.keys();
				while (em.hasMoreElements()) 
				{
					strCabinetName = (String) em.nextElement();
					mSecuredGlobalIndexMap.put(strCabinetName.toLowerCase(), new HashMap<String, String>());
					try 
					{
						// A null connection skips the cabinet and leaves its map empty.
						conn = NGDBConnection.getDBConnection(strCabinetName,"");
						if(conn!=null)
						{
							stmt = conn.createStatement();
							String enableDataSecurity = null;
							rs = stmt.executeQuery("SELECT EnableDataSecurity FROM PDBCabinet");
							if (rs != null) 
							{
								if (rs.next()) 
								{
									enableDataSecurity = rs.getString(1);
								}
								rs.close();
								rs = null;
							}
							// Only the first row's flag is read, trimmed and compared
							// case-sensitively with Y; no row or a null flag throws, and the
							// cabinet keeps its empty map.
							if (enableDataSecurity.trim().equals("Y")) 
							{
								String query = " select fields.DataFieldIndex,fields.DataFieldName  from PDBGlobalIndex fields  where FieldSecureFlag = 'Y'";
								rs = stmt.executeQuery(query);
								final ResultSetMetaData rsmd = rs.getMetaData();
								final int columnCount = rsmd.getColumnCount();
								if (rs != null) 
								{
									while (rs.next()) 
									{
										// Columns are read in pairs, index then name; this query
										// returns two columns, so each row adds one entry, e.g. 12
										// mapped to Salary.
										for (int column = 1; column <= columnCount; column += 2) 
										{
											mSecuredGlobalIndexMap.get(strCabinetName.toLowerCase()).put(rs.getString(column), rs.getString(column + 1));
										}
									}
									rs.close();
									rs = null;
								}
							}
							stmt.close();
							stmt = null;
							// The connection is closed and nulled on the normal path, so the
							// finally block does not close it again.
							NGDBConnection.closeDBConnection(conn, "",srvrProp.getDatabaseType(strCabinetName));
							conn = null;
						}
					}
					catch (JTSException e) 
					{
						errorlog.debug("ignored",e);
					} 
					catch (Exception ex) 
					{
						errorlog.debug("ignored",ex);
					} 
					finally 
					{
						if (rs != null) 
						{
							rs.close();
							rs = null;
						}
						if (stmt != null) 
						{
							stmt.close();
							stmt = null;
						}							
						if (conn != null) 
						{
							try
							{
								NGDBConnection.closeDBConnection(conn, "",srvrProp.getDatabaseType(strCabinetName));
								conn = null;
							}
							catch (JTSException jtsEx)
							{
								errorlog.debug("", jtsEx);
							}
							conn = null;
						}	
					}
				}
			}
		}
		catch (Exception ex) 
		{
			errorlog.debug("",ex);
		}
	}
	
	/**
	 * Resets a cabinet's entry to an empty map, dropping any secured fields cached for it.
	 */
	public static void cacheEncryptedData(String cabinetName)
	{
		mSecuredGlobalIndexMap.put(cabinetName.toLowerCase(), new HashMap<String, String>());
	}
	
	/**
	 * Adds the secured fields of one object to the cabinet's existing map without removing any: G
	 * loads a single global index field by objectIndex, and T loads all fields of data definition
	 * objectIndex through PDBDataFieldsTable. It is static synchronized, so calls take turns on
	 * the class lock. The caller's connection is used and left open; only statements and result
	 * sets are closed here.
	 */
	public static synchronized void cacheEncryptedData(String strCabinetName, Connection conn, char objectType,int objectIndex)
	{
		try{
			String query = null;
			ResultSet rs = null;
			PreparedStatement pstmt = null;
			try{
				String enableDataSecurity = null;
				pstmt = conn.prepareStatement("SELECT EnableDataSecurity FROM PDBCabinet");
				rs = pstmt.executeQuery();
				if (rs != null) 
				{
					if (rs.next()) 
					{
						enableDataSecurity = rs.getString(1);
					}
					rs.close();
					rs = null;
				}
				pstmt.close();
				pstmt = null;
				// No PDBCabinet row leaves the flag null and throws; the catch logs it and nothing
				// is added.
				if (enableDataSecurity.trim().equals("Y")) 
				{
					// Only the object types G and T select a query.
					if(objectType=='G'){
						query = " SELECT DataFieldIndex, DataFieldName FROM PDBGlobalIndex WHERE DataFieldIndex = ? AND FieldSecureFlag = ?";
					}else if(objectType=='T'){
						query = " SELECT A.DataFieldIndex, A.DataFieldName FROM PDBGlobalIndex A, PDBDataFieldsTable B "
								+" WHERE A.DataFieldIndex = B.DataFieldIndex"
								+" AND DataDefIndex= ?"
								+" AND FieldSecureFlag = ?";
					}
					pstmt = conn.prepareStatement(query);
					pstmt.setInt(1, objectIndex);
					pstmt.setString(2, "Y");
					rs = pstmt.executeQuery();
					if (rs != null) 
					{
						final ResultSetMetaData rsmd = rs.getMetaData();
						final int columnCount = rsmd.getColumnCount();
						while (rs.next()) 
						{
							for (int column = 1; column <= columnCount; column += 2) 
							{
								// The cabinet must already have an entry, made by
								// cacheEncryptedData or its one-argument form, or this put throws.
								mSecuredGlobalIndexMap.get(strCabinetName.toLowerCase()).put(rs.getString(column), rs.getString(column + 1));
							}
						}
						rs.close();
						rs = null;
					}
					pstmt.close();
					pstmt = null;
				}
			}catch (Exception ex) {
				errorlog.debug("",ex);
			}finally 
			{
				try{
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
				}catch (Exception ex) {
					errorlog.debug("ignored",ex);
				}
			}
		}catch (Exception ex) 
		{
			errorlog.debug("",ex);
		}
	}

	/**
	 * Loads securedApiList.properties from the ngdbini folder under the config folder and splits
	 * each value on commas into mSecuredApiList. E.g. X.securedValueTag=A, B gives A and ' B',
	 * since entries are not trimmed. A missing file is logged and leaves the map as it was;
	 * existing keys are overwritten and none are removed.
	 */
	public static void cacheSecuredAPIList()
	{
		String PropPath = null;
		String strSecuredApiListPath;

		OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
		configInstance.loadProperty();

		// Same folder choice as the static block, except that a bare name is not placed under the
		// working directory.
		if (!configInstance.getStatus())
			PropPath = System.getProperty("user.dir");
		else
			PropPath = configInstance.getLocation("Omni_Config_Location");

		StringBuilder strFilePath = new StringBuilder(25);
		strFilePath.append(PropPath);
		strFilePath.append(System.getProperty("file.separator"));
		strFilePath.append("ngdbini");
		strFilePath.append(System.getProperty("file.separator"));
		strFilePath.append("securedApiList.properties");
		strSecuredApiListPath = null;
		strSecuredApiListPath = strFilePath.toString();

		try 
		{

			pSecuredApiStr.load(new FileInputStream(strSecuredApiListPath));
		}catch (Exception ex) {
			errorlog.debug("",ex);
		}
		String apiName = null;
		Enumeration em = pSecuredApiStr.keys();

		while (em.hasMoreElements()) 
		{
			apiName = null;
			apiName = em.nextElement().toString();
			mSecuredApiList.put(apiName, Arrays.asList(pSecuredApiStr.getProperty(apiName).split(",")));
		}
	}
	
	/**
	 * For a secured API, deletes the value elements inside each Field element whose id tag holds
	 * an index found in the cabinet's secured map. The id tag is the first entry of
	 * txnName.securedIdTag. Value tags come from txnName.securedValueTag, or else from the id tag
	 * with Id replaced by Value, e.g. IndexId gives IndexValue. Other APIs get xmlLog back
	 * unchanged; cabinetName must not be null.
	 */
	public static String removeSecuredTagsWithInFieldsTag(String txnName, String xmlLog, String cabinetName) throws JTSException{

		String securedIdTag = "";
		String securedValueTag = "";
		String securedTagValue = "";
		cabinetName = cabinetName.toLowerCase();
		Map<String,String> mSecuredGlobalIndexData = null;
		List<String> securedValueTagsInApi = null;
		String securedIdTagsInApi = "";
		securedIdTag = txnName +".securedIdTag";
		securedValueTag = txnName +".securedValueTag";
		String sbNewFieldTagValueClubbed = xmlLog;
		if(mSecuredApiList.containsKey(securedIdTag)){
			mSecuredGlobalIndexData = mSecuredGlobalIndexMap.get(cabinetName);
			securedIdTagsInApi = mSecuredApiList.get(securedIdTag).get(0);
			securedValueTagsInApi = mSecuredApiList.get(securedValueTag);
			if(securedIdTagsInApi==null){
				securedIdTagsInApi = "";
			}
			if(securedValueTagsInApi==null)
				securedValueTagsInApi = Arrays.asList(securedIdTagsInApi.replace("Id", "Value"));
			int fieldStart = 0;
			int fieldEnd = 0;
			int tagValueStart = 0;
			int tagValueEnd = 0;
			XMLParser inputXml = new XMLParser(xmlLog);
			// The fields are counted once, before any cut; each pass passes the previous Field's
			// start to the parser as the point to search from.
			int noOfFieldTagFields = inputXml.getNoOfFields("field");
			String sbFieldTagValue =  null;
			String sbInitialString = null;
			String sbFinalString = null;
			for(int i = 0;i< noOfFieldTagFields;i++){

				fieldStart = inputXml.getDynStartIndex("Field",fieldStart,0);
				fieldEnd = inputXml.getDynEndIndex("Field", fieldStart,0);
				
				tagValueStart = fieldStart;
				tagValueEnd = fieldEnd;
			
				// The substring is cut from the shortened text at indexes the parser reports,
				// which is why the parser's copy is kept in step after each cut.
				sbFieldTagValue = sbNewFieldTagValueClubbed.substring(fieldStart,fieldEnd);
				// A plain substring test on the Field text, so the tag name appearing anywhere in
				// it counts.
				if(sbFieldTagValue.contains(securedIdTagsInApi)){
					securedTagValue = inputXml.getNextValueOf(securedIdTagsInApi);
					// The cabinet's secured map must exist here, or this lookup throws.
					if(mSecuredGlobalIndexData.containsKey(securedTagValue)){
						for(String string : securedValueTagsInApi){
							if(sbFieldTagValue.indexOf(string)>-1){
								// Widen the range from the tag content to the surrounding open and close tags
								tagValueStart = inputXml.getDynStartIndex(string,tagValueStart,0)-string.length()-2;
								// The offsets cover the tags themselves: for IndexValue, 10
								// letters, the opening tag is 10 + 2 characters and the closing
								// tag 10 + 3, so the cut runs from the opening tag's < through the
								// closing tag's >.
								tagValueEnd = inputXml.getDynEndIndex(string,tagValueStart,0)+string.length()+3;
								sbInitialString = sbNewFieldTagValueClubbed.substring(0,tagValueStart);
								sbFinalString = sbNewFieldTagValueClubbed.substring(tagValueEnd);
								sbNewFieldTagValueClubbed = sbInitialString + sbFinalString;
								// The parser's copy is replaced by the shortened text, so later
								// index lookups refer to the string being cut.
								inputXml.setCopyDynString(sbNewFieldTagValueClubbed);
							}
						}
					}
				}
			}
		}
		return sbNewFieldTagValueClubbed;		
	}
	
	/**
	 * Variant without Field scoping: for each occurrence of the id tag in the whole text, reads
	 * its value and, when that value is a secured index for the cabinet, cuts the next value
	 * element. Only the first listed value tag is used; when none is configured, it is derived
	 * from the id tag as in removeSecuredTagsWithInFieldsTag.
	 */
	public static String removeSecuredTags(String txnName, String xmlLog, String cabinetName) throws JTSException{
		String securedIdTag = "";
		String securedValueTag = "";
		String securedTagValue = "";
		cabinetName = cabinetName.toLowerCase();
		Map<String,String> mSecuredGlobalIndexData = null;
		String securedValueTagsInApi = "";
		String securedIdTagsInApi = "";
		XMLParser inputXml = null;
		securedIdTag = txnName +".securedIdTag";
		securedValueTag = txnName +".securedValueTag";
		int noOfSecuredTagFields;
		int currentSecuredValueTagsStartIndex;
		int currentSecuredValueTagsEndIndex;
		if(mSecuredApiList.containsKey(securedIdTag)){
			mSecuredGlobalIndexData = mSecuredGlobalIndexMap.get(cabinetName);
			securedIdTagsInApi = mSecuredApiList.get(securedIdTag).get(0);
			securedValueTagsInApi = mSecuredApiList.containsKey(securedValueTag) ? mSecuredApiList.get(securedValueTag).get(0) : null;
			if(securedIdTagsInApi==null){
				securedIdTagsInApi = "";
				securedValueTagsInApi = "";
			}
			else if(securedValueTagsInApi==null){
				securedValueTagsInApi = securedIdTagsInApi.replace("Id", "Value");
			}
			
			inputXml = new XMLParser(xmlLog);
			// The count is taken once, from the text before any cut.
			noOfSecuredTagFields = inputXml.getNoOfFields(securedIdTagsInApi);
			currentSecuredValueTagsStartIndex = 0;
			currentSecuredValueTagsEndIndex = 0;
			for(int i = 0;i< noOfSecuredTagFields;i++){
				currentSecuredValueTagsStartIndex = 0;
				currentSecuredValueTagsEndIndex = 0;
				securedTagValue = inputXml.getNextValueOf(securedIdTagsInApi);
				currentSecuredValueTagsStartIndex = inputXml.getNextStartIndexOf(securedValueTagsInApi);
				// The closing tag is searched for in xmlLog from the start index and then turned
				// into an absolute offset just past it: e.g. start 100, tag IndexValue and closing
				// tag found 25 further give 100 + 25 + 13 = 138.
				currentSecuredValueTagsEndIndex = xmlLog.substring(currentSecuredValueTagsStartIndex, xmlLog.length()).indexOf("</"+securedValueTagsInApi+">");
				currentSecuredValueTagsEndIndex+= securedValueTagsInApi.length()+3+currentSecuredValueTagsStartIndex;
				
				if(mSecuredGlobalIndexData.containsKey(securedTagValue)){
						xmlLog = removeTags(xmlLog, securedValueTagsInApi,currentSecuredValueTagsStartIndex,currentSecuredValueTagsEndIndex);
						inputXml.setCopyDynString(xmlLog);
				}
			}
		}
		
		return xmlLog;	
	}
	
	/**
	 * Returns xmlLog without the characters from start up to, but not including, end; e.g. abcdef
	 * with 2 and 4 gives abef. Indexes outside 0 to the string's length throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String removeTags(String xmlLog,  String removeTag, int start, int end)
	{
		String intialString = null;
		String finalString = null;
		int startIndex = start;
		int endIndex = end;	
		intialString = xmlLog.substring(0,startIndex);
		finalString = xmlLog.substring(endIndex);
		xmlLog = intialString+finalString;
		return xmlLog;
	}

}
