/*
 * Holds the server configuration XML text in a static buffer that is loaded from a Server.xml path
 * fixed when the class initializes. The path is built under an ngdbini folder, in the
 * OmniConfigLocator location when its status is true and in the working directory otherwise. init
 * reads the file into the buffer; if the file is missing, it builds a default document and saves
 * it through setServerXML. Callers should run init before getXML, since the buffer starts empty.
 */
package com.garlevel.omni.jts.srvr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The class reads, writes and stores the server properties of the Server.xml file
 * in a StringBuffer.
 */
public final class ServerXML
{

	/** XML Content */
	private static StringBuffer svrXml = new StringBuffer();

	/** Instance */
	private static ServerXML XMLObject = new ServerXML();

	/** Reference to the Server XML File */
	public static String XMLFileName;

	/**
	 * Default Constructor 
	 */
	private ServerXML()
	{
		OmniConfigLocator configInstance = OmniConfigLocator.getInstance();

        if (configInstance.getStatus())
		{
			XMLFileName=configInstance.getLocation("Omni_Config_Location")+File.separator+"ngdbini"+File.separator+"Server.xml";
		}

		else
		{
			XMLFileName=System.getProperty("user.dir")+File.separator+"ngdbini"+File.separator+"Server.xml";
		}
	}	

	public static void init() throws UnsupportedEncodingException, IOException
	{
		try
		{		
			File file = new File(XMLFileName);
			long len = file.length();
			FileInputStream fin = new FileInputStream(XMLFileName);
			// The array is sized from the file length so the whole file is decoded at once as
			// UTF-8.
			byte [] svrXmlBytes = new byte[(int)len];
			fin.read(svrXmlBytes);		
			fin.close();
			fin=null;
			svrXml = new StringBuffer(new String(svrXmlBytes, "UTF-8"));
		}
		catch (FileNotFoundException e)
		{
			// Server.xml is missing: write a default one
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			StringBuffer TempStrBuffer = new StringBuffer();
			StringBuffer CabinetListBuffer = new StringBuffer();
			// The default document has no CabinetInfo elements, so ServerProperty finds zero
			// cabinets and its cabinet table stays empty.
			TempStrBuffer.append("<?xml version=\"1.0\"?><ServerInfo>\n");
			TempStrBuffer.append("<jndiServerName>127.0.0.1</jndiServerName>");
			TempStrBuffer.append("<jndiServerPort>1099</jndiServerPort>");
			TempStrBuffer.append("<DataSourceUrl></DataSourceUrl>");			
			TempStrBuffer.append("<IniPath>ngdbini</IniPath>");
			TempStrBuffer.append("<ServerPort>3333</ServerPort>");
			TempStrBuffer.append("<AdminPort>9999</AdminPort>");
			TempStrBuffer.append("<SocketTimeout>30</SocketTimeout>");
			TempStrBuffer.append("<ThresholdTime>5000</ThresholdTime>");
			TempStrBuffer.append("<RetryCount>3</RetryCount>");
			TempStrBuffer.append("<SleepTimeInterval>5000</SleepTimeInterval>");			
			TempStrBuffer.append("<UseSeparateDataSource>False</UseSeparateDataSource>");
			TempStrBuffer.append("<Batchsize>100</Batchsize>");
			// The log flags sit inside Debug because the ServerProperty flag getters return true
			// only when they find both a Debug start and a Debug end.
			TempStrBuffer.append("<Debug>");
			TempStrBuffer.append("<ConnectionLog>False</ConnectionLog>");
			TempStrBuffer.append("<TransactionLog>True</TransactionLog>");
			TempStrBuffer.append("<ThresholdLog>True</ThresholdLog>");
			TempStrBuffer.append("<XMLLog>False</XMLLog>");
			TempStrBuffer.append("<ErrorLogSize>10</ErrorLogSize>");
			TempStrBuffer.append("</Debug>");
			TempStrBuffer.append("<CharacterSet>UTF-8</CharacterSet>");
			TempStrBuffer.append("<UnicodeSupport>False</UnicodeSupport>");
			TempStrBuffer.append("<CabinetSpecificLogging>True</CabinetSpecificLogging>");
			TempStrBuffer.append("<BinaryClassName>com.garlevel.omni.jts.txn.OracleJBossLargeObject</BinaryClassName>");

			TempStrBuffer.append("\n</ServerInfo>");
			TempStrBuffer.append("\n<CabinetList>");
			TempStrBuffer.append("\n<ExpiryTime></ExpiryTime>\n");
			TempStrBuffer.append("</CabinetList>");

			// This sets the buffer and creates Server.xml, so the next init reads the default from
			// disk; an IOException from this write propagates out of init.
			setServerXML(TempStrBuffer.toString());
		}
	}

	/** 
	 * This method returns the XML content
	 * @return XML Contents  
	 */
	public synchronized static StringBuffer getXML()
	{
		// Returns the shared buffer itself, so any change a caller makes to it is seen by later
		// callers until init or setServerXML replaces it.
		return svrXml;
	}	

	public synchronized static void setServerXML(String NewServerXML) throws IOException, FileNotFoundException
	{
		// The buffer is replaced before the file is written, so it holds the new text even if the
		// write then fails.
		svrXml = new StringBuffer(NewServerXML);		
		FileOutputStream fout = new FileOutputStream(XMLFileName);			
		fout.write(NewServerXML.getBytes("UTF-8"));
		fout.flush();	
		fout.close();
		fout=null;
	}
}
