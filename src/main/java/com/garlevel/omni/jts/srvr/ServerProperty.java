package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * The class encapsulates all the server properties read from Server.xml.
 */
public final class ServerProperty {

	/** ServerProperty Class Instance */
	private static ServerProperty svrProp = null;

	/** XMLParser Class Objects */
	private XMLParser toParse = null;
    /** Cabinet information keyed by lower-case cabinet name */
    private Hashtable htCabinetInfo;
    private HashMap lastModifiedTime = new HashMap();

	/**
	 * Held for callers that read it directly; nothing in this class assigns it after construction.
	 */
	private int adminPort = 0;
	private String charSet="";

	/** returns the reference of the ServerProperty class
	* @return ServerProperty ServerProperty Class reference
	*/
	public synchronized static ServerProperty getReference() {
		// Lazy creation under the class lock, so the first caller pays for reading Server.xml and
		// every later caller gets the same instance.
		if (svrProp == null)
			svrProp = new ServerProperty();
		return svrProp;
	}

	private ServerProperty() {
		try {
			// The file is re-read here before parsing, so a fresh instance reflects the file on
			// disk at that moment.
			ServerXML.init();
			StringBuffer svrXml = ServerXML.getXML();
			toParse = new XMLParser(svrXml.toString());
            htCabinetInfo = new Hashtable();
			// Each CabinetInfo element becomes one entry; with none, the table stays empty and
			// every per-cabinet getter would fail on lookup.
			int iNoOfCabinets =toParse.getNoOfFields("CabinetInfo");
			if(iNoOfCabinets > 0){
				setCabinfo(toParse.getFirstValueOf("CabinetInfo"), svrXml.toString());
				// Starts at 1 because the first element was already consumed by getFirstValueOf;
				// the parser keeps its own cursor between calls.
				for(int i=1;i<iNoOfCabinets;i++){
					setCabinfo(toParse.getNextValueOf("CabinetInfo"), svrXml.toString());
				}
			}
		} catch (UnsupportedEncodingException e) {
			// An unreadable file is only logged, leaving toParse null so any later getter on this
			// instance throws.
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		} catch (IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
	}

	/**
	 * Builds one NGDBCabinetInfo from a CabinetInfo fragment; the whole server XML is passed so
	 * server-level flags can be read alongside it.
	 */
	private void setCabinfo(String strCab, String svrXml){
		XMLParser cabparser = new XMLParser(strCab);
		XMLParser cabparser1 = new XMLParser(svrXml);
		String sCabinetName=cabparser.getValueOf("CabinetName");
		String sDatabaseType=cabparser.getValueOf("DatabaseType");
		String sComment = cabparser.getValueOf("Comment");
		String sDriverName = cabparser.getValueOf("DriverName");
		String sDriverURL = cabparser.getValueOf("DriverURL");
		String sUserName = cabparser.getValueOf("UserName");
		String encodedPasswd = cabparser.getValueOf("UserPassword");
		String userID = cabparser.getValueOf("UserName");
		String sIP = cabparser.getValueOf("IP");
		String sTNSNAME = cabparser.getValueOf("TNSNAME");
		String sService = cabparser.getValueOf("Service");
		String sSecretWord = null;
		// The stored password is image-decoded first, then decoded as UTF-8; both layers must
		// match how the value was written into Server.xml.
		sSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedPasswd), "UTF-8"));
		String sDriverType = null;
		String sQueryTimeOut = null;
		char cCabinetType = 'B';
		String sport = null;
		try{
			// Defaults apply when a tag is absent: timeout 300, cabinet type 'B', driver type 4,
			// port 0.
			sQueryTimeOut=cabparser.getValueOf("Querytimeout","300",true);
			cCabinetType = cabparser.getCharOf("CabinetType", 'B', true);
			sDriverType = cabparser.getValueOf("DriverType", "4", true);
             sport = cabparser.getValueOf("Port", "0", true);
		}catch(JTSException ex){
			// If a lookup throws, the remaining values stay null and the parseInt calls below
			// throw, so the cabinet is not registered.
			DatabaseTransactionServer.writeErrorLog(null, null, "Error while Getting cabinet properties",ex);
		}
        // Keys are lower-cased here, and every getter lower-cases its argument, so cabinet names
        // match regardless of case.
        htCabinetInfo.put(sCabinetName.toLowerCase(),new NGDBCabinetInfo(sCabinetName,sDatabaseType,Integer.parseInt(sQueryTimeOut),sDriverURL,sDriverName,Integer.parseInt(sDriverType),sComment,cCabinetType,sUserName,sSecretWord,userID,sIP,Integer.parseInt(sport),sTNSNAME,sService));
		cabparser = null;
		// A separate "_od" data source entry is registered when UseSeparateDataSource is true
		String separateDataSource = cabparser1.getValueOf("UseSeparateDataSource");
        // The flag is read from the whole server XML, so it applies to every cabinet; the extra
        // entry, for example "Docs" gives key "docs_od", copies all other settings.
        if(!"".equals(sCabinetName) && (separateDataSource != null && !"".equals(separateDataSource)) && separateDataSource.equalsIgnoreCase("true"))
            htCabinetInfo.put((sCabinetName+"_od").toLowerCase(),new NGDBCabinetInfo((sCabinetName+"_od"),sDatabaseType,Integer.parseInt(sQueryTimeOut),sDriverURL,sDriverName,Integer.parseInt(sDriverType),sComment,cCabinetType,sUserName,sSecretWord,userID,sIP,Integer.parseInt(sport),sTNSNAME,sService));
		
	}

	/**
	* This method specifies the database type of the cabinet
	* @param CabinetName String Cabinet Name
	* @return DatabaseType type of the database
	*/
	public String getDatabaseType(String CabinetName) {
        // Throws NullPointerException for an unknown cabinet name; the same holds for the other
        // per-cabinet getters.
        return ((NGDBCabinetInfo) htCabinetInfo.get(CabinetName.toLowerCase()))
                .getDatabaseType();
	}

	/**
	* This method specifies the query time out of the cabinet
	* @param CabinetName String Cabinet Name
	* @return int Query time out of the Cabinet
	*/
	public int getQueryTimeout(String CabinetName) {
        return ((NGDBCabinetInfo) htCabinetInfo.get(CabinetName.toLowerCase()))
                .getQueryTimeOut();
	}

	/**
	* thid method specifies the batch size
	* @return short batch size
	*/
	public short getBatchSize() {
		try{
			// Reads the tag "Batchsize", while getBatchSize(String) reads "BatchSize"; tag names
			// are matched as written.
			return Short.parseShort(toParse.getValueOf("Batchsize", "500", true).trim());
		} catch(JTSException exp){
			/*
			 * Exception ignored as already we have default value to return in view
			 *	of minor impact
			 */
		}
		// Reached only when the parser call throws; a non-numeric value instead escapes as
		// NumberFormatException.
		return 500;
	}

	/**
	 * thid method specifies the character set
	 */
	public String getCharacterSet(){
		String charSet = toParse.getValueOf("CharacterSet");

        if (charSet.equals(""))
			charSet = "UTF-8";

		return charSet;
	}

	/**
	* This method specifies the flag to check duplicate document name within same folder
	* @return bolean flag
	*/
	public boolean getDupDocNameWithInSameFold(){
		String dupDocNameWithInSameFold = toParse.getValueOf("DupDocNameWithInSameFold");
		if(dupDocNameWithInSameFold!=null && ! "".equals(dupDocNameWithInSameFold) && dupDocNameWithInSameFold.equalsIgnoreCase("True")){
			return true;
		}
		return false;
	}

	/**
	* This method specifies the comment of the cabinet
	* @param CabinetName String Cabinet Name
	* @return String Comment of the Cabinet
	*/

	public String getComment(String CabinetName) {
        return ((NGDBCabinetInfo) htCabinetInfo.get(CabinetName.toLowerCase()))
                .getCabinetComment();
	}

	/**
	* This method specifies the driver url of the cabinet
	* @param CabinetName String Cabinet Name
	* @return String Driver Url of the Cabinet
	*/

	public String getDriverUrl(String CabinetName) {
        return ((NGDBCabinetInfo) htCabinetInfo.get(CabinetName.toLowerCase()))
                .getDriverURL();
	}

	/**
	* This method specifies the driver name of the cabinet
	* @param CabinetName String Cabinet Name
	* @return String Driver Name of the Cabinet
	*/

	public String getDriverName(String CabinetName) {
        return ((NGDBCabinetInfo) htCabinetInfo.get(CabinetName.toLowerCase()))
                .getDriverName();
	}

	/**
	* This method specifies the driver type of the cabinet
	* @param CabinetName String Cabinet Name
	* @return int Driver Type of the Cabinet
	*/

	public int getDriverType(String CabinetName) {
        return ((NGDBCabinetInfo) htCabinetInfo.get(CabinetName.toLowerCase()))
                .getDriverType();
	}

	/**
	* This method specifies the information of all the cabinets
	* @return Hashtable hashtable consisting of all the cabinets
	*/

	public Hashtable getCabinetList() {
		// Returns the live table, so changes by the caller are seen by every getter.
		return htCabinetInfo;
	}

	/**
	* This method specifies the no of cabinets available
	* @return int number of cabinet(s)
	*/

	public int getNoOfCabinet() {
		// Counts "_od" entries too, so two cabinets with the separate data source flag give 4.
		return htCabinetInfo.size();
	}

	/******************** Server Property ********************/

	/**
	* This method specifies the value of a property corresponding to key
	* @param strKey String key name
	* @return String value of the property
	*/

	public String getIniValue(String strKey) {
		return toParse.getValueOf(strKey);
	}

	/**
	 * This method returns the ini file path
	 * @return String path of the ini file path
	 */
	public String getIniPath() {
		String iniValue=toParse.getValueOf("IniPath");
		// A blank IniPath falls back to the process working directory.
		if(iniValue.trim().equals(""))
			iniValue=System.getProperty("user.dir");
		return iniValue;
	}

	/**
	* This method return information about the requested cabinet
	* @param strCabinetName String Cabinet Name
	* @return CabinetInfo Information about the requested cabinet
	*/

	public NGDBCabinetInfo getCabinetProperty(String strCabinetName) {
        return (NGDBCabinetInfo) htCabinetInfo.get(strCabinetName.toLowerCase());
	}

	public String getSrvrPort(){
		return toParse.getValueOf("ServerPort");
	}

	/**
	* This method returns whether unicode support is enabled
	* @return boolean flag
	*/

	public boolean getUnicodeFlag()
	{
		String unicodeFlag = toParse.getValueOf("UnicodeSupport");
		if (unicodeFlag.equals("")){
			return false;
		} else if(unicodeFlag.equalsIgnoreCase("True")) {
			return true;
		} else {
			return false;
		}

	}

	/**
	* This method returns the configured error log size
	* @return int error log size, 5 if not set
	*/

	public int getErrorLogSize()
	{
		String errLogSize = "";
		errLogSize = toParse.getValueOf("ErrorLogSize");
		try{
			if (errLogSize.equals("")){
				return 5;
			} else {
				return Integer.parseInt(errLogSize);
			}
		}catch(Exception e){
			return 0;
		}

	}

	public boolean getXMLLogFlag(){
		// The log flags are honoured only when a Debug element is present; start and end must be
		// past position 0.
		int startIndex=toParse.getStartIndex("Debug",0,0);
		int endIndex=toParse.getEndIndex("Debug",0,0);
		if(startIndex>0 && endIndex >0){
			if (toParse.getValueOf("XMLLog").equalsIgnoreCase("True")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean getTransactionLogFlag(){
		int startIndex=toParse.getStartIndex("Debug",0,0);
		int endIndex=toParse.getEndIndex("Debug",0,0);
		if(startIndex>0 && endIndex >0){
			if (toParse.getValueOf("TransactionLog").equalsIgnoreCase("True")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean getConnectionLogFlag(){
		int startIndex=toParse.getStartIndex("Debug",0,0);
		int endIndex=toParse.getEndIndex("Debug",0,0);
		if(startIndex>0 && endIndex >0){
			if (toParse.getValueOf("ConnectionLog").equalsIgnoreCase("True")) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean getDebug()
	{
		String debug = toParse.getValueOf("Debug");
		// Compares references, not contents; the trim and the "1" check decide the result.
		if(debug != ""){
			debug = debug.trim();
			return debug.equals("1");
		}
		return false;
	}

	// Returns the user id and password of a cabinet as strings
	public String getUserId(String strcabname){
        NGDBCabinetInfo dbinfo = (NGDBCabinetInfo) htCabinetInfo
                .get(strcabname.toLowerCase());
		return dbinfo.getUserName();
	}

	public String getUserPwd(String strcabname){
        NGDBCabinetInfo dbinfo = (NGDBCabinetInfo) htCabinetInfo
                .get(strcabname.toLowerCase());
		return dbinfo.getPassword();
	}

	// Returns the BatchSize value, or 500 if it is missing or invalid
	public short getBatchSize(String cabinetName)
	{
		// The cabinet name is not used; the value is server-wide and 500 covers both missing and
		// unparsable input.
		String batchSize = toParse.getValueOf("BatchSize");
        try{
        	batchSize = batchSize.trim();
        	return Short.parseShort(batchSize);
        }catch(Exception e){
        	return 500;
    	}
	}
    /**
	* This method returns the cabinet type
	* @param strcabname String cabinet Name
	* @return cabinet type of the cabinet	
	*/
    public String getCabinetType(String strcabname){
        NGDBCabinetInfo dbinfo = (NGDBCabinetInfo) htCabinetInfo
                .get(strcabname.toLowerCase());
		return String.valueOf(dbinfo.CabinetType);
	}

	// Maps the cabinet's database type to a code:
	// MSSQL {1}, ORACLE {2}, POSTGRES {3}, DB2 {4}, otherwise {0}.
	public int getDBType(String strcabname){
        // Matching is case-insensitive, so "oracle" and "Oracle" both give 2.
        String dbType = ((NGDBCabinetInfo)htCabinetInfo.get(strcabname.toLowerCase())).DatabaseType;
		  int retdb = 0;
		  if(dbType.equalsIgnoreCase("MSSQL")) {
			retdb = 1;
		  }else if(dbType.equalsIgnoreCase("ORACLE")) {
			retdb = 2;
		  }else if (dbType.equalsIgnoreCase("POSTGRES")) {
            retdb = 3;
          }else if (dbType.equalsIgnoreCase("DB2")) {
            retdb = 4;
          }
         return retdb;
	}

	// Log Size
	public long getLogSize()
	{
		long logSize = 5120;
		try {
			// A missing or non-numeric value is logged and the default of 5120 is kept; parsing as
			// int caps the value at the int range.
			logSize = Integer.parseInt(toParse.getValueOf("LogSize").trim());
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		return logSize;
	}

	// Log Count
	public long getLogCount()
	{
		long logCount = 5;
		try {
			logCount = Integer.parseInt(toParse.getValueOf("LogCount").trim());
		} catch (Exception e) {	
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		return logCount;
	}

	public String getReleaseInfo()
	{
		return toParse.getValueOf("Trial").trim();
	}
	
	public Date getLastModifiedTime(String engineName) {
	  // Keys are trimmed and lower-cased the same way as in setLastModifiedTime, so " Docs" and
	  // "docs" share one entry.
	  Date ret_time = (Date)lastModifiedTime.get(engineName.trim().toLowerCase());
	  if(ret_time == null)
	  {
	    DatabaseTransactionServer.writeErrorLog(null, null, "getLastModifiedTime invoked for cabinet "+engineName+" before setting it !", null);
	  }
	  return ret_time;
	}
	
	public void setLastModifiedTime(String engineName, Date newTime) {
	  lastModifiedTime.put(engineName.trim().toLowerCase(), newTime);
	}
	
	public String getBinClassName(String strcabname)
	{
		String binaryClassName = toParse.getValueOf("BinaryClassName");
		// Blank BinaryClassName falls back to the Oracle large-object class.
		binaryClassName = (binaryClassName.equals("")) ? "com.garlevel.omni.jts.txn.OracleJTSLargeObject" : binaryClassName;
		
		return binaryClassName;
	}
	
	// Returns the ThresholdTime value, or 5000 if it cannot be read
	public long getThresholdTime()
	{
		long thresholdTime = 5000;
		try { 
			thresholdTime = Integer.parseInt(toParse.getValueOf("ThresholdTime").trim());
		} catch (Exception e) {	
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
			return thresholdTime;
	}

	public int getReportBatchSize()
	{
		int ReportBatchSize = 10000;
		try { 
			String reportBatchSize = toParse.getValueOf("ReportBatchSize");
			// Blank values keep the 10000 default without logging; only a non-numeric value is
			// logged.
			if((reportBatchSize != null) && (!"".equals(reportBatchSize.trim())))
				ReportBatchSize = Integer.parseInt(reportBatchSize);
		} catch (Exception e) {	
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
			return ReportBatchSize;
		}
    
    public int getReportQueryTimeout()
    {
    	int ReportQueryTimeout = 1800;
		try { 
			ReportQueryTimeout = Integer.parseInt(toParse.getValueOf("ReportQueryTimeout").trim());
		} catch (Exception e) {	
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
			return ReportQueryTimeout;
	}
    
    public String getThesaurusName() {
		String thesaurusName="";
		try { 
			thesaurusName = toParse.getValueOf("ThesaurusName").trim();
        } catch (Exception e) {	
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
   		return thesaurusName;
   	}
    
    public void addCabInfo(NGDBCabinetInfo cabInfo) {
    	// Replaces any existing entry with the same lower-cased name.
    	htCabinetInfo.put(cabInfo.getCabinetName().toLowerCase(),cabInfo);
    }
    
    public boolean getCabinetSpecificLogging(){
    	boolean CabinetSpecificLogging=false;
		try { 
			if(toParse.getValueOf("CabinetSpecificLogging").trim().equalsIgnoreCase("TRUE")) {
				CabinetSpecificLogging = true;
			}
		} catch (Exception e) {	
			CabinetSpecificLogging = false;
		}
		return CabinetSpecificLogging;
    }
    
    public String getIP(String strcabname){
        NGDBCabinetInfo dbinfo = (NGDBCabinetInfo) htCabinetInfo
                .get(strcabname.toLowerCase());
		return String.valueOf(dbinfo.IP);
	}
    
    public int getPort(String strcabname){
        NGDBCabinetInfo dbinfo = (NGDBCabinetInfo) htCabinetInfo
                .get(strcabname.toLowerCase());
		return dbinfo.port;
	}
    
    public String getTNSNAME(String strcabname){
        NGDBCabinetInfo dbinfo = (NGDBCabinetInfo) htCabinetInfo
                .get(strcabname.toLowerCase());
		return String.valueOf(dbinfo.TNSNAME);
	}
    
    public String getService(String strcabname){
        NGDBCabinetInfo dbinfo = (NGDBCabinetInfo) htCabinetInfo
                .get(strcabname.toLowerCase());
		return String.valueOf(dbinfo.Service);
	}

	public String getIvKEY(){
        String ivKEY="";
        try{
            
        ivKEY = toParse.getValueOf("SecretKey").trim();
        }catch(Exception e){
            
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            
        }
        return ivKEY;
    }
    
    public short getRetryCount(){
    	short retryCount = 0;
		try { 
			// An empty value gives 3 retries, but a non-numeric one leaves 0 after logging.
			if(toParse.getValueOf("RetryCount") != null && !"".equals(toParse.getValueOf("RetryCount"))) {
				retryCount = Short.parseShort(toParse.getValueOf("RetryCount").trim());
			} else {
				retryCount = 3;
			}
		} catch (Exception e) {	
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		return retryCount;
    }
    
    public long getSleepTimeInterval(){
    	long sleepTimeInterval = 0;
		try { 
			// An empty value gives 10000, but a non-numeric one leaves 0 after logging.
			if(toParse.getValueOf("SleepTimeInterval") != null && !"".equals(toParse.getValueOf("SleepTimeInterval"))) {
				sleepTimeInterval = Long.parseLong(toParse.getValueOf("SleepTimeInterval").trim());
			} else {
				sleepTimeInterval = 10000;
			}
		} catch (Exception e) {	
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		return sleepTimeInterval;
    }
    
    public String getUseSeparateDataSource(){
    	String useSeparateDataSource = "false";
		try { 
			// Returns the trimmed text as written, not normalised, so callers must compare without
			// regard to case.
			if(toParse.getValueOf("UseSeparateDataSource") != null && !"".equals(toParse.getValueOf("UseSeparateDataSource"))) {
				useSeparateDataSource = toParse.getValueOf("UseSeparateDataSource").trim();
			}
		} catch (Exception e) {	
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
		}
		return useSeparateDataSource;
    }

    public static String encodeData(String str)
	{
		String sanitizedResult = "";
		
		// Null is passed through rather than turned into an empty string.
		if(str == null)
			return null;
        sanitizedResult = str.replace("'", "'");
        return sanitizedResult.trim();
	}

}
