/*
 * Handles requests that need no cabinet login. By opcode, it lists the configured cabinets,
 * reports the server's date and time, or deletes a file. execute calls a handler that builds its
 * XML reply in the strOutputXML field, then returns that field. Because of this, the handler must
 * finish before the field is read, and each request overwrites the last reply. Handler failures
 * are logged and rethrown as JTSException -1000.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBCabinetInfo;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class NGOTransactionFree extends NGOServerInterface {

	/**
	 * Reply of the most recent handler; it is set to null when a handler fails.
	 */
	StringBuilder strOutputXML = null;

	// Dispatches the request to the handler for the given method id
	public String execute(int opcode, XMLParser xmlParserObject, XMLGenerator xmlGeneratorObject) throws JTSException {
		// Opcodes 1, 2 and 4 are served; any other value, such as 3, throws -1010.
		switch (opcode) {
		case 1:
			NGOGetListOfCabinets(xmlParserObject, xmlGeneratorObject);
			return strOutputXML.toString();
		case 2:
			NGOGetServerDateTime(xmlParserObject, xmlGeneratorObject);
			return strOutputXML.toString();
		case 4:
			NGODeleteFile(xmlParserObject, xmlGeneratorObject);
			return strOutputXML.toString();
		default:
			throw new JTSException(-1010,
					new JTSSQLError("-1010").getMessage());
		}
	}

	private void NGOGetListOfCabinets(XMLParser xmlParserObject, XMLGenerator xmlGeneratorObject)
			throws JTSException
	{
		strOutputXML = new StringBuilder(300);
		try {
			NGDBCabinetInfo dbInfo = null;

			strOutputXML.append(xmlGeneratorObject.createOutputFile("NGOGetListOfCabinets"));
			strOutputXML.append(xmlGeneratorObject.writeValueOf("Status", "0"));

			ServerProperty srvrProp = ServerProperty.getReference();
			Hashtable cabinetList = srvrProp.getCabinetList();
			// returns an enumeration of the values in this hashtable
			Enumeration enumKeys = cabinetList.elements();

			strOutputXML.append("<Cabinets>\n");
			while (enumKeys.hasMoreElements())// For getting element in the enumeration as together with the
												// cabinet name - driver URL
			{
				dbInfo = (NGDBCabinetInfo) enumKeys.nextElement();
				strOutputXML.append("<CabinetStructure>\n");
				strOutputXML.append(xmlGeneratorObject.writeValueOf("CabinetName", dbInfo.getDatabaseName()));
				strOutputXML.append(xmlGeneratorObject.writeValueOf("DriverURL", dbInfo.getDriverURL()));
				strOutputXML.append(
						xmlGeneratorObject.writeValueOf("CabinetType",
								String.valueOf(dbInfo.getCabinetType())));
				strOutputXML.append(
						xmlGeneratorObject.writeValueOf("DatabaseType", dbInfo.getDatabaseType()));
				strOutputXML.append(
						xmlGeneratorObject.writeValueOf("Comment", dbInfo.getComment()));
				strOutputXML.append("</CabinetStructure>\n");
			}

			strOutputXML.append("</Cabinets>\n");
			// Encoding comes after the Cabinets block and reports the server's configured
			// character set.
			strOutputXML.append(xmlGeneratorObject.writeValueOf("Encoding", srvrProp.getCharacterSet()));
			strOutputXML.append(xmlGeneratorObject.closeOutputFile("NGOGetListOfCabinets"));
			xmlParserObject = null;
			xmlGeneratorObject = null;
			dbInfo = null;
			srvrProp = null;
			cabinetList = null;
			enumKeys = null;

		} catch (Exception e) {
			// Logged with an empty cabinet name and no parser, because this request is not tied to
			// a cabinet.
			DatabaseTransactionServer.writeErrorLog("", null, "", e);
			xmlParserObject = null;
			xmlGeneratorObject = null;
			strOutputXML = null;
			throw new JTSException(-1000, e.getMessage());
		}
	}

	private void NGOGetServerDateTime(XMLParser xmlParserObject, XMLGenerator xmlGeneratorObject)
			throws JTSException {
		strOutputXML = new StringBuilder(300);
		try {
			strOutputXML.append(xmlGeneratorObject.createOutputFile("NGOGetServerDateTime"));
			strOutputXML.append(xmlGeneratorObject.writeValueOf("Status", "0"));

			// H gives the hour as 0 to 23 without padding, so a time prints like 9:05:07; the
			// JVM's default time zone applies.
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd H:mm:ss");
			Date date = new Date();

			strOutputXML.append(xmlGeneratorObject.writeValueOf("ServerDateTime", dateFormat.format(date)));

			strOutputXML.append(xmlGeneratorObject.closeOutputFile("NGOGetServerDateTime"));
			xmlParserObject = null;
			xmlGeneratorObject = null;
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog("", null, "", e);
			xmlParserObject = null;
			xmlGeneratorObject = null;
			strOutputXML = null;
			throw new JTSException(-1000, e.getMessage());
		}
	}

	private void NGODeleteFile(XMLParser xmlParserObject, XMLGenerator xmlGeneratorObject) throws JTSException {
		strOutputXML = new StringBuilder(300);
		// Starts true so that a file that does not exist counts as success; only a delete that
		// returns false makes it false.
		boolean status = true;
		try {
			File delFile = new File(xmlParserObject.getValueOf("AbsoluteFileName").trim());
			if (delFile.exists()) {
				status = delFile.delete();
			}
			strOutputXML.append(xmlGeneratorObject.createOutputFile("NGODeleteFile"));
			strOutputXML.append(xmlGeneratorObject.writeValueOf("Status", "0"));
			strOutputXML.append(xmlGeneratorObject.closeOutputFile("NGODeleteFile"));
			xmlParserObject = null;
			xmlGeneratorObject = null;
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog("", null, "", e);
			xmlParserObject = null;
			xmlGeneratorObject = null;
			strOutputXML = null;
			throw new JTSException(-1000, e.getMessage());
		} finally {
			// Runs on both paths. When delete returned false, this -1036 exception is what the
			// caller gets, replacing the success reply, or the -1000 exception if one was thrown
			// after the delete.
			if (!status)
				throw new JTSException(-1036,
						new JTSAdminError(-1036).getMessage());
		}
	}

}
