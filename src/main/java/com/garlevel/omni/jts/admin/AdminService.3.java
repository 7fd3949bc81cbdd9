package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerXML;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

public class AdminService
    {
    int adminError = 0;
    String strErrorMessage = null;
    private  String PropPath;

    /**
     * Applies changed server properties: updates the logging settings, then rebuilds the
     * ServerInfo block of the server XML. Returns the output of generateXML for this service.
     *
     * @see        #generateXML(String)
     */
    public String ChangeServerProperty(String strInputXML) throws JTSException
        {
        // Error state is per-instance and reset at the start of each call, so concurrent calls on
        // one instance share these fields.
        adminError = 0;
        strErrorMessage = null;
        StringBuilder outputXML = new StringBuilder();
        try
            {
            XMLParser cabparser = new XMLParser(strInputXML);
            StringBuffer svrXml = ServerXML.getXML();
            XMLParser toParse = new XMLParser(svrXml.toString());
			String xmlLogger =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.xmllog");
			String transLogger =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.transactionlog");
			String errorLogger =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.errorlog");
			// Each logger value is read as "LEVEL,appender"; the second token is kept as the
			// appender name. A value with no comma makes the second nextToken throw
			// NoSuchElementException, which the generic catch turns into error -1001.
			StringTokenizer token = new StringTokenizer(transLogger, ",");				
			transLogger = token.nextToken(); 
			transLogger = token.nextToken(); 
			token = new StringTokenizer(errorLogger, ",");				
			errorLogger = token.nextToken(); 
			errorLogger = token.nextToken(); 
			token = new StringTokenizer(xmlLogger, ",");				
			xmlLogger = token.nextToken(); 
			xmlLogger = token.nextToken(); 
			// An empty ErrorLogSize leaves every MaxFileSize untouched; otherwise the value gets
			// "MB" appended, so a request of 10 becomes "10MB" on every appender.
			if(!cabparser.getValueOf("ErrorLogSize").equalsIgnoreCase(""))
		    {
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					// Keys are trimmed and upper-cased with Locale.ENGLISH before matching so that
					// any casing of the appender keys matches and the comparison does not vary
					// with the default locale.
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.") && strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXFILESIZE")) 
					{
						DatabaseTransactionServer.pLog4j.put(strKey,cabparser.getValueOf("ErrorLogSize")+"MB");
					}
				}
				// The same change is applied to propLog4jAll as well as pLog4j, because pLog4j is
				// what gets stored to log4j.properties and propLog4jAll is what configureProperty
				// is given; both must stay in step.
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.") && strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXFILESIZE")) 
					{
						DatabaseTransactionServer.propLog4jAll.put(strKey,cabparser.getValueOf("ErrorLogSize")+"MB");
					}
				}
		    }
			// An empty LogCount leaves every MaxBackupIndex untouched; otherwise the raw value is
			// copied to each appender.
			if(!cabparser.getValueOf("LogCount").equalsIgnoreCase(""))
		    {
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.") && strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXBACKUPINDEX")) 
					{
						DatabaseTransactionServer.pLog4j.put(strKey,cabparser.getValueOf("LogCount"));
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.APPENDER.") && strKey.trim().toUpperCase(Locale.ENGLISH).endsWith(".MAXBACKUPINDEX")) 
					{
						DatabaseTransactionServer.propLog4jAll.put(strKey,cabparser.getValueOf("LogCount"));
					}
				}
		    }
			// Only "True" or "False", in any case, change the level; any other value leaves the
			// transaction loggers as they are. Matching is by prefix, so every key starting with
			// log4j.logger.transactionlog is switched.
			if (cabparser.getValueOf("TransactionLog").equalsIgnoreCase("False"))
            {
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						// Only the level is replaced; the appender name from the second token is
						// kept, so "DEBUG,txAppender" becomes "OFF,txAppender".
						DatabaseTransactionServer.pLog4j.put(strKey,"OFF,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"OFF,"+strValue);
					}
				}
            }
            else if (cabparser.getValueOf("TransactionLog").equalsIgnoreCase("True"))
			{
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"DEBUG,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.TRANSACTIONLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"DEBUG,"+strValue);
					}
				}
			}
			if (cabparser.getValueOf("ErrorLog").equalsIgnoreCase("False"))
            {
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"OFF,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements()) 
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"OFF,"+strValue);
					}
				}
            }
            else if (cabparser.getValueOf("ErrorLog").equalsIgnoreCase("True"))
			{
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"DEBUG,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.ERRORLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"DEBUG,"+strValue);
					}
				}
			}
			if (cabparser.getValueOf("XMLLog").equalsIgnoreCase("False"))
            {
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"OFF,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements()) 
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"OFF,"+strValue);
					}
				}
            }
            else if (cabparser.getValueOf("XMLLog").equalsIgnoreCase("True"))
			{
				Enumeration propertyNames = DatabaseTransactionServer.pLog4j.propertyNames();
				 while (propertyNames.hasMoreElements()) 
				{
					String strKey = (String) propertyNames.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")) 
					{
						String strValue = DatabaseTransactionServer.pLog4j.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.pLog4j.put(strKey,"DEBUG,"+strValue);
					}
				}
				Enumeration propertyNames1 = DatabaseTransactionServer.propLog4jAll.propertyNames();
				while (propertyNames1.hasMoreElements())
				{
					String strKey = (String) propertyNames1.nextElement(); 
					if (strKey.trim().toUpperCase(Locale.ENGLISH).startsWith("LOG4J.LOGGER.XMLLOG")) 
					{
						String strValue = DatabaseTransactionServer.propLog4jAll.getProperty(strKey);
						token = new StringTokenizer(strValue, ",");				
						strValue = token.nextToken(); 
						strValue = token.nextToken(); 
						DatabaseTransactionServer.propLog4jAll.put(strKey,"DEBUG,"+strValue);
					}
				}
			}
			// The file is written under PropPath/ngdbini; the stream is closed in the finally
			// block even when store fails.
			FileOutputStream log4jOut = new FileOutputStream(PropPath+File.separator+"ngdbini"+File.separator+"log4j.properties");
			try
				{
				DatabaseTransactionServer.pLog4j.store(log4jOut,null);
				}
			finally
				{
				log4jOut.close();
				}
			// Reconfiguration happens only after the file is written, so a write failure skips
			// both the reconfiguration and the XML update.
			DatabaseTransactionServer.configureProperty(DatabaseTransactionServer.propLog4jAll);
			XMLGenerator generator = new XMLGenerator();
			outputXML.append("<ServerInfo>\n");
			outputXML.append(generator.writeValueOf("DataSourceUrl",toParse.getValueOf("DataSourceUrl")));
			outputXML.append(generator.writeValueOf("IniPath",toParse.getValueOf("IniPath")));
			// The request value wins when present; otherwise the current server XML value is kept.
			// The != "" test compares references, so it relies on getValueOf returning the shared
			// empty literal for a missing tag.
			outputXML.append(generator.writeValueOf("ServerPort",(cabparser.getValueOf("ServerPort") != "")?cabparser.getValueOf("ServerPort"):toParse.getValueOf("ServerPort")));
			outputXML.append(generator.writeValueOf("AdminPort",toParse.getValueOf("AdminPort")));			
			outputXML.append(generator.writeValueOf("SocketTimeout",(cabparser.getValueOf("SocketTimeout") != "")?cabparser.getValueOf("SocketTimeout"):toParse.getValueOf("SocketTimeout")));
			outputXML.append(generator.writeValueOf("BatchSize",(cabparser.getValueOf("BatchSize") != "")?cabparser.getValueOf("BatchSize"):toParse.getValueOf("BatchSize")));
			// Optional tags are copied only when already present in the server XML, so a missing
			// tag is not added as an empty element.
			if(!toParse.getValueOf("ThresholdTime").equals(""))
				outputXML.append(generator.writeValueOf("ThresholdTime",toParse.getValueOf("ThresholdTime")));
			if (!toParse.getValueOf("CabinetSpecificLogging").equals("")) {}
			outputXML.append(generator.writeValueOf("CabinetSpecificLogging",toParse.getValueOf("CabinetSpecificLogging")));
			outputXML.append("<Debug>");
			// The Debug flags are derived from the stored logger levels rather than the request,
			// so a request value other than True or False reports the current state.
			String loggerType =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.xmllog");
			if (loggerType.startsWith("OFF"))
				outputXML.append(generator.writeValueOf("XMLLog","False"));
			else
				outputXML.append(generator.writeValueOf("XMLLog","True"));
			loggerType =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.transactionlog");
			if (loggerType.startsWith("OFF"))
				outputXML.append(generator.writeValueOf("TransactionLog","False"));
			else
				outputXML.append(generator.writeValueOf("TransactionLog","True"));
			loggerType =DatabaseTransactionServer.pLog4j.getProperty("log4j.logger.errorlog");
			if (loggerType.startsWith("OFF"))
				outputXML.append(generator.writeValueOf("ErrorLog","False"));
			else
				outputXML.append(generator.writeValueOf("ErrorLog","True"));
			outputXML.append(generator.writeValueOf("ConnectionLog",(cabparser.getValueOf("ConnectionLog") != "")?cabparser.getValueOf("ConnectionLog"):toParse.getValueOf("ConnectionLog")));
			outputXML.append(generator.writeValueOf("ErrorLogSize",(cabparser.getValueOf("ErrorLogSize") != "")?cabparser.getValueOf("ErrorLogSize"):toParse.getValueOf("ErrorLogSize")));
			// The reported LogCount is read back from the xml logger's appender, so it reflects
			// the value just written to pLog4j rather than the request; if that appender has no
			// MaxBackupIndex key the value written is null.
			String backupIndex = DatabaseTransactionServer.pLog4j.getProperty("log4j.appender."+xmlLogger+".MaxBackupIndex");
			outputXML.append(generator.writeValueOf("LogCount",backupIndex));
			outputXML.append("</Debug>");
			// An absent or blank CharacterSet falls back to UTF-8 instead of the existing server
			// value; a supplied one is trimmed.
			String JTSCharSet=cabparser.getValueOf("CharacterSet");
			if(JTSCharSet!=null && !JTSCharSet.trim().equals(""))
				outputXML.append(generator.writeValueOf("CharacterSet",JTSCharSet.trim()));
			else
				outputXML.append(generator.writeValueOf("CharacterSet","UTF-8"));
			outputXML.append(generator.writeValueOf("UnicodeSupport",(cabparser.getValueOf("UnicodeSupport") != "")?cabparser.getValueOf("UnicodeSupport"):toParse.getValueOf("UnicodeSupport")));
			outputXML.append(generator.writeValueOf("BinaryClassName",(cabparser.getValueOf("BinaryClassName") != "")?cabparser.getValueOf("BinaryClassName"):toParse.getValueOf("BinaryClassName")));

			if(!toParse.getValueOf("ReportBatchSize").equals(""))
				outputXML.append(generator.writeValueOf("ReportBatchSize",toParse.getValueOf("ReportBatchSize")));
			if(!toParse.getValueOf("ReportQueryTimeout").equals(""))
			    outputXML.append(generator.writeValueOf("ReportQueryTimeout",toParse.getValueOf("ReportQueryTimeout")));
			if (!toParse.getValueOf("ThesaurusName").equals(""))
				outputXML.append(generator.writeValueOf("ThesaurusName",toParse.getValueOf("ThesaurusName")));
			outputXML.append("\n</ServerInfo>\n");			
			int startIndex = toParse.getStartIndex("ServerInfo",0, 0);
            int endIndex = toParse.getEndIndex("ServerInfo",startIndex, 0);
			String newXML = svrXml.toString();
			// The offsets 12 and 13 strip the tags themselves: "<ServerInfo>" is 12 characters and
			// "</ServerInfo>" is 13, assuming the indices returned by getStartIndex and
			// getEndIndex point just past the opening tag and at the start of the closing tag. The
			// result keeps everything outside the old block and inserts the freshly built block in
			// its place.
			newXML = newXML.substring(0, startIndex-12).trim()+outputXML.toString()+newXML.substring(endIndex+13).trim();
			ServerXML.setServerXML(newXML);
            }
        catch (FileNotFoundException e)
            {
            DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			adminError = -1001;
            strErrorMessage = e.getMessage();
            }
        catch (IOException e)
            {
            DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			adminError = -1001;
            strErrorMessage = e.getMessage();
            }
        catch (Exception e)
            {
            DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			adminError = -1001;
            strErrorMessage = e.getMessage();
            }
        finally
            {
            // Any failure sets adminError; -1001 keeps the caught exception's message, other codes
            // take the message from JTSAdminError. The exception thrown here skips generateXML.
            if (adminError != 0)
                {
                if(adminError != -1001)
                    {
                    JTSAdminError err = new JTSAdminError(adminError);
                    strErrorMessage = err.getMessage();
                    }
                throw new JTSException(adminError, strErrorMessage);
               }
           }
        return generateXML("ChangeServerProperty");
        }

    }
