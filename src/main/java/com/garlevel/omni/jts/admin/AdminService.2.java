package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.EncodeImage;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

public class AdminService
{
    int adminError = 0;
    String strErrorMessage = null;
    private String PropPath;
    /**
     * Resets the shared error fields first because they live on the instance and would otherwise
     * carry a previous call's failure into this one.
     */
    public String GetCabinetList(String strInputXML)
    throws JTSException
    {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();

        try
        {
            //Get the configuration file as StringBuffer
            StringBuffer svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            XMLGenerator generator = new XMLGenerator();
            outputXML.append(generator.createOutputFile("GetCabinetList", 'A'));
            // Status is written only on the success path, so it is always 0 here.
            outputXML.append("\n"+(generator.writeValueOf("Status",String.valueOf(adminError)))+"\n");
            outputXML.append("<"+"CabinetList"+">");
            // The configured CabinetList content is copied as it stands between the tags, with no
            // filtering.
            outputXML.append(toParse.getValueOf("CabinetList"));
            outputXML.append("</"+"CabinetList"+">\n");
            outputXML.append(generator.closeOutputFile("GetCabinetList"));
        }
        catch (Exception e)
        {
            DatabaseTransactionServer.writeErrorLog(null, null,"", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        }
        finally
        {
            // Throwing from finally means any nonzero code replaces the normal return. For -1001
            // the caught exception's message is kept; any other code takes its text from
            // JTSAdminError.
            if(adminError != 0)
            {
                if(adminError != -1001)
                    strErrorMessage = (new JTSAdminError(adminError)).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }
        }

        return outputXML.toString();
    }

    public String GetCabinetProperty(String strInputXML)
    throws JTSException
    {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        String cabName = null;
        try
        {
            XMLParser cabparser = new XMLParser(strInputXML);
            cabName = cabparser.getValueOf("CabinetName").trim();

            //Get the configuration file as StringBuffer
            StringBuffer svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            int startIndex = 0;
            String existingCabinet;
            do
            {
                // Each pass resumes from the offset returned by the previous one. The loop ends on
                // a case-insensitive name match or when no further CabinetInfo is found (-1).
                startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
                existingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
            }
            while(!cabName.equalsIgnoreCase(existingCabinet) && startIndex != -1);
            // -1 means no configured cabinet has the requested name. Building no output leaves
            // finally to raise -1019.
            if(startIndex == -1)
            {
                adminError = -1019;
            }
            else
            {
                Connection con = null;
                Statement stmt= null;
                ResultSet rs = null;
                String strSecretWordAlgorithm = null;
                try
                {
                    String strUserName = toParse.getValueOf("UserName", startIndex, 0);
                    String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
                    // The stored password is image-encoded and then encoded again, so both layers
                    // are reversed before the bytes are read as UTF-8.
                    String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
                    String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
                    String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
                    String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
                    Class.forName(strDriverName);
                    // Only for mssql is the cabinet name sent as the DatabaseName property,
                    // together with the character set. Other types connect with the URL exactly as
                    // configured.
                    if(strDatabaseType.equalsIgnoreCase("mssql")){
                        Properties props = new Properties();
                        props.put("user", strUserName);
                        props.put("password", strUserSecretWord);
                        props.put("charSet",DatabaseTransactionServer.charSet);
                        props.put("DatabaseName",cabName);
                        con = DriverManager.getConnection(strDriverURL, props);

                    }else{
                        con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
                    }
                    stmt = con.createStatement();
                    // Only the first row is read. With no rows the algorithm stays null and is
                    // written into the reply as it is.
                    rs = stmt.executeQuery("SELECT PasswordAlgorithm FROM PDBLicense");
                    if(rs != null)
                    {
                        if(rs.next())
                            strSecretWordAlgorithm = rs.getString(1);
                    }
                }
                catch(SQLException e)
                {
                    // A database failure does not fail the request; the reply still goes out with
                    // an empty PasswordAlgorithm. Any other exception reaches the outer catch and
                    // becomes -1001.
                    strSecretWordAlgorithm = "";
                }
                finally
                {
                    // Closes in reverse order of opening: result set, then statement, then
                    // connection. Nulls are skipped so a failed connect closes nothing.
                    if(rs != null)
                    {
                        rs.close();
                        rs = null;
                    }
                    if(stmt != null)
                    {
                        stmt.close();
                        stmt = null;
                    }
                    if(con != null)
                    {
                        con.close();
                        con = null;
                    }
                }
                // Steps back from the offset past the opening tag to the tag itself, so the lookup
                // below reads this cabinet's own element.
                startIndex -= 13; //13 is the length of "<CabinetInfo>"
                XMLGenerator generator = new XMLGenerator();
                outputXML.append(generator.createOutputFile("GetCabinetProperty", 'A'));
                outputXML.append("\n"+(generator.writeValueOf("Status",String.valueOf(adminError)))+"\n");
                outputXML.append("<"+"CabinetInfo"+">");
                // The stored cabinet block goes through alterCabinetProperty before it is
                // returned, and PasswordAlgorithm is appended inside the same CabinetInfo.
                String newStr = alterCabinetProperty(toParse, toParse.getFirstValueOf("CabinetInfo", startIndex));
                outputXML.append(newStr);
                outputXML.append("<"+"PasswordAlgorithm"+">"+strSecretWordAlgorithm+"</"+"PasswordAlgorithm"+">");
                outputXML.append("</"+"CabinetInfo"+">\n");
                outputXML.append(generator.closeOutputFile("GetCabinetProperty"));
            }
        }
        catch (Exception e)
        {
            DatabaseTransactionServer.writeErrorLog(cabName, null, "", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        }
        finally
        {
            if(adminError != 0)
            {
                if(adminError != -1001)
                    strErrorMessage = (new JTSAdminError(adminError)).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }
        }
        return outputXML.toString();
    }

    public String GetServerProperty(String strInputXML)
    throws JTSException
    {
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        try
        {
            //Get the configuration file as StringBuffer
            StringBuffer svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
            XMLGenerator generator = new XMLGenerator();
            Properties pLog4j = new Properties();
            // The log settings are read from ngdbini/log4j.properties under PropPath; a missing
            // file ends as -1001.
            pLog4j.load(new FileInputStream(PropPath +File.separator+ "ngdbini" +File.separator+ "log4j.properties"));
            String xmlLogger = pLog4j.getProperty("log4j.logger.xmllog");
            String errorLogger = pLog4j.getProperty("log4j.logger.errorlog");
            String transLogger = pLog4j.getProperty("log4j.logger.transactionlog");
            // The logger value is a level followed by appender names. The first token is dropped
            // and the second is taken as the appender whose size and backup count are reported;
            // for example "ERROR, A1" gives A1. Fewer than two tokens throws and ends as -1001.
            StringTokenizer token = new StringTokenizer(errorLogger, ",");
            token.nextToken();
            String errorName = token.nextToken();
            String errorFileSize = pLog4j.getProperty("log4j.appender."+errorName+".MaxFileSize");
            // Only an MB suffix is removed, so "10MB" becomes "10"; any other unit is passed
            // through as it stands.
            if(errorFileSize.endsWith("MB"))
            {
                errorFileSize = errorFileSize.substring(0,errorFileSize.length()-2);
            }
            String errorBackupIndex = pLog4j.getProperty("log4j.appender."+errorName+".MaxBackupIndex");
            outputXML.append(generator.createOutputFile("GetServerProperty", 'A'));
            outputXML.append(generator.writeValueOf("Status",String.valueOf(adminError)));
            outputXML.append("<ServerInfo>");
            outputXML.append(generator.writeValueOf("DataSourceUrl",toParse.getValueOf("DataSourceUrl")));
            outputXML.append(generator.writeValueOf("IniPath",toParse.getValueOf("IniPath")));
            outputXML.append(generator.writeValueOf("ServerPort",toParse.getValueOf("ServerPort")));
            outputXML.append(generator.writeValueOf("AdminPort",toParse.getValueOf("AdminPort")));
            outputXML.append(generator.writeValueOf("SocketTimeout",toParse.getValueOf("SocketTimeout")));
            outputXML.append(generator.writeValueOf("BatchSize",toParse.getValueOf("BatchSize")));
            outputXML.append("<Debug>");
            // Logging counts as off only when the configured level starts with "OFF", matched
            // case-sensitively. Every other value reports True.
            if(xmlLogger.startsWith("OFF"))
            {
                outputXML.append(generator.writeValueOf("XMLLog","False"));
            }
            else
            {
                outputXML.append(generator.writeValueOf("XMLLog","True"));
            }
            outputXML.append(generator.writeValueOf("ConnectionLog",toParse.getValueOf("ConnectionLog")));
            if(transLogger.startsWith("OFF"))
            {
                outputXML.append(generator.writeValueOf("TransactionLog","false"));
            }
            else
            {
                outputXML.append(generator.writeValueOf("TransactionLog","True"));
            }
            if(errorLogger.startsWith("OFF"))
            {
                outputXML.append(generator.writeValueOf("ErrorLog","false"));
            }
            else
            {
                outputXML.append(generator.writeValueOf("ErrorLog","True"));
            }
            outputXML.append(generator.writeValueOf("ErrorLogSize",errorFileSize));
            outputXML.append(generator.writeValueOf("LogCount",errorBackupIndex));
            outputXML.append("</Debug>");
            outputXML.append(generator.writeValueOf("CharacterSet",toParse.getValueOf("CharacterSet")));
            outputXML.append("</"+"ServerInfo"+">");
            outputXML.append(generator.closeOutputFile("GetServerProperty"));
        }
        catch (Exception e)
        {
            DatabaseTransactionServer.writeErrorLog(null, null,"", e);
            adminError = -1001;
            strErrorMessage = e.getMessage();
        }
        finally
        {
            if(adminError != 0)
            {
                if(adminError != -1001)
                    strErrorMessage = (new JTSAdminError(adminError)).getMessage();
                throw new JTSException(adminError, strErrorMessage);
            }
        }
        return outputXML.toString();
    }

}
