/*
 * Checks a licence key and then builds a cabinet. The constructor reads DatabaseDriver.xml and
 * keeps the driver settings for the chosen server type. createCab decrypts the key, rejects
 * expired or malformed licence values, and passes those settings and the licence counts to
 * CreateCabinet.create. The driver fields are not set anywhere else, so an instance must be built
 * with the right server type before createCab is called.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Create 
{
	/**
	 * Filled from the DriverInfo entry whose ServerType matches this server; they stay null when
	 * no entry matches.
	 */
	private String driverURL, jdbcDriverName, odbcDriverName, driverType;
	private boolean createDSN;
	private int serverType;
	private CreateCabinet createcabinet;
	/**
	 * Builds the path from the ini path, with the configured Omni_Config_Location in front when
	 * the locator reports one, then parses the whole file text with XMLParser.
	 */
	public Create (int serverType)
	{
		this.serverType = serverType;
		String serverName = null;
		XMLParser xmlparser = null;
		BufferedReader bufferedreader = null;
		StringBuilder iniBuilder = null;
		iniBuilder = new StringBuilder (25);
		iniBuilder.append (ServerProperty.getReference ().getIniPath());
		try
		{
			int dataRead = 0;
			char[] charBuff = null;
			OmniConfigLocator locator = OmniConfigLocator.getInstance();
			if (locator.getStatus() == false)
				bufferedreader = new BufferedReader (new FileReader (iniBuilder.toString () + File.separator + "DatabaseDriver.xml"));
			else
				bufferedreader = new BufferedReader (new FileReader (locator.getLocation ("Omni_Config_Location") + File.separator + iniBuilder.toString () + File.separator + "DatabaseDriver.xml"));
			iniBuilder = new StringBuilder (50);
			while (true)
			{
				charBuff = new char [1024];
				// Reads at most 1024 chars per pass until read returns -1, and parses only after
				// the whole file has been collected.
				dataRead = bufferedreader.read (charBuff, 0, 1024);
				if (dataRead == -1)
					break;
				iniBuilder.append (charBuff);
				charBuff = null;
			}
			xmlparser = new XMLParser (iniBuilder.toString ());
		}
		catch (Exception e)
		{			DatabaseTransactionServer.writeErrorLog (null, null, "", e);
		}
		finally
		{
			try 
			{
				bufferedreader.close ();
			}
			catch (Exception e)
			{
				DatabaseTransactionServer.writeErrorLog (null, null, "", e);
			}
			bufferedreader = null;
		}
		int noOfFields = xmlparser.getNoOfFields ("DriverInfo");
		if (noOfFields > 0)
		{
			int startIndex = 0;
			int endIndex = 0;
			// Any serverType other than 1, 2 or 3 leaves serverName null, and
			// equalsIgnoreCase(null) is false, so no entry matches and the constructor returns
			// with the driver fields unset.
			switch (serverType)
			{
			case 1:
				serverName = "mssql";
				odbcDriverName = "SQL Server";
				break;
			case 2:
				serverName = "oracle";
				odbcDriverName = "";
				break;
			case 3:
				serverName = "postgres";
				odbcDriverName = "";
				break;
			}
			// Stops at the first DriverInfo entry whose ServerType equals serverName, ignoring
			// case; noOfFields caps the number of passes.
			while (true)
			{
				// no driver entry for this server type
				if (noOfFields-- <= 0)
					return;
				startIndex = xmlparser.getStartIndex ("DriverInfo", startIndex, 0);
				endIndex = xmlparser.getEndIndex ("DriverInfo", startIndex, 0);
				if (xmlparser.getValueOf ("ServerType", startIndex, endIndex).equalsIgnoreCase (serverName))
					break;
			}
			driverType = xmlparser.getValueOf ("DriverType", startIndex, endIndex);
			// Only the exact string "3" sets createDSN, and nothing here sets it back to false.
			if (driverType.equals ("3"))
				createDSN = true;
			driverURL = xmlparser.getValueOf ("DriverURL", startIndex, endIndex);
			jdbcDriverName = xmlparser.getValueOf ("DriverName", startIndex, endIndex);
		}
	}
	/**
	 * Returns CreateCabinet.create's result. Throws JTSException -1047 for an expired key and
	 * -1031 when a licence value fails the checks, and ParseException when the expiry string does
	 * not parse.
	 */
	public boolean createCab 
	(
		String cabinetName,
		char cabinetType,
		int cabinetSize,
		int logSize,
		char autoVersion,
		char FTSEnabled,
		int securityLevel,
		String serverIP,
		int serverPort,
		String userName,
		String userPassword,
		String location,
		String service,
		String cdKey,
		int MaxNoOfLoginUsers,
		String comment,
		char RACFlag,
		String TNSNAME,
		String strPasswordAlgorithm,
		String strCabinetUserName,
		String strCabinetUserPassword,
		String strSupervisorPassword
	) throws JTSException,ParseException
	{
		boolean flag = true;
		createcabinet = new CreateCabinet ();	
		// Every GetNoOfUsersLic lookup below reads this decrypted key, not the value passed in.
		cdKey = GetCDKey.decryptCDKey(cdKey);
		Date currentDate = new Date ();
		// Expiry strings carry a day-first date with the time straight after it, with no separator
		// between them.
		DateFormat dateFormat = new SimpleDateFormat ("dd/MM/yyyyHH:mm:ss");
		String expiryDate = new GetNoOfUsersLic().getExpiryDate (cdKey);		
		Date expiry = dateFormat.parse (expiryDate);
		// compareTo > 0 means now is after expiry, so the key is still accepted at the exact
		// expiry instant.
		if (currentDate.compareTo (expiry) > 0)
			throw new JTSException (-1047, new JTSAdminError (-1047).getMessage ());

		// -3333 marks a value missing from the licence
		int noOfLicences = new GetNoOfUsersLic ().getNoOfUsers (cdKey);
		// Concurrent users default to the licensed total and are capped by it. With 10 licences, a
		// value of 15 becomes 10, and -3333 also becomes 10.
		int noOfConUser	= new GetNoOfUsersLic ().GetConUser(cdKey);
		if(noOfConUser == -3333)
			noOfConUser = noOfLicences;
		if(noOfConUser > noOfLicences)
			noOfConUser = noOfLicences;
		
		int noOfFixedUser = new GetNoOfUsersLic ().GetFixedUser(cdKey);
		if(noOfFixedUser == -3333)
			noOfFixedUser = 0;
		int noOfSUsers = new GetNoOfUsersLic ().GetSTypeUser (cdKey);
		if (noOfSUsers == -3333)
			noOfSUsers = 0;
		
		int noOfExternalPortalUser = new GetNoOfUsersLic ().GetExternalPortalUser (cdKey);
		if(noOfExternalPortalUser == -3333)
			noOfExternalPortalUser = 0;
		
		int noOfInternalPortalUser = new GetNoOfUsersLic().GetInternalPortalUser(cdKey);
		if(noOfInternalPortalUser == -3333)
			noOfInternalPortalUser = 0;

		int noOfDefaultSystemUser = new GetNoOfUsersLic().GetDefaultSystemUser(cdKey);
		if(noOfDefaultSystemUser == -3333)
			noOfDefaultSystemUser = 5; //No Default System users to be 5 in case not present in lic

		int concurrentSTypeLic = new GetNoOfUsersLic().GetMaxConcurrentSTypeUser(cdKey);
		if(concurrentSTypeLic == -3333)
			concurrentSTypeLic = 0;

		int concurrentExtPortalUserLic = new GetNoOfUsersLic().GetMaxConcurrentExtPortalUser(cdKey);
		if(concurrentExtPortalUserLic == -3333)
			concurrentExtPortalUserLic = 0;

		int concurrentIntPortalUserLic = new GetNoOfUsersLic().GetMaxConcurrentIntPortalUser(cdKey);
		if(concurrentIntPortalUserLic == -3333)
			concurrentIntPortalUserLic = 0;

		int flexibilityCount = new GetNoOfUsersLic().GetFlexibilityCount(cdKey);
		if(flexibilityCount == -3333)
			flexibilityCount = 0;		

		int noOfTrailDays = new GetNoOfUsersLic().GetEvaluation(cdKey);

		String clientName = new GetNoOfUsersLic ().getClientName (cdKey);
		if ("-3333".equals (clientName))
			clientName = null;		
		String appName = new GetNoOfUsersLic().getApplicationName(cdKey);
		String envType = new GetNoOfUsersLic().getEnvironmentType(cdKey);
		// Rejects -1111 in the licence count and -2222 in the concurrent, fixed and S-type counts.
		// Every other count must be non-negative after its default; noOfTrailDays has no default,
		// so -3333 there fails. The three strings may not be -2222, and appName and envType may
		// not be -3333 either.
		if(	noOfLicences != -1111 && noOfConUser   != -2222 && noOfFixedUser != -2222 && noOfSUsers  != -2222 && 
			noOfExternalPortalUser   >= 0 && noOfInternalPortalUser >= 0 && noOfDefaultSystemUser  >= 0 && concurrentSTypeLic >= 0 && 
			concurrentExtPortalUserLic >= 0 && concurrentIntPortalUserLic >= 0 && flexibilityCount >= 0 && noOfTrailDays >= 0 && 
			!("-2222".equals (clientName)) && !("-2222".equals (appName)) &&
			!("-3333".equals (appName)) && !("-3333".equals (envType)) && !("-2222".equals (envType)))
			flag = createcabinet.create (cabinetName, cabinetType, cabinetSize, logSize, autoVersion, FTSEnabled, securityLevel, serverIP, serverPort, serverType, createDSN, userName, userPassword, location, jdbcDriverName, odbcDriverName, driverURL, service, noOfLicences,noOfConUser, comment, driverType, noOfFixedUser, noOfSUsers, RACFlag, TNSNAME, strPasswordAlgorithm, noOfExternalPortalUser, noOfInternalPortalUser, noOfDefaultSystemUser, concurrentSTypeLic, concurrentExtPortalUserLic, concurrentIntPortalUserLic, flexibilityCount, noOfTrailDays, strCabinetUserName, strCabinetUserPassword, strSupervisorPassword, clientName, appName, envType);
		else
			throw new JTSException (-1031, new JTSAdminError (-1031).getMessage ());
		return flag;
	}

	/**
	 * Reads a static buffer in CreateCabinet, so the text is shared by all instances rather than
	 * tied to this one.
	 */
	public String getErrorLog ()
	{
		return CreateCabinet.errorString.toString ();
	}
}
