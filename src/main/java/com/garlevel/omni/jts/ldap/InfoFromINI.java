/*
 * Holds process-wide configuration in static state. The static initializer loads Hook.ini from the
 * directory given by LdapConfigLocator, or from the working directory when the locator reports no
 * status. It then configures log4j from the file that Hook.ini names and seeds a map of remembered
 * domain controllers. setDCInfoList and getDCInfoList write and read that map under CABINET_DOMAIN
 * keys, getProperty reads the loaded properties, and every instance shares both.
 */
package com.garlevel.omni.jts.ldap;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import org.apache.log4j.PropertyConfigurator;

public class InfoFromINI
{
	static String						ini_path;
	static Properties					m_CabProp;
	static Object						m_critsect			= new Object( );
	/**
	 * Keys are the upper-cased cabinet and domain joined by '_', and values are host:port; for
	 * example, cabinet Docs and domain corp give DOCS_CORP.
	 */
	static HashMap 						dcinfolist					= new HashMap< >( );
	//log4j
	static{
		String userDir = "";
		try 
		{
			LdapConfigLocator configInstance = LdapConfigLocator.getInstance();
			if(!configInstance.getStatus()){
				ini_path = System.getProperty("user.dir");
			}else{
				ini_path = configInstance.getiniLocation();
			}
			FileInputStream oIniFile = new FileInputStream(ini_path + File.separator + "Hook.ini");
			
			userDir	= System.getProperty("user.dir");
			//Log4j
			m_CabProp = new Properties();
			m_CabProp.load(oIniFile);
			String log4jPropFile = "";
			// This key is read exactly as written, unlike getProperty, which upper-cases keys; the
			// log4j file is resolved relative to the ini directory.
			log4jPropFile = (String)m_CabProp.get("Log4j_properties_file");
			String propFilePath = ini_path + File.separator + log4jPropFile;
			PropertyConfigurator.configure(propFilePath);
			//log4j code ends
			ini_path = ini_path+File.separator+"Hook.ini";
			oIniFile.close();
			dcinfolist = new HashMap( );
			dcinfolist.put("test","127.0.0.1:389");
		}
		catch ( FileNotFoundException ex ) {
                    DatabaseTransactionServer.writeErrorLog(null, null, "", ex);}
		catch ( IOException ex )		   {
                    DatabaseTransactionServer.writeErrorLog(null, null, "", ex);}
		catch( Exception e)				   {
                    // If the file cannot be opened, m_CabProp stays null and getProperty returns
                    // an empty string from its catch.
                    DatabaseTransactionServer.writeErrorLog(null, null, "", e);}
	}
	public static void setDCInfoList(String strCabinetName,String strDCandPort, String domainName)
	{
		dcinfolist.put(strCabinetName.toUpperCase() + "_" + domainName.toUpperCase(), strDCandPort);
	}
	public static String getDCInfoList(String strCabinetName, String domainName)
	{
		// With no entry, get returns null and toString throws NullPointerException, which callers
		// have to catch.
		return(dcinfolist.get(strCabinetName.toUpperCase() + "_" + domainName.toUpperCase()).toString());
	}

	public InfoFromINI(String inputxml)
	{
		XMLParse	m_XMLParse				= null;
		XMLResponse	m_XMLResponse			= null;
		
		m_XMLParse							= new XMLParse();
		m_XMLResponse						= new XMLResponse();
	}
	
	public String getProperty(String strKey)
	{
		String strValue=""; 
		
		try
		{
			// Keys are upper-cased, so Hook.ini entries must be written in upper case to be found;
			// a missing key returns null.
			strValue=m_CabProp.getProperty(strKey.toUpperCase());
			if(strValue!=null)
			{
				strValue=sanitizeProperty(strValue);
			}
		}
		catch(Exception exp)
		{
                    DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
		}
		
		return strValue;
	}
	
	
    private String sanitizeProperty(String property)
    {
    	if(property!=null)
    	{
            String sanitizedValue=property.replaceAll("'", "''");
            sanitizedValue=sanitizedValue.replaceAll("''", "'");
            return (sanitizedValue);
    	}
    	else
    	{
    		return(null);
    	}
 	}
    
	public void setProperty(String strKey,String strValue)
	{
		try
		{
			m_CabProp.setProperty(strKey.toUpperCase(),strValue);
		}
		catch(Exception exp)
		{
                    DatabaseTransactionServer.writeErrorLog(null, null, "", exp);
		}
	}
	
	public void setPropertyObject(Properties oNewProp)
	{				
		// This replaces the static properties, so every instance sees the change.
		m_CabProp=oNewProp;				
	}
	
	public Enumeration  propertyNames( )
	{
		return m_CabProp.propertyNames();
	}
}
