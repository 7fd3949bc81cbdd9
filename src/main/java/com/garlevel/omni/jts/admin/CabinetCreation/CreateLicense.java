/*
 * Writes license limits for one cabinet database into its Pdbcabinet, PDBApplicationLicenseDetails
 * and PDBEvaluationInfo tables on SQL Server, Oracle or PostgreSQL, chosen by the integer server
 * types 1, 2 and 3. The first createLicenses opens its own connection, taking the URL from a
 * driver XML file, from the server XML or from the host and port. The other two work on a
 * Statement and Connection supplied by the caller, and the one taking a charset hands ISO8859_1
 * work to the one without. For types 1 to 3 each path reads the catalog object id of the
 * pdbcabinet table and pairs every count with an encoded string computed from that id and the
 * count. It then updates the application row, inserts that row when a follow-up SELECT finds none,
 * and rewrites the evaluation record. Failures inside single steps are logged and skipped;
 * failures outside them are logged and rethrown from the finally block, and main runs the first
 * method from 22 command-line arguments.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.JTSEncryption;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;

/**
 * Create new License for a cabinet in a given schema
 */
public class CreateLicense {

    /**
     * Driver class loaded by the Oracle and PostgreSQL branches of the first createLicenses. It is
     * set only by the one-argument constructor and stays null for server types other than 1, 2 and
     * 3. The SQL Server branch loads the class named in the driver XML file instead of this one.
     */
    private String jdbcDriverName;
    /**
     * Selects the dialect for the first createLicenses. Type 1 takes the SQL Server path and 3 the
     * PostgreSQL path; every other value takes the Oracle-style path for the work done after
     * connecting. The no-argument constructor leaves it 0, which matches no connection case, so
     * that method then fails and rethrows.
     */
    private int serverType;
    private String url;

    /**
     * Leaves serverType at 0 and jdbcDriverName null. An instance built this way suits only the
     * overloads that take the server type, an open Statement and a Connection as arguments, since
     * those read none of the fields.
     */
    public CreateLicense () {
    }

    /**
     * Records the server type and picks the matching JDBC driver class name. The class is not
     * loaded here but by Class.forName inside createLicenses, so an absent driver class shows up
     * there as ClassNotFoundException, which is logged and rethrown.
     */
    public CreateLicense (int serverType) {

        this.serverType = serverType;

        // Values outside 1 to 3 match no case and leave jdbcDriverName null without any error at
        // construction time.
        switch (serverType) {
            case 1 :
                this.jdbcDriverName = "sun.jdbc.odbc.JdbcOdbcDriver";
                break;
            case 2 :
                this.jdbcDriverName = "oracle.jdbc.OracleDriver";
                break;
            case 3 :
                this.jdbcDriverName = "org.postgresql.Driver";
                break;

        }
    }

    /**
     * Connects to the named cabinet with the given credentials and writes the license counts into
     * it. Type 1 takes the connection from the driver XML, type 2 from the server XML entry whose
     * CabinetName matches, and type 3 from a URL built from serverIP, serverPort and the
     * lower-cased cabinet name. appName and envType must be non-null, because this method trims
     * them without the defaults the overloads apply; a null clientName is stored as null. The
     * connection is opened and closed here.
     */
    public void createLicenses(String cabinetName,int noOficenses,String serverIP,int serverPort,String userName,String userPassword,int MaxNoOfLoginUsers ,int noOfFixedUser,int noOfSUsers,int noOfExternalPortalUser,int noOfInternalPortalUser,int noOfDefaultSystemUser,int concurrentSTypeLic,int concurrentExtPortalUserLic,int concurrentIntPortalUserLic,int flexibilityCount,int noOfTrailDays,String enc,String clientName,String appName, String envType)

    throws Exception {

        // Shadows the url field. Only the Oracle and PostgreSQL branches fill this local; the SQL
        // Server branch builds its URL in strDriverURL.
        String url = null;
        ResultSet rs = null;
        Statement stmt = null;
        Connection connection = null;
        // errorCode and errorMessage carry a failure from the catch blocks to the finally block,
        // which throws after the resources are closed. A throw in finally overrides the return in
        // each catch, so a caller sees an Exception and never a silent return.
        int errorCode = 0;
        String errorMessage = null;
        // Its getStatus result decides whether the driver XML path for type 1 is resolved under
        // the configured location or relative to the ini path alone.
        OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
        // A null charset falls back to the server-wide DatabaseTransactionServer.charSet value.
        enc = (enc != null)?enc : DatabaseTransactionServer.charSet;
        ResultSet rs2 = null;

        try {
            switch (this.serverType) {

                case 1 : {

                    // Type 1 reads all of DatabaseDriver.xml into driverBuff, then takes the
                    // driver class, URL and driver type from its mssql entry.
                    StringBuilder driverBuff = new StringBuilder();
                    BufferedReader fileBufferReader = null;
                    String line = null;

                    // When the config locator reports no status, the file is looked up under the
                    // ini path alone. Otherwise the ini path is resolved under the configured
                    // location. Parts are joined with the platform file separator.
                    if (!configInstance.getStatus()) {

                        fileBufferReader = new BufferedReader(new FileReader(ServerProperty.getReference().getIniPath() + System.getProperty("file.separator") + "DatabaseDriver.xml"));

                    } else {

                        fileBufferReader = new BufferedReader(new FileReader(configInstance.getLocation("Omni_Config_Location") + System.getProperty("file.separator") + ServerProperty.getReference().getIniPath() + System.getProperty("file.separator") + "DatabaseDriver.xml"));
                    }

                    // Appends every line followed by a newline. The final pass, where readLine
                    // returns null, still appends one newline, so a file holding lines a and b
                    // yields "a\nb\n\n". The loop ends on that same null.
                    do {

                        line = fileBufferReader.readLine();

                        if (line != null) { driverBuff.append(line); }

                        driverBuff.append("\n");

                    } while (line != null);

                    fileBufferReader.close();	fileBufferReader = null;

                    // The whole file text is parsed once. getNoOfFields gives the count of
                    // DriverInfo blocks, which bounds how many blocks the loop below examines.
                    XMLParser driverParser = new XMLParser(driverBuff.toString());
                    int noOfFields = driverParser.getNoOfFields("DriverInfo");
                    String strDriverURL = null;
                    String strDriverType = null;
                    String strDriverName = null;
                    int startDriverIndex = 0;
                    int endDriverIndex = 0;

                    // Each pass finds the next DriverInfo block, searching from startDriverIndex,
                    // and its end index, then reads ServerType within those bounds. The loop stops
                    // at the first block whose ServerType equals mssql ignoring case; if none
                    // matches, all three driver strings stay null.
                    while (noOfFields-- > 0 ) {

                        startDriverIndex = driverParser.getStartIndex("DriverInfo", startDriverIndex, 0);
                        endDriverIndex = driverParser.getEndIndex("DriverInfo", startDriverIndex, 0);

                        if (driverParser.getValueOf("ServerType", startDriverIndex, endDriverIndex).equalsIgnoreCase("mssql")) {

                            // URL, class name and type are trimmed so that whitespace around the
                            // XML values does not reach the URL or Class.forName.
                            strDriverURL = driverParser.getValueOf("DriverURL", startDriverIndex, endDriverIndex).trim();
                            strDriverName = driverParser.getValueOf("DriverName", startDriverIndex, endDriverIndex).trim();
                            strDriverType = driverParser.getValueOf("DriverType", startDriverIndex, endDriverIndex).trim();
                            break;
                        }
                    }
                    // An mssql DriverInfo entry must exist, since strDriverType and strDriverURL
                    // are used here without a null check. DriverType 4 gets the host put into the
                    // URL template; every other type gets the cabinet name appended.
                    if(strDriverType.equals("4"))
                    {
                        String matchingString = "servername";
                        // The search runs on a lower-cased copy so the placeholder matches in any
                        // case. The offsets found there are applied to the original string, which
                        // has the same length for ASCII text. Only the first occurrence is
                        // replaced.
                        int index = strDriverURL.toLowerCase().indexOf(matchingString);
                        if(index != -1)
                        {
                            String prefixString = strDriverURL.substring(0, index);
                            String suffixString = strDriverURL.substring(index+matchingString.length());
                            strDriverURL = prefixString + serverIP + suffixString;
                        }
                        
                    }
                    else
                    {
                    	 // Example: a DriverURL ending in its database separator, with cabinetName
                    	 // Sales, becomes that URL followed by Sales. The cabinet name is appended
                    	 // exactly as passed, without trimming.
                    	 strDriverURL = strDriverURL + cabinetName;	
                    }
                    // User, password and DatabaseName go to the driver as properties, so the
                    // cabinet name reaches the driver even when the type 4 URL does not contain
                    // it.
                    Properties info = new Properties();
                    info.put("user",userName);
                    info.put("password",userPassword);
                    info.put("DatabaseName",cabinetName);

                    // Loads the driver class named in the XML so that DriverManager can find it.
                    // An unknown name raises ClassNotFoundException, which the outer catch logs
                    // and rethrows.
                    Class.forName(strDriverName);
                    connection = DriverManager.getConnection(strDriverURL, info);
                    stmt = connection.createStatement();
                    // Reads the catalog object id of the pdbcabinet table; its first column
                    // becomes intLic below and feeds every encoded count. The statement stays open
                    // and carries the later updates.
                    rs = stmt.executeQuery("Select Id From Sysobjects Where Name = 'pdbcabinet'");
                    break;
                }
                case 2 : {

                    // Type 2 loads the driver class chosen by the constructor and takes its URL
                    // from the server XML rather than from serverIP and serverPort.
                    Class.forName(jdbcDriverName);

                    StringBuffer svrXml = ServerXML.getXML();
                    XMLParser toParse = new XMLParser(svrXml.toString());
                    int startIndex = 0;
                    String existingCabinet;

                    // Walks the CabinetInfo blocks of the server XML. It stops when a block's
                    // CabinetName equals cabinetName ignoring case or when getStartIndex returns
                    // -1. DriverURL is then read from the block at the final startIndex.
                    do {

                        startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                        existingCabinet = toParse.getValueOf("CabinetName",startIndex,0);

                    } while (!cabinetName.equalsIgnoreCase(existingCabinet) && startIndex != -1);

                    url = toParse.getValueOf("DriverURL",startIndex,0);
                    // Connects through the user and password overload, so no extra driver
                    // properties are set on this path.
                    connection = DriverManager.getConnection(url, userName, userPassword);
                    stmt = connection.createStatement();
                    // Matches the object name after trimming trailing blanks and upper-casing, so
                    // the lookup ignores case and trailing spaces. Both overloads compare
                    // Object_name with PDBCABINET exactly.
                    rs = stmt.executeQuery("select Object_id From User_objects Where UPPER(RTRIM(Object_name)) = 'PDBCABINET'");
                    break;
                }
                case 3 : {

                    Class.forName(jdbcDriverName);
                    url =	"jdbc:postgresql://" +  serverIP + ":" + serverPort + "/" +  cabinetName.toLowerCase();
                    java.util.Properties prop = new java.util.Properties();
                    prop.put("user", userName);
                    prop.put("password", userPassword);
                    // The connection is opened with charSet ISO8859_1, the same charset name used
                    // below to turn each encoded count into bytes.
                    prop.put("charSet", "ISO8859_1");
                    connection = DriverManager.getConnection(url, prop);
                    stmt = connection.createStatement();
                    // Looks the relation up in lower case, the form in which PostgreSQL stores
                    // unquoted names, and returns its oid as the value later read into intLic.
                    rs = stmt.executeQuery("select oid From PG_Class Where relName = 'pdbcabinet'");
                    break;
                }
            }

            // intLic stays 0 when the catalog query returns no row, and every count is then
            // encoded with 0.
            int objId = 0;
            int intLic = 0;
            int updateCount = 0;
            // jtsencr produces the numeric encodings through GetRemainder with intLic. JTSSec
            // encodes text values such as the environment type, the application name and the
            // evaluation fields.
            JTSEncryption jtsencr = new JTSEncryption();

            JTSSecurity JTSSec = new JTSSecurity();

            // Only the first row is read. Each dialect's query selects one object id by name.
            if (rs.next()) {

                intLic = rs.getInt(1);
            }

            // PostgreSQL path. The flexibility update runs without any check; the SQL Server and
            // Oracle paths first confirm that the FlexibilityCount column exists.
            if (this.serverType == 3){

                // Each encoded value is the GetRemainder(intLic, count) string turned into
                // ISO8859_1 bytes and passed to EncodeImage.encodeImageData. Every Encr column
                // below is filled the same way, so a plain count and its encoded twin are written
                // together. This statement has no WHERE clause and so rewrites every Pdbcabinet
                // row.
                String strQuery = "Update Pdbcabinet set FlexibilityCount = " + flexibilityCount + " , EncrFlexibilityCount = '" +  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,flexibilityCount).getBytes("ISO8859_1")) + "'";
                stmt.execute(strQuery);
                
                // The update runs in its own try, so a failure is logged and the existence check
                // and insert below still run.
                try {

                    PreparedStatement psmt = null;
                    // Parameters come in plain/encoded pairs, bound in this order:
                    // MaxNoOfUTypeUsers takes noOficenses, MaxNoOfFixedUsers takes noOfFixedUser,
                    // and ConcurrentNoOfUTypeUsers takes MaxNoOfLoginUsers. After the remaining
                    // count pairs come the environment type pair and clientName. The 24th value is
                    // the upper-cased application name, compared with upper(Applicationname), so
                    // the match ignores case.
                    String query = " update PDBApplicationLicenseDetails set MaxNoOfUTypeUsers=?,EncrMaxNoOfUTypeUsers=?,MaxNoOfFixedUsers=?,EncrFixedUsers=?,ConcurrentNoOfUTypeUsers=?,EncrConcurrentNoOfUTypeUsers=?,MaxNoOfSTypeUsers=?,EncrMaxNoOfSTypeUsers=?,ConcurrentNoOfSTypeUsers=?,EncrConcurNoOfSTypeUsers=?,MaxNoOfExternalPortalUsers=?,EncrMaxNoOfExternalPortalUsers=?,ConncurrentNoOfExtPortalUsers=?,EncrConncurNoOfExtPortalUsers=?,MaxNoOfInternalPortalUsers=?,EncrMaxNoOfInternalPortalUsers=?,ConncurrentNoOfIntPortalUsers=?,EncrConncurNoOfIntPortalUsers=?,DefaultSTypeUsers=?,EncrDefaultSTypeUsers=?,  environmentType=?, EncrEnvironmentType=? ,clientName=? where upper(Applicationname)=?";
                    psmt = connection.prepareStatement(query);
                    psmt.setInt(1, noOficenses);
                    // The toString of the encodeImageData result is what reaches the column. The
                    // flexibility update above concatenates that same result straight into its SQL
                    // text.
                    psmt.setString(2, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                    psmt.setInt(3, noOfFixedUser);
                    psmt.setString(4, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(5, MaxNoOfLoginUsers);
                    psmt.setString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                    psmt.setInt(7, noOfSUsers);
                    psmt.setString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                    psmt.setInt(9, concurrentSTypeLic);
                    psmt.setString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(11, noOfExternalPortalUser);
                    psmt.setString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(13, concurrentExtPortalUserLic);
                    psmt.setString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(15, noOfInternalPortalUser);
                    psmt.setString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(17, concurrentIntPortalUserLic);
                    psmt.setString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(19, noOfDefaultSystemUser);
                    psmt.setString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                    // The environment type is stored trimmed, both plain and encoded through
                    // JTSSec.encode with the Y flag and UTF-8. That text path differs from the
                    // GetRemainder path used for counts.
                    psmt.setString(21,envType.trim());
                    psmt.setString(22, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                    // A null clientName is bound as SQL null instead of being trimmed.
                    psmt.setString(23, (clientName != null)?clientName.trim():clientName);
                    psmt.setString(24, appName.trim().toUpperCase());
                    // updateCount records how many rows changed, but it does not decide whether to
                    // insert; the separate SELECT below does.
                    updateCount = psmt.executeUpdate();
                    psmt.close(); psmt = null;

                }
              catch(SQLException e){
                  // The failure is logged and swallowed, and the method goes on to the existence
                  // check.
                  DatabaseTransactionServer.writeErrorLog(null, null, "", e);}
                // Single quotes are doubled so the name can sit inside the SQL literal: O'Neil is
                // searched as 'O''NEIL' after upper-casing. The upper() comparison mirrors the
                // update's WHERE clause.
                rs2 = stmt.executeQuery("SELECT 1 FROM PDBApplicationLicenseDetails WHERE upper(Applicationname)='" + appName.trim().toUpperCase().replace("'", "''") + "'");
                if(rs2!=null)
                {
                    // An empty result means no application row matched, so one is inserted with
                    // the same counts and encodings the update would have written.
                    if(!rs2.next())
                    {
                        try{

                            int appId = 0;
                            // PostgreSQL takes the new ApplicationIndex from the ApplicationId
                            // sequence. appId stays 0 if the query yields no row.
                            String query = "select nextval('ApplicationId')";
                            PreparedStatement ps = connection.prepareStatement(query);
                            ResultSet res = ps.executeQuery();
                            if (res.next())
                                appId = res.getInt(1);
                            res.close(); res = null;
                            PreparedStatement psmt = null;
                            // 27 parameters: ApplicationIndex, the plain and encoded application
                            // name, DefaultApplication and ClientName come first. The same ten
                            // plain/encoded count pairs as in the update follow, then the
                            // environment type pair.
                            query = " insert into PDBApplicationLicenseDetails (ApplicationIndex,ApplicationName,EncrApplicationName,DefaultApplication,ClientName,MaxNoOfUTypeUsers,EncrMaxNoOfUTypeUsers,MaxNoOfFixedUsers,EncrFixedUsers,ConcurrentNoOfUTypeUsers,EncrConcurrentNoOfUTypeUsers,MaxNoOfSTypeUsers,EncrMaxNoOfSTypeUsers,ConcurrentNoOfSTypeUsers,EncrConcurNoOfSTypeUsers,MaxNoOfExternalPortalUsers,EncrMaxNoOfExternalPortalUsers,ConncurrentNoOfExtPortalUsers,EncrConncurNoOfExtPortalUsers,MaxNoOfInternalPortalUsers,EncrMaxNoOfInternalPortalUsers,ConncurrentNoOfIntPortalUsers,EncrConncurNoOfIntPortalUsers,DefaultSTypeUsers,EncrDefaultSTypeUsers,EnvironmentType,EncrEnvironmentType ) values (?, ?, ?, ?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            psmt = connection.prepareStatement(query);
                            psmt.setInt(1, appId);
                            psmt.setString(2, appName.trim());
                            psmt.setString(3, EncodeImage.encodeImageData(JTSSec.encode(appName.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            // This method writes DefaultApplication N for new rows; both overloads
                            // write Y.
                            psmt.setString(4, String.valueOf('N')); 
                            psmt.setString(5, (clientName != null)?clientName.trim():clientName);
                            psmt.setInt(6, noOficenses);
                            psmt.setString(7, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                            psmt.setInt(8, noOfFixedUser);
                            psmt.setString(9, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(10, MaxNoOfLoginUsers);
                            psmt.setString(11, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(12, noOfSUsers);
                            psmt.setString(13, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(14, concurrentSTypeLic);
                            psmt.setString(15, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(16, noOfExternalPortalUser);
                            psmt.setString(17, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(18, concurrentExtPortalUserLic);
                            psmt.setString(19, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(20, noOfInternalPortalUser);
                            psmt.setString(21, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(22, concurrentIntPortalUserLic);
                            psmt.setString(23, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(24, noOfDefaultSystemUser);
                            psmt.setString(25, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                            psmt.setString(26,envType.trim());
                            psmt.setString(27, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            psmt.executeUpdate();
                            psmt.close(); psmt = null;
                        }
                      catch(SQLException e){
                          DatabaseTransactionServer.writeErrorLog(null, null, "", e);}
                    }
                }
                // Under JDBC, closing the statement also closes rs and the result behind rs2. A
                // later close of rs in the finally block is then a no-op.
                rs2 = null;
                stmt.close();
                try
                {
                    String CabinetCreationDate=null;
                    // A fresh statement for the evaluation record; it is the one the finally block
                    // closes.
                    stmt = connection.createStatement();
                    // Reads CabinetCreationDate from the first PDBEvaluationInfo row. The table
                    // must hold a row, since the value is used below without a null check.
                    ResultSet rs1=stmt.executeQuery("SELECT CabinetCreationDate FROM PDBEvaluationInfo");
                    if (rs1.next())
                    {
                      CabinetCreationDate = rs1.getString(1);
                    }
                    // Single quotes are removed from the date before it is trimmed and encoded.
                    // Only the encoded text, not the date itself, goes into the statement.
                    CabinetCreationDate=CabinetCreationDate.replace("'", "");
                    // Zero trial days sets LicenseType to L; any other count, negatives included,
                    // sets E. The day count is written both plain and encoded.
                    if (noOfTrailDays == 0)
                    {
                      // Evaluation values are encoded with JTSSec.encode and the N flag, unlike
                      // the Y flag used for the application and environment names. Like the
                      // flexibility update, this statement has no WHERE clause and rewrites every
                      // row.
                      stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'L', EncrLicenseType = '" +  EncodeImage.encodeImageData(JTSSec.encode("L".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = '" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = '" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                    }
                    else
                    {
                      stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'E', EncrLicenseType = '" +  EncodeImage.encodeImageData(JTSSec.encode("E".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = '" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = '" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                    }
                    if(rs1!=null)
                        rs1.close();

                }
                catch(SQLException e){
                    // Only SQLException is absorbed here. Any other exception, such as a runtime
                    // one from an empty evaluation table, reaches the outer handler and fails the
                    // call. The SQL Server and Oracle branches also absorb Exception and Error.
                    DatabaseTransactionServer.writeErrorLog(null, null, "", e);}
            }
            else if (this.serverType == 1){

                // SQL Server path, reached for serverType 1 once the connection and catalog read
                // are done.
                ResultSet rs1 = null;
                // The flexibility update is applied only when INFORMATION_SCHEMA reports a
                // FlexibilityCount column on PDBCabinet, so a schema without that column is left
                // untouched.
                rs1 = stmt.executeQuery("SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'PDBCabinet' AND COLUMN_NAME = 'FlexibilityCount'");
                if(rs1!=null)
                {
                    // Under JDBC, executing on stmt closes rs1's result, so the rs1.close() that
                    // follows is then a no-op.
                    if(rs1.next())
                        stmt.execute("Update Pdbcabinet set FlexibilityCount = " + flexibilityCount + " , EncrFlexibilityCount = '" +  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,flexibilityCount).getBytes("ISO8859_1")) + "'");

                    rs1.close();
                }
                rs1=null;

                try{

                    PreparedStatement psmt = null;
                    // Unlike the PostgreSQL and Oracle queries, the WHERE clause compares
                    // Applicationname directly with the trimmed name, not upper-cased. Case
                    // sensitivity therefore follows the column's collation.
                    String query = "update PDBApplicationLicenseDetails set MaxNoOfUTypeUsers=?,EncrMaxNoOfUTypeUsers=?,MaxNoOfFixedUsers=?,EncrFixedUsers=?,ConcurrentNoOfUTypeUsers=?,EncrConcurrentNoOfUTypeUsers=?,MaxNoOfSTypeUsers=?,EncrMaxNoOfSTypeUsers=?,ConcurrentNoOfSTypeUsers=?,EncrConcurNoOfSTypeUsers=?,MaxNoOfExternalPortalUsers=?,EncrMaxNoOfExternalPortalUsers=?,ConncurrentNoOfExtPortalUsers=?,EncrConncurNoOfExtPortalUsers=?,MaxNoOfInternalPortalUsers=?,EncrMaxNoOfInternalPortalUsers=?,ConncurrentNoOfIntPortalUsers=?,EncrConncurNoOfIntPortalUsers=?,DefaultSTypeUsers=?,EncrDefaultSTypeUsers=?,  environmentType=?, EncrEnvironmentType=? ,clientName=? where Applicationname=?";
                    psmt = connection.prepareStatement(query);
                    psmt.setInt(1, noOficenses);
                    // setNString binds the encoded strings as national character data, in line
                    // with the N'...' literals used in this branch's evaluation update.
                    psmt.setNString(2, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                    psmt.setInt(3, noOfFixedUser);
                    psmt.setNString(4, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(5, MaxNoOfLoginUsers);
                    psmt.setNString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                    psmt.setInt(7, noOfSUsers);
                    psmt.setNString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                    psmt.setInt(9, concurrentSTypeLic);
                    psmt.setNString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(11, noOfExternalPortalUser);
                    psmt.setNString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(13, concurrentExtPortalUserLic);
                    psmt.setNString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(15, noOfInternalPortalUser);
                    psmt.setNString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(17, concurrentIntPortalUserLic);
                    psmt.setNString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(19, noOfDefaultSystemUser);
                    psmt.setNString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                    psmt.setNString(21,envType.trim());
                    psmt.setNString(22, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                    psmt.setNString(23, (clientName != null)?clientName.trim():clientName);
                    psmt.setNString(24, appName.trim());
                    updateCount = psmt.executeUpdate();
                    psmt.close(); psmt = null;
                }
                catch(SQLException e){
                    DatabaseTransactionServer.writeErrorLog(null, null, "", e);}
                // An exact-name check that matches the update's WHERE clause. Quotes are doubled,
                // so O'Neil is searched as 'O''Neil'.
                rs2 = stmt.executeQuery("SELECT 1 FROM PDBApplicationLicenseDetails WHERE Applicationname='" + appName.trim().replace("'", "''") + "'");
                if(rs2!=null)
                {
                    if(!rs2.next())
                    {
                        try{

                            PreparedStatement psmt = null;
                            // SET NOCOUNT ON suppresses SQL Server's row-count message ahead of
                            // the insert. No ApplicationIndex is supplied, so the 26 parameters
                            // start at ApplicationName and each index is one lower than in the
                            // 27-parameter inserts.
                            String query = "SET NOCOUNT ON; insert into PDBApplicationLicenseDetails (ApplicationName,EncrApplicationName,DefaultApplication,ClientName,MaxNoOfUTypeUsers,EncrMaxNoOfUTypeUsers,MaxNoOfFixedUsers,EncrFixedUsers,ConcurrentNoOfUTypeUsers,EncrConcurrentNoOfUTypeUsers,MaxNoOfSTypeUsers,EncrMaxNoOfSTypeUsers,ConcurrentNoOfSTypeUsers,EncrConcurNoOfSTypeUsers,MaxNoOfExternalPortalUsers,EncrMaxNoOfExternalPortalUsers,ConncurrentNoOfExtPortalUsers,EncrConncurNoOfExtPortalUsers,MaxNoOfInternalPortalUsers,EncrMaxNoOfInternalPortalUsers,ConncurrentNoOfIntPortalUsers,EncrConncurNoOfIntPortalUsers,DefaultSTypeUsers,EncrDefaultSTypeUsers,EnvironmentType,EncrEnvironmentType ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            psmt =connection.prepareStatement(query); 
                            psmt.setNString(1, appName.trim());
                            psmt.setNString(2, EncodeImage.encodeImageData(JTSSec.encode(appName.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            psmt.setString(3, String.valueOf('N')); 
                            psmt.setNString(4, (clientName != null)?clientName.trim():clientName);
                            psmt.setInt(5, noOficenses);
                            psmt.setNString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                            psmt.setInt(7, noOfFixedUser);
                            psmt.setNString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(9, MaxNoOfLoginUsers);
                            psmt.setNString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(11, noOfSUsers);
                            psmt.setNString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(13, concurrentSTypeLic);
                            psmt.setNString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(15, noOfExternalPortalUser);
                            psmt.setNString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(17, concurrentExtPortalUserLic);
                            psmt.setNString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(19, noOfInternalPortalUser);
                            psmt.setNString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(21, concurrentIntPortalUserLic);
                            psmt.setNString(22, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(23, noOfDefaultSystemUser);
                            psmt.setNString(24, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                            psmt.setNString(25,envType.trim());
                            psmt.setNString(26, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            psmt.executeUpdate();
                            psmt.close(); psmt = null;
                        }
                      catch(SQLException e){
                          DatabaseTransactionServer.writeErrorLog(null, null, "", e);}
                    }

                }
                rs2 = null;
                // The statement from the earlier queries is closed and a new one opened for the
                // evaluation record. The new statement is created outside the try, so a failure to
                // create it ends the call through the outer handler.
                stmt.close();
                String CabinetCreationDate=null;
                stmt = connection.createStatement();
                try
                {
                  rs1=stmt.executeQuery("SELECT CabinetCreationDate FROM PDBEvaluationInfo");
                  if (rs1.next()){
                    CabinetCreationDate = rs1.getString(1);
                  }
	          // rs1 is closed before the updates run on the same statement.
	          rs1.close();rs1=null;	
                  CabinetCreationDate=CabinetCreationDate.replace("'", "");
                  if (noOfTrailDays == 0)
                  {
                    // Encoded values go in as N'...' literals, which SQL Server treats as national
                    // character strings. LicenseType itself stays a plain literal.
                    stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'L', EncrLicenseType = N'" +  EncodeImage.encodeImageData(JTSSec.encode("L".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = N'" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = N'" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                  }
                  else
                  {
                    stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'E', EncrLicenseType = N'" +  EncodeImage.encodeImageData(JTSSec.encode("E".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = N'" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = N'" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                  }
                }
                catch(SQLException e){
                  // This block logs with the text ignored and absorbs SQLException, any other
                  // Exception and Error, so an empty PDBEvaluationInfo or an encoding failure here
                  // never fails the call.
                  DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);}
                catch(Exception e){
                  DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);}
                catch(Error e){
                  DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);}
            }
            else {

                // Oracle-style path, taken for serverType 2 and any other value that is neither 1
                // nor 3.
                ResultSet rs1 =null;
                // USER_TAB_COLUMNS stores names in upper case, so the table and column names are
                // given upper-cased. The flexibility update runs only when that column exists.
                rs1 = stmt.executeQuery("SELECT 1 FROM USER_TAB_COLUMNS WHERE TABLE_NAME = 'PDBCABINET' AND COLUMN_NAME = 'FLEXIBILITYCOUNT'");
                if(rs1!=null)
                {
                    if(rs1.next())
                        stmt.execute("Update Pdbcabinet set FlexibilityCount = " + flexibilityCount + " , EncrFlexibilityCount = '" +  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,flexibilityCount).getBytes("ISO8859_1")) + "'");
                    rs1.close();
                }
                rs1 = null;

                try{

                    PreparedStatement psmt = null;
                    // Same statement as the PostgreSQL one. The name is compared through upper(),
                    // so application names match ignoring case.
                    String query = " update PDBApplicationLicenseDetails set MaxNoOfUTypeUsers=?,EncrMaxNoOfUTypeUsers=?,MaxNoOfFixedUsers=?,EncrFixedUsers=?,ConcurrentNoOfUTypeUsers=?,EncrConcurrentNoOfUTypeUsers=?,MaxNoOfSTypeUsers=?,EncrMaxNoOfSTypeUsers=?,ConcurrentNoOfSTypeUsers=?,EncrConcurNoOfSTypeUsers=?,MaxNoOfExternalPortalUsers=?,EncrMaxNoOfExternalPortalUsers=?,ConncurrentNoOfExtPortalUsers=?,EncrConncurNoOfExtPortalUsers=?,MaxNoOfInternalPortalUsers=?,EncrMaxNoOfInternalPortalUsers=?,ConncurrentNoOfIntPortalUsers=?,EncrConncurNoOfIntPortalUsers=?,DefaultSTypeUsers=?,EncrDefaultSTypeUsers=?,  environmentType=?, EncrEnvironmentType=? ,clientName=? where upper(Applicationname)=?";
                    psmt = connection.prepareStatement(query);
                    psmt.setInt(1, noOficenses);
                    psmt.setString(2, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                    psmt.setInt(3, noOfFixedUser);
                    psmt.setString(4, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(5, MaxNoOfLoginUsers);
                    psmt.setString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                    psmt.setInt(7, noOfSUsers);
                    psmt.setString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                    psmt.setInt(9, concurrentSTypeLic);
                    psmt.setString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(11, noOfExternalPortalUser);
                    psmt.setString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(13, concurrentExtPortalUserLic);
                    psmt.setString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(15, noOfInternalPortalUser);
                    psmt.setString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(17, concurrentIntPortalUserLic);
                    psmt.setString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(19, noOfDefaultSystemUser);
                    psmt.setString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                    psmt.setString(21,envType.trim());
                    // On this path only the encoded environment type is bound with setNString; the
                    // other encoded strings use setString.
                    psmt.setNString(22, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                    psmt.setString(23, (clientName != null)?clientName.trim():clientName);
                    psmt.setString(24, appName.trim().toUpperCase());
                    updateCount = psmt.executeUpdate();
                    psmt.close(); psmt = null;

                }
                catch(SQLException e){
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
                // A case-insensitive existence check matching the update; an empty result leads to
                // the insert below.
                rs2 = stmt.executeQuery("SELECT 1 FROM PDBApplicationLicenseDetails WHERE upper(Applicationname)='" + appName.trim().toUpperCase().replace("'", "''") + "'");
                if (rs2 != null)
                {
                    if (!rs2.next())
                    {
                        try
                        {
                            int appId = 0;
                            // Oracle draws the next ApplicationIndex from the ApplicationId
                            // sequence through DUAL. appId stays 0 if no row comes back.
                            String query = "select ApplicationId.nextval from dual";
                            PreparedStatement ps = connection.prepareStatement(query);
                            ResultSet res = ps.executeQuery();
                            if (res.next())
                              appId = res.getInt(1);
                            res.close(); res = null;
                            PreparedStatement psmt = null;
                            query = " insert into PDBApplicationLicenseDetails (ApplicationIndex,ApplicationName,EncrApplicationName,DefaultApplication,ClientName,MaxNoOfUTypeUsers,EncrMaxNoOfUTypeUsers,MaxNoOfFixedUsers,EncrFixedUsers,ConcurrentNoOfUTypeUsers,EncrConcurrentNoOfUTypeUsers,MaxNoOfSTypeUsers,EncrMaxNoOfSTypeUsers,ConcurrentNoOfSTypeUsers,EncrConcurNoOfSTypeUsers,MaxNoOfExternalPortalUsers,EncrMaxNoOfExternalPortalUsers,ConncurrentNoOfExtPortalUsers,EncrConncurNoOfExtPortalUsers,MaxNoOfInternalPortalUsers,EncrMaxNoOfInternalPortalUsers,ConncurrentNoOfIntPortalUsers,EncrConncurNoOfIntPortalUsers,DefaultSTypeUsers,EncrDefaultSTypeUsers,EnvironmentType,EncrEnvironmentType ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                            psmt = connection.prepareStatement(query);
                            psmt.setInt(1, appId);
                            psmt.setString(2, appName.trim());
                            psmt.setString(3, EncodeImage.encodeImageData(JTSSec.encode(appName.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            psmt.setString(4, String.valueOf('N')); 
                            psmt.setString(5, (clientName != null)?clientName.trim():clientName);
                            psmt.setInt(6, noOficenses);
                            psmt.setString(7, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOficenses).getBytes("ISO8859_1")).toString());
                            psmt.setInt(8, noOfFixedUser);
                            psmt.setString(9, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOfFixedUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(10, MaxNoOfLoginUsers);
                            psmt.setString(11, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(12, noOfSUsers);
                            psmt.setString(13, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOfSUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(14, concurrentSTypeLic);
                            psmt.setString(15, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(16, noOfExternalPortalUser); 
                            psmt.setString(17, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(18, concurrentExtPortalUserLic);
                            psmt.setString(19, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(20, noOfInternalPortalUser);
                            psmt.setString(21, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(22, concurrentIntPortalUserLic);
                            psmt.setString(23, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(24, noOfDefaultSystemUser);
                            psmt.setString(25, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                            psmt.setString(26,envType.trim());
                            psmt.setString(27, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            psmt.executeUpdate();
                            psmt.close(); psmt = null;

                        }

                        catch(SQLException e){
                            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                        }
                    }

                }
                rs2 = null;
                // Unlike the PostgreSQL and SQL Server branches, the evaluation queries run on the
                // same statement as the earlier ones. Executing a new query on it closes that
                // statement's previous result under JDBC rules.
                String CabinetCreationDate = null;
                try
                {
                    rs1 = stmt.executeQuery("SELECT CabinetCreationDate FROM PDBEvaluationInfo");
                    if (rs1.next()){
                      CabinetCreationDate = rs1.getString(1);
                    }
	            rs1.close(); rs1=null;
                    CabinetCreationDate = CabinetCreationDate.replace("'", "");
                    if (noOfTrailDays == 0)
                    {
                      // Plain '...' literals here. The Oracle branch of the overload without a
                      // charset uses N'...' for the same values.
                      stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'L', EncrLicenseType = '" +  EncodeImage.encodeImageData(JTSSec.encode("L".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = '" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = '" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                    }
                    else
                    {
                      stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'E', EncrLicenseType = '" +  EncodeImage.encodeImageData(JTSSec.encode("E".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = '" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = '" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                    }
                }
                catch(SQLException e){
                    // Like the SQL Server branch, this block absorbs SQLException, other
                    // exceptions and Error, so the evaluation step cannot fail the call.
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
                catch(Exception e){
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
                catch(Error e){
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
            }

        } catch (SQLException e) {

            // Logs first, then records the failure so that the finally block throws it after
            // cleanup.
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            errorCode = -1;
            errorMessage = e.getMessage();
            return;

        } catch (Exception e) {

            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            errorCode = -1;
            errorMessage = e.getMessage();
            return;

        } finally {

            // Closes rs, stmt and the connection in that order. A failure while closing is only
            // logged, so it cannot replace the error already stored in errorMessage.
            try {

                if (rs != null) { rs.close(); }
                if (stmt != null) { stmt.close(); }
                if (connection != null) { connection.close(); }

            } catch (Exception e) {

                DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            }

            // Rethrows as a plain Exception carrying only the message. The original exception type
            // and stack trace reach only the error log, not the caller.
            if (errorCode != 0)
                throw new Exception(errorMessage);

        }
    }

    /**
     * Writes the same license data through a Statement and Connection owned by the caller, with no
     * charset handling. serverType picks the dialect as in the first method, and any value other
     * than 1 and 3 takes the Oracle-style branch. A null or empty appName or envType gets a fixed
     * default. The caller's Statement is closed in the finally block while the Connection stays
     * open, so the Statement cannot be reused after this call.
     */
    public void createLicenses(int serverType , Statement stmt ,  Connection con, int noOficenses,int MaxNoOfLoginUsers ,int noOfFixedUser,int noOfSUsers,int noOfExternalPortalUser,int noOfInternalPortalUser,int noOfDefaultSystemUser,int concurrentSTypeLic,int concurrentExtPortalUserLic,int concurrentIntPortalUserLic,int flexibilityCount,int noOfTrailDays,String clientName,String appName, String envType)
    throws Exception {

	int errorCode = 0;
        String errorMessage = null;
        ResultSet rs = null;
        ResultSet rs2 = null; 
        // A serverType outside 1 to 3 runs no catalog query; rs stays null and intLic stays 0.
        switch (serverType) {

            case 1 :
                rs = stmt.executeQuery("Select Id From Sysobjects Where Name = 'pdbcabinet'");
                break;
            case 2 :
                // This Oracle lookup compares Object_name exactly with PDBCABINET, without the
                // RTRIM and UPPER used by the first method.
                rs = stmt.executeQuery("select Object_id From User_objects Where Object_name = 'PDBCABINET'");
                break;
            case 3 :
                rs = stmt.executeQuery("select oid From PG_Class Where relName = 'pdbcabinet'");
                break;
            default:
                break;
        }

        int objId = 0;
        int intLic = 0;
        int updateCount = 0;

        JTSEncryption jtsencr = new JTSEncryption();
        JTSSecurity JTSSec = new JTSSecurity();
        try {
           // Guards the unmatched serverType case, where no query ran.
           if (rs != null) {
                 if (rs.next()) { intLic = rs.getInt(1); }
            }

            // A null or empty application name falls back to a fixed default name, and envType in
            // the same case to Development. Whitespace-only values pass this check and become
            // empty after the trims below.
            if (appName == null || "".equals(appName))
                appName = "OmniDocs";

            if (envType == null || "".equals(envType))
                envType = "Development";

          
          
            if (serverType == 3) {

                // PostgreSQL again updates the flexibility columns without checking that the
                // column exists, and with no WHERE clause.
                String strQuery = "Update Pdbcabinet set FlexibilityCount = " + flexibilityCount + " , EncrFlexibilityCount = '" + EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,flexibilityCount).getBytes("ISO8859_1")) + "'";
                stmt.execute(strQuery);


                 try{

                PreparedStatement psmt = null;
                    // Binds the same 24 parameters in the same order as the first method's
                    // PostgreSQL update: noOficenses in MaxNoOfUTypeUsers, MaxNoOfLoginUsers in
                    // ConcurrentNoOfUTypeUsers, and the upper-cased name last.
                    String query = " update PDBApplicationLicenseDetails set MaxNoOfUTypeUsers=?,EncrMaxNoOfUTypeUsers=?,MaxNoOfFixedUsers=?,EncrFixedUsers=?,ConcurrentNoOfUTypeUsers=?,EncrConcurrentNoOfUTypeUsers=?,MaxNoOfSTypeUsers=?,EncrMaxNoOfSTypeUsers=?,ConcurrentNoOfSTypeUsers=?,EncrConcurNoOfSTypeUsers=?,MaxNoOfExternalPortalUsers=?,EncrMaxNoOfExternalPortalUsers=?,ConncurrentNoOfExtPortalUsers=?,EncrConncurNoOfExtPortalUsers=?,MaxNoOfInternalPortalUsers=?,EncrMaxNoOfInternalPortalUsers=?,ConncurrentNoOfIntPortalUsers=?,EncrConncurNoOfIntPortalUsers=?,DefaultSTypeUsers=?,EncrDefaultSTypeUsers=?,  environmentType=?, EncrEnvironmentType=? ,clientName=? where upper(Applicationname)=?";
                psmt =con.prepareStatement(query); 
                psmt.setInt(1, noOficenses);
                psmt.setString(2, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                psmt.setInt(3, noOfFixedUser);
                psmt.setString(4, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                psmt.setInt(5, MaxNoOfLoginUsers);
                psmt.setString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                psmt.setInt(7, noOfSUsers);
                psmt.setString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                psmt.setInt(9, concurrentSTypeLic);
                psmt.setString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                psmt.setInt(11, noOfExternalPortalUser);
                psmt.setString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                psmt.setInt(13, concurrentExtPortalUserLic);
                psmt.setString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                psmt.setInt(15, noOfInternalPortalUser);
                psmt.setString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                psmt.setInt(17, concurrentIntPortalUserLic);
                psmt.setString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                psmt.setInt(19, noOfDefaultSystemUser);
                psmt.setString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                psmt.setString(21,envType.trim());
                psmt.setString(22, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                psmt.setString(23, (clientName != null)?clientName.trim():clientName);
                psmt.setString(24, appName.trim().toUpperCase());
                updateCount = psmt.executeUpdate();
                psmt.close(); psmt = null;

             }catch(SQLException e){
                  // Logged and swallowed, so the existence check and insert still run.
                  DatabaseTransactionServer.writeErrorLog(null, null, "", e);
              }


                // The existence check runs on the caller's statement. The upper-cased,
                // quote-doubled name keeps it in line with the update's case-insensitive WHERE
                // clause.
                rs2 = stmt.executeQuery("SELECT 1 FROM PDBApplicationLicenseDetails WHERE upper(Applicationname)='"+appName.trim().toUpperCase().replace("'", "''")+"'");
                if(rs2!=null)
                {
                    if(!rs2.next())
                    {
                        try{
                            int appId = 0;
                            // PostgreSQL sequence value for the new ApplicationIndex; appId stays
                            // 0 if no row is returned.
                            String query = "select nextval('ApplicationId')";
                            PreparedStatement ps = con.prepareStatement(query);
                            ResultSet res = ps.executeQuery();
                            if (res.next())
                                appId = res.getInt(1);

                            res.close(); res = null;
                            PreparedStatement psmt = null;
       query = " insert into PDBApplicationLicenseDetails (ApplicationIndex,ApplicationName,EncrApplicationName,DefaultApplication,ClientName,MaxNoOfUTypeUsers,EncrMaxNoOfUTypeUsers,MaxNoOfFixedUsers,EncrFixedUsers,ConcurrentNoOfUTypeUsers,EncrConcurrentNoOfUTypeUsers,MaxNoOfSTypeUsers,EncrMaxNoOfSTypeUsers,ConcurrentNoOfSTypeUsers,EncrConcurNoOfSTypeUsers,MaxNoOfExternalPortalUsers,EncrMaxNoOfExternalPortalUsers,ConncurrentNoOfExtPortalUsers,EncrConncurNoOfExtPortalUsers,MaxNoOfInternalPortalUsers,EncrMaxNoOfInternalPortalUsers,ConncurrentNoOfIntPortalUsers,EncrConncurNoOfIntPortalUsers,DefaultSTypeUsers,EncrDefaultSTypeUsers,EnvironmentType,EncrEnvironmentType ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            
                            psmt = con.prepareStatement(query);
                            psmt.setInt(1, appId);
                            psmt.setString(2, appName.trim());
                            psmt.setString(3, EncodeImage.encodeImageData(JTSSec.encode(appName.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            // The overloads mark the inserted application row with
                            // DefaultApplication Y, where the first method writes N.
                            psmt.setString(4, String.valueOf('Y'));
                            psmt.setString(5, (clientName != null)?clientName.trim():clientName);
                            psmt.setInt(6, noOficenses);
                            psmt.setString(7, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                            psmt.setInt(8, noOfFixedUser);
                            psmt.setString(9, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(10, MaxNoOfLoginUsers);
                            psmt.setString(11, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(12, noOfSUsers);
                            psmt.setString(13, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(14, concurrentSTypeLic);
                            psmt.setString(15, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(16, noOfExternalPortalUser);
                            psmt.setString(17, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(18, concurrentExtPortalUserLic);
                            psmt.setString(19, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(20, noOfInternalPortalUser);
                            psmt.setString(21, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(22, concurrentIntPortalUserLic);
                            psmt.setString(23, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(24, noOfDefaultSystemUser);
                            psmt.setString(25, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                            psmt.setString(26,envType.trim());
                            psmt.setString(27, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            psmt.executeUpdate();
                            psmt.close(); psmt = null;
                        }
                         catch(SQLException e){
                             DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                         }

                    }

                }
                rs2 = null;

                try
                {
                    String CabinetCreationDate=null;
                    // No fresh statement is created here; unlike the first method's PostgreSQL
                    // branch, everything runs on the caller's statement.
                    ResultSet rs1=stmt.executeQuery("SELECT CabinetCreationDate FROM PDBEvaluationInfo");
                    if (rs1.next())
                    {
                      CabinetCreationDate = rs1.getString(1);
                    }
                    // An empty PDBEvaluationInfo leaves CabinetCreationDate null here, and only
                    // SQLException is caught below, so that case goes to the outer handler.
                    CabinetCreationDate=CabinetCreationDate.replace("'", "");
                    if (noOfTrailDays == 0)
                    {
                      stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'L', EncrLicenseType = '" +  EncodeImage.encodeImageData(JTSSec.encode("L".trim(), "PC1", null, "N", "UTF-8"))+ "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = '" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = '" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                    }
                    else
                    {
                      stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'E' , EncrLicenseType = '" +  EncodeImage.encodeImageData(JTSSec.encode("E".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = '" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = '" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                    }
                    if(rs1!=null)
                        rs1.close();

                }            
                catch(SQLException e){
              // Only SQLException is absorbed, as in the first method's PostgreSQL branch.
              DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                }
            }
            else if (serverType == 1) {

                ResultSet rs1 = null;
                // The same column-existence guard as the first method's SQL Server branch, applied
                // before the flexibility update.
                rs1 = stmt.executeQuery("SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'PDBCabinet' AND COLUMN_NAME = 'FlexibilityCount'");
                if(rs1!=null)
                {
                    if(rs1.next()) {
                    stmt.execute("Update Pdbcabinet set FlexibilityCount = " + flexibilityCount + " , EncrFlexibilityCount = '" +  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,flexibilityCount).getBytes("ISO8859_1")) + "'");
                   }

                    rs1.close();
                }
                rs1 = null;

                try{
                    PreparedStatement psmt = null;
                    // The WHERE clause matches the trimmed name exactly, with no upper-casing, as
                    // in the first method's SQL Server update.
                    String query = "update PDBApplicationLicenseDetails set MaxNoOfUTypeUsers=?,EncrMaxNoOfUTypeUsers=?,MaxNoOfFixedUsers=?,EncrFixedUsers=?,ConcurrentNoOfUTypeUsers=?,EncrConcurrentNoOfUTypeUsers=?,MaxNoOfSTypeUsers=?,EncrMaxNoOfSTypeUsers=?,ConcurrentNoOfSTypeUsers=?,EncrConcurNoOfSTypeUsers=?,MaxNoOfExternalPortalUsers=?,EncrMaxNoOfExternalPortalUsers=?,ConncurrentNoOfExtPortalUsers=?,EncrConncurNoOfExtPortalUsers=?,MaxNoOfInternalPortalUsers=?,EncrMaxNoOfInternalPortalUsers=?,ConncurrentNoOfIntPortalUsers=?,EncrConncurNoOfIntPortalUsers=?,DefaultSTypeUsers=?,EncrDefaultSTypeUsers=?,  environmentType=?, EncrEnvironmentType=? ,clientName=? where Applicationname=?";
                    psmt = con.prepareStatement(query);
                    psmt.setInt(1, noOficenses);
                    psmt.setNString(2, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                    psmt.setInt(3, noOfFixedUser);
                    psmt.setNString(4, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(5, MaxNoOfLoginUsers);
                    psmt.setNString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                    psmt.setInt(7, noOfSUsers);
                    psmt.setNString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                    psmt.setInt(9, concurrentSTypeLic);
                    psmt.setNString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(11, noOfExternalPortalUser);
                    psmt.setNString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(13, concurrentExtPortalUserLic);
                    psmt.setNString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(15, noOfInternalPortalUser);
                    psmt.setNString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(17, concurrentIntPortalUserLic);
                    psmt.setNString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(19, noOfDefaultSystemUser);
                    psmt.setNString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                    psmt.setNString(21,envType.trim());
                    psmt.setNString(22, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                    psmt.setNString(23, (clientName != null)?clientName.trim():clientName);
                    psmt.setNString(24, appName.trim());
                    updateCount = psmt.executeUpdate();
                    psmt.close(); psmt = null;
                }
                catch(SQLException e){
                    DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                }
                // rs1 is reused for the existence check instead of rs2. It is later reassigned to
                // the evaluation query, and executing that query on stmt closes this result under
                // JDBC rules.
                rs1 = stmt.executeQuery("SELECT 1 FROM PDBApplicationLicenseDetails WHERE Applicationname='"+ appName.trim().replace("'", "''") + "'");
                if(rs1!=null)
                {
                    if(!rs1.next())
                    {
                        try{
                            PreparedStatement psmt = null;
                            // Keeps the SET NOCOUNT ON prefix and the 26-parameter layout without
                            // ApplicationIndex. The overload that takes a charset omits the
                            // prefix.
                            String query = "SET NOCOUNT ON; insert into PDBApplicationLicenseDetails (ApplicationName,EncrApplicationName,DefaultApplication,ClientName,MaxNoOfUTypeUsers,EncrMaxNoOfUTypeUsers,MaxNoOfFixedUsers,EncrFixedUsers,ConcurrentNoOfUTypeUsers,EncrConcurrentNoOfUTypeUsers,MaxNoOfSTypeUsers,EncrMaxNoOfSTypeUsers,ConcurrentNoOfSTypeUsers,EncrConcurNoOfSTypeUsers,MaxNoOfExternalPortalUsers,EncrMaxNoOfExternalPortalUsers,ConncurrentNoOfExtPortalUsers,EncrConncurNoOfExtPortalUsers,MaxNoOfInternalPortalUsers,EncrMaxNoOfInternalPortalUsers,ConncurrentNoOfIntPortalUsers,EncrConncurNoOfIntPortalUsers,DefaultSTypeUsers,EncrDefaultSTypeUsers,EnvironmentType,EncrEnvironmentType ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                            psmt = con.prepareStatement(query);
                            psmt.setNString(1, appName.trim());
                            psmt.setNString(2, EncodeImage.encodeImageData(JTSSec.encode(appName.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            psmt.setString(3, String.valueOf('Y'));
                            psmt.setNString(4, (clientName != null)?clientName.trim():clientName);
                            psmt.setInt(5, noOficenses);
                            psmt.setNString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                            psmt.setInt(7, noOfFixedUser);
                            psmt.setNString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(9, MaxNoOfLoginUsers);
                            psmt.setNString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(11, noOfSUsers);
                            psmt.setNString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(13, concurrentSTypeLic);
                            psmt.setNString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(15, noOfExternalPortalUser);
                            psmt.setNString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(17, concurrentExtPortalUserLic);
                            psmt.setNString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(19, noOfInternalPortalUser);
                            psmt.setNString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(21, concurrentIntPortalUserLic);
                            psmt.setNString(22, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(23, noOfDefaultSystemUser);
                            psmt.setNString(24, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                            psmt.setNString(25,envType.trim());
                            psmt.setNString(26, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            psmt.executeUpdate();
                            psmt.close(); psmt = null;
                        }
                        catch(SQLException e){
                            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                        }
                    }

                }

                try
                {

                    String CabinetCreationDate = null;
                    // Reads the creation date; this block absorbs every exception and Error, so an
                    // empty table does not fail the call.
                    rs1 = stmt.executeQuery("SELECT CabinetCreationDate FROM PDBEvaluationInfo");
                    if (rs1.next()) {
                      CabinetCreationDate = rs1.getString(1);
                    }
                    rs1.close();rs1=null;
                    CabinetCreationDate = CabinetCreationDate.replace("'", "");
                    if (noOfTrailDays == 0)
                    {
                      // National-character literals, as in the first method's SQL Server branch.
                      stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'L', EncrLicenseType = N'" +  EncodeImage.encodeImageData(JTSSec.encode("L".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = N'" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = N'" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                    }
                    else
                    {
                      stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'E' , EncrLicenseType = N'" +  EncodeImage.encodeImageData(JTSSec.encode("E".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = N'" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = N'" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                    }
                   
               }
                catch(SQLException e)
                {
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
                catch(Exception e)
                {
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
                catch(Error e)
                {
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
            }
            else {

                // Oracle-style path for serverType 2 and every value other than 1 and 3, including
                // values for which no catalog query ran and intLic is 0.
                ResultSet rs1 =null;
                rs1 = stmt.executeQuery("SELECT 1 FROM USER_TAB_COLUMNS WHERE TABLE_NAME = 'PDBCABINET' AND COLUMN_NAME = 'FLEXIBILITYCOUNT'");
                if(rs1!=null)
                {
                    if(rs1.next()) {
                    stmt.execute("Update Pdbcabinet set FlexibilityCount = " + flexibilityCount + " , EncrFlexibilityCount = '" +  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,flexibilityCount).getBytes("ISO8859_1")) + "'");
                   }

                    rs1.close();
                }
                rs1 = null;

                try{

                    PreparedStatement psmt = null;
                    // Case-insensitive update keyed on the upper-cased name; only the encoded
                    // environment type is bound with setNString.
                    String query = " update PDBApplicationLicenseDetails set MaxNoOfUTypeUsers=?,EncrMaxNoOfUTypeUsers=?,MaxNoOfFixedUsers=?,EncrFixedUsers=?,ConcurrentNoOfUTypeUsers=?,EncrConcurrentNoOfUTypeUsers=?,MaxNoOfSTypeUsers=?,EncrMaxNoOfSTypeUsers=?,ConcurrentNoOfSTypeUsers=?,EncrConcurNoOfSTypeUsers=?,MaxNoOfExternalPortalUsers=?,EncrMaxNoOfExternalPortalUsers=?,ConncurrentNoOfExtPortalUsers=?,EncrConncurNoOfExtPortalUsers=?,MaxNoOfInternalPortalUsers=?,EncrMaxNoOfInternalPortalUsers=?,ConncurrentNoOfIntPortalUsers=?,EncrConncurNoOfIntPortalUsers=?,DefaultSTypeUsers=?,EncrDefaultSTypeUsers=?,  environmentType=?, EncrEnvironmentType=? ,clientName=? where upper(Applicationname)=?";
                    psmt = con.prepareStatement(query);
                    psmt.setInt(1, noOficenses);
                    psmt.setString(2, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                    psmt.setInt(3, noOfFixedUser);
                    psmt.setString(4, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(5, MaxNoOfLoginUsers);
                    psmt.setString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                    psmt.setInt(7, noOfSUsers);
                    psmt.setString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                    psmt.setInt(9, concurrentSTypeLic);
                    psmt.setString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(11, noOfExternalPortalUser);
                    psmt.setString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(13, concurrentExtPortalUserLic);
                    psmt.setString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(15, noOfInternalPortalUser);
                    psmt.setString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                    psmt.setInt(17, concurrentIntPortalUserLic);
                    psmt.setString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                    psmt.setInt(19, noOfDefaultSystemUser);
                    psmt.setString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                    psmt.setString(21,envType.trim());
                    psmt.setNString(22, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                    psmt.setString(23, (clientName != null)?clientName.trim():clientName);
                    psmt.setString(24, appName.trim().toUpperCase());
                    updateCount = psmt.executeUpdate();
                    psmt.close(); psmt = null;

                }catch(SQLException e){
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
                // An existence check on the upper-cased, quote-doubled name, matching the update
                // above.
                rs2 = stmt.executeQuery("SELECT 1 FROM PDBApplicationLicenseDetails WHERE upper(Applicationname)='"+appName.trim().toUpperCase().replace("'", "''")+"'");
                if(rs2!=null)
                {
                    if(!rs2.next())
                    {
                        try{
                            int appId = 0;
                            // Oracle sequence value via DUAL for the new ApplicationIndex.
                            String query = "select ApplicationId.nextval from dual";
                            PreparedStatement ps = con.prepareStatement(query);
                            ResultSet res = ps.executeQuery();
                            if (res.next())
                                appId = res.getInt(1);

                            res.close(); res = null;
                            PreparedStatement psmt = null;
                            query = " insert into PDBApplicationLicenseDetails (ApplicationIndex,ApplicationName,EncrApplicationName,DefaultApplication,ClientName,MaxNoOfUTypeUsers,EncrMaxNoOfUTypeUsers,MaxNoOfFixedUsers,EncrFixedUsers,ConcurrentNoOfUTypeUsers,EncrConcurrentNoOfUTypeUsers,MaxNoOfSTypeUsers,EncrMaxNoOfSTypeUsers,ConcurrentNoOfSTypeUsers,EncrConcurNoOfSTypeUsers,MaxNoOfExternalPortalUsers,EncrMaxNoOfExternalPortalUsers,ConncurrentNoOfExtPortalUsers,EncrConncurNoOfExtPortalUsers,MaxNoOfInternalPortalUsers,EncrMaxNoOfInternalPortalUsers,ConncurrentNoOfIntPortalUsers,EncrConncurNoOfIntPortalUsers,DefaultSTypeUsers,EncrDefaultSTypeUsers,EnvironmentType,EncrEnvironmentType ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                            psmt = con.prepareStatement(query);

                            psmt.setInt(1, appId);
                            psmt.setString(2, appName.trim());
                            psmt.setString(3, EncodeImage.encodeImageData(JTSSec.encode(appName.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            // DefaultApplication Y, as in the other inserts of the overloads.
                            psmt.setString(4, String.valueOf('Y'));
                            psmt.setString(5, (clientName != null)?clientName.trim():clientName);
                            psmt.setInt(6, noOficenses);
                            psmt.setString(7, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOficenses).getBytes("ISO8859_1")).toString());
                            psmt.setInt(8, noOfFixedUser);
                            psmt.setString(9, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOfFixedUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(10, MaxNoOfLoginUsers);
                            psmt.setString(11, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(12, noOfSUsers);
                            psmt.setString(13, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOfSUsers).getBytes("ISO8859_1")).toString());
                            psmt.setInt(14, concurrentSTypeLic);
                            psmt.setString(15, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(16, noOfExternalPortalUser);
                            psmt.setString(17, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(18, concurrentExtPortalUserLic);
                            psmt.setString(19, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(20, noOfInternalPortalUser);
                            psmt.setString(21, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                            psmt.setInt(22, concurrentIntPortalUserLic);
                            psmt.setString(23, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                            psmt.setInt(24, noOfDefaultSystemUser);
                            psmt.setString(25, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic, noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                            psmt.setString(26,envType.trim());
                            psmt.setString(27, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                            psmt.executeUpdate();
                            psmt.close(); psmt = null;
                        }
                        catch(SQLException e){
                            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                        }
                    }

                }
                rs2 = null;
                try
                {
                    String CabinetCreationDate = null;
                    rs1 = stmt.executeQuery("SELECT CabinetCreationDate FROM PDBEvaluationInfo");
                    if (rs1.next()) {
                      CabinetCreationDate = rs1.getString(1);
                    }
                    rs1.close();rs1=null;
                    CabinetCreationDate=CabinetCreationDate.replace("'", "");
                    if (noOfTrailDays == 0) {

                      // This Oracle evaluation update uses N'...' literals. The Oracle branches of
                      // the first method and of the charset overload use plain quotes.
                      stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'L', EncrLicenseType = N'" +  EncodeImage.encodeImageData(JTSSec.encode("L".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = N'" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = N'" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                    }
                    else
                    {
                      stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'E' , EncrLicenseType = N'" +  EncodeImage.encodeImageData(JTSSec.encode("E".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = N'" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = N'" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                    }
                }
                catch(SQLException e){
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
                catch(Exception e){
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
                catch(Error e){
                    DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                }
            }
	} catch (SQLException e) {

            // Same error flow as the first method: record the failure, log it, and let finally
            // throw.
            errorCode = -1;
            errorMessage = e.getMessage();
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            return;

        } catch (Exception e) {

            errorCode = -1;
            errorMessage = e.getMessage();
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            return;

        } finally {

            // Closes rs and the caller's stmt but not con; the connection remains the caller's to
            // close.
            try {

                if (rs != null) { rs.close(); }
                if (stmt != null) { stmt.close(); }
              
            } catch (Exception e) {

                DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            }

            if (errorCode != 0)
                throw new Exception(errorMessage);
        }

    }
    
    
    /**
     * Variant that takes a charset. A null enc falls back to DatabaseTransactionServer.charSet,
     * ISO8859_1 is handed to the overload without a charset, and any other value runs this
     * method's own copy of the three dialect branches. That copy computes each encoded count once,
     * up front, and reuses them in the flexibility update and the inserts. The updates build their
     * encoded values inline. The caller's Statement is closed on return and the Connection is not.
     */
    public void createLicenses(int serverType , Statement stmt ,  Connection con, int noOficenses,int MaxNoOfLoginUsers ,int noOfFixedUser,int noOfSUsers,int noOfExternalPortalUser,int noOfInternalPortalUser,int noOfDefaultSystemUser,int concurrentSTypeLic,int concurrentExtPortalUserLic,int concurrentIntPortalUserLic,int flexibilityCount,int noOfTrailDays,String enc,String clientName,String appName, String envType)
    throws Exception {

        // Encoded values, filled only on the non-ISO8859_1 path and only after intLic is known,
        // since each depends on it.
        String encryptedNoOfLicenses = null;
        String encryptedMaxLoginUsers = null;
        String encryptedFixedUsers = null;
        String encryptedSUsers = null;
        String encryptedExternalPortalUsers = null;
        String encryptedInternalPortalUsers = null;
        String encryptedDefaultSystemUsers = null;
        String encryptedConcurrentSUsers = null;
        String encryptedConcurrentExtPortalUsers = null;
        String encryptedConcurrentIntPortalUsers = null;
        String encryptedFlexibilityCount = null;
        String encryptedAppName = null; 
        String encryptedEnvType = null;
        
	int errorCode = 0;
        int updateCount = 0;
        String errorMessage = null;
        ResultSet rs = null;
        // The comparison below is exact and case-sensitive, so a lower-case iso8859_1 does not
        // delegate and runs the branches in this method.
        enc = (enc != null)?enc : DatabaseTransactionServer.charSet;
        ResultSet rs2 = null; 
        try {

            // Defaults are applied before delegation too, so the delegate receives them already
            // filled in.
            if (appName == null || "".equals(appName))
                appName = "OmniDocs";
            
             if (envType == null || "".equals(envType))
                envType = "Development";           
            // Single-byte charset: delegate to the variant without encoding handling
            if (enc.equals("ISO8859_1")){

                    // The delegate does the whole job and closes stmt in its own finally. This
                    // method's finally then closes it again, which JDBC treats as a no-op. A
                    // failure in the delegate arrives here as a plain Exception, is logged again
                    // and rethrown.
                    createLicenses(serverType , stmt , con,  noOficenses, MaxNoOfLoginUsers , noOfFixedUser, noOfSUsers, noOfExternalPortalUser, noOfInternalPortalUser, noOfDefaultSystemUser, concurrentSTypeLic, concurrentExtPortalUserLic, concurrentIntPortalUserLic, flexibilityCount,noOfTrailDays,clientName, appName,  envType);
            }
            else {

                // The same catalog lookup as the other overload; values outside 1 to 3 leave rs
                // null and intLic 0.
                switch (serverType) {

                    case 1 :
                        rs = stmt.executeQuery("Select Id From Sysobjects Where Name = 'pdbcabinet'");
                        break;
                    case 2 :
                        rs = stmt.executeQuery("select Object_id From User_objects Where Object_name = 'PDBCABINET'");
                        break;
                    case 3 :
                        rs = stmt.executeQuery("select oid From PG_Class Where relName = 'pdbcabinet'");
                        break;
                    default:
                        break;
                 }

                int objId = 0;
                int intLic = 0;
          
                JTSEncryption jtsencr = new JTSEncryption();
                JTSSecurity JTSSec = new JTSSecurity();

                if (rs != null) {

                     if (rs.next()) { intLic = rs.getInt(1); }
                }
                // Each encoded count needs intLic, so this block must stay after the catalog read.
                // GetRemainder's string is turned into ISO8859_1 bytes and passed to
                // EncodeImage.encodeImageData.
                encryptedNoOfLicenses =  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString();
                encryptedMaxLoginUsers =  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString();
                encryptedFixedUsers =  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString();
                encryptedSUsers =  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString();
                encryptedExternalPortalUsers =  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString();
                encryptedInternalPortalUsers =  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString();
                encryptedDefaultSystemUsers =  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString();
                encryptedConcurrentSUsers =  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString();
                encryptedConcurrentExtPortalUsers =  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString();
                encryptedConcurrentIntPortalUsers =  EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString();
                encryptedFlexibilityCount =   EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,flexibilityCount).getBytes("ISO8859_1")).toString();
                // The application name and environment type are trimmed before encoding, matching
                // the trimmed plain values stored next to them.
                encryptedAppName =  EncodeImage.encodeImageData(JTSSec.encode(appName.trim(), "PC1", null, "Y", "UTF-8")).toString(); 
                encryptedEnvType = EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString();
                if (serverType == 3){

                    // Uses the precomputed encoded flexibility count; PostgreSQL again skips the
                    // column-existence check.
                    stmt.execute("Update Pdbcabinet set FlexibilityCount = " + flexibilityCount + " , EncrFlexibilityCount = '" + encryptedFlexibilityCount + "'");

                    try{

                        PreparedStatement psmt = null;
                            // The update builds its encoded values inline rather than using the
                            // precomputed strings, with the same 24-parameter order as the other
                            // PostgreSQL updates.
                            String query = " update PDBApplicationLicenseDetails set MaxNoOfUTypeUsers=?,EncrMaxNoOfUTypeUsers=?,MaxNoOfFixedUsers=?,EncrFixedUsers=?,ConcurrentNoOfUTypeUsers=?,EncrConcurrentNoOfUTypeUsers=?,MaxNoOfSTypeUsers=?,EncrMaxNoOfSTypeUsers=?,ConcurrentNoOfSTypeUsers=?,EncrConcurNoOfSTypeUsers=?,MaxNoOfExternalPortalUsers=?,EncrMaxNoOfExternalPortalUsers=?,ConncurrentNoOfExtPortalUsers=?,EncrConncurNoOfExtPortalUsers=?,MaxNoOfInternalPortalUsers=?,EncrMaxNoOfInternalPortalUsers=?,ConncurrentNoOfIntPortalUsers=?,EncrConncurNoOfIntPortalUsers=?,DefaultSTypeUsers=?,EncrDefaultSTypeUsers=?,  environmentType=?, EncrEnvironmentType=? ,clientName=? where upper(Applicationname)=?";
                        psmt = con.prepareStatement(query);
                        psmt.setInt(1, noOficenses);
                        psmt.setString(2, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                        psmt.setInt(3, noOfFixedUser);
                        psmt.setString(4, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                        psmt.setInt(5, MaxNoOfLoginUsers);
                        psmt.setString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                        psmt.setInt(7, noOfSUsers);
                        psmt.setString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                        psmt.setInt(9, concurrentSTypeLic);
                        psmt.setString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                        psmt.setInt(11, noOfExternalPortalUser);
                        psmt.setString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                        psmt.setInt(13, concurrentExtPortalUserLic);
                        psmt.setString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                        psmt.setInt(15, noOfInternalPortalUser);
                        psmt.setString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                        psmt.setInt(17, concurrentIntPortalUserLic);
                        psmt.setString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                        psmt.setInt(19, noOfDefaultSystemUser);
                        psmt.setString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                        psmt.setString(21,envType.trim());
                        psmt.setString(22, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                        psmt.setString(23, (clientName != null)?clientName.trim():clientName);
                        psmt.setString(24, appName.trim().toUpperCase());
                        updateCount = psmt.executeUpdate();
                        psmt.close(); psmt = null;

                    }
                    catch(SQLException e){
                        DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                    }

                    // A case-insensitive existence check decides whether the insert below runs.
                    rs2 = stmt.executeQuery("SELECT 1 FROM PDBApplicationLicenseDetails WHERE upper(Applicationname)='"+appName.trim().toUpperCase().replace("'", "''")+"'");
                    if(rs2!=null)
                    {
                        if(!rs2.next())
                        {
                            try{
                                int appId = 0;
                                String query = "select nextval('ApplicationId')";
                                PreparedStatement ps = con.prepareStatement(query);
                                ResultSet res = ps.executeQuery();
                                if (res.next())
                                    appId = res.getInt(1);

                                res.close(); res = null;
                                PreparedStatement psmt = null;
    query = " insert into PDBApplicationLicenseDetails (ApplicationIndex,ApplicationName,EncrApplicationName,DefaultApplication,ClientName,MaxNoOfUTypeUsers,EncrMaxNoOfUTypeUsers,MaxNoOfFixedUsers,EncrFixedUsers,ConcurrentNoOfUTypeUsers,EncrConcurrentNoOfUTypeUsers,MaxNoOfSTypeUsers,EncrMaxNoOfSTypeUsers,ConcurrentNoOfSTypeUsers,EncrConcurNoOfSTypeUsers,MaxNoOfExternalPortalUsers,EncrMaxNoOfExternalPortalUsers,ConncurrentNoOfExtPortalUsers,EncrConncurNoOfExtPortalUsers,MaxNoOfInternalPortalUsers,EncrMaxNoOfInternalPortalUsers,ConncurrentNoOfIntPortalUsers,EncrConncurNoOfIntPortalUsers,DefaultSTypeUsers,EncrDefaultSTypeUsers,EnvironmentType,EncrEnvironmentType ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    
                                psmt = con.prepareStatement(query);
                                psmt.setInt(1, appId);
                                psmt.setString(2, appName.trim());
                                // The insert binds the precomputed encoded values, at the same
                                // positions as the other overload's PostgreSQL insert.
                                psmt.setString(3, encryptedAppName);
                                psmt.setString(4, String.valueOf('Y'));
                                psmt.setString(5, (clientName != null)?clientName.trim():clientName);
                                psmt.setInt(6, noOficenses);
                                psmt.setString(7, encryptedNoOfLicenses);
                                psmt.setInt(8, noOfFixedUser);
                                psmt.setString(9, encryptedFixedUsers);
                                psmt.setInt(10, MaxNoOfLoginUsers);
                                psmt.setString(11, encryptedMaxLoginUsers);
                                psmt.setInt(12, noOfSUsers);
                                psmt.setString(13, encryptedSUsers);
                                psmt.setInt(14, concurrentSTypeLic);
                                psmt.setString(15, encryptedConcurrentSUsers);
                                psmt.setInt(16, noOfExternalPortalUser);
                                psmt.setString(17, encryptedExternalPortalUsers);
                                psmt.setInt(18, concurrentExtPortalUserLic);
                                psmt.setString(19, encryptedConcurrentExtPortalUsers);
                                psmt.setInt(20, noOfInternalPortalUser);
                                psmt.setString(21, encryptedInternalPortalUsers);
                                psmt.setInt(22, concurrentIntPortalUserLic);
                                psmt.setString(23, encryptedConcurrentIntPortalUsers);
                                psmt.setInt(24, noOfDefaultSystemUser);
                                psmt.setString(25, encryptedDefaultSystemUsers);
                                psmt.setString(26,envType.trim());
                                psmt.setString(27, encryptedEnvType);
                                psmt.executeUpdate();
                                psmt.close(); psmt = null;
                            }
                             catch(SQLException e){
                                 DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                             }

                        }

                    }
                    rs2 = null;

                    try
                    {
                        String CabinetCreationDate=null;
                        // On this PostgreSQL path only SQLException is absorbed, so an empty
                        // evaluation table fails the call through the outer handler.
                        ResultSet rs1=stmt.executeQuery("SELECT CabinetCreationDate FROM PDBEvaluationInfo");
                        if (rs1.next())
                        {
                            CabinetCreationDate = rs1.getString(1);
                        }
                        CabinetCreationDate=CabinetCreationDate.replace("'", "");
                        if (noOfTrailDays == 0)
                        {
                          stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'L', EncrLicenseType = '" +  EncodeImage.encodeImageData(JTSSec.encode("L".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = '" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = '" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                        }
                        else
                        {
                          stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'E', EncrLicenseType = '" +  EncodeImage.encodeImageData(JTSSec.encode("E".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = '" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = '" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                        }
                        if(rs1!=null)
                            rs1.close();
                        
                    }
                    catch(SQLException e){   
                 DatabaseTransactionServer.writeErrorLog(null, null, "", e);}
                }

                else if (serverType == 1){

                    ResultSet rs1 = null;
                    // Column-existence guard before the flexibility update, which uses the
                    // precomputed encoded value.
                    rs1 = stmt.executeQuery("SELECT 1 FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'PDBCabinet' AND COLUMN_NAME = 'FlexibilityCount'");
                    if(rs1!=null)
                    {
                        if(rs1.next())
                            stmt.execute("Update Pdbcabinet set  FlexibilityCount = " + flexibilityCount + " , EncrFlexibilityCount = '" + encryptedFlexibilityCount + "'");
                        rs1.close();
                    }
                    rs1 = null;

                    try{
                        PreparedStatement psmt = null;
                        // An exact-name match on the trimmed name, with encoded values built
                        // inline and bound as national strings.
                        String query = "update PDBApplicationLicenseDetails set MaxNoOfUTypeUsers=?,EncrMaxNoOfUTypeUsers=?,MaxNoOfFixedUsers=?,EncrFixedUsers=?,ConcurrentNoOfUTypeUsers=?,EncrConcurrentNoOfUTypeUsers=?,MaxNoOfSTypeUsers=?,EncrMaxNoOfSTypeUsers=?,ConcurrentNoOfSTypeUsers=?,EncrConcurNoOfSTypeUsers=?,MaxNoOfExternalPortalUsers=?,EncrMaxNoOfExternalPortalUsers=?,ConncurrentNoOfExtPortalUsers=?,EncrConncurNoOfExtPortalUsers=?,MaxNoOfInternalPortalUsers=?,EncrMaxNoOfInternalPortalUsers=?,ConncurrentNoOfIntPortalUsers=?,EncrConncurNoOfIntPortalUsers=?,DefaultSTypeUsers=?,EncrDefaultSTypeUsers=?,  environmentType=?, EncrEnvironmentType=? ,clientName=? where Applicationname=?";
                        psmt = con.prepareStatement(query);
                        psmt.setInt(1, noOficenses);
                        psmt.setNString(2, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                        psmt.setInt(3, noOfFixedUser);
                        psmt.setNString(4, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                        psmt.setInt(5, MaxNoOfLoginUsers);
                        psmt.setNString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                        psmt.setInt(7, noOfSUsers);
                        psmt.setNString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                        psmt.setInt(9, concurrentSTypeLic);
                        psmt.setNString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                        psmt.setInt(11, noOfExternalPortalUser);
                        psmt.setNString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                        psmt.setInt(13, concurrentExtPortalUserLic);
                        psmt.setNString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                        psmt.setInt(15, noOfInternalPortalUser);
                        psmt.setNString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                        psmt.setInt(17, concurrentIntPortalUserLic);
                        psmt.setNString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                        psmt.setInt(19, noOfDefaultSystemUser);
                        psmt.setNString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                        psmt.setNString(21,envType.trim());
                        psmt.setNString(22, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                        psmt.setNString(23, (clientName != null)?clientName.trim():clientName);
                        psmt.setNString(24, appName.trim());
                        updateCount = psmt.executeUpdate();
                        psmt.close(); psmt = null;
                    }
                    catch(SQLException e){
                        DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                    }
                    // rs1 is reused for the exact-name existence check.
                    rs1 = stmt.executeQuery("SELECT 1 FROM PDBApplicationLicenseDetails WHERE Applicationname='"+ appName.trim().replace("'", "''") + "'");
                    if (rs1 != null)
                    {
                        if(!rs1.next())
                        {
                            try{

                                PreparedStatement psmt = null;
                                // No SET NOCOUNT ON prefix here; otherwise the same 26-parameter
                                // SQL Server insert, filled with the precomputed values.
                                String query = "insert into PDBApplicationLicenseDetails (ApplicationName,EncrApplicationName,DefaultApplication,ClientName,MaxNoOfUTypeUsers,EncrMaxNoOfUTypeUsers,MaxNoOfFixedUsers,EncrFixedUsers,ConcurrentNoOfUTypeUsers,EncrConcurrentNoOfUTypeUsers,MaxNoOfSTypeUsers,EncrMaxNoOfSTypeUsers,ConcurrentNoOfSTypeUsers,EncrConcurNoOfSTypeUsers,MaxNoOfExternalPortalUsers,EncrMaxNoOfExternalPortalUsers,ConncurrentNoOfExtPortalUsers,EncrConncurNoOfExtPortalUsers,MaxNoOfInternalPortalUsers,EncrMaxNoOfInternalPortalUsers,ConncurrentNoOfIntPortalUsers,EncrConncurNoOfIntPortalUsers,DefaultSTypeUsers,EncrDefaultSTypeUsers,EnvironmentType,EncrEnvironmentType ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                                psmt = con.prepareStatement(query);
                                psmt.setNString(1, appName.trim());
                                psmt.setNString(2, encryptedAppName);
                                psmt.setString(3, String.valueOf('Y'));
                                psmt.setNString(4, (clientName != null)?clientName.trim():clientName);
                                psmt.setInt(5, noOficenses);
                                psmt.setNString(6, encryptedNoOfLicenses);
                                psmt.setInt(7, noOfFixedUser);
                                psmt.setNString(8, encryptedFixedUsers);
                                psmt.setInt(9, MaxNoOfLoginUsers);
                                psmt.setNString(10, encryptedMaxLoginUsers);
                                psmt.setInt(11, noOfSUsers);
                                psmt.setNString(12, encryptedSUsers);
                                psmt.setInt(13, concurrentSTypeLic);
                                psmt.setNString(14, encryptedConcurrentSUsers);
                                psmt.setInt(15, noOfExternalPortalUser);
                                psmt.setNString(16, encryptedExternalPortalUsers);
                                psmt.setInt(17, concurrentExtPortalUserLic);
                                psmt.setNString(18, encryptedConcurrentExtPortalUsers);
                                psmt.setInt(19, noOfInternalPortalUser);
                                psmt.setNString(20, encryptedInternalPortalUsers);
                                psmt.setInt(21, concurrentIntPortalUserLic);
                                psmt.setNString(22, encryptedConcurrentIntPortalUsers);
                                psmt.setInt(23, noOfDefaultSystemUser);
                                psmt.setNString(24, encryptedDefaultSystemUsers);
                                psmt.setNString(25,envType.trim());
                                psmt.setNString(26, encryptedEnvType);
                                psmt.executeUpdate();
                                psmt.close(); psmt = null;
                            }
                            catch(SQLException e){
                                DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                            }
                        }
                    }
                    try
                    {
                        String CabinetCreationDate=null;
                        // Reads the creation date; this block absorbs every Exception and Error,
                        // so the evaluation step cannot fail the call.
                        rs1 = stmt.executeQuery("SELECT CabinetCreationDate FROM PDBEvaluationInfo");
                        if (rs1.next()) {
                          
                          CabinetCreationDate = rs1.getString(1);
                        }
                        rs1.close();rs1=null;
                        CabinetCreationDate=CabinetCreationDate.replace("'", "");
                        if (noOfTrailDays == 0)
                        {
                          stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'L', EncrLicenseType = N'" +  EncodeImage.encodeImageData(JTSSec.encode("L".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = N'" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = N'" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                        }
                        else
                        {
                          stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'E', EncrLicenseType = N'" +  EncodeImage.encodeImageData(JTSSec.encode("E".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = N'" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = N'" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                        }
                       
                    }
                    catch(SQLException e)
                    {
                        DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                    }
                    catch(Exception e)
                    {
                        DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                    }
                    catch(Error e)
                    {
                        DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                    }
                }
                else {

                    ResultSet rs1 =null;
                    // Oracle-style column check in upper case before the flexibility update.
                    rs1 = stmt.executeQuery("SELECT 1 FROM USER_TAB_COLUMNS WHERE TABLE_NAME = 'PDBCABINET' AND COLUMN_NAME = 'FLEXIBILITYCOUNT'");
                    if(rs1!=null)
                    {
                        if(rs1.next())
                            stmt.execute("Update Pdbcabinet set  FlexibilityCount = " + flexibilityCount + " , EncrFlexibilityCount = '" + encryptedFlexibilityCount + "'");
                        rs1.close();
                    }
                    rs1 = null;

                    try{

                        PreparedStatement psmt = null;
                        // A case-insensitive update with inline encodings, matching the other
                        // Oracle updates.
                        String query = " update PDBApplicationLicenseDetails set MaxNoOfUTypeUsers=?,EncrMaxNoOfUTypeUsers=?,MaxNoOfFixedUsers=?,EncrFixedUsers=?,ConcurrentNoOfUTypeUsers=?,EncrConcurrentNoOfUTypeUsers=?,MaxNoOfSTypeUsers=?,EncrMaxNoOfSTypeUsers=?,ConcurrentNoOfSTypeUsers=?,EncrConcurNoOfSTypeUsers=?,MaxNoOfExternalPortalUsers=?,EncrMaxNoOfExternalPortalUsers=?,ConncurrentNoOfExtPortalUsers=?,EncrConncurNoOfExtPortalUsers=?,MaxNoOfInternalPortalUsers=?,EncrMaxNoOfInternalPortalUsers=?,ConncurrentNoOfIntPortalUsers=?,EncrConncurNoOfIntPortalUsers=?,DefaultSTypeUsers=?,EncrDefaultSTypeUsers=?,  environmentType=?, EncrEnvironmentType=? ,clientName=? where upper(Applicationname)=?";
                        psmt = con.prepareStatement(query);
                        psmt.setInt(1, noOficenses);
                        psmt.setString(2, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOficenses).getBytes("ISO8859_1")).toString());
                        psmt.setInt(3, noOfFixedUser);
                        psmt.setString(4, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfFixedUser).getBytes("ISO8859_1")).toString());
                        psmt.setInt(5, MaxNoOfLoginUsers);
                        psmt.setString(6, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,MaxNoOfLoginUsers).getBytes("ISO8859_1")).toString());
                        psmt.setInt(7, noOfSUsers);
                        psmt.setString(8, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfSUsers).getBytes("ISO8859_1")).toString());
                        psmt.setInt(9, concurrentSTypeLic);
                        psmt.setString(10, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentSTypeLic).getBytes("ISO8859_1")).toString());
                        psmt.setInt(11, noOfExternalPortalUser);
                        psmt.setString(12, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfExternalPortalUser).getBytes("ISO8859_1")).toString());
                        psmt.setInt(13, concurrentExtPortalUserLic);
                        psmt.setString(14, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentExtPortalUserLic).getBytes("ISO8859_1")).toString());
                        psmt.setInt(15, noOfInternalPortalUser);
                        psmt.setString(16, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfInternalPortalUser).getBytes("ISO8859_1")).toString());
                        psmt.setInt(17, concurrentIntPortalUserLic);
                        psmt.setString(18, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,concurrentIntPortalUserLic).getBytes("ISO8859_1")).toString());
                        psmt.setInt(19, noOfDefaultSystemUser);
                        psmt.setString(20, EncodeImage.encodeImageData(jtsencr.GetRemainder(intLic,noOfDefaultSystemUser).getBytes("ISO8859_1")).toString());
                        psmt.setString(21,envType.trim());
                        psmt.setNString(22, EncodeImage.encodeImageData(JTSSec.encode(envType.trim(), "PC1", null, "Y", "UTF-8")).toString());
                        psmt.setString(23, (clientName != null)?clientName.trim():clientName);
                        psmt.setString(24, appName.trim().toUpperCase());
                        updateCount = psmt.executeUpdate();
                        psmt.close(); psmt = null;

                    }
                    catch(SQLException e){
                        DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                    }

                    // An existence check on the upper-cased, quote-doubled name.
                    rs2 = stmt.executeQuery("SELECT 1 FROM PDBApplicationLicenseDetails WHERE upper(Applicationname)='"+appName.trim().toUpperCase().replace("'", "''")+"'");
                    if(rs2!=null)
                    {
                        if(!rs2.next())
                        {
                            try{
                                int appId = 0;
                                String query = "select ApplicationId.nextval from dual";
                                PreparedStatement ps = con.prepareStatement(query);
                                ResultSet res = ps.executeQuery();
                                if (res.next())
                                    appId = res.getInt(1);

                                // Both the result and the PreparedStatement of the sequence query
                                // are closed before the insert is prepared.
                                res.close();
                                ps.close();

                                PreparedStatement psmt = null;
                                query = " insert into PDBApplicationLicenseDetails (ApplicationIndex,ApplicationName,EncrApplicationName,DefaultApplication,ClientName,MaxNoOfUTypeUsers,EncrMaxNoOfUTypeUsers,MaxNoOfFixedUsers,EncrFixedUsers,ConcurrentNoOfUTypeUsers,EncrConcurrentNoOfUTypeUsers,MaxNoOfSTypeUsers,EncrMaxNoOfSTypeUsers,ConcurrentNoOfSTypeUsers,EncrConcurNoOfSTypeUsers,MaxNoOfExternalPortalUsers,EncrMaxNoOfExternalPortalUsers,ConncurrentNoOfExtPortalUsers,EncrConncurNoOfExtPortalUsers,MaxNoOfInternalPortalUsers,EncrMaxNoOfInternalPortalUsers,ConncurrentNoOfIntPortalUsers,EncrConncurNoOfIntPortalUsers,DefaultSTypeUsers,EncrDefaultSTypeUsers,EnvironmentType,EncrEnvironmentType ) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                        
                                psmt = con.prepareStatement(query);
                                psmt.setInt(1, appId);
                                psmt.setString(2, appName.trim());
                                psmt.setString(3, encryptedAppName);
                                psmt.setString(4, String.valueOf('Y'));
                                psmt.setString(5, (clientName != null)?clientName.trim():clientName);
                                psmt.setInt(6, noOficenses);
                                psmt.setString(7, encryptedNoOfLicenses);
                                psmt.setInt(8, noOfFixedUser);
                                psmt.setString(9, encryptedFixedUsers);
                                psmt.setInt(10, MaxNoOfLoginUsers);
                                psmt.setString(11, encryptedMaxLoginUsers);
                                psmt.setInt(12, noOfSUsers);
                                psmt.setString(13, encryptedSUsers);
                                psmt.setInt(14, concurrentSTypeLic);
                                psmt.setString(15, encryptedConcurrentSUsers);
                                psmt.setInt(16, noOfExternalPortalUser);
                                psmt.setString(17, encryptedExternalPortalUsers);
                                psmt.setInt(18, concurrentExtPortalUserLic);
                                psmt.setString(19, encryptedConcurrentExtPortalUsers);
                                psmt.setInt(20, noOfInternalPortalUser);
                                psmt.setString(21, encryptedInternalPortalUsers);
                                psmt.setInt(22, concurrentIntPortalUserLic);
                                psmt.setString(23, encryptedConcurrentIntPortalUsers);
                                psmt.setInt(24, noOfDefaultSystemUser);
                                psmt.setString(25, encryptedDefaultSystemUsers);
                                psmt.setString(26,envType.trim());
                                psmt.setString(27, encryptedEnvType);
                                psmt.executeUpdate();
                                psmt.close(); psmt = null;

                            }
                            catch(SQLException e){
                                DatabaseTransactionServer.writeErrorLog(null, null, "", e);
                            }
                        }
                    }

                    rs2 = null;
                    String CabinetCreationDate = null;
                    try
                    {
                        // Runs on the caller's statement; plain '...' literals follow in this
                        // Oracle branch, as in the first method.
                        rs1 = stmt.executeQuery("SELECT CabinetCreationDate FROM PDBEvaluationInfo");
                        if (rs1.next()) {
                          CabinetCreationDate = rs1.getString(1);
                        }
                        rs1.close();rs1=null;
                        CabinetCreationDate=CabinetCreationDate.replace("'", "");
                        if (noOfTrailDays == 0) {

                          stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'L', EncrLicenseType = '" +  EncodeImage.encodeImageData(JTSSec.encode("L".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = '" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = '" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                        }
                        else
                        {
                          stmt.execute("UPDATE PDBEvaluationInfo SET LicenseType = 'E', EncrLicenseType = '" +  EncodeImage.encodeImageData(JTSSec.encode("E".trim(), "PC1", null, "N", "UTF-8")) + "' ,NoOfTrailDays = " + noOfTrailDays + " ,EncrNoOfTrailDays = '" + EncodeImage.encodeImageData(JTSSec.encode(Integer.toString(noOfTrailDays).trim(), "PC1", null, "N", "UTF-8")) + "' ,EncrCabinetCreationDate = '" + EncodeImage.encodeImageData(JTSSec.encode(CabinetCreationDate.trim(), "PC1", null, "N", "UTF-8")) + "'");
                        }
                     
                    }
                    catch(SQLException e){
                        DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                    }
                    catch(Exception e){
                        DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                    }
                    catch(Error e){
                        DatabaseTransactionServer.writeErrorLog(null, null, "ignored", e);
                    }
                }
            }
	} catch (SQLException e) {

            // Same error flow as the other overloads: record, log, and let finally rethrow after
            // closing.
            errorCode = -1;
            errorMessage = e.getMessage();
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            return;

        } catch (Exception e) {

            errorCode = -1;
            errorMessage = e.getMessage();
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            return;

        } finally {

            // Closes rs and the caller's stmt, leaving con open. A close failure is only logged.
            try {

                if (rs != null) { rs.close(); }
                if (stmt != null) { stmt.close(); }
               
            } catch (Exception e) {

                DatabaseTransactionServer.writeErrorLog(null, null, "", e);
            }

            if (errorCode != 0)
                throw new Exception(errorMessage);
        }
    }
    
    

    /**
     * Command-line entry. args[0] is the server type, args[1] the cabinet name, args[2] the number
     * of licenses, args[3] the server host, args[4] the port and args[5] and args[6] the user and
     * password. args[7] to args[17] are the remaining counts in createLicenses parameter order,
     * args[18] the charset, and args[19] to args[21] the client name, application name and
     * environment type.
     */
    public static void main(String[] args) {

        // Exits quietly with status 0 when fewer than the 22 arguments it reads are given.
        if (args.length < 22)
            System.exit(0);

        try {

           // Trims and parses the server type. A non-numeric value throws NumberFormatException
           // inside the try and is only logged.
           CreateLicense createLicense = new CreateLicense(Integer.parseInt(args[0].trim()));

            // Each numeric argument is trimmed before parsing, so surrounding blanks are accepted.
            // The charset is upper-cased with Locale.ENGLISH, so the result does not depend on the
            // default locale's case rules.
            createLicense.createLicenses(args[1], Integer.parseInt(args[2].trim()), args[3], Integer.parseInt(args[4].trim()), args[5], args[6], Integer.parseInt(args[7].trim()), Integer.parseInt(args[8].trim()),Integer.parseInt(args[9].trim()),Integer.parseInt(args[10].trim()),Integer.parseInt(args[11].trim()),Integer.parseInt(args[12].trim()),Integer.parseInt(args[13].trim()),Integer.parseInt(args[14].trim()),Integer.parseInt(args[15].trim()),Integer.parseInt(args[16].trim()),Integer.parseInt(args[17].trim()), args[18].toUpperCase(Locale.ENGLISH), args[19], args [20], args [21]);

        } catch (Exception e) {

            // The failure is only logged and main returns normally, so an error does not change
            // the process exit status.
            DatabaseTransactionServer.writeErrorLog(null, null, "", e);
        }
    }

}
