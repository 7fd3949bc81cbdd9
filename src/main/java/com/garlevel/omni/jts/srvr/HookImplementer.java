/*
 * Loads hook names once from HookData.xml and turns each into a class name under the hook package.
 * The constructor picks ngdbini/HookData.xml relative to the working directory when the config
 * locator's getStatus is false, and under the Omni_Config_Location path otherwise. It reads and
 * parses the file only if the file exists. Until that succeeds, hookInfo stays null, so callers
 * should check isInitialized before calling getValue or listProperty.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.cmgr.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Singleton that maps lower-cased hook names to class names under com.garlevel.omni.jts.hook, read
 * from HookData.xml.
 */
public final class HookImplementer
{
	private static HookImplementer hookInstance = null;
	private boolean initialized = false;
	private Hashtable hookInfo;
	/**
	 * Static, and set by the constructor to the path the singleton was built from.
	 */
	public static String HookFileName;

	public static synchronized HookImplementer getInstance()
	{
		if(hookInstance == null)
			hookInstance = new HookImplementer();
		return hookInstance;
	}
	
	private HookImplementer()
	{
		OmniConfigLocator configInstance = OmniConfigLocator.getInstance();
		if(!configInstance.getStatus())
			HookFileName = "ngdbini"+File.separator+"HookData.xml";
		else
			HookFileName = configInstance.getLocation("Omni_Config_Location")+File.separator+"ngdbini"+File.separator+"HookData.xml";
		try
		{
			File fd=new File(HookFileName);
			if(fd.exists())
			{
				InputStream inStream = init();
				hydrateHookCollection(inStream);
				initialized = true;
			}
		}
		catch(IOException ioe)
		{
			DatabaseTransactionServer.writeErrorLog(null,null,"",ioe);
		}
		catch(Exception e)
		{
			DatabaseTransactionServer.writeErrorLog(null,null,"",e);
		}
	}

	/**
	 * Returns null instead of throwing when the file cannot be opened; the constructor's catch
	 * then logs whatever hydrateHookCollection throws on that null stream.
	 */
	private InputStream init() throws IOException
	{
		FileInputStream fin = null;
		try
		{
			fin = new FileInputStream(HookFileName);
			return fin;
		}
		catch (Throwable e)
		{
			//Consume the exception, may happen if file not found
			return fin;
		}
	}
	
	private void hydrateHookCollection(InputStream inStream) throws IOException
	{
		int ch = 0;
		String str;
		StringBuilder hookDataXml = new StringBuilder();
		String strHookName;
		String strHookClass;
		int noOfHooks;
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream,"UTF-8"));
		hookInfo = new Hashtable();
		// Lines are joined with no separator, so the parser sees the whole file as one line.
		do
		{  
			str = in.readLine();
            if(str != null)
            hookDataXml.append(str);
		}while(str != null);
		XMLParser toparse = new XMLParser(hookDataXml.toString());
		// Reads the first HookName with getFirstValueOf, then reads count minus one more with
		// getNextValueOf; with three HookName fields the loop runs twice.
		noOfHooks = toparse.getNoOfFields("HookName");
		strHookName = toparse.getFirstValueOf("HookName");
		strHookClass = "com.garlevel.omni.jts.hook."+strHookName;
		hookInfo.put(strHookName.trim().toLowerCase(),strHookClass.trim());
		while(noOfHooks > 1)
		{
			strHookName = toparse.getNextValueOf("HookName");
			strHookClass = "com.garlevel.omni.jts.hook."+strHookName;
			hookInfo.put(strHookName.trim().toLowerCase(),strHookClass.trim());
			noOfHooks--;
		}
	}

	public void listProperty()
	{
		Enumeration em = hookInfo.keys();
		while(em.hasMoreElements())
		{
			String key  = (String) em.nextElement();
			String listProperty = key + " = " + hookInfo.get(key);
		}
	}

	public String getValue(String key)
	{
		String theValue = null;
		theValue = (String) hookInfo.get(key);
		// The key is looked up exactly as given, so callers must pass it lower-cased; an unknown
		// hook yields the string false rather than null.
		return theValue == null ? "false" : theValue;
	}
	public boolean isInitialized()
	{
		return initialized;
	}
}

//******************** End of the file********************************************************************//
