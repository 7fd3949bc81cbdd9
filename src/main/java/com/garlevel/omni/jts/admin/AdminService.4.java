package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

public class AdminService {
    int adminError = 0;
    String strErrorMessage = null;

    public String AuthenticateUser(String strInputXML) throws JTSException {
        // The error fields live on the instance, so they are reset here and a previous call's
        // result cannot leak into this one.
        adminError = 0;
        strErrorMessage = null;
        XMLParser cabparser;
        StringBuilder toParseBuffer = new StringBuilder();
        String strUserName = null;
        String encodedSecret = null;
        String strUserSecretWord = null;
        String strDriverName = null;
        String strDriverURL = null;
        String strDatabaseType = null;
        String strLoginUserName = null;
        String strSecretWord = null;
        String strCabinetName = null;
        Connection con = null;
        Statement stmt = null;
        Properties props = null;
        ResultSet rs = null;
        try {
            cabparser =new XMLParser(strInputXML);

            strLoginUserName = cabparser.getValueOf("UserName");
            strSecretWord = cabparser.getValueOf("Password");
            strCabinetName = cabparser.getValueOf("CabinetName");

            StringBuffer svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String strExistingCabinet;

            // Locate the CabinetInfo entry of the requested cabinet
            do {
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                    strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            } while ((!strCabinetName.equalsIgnoreCase(strExistingCabinet)) && (startIndex != -1));
            // The requested cabinet is not configured in the server XML.
            if (startIndex == -1) {
                adminError = -1019;
            }
            else {
                strUserName = toParse.getValueOf("UserName", startIndex, 0);
                encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                // The database password is stored image-encoded and encrypted in the server XML,
                // and is decoded here as UTF-8.
                strUserSecretWord = new String(JTSSecurity.decode(
                    EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
                Class.forName(strDriverName);

                // For MSSQL the cabinet name is passed as the DatabaseName property. Other
                // database types get only user and password, so the URL alone selects the
                // database.
                if (strDatabaseType.equalsIgnoreCase("mssql")) {
                    props = new Properties();
                    props.put("user", strUserName);
                    props.put("password", strUserSecretWord);
                    props.put("charSet", DatabaseTransactionServer.charSet);
                    props.put("DatabaseName", strCabinetName);
                    con = DriverManager.getConnection(strDriverURL, props);
                }
                else {
                    con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                }
                stmt = con.createStatement();
                rs = null;
                String strSecretWordSensitivity = null;
                String strSecretWordAlgorithm = null;

                rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM " + "PDBLicense");
                if (rs != null) {
                    // If PDBLicense has several rows, the last row's settings win. If it has none,
                    // both values stay null for encode.
                    while (rs.next()) {
                        strSecretWordSensitivity = rs.getString(1);
                        strSecretWordAlgorithm = rs.getString(2);
                    }
                    rs.close();
                }
                PreparedStatement pstmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE " +
                    "UPPER(RTRIM(UserName)) = ?");
                // Both sides are trimmed and upper-cased, so user names match regardless of case
                // and trailing blanks.
                pstmt.setString(1, strLoginUserName.trim().toUpperCase());
                rs = pstmt.executeQuery();
                if (rs.next()) {
                    byte[] s = rs.getBytes(1);
                    String strSecretWordSalt = rs.getString(2);
                    JTSSecurity jtsSec = new JTSSecurity();
                    byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt,
                        strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
                    jtsSec = null;
                    // The stored bytes are compared with the given password hashed by the
                    // cabinet's own algorithm, salt and sensitivity settings.
                    if (!Arrays.equals(s, bytSecr)) {
                        adminError = -1020;
                    }
                }
                else {
                    // An unknown user gets the same -1020 as a wrong password, so the caller
                    // cannot tell the two cases apart.
                    adminError = -1020;
                }
                rs.close();
                pstmt.close();
                stmt.close();
                con.close();
            }
        }
        catch (SQLException e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            // Every exception, SQL or not, is reported as -1001 with its own message.
            adminError = -1001;
            strErrorMessage = e.getMessage();
        }
        catch (Exception e) {
            DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        }
        finally {
            // A nonzero code raised anywhere above ends here in a JTSException, so the return
            // below runs only on success. For -1001 the exception's own message is kept, and other
            // codes take their text from JTSAdminError.
            if (adminError != 0) {
                if (adminError != -1001) {
                    strErrorMessage = new JTSAdminError(adminError).getMessage();
                }
                throw new JTSException(adminError, strErrorMessage);
            }
        }
        return generateXML("AuthenticateUser");
    }
}
