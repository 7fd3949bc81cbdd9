/*
 * Converts each stored search configuration and saved search criterion of a cabinet from XML into
 * JSON during a cabinet upgrade. updateSearchString finds the SYSTEM_CONFIG data class and its
 * four criterion fields, then walks every matching row of that class's DDT table. For each row it
 * renames default searches, reads the XML, passes it through processSearchString, writes the JSON
 * back with new type and category labels, and rewrites the folder's comment and ACL, logging
 * progress to PDBUpdateStatus. processSearchString parses the XML into a flat JSONArray whose
 * element 0 holds the root attributes, then fills a template from createSearchConfig with
 * createSearchConfiguration and, for saved criteria, also with createOutputSearchConfiguration.
 * All helpers are static and share only the caller's JDBC connection.
 */
package com.garlevel.omni.jts.admin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.upgrade.UpgradeJTSCabinet;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

//Upgradation script to upgrade for search configuration
public class UpgradeSearchConfiguration implements UpgradeJTSCabinet {

	/**
	 * A step of AdminService.UpgradeCabinet: runs updateSearchString for the cabinet's database
	 * type; a failure answers -1001.
	 */
	public String upgrade(Connection con, String dataCabinetName) throws JTSException {
		// The trimmed type is later compared case-insensitively with "mssql", "oracle" and
		// "postgres" to pick SQL dialects, so stray padding would stop any of them from matching.
		String databaseType = new ConnectionHandler(dataCabinetName).dbInfo.DatabaseType.trim();
		try {
			// Any exception from the conversion, whether an SQL, parse or JSON error, is logged
			// against the cabinet before being rethrown; statements already run on con before the
			// failure are not rolled back by this method.
			updateSearchString(databaseType, con);
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(dataCabinetName, null, "", e);
			throw new JTSException(-1001, e.getMessage());
		}
		return "";
	}

	/**
	 * Flattens one stored search XML into a JSONArray. Element 0 always carries the root element's
	 * attributes, with its type stored as elementType. Each later element is one recognised Search
	 * criterion in document order, holding its type, display flag and raw Operations text. Callers
	 * read element 0 by position and loop from index 1, so this layout must be kept. Search
	 * elements of an unknown type are dropped.
	 */
	private static JSONArray parseXMLToJSON(String inputOPXMLStr)throws Exception {
		DocumentBuilderFactory documentBuilderFactory = null;
		documentBuilderFactory = DocumentBuilderFactory.newInstance();
		// Escaped angle brackets are turned into "#" and "@" before parsing, so any "&lt" or "&gt"
		// in the stored text reaches the operation strings as those two characters and is not
		// parsed as markup.
		String temporaryString1 = inputOPXMLStr.replaceAll("&lt", "#");
		String temporaryString2 = temporaryString1.replaceAll("&gt", "@");
		// A DOCTYPE declaration makes the parse fail, and external general and parameter entities
		// are not loaded, so the stored text is read as a self-contained document.
		documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder db = documentBuilderFactory.newDocumentBuilder();
		Document dom = db.parse(new InputSource(new StringReader(temporaryString2)));

		Element docElement = dom.getDocumentElement();
		// getElementsByTagName matches Search elements at any depth below the root, not only
		// direct children, and returns them in document order.
		NodeList nodelist = docElement.getElementsByTagName("Search");
		JSONArray jsonArray = new JSONArray();
		JSONObject type = new JSONObject();

		// DOM returns an empty string for an absent attribute, so every key here is present. Later
		// code reads includesubfolder, lookinfolderid and lookinfoldername with getString and
		// relies on that.
		type.put("name", docElement.getAttribute("name"));
		type.put("elementType", docElement.getAttribute("type"));
		type.put("scope",docElement.getAttribute("scope"));
		type.put("lookinfolder", docElement.getAttribute("lookinfolder"));
		type.put("includereferences", docElement.getAttribute("includereferences"));
		type.put("includesubfolder", docElement.getAttribute("includesubfolder"));
		type.put("lookinfolderid", docElement.getAttribute("lookinfolderid"));
		type.put("lookinfoldername", docElement.getAttribute("lookinfoldername"));

		if (docElement.getAttribute("submissionfolderid") != null) {
			type.put("submissionFolderId",docElement.getAttribute("submissionfolderid"));
			type.put("submissionFolderName",docElement.getAttribute("submissionfoldername"));
		}
		jsonArray.put(type);

		// Each branch below compares the type attribute case-insensitively and stores the
		// canonical spelling, so "general" in the XML becomes "General". Because the type values
		// all differ, at most one branch fires per element. The operations value stays as unparsed
		// text here, and the consumers parse it as JSON later.
		for (int i = 0; i < nodelist.getLength(); i++) {
			Element element = (Element) nodelist.item(i);
			
			//check if type of search criteria is "General"
			if ("General".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type","General");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}
			
			//check if type of search criteria is "Date"
			if ("Date".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type", "Date");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}

			//check if type of search criteria is "DataClass"
			if ("DataClass".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type", "DataClass");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}
			
			//check if type of search criteria is "GlobalIndex"
			if ("GlobalIndex".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type", "GlobalIndex");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}
			
			//check if type of search criteria is "OtherSettings"
			if ("OtherSettings".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type", "OtherSettings");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}
			
			//check if type of search criteria is "FTS"
			if ("FTS".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type", "FTS");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}
			
			//check if type of search criteria is "RMSAction"
			if ("RMSAction".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type", "RMSAction");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}
			
			//check if type of search criteria is "searchOn"
			if ("searchOn".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type", "searchOn");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}
			
			//check if type of search criteria is "priority"
			if ("Priority".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type", "Priority");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}
			
			//check if type of search criteria is "customsettings"
			if ("CustomSettings".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type", "CustomSettings");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}
			
			//check if type of search criteria is "Fullcustomsettings"
			if ("Fullcustomsettings".equalsIgnoreCase(element.getAttribute("type"))) {

				JSONObject jsonObject = new JSONObject();

				jsonObject.put("type", "Fullcustomsettings");
				jsonObject.put("display", element.getAttribute("display"));
				jsonObject.put("operations", getTagData(element, "Operations"));

				jsonArray.put(jsonObject);
			}
		}

		return jsonArray;
	}
	
	/**
	 * Returns the text of the first tagName descendant of element, at any depth. Only the first
	 * child node is read, so text split over several nodes yields just its first piece, and an
	 * element whose first child is not a text node fails the cast. An empty element gives "". A
	 * missing tag throws an Exception whose message is tagName followed by "Tag missing.", for
	 * example "OperationsTag missing.".
	 */
	private static String getTagData(Element element, String tagName)throws Exception {

		if (element.getElementsByTagName(tagName).item(0) != null) {

			Element ele = (Element) element.getElementsByTagName(tagName).item(0);

			if (ele.getFirstChild() != null) {
				Text text = (Text) ele.getFirstChild();

				return text.getData();
			} else {
				return "";
			}
		} else {
			throw new Exception(tagName + "Tag missing.");
		}
	}
	
	
	/**
	 * Builds the default template that both converters start from. It is a wrapper whose only key,
	 * searchConfiguration, holds folder settings, type "Document", and the nested inputFields,
	 * settings, flags and result objects built by the helpers below. A fresh tree is built on each
	 * call, so callers may edit it freely.
	 */
	private static JSONObject createSearchConfig() throws JSONException {
		JSONObject config = new JSONObject();

		JSONObject searchConfiguration = new JSONObject();
		
			searchConfiguration.put("includereferences", "");
			searchConfiguration.put("includeSubFolder", false);
			searchConfiguration.put("includeFullTextSearch", false);
			searchConfiguration.put("ftsIS", false);
			searchConfiguration.put("ftsAS", false);
			searchConfiguration.put("lookinfolder", true);
			searchConfiguration.put("lookinfolderid", 0);
			searchConfiguration.put("lookInFolderName", "");
			searchConfiguration.put("name", "");
			searchConfiguration.put("scope", "");
			searchConfiguration.put("type", "Document");
			searchConfiguration.put("inputFields", createInputFieldObject());
			searchConfiguration.put("settings", createSettingsObject());
			searchConfiguration.put("flags", createFlagsObject());
			searchConfiguration.put("result", createResultObject());
		
		config.put("searchConfiguration", searchConfiguration);

		return config;
	}
	
	/**
	 * Returns a fresh criterion or field entry holding every key the consumers read: empty strings
	 * for text keys, false for value and isPickable, an empty picklist, and JSON nulls for the
	 * three date keys. Callers remove and re-put keys to specialise it, so a key dropped here
	 * would make later getString calls on that key, such as the name lookups in
	 * createOutputSearchConfiguration, throw JSONException.
	 */
	private static JSONObject createSearchFieldJSON() throws JSONException {
		JSONObject childObj = new JSONObject();

		childObj.put("name", "");
		childObj.put("id", "");
		childObj.put("dataType", "");
		childObj.put("operator", "");
		childObj.put("logicalOperator", "");
		childObj.put("value", false);
		childObj.put("fieldValue", "");
		childObj.put("start", "");
		childObj.put("end", "");
		childObj.put("isPickable", false);

		JSONArray picklistArray = new JSONArray();

		childObj.put("picklist", picklistArray);

		// JSONObject.NULL is stored instead of Java null so that these keys survive into the
		// serialized JSON as null; putting a Java null into a JSONObject removes the key.
		childObj.put("date", JSONObject.NULL);
		childObj.put("startDate", JSONObject.NULL);
		childObj.put("endDate", JSONObject.NULL);

		return childObj;

	}

	/**
	 * Default result settings are ten results per batch, an ascending sort on Name and fit-to-page
	 * zoom. The empty arrays are the ones to which createSearchConfiguration appends viewer
	 * properties and groups.
	 */
	private static JSONObject createSettingsObject() throws JSONException {
		JSONObject settingsObject = new JSONObject();

		settingsObject.put("batchSize", 10);

		JSONObject sortOn = new JSONObject();

		sortOn.put("id", "Name");
		sortOn.put("name", "Name");

		settingsObject.put("sortOn", sortOn);

		settingsObject.put("sortOrder", "Ascending");
		settingsObject.put("zoomPercentage", "FitToPage");

		settingsObject.put("docViewProp", new JSONArray());
		settingsObject.put("docViewToolBarProp", new JSONArray());
		settingsObject.put("groups", new JSONArray());

		return settingsObject;
	}

	/**
	 * Default flags. createSearchConfiguration replaces folderId with the row's folder index, and
	 * createOutputSearchConfiguration removes flags altogether.
	 */
	private static JSONObject createFlagsObject() throws JSONException {
		JSONObject flagsObject = new JSONObject();

		flagsObject.put("isDraft", false);
		flagsObject.put("isNew", false);
		flagsObject.put("folderId", "");
		flagsObject.put("isDefaultSearch", false);

		JSONObject temp = new JSONObject();

		temp.put("id", "4");
		temp.put("route", "settings");
		temp.put("value", "Settings");

		flagsObject.put("activeTab", temp);

		return flagsObject;
	}
	
	/**
	 * Default result section: no output fields yet, and a single placeholder operation whose id is
	 * "-1". The same childArray instance is stored under both operationsOnFolder and
	 * operationsOnDocument, so anything appended to one key's array would also show under the
	 * other. createSearchConfiguration therefore swaps in a new array for the matching key before
	 * it adds any operation.
	 */
	private static JSONObject createResultObject() throws JSONException  {

		JSONObject resultObject = new JSONObject();

		resultObject.put("outputField", new JSONArray());
		JSONObject obj = createSearchFieldJSON();
		obj.remove("id");
		obj.put("id", "-1");
		
		JSONArray childArray = new JSONArray();
		childArray.put(obj);
		
		resultObject.put("operationsOnFolder",childArray);
		resultObject.put("operationsOnDocument",childArray);
		
		return resultObject;
		
	}
	/**
	 * Builds the input field defaults. The general array has a fixed order, and both converters
	 * address it by position: 0 Name, 1 Owner, 2 Type, 3 Size, 4 Keywords, 5 CreatedDate, 6
	 * ModifiedDate, 7 AccessedDate. Inserting or reordering entries would make those positional
	 * getJSONObject calls change the wrong field.
	 */
	private static JSONObject createInputFieldObject() throws JSONException {
		JSONObject inputFieldObject = new JSONObject();

		inputFieldObject.put("dataClass", createDataClassObject());
		inputFieldObject.put("globalIndex", new JSONArray());
		inputFieldObject.put("keywords", new JSONArray());
		inputFieldObject.put("advanceSetting", false);

		// created general JSON array caontaining data of all general
		// critertia map element
		JSONArray genArray = new JSONArray();
		JSONObject childObj1 = createSearchFieldJSON();
		childObj1.remove("id");
		childObj1.remove("name");
		childObj1.remove("value");
		childObj1.put("id", "GENERAL_FIELD_NAME");
		childObj1.put("name", "Name");
		childObj1.put("value", false);
		genArray.put(childObj1);

		JSONObject childObj2 = createSearchFieldJSON();
		childObj2.remove("id");
		childObj2.remove("name");
		childObj2.remove("value");
		childObj2.put("id", "GENERAL_FIELD_OWNER");
		childObj2.put("name", "Owner");
		childObj2.put("value", false);
		// Only the Owner entry carries the extra user and group keys, and all of them start empty.
		childObj2.put("groupName", "");
		childObj2.put("userName", "");
		childObj2.put("userId", "");
		childObj2.put("groupId", "");
		childObj2.put("filterUserByGroupEnabled", false);
		genArray.put(childObj2);

		JSONObject childObj3 = createSearchFieldJSON();
		childObj3.remove("id");
		childObj3.remove("name");
		childObj3.remove("value");
		childObj3.put("id", "GENERAL_FIELD_TYPE");
		childObj3.put("name", "Type");
		childObj3.put("value", false);
		genArray.put(childObj3);

		JSONObject childObj4 = createSearchFieldJSON();
		childObj4.remove("id");
		childObj4.remove("name");
		childObj4.remove("value");
		childObj4.put("id", "GENERAL_FIELD_SIZE");
		childObj4.put("name", "Size");
		childObj4.put("value", false);
		genArray.put(childObj4);

		JSONObject childObj5 = createSearchFieldJSON();
		childObj5.remove("id");
		childObj5.remove("name");
		childObj5.remove("value");
		childObj5.put("id", "GENERAL_FIELD_KEYWORDS");
		childObj5.put("name", "Keywords");
		childObj5.put("value", false);
		genArray.put(childObj5);

		// The three date entries keep the default value of false. Instead, they get the operator
		// "equals", while the first five entries keep an empty operator.
		JSONObject childObj6 = createSearchFieldJSON();
		childObj6.remove("id");
		childObj6.remove("operator");
		childObj6.remove("fieldValue");
		childObj6.remove("name");
		childObj6.put("id", "GENERAL_FIELD_CREATION_DATE");
		childObj6.put("operator", "equals");
		childObj6.put("fieldValue", "");
		childObj6.put("name", "CreatedDate");
		genArray.put(childObj6);

		JSONObject childObj7 = createSearchFieldJSON();
		childObj7.remove("id");
		childObj7.remove("operator");
		childObj7.remove("fieldValue");
		childObj7.remove("name");
		childObj7.put("id", "GENERAL_FIELD_MODIFIED_DATE");
		childObj7.put("operator", "equals");
		childObj7.put("fieldValue", "");
		childObj7.put("name", "ModifiedDate");
		genArray.put(childObj7);

		JSONObject childObj8 = createSearchFieldJSON();
		childObj8.remove("id");
		childObj8.remove("operator");
		childObj8.remove("fieldValue");
		childObj8.remove("name");
		childObj8.put("id", "GENERAL_FIELD_ACCESSED_DATE");
		childObj8.put("operator", "equals");
		childObj8.put("fieldValue", "");
		childObj8.put("name", "AccessedDate");
		genArray.put(childObj8);

		inputFieldObject.put("general", genArray);

		// The separate date array holds the Creation and Modified dates with operator "All". Here
		// value is the string "false", not a boolean.
		JSONArray dateArray = new JSONArray();
		// Start of date array
		JSONObject dateChild1 = createSearchFieldJSON();
		dateChild1.remove("id");
		dateChild1.remove("name");
		dateChild1.remove("operator");
		dateChild1.remove("value");
		dateChild1.put("id", "CreatedDate");
		dateChild1.put("name", "Creation Date");
		dateChild1.put("operator", "All");
		dateChild1.put("value", "false");
		dateArray.put(dateChild1);

		JSONObject dateChild2 = createSearchFieldJSON();
		dateChild2.remove("id");
		dateChild2.remove("name");
		dateChild2.remove("operator");
		dateChild2.remove("value");
		dateChild2.put("id", "ModifiedDate");
		dateChild2.put("name", "Modified Date");
		dateChild2.put("operator", "All");
		dateChild2.put("value", "false");
		dateArray.put(dateChild2);

		inputFieldObject.put("date", dateArray);

		return inputFieldObject;
	}

	/**
	 * Empty data class selection. createSearchConfiguration fills in the name and the numeric id
	 * and appends one entry per field to dataClassFields; sortDDTField stays "N".
	 */
	private static JSONObject createDataClassObject() throws JSONException {
		JSONObject dataClassObject = new JSONObject();

		dataClassObject.put("dataClassName", "");
		dataClassObject.put("dataClassId", "");
		dataClassObject.put("sortDDTField", "N");
		dataClassObject.put("dataClassFields", new JSONArray());

		return dataClassObject;
	}
	
	/**
	 * Parses the XML once and shares the parsed array between both builders. processType
	 * "Configuration", in any case, yields {"searchConfiguration": {...}}; any other type yields
	 * {"outputSearchConfig": {...}, "searchConfig": {...}}. getConfigType understands both shapes,
	 * and updateSearchString depends on that when it reads the type label back.
	 */
	private static String processSearchString(String processType,String inputOPXMLStr,int foldDocIndex,String groupsAssigned,String strDatabaseType,Connection con) throws Exception {
		
		JSONArray parsedArray = parseXMLToJSON(inputOPXMLStr);
		
		if (processType.equalsIgnoreCase("Configuration")) {
			return new JSONObject().put("searchConfiguration",createSearchConfiguration(parsedArray, foldDocIndex,groupsAssigned, strDatabaseType, con)).toString();
		} else {

			// The search configuration must be built first, because the output configuration is
			// derived from its serialized form.
			JSONObject searchConfig = createSearchConfiguration(parsedArray, foldDocIndex, groupsAssigned, strDatabaseType, con);
			JSONObject outputConfig = createOutputSearchConfiguration(parsedArray, foldDocIndex, groupsAssigned,strDatabaseType, con, searchConfig.toString());
			
			JSONObject config = new JSONObject();
			config.put("outputSearchConfig", outputConfig);
			config.put("searchConfig", searchConfig);
			
			return config.toString();
		}

	}
	
	/**
	 * Builds the run-time form of a saved search. It starts from the template, drops every key
	 * that it copies or recomputes, and adds batch and full-text defaults. It then copies name,
	 * type, folder, inputFields, settings and result from the search configuration. Finally it
	 * writes the saved criterion values (field values, dates, ranges, keywords) into the copied
	 * inputFields. It returns the inner searchConfiguration object, not the wrapper.
	 */
	private static JSONObject createOutputSearchConfiguration(JSONArray parsedArray, int foldDocIndex,
			String groupsAssigned, String strDatabaseType, Connection con, String searchConfigTemp) throws Exception {

		JSONObject outputConfig = createSearchConfig();
		// Re-parsing the serialized text gives an independent tree. The value writes below
		// therefore change only the copied inputFields and never the searchConfig that
		// processSearchString returns alongside.
		JSONObject searchConfig = new JSONObject(searchConfigTemp);
		
		outputConfig.getJSONObject("searchConfiguration").remove("lookinfolder");
		outputConfig.getJSONObject("searchConfiguration").remove("scope");
		outputConfig.getJSONObject("searchConfiguration").remove("flags");
		outputConfig.getJSONObject("searchConfiguration").remove("includereferences");
		outputConfig.getJSONObject("searchConfiguration").remove("includeSubFolder");
		outputConfig.getJSONObject("searchConfiguration").remove("lookinfolderid");
		outputConfig.getJSONObject("searchConfiguration").remove("lookInFolderName");
		outputConfig.getJSONObject("searchConfiguration").remove("name");
		outputConfig.getJSONObject("searchConfiguration").remove("type");
		outputConfig.getJSONObject("searchConfiguration").remove("inputFields");
		outputConfig.getJSONObject("searchConfiguration").remove("settings");
		outputConfig.getJSONObject("searchConfiguration").remove("result");

		outputConfig.getJSONObject("searchConfiguration").put("currentBatch",1);
		outputConfig.getJSONObject("searchConfiguration").put("prevDocIndex",0);
		outputConfig.getJSONObject("searchConfiguration").put("generateReport","false");
		outputConfig.getJSONObject("searchConfiguration").put("ftsSearchText","");
		outputConfig.getJSONObject("searchConfiguration").put("ftsType","FTSIS");
		outputConfig.getJSONObject("searchConfiguration").put("maxHitCount",false);
		
		// Read from element 0 of the parsed array, so "TRUE" or "true" gives true, and any other
		// text, including an empty attribute, gives false.
		if(parsedArray.getJSONObject(0).getString("includesubfolder").equalsIgnoreCase("true")) {
			outputConfig.getJSONObject("searchConfiguration").put("includeSubFolder",true);
		} else {
			outputConfig.getJSONObject("searchConfiguration").put("includeSubFolder",false);
		}
		
		outputConfig.getJSONObject("searchConfiguration").put("lookinfolderid",searchConfig.getString("lookinfolderid"));
		
		outputConfig.getJSONObject("searchConfiguration").put("lookInFolderName",searchConfig.getString("lookInFolderName"));
		
		// createSearchConfiguration has already mapped the name, so these checks repeat the same
		// mapping for any name still in its default form.
		String searchName = searchConfig.getString("name");
		if ("Default Document Search".equalsIgnoreCase(searchName)) {
			searchName = "Document Search";
		}
		if ("Default Folder Search".equalsIgnoreCase(searchName)) {
			searchName = "Folder Search";
		}
		outputConfig.getJSONObject("searchConfiguration").put("name",searchName);
		
		outputConfig.getJSONObject("searchConfiguration").put("type",searchConfig.getString("type"));
		
		outputConfig.getJSONObject("searchConfiguration").put("inputFields",searchConfig.getJSONObject("inputFields"));
		
		outputConfig.getJSONObject("searchConfiguration").put("settings",searchConfig.getJSONObject("settings"));
		
		outputConfig.getJSONObject("searchConfiguration").put("result",searchConfig.getJSONObject("result"));
		
		// Document searches get includereferences "B", and every other type gets "O".
		if (searchConfig.getString("type").equalsIgnoreCase("Document")) {
			
			outputConfig.getJSONObject("searchConfiguration").put("includereferences","B");
			
		} else {
			
			outputConfig.getJSONObject("searchConfiguration").put("includereferences","O");
		}
		
		// Index 0 holds the root attributes, so criteria start at 1. Only General, DataClass and
		// GlobalIndex criteria with display "true" contribute values here; Date and the setting
		// types are handled only in createSearchConfiguration.
		for (int i = 1; i < parsedArray.length(); i++) {
			 if(parsedArray.getJSONObject(i).getString("type").equalsIgnoreCase("General") && parsedArray.getJSONObject(i).getString("display").equalsIgnoreCase("true")) {
				 
				 // The operations text is a JSON object keyed by field name. A value of "N", in
				 // any case, leaves that field untouched, and any other value is copied as the
				 // field's saved value.
				 JSONObject operation = new JSONObject(parsedArray.getJSONObject(i).getString("operations"));
				 
				 if (operation.has("Name") && !operation.getString("Name").equalsIgnoreCase("N")) {
					
					 // Positions 0 to 3 of the general array are Name, Owner, Type and Size, as
					 // laid out by createInputFieldObject.
					 outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(0).remove("fieldValue");
					 outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(0).put("fieldValue",operation.getString("Name"));
				 }
				 
				 if (operation.has("Owner") && !operation.getString("Owner").equalsIgnoreCase("N")) {
					 
					 outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(1).remove("fieldValue");
					 outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(1).put("fieldValue",operation.getString("Owner"));
				 }
				 
				 if(operation.has("Type") && !operation.getString("Type").equalsIgnoreCase("N")) {
					 
					 outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(2).remove("fieldValue");
					 outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(2).put("fieldValue",operation.getString("Type"));
					 
				 }
				 
				 if(operation.has("Size") && !operation.getString("Size").equalsIgnoreCase("N")) {
					 
					 outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(3).remove("fieldValue");
					 outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(3).put("fieldValue",operation.getString("Size"));
					 
				 }
				 
				 // Keyword holds comma-separated keyword texts, so "invoice,tax" gives two
				 // lookups. Each keyword found in PDBDICTIONARY adds its details to
				 // inputFields.keywords, and one that is not found is skipped. An empty or "N"
				 // value adds nothing.
				 if (operation.has("Keyword") && !operation.getString("Keyword").equalsIgnoreCase("N") && !operation.getString("Keyword").equalsIgnoreCase("")) {

						String[] keywords = operation.getString("Keyword").split(",");

						for (int kIndx = 0; kIndx < keywords.length; kIndx++) {

							JSONObject tempObjKeyword = getKeywordDetailsFromIndex(keywords[kIndx], con);
							if (tempObjKeyword != null) {
								outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("keywords").put(tempObjKeyword);
							} 
						}
				 }
				 
			 } else if(parsedArray.getJSONObject(i).getString("type").equalsIgnoreCase("DataClass") && parsedArray.getJSONObject(i).getString("display").equalsIgnoreCase("true")) {
				 
				 JSONObject operation = new JSONObject(parsedArray.getJSONObject(i).getString("operations"));
				 
				 // DataClassName has the form "name#id". Only the name part is checked here, and
				 // "None" or "All" leaves the data class fields unchanged.
				 String[] DataClass = operation.getString("DataClassName").split("#");
				 
				 if ((!DataClass[0].equalsIgnoreCase("None")) && (!DataClass[0].equalsIgnoreCase("All"))) {
						String[] requiredFields = null;
						Boolean flag = true;
						HashMap<String, Integer> map = new HashMap<String, Integer>();
						
						// Values are written only when the criterion is not advanced and Fields is
						// neither "N" nor empty. Fields lists criteria separated by "$", and each
						// criterion is itself "#"-separated, with the field name first and the
						// data type third.
						if (!operation.getString("Advanced").equalsIgnoreCase("Y") && (!operation.getString("Fields").equalsIgnoreCase("N")) && (!operation.getString("Fields").equalsIgnoreCase("")) ) {
							
							requiredFields = operation.getString("Fields").split("\\$");
							flag = false;
							if (!flag) {
								for (int idx = 0; idx < requiredFields.length; idx++) {

									map.put(requiredFields[idx].split("#")[0], idx);

								}
							}
							
							for (int idx = 0; idx < requiredFields.length; idx++) {

	
								// Finds the entry that createSearchConfiguration built for this
								// field by a case-insensitive name match. The first match wins,
								// and fieldIndex starts at 0.
								int fieldIndex = 0;
								
								String fieldName = getFieldName(requiredFields[idx]);
								
								for (int k = 0; k < outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").length(); k++) {
									
									if (outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(k).getString("name").equalsIgnoreCase(fieldName)) {
										
										fieldIndex = k;
										
										break;
									}
								}
								
								// Criterion layout, traced through the getters below:
								// "Amount#12#I#0#Equals#500" splits into six parts, so the
								// operator is part 4 ("Equals") and the value is part 5 ("500"). A
								// Between criterion such as "Amount#12#I#0#Between#100#200" has
								// seven parts; its first bound is part 5 and its second bound is
								// the last part.
								if (!getFieldOperator(requiredFields[idx]).equalsIgnoreCase("Between")) {
									
									String fieldDataType = getDataType(requiredFields[idx]);
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).remove("fieldValue");
									
									// A date value arrives as dd/MM/yyyy and is stored in two
									// forms: date gets MM/dd/yyyy and fieldValue keeps the
									// original text. Non-date values, and dates with no value, go
									// to fieldValue only.
									if (fieldDataType.equalsIgnoreCase("D") && (getFieldValue(requiredFields[idx]) != "")) {
										
										String fieldValue = getDateInXMLSchemaFormat(getFieldValue(requiredFields[idx]));
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).remove("date");
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).put("date",fieldValue);
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).put("fieldValue",getFieldValue(requiredFields[idx]));
										
									} else {
										
										String fieldValue = getFieldValue(requiredFields[idx]);
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).put("fieldValue",fieldValue);
									}
									
								} else {
									
									String fieldDataType = getDataType(requiredFields[idx]);
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).remove("fieldValue");
									
									if (fieldDataType.equalsIgnoreCase("D")) {
										
										if ((getFieldFirstBetweenValue(requiredFields[idx]) != "") && getFieldFirstBetweenValue(requiredFields[idx])!= null) {
											
											String firstFieldValue = getDateInXMLSchemaFormat(getFieldFirstBetweenValue(requiredFields[idx]));
											
											outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).remove("startDate");
											
											outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).put("startDate",firstFieldValue);
											
											String secondFieldValue = getDateInXMLSchemaFormat(getFieldSecondBetweenValue(requiredFields[idx]));
											
											outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).remove("endDate");
											
											outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).put("endDate",secondFieldValue);
											
										} 
											String fieldValue = getDateInXMLSchemaFormat(getFieldFirstBetweenValue(requiredFields[idx])) + "\u0016" + getDateInXMLSchemaFormat(getFieldSecondBetweenValue(requiredFields[idx]));
											
											outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).put("fieldValue",fieldValue);
										
									} else {
										
										// A non-date range keeps the raw bounds: bounds 100 and
										// 200 give start "100", end "200" and fieldValue
										// "100#200".
										String firstFieldValue = getFieldFirstBetweenValue(requiredFields[idx]);
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).remove("start");
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).put("start",firstFieldValue);
										
										String secondFieldValue = getFieldSecondBetweenValue(requiredFields[idx]);
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).remove("end");
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).put("end",secondFieldValue);
										
										String fieldValue = getFieldFirstBetweenValue(requiredFields[idx]) + "#" + getFieldSecondBetweenValue(requiredFields[idx]);
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").getJSONObject(fieldIndex).put("fieldValue",fieldValue);
									}
								
								}	
							}
							
						}
				 }
				 
			 } else if (parsedArray.getJSONObject(i).getString("type").equalsIgnoreCase("GlobalIndex") && parsedArray.getJSONObject(i).getString("display").equalsIgnoreCase("true")) {
				 
				 JSONObject operation = new JSONObject(parsedArray.getJSONObject(i).getString("operations"));
				 
				 // Fields "All" leaves the global index entries as built. Otherwise each
				 // "$"-separated criterion is matched by name to the entry that
				 // createSearchConfiguration created from the same list, in the same order.
				 if (!operation.getString("Fields").equalsIgnoreCase("All")) {
					 
					 String[] globalIndexes = operation.getString("Fields").split("\\$");
					 
						for (int indx = 0; indx < globalIndexes.length; indx++) 
						{
							int fieldIndex = 0;
							
							String fieldName = getFieldName(globalIndexes[indx]);
							
							for (int k = 0; k < outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").length(); k++) {
								
								if (outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(k).getString("name").equalsIgnoreCase(fieldName)) {
									
									fieldIndex = k;
									
									break;
								}
								
							}
							
							if (!getFieldOperator(globalIndexes[indx]).equalsIgnoreCase("Between")) {
								String fieldDataType = getDataType(globalIndexes[indx]);

								outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).remove("fieldValue");
								
								// For a date global index, the single value is converted into
								// date. Taking the last "#" segment of a value that holds no "#"
								// returns the value itself, so "05/04/2022" becomes "04/05/2022".
								// An empty value stores an empty date. In both cases fieldValue
								// keeps the raw text.
								if (fieldDataType.equalsIgnoreCase("D")) {
									
									String value = getFieldValue(globalIndexes[indx]);
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).remove("date");
									
									if (value != null && value != "") {
										
										String fieldValue = getDateInXMLSchemaFormat(getFieldSecondBetweenValue(value));
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).put("date",fieldValue);
										
									} else {
										
										String fieldValue=null;
										
										fieldValue="";
										
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).put("date",fieldValue);
									}
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).put("fieldValue",getFieldValue(globalIndexes[indx]));
									
								} else {
									
									String fieldValue = getFieldValue(globalIndexes[indx]);
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).put("fieldValue",fieldValue);
									
								}
								
							} else {
								
								String fieldDataType = getDataType(globalIndexes[indx]);
								
								outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).remove("fieldValue");
								
								// A date range stores its converted bounds in startDate, only when
								// a first bound is present, and in endDate. fieldValue joins both
								// converted bounds with "#", so "01/02/2020" and "31/12/2020" give
								// "02/01/2020#12/31/2020".
								if (fieldDataType.equalsIgnoreCase("D")) {
									
									if ((getFieldFirstBetweenValue(globalIndexes[indx]) != "") && getFieldFirstBetweenValue(globalIndexes[indx]) != null) {

										String firstFieldValue = getDateInXMLSchemaFormat(getFieldSecondBetweenValue(getFieldFirstBetweenValue(globalIndexes[indx])));
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).remove("startDate");
										
										outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).put("startDate", firstFieldValue);
										
									}
									
									String secondFieldValue = getDateInXMLSchemaFormat(getFieldSecondBetweenValue(globalIndexes[indx]));
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).remove("endDate");
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).put("endDate",secondFieldValue);
									
									String fieldValue = getDateInXMLSchemaFormat(getFieldSecondBetweenValue(getFieldFirstBetweenValue(globalIndexes[indx]))) + "#" + getDateInXMLSchemaFormat(getFieldSecondBetweenValue(globalIndexes[indx]));
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).put("fieldValue",fieldValue);
									
								} else {
									// A non-date range follows the same scheme as data class
									// fields: raw start, raw end, and fieldValue as
									// "first#second".
									String firstFieldValue = getFieldFirstBetweenValue(globalIndexes[indx]);
									
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).remove("start");
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).put("start",firstFieldValue);
									
									String secondFieldValue = getFieldSecondBetweenValue(globalIndexes[indx]);
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).remove("end");
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).put("end",secondFieldValue);
									
									String fieldValue = getFieldFirstBetweenValue(globalIndexes[indx]) + "#" + getFieldSecondBetweenValue(globalIndexes[indx]);
									
									outputConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").getJSONObject(fieldIndex).put("fieldValue",fieldValue);
									
								}
							}
							
						}
						
				 }
			 }
		}
		
		// Callers get the inner object, so processSearchString can nest it directly under
		// outputSearchConfig.
		return outputConfig.getJSONObject("searchConfiguration");
		
	}
	
	/**
	 * Returns the third "#" segment of a criterion, for example "I" in "Amount#12#I#0#Equals#500".
	 * A criterion with fewer than three segments throws ArrayIndexOutOfBoundsException.
	 */
	private static String getDataType(String creteria) {
		return creteria.split("#")[2];
	}

	/**
	 * Returns the first "#" segment, which is the field name; a criterion with no "#" returns
	 * itself.
	 */
	private static String getFieldName(String creteria) {
		return creteria.split("#")[0];
	}

	/**
	 * A four-segment criterion keeps its operator in segment 3, and any longer one keeps it in
	 * segment 4. String.split drops trailing empty segments, so "Amount#12#I#0#Equals#" has five
	 * parts and still yields "Equals". A criterion with fewer than four segments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static String getFieldOperator(String creteria) {
		String[] values = creteria.split("#");
		if (values.length == 4) {
			return values[3];
		} else {
			return values[4];
		}
	}

	/**
	 * Only a six-segment criterion has a value. Every other length returns "", including the
	 * five-part form that remains when the value is empty.
	 */
	private static String getFieldValue(String creteria) {
		String[] values = creteria.split("#");
		if (values.length == 6) {
			return values[5];
		} else {
			return "";
		}
	}

	/**
	 * Returns the lower bound of a Between criterion, which is segment 5; fewer than six segments
	 * throws ArrayIndexOutOfBoundsException.
	 */
	private static String getFieldFirstBetweenValue(String creteria) {
		return creteria.split("#")[5];
	}

	/**
	 * Returns the upper bound, taken as the last segment whatever the count. For a string with no
	 * "#" this is the whole string, which is how the global index date code passes a value through
	 * unchanged.
	 */
	private static String getFieldSecondBetweenValue(String creteria) {
		String[] values = creteria.split("#");
		return values[values.length - 1];
	}
	
	/**
	 * Builds the design-time search configuration from the parsed array. Root attributes from
	 * element 0 set the folder id, name, sub-folder flag, type and look-in folder. Each criterion
	 * then marks which general, date, data class and global index fields are shown, and
	 * OtherSettings fills batch size, sorting, result operations, display fields and viewer
	 * properties. Data class fields and pickable flags are read from the database through con, and
	 * groupsAssigned becomes the settings.groups list. Returns the inner searchConfiguration
	 * object.
	 */
	private static JSONObject createSearchConfiguration(JSONArray parsedArray, int foldDocIndex, String groupsAssigned,String strDatabaseType, Connection con) throws Exception {
	
		JSONObject searchConfig = createSearchConfig();
		
		searchConfig.getJSONObject("searchConfiguration").getJSONObject("flags").remove("folderId");
		// folderId is the row's FoldDocIndex as a string, so 1045 becomes "1045".
		searchConfig.getJSONObject("searchConfiguration").getJSONObject("flags").put("folderId",Integer.toString(foldDocIndex));
		searchConfig.getJSONObject("searchConfiguration").remove("name");
		
		// Stored default names are shortened: "Default Document Search", in any case, becomes
		// "Document Search", and "Default Folder Search" becomes "Folder Search". This matches the
		// rename that updateSearchString applies to the row and to the folder.
		String searchName = parsedArray.getJSONObject(0).getString("name");
		if ("Default Document Search".equalsIgnoreCase(searchName)) {
			searchName = "Document Search";
		}
		if ("Default Folder Search".equalsIgnoreCase(searchName)) {
			searchName = "Folder Search";
		}
		searchConfig.getJSONObject("searchConfiguration").put("name",searchName);
		
		searchConfig.getJSONObject("searchConfiguration").remove("includeSubFolder");
		
		searchConfig.getJSONObject("searchConfiguration").remove("includeSubFolder");
		
		if (parsedArray.getJSONObject(0).getString("includesubfolder").equalsIgnoreCase("true")) {
			
			searchConfig.getJSONObject("searchConfiguration").put("includeSubFolder",true);
		} else {
			searchConfig.getJSONObject("searchConfiguration").put("includeSubFolder",false);
		}
		
		searchConfig.getJSONObject("searchConfiguration").remove("type");
		// type comes from the root element's type attribute, for example "Document". getConfigType
		// later reads it to label the row and to pick the operationsOn<type> key.
		searchConfig.getJSONObject("searchConfiguration").put("type",parsedArray.getJSONObject(0).getString("elementType"));
		
		searchConfig.getJSONObject("searchConfiguration").remove("lookinfolderid");
		searchConfig.getJSONObject("searchConfiguration").put("lookinfolderid", parsedArray.getJSONObject(0).getString("lookinfolderid"));
				
		searchConfig.getJSONObject("searchConfiguration").remove("lookInFolderName");
		// The look-in folder name is stored with a leading "//", so "Invoices" becomes
		// "//Invoices".
		searchConfig.getJSONObject("searchConfiguration").put("lookInFolderName","//" + parsedArray.getJSONObject(0).getString("lookinfoldername"));
		
		for(int i = 1 ; i < parsedArray.length() ; i++) {
			
			// Here a General criterion only switches value to true, at positions 0 to 4 (Name,
			// Owner, Type, Size, Keywords), for each key present with a value other than "N". The
			// saved values themselves are written only by createOutputSearchConfiguration.
			if (parsedArray.getJSONObject(i).getString("type").equalsIgnoreCase("General") && parsedArray.getJSONObject(i).getString("display").equalsIgnoreCase("true")) 
			{
				JSONObject operation = new JSONObject(parsedArray.getJSONObject(i).getString("operations"));
				 
				if (operation.has("Name") && !operation.getString("Name").equalsIgnoreCase("N")) {
					 
						 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(0).remove("value");
						 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(0).put("value",true);
				 }
				 
				 if (operation.has("Owner") && !operation.getString("Owner").equalsIgnoreCase("N")) {
					 
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(1).remove("value");
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(1).put("value",true);
				 }
				 
				 if(operation.has("Type") && !operation.getString("Type").equalsIgnoreCase("N")) {
					 
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(2).remove("value");
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(2).put("value",true);
					 
				 }
				 
				 if(operation.has("Size") && !operation.getString("Size").equalsIgnoreCase("N")) {
					 
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(3).remove("value");
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(3).put("value",true);
					 
				 }
				 
				 if (operation.has("Keyword") && !operation.getString("Keyword").equalsIgnoreCase("N")) {
					 
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(4).remove("value");
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(4).put("value",true);
				 }
				 
			} else if(parsedArray.getJSONObject(i).getString("type").equalsIgnoreCase("Date") && parsedArray.getJSONObject(i).getString("display").equalsIgnoreCase("true")) {
				
				 // A displayed Date criterion enables CreatedDate and ModifiedDate at positions 5
				 // and 6; AccessedDate at position 7 keeps false.
				 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(5).remove("value");
				 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(5).put("value",true);
				 
				 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(6).remove("value");
				 searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("general").getJSONObject(6).put("value",true);
				 
			} else if(parsedArray.getJSONObject(i).getString("type").equalsIgnoreCase("DataClass") && parsedArray.getJSONObject(i).getString("display").equalsIgnoreCase("true")) {
				
				JSONObject operation = new JSONObject(parsedArray.getJSONObject(i).getString("operations"));
				
				// DataClassName has the form "name#id", so "Invoice#7" gives name Invoice and id
				// 7; "None" or "All" adds no data class. A missing id segment throws
				// ArrayIndexOutOfBoundsException, and a non-numeric id throws
				// NumberFormatException.
				String[] DataClass = operation.getString("DataClassName").split("#");
				
				if (!DataClass[0].equalsIgnoreCase("None")) {
					
					if (!DataClass[0].equalsIgnoreCase("All")) {
					 
						String dataClassName = DataClass[0];
						
						String dataClassId = DataClass[1];
						
						JSONArray dataFields = getDataClassFields(dataClassName,Integer.valueOf(dataClassId),strDatabaseType,con);

						searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").remove("dataClassName");
						searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").put("dataClassName",dataClassName);
						
						searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").remove("dataClassId");
						searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").put("dataClassId",Integer.valueOf(dataClassId));
						
						String[] requiredFields = null;
						Boolean flag = true;
						HashMap<String, Integer> map = new HashMap<String, Integer>();

						// When Advanced is not "Y", only the fields named in the "$"-separated
						// Fields list are enabled, and map links each listed name to its position
						// so that its operator can be read. When Advanced is "Y", flag stays true
						// and every data class field is enabled with operator "All".
						if (!operation.getString("Advanced").equalsIgnoreCase("Y")) 
						{
							requiredFields = operation.getString("Fields").split("\\$");
							flag = false;
						}
						
						if (!flag) 
						{
							for (int idx = 0; idx < requiredFields.length; idx++) 
							{
								map.put(requiredFields[idx].split("#")[0], idx);
							}
						}
						
						// One entry is appended per field returned by the database, in query
						// order. Each entry starts with logicalOperator AND and operator All,
						// takes its name, type and index from the row, and is marked pickable when
						// Pickable is "Y". The index is stored as a string through optString.
						for(int idx = 0; idx < dataFields.length(); idx++) 
						{
							JSONObject dataFieldObj = dataFields.getJSONObject(idx);
							
							JSONObject tempObj = createSearchFieldJSON();
							
							if (dataFieldObj.getString("Pickable").equalsIgnoreCase("Y")) {
								tempObj.remove("isPickable");
								tempObj.put("isPickable", true);
							}
							tempObj.remove("name");
							tempObj.put("name",dataFieldObj.getString("DataFieldName"));
							tempObj.remove("dataType");
							tempObj.put("dataType", dataFieldObj.getString("DataFieldType"));
							tempObj.remove("id");
							tempObj.put("id", dataFieldObj.optString("DataFieldIndex"));
							tempObj.remove("logicalOperator");
							tempObj.put("logicalOperator", "AND");
							tempObj.remove("operator");
							tempObj.put("operator","All");
							
							if (flag) {
								tempObj.remove("value");
								tempObj.put("value",true);
							} else if (map.containsKey(tempObj.getString("name"))) {
								
								// A listed field takes the operator from its criterion with
								// whitespace removed, so "Less Than" becomes "LessThan", and
								// "equals" in any case is normalised to "Equals". This name match
								// is case-sensitive, unlike the lookups in
								// createOutputSearchConfiguration.
								tempObj.remove("value");
								tempObj.put("value", true);
								tempObj.remove("operator");
								tempObj.put("operator", getFieldOperator(requiredFields[map.get(tempObj.getString("name"))]).replaceAll("\\s", ""));
								
								if (tempObj.getString("operator").equalsIgnoreCase("equals")) {
									tempObj.remove("operator");
									tempObj.put("operator", "Equals");
								}
								
							}
							
							searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONObject("dataClass").getJSONArray("dataClassFields").put(tempObj);

						}
						
					}
				}
			
			} else if (parsedArray.getJSONObject(i).getString("type").equalsIgnoreCase("GlobalIndex") && parsedArray.getJSONObject(i).getString("display").equalsIgnoreCase("true")) {
				
				JSONObject operation = new JSONObject(parsedArray.getJSONObject(i).getString("operations"));
				
				// Each global index criterion becomes its own entry, in the listed order, with
				// name, id and data type taken from segments 0, 1 and 2.
				// createOutputSearchConfiguration later finds these entries by name. Fields "All"
				// adds none.
				if (!operation.getString("Fields").equalsIgnoreCase("All")) {
				
					String[] globalIndexes = operation.getString("Fields").split("\\$");
					
					for (int indx = 0; indx < globalIndexes.length; indx++) 
					{
						String[] giProp = globalIndexes[indx].split("\\#");

						JSONObject tempGIObj = createSearchFieldJSON();

						tempGIObj.remove("name");
						tempGIObj.remove("id");
						tempGIObj.remove("dataType");
						tempGIObj.remove("operator");
						tempGIObj.remove("value");

						tempGIObj.put("name", giProp[0]);
						tempGIObj.put("id", giProp[1]);
						tempGIObj.put("dataType", giProp[2]);
						
						// Operators lose their whitespace, and the short forms "lt" and "gt"
						// become "LessThan" and "GreaterThan". Other operators pass through
						// unchanged apart from the whitespace, so "Greater Than" becomes
						// "GreaterThan".
						String op = getFieldOperator(globalIndexes[indx]).replaceAll("\\s","");
						if (op.equalsIgnoreCase("lt")) {
							op = "LessThan";
						} else if (op.equalsIgnoreCase("gt")) 
						{
							op = "GreaterThan";
						}
						tempGIObj.put("operator", op);
						tempGIObj.put("value", true);
						
						// The id segment must parse as an integer. When the lookup returns no
						// Pickable key, optString yields "" and isPickable stays false.
						JSONObject temp_GiProp = getGlobalIndexProperty(Integer.valueOf(giProp[1]),strDatabaseType,con);
						
						if (temp_GiProp.optString("Pickable").equalsIgnoreCase("Y")) {
							tempGIObj.remove("isPickable");
							tempGIObj.put("isPickable", true);
						}
						
						searchConfig.getJSONObject("searchConfiguration").getJSONObject("inputFields").getJSONArray("globalIndex").put(tempGIObj);
					}
				}
				
			} else if (parsedArray.getJSONObject(i).getString("type").equalsIgnoreCase("OtherSettings")) {
				
				// OtherSettings is applied whether or not its display flag is set. Unlike the
				// other criterion types, its operations text is URL-decoded as UTF-8 before being
				// parsed as JSON.
				JSONObject operation = new JSONObject(URLDecoder.decode(parsedArray.getJSONObject(i).getString("operations"),"UTF-8"));
				
				JSONObject settingsObject = new JSONObject();
				
				settingsObject.put("batchSize", 10);
				settingsObject.put("sortOn", new JSONArray());
				settingsObject.put("sortOrder", "Ascending");
				settingsObject.put("zoomPercentage", "FitToPage");
				settingsObject.put("docViewProp", new JSONArray());
				settingsObject.put("docViewToolBarProp", new JSONArray());
				settingsObject.put("groups", new JSONArray());
				
				
				// ResultBatchSize must be an integer in text form: "25" sets batchSize to 25, and
				// non-numeric text throws NumberFormatException.
				if (operation.has("ResultBatchSize")) {
					
					searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").remove("batchSize");
					searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").put("batchSize", Integer.valueOf(operation.getString("ResultBatchSize")));
				}
				
				if (operation.has("SortOrder")) {
					searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").remove("sortOrder");
					String sortOrder= "Ascending";
					
					// SortOrder "1" gives Descending; any other value gives Ascending.
					if (operation.getString("SortOrder").equalsIgnoreCase("1")) {
						sortOrder = "Descending";
					} 
					
					searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").put("sortOrder", sortOrder);
				}
				
				if (operation.has("OrderBy")) {
					String orderBy = operation.getString("OrderBy");

					JSONObject sortOn = new JSONObject();

					// OrderBy codes map to sort fields: 2 and 11 to Name, 3 to Owner, 9 to Type, 5
					// to RevisedDateTime shown as ModifiedDate, and 10 to Pages. Any other code
					// leaves sortOn as an empty object, which still replaces the default Name
					// sort.
					if (orderBy.equalsIgnoreCase("2") || orderBy.equalsIgnoreCase("11")) {
						sortOn.put("id", "Name");
						sortOn.put("name", "Name");
					}

					if (orderBy.equalsIgnoreCase("3")) {
						sortOn.put("id", "Owner");
						sortOn.put("name", "Owner");
					}

					if (orderBy.equalsIgnoreCase("9")) {
						sortOn.put("id", "Type");
						sortOn.put("name", "Type");
					}

					if (orderBy.equalsIgnoreCase("5")) {
						sortOn.put("id", "RevisedDateTime");
						sortOn.put("name", "ModifiedDate");
					}

					if (orderBy.equalsIgnoreCase("10")) {
						sortOn.put("id", "Pages");
						sortOn.put("name", "Pages");
					}

					searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").remove("sortOn");

					searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").put("sortOn", sortOn);
				}
				
				if (operation.has("DocSearchOperations")) {
					
					// DocSearchOperations is "#"-separated, for example "Print#Post#Delete". The
					// first recognised operation replaces the default operationsOn<type> array,
					// which held the "-1" placeholder, with an empty one, and each recognised
					// operation is then appended. Post and unknown names are skipped and do not
					// clear the default, so the example yields Print then Delete under
					// operationsOnDocument for a Document search.
					String[] docSearchOperations = operation.getString("DocSearchOperations").split("\\#");
					
					Boolean docOpFlag = true;
					Boolean isNew = false;
					// The key suffix comes from the type already set on this configuration, so
					// "Document" selects operationsOnDocument.
					String configType = getConfigType(searchConfig.toString());
					
					for (int idx = 0; idx < docSearchOperations.length; idx++) 
					{
						JSONObject obj = createSearchFieldJSON();
						obj.remove("id");
						obj.remove("name");
						
						if (docSearchOperations[idx].equalsIgnoreCase("Properties")) {
							
							obj.put("id", "Properties");
							obj.put("name", "Properties");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("Print")) {
							
							obj.put("id", "Print");
							obj.put("name", "Print");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("MoveCopy")) {
							
							obj.put("id", "MoveCopy");
							obj.put("name", "Move/Copy");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("Delete")) {
							
							obj.put("id", "Delete");
							obj.put("name", "Delete");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("Sharing")) {
							
							obj.put("id", "Sharing");
							obj.put("name", "Sharing");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("AlarmsReminders")) {
							
							// Stored ids do not always equal the input names: AlarmsReminders
							// becomes AlarmsReminder, and further down Version becomes Versions
							// and "Audit Log" becomes AuditLog.
							obj.put("id", "AlarmsReminder");
							obj.put("name", "Alarms/Reminder");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("CheckinCheckout")) {
							
							obj.put("id", "CheckinCheckout");
							obj.put("name", "Checkin/Checkout");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("Links")) {
							
							obj.put("id", "Links");
							obj.put("name", "Links");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("Version")) {
							
							obj.put("id", "Versions");
							obj.put("name", "Versions");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("Download")) {
							
							obj.put("id", "Download");
							obj.put("name", "Download");
							docOpFlag = false;
						
						} else if (docSearchOperations[idx].equalsIgnoreCase("Post")) {
							
							continue;
						
						} else if (docSearchOperations[idx].equalsIgnoreCase("Duplicate")) 
						{
							obj.put("id", "Duplicate");
							obj.put("name", "Duplicate");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("Forward")) {
							
							obj.put("id", "Forward");
							obj.put("name", "Forward");
							docOpFlag = false;
							
						} else if (docSearchOperations[idx].equalsIgnoreCase("Audit Log")) {
							
							obj.put("id", "AuditLog");
							obj.put("name", "Audit Log");
							docOpFlag = false;
						
						} else {
							continue;
						}
						
						// isNew makes the replacement happen only once, so later operations append
						// to the same new array instead of discarding the earlier ones.
						if (!docOpFlag && !isNew) {
							
							searchConfig.getJSONObject("searchConfiguration").getJSONObject("result").remove("operationsOn"+configType);
							
							searchConfig.getJSONObject("searchConfiguration").getJSONObject("result").put("operationsOn"+configType, new JSONArray());
							
							isNew = true;
						}
						
						searchConfig.getJSONObject("searchConfiguration").getJSONObject("result").getJSONArray("operationsOn"+configType).put(obj);
					}
				}
				
				if (operation.has("DisplayFields")) {
					
					// DisplayFields is "#"-separated. Each named field maps to a fixed id, display
					// name and type S, D or I, and some also get a sortCode string. Unrecognised
					// entries are skipped, and outputField keeps the input order.
					String[] dispFields = operation.getString("DisplayFields").split("\\#");
					
					for (int idx = 0; idx < dispFields.length; idx++) 
					{
						JSONObject dispObj = new JSONObject();
						
						Boolean flag = true;
						
						if (dispFields[idx].equalsIgnoreCase("Name")) {
							dispObj.put("id","Name");
							dispObj.put("name","Name");
							dispObj.put("type","S");
							dispObj.put("sortCode","2");
							
							flag = false;
							
						} else if (dispFields[idx].equalsIgnoreCase("ModifiedDate")) {
							
							dispObj.put("id", "ModifiedDate");
							dispObj.put("name", "Modified Date");
							dispObj.put("type", "D");
							dispObj.put("sortCode", "5");
							flag = false;
							
						} else if (dispFields[idx].equalsIgnoreCase("Owner")) {
							
							dispObj.put("id", "Owner");
							dispObj.put("name", "Owner");
							dispObj.put("type", "S");
							dispObj.put("sortCode", "3");
							flag = false;
							
						} else if (dispFields[idx].equalsIgnoreCase("Dataclass")) {
							
							dispObj.put("id", "DataClass");
							dispObj.put("name", "Data Class");
							dispObj.put("type", "S");
							flag = false;
							
						} else if (dispFields[idx].equalsIgnoreCase("AccessedDate")) {
							
							dispObj.put("id", "AccessedDate");
							dispObj.put("name", "Access Date");
							dispObj.put("type", "D");
							flag = false;
							
						} else if (dispFields[idx].equalsIgnoreCase("CreatedDate")) {
							
							dispObj.put("id", "CreatedDate");
							dispObj.put("name", "Created Date");
							dispObj.put("type", "D");
							flag = false;
							
						} else if (dispFields[idx].equalsIgnoreCase("Author")) {
							
							dispObj.put("id","Author");
							dispObj.put("name","Author");
							dispObj.put("type","S");
							flag = false;
							
						} else if (dispFields[idx].equalsIgnoreCase("Size")) {
							
							dispObj.put("id", "Size");
							dispObj.put("name", "Size");
							dispObj.put("type", "S");
							dispObj.put("sortCode", "11");
							flag = false;
							
						} else if (dispFields[idx].equalsIgnoreCase("Pages")) {
							
							dispObj.put("id", "Pages");
							dispObj.put("name", "Pages");
							dispObj.put("type", "I");
							dispObj.put("sortCode", "10");
							flag = false;
							
						} else if (dispFields[idx].equalsIgnoreCase("Type")) {
							
							dispObj.put("id", "Type");
							dispObj.put("name", "Type");
							dispObj.put("type", "S");
							dispObj.put("sortCode", "9");
							flag = false;
							
						} else if (dispFields[idx].contains("DF")) {
							
							// The named cases are tested first, and contains is case-sensitive.
							// For an entry such as "12DFAmount", the id is the text before the
							// first "DF" ("12") and the name is the text after it ("Amount").
							String[] tempDfObj = dispFields[idx].split("DF");
							
							dispObj = createSearchFieldJSON();
							
							dispObj.remove("name");
							dispObj.remove("id");
							dispObj.put("name", tempDfObj[1]);
							dispObj.put("id", tempDfObj[0]);
							flag = false;
							
						} 
						
						if (!flag) {
							
							searchConfig.getJSONObject("searchConfiguration").getJSONObject("result").getJSONArray("outputField").put(dispObj);
						}
						
					} 
				}
				
				// zoomPercentage loses its whitespace, so "Fit To Page" becomes "FitToPage".
				if (operation.has("zoomPercentage")) {
					
					searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").remove("zoomPercentage");
					searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").put("zoomPercentage",operation.getString("zoomPercentage").replaceAll("\\s", ""));
				}
				
				// Each viewer flag becomes a field entry whose value is true only for "Y", in any
				// case. docViewProp collects Menubar, Thumbnail, Notes and Property in that order.
				// docViewToolBarProp collects Toolbar and, only when enableToolbar is present,
				// Annotation and Printing.
				if (operation.has("enableMenubar")) {
					 JSONObject temp1Obj = createSearchFieldJSON();
					 
					 temp1Obj.remove("id");
					 temp1Obj.remove("name");
					 temp1Obj.remove("value");
					 
					 temp1Obj.put("id", "Menubar");
					 temp1Obj.put("name", "Enable Menubar");
					 if (operation.getString("enableMenubar").equalsIgnoreCase("Y")) {
						 temp1Obj.put("value", true);
					 } else {
						 temp1Obj.put("value", false);
					 }
					 
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").getJSONArray("docViewProp").put(temp1Obj);
				}
				
				if (operation.has("enableToolbar")) {
					 JSONObject temp1Obj = createSearchFieldJSON();
					 
					 temp1Obj.remove("id");
					 temp1Obj.remove("name");
					 temp1Obj.remove("value");
					 
					 temp1Obj.put("id", "Toolbar");
					 temp1Obj.put("name", "Enable Toolbar");
					 if (operation.getString("enableToolbar").equalsIgnoreCase("Y")) {
						 temp1Obj.put("value", true);
					 } else {
						 temp1Obj.put("value", false);
					 }
					 
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").getJSONArray("docViewToolBarProp").put(temp1Obj);
					 
					 if (operation.has("enableAnnotation")) {
						 JSONObject temp2Obj = createSearchFieldJSON();
						 temp2Obj.remove("id");
						 temp2Obj.remove("name");
						 temp2Obj.remove("value");
						 
						 temp2Obj.put("id", "Annotation");
						 temp2Obj.put("name", "Enable Annotations");
						 // Annotations and printing are enabled only when the toolbar is also "Y",
						 // so enableAnnotation "Y" with enableToolbar "N" stores false.
						 if (operation.getString("enableAnnotation").equalsIgnoreCase("Y") && operation.getString("enableToolbar").equalsIgnoreCase("Y")) {
							 temp2Obj.put("value", true);
						 } else {
							 temp2Obj.put("value", false);
						 }
						 
						 searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").getJSONArray("docViewToolBarProp").put(temp2Obj);
						 
						}
					 
					 if (operation.has("enablePrint")) {
						 JSONObject temp3Obj = createSearchFieldJSON();
						 temp3Obj.remove("id");
						 temp3Obj.remove("name");
						 temp3Obj.remove("value");
						 
						 temp3Obj.put("id", "Printing");
						 temp3Obj.put("name", "Enable Printing");
						 if (operation.getString("enablePrint").equalsIgnoreCase("Y") && operation.getString("enableToolbar").equalsIgnoreCase("Y")) {
							 temp3Obj.put("value", true);
						 } else {
							 temp3Obj.put("value", false);
						 }
						 
						 searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").getJSONArray("docViewToolBarProp").put(temp3Obj);
						 
						}
				}
				
				
				if (operation.has("enableThumbnailView")) {
					 JSONObject temp1Obj = createSearchFieldJSON();
					 
					 temp1Obj.remove("id");
					 temp1Obj.remove("name");
					 temp1Obj.remove("value");
					 
					 temp1Obj.put("id", "Thumbnail");
					 temp1Obj.put("name", "Enable Thumbnails");
					 if (operation.getString("enableThumbnailView").equalsIgnoreCase("Y")) {
						 temp1Obj.put("value", true);
					 } else {
						 temp1Obj.put("value", false);
					 }
					 
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").getJSONArray("docViewProp").put(temp1Obj);
					}
				
				if (operation.has("enableNotesView")) {
					 JSONObject temp1Obj = createSearchFieldJSON();
					 
					 temp1Obj.remove("id");
					 temp1Obj.remove("name");
					 temp1Obj.remove("value");
					 
					 temp1Obj.put("id", "Notes");
					 temp1Obj.put("name", "Enable Notes");
					 if (operation.getString("enableNotesView").equalsIgnoreCase("Y")) {
						 temp1Obj.put("value", true);
					 } else {
						 temp1Obj.put("value", false);
					 }
					 
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").getJSONArray("docViewProp").put(temp1Obj);
					}
				if (operation.has("enablePropertyView")) {
					 JSONObject temp1Obj = createSearchFieldJSON();
					 
					 temp1Obj.remove("id");
					 temp1Obj.remove("name");
					 temp1Obj.remove("value");
					 
					 temp1Obj.put("id", "Property");
					 temp1Obj.put("name", "Enable Property");
					 if (operation.getString("enablePropertyView").equalsIgnoreCase("Y")) {
						 temp1Obj.put("value", true);
					 } else {
						 temp1Obj.put("value", false);
					 }
					 
					 searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").getJSONArray("docViewProp").put(temp1Obj);
					
				}
				
			}
			
		}
		
		
		// groupsAssigned comes from getGroupsAssigned, for example "G1#011110011,G5#011110011,".
		// split drops the trailing empty part, which leaves two entries. The digits between "G"
		// and "#" give the ids 1 and 5, and each id's name is looked up in PDBGROUP, with "" when
		// the group is absent. An entry without "#", or with non-numeric digits, throws.
		String[] groups = groupsAssigned.split(",");
		
		for (int indx = 0; indx < groups.length; indx++) {
			
			JSONObject tempGrpObj = createSearchFieldJSON();
			
			tempGrpObj.remove("name");
			tempGrpObj.remove("id");
			
			int grpIndex = Integer.valueOf(groups[indx].substring(1, groups[indx].indexOf('#')));
			
			tempGrpObj.put("id", grpIndex);
			tempGrpObj.put("name", getGroupNameFromId(grpIndex,con));
			
			searchConfig.getJSONObject("searchConfiguration").getJSONObject("settings").getJSONArray("groups").put(tempGrpObj);
		}
		
		return searchConfig.getJSONObject("searchConfiguration");
	}
	
	/**
	 * Looks the keyword text up in PDBDICTIONARY with a bound parameter. It returns the first
	 * matching row as AuthorizationFlag, GroupId, KeywordIndex and KeywordValue, or null when no
	 * row matches. The statement is closed on both paths, and under JDBC that also closes its
	 * result set.
	 */
	private static JSONObject getKeywordDetailsFromIndex(String keyword,  Connection con) throws JSONException, SQLException {

		PreparedStatement localStmt = null;
		ResultSet localRs = null;

		StringBuilder queryBuilder = new StringBuilder(
				"SELECT KEYWORDINDEX, GROUPINDEX, KEYWORD, AUTHORIZATIONFLAG FROM PDBDICTIONARY WHERE KEYWORD = ?");

		localStmt = con.prepareStatement(queryBuilder.toString());
		localStmt.setString(1, keyword);
		localRs = localStmt.executeQuery();

		if (localRs != null && localRs.next()) 
		{
			JSONObject tempKeywordObject = new JSONObject();

			tempKeywordObject.put("AuthorizationFlag", localRs.getString(4));

			tempKeywordObject.put("GroupId", localRs.getInt(2));

			tempKeywordObject.put("KeywordIndex", localRs.getInt(1));

			tempKeywordObject.put("KeywordValue", localRs.getString(3));

			localStmt.close();
			return tempKeywordObject;

		} 
		
		localStmt.close();
		return null;

	}
	
	/**
	 * Returns the GROUPNAME of the group with that index, or "" when no group matches, so a
	 * missing group still yields an entry with an empty name.
	 */
	private static String getGroupNameFromId(int groupIndex, Connection con) throws SQLException {
		PreparedStatement localStmt = null;
		ResultSet localRs = null;

		StringBuilder queryBuilder = new StringBuilder("SELECT GROUPNAME FROM PDBGROUP WHERE GROUPINDEX = ?");

		localStmt = con.prepareStatement(queryBuilder.toString());
		localStmt.setInt(1, groupIndex);

		localRs = localStmt.executeQuery();

		if (localRs != null && localRs.next()) {
			String groupName = localRs.getString(1);
			localStmt.close();
			return groupName;
		} else {
			localStmt.close();
			return "";
		}
	}
	
	/**
	 * Lists the fields of data class DataDefIndex by joining PDBDataDefinition, PDBDataFieldsTable
	 * and PDBglobalindex. Each row becomes an object with DataDefName, an int DataFieldIndex,
	 * DataFieldName, DataFieldType and Pickable. Rows keep the order the database returns, and
	 * that order becomes the order of dataClassFields. An unknown class gives an empty array.
	 */
	private static JSONArray getDataClassFields(String DataClassName, Integer DataDefIndex,String strDatabaseType,Connection con) throws SQLException, JSONException {

		PreparedStatement localStmt = null;
		ResultSet loclaRs = null;

		StringBuilder queryBuilder = new StringBuilder(
				"SELECT a.DataDefName, a.DataDefComment, c.DataFieldIndex, c.DataFieldName, c.DataFieldType, c.DataFieldlength, b.FieldAttribute, c.GlobalOrDataFlag, b.UsefulInfoFlag, c.Pickable "
						+ "FROM PDBDataDefinition a , PDBDataFieldsTable b , PDBglobalindex c "
						+ "WHERE a.DataDefIndex = b.DataDefIndex AND b.DatafieldIndex = c.DatafieldIndex AND a.DataDefIndex = ? ");

		localStmt = con.prepareStatement(queryBuilder.toString());
		localStmt.setInt(1, DataDefIndex);
		loclaRs = localStmt.executeQuery();

		JSONArray dataFields = new JSONArray();

		if (loclaRs != null) {

			while (loclaRs.next()) {
				JSONObject dataFieldObj = new JSONObject();

				dataFieldObj.put("DataDefName", loclaRs.getString(1));
				dataFieldObj.put("DataFieldIndex", loclaRs.getInt(3));
				dataFieldObj.put("DataFieldName", loclaRs.getString(4));
				dataFieldObj.put("DataFieldType", loclaRs.getString(5));
				dataFieldObj.put("Pickable", loclaRs.getString(10));

				dataFields.put(dataFieldObj);
			}
		}

		localStmt.close();
		return dataFields;

	}
	
	/**
	 * Reads the Pickable flag of one global index field; a field no longer listed gets none.
	 */
	private static JSONObject getGlobalIndexProperty(Integer DataDefIndex,String strDatabaseType,Connection con) throws SQLException, JSONException {

		PreparedStatement localStmt = null;
		ResultSet localRs = null;

		StringBuilder queryBuilder = new StringBuilder(
				"SELECT Pickable FROM PDBglobalindex WHERE DataFieldIndex = ? ");

		localStmt = con.prepareStatement(queryBuilder.toString());
		// The parameter is bound to DataFieldIndex, so the caller passes a field index, as
		// createSearchConfiguration does with the criterion's id segment.
		localStmt.setInt(1, DataDefIndex);
		localRs = localStmt.executeQuery();

		JSONObject dataFieldObj = new JSONObject();

		if (localRs != null && localRs.next()) {

			dataFieldObj.put("Pickable", localRs.getString(1));
		}

		if (localStmt != null)
			localStmt.close();

		if (localRs != null)
			localRs.close();

		return dataFieldObj;

	}
	
	/**
	 * Reads type from either result shape of processSearchString: the searchConfig member of a
	 * saved criterion, or the searchConfiguration member of a configuration.
	 * createSearchConfiguration also calls it on its own template-wrapped object. Any other shape
	 * throws JSONException.
	 */
	private static String getConfigType(String config) throws JSONException {
		
		JSONObject temp = new JSONObject(config);

		if (temp.has("searchConfig")) {
			
			return temp.getJSONObject("searchConfig").getString("type");
		} else {

			return temp.getJSONObject("searchConfiguration").getString("type");
		}
	}
	
	/**
	 * Converts dd/MM/yyyy to MM/dd/yyyy by way of yyyy-MM-dd. For example, "05/03/2021" becomes
	 * "2021-03-05" and then "03/05/2021". An empty range bound gives "". Other unparseable input
	 * throws ParseException.
	 */
	private static String getDateInXMLSchemaFormat(String date) throws ParseException 
	{
		if (date.equals(""))
			return "";
		// SimpleDateFormat parses leniently by default, so an out-of-range day such as
		// "32/01/2021" rolls over to 1 February instead of failing.
		SimpleDateFormat	ft1 =  new SimpleDateFormat("dd/MM/yyyy");
		Date dt1 = ft1.parse(date);
		SimpleDateFormat	ft2 =  new SimpleDateFormat("yyyy-MM-dd");
		
		return dateWithOutTime(ft2.format(dt1));

	}
	
	/**
	 * Turns a yyyy-MM-dd style string into MM/dd/yyyy, so "2021-3-5" becomes "03/05/2021". The
	 * year goes through Integer.parseInt, so leading zeros vanish ("0099" gives "99"). A day
	 * longer than two characters is cut to two, so "2021-03-05T10:15" gives "03/05/2021". Null or
	 * empty input returns "", and fewer than three "-" tokens throws NoSuchElementException.
	 */
	public static String dateWithOutTime(String ipDate) 
	{
		
		String OutputDate = "";
		String day = "";
		String month = "";
		String year = "";
		
		if (ipDate != null && !ipDate.isEmpty()) 
		{
			StringTokenizer stFirst1 = new StringTokenizer(ipDate, "-");
			year = Integer.parseInt(stFirst1.nextToken()) + "";
			month = stFirst1.nextToken();
			day = stFirst1.nextToken();

			if (day.length() == 1) {
				day = "0" + day;
			}
			if (day.length() > 2) {
				day = day.substring(0, 2);
			}
			if (month.length() == 1) {
				month = "0" + month;
			}
			
			OutputDate = month + "/" + day + "/" + year;

			
		}
		return OutputDate;
	}	
	
	/**
	 * Builds the new ACL from the folder's ACL. Each entry starting with "G" keeps its group id
	 * and gets the rights 011110011. G1 is prepended with no rights when it is absent.
	 * An empty ACL or one with no group entries yields "G1#011110011,".
	 */
	private static String getGroupsAssigned(int folderIndex, Connection con) throws SQLException {
		PreparedStatement localStmt = null;
		ResultSet localRs = null;

		StringBuilder queryBuilder = new StringBuilder("SELECT ACL FROM PDBFolder WHERE FolderIndex = ? ");

		localStmt = con.prepareStatement(queryBuilder.toString());
		localStmt.setInt(1, folderIndex);
		localRs = localStmt.executeQuery();

		if (localRs != null) {
			localRs.next();

			String finalRights = "";
			
			if (localRs.getString(1) != null && !localRs.getString(1).equalsIgnoreCase("")) {
				
				// The ACL is a comma-separated list. Every entry starting with "G" keeps its text
				// up to and including the first "#", and other entries are dropped. For
				// "G5#111,U3#222" the rights become "G5#011110011,", and because G1 is absent the
				// method returns "G1#000000000,G5#011110011,".
				String[] rightsAssigned = localRs.getString(1).split(",");
				
				Boolean flag = false;
				for (int idx = 0; idx < rightsAssigned.length; idx++) {
					
					// Both the prefix test and the G1 test ignore case, so "g5#..." counts as a
					// group entry and "g1#..." stops G1 from being prepended.
					if (rightsAssigned[idx].substring(0, 1).equalsIgnoreCase("G")) {
						finalRights += rightsAssigned[idx].substring(0, rightsAssigned[idx].indexOf('#') + 1) + "011110011,";
						
						if (rightsAssigned[idx].substring(0, rightsAssigned[idx].indexOf('#')).equalsIgnoreCase("G1")) {
							flag = true;
						}
					}
				}
				
				if (!finalRights.equalsIgnoreCase("")) {
					
					if (!flag) {
						
						if (localStmt != null) {
							localStmt.close();
						}
						
						if (localRs != null) {
							localRs.close();
						}
						
						return "G1#000000000," + finalRights;
						
					} else {
						
						if (localStmt != null) {
							localStmt.close();
						}
						
						if (localRs != null) {
							localRs.close();
						}
						
						return finalRights;
					}
				}
			}
			
			return "G1#011110011,";
			
		} else {
			return "G1#011110011,";
		}
		
	}
	
	/**
	 * Runs the whole conversion on one connection. It first finds the SYSTEM_CONFIG data class,
	 * then the ids of its criterion fields, and returns quietly when the class or its type, XML or
	 * category field is missing. It then processes every search row of the class's DDT table,
	 * writing status rows to PDBUpdateStatus before and after each one. The first exception ends
	 * the run and propagates to the caller.
	 */
	public static void updateSearchString(String strDatabaseType, Connection connection) throws Exception 
	{
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		PreparedStatement pstmtConfigValue = null;
		int systemConfigDCId = -1;
		int criterionNameFieldId = -1;
		int criterionTypeDCFieldId = -1;
		int criterionCategoryDCFieldId = -1;
		int configXMLId = -1;
		String foldDocFlag = null;
		int foldDocIndex = -1;
		String criterionTypeDCFieldValue = null;
		String configXMLDCFieldValue = null;
		String criterionNameFieldValue = null;
		
		StringBuilder queryBuilder = null;
		
		queryBuilder = new StringBuilder("SELECT DataDefIndex FROM PDBDataDefinition WHERE ");
		// On mssql the name is compared as stored; elsewhere UPPER makes the match against
		// "SYSTEM_CONFIG" case-insensitive. If several definitions match, the last row read wins.
		if(strDatabaseType.equalsIgnoreCase("mssql")){
			queryBuilder.append(" DataDefName ");}else{
				queryBuilder.append(" UPPER( DataDefName ) ");}
		queryBuilder.append( " = ?" );
		
		pstmt = connection.prepareStatement(queryBuilder.toString());
		
		pstmt.setString(1,"SYSTEM_CONFIG");
		
		rs = pstmt.executeQuery();
		
		if (rs != null) 
		{
			while( rs.next() )
			{
				systemConfigDCId = rs.getInt(1);
			}
			
			rs.close();
			
			rs = null;
		}
		
		pstmt.close(); pstmt = null;
		
		if( systemConfigDCId > -1 )
		{
			// The four fields are told apart only by their position in ascending DataFieldIndex
			// order, not by name. The first row is taken as CRITERIONNAME, then CRITERIONTYPE,
			// CRITERIONCATEGORY and CONFIGXML, so the field indexes must have been allocated in
			// that order. Each missing row leaves the later ids at -1.
			queryBuilder = new StringBuilder("SELECT A.DataFieldIndex FROM PDBGlobalIndex A, PDBDataFieldsTable B "
					+ "WHERE A.DataFieldIndex = B.DataFieldIndex AND B.DataDefIndex = ? "
					+ "AND UPPER( DataFieldName ) IN  ( 'CRITERIONTYPE' , 'CRITERIONCATEGORY' , 'CONFIGXML', 'CRITERIONNAME' ) ORDER BY DATAFIELDINDEX");
			pstmt = connection.prepareStatement(queryBuilder.toString());
			
			pstmt.setInt(1, systemConfigDCId);
			
			rs = pstmt.executeQuery();
			
			if (rs != null) 
			{
				int i = 0;
				
				while( rs.next() )
				{
					++i;
					
					if( i == 1 )
					{
						criterionNameFieldId = rs.getInt(1);
					}
					else if( i == 2 )
					{
						criterionTypeDCFieldId = rs.getInt(1);
					}
					else if( i == 3 )
					{
						criterionCategoryDCFieldId = rs.getInt(1);
					}
					else if( i == 4 )
					{
						configXMLId = rs.getInt(1);
					}
				}
				
				rs.close();
				
				rs = null;
			}
			
			pstmt.close(); pstmt = null;
			
			// With fewer than four rows, at least configXMLId stays -1, so reaching the next query
			// means all four ids were set.
			if( criterionTypeDCFieldId == -1 || configXMLId == -1 || criterionCategoryDCFieldId == -1)
			{
				return;
			}

			// The DDT table and its Field_<id> columns are named from the ids read above, and only
			// the filter values are bound as parameters. The filter takes rows of category SEARCH
			// whose type is CONFIGURATION, CRITERIA or CRITERION; on databases other than mssql
			// both sides are upper-cased. Rewritten rows get types such as "SearchConfiguration -
			// Document" and categories "Search" or "SaveSearch", so on those databases they no
			// longer match and a rerun skips them.
			queryBuilder = new StringBuilder("SELECT FoldDocIndex, FoldDocFlag, Field_" + criterionTypeDCFieldId + ", Field_" + configXMLId + ", Field_" + criterionNameFieldId + " FROM DDT_" + systemConfigDCId + " WHERE ");
			
			if(strDatabaseType.equalsIgnoreCase("mssql")){
				queryBuilder.append(" Field_" + criterionCategoryDCFieldId + " = ? AND ");
				queryBuilder.append(" (Field_" + criterionTypeDCFieldId + " = ? OR ");
				queryBuilder.append(" Field_" + criterionTypeDCFieldId + " = ? OR ");
				queryBuilder.append(" Field_" + criterionTypeDCFieldId + " = ?)");
			}else{
				queryBuilder.append(" UPPER(Field_" + criterionCategoryDCFieldId + ") = ? AND ");
				queryBuilder.append(" (UPPER(Field_" + criterionTypeDCFieldId + ") = ? OR ");
				queryBuilder.append(" UPPER(Field_" + criterionTypeDCFieldId + ") = ? OR ");
				queryBuilder.append(" UPPER(Field_" + criterionTypeDCFieldId + ") = ?)");
			}
			pstmt = connection.prepareStatement(queryBuilder.toString());
			pstmt.setString( 1,"SEARCH");
			pstmt.setString( 2,"CONFIGURATION");
			pstmt.setString( 3,"CRITERIA");
			pstmt.setString( 4,"CRITERION");
			
			rs = pstmt.executeQuery();
			
			if( rs != null )
			{
				while( rs.next() )
				{
					foldDocIndex = rs.getInt(1);
					
					// The trimmed flag is bound in every later update of this row and written into
					// the status messages.
					foldDocFlag = rs.getString(2).trim().replace("'","\'");
					
					criterionTypeDCFieldValue = rs.getString(3);
					
					configXMLDCFieldValue = "";
					
					criterionNameFieldValue = rs.getString(5);
					
					// Default searches are renamed before conversion: in the criterion name field
					// of this row, and in the PDBFOLDER row with the same index, but only while
					// that folder still carries the old name. Both updates are keyed by this row's
					// flag and index. The XML itself keeps the old name, and
					// createSearchConfiguration maps it the same way.
					if ("Default Document Search".equals(criterionNameFieldValue) || "Default Folder Search".equals(criterionNameFieldValue)) {
						
						pstmtConfigValue = connection.prepareStatement("UPDATE DDT_"+ systemConfigDCId +" SET Field_" + criterionNameFieldId + " = ? "
								+ "WHERE FoldDocFlag = ?  AND FoldDocIndex = ?");
						
						if("Default Document Search".equals(criterionNameFieldValue)){
							pstmtConfigValue.setString(1,"Document Search");
						}else if("Default Folder Search".equals(criterionNameFieldValue)){
							pstmtConfigValue.setString(1,"Folder Search");
						}
						pstmtConfigValue.setString(2,foldDocFlag);
						
						pstmtConfigValue.setInt(3,foldDocIndex);
						
						pstmtConfigValue.executeUpdate();
						
						pstmtConfigValue.close(); 
						
						pstmtConfigValue = null;
						
						pstmtConfigValue = connection.prepareStatement("UPDATE PDBFOLDER SET Name = ? "
								+ "WHERE Name=? AND FolderIndex = ?");
						
						if("Default Document Search".equals(criterionNameFieldValue)){
							pstmtConfigValue.setString(1,"Document Search");
							pstmtConfigValue.setString(2,"Default Document Search");
						}else if("Default Folder Search".equals(criterionNameFieldValue)){
							pstmtConfigValue.setString(1,"Folder Search");
							pstmtConfigValue.setString(2,"Default Folder Search");
						}
						
						pstmtConfigValue.setInt(3,foldDocIndex);
						
						pstmtConfigValue.executeUpdate();
						
						pstmtConfigValue.close(); 
						
						pstmtConfigValue = null;
						
					}
					
					
					// The ACL is rebuilt before any status row is written, but it is written back
					// to PDBFOLDER only after the XML update succeeds.
					String groupsAssigned = getGroupsAssigned(foldDocIndex, connection);
					
					// The status insert differs per database: mssql supplies no id column, while
					// oracle and postgres take the next value of the UpdateStatusId sequence.
					if (strDatabaseType.equalsIgnoreCase("mssql")) {

						pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values ('SEARCH',?,getdate(),getdate(),'UPDATING')");

					} else if (strDatabaseType.equalsIgnoreCase("oracle")) {

						pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values (UpdateStatusId.NextVal, 'SEARCH',?,SYSDATE,SYSDATE,'UPDATING')");

					} else if (strDatabaseType.equalsIgnoreCase("postgres")) {

						pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values (NextVal('UpdateStatusId'), 'SEARCH',?,now(),now(),'UPDATING')");
					}
					
					pstmtConfigValue.setString(1, "Before updating for FoldDocFlag = "+foldDocFlag+" AND FoldDocIndex = "+foldDocIndex);
					pstmtConfigValue.execute();
					pstmtConfigValue.close(); pstmtConfigValue = null;
		
					StringBuffer buffer = new StringBuffer();
					
					// Postgres returns the XML as an ASCII stream, read in 1024-byte chunks; other
					// databases use a character stream, read in 512-character chunks. Calling
					// wasNull after the getter detects a NULL column, and a NULL leaves the buffer
					// empty.
					if( strDatabaseType.equalsIgnoreCase("postgres") )
					{
						InputStream fin = rs.getAsciiStream("Field_" + configXMLId);
						
						byte[] text = null;
						
						if ( rs.wasNull() == false ) 
						{
							while( true )
							{
								text = new byte[1024];
								
								int size = fin.read(text);
								
								if( size == -1 )
								{
									break;
								}
								
								// Each chunk is decoded with the platform default charset, using
								// only the size bytes actually read.
								buffer.append(new String(text,0,size));
							}
						}
						
						if (fin != null)
							fin.close();
					}
					else
					{
						Reader fin = rs.getCharacterStream("FIELD_" + configXMLId);
						
						char[] text = null;
						
						if ( rs.wasNull() == false ) 
						{
							while( true )
							{
								text = new char[512];
								
								int size = fin.read(text);
								
								if( size == -1 )
								{
									break;
								}
								
								buffer.append(new String(text,0,size));
							}
						}
						
						if (fin != null)
							fin.close();
					}
					
					configXMLDCFieldValue = buffer.toString();
					
					// The criterion type picks the output shape: "Configuration" gives a single
					// configuration, and anything else gives search plus output configuration. A null
					// stored XML gives an empty result.
					String updatedConfigXMLDCFieldValue = "".equals(configXMLDCFieldValue) ? "" : processSearchString(criterionTypeDCFieldValue, configXMLDCFieldValue,foldDocIndex,groupsAssigned,strDatabaseType,connection);
					
					// The type label comes from the converted JSON, for example "Document", and is
					// reused for both the row's criterion type and the folder comment.
					String configType = "".equals(updatedConfigXMLDCFieldValue) ? "" : getConfigType(updatedConfigXMLDCFieldValue);
					
					// A NULL or empty stored XML is only logged as already updated, and its row
					// and folder are left as they are.
					if( "".equals( updatedConfigXMLDCFieldValue ) )
					{
						
						if( strDatabaseType.equalsIgnoreCase("mssql")){
							
							pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values ('SEARCH', ? ,getdate(),getdate(),'ALREADY UPDATED')");
							
						}else if( strDatabaseType.equalsIgnoreCase("oracle")){
							
							pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values (UpdateStatusId.NextVal, 'SEARCH',?, SYSDATE,SYSDATE,'ALREADY UPDATED')");
						}
						else if(strDatabaseType.equalsIgnoreCase("postgres")){
							
							pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values (NextVal('UpdateStatusId'), 'SEARCH',?,now(),now(),'ALREADY UPDATED')");
						}
						
						pstmtConfigValue.setString(1, "Already updated for FoldDocFlag = "+foldDocFlag+" AND FoldDocIndex = "+foldDocIndex);
						pstmtConfigValue.execute();
						pstmtConfigValue.close(); pstmtConfigValue = null;
						continue;
					}
					
					// A single update writes the JSON, the new type label and the new category
					// back to the row identified by FoldDocFlag and FoldDocIndex.
					pstmtConfigValue = connection.prepareStatement("UPDATE DDT_"+ systemConfigDCId +" SET Field_" + configXMLId + " = ?, Field_"+criterionTypeDCFieldId+" = ?,"
							+ " Field_"+criterionCategoryDCFieldId+" = ? "
							+ "WHERE FoldDocFlag = ?  AND FoldDocIndex = ?");
					
					// If XML is null then update with null only and not space
					if(!updatedConfigXMLDCFieldValue.equals("") && !updatedConfigXMLDCFieldValue.equals(JTSConstant.Char22)){
						
						// mssql takes the JSON as a plain string parameter; other databases
						// receive it through a character stream of the string's length.
						if(strDatabaseType.equalsIgnoreCase("mssql")){
							pstmtConfigValue.setString(1,updatedConfigXMLDCFieldValue);
						}else{
							pstmtConfigValue.setCharacterStream(1,new StringReader(updatedConfigXMLDCFieldValue),updatedConfigXMLDCFieldValue.length());
						}
					}else{
						pstmtConfigValue.setNull(1,Types.LONGVARCHAR);
					}
					// A "Configuration" row becomes type "SearchConfiguration - <type>" in
					// category "Search". Every other criterion becomes "SaveSearchCreteria -
					// <type>" in category "SaveSearch", for example "SaveSearchCreteria -
					// Document".
					if( criterionTypeDCFieldValue.equalsIgnoreCase( "Configuration" ) )
					{
						pstmtConfigValue.setString(2,"SearchConfiguration - "+configType);
						pstmtConfigValue.setString(3,"Search");
					}
					else
					{
						pstmtConfigValue.setString(2,"SaveSearchCreteria - "+configType);
						pstmtConfigValue.setString(3,"SaveSearch");
					}
					
					pstmtConfigValue.setString(4,foldDocFlag);
					
					pstmtConfigValue.setInt(5,foldDocIndex);
					
					pstmtConfigValue.executeUpdate();
					
					pstmtConfigValue.close(); 
					
					pstmtConfigValue = null;
					
					if (strDatabaseType.equalsIgnoreCase("mssql")) {

						pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values ('SEARCH',?,getdate(),getdate(),'UPDATED')");
						pstmtConfigValue.setString(1, "After updating for FoldDocFlag="+foldDocFlag+" AND FoldDocIndex ="+foldDocIndex);

					} else if (strDatabaseType.equalsIgnoreCase("oracle")) {

						pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values (UpdateStatusId.NextVal, 'SEARCH',?,SYSDATE,SYSDATE,'UPDATED')");
						pstmtConfigValue.setString(1, "After updating for FoldDocFlag="+foldDocFlag+" AND FoldDocIndex ="+foldDocIndex);

					} else if (strDatabaseType.equalsIgnoreCase("postgres")) {

						pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values (NextVal('UpdateStatusId'), 'SEARCH',?,now(),now(),'UPDATED')");
						pstmtConfigValue.setString(1, "After updating for FoldDocFlag="+foldDocFlag+" AND FoldDocIndex ="+foldDocIndex);
					}
					
					pstmtConfigValue.execute();
					pstmtConfigValue.close(); pstmtConfigValue = null;
					
					// Oracle's folder table uses the column Commnt, and other databases use
					// Comment. The folder gets the same label as the row's type, plus the ACL from
					// getGroupsAssigned.
					if (strDatabaseType.equalsIgnoreCase("oracle")) {
						pstmtConfigValue = connection.prepareStatement("UPDATE PDBFOLDER SET Commnt = ?, ACL = ? WHERE FolderIndex = ? ");
						
					} else {
						
						pstmtConfigValue = connection.prepareStatement("UPDATE PDBFOLDER SET Comment = ?, ACL = ? WHERE FolderIndex = ? ");
					}
					
					if (criterionTypeDCFieldValue.equalsIgnoreCase("Configuration")) {
						
						pstmtConfigValue.setString(1,"SearchConfiguration - "+configType);
					} else {
						
						pstmtConfigValue.setString(1,"SaveSearchCreteria - "+configType);
					}
					
					pstmtConfigValue.setString(2,groupsAssigned);
					pstmtConfigValue.setInt(3,foldDocIndex);
					pstmtConfigValue.executeUpdate();
					
					pstmtConfigValue.close(); 
					pstmtConfigValue = null;
					
				}
			}
			
			rs.close(); 
			rs = null;
		}

		// pstmt still holds the row query at this point, so this closes it; the per-row statements
		// were each closed right after use.
		if( pstmt != null )
		{
			pstmt.close(); 
			pstmt = null;
		}
		
	}
}
