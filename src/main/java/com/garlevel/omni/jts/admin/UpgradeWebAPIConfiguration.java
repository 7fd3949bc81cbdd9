/*
 * Moves the web API application settings from two XML files into database rows as part of a
 * cabinet upgrade. createWebApiConfiguration reads ApplicationConfiguration.xml and Criteria.xml
 * and builds one JSON object for each application that belongs to the cabinet, looking up data
 * class indexes along the way. updateWebAPIConfiguration takes that array and, for each entry,
 * writes an UPDATING status row, creates a folder under System_Criteria, inserts a data class row
 * holding the serialized JSON, and writes an UPDATED status row. The SQL text and parameter
 * positions are chosen separately for mssql, oracle and postgres. upgrade is the entry point and
 * turns any exception into a JTSException.
 */
package com.garlevel.omni.jts.admin;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.DISSecurity.BlowFish;
import com.garlevel.DISSecurity.DISSecurity;
import com.garlevel.DISSecurity.EncodeImage;
import com.garlevel.encryption.DataEncryption;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.OmniConfigLocator;
import com.garlevel.omni.jts.upgrade.UpgradeJTSCabinet;

import java.io.File;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang.math.NumberUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Works through static methods only, so one instance holds no state between upgrade calls;
 * everything passes through the Connection and local variables.
 */
public class UpgradeWebAPIConfiguration implements UpgradeJTSCabinet {

	/**
	 * A step of AdminService.UpgradeCabinet: runs updateWebAPIConfiguration for the cabinet's
	 * database type; a failure answers -1001.
	 */
	public String upgrade(Connection con, String dataCabinetName) throws JTSException {
		// The database type comes from the cabinet's connection info and is trimmed because the
		// comparisons below use equalsIgnoreCase against the exact words mssql, oracle and
		// postgres.
		String databaseType = new ConnectionHandler(dataCabinetName).dbInfo.DatabaseType.trim();
		try {
			updateWebAPIConfiguration(databaseType, con);
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(dataCabinetName, null, "", e);
			throw new JTSException(-1001, e.getMessage());
		}
		return "";
	}
	
	/**
	 * Builds the configuration array first and then reads three things from the database: the
	 * SYSTEM_CONFIG data class index, the System_Criteria parent folder and four field indexes. It
	 * writes only when all of them are found. For each application it runs a status insert, a
	 * folder insert, a data class row insert and a second status insert, all through the caller's
	 * connection.
	 */
	public static void updateWebAPIConfiguration(String strDatabaseType, Connection connection) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		int systemConfigDCId = -1;
		int criterionTypeDCFieldId = -1;
		int criterionName = -1;
		int criterionCategoryDCFieldId = -1;
		int configXMLId = -1;
		PreparedStatement pstmtConfigValue = null;
		
		// The XML files are parsed and data class names resolved here, before any check below, so
		// a missing file or element fails the upgrade even when SYSTEM_CONFIG turns out to be
		// absent.
		JSONArray arrWebApiConfiguration = createWebApiConfiguration(strDatabaseType, connection);
			
		StringBuilder queryBuilder = new StringBuilder("SELECT DataDefIndex FROM PDBDataDefinition WHERE ");
		// On non-mssql databases the stored name is uppercased before comparison. The bound value
		// SYSTEM_CONFIG is already uppercase, so both sides match whatever case the name was
		// stored in.
		if (strDatabaseType.equalsIgnoreCase("mssql")) 
			queryBuilder.append(" DataDefName ");
		else
			queryBuilder.append(" UPPER( DataDefName ) ");
			
		queryBuilder.append(" = ?");
		
		pstmt = connection.prepareStatement(queryBuilder.toString());
		pstmt.setString(1, "SYSTEM_CONFIG");
		rs = pstmt.executeQuery();
		
		if (rs != null) {
			// If several rows match, the loop keeps the last index. If none match, the value stays
			// -1 and the guard further down skips all writes.
			while (rs.next()) {
				systemConfigDCId = rs.getInt(1);
			}
			rs.close();
			rs = null;
		}
		pstmt.close();
		pstmt = null;
		
		// Stays 0 when no System_Criteria folder exists, and 0 is then used as the parent of every
		// new folder.
		int parentFolderIdx = 0;
		
		queryBuilder = new StringBuilder("SELECT FolderIndex FROM PDBFolder WHERE Name = ?");
		pstmt = connection.prepareStatement(queryBuilder.toString());
		pstmt.setString(1, "System_Criteria");
		rs = pstmt.executeQuery();
		
		if (rs != null) {
			while (rs.next()) {
				parentFolderIdx = rs.getInt(1);
			}
			rs.close();
			rs = null;
		}
		pstmt.close();
		pstmt = null;
		
		// Nothing is written at all unless the SYSTEM_CONFIG data class was found.
		if(systemConfigDCId > -1){
			queryBuilder = new StringBuilder("SELECT A.DataFieldIndex FROM PDBGlobalIndex A, PDBDataFieldsTable B "
					+ "WHERE A.DataFieldIndex = B.DataFieldIndex "
					+ "AND B.DataDefIndex = ? "); 
			// UPPER on the field name makes the IN list match regardless of stored case. The ORDER
			// BY fixes the order in which the loop below assigns the indexes.
			queryBuilder.append(" AND UPPER( DataFieldName ) IN ");
			queryBuilder.append(" ( 'CRITERIONNAME', 'CRITERIONTYPE' , 'CRITERIONCATEGORY' , 'CONFIGXML' ) ");
			queryBuilder.append("ORDER BY DATAFIELDINDEX");
			
			pstmt = connection.prepareStatement(queryBuilder.toString());
			pstmt.setInt(1, systemConfigDCId );
			rs =pstmt.executeQuery();
			
			if (rs != null) {
				// Each id is taken by row position, not by name. The first, second, third and
				// fourth rows become name, type, category and config XML. The match is right only
				// when the fields' DataFieldIndex values ascend in that same order.
				int i = 0;
				while (rs.next()) {
					++i;
					if( i == 1) {
						criterionName = rs.getInt(1);
					}else if(i == 2) {
						criterionTypeDCFieldId = rs.getInt(1);
					}else if(i == 3) {
						criterionCategoryDCFieldId = rs.getInt(1);
					}else if(i == 4) {
						configXMLId = rs.getInt(1);
					}
				}
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;
			
			// Fewer than four matching rows leave at least one id at -1, and the method returns
			// without inserting anything.
			if( criterionName == -1 || criterionTypeDCFieldId == -1 || configXMLId == -1 || criterionCategoryDCFieldId == -1 )
				return;
						
			for (int i = 0; i < arrWebApiConfiguration.length(); i++) {
				JSONObject confg = (JSONObject) arrWebApiConfiguration.get(i);
				
				// Both keys were always put by createWebApiConfiguration. configType here is the
				// normalized value, so opconfig, omniprocess and createFileTool all arrive as
				// Omniprocess.
				String applicationName = confg.getJSONObject("webApiConfiguration").getJSONObject("configurationSettings").getString("applicationName");
				String configType = confg.getJSONObject("webApiConfiguration").getJSONObject("searchCriteria").getString("configType");
				
				// A database type outside these three leaves the statement null, so setString
				// below throws a NullPointerException. upgrade reports that as -1001.
				if(strDatabaseType.equalsIgnoreCase("mssql")) {
					pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values ('WEBAPI',?,getdate(),getdate(),'UPDATING')");
				} else if(strDatabaseType.equalsIgnoreCase("oracle")) {
					pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values (UpdateStatusId.NextVal, 'WEBAPI',?,SYSDATE,SYSDATE,'UPDATING')");
				} else if(strDatabaseType.equalsIgnoreCase("postgres")){
					pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values (NextVal('UpdateStatusId'), 'WEBAPI',?,now(),now(),'UPDATING')");
				}
				pstmtConfigValue.setString(1, "Before updating for Application = " + applicationName);
				pstmtConfigValue.execute();
				pstmtConfigValue.close();
				pstmtConfigValue = null;
				
				Date date = new Date();
				String currDate = "";
				String expiryDateTime = "";
				String query = "";
				long folderIdx = -1;
				
				// The current time and an expiry 100 years later are formatted in the text form
				// each database accepts for a string bound to a date column. Oracle gets day,
				// abbreviated month and year with no time part. Postgres text is converted by
				// TO_TIMESTAMP inside the statement.
				if(strDatabaseType.equalsIgnoreCase("mssql")) {
					DateFormat dtFormat1 = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss");
					currDate = dtFormat1.format(date).trim();
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date); // Using today's date
					calendar.add(Calendar.YEAR, 100);
					expiryDateTime = dtFormat1.format(calendar.getTime());
					
					// This insert has 35 columns and no FolderIndex, so the database assigns the
					// index. That is why mssql reads it back by name after the insert.
					query = "insert into PDBFolder (ParentFolderIndex, Name, Owner, CreatedDatetime, RevisedDateTime, AccessedDateTime,"
							+ "DataDefinitionIndex, AccessType, ImageVolumeIndex, FolderType, FolderLock, LockByUser, "
							+ "Location, DeletedDateTime, EnableVersion,ExpiryDateTime, Comment, UseFulData, ACL, "
							+ "FinalizedFlag, FinalizedDateTime, FinalizedBy, ACLMoreFlag, MainGroupId, EnableFTS,"
							+ "LockMessage, FolderLevel, Hierarchy, OwnerInheritance, EnableSecure, RevisedBy, OwnerType, ESTimeStamp, "
							+ "ESIndexTime,ESFlag) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
							;
				}else if(strDatabaseType.equalsIgnoreCase("oracle")) {
					DateFormat dtFormat1 = new SimpleDateFormat("dd-MMM-yyyy");
					currDate = dtFormat1.format(date).trim();
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date); // Using today's date
					calendar.add(Calendar.YEAR, 100); 
					expiryDateTime = dtFormat1.format(calendar.getTime());
				
					
					// Oracle lists no Hierarchy column but adds FOLDERINDEX last, still 35
					// parameters. Every parameter from 28 on therefore sits one position earlier
					// than in the mssql and postgres lists.
					query = "insert into PDBFolder (PARENTFOLDERINDEX, NAME, OWNER, CREATEDDATETIME, REVISEDDATETIME, ACCESSEDDATETIME,"
							+ "DATADEFINITIONINDEX, ACCESSTYPE, IMAGEVOLUMEINDEX, FOLDERTYPE, FOLDERLOCK, LOCKBYUSER, "
							+ "LOCATION, DELETEDDATETIME, ENABLEVERSION,EXPIRYDATETIME, COMMNT, USEFULDATA, ACL, "
							+ "FINALIZEDFLAG, FINALIZEDDATETIME, FINALIZEDBY, ACLMOREFLAG, MAINGROUPID, ENABLEFTS,"
							+ "LOCKMESSAGE, FOLDERLEVEL, OWNERINHERITANCE, ENABLESECURE, REVISEDBY, OWNERTYPE, ESTIMESTAMP, "
							+ "ESINDEXTIME, ESFLAG, FOLDERINDEX) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
							;
				}else if(strDatabaseType.equalsIgnoreCase("postgres")) {
					DateFormat dtFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					currDate = dtFormat1.format(date).trim();
					
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(date); // Using today's date
					calendar.add(Calendar.YEAR, 100); 
					expiryDateTime = dtFormat1.format(calendar.getTime());
				
					
					// Postgres has all 35 mssql columns plus FOLDERINDEX, 36 parameters in all.
					// Each date placeholder is wrapped in TO_TIMESTAMP with the same pattern that
					// dtFormat1 produces.
					query = "insert into PDBFolder (ParentFolderIndex, Name, Owner, CreatedDatetime, RevisedDateTime, AccessedDateTime,"
							+ "DataDefinitionIndex, AccessType, ImageVolumeIndex, FolderType, FolderLock, LockByUser, "
							+ "Location, DeletedDateTime, EnableVersion,ExpiryDateTime, Comment, UseFulData, ACL, "
							+ "FinalizedFlag, FinalizedDateTime, FinalizedBy, ACLMoreFlag, MainGroupId, EnableFTS,"
							+ "LockMessage, FolderLevel, Hierarchy, OwnerInheritance, EnableSecure, RevisedBy, OwnerType, ESTimeStamp, "
							+ "ESIndexTime,ESFlag, FOLDERINDEX) values (?, ?, ?, TO_TIMESTAMP(? , 'YYYY-MM-DD HH24:MI:SS')::timestamp without time zone, TO_TIMESTAMP(? , 'YYYY-MM-DD HH24:MI:SS')::timestamp without time zone,"
							+ "TO_TIMESTAMP(? , 'YYYY-MM-DD HH24:MI:SS')::timestamp without time zone, ?, ?, ?, ?, ?, ?, ?, TO_TIMESTAMP(? , 'YYYY-MM-DD HH24:MI:SS')::timestamp without time zone, ?, TO_TIMESTAMP(? , 'YYYY-MM-DD HH24:MI:SS')::timestamp without time zone,"
							+ "?, ?, ?, ?, TO_TIMESTAMP(? , 'YYYY-MM-DD HH24:MI:SS')::timestamp without time zone, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, TO_TIMESTAMP(? , 'YYYY-MM-DD HH24:MI:SS')::timestamp without time zone, ?, ?, ?)"
							;
				}
				
				pstmtConfigValue = connection.prepareStatement(query);

				// Parameters 1 to 27 name the same columns in all three statements, so they are
				// bound once for every database type.
				pstmtConfigValue.setInt(1, parentFolderIdx);// ParentFolderIndex

				pstmtConfigValue.setString(2, applicationName);// Name
				pstmtConfigValue.setInt(3, 1);// Owner
				pstmtConfigValue.setString(4, currDate);// Created datetime
				pstmtConfigValue.setString(5, currDate);// revised date time
				pstmtConfigValue.setString(6, currDate);// access date time
				pstmtConfigValue.setInt(7, systemConfigDCId);// dataDefinitionIndex
				pstmtConfigValue.setString(8, "S");// access type
				pstmtConfigValue.setInt(9, 1);// image volume index
				pstmtConfigValue.setString(10, "W");// folder type
				pstmtConfigValue.setString(11, "N");// folder lock
				pstmtConfigValue.setString(12, null);// lock by user
				if (strDatabaseType.equalsIgnoreCase("postgres")) {
					pstmtConfigValue.setString(13, "G");// location
				} else {
					pstmtConfigValue.setString(13, "W");// location
				}

				// The deleted, finalized and created times all receive the same current time
				// string.
				pstmtConfigValue.setString(14, currDate);// delete date time
				pstmtConfigValue.setString(15, "N");// enable version
				pstmtConfigValue.setString(16, expiryDateTime);// expiry date time
				// The comment column gets the Draft value for every entry whose config type was
				// normalized to Omniprocess, because the comparison ignores case.
				if(configType.equalsIgnoreCase("omniprocess"))
					pstmtConfigValue.setString(17, "WebApiConfigurationDraft"); // comment
				else
					pstmtConfigValue.setString(17, "WebApiConfiguration"); // comment
				pstmtConfigValue.setString(18, null);// useful data
				pstmtConfigValue.setString(19, "G1#111111111,");// ACL
				pstmtConfigValue.setString(20, "N");// finalized flag
				pstmtConfigValue.setString(21, currDate);// finalized date time
				pstmtConfigValue.setInt(22, 0);// finalized by
				pstmtConfigValue.setString(23, "N");// acl more flag
				pstmtConfigValue.setInt(24, 0);// main group id
				pstmtConfigValue.setString(25, "N");// enable fts
				pstmtConfigValue.setString(26, null);// lock message
				// The data class index is bound again here, this time as the folder level.
				pstmtConfigValue.setInt(27, systemConfigDCId);// folderlevel

				// Splits the binding because of the column shift. Oracle binds 28 to 34 and then
				// its sequence value at 35. Mssql and postgres bind the empty Hierarchy at 28, the
				// same values at 29 to 35, and postgres alone adds its index at 36.
				if (!strDatabaseType.equalsIgnoreCase("mssql") && !strDatabaseType.equalsIgnoreCase("postgres")) {
					if (strDatabaseType.equalsIgnoreCase("oracle")) {
						pstmtConfigValue.setString(28, "N");// ownerinheritance
						pstmtConfigValue.setString(29, "N");// enable secure
						pstmtConfigValue.setInt(30, 1);// revised by
						pstmtConfigValue.setString(31, "U");// owner type
						pstmtConfigValue.setString(32, currDate);// ES timestamp
						pstmtConfigValue.setString(33, null);// ES index time
						pstmtConfigValue.setString(34, "N");// ES Flag
						
						PreparedStatement pstmtTemp = null;
						// Draws the next value of the FolderId sequence before the insert, so the
						// new folder's index is known without a later lookup.
						String sqlIdentifier = "select FolderId.NEXTVAL from dual";
						
						pstmtTemp = connection.prepareStatement(sqlIdentifier);
						rs = pstmtTemp.executeQuery();
						
						if (rs != null) {
							while (rs.next()) {
								folderIdx = rs.getLong(1);
							}
						
							rs.close();
							rs = null;
						}
						pstmtTemp.close();
						pstmtTemp = null;
						
						pstmtConfigValue.setLong(35, folderIdx);
					}
				}else {
					
					pstmtConfigValue.setString(28, "");// hierarchy
					pstmtConfigValue.setString(29, "N");// ownerinheritance
					pstmtConfigValue.setString(30, "N");// enable secure
					pstmtConfigValue.setInt(31, 1);// revised by
					pstmtConfigValue.setString(32, "U");// owner type
					pstmtConfigValue.setString(33, currDate);// ES timestamp
					pstmtConfigValue.setString(34, null);// ES index time
					pstmtConfigValue.setString(35, "N");// ES Flag
					
					if (strDatabaseType.equalsIgnoreCase("postgres")) {  
						PreparedStatement pstmtTemp = null;
						
						String sqlIdentifier = "SELECT nextval('FolderId')";
						
						pstmtTemp = connection.prepareStatement(sqlIdentifier);
						rs = pstmtTemp.executeQuery();
						
						if (rs != null) {
							while (rs.next()) {
								folderIdx = rs.getLong(1);
							}
						
							rs.close();
							rs = null;
						}
						pstmtTemp.close();
						pstmtTemp = null;
						// Postgres also supplies the folder index from its sequence, so no
						// lookup by name is needed afterwards.
						pstmtConfigValue.setLong(36, folderIdx);
						
					}					
				}

				pstmtConfigValue.execute();
				pstmtConfigValue.close();
				pstmtConfigValue = null;
				
				// On mssql the insert supplies no FolderIndex, so the index is read back by folder
				// name. Rows are ordered by FolderIndex, so the newest folder with that name is
				// taken.
				query = "";
				// On mssql the insert supplies no FolderIndex, so the index is read back by folder
				// name. Rows are ordered by FolderIndex, so the newest folder with the name is taken.
				if( strDatabaseType.equalsIgnoreCase("mssql") ) {
					query = "SELECT FolderIndex FROM PDBFolder WHERE Name = ? ORDER BY FolderIndex";
					queryBuilder = new StringBuilder(query);
					pstmt = connection.prepareStatement(queryBuilder.toString());
					pstmt.setString(1, applicationName);
					rs = pstmt.executeQuery();
					
					if (rs != null) {
						while (rs.next()) {
							// If the read finds no row, folderIdx stays -1, and that value is
							// stored in the JSON and used as FoldDocIndex below.
							folderIdx = rs.getInt(1);
						}
						rs.close();
						rs = null;
					}
					pstmt.close();
					pstmt = null;
				}
				
				// Replaces the empty folderId placeholder set by createWebApiConfiguration. It
				// runs before the object is serialized, so the stored JSON carries its own folder
				// index.
				confg.getJSONObject("webApiConfiguration").getJSONObject("metaData").put("folderId", folderIdx);
				
				// The data class table and its field columns are named from the indexes found
				// earlier. For example, data class 12 and field indexes 40 to 43 produce DDT_12
				// with columns Field_40 to Field_43. The SQL text is the same for all three
				// databases apart from letter case.
				if(strDatabaseType.equalsIgnoreCase("mssql"))
					query = "insert into DDT_" +  systemConfigDCId + " (FoldDocIndex, FoldDocFlag, UniqueId, Field_" + criterionName + ", Field_" + criterionTypeDCFieldId + ", Field_" + criterionCategoryDCFieldId + ", Field_" + configXMLId + ")" 
							+ " values (?, ?, ?, ?, ?, ?, ?)";
				else if(strDatabaseType.equalsIgnoreCase("oracle"))
					query = "insert into DDT_" +  systemConfigDCId + " (FOLDDOCINDEX, FOLDDOCFLAG, UNIQUEID, FIELD_" + criterionName + ", FIELD_" + criterionTypeDCFieldId + ", FIELD_" + criterionCategoryDCFieldId + ", FIELD_" + configXMLId + ")" 
							+ " values (?, ?, ?, ?, ?, ?, ?)";
				else if(strDatabaseType.equalsIgnoreCase("postgres"))
					query = "insert into DDT_" +  systemConfigDCId + " (FoldDocIndex, FoldDocFlag, UniqueId, Field_" + criterionName + ", Field_" + criterionTypeDCFieldId + ", Field_" + criterionCategoryDCFieldId + ", Field_" + configXMLId + ")" 
							+ " values (?, ?, ?, ?, ?, ?, ?)";
				
				
				pstmtConfigValue = connection.prepareStatement(query);
				// Links the row to the new folder. The name, type and category values go into the
				// criterion fields, and the whole configuration object goes into the config XML
				// field.
				pstmtConfigValue.setLong(1, folderIdx);
				pstmtConfigValue.setString(2, "F");
				pstmtConfigValue.setInt(3, 0);
				pstmtConfigValue.setString(4, applicationName);
				if(configType.equalsIgnoreCase("omniprocess"))
					pstmtConfigValue.setString(5, "WebApiConfigurationDraft");
				else
					pstmtConfigValue.setString(5, "WebApiConfiguration");
				pstmtConfigValue.setString(6, "WebApi");
				// The entire object, including the decrypted password placed under
				// connectionDetails, is written as text.
				pstmtConfigValue.setString (7, confg.toString() );
				pstmtConfigValue.execute();
				pstmtConfigValue.close();
				pstmtConfigValue = null;
				
				if(strDatabaseType.equalsIgnoreCase("mssql")) {
					pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values ('WEBAPI',?,getdate(),getdate(),'UPDATED')");
				} else if(strDatabaseType.equalsIgnoreCase("oracle")) {
					pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values (UpdateStatusId.NextVal, 'WEBAPI',?,SYSDATE,SYSDATE,'UPDATED')");
				} else if(strDatabaseType.equalsIgnoreCase("postgres")){
					pstmtConfigValue = connection.prepareStatement("insert into PDBUpdateStatus values (NextVal('UpdateStatusId'), 'WEBAPI',?,now(),now(),'UPDATED')");
				}
				// The UPDATED row also records the folder index, so each application leaves a
				// before and an after entry in PDBUpdateStatus.
				pstmtConfigValue.setString(1, "After updating for Application = " + applicationName + " AND FoldDocIndex = " + folderIdx);
				pstmtConfigValue.execute();
				pstmtConfigValue.close();
				pstmtConfigValue = null;
				
			}
			
		}
	}
	
	/**
	 * Reads the cabinet name, finds the configuration folder and parses
	 * ApplicationConfiguration.xml. For each Application element of this cabinet it maps the XML
	 * values into nested JSON sections. Criteria.xml supplies the search data class and its
	 * fields, and PDBDataDefinition queries turn data class names into indexes. The result is the
	 * array that updateWebAPIConfiguration stores.
	 */
	public static JSONArray createWebApiConfiguration(String strDatabaseType, Connection connection) throws Exception {
		PreparedStatement pstmtTemp = null;
		ResultSet rs = null;
		
		String cabinetName = null;
		String sqlIdentifier = "SELECT CabinetName FROM PDBCabinet";
		pstmtTemp = connection.prepareStatement(sqlIdentifier);
		rs = pstmtTemp.executeQuery();
		
		if (rs != null) {
			
			// Only the first cabinet row is read. With no row, cabinetName stays null, no
			// application's CabinetName equals it, and the method returns an empty array.
			if (rs.next()) {
				cabinetName = rs.getString(1);
			}
			rs.close();
			rs = null;
		}
		
		pstmtTemp.close();
		pstmtTemp = null;
		
		String iniPath = "";
		
		OmniConfigLocator configInstance = OmniConfigLocator.getInstance();

		// When the configuration locator reports no status, the process working directory is used
		// as the base instead.
		if (!configInstance.getStatus()) {
			iniPath = System.getProperty("user.dir");
		} else {
			iniPath = configInstance.getLocation("Omni_Config_Location");
		}

		// Strips one trailing separator so the join below never doubles it. For example, base/
		// becomes base and then base/ngdbini/odwebini/ on a system that uses slash separators.
		if (iniPath.endsWith("/") || iniPath.endsWith("\\")) {
			iniPath = iniPath.substring(0, iniPath.length() - 1);
		}
		
		iniPath = iniPath + File.separator + "ngdbini" + File.separator + "odwebini" + File.separator;
		
		// Doctype declarations and external entities are turned off before parsing, so the files
		// are read without resolving outside references.
		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
		docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
		
		Document doc = docBuilder.parse(new File(iniPath + "ApplicationConfiguration.xml"));
		
		 JSONArray arrWebApiConfiguration = new JSONArray();
		doc.getDocumentElement().normalize();
		NodeList appNodelist = doc.getElementsByTagName("Application");
		Node appNode = null;
		
		
		// getElementsByTagName searches all descendants, so nested Application elements are
		// visited as well. Every item(0) call below expects its element to be present, and a
		// missing one throws a NullPointerException unless a null check is written for it.
		for (int s = 0; s < appNodelist.getLength(); s++) {
			appNode = appNodelist.item(s);
			System.out.println("\nCurrent Element :" + appNode.getNodeName());
			if (appNode.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) appNode;
				// The cabinet name from the XML is compared untrimmed and case-sensitively,
				// although the stored value is trimmed afterwards.
				if( !(eElement.getElementsByTagName("CabinetName").item(0).getTextContent().equals(cabinetName))) {
					continue;
				}
				
				JSONObject configurationSetting = new JSONObject();
				
				String applicationName = eElement.getElementsByTagName("Application-Name").item(0).getTextContent();
				configurationSetting.put("cabinetName", eElement.getElementsByTagName("CabinetName").item(0).getTextContent().trim());
				configurationSetting.put("applicationName", applicationName.trim());
				configurationSetting.put("comments", eElement.getElementsByTagName("Comments").item(0).getTextContent().trim());
				configurationSetting.put("title", eElement.getElementsByTagName("Title").item(0).getTextContent().trim());
				
				JSONObject connectionDetails = new JSONObject();
				
				String loginOption = eElement.getElementsByTagName("loginOption").item(0).getTextContent();
				String externalLogin = eElement.getElementsByTagName("ExtLoginOption").item(0).getTextContent();
				// Each supported login value maps to a JSON value. UserId becomes UserDBId.
				// External_Login becomes SSOLogin or ExternalLogin depending on ExtLoginOption.
				// Any other combination leaves loginOption unset.
				if(loginOption.equals("UserName"))
					connectionDetails.put("loginOption","UserName");
				else if(loginOption.equals("UserId"))
					connectionDetails.put("loginOption","UserDBId");
				else if(loginOption.equals("External_Login") ) {
					if(externalLogin.equals("SSOLogin"))
						connectionDetails.put("loginOption","SSOLogin");
					else if(externalLogin.equals("NormalLogin"))
						connectionDetails.put("loginOption","ExternalLogin");
				}
				
				connectionDetails.put("userName", eElement.getElementsByTagName("UserName").item(0).getTextContent().trim());
				// A fresh random number is generated for each application. It is stored as
				// externalOD_UID and is also the key passed to the BlowFish decrypt call below.
				String omnidocsUID = MakeUniqueNumber();
				connectionDetails.put("externalOD_UID", omnidocsUID);
				String secretWord = eElement.getElementsByTagName("UserPassword").item(0).getTextContent().trim();
				// A non-empty password is decoded by EncodeImage into bytes, read as ISO-8859-1
				// text, decoded again by DISSecurity and then decrypted. An empty password is
				// stored as an empty string.
				if(secretWord.length() > 0) {
					String decodesecretWord = new String(EncodeImage.decodeImageData(secretWord),"ISO-8859-1");
					BlowFish bf = new BlowFish();
					secretWord = bf.decrypt(DISSecurity.decode(decodesecretWord), omnidocsUID);
					connectionDetails.put("password", secretWord);
				} else {
					connectionDetails.put("password", "");
				}
					
				
				JSONObject securitySettings = new JSONObject();
				
				securitySettings.put("restrictOption", eElement.getElementsByTagName("restrictOption").item(0).getTextContent());
				
				String restrictIPs = eElement.getElementsByTagName("ServerIPs").item(0).getTextContent().trim();
				
				// Access restriction is switched on exactly when ServerIPs has text after
				// trimming.
				if(restrictIPs.length() > 0) {
					securitySettings.put("restrictAccess", true);
					securitySettings.put("restrictAccessIPs", restrictIPs);
				} else {
					securitySettings.put("restrictAccess", false);
					securitySettings.put("restrictAccessIPs", "");
				}
				
				// A missing TimeOut or Time-Slice element yields 0. Any text that is present goes
				// to Integer.valueOf, which throws NumberFormatException if it is not a whole
				// number.
				Node timeout = eElement.getElementsByTagName("TimeOut").item(0);
				securitySettings.put("timeout", Integer.valueOf(timeout != null ? (timeout.getTextContent() != "0" ? timeout.getTextContent() : "0") : "0"));
				securitySettings.put("enableEncryption", Boolean.valueOf(eElement.getElementsByTagName("Encryption-Enabled").item(0).getTextContent()));
				Node timeSlice = eElement.getElementsByTagName("Time-Slice").item(0);
				securitySettings.put("timeSlice", Integer.valueOf(timeSlice != null ? (timeSlice.getTextContent() != "0" ? timeSlice.getTextContent() : "0") : "0"));
				securitySettings.put("encryptedFields", eElement.getElementsByTagName("Encrypted-Fields").item(0).getTextContent());
				
				JSONObject searchCriteria = new JSONObject();
				String configType = eElement.getElementsByTagName("configType").item(0).getTextContent();
				// opconfig, omniprocess and createFileTool are merged into Omniprocess. An empty
				// value is first stored as is and then overwritten with Basic by the check after
				// it.
				if(configType.equalsIgnoreCase("opconfig") || configType.equalsIgnoreCase("omniprocess") || configType.equalsIgnoreCase("createFileTool"))
					searchCriteria.put("configType", "Omniprocess");
				else
					searchCriteria.put("configType", configType);
				
				if( "".equals(configType))
					searchCriteria.put("configType", "Basic");
				
				String intergrationType = eElement.getElementsByTagName("IntegrationType").item(0).getTextContent();
				// document list is renamed Folder View, and four known view types are kept as
				// written. Anything else becomes Search - plus the value for searchconfig, and
				// empty for the process types. Other config types get no intergrationType key at
				// all.
				if(intergrationType.equalsIgnoreCase("document list"))
					searchCriteria.put("intergrationType", "Folder View");
				else if(intergrationType.equalsIgnoreCase("document view") || intergrationType.equalsIgnoreCase("folder view") || intergrationType.equalsIgnoreCase("advance folder view") || intergrationType.equalsIgnoreCase("easy search") )
					searchCriteria.put("intergrationType", intergrationType);
				else {
					if( configType.equalsIgnoreCase("searchconfig") )
						searchCriteria.put("intergrationType", "Search - " + intergrationType);
					else if( configType.equalsIgnoreCase("opconfig") || configType.equalsIgnoreCase("omniprocess") || configType.equalsIgnoreCase("createFileTool") )
						searchCriteria.put("intergrationType", "");
				}
				
				searchCriteria.put("searchOption", eElement.getElementsByTagName("SearchOption").item(0).getTextContent());
				
				// Numeric sort codes become column labels, and unlisted codes fall back to Name.
				// For example, 7 maps to Name and 18 to Order No. Non-numeric text throws here.
				int orderBy = Integer.valueOf(eElement.getElementsByTagName("OrderBy").item(0).getTextContent());
				switch( orderBy ) {
				case 2:
					searchCriteria.put("orderBy", "Name");
					break;
				case 3:
					searchCriteria.put("orderBy", "Owner");
					break;
				case 4:
					searchCriteria.put("orderBy", "Created");
					break;
				case 5:
					searchCriteria.put("orderBy", "Modified");
					break;
				case 9:
					searchCriteria.put("orderBy", "Type");
					break;
				case 10:
					searchCriteria.put("orderBy", "Pages");
					break;	
				case 11:
					searchCriteria.put("orderBy", "Size");
					break;
				case 18:
					searchCriteria.put("orderBy", "Order No");
					break;
				default:
					searchCriteria.put("orderBy", "Name");
					break;
				}
				
				// Only A means ascending; any other value, including an empty one, gives
				// Descending.
				if(eElement.getElementsByTagName("SortOrder").item(0).getTextContent().equals("A"))
					searchCriteria.put("sortOrder", "Ascending");
				else
					searchCriteria.put("sortOrder", "Descending");
				
				searchCriteria.put("lookInFolderIndex", 0);
				// Search starts at folder index 0, shown as // followed by the connection's
				// catalog name.
				searchCriteria.put("lookInFolderName", "//" + connection.getCatalog());
				searchCriteria.put("enableCustomSort", Boolean.valueOf( eElement.getElementsByTagName("enableCustomSort").item(0).getTextContent()) );
				searchCriteria.put("customSortClass", eElement.getElementsByTagName("strClassName").item(0).getTextContent() );
				searchCriteria.put("customSortMethod", eElement.getElementsByTagName("strMethodName").item(0).getTextContent() );
				
				Node dcInfo = eElement.getElementsByTagName("EnableDCInfo").item(0);
				searchCriteria.put("showDataClassInfo", Boolean.valueOf(dcInfo != null ? dcInfo.getTextContent() : "false"));
				
				// Criteria.xml is parsed again for every matching application.
				Document criteriaDoc = docBuilder.parse(new File(iniPath + "Criteria.xml"));
						
				criteriaDoc.getDocumentElement().normalize();
				NodeList criNodeList = criteriaDoc.getElementsByTagName("Application");
				
				Node criNode = null;
				for (int i = 0; i < criNodeList.getLength(); i++) {
					criNode = criNodeList.item(i);
					if (criNode.getNodeType() == Node.ELEMENT_NODE) {
						Element criElement = (Element) criNode;
						// The first Criteria entry whose Application-Name equals the untrimmed
						// name is used, and break stops the search. If no entry matches,
						// searchCriteria gets no dataClassName, dataClassFields or dataClassId
						// keys.
						if(applicationName.equals( criElement.getElementsByTagName("Application-Name").item(0).getTextContent() ) ) {
							Node dataClassName = criElement.getElementsByTagName("DataClassName").item(0);
							String dcName = dataClassName != null ? URLDecoder.decode(dataClassName.getTextContent(), "UTF-8").trim() : "";
							searchCriteria.put("dataClassName", dcName); 
							
							if(criElement.getElementsByTagName("DataClassFields").item(0) != null) {
								String field = URLDecoder.decode(criElement.getElementsByTagName("DataClassFields").item(0).getTextContent(), "UTF-8").trim();
								// The field list is URL-decoded, commas become dollar signs, and
								// the result is decoded a second time. For example, A,B becomes
								// A$B. Any percent sequence left after the first decode is decoded
								// again.
								searchCriteria.put("dataClassFields", URLDecoder.decode(field.replace(",", "$"), "UTF-8"));
							}else {
								searchCriteria.put("dataClassFields", "");
							} 
								
							// Stays -1 when no data definition has this name. When several rows
							// match, the last row's index wins.
							searchCriteria.put("dataClassId", "-1");
							
							StringBuilder queryBuilder = new StringBuilder("SELECT DataDefIndex FROM PDBDataDefinition WHERE ");
							if (strDatabaseType.equalsIgnoreCase("mssql")) 
								queryBuilder.append(" DataDefName ");
							else
								queryBuilder.append(" UPPER( DataDefName ) ");
								
							queryBuilder.append(" = ?");
							
							pstmtTemp = connection.prepareStatement(queryBuilder.toString());
							// On non-mssql databases the name is uppercased to match the UPPER(
							// DataDefName ) comparison built above.
							pstmtTemp.setString(1, strDatabaseType.equalsIgnoreCase("mssql") ? dcName : dcName.toUpperCase());
							rs = pstmtTemp.executeQuery();
							
							if (rs != null) {
								while (rs.next()) {
									searchCriteria.put("dataClassId", String.valueOf(rs.getInt(1)));
								}
								rs.close();
								rs = null;
							}
							pstmtTemp.close();
							pstmtTemp = null;
								
							break;
						}
					}
				}			
				
				JSONObject displaySettings = new JSONObject();
				String displayType = eElement.getElementsByTagName("DisplayType").item(0).getTextContent();
				// C and L also map their view document option, where unknown codes leave the key
				// unset. D maps to Advance List. Any other display type leaves displayType unset.
				if(displayType.equals("C")) {
					displaySettings.put("displayType", "Combo box");
					
					String viewDoc = eElement.getElementsByTagName("ViewDocument").item(0).getTextContent();
					if(viewDoc.equals("M"))
						displaySettings.put("viewListDocument", "Manual");
					else if(viewDoc.equals("D"))
						displaySettings.put("viewListDocument", "Default");
				} else if(displayType.equals("L")) {
					displaySettings.put("displayType", "List view");
					
					String viewDoc = eElement.getElementsByTagName("ViewListDocument").item(0).getTextContent();
					if(viewDoc.equals("L"))
						displaySettings.put("viewListDocument", "Left");
					else if(viewDoc.equals("R"))
						displaySettings.put("viewListDocument", "Right");
				} else if (displayType.equals("D"))
						displaySettings.put("displayType", "Advance List");
				
				displaySettings.put("enableAddDocument", Boolean.valueOf(eElement.getElementsByTagName("enableAddDocument").item(0).getTextContent()));
				String batchSize = eElement.getElementsByTagName("BatchSize").item(0).getTextContent();
				// A batch size that NumberUtils.isNumber rejects, such as an empty string, is
				// replaced by 10. Accepted values are kept as text.
				displaySettings.put("batchSize", NumberUtils.isNumber(batchSize) ? batchSize : "10");
				displaySettings.put("editProperties", true);
				
				JSONObject addDocumentAdditionalSettings = new JSONObject();
				// The add-document data class is resolved the same way as the search data class,
				// but this element is required and has no null check.
				String dcName = URLDecoder.decode(eElement.getElementsByTagName("additionalDocDataclass").item(0).getTextContent(), "UTF-8").trim();
				addDocumentAdditionalSettings.put("dataClassName", dcName);
				addDocumentAdditionalSettings.put("dataClassId", "-1");
				
				StringBuilder queryBuilder = new StringBuilder("SELECT DataDefIndex FROM PDBDataDefinition WHERE ");
				if (strDatabaseType.equalsIgnoreCase("mssql")) 
					queryBuilder.append(" DataDefName ");
				else
					queryBuilder.append(" UPPER( DataDefName ) ");
					
				queryBuilder.append(" = ?");
				
				pstmtTemp = connection.prepareStatement(queryBuilder.toString());
				pstmtTemp.setString(1, strDatabaseType.equalsIgnoreCase("mssql") ? dcName : dcName.toUpperCase());
				rs = pstmtTemp.executeQuery();
				
				if (rs != null) {
					while (rs.next()) {
						addDocumentAdditionalSettings.put("dataClassId", String.valueOf(rs.getInt(1)));
					}
					rs.close();
					rs = null;
				}
				pstmtTemp.close();
				pstmtTemp = null;
				
				addDocumentAdditionalSettings.put("documentType", URLDecoder.decode(eElement.getElementsByTagName("additionalDocNameList").item(0).getTextContent(), "UTF-8").trim());
				displaySettings.put("addDocumentAdditionalSettings", addDocumentAdditionalSettings);
				
				// Every configuration gets the same two document operations, Properties and Print.
				JSONArray operationsOnDocument = new JSONArray();
				JSONObject properties = new JSONObject();
				properties.put("id", "Properties");
				properties.put("name", "Properties");
				operationsOnDocument.put(properties);
				
				JSONObject print = new JSONObject();
				print.put("id", "Print");
				print.put("name", "Print");
				operationsOnDocument.put(print);
				
				displaySettings.put("operationsOnDocument", operationsOnDocument);
				
				JSONObject docViewSetting = new JSONObject();
				docViewSetting.put("enableMenuBar", Boolean.valueOf(eElement.getElementsByTagName("MenuBar").item(0).getTextContent()));
				docViewSetting.put("enableVersion", Boolean.valueOf(eElement.getElementsByTagName("enableVersion").item(0).getTextContent()));
				docViewSetting.put("allowPrinting", Boolean.valueOf(eElement.getElementsByTagName("PrintEnable").item(0).getTextContent()));
				docViewSetting.put("displayAnnotations", Boolean.valueOf(eElement.getElementsByTagName("AnnotationDisplay").item(0).getTextContent()));
				docViewSetting.put("enableToolbar", Boolean.valueOf(eElement.getElementsByTagName("ToolBarFlag").item(0).getTextContent()));
				docViewSetting.put("enableAnnotationToolBar", Boolean.valueOf(eElement.getElementsByTagName("EditAnnotationOption").item(0).getTextContent()));
				docViewSetting.put("zoomPercentage", eElement.getElementsByTagName("WinSize").item(0).getTextContent());
				
				JSONObject metaData = new JSONObject();
				metaData.put("totalNoOfRecordToFetch", eElement.getElementsByTagName("TotalNoOfRecordToFetch").item(0).getTextContent());
				metaData.put("dataBaseType", eElement.getElementsByTagName("dataBaseType").item(0).getTextContent());
				metaData.put("jtsPort", eElement.getElementsByTagName("jtsPort").item(0).getTextContent());
				metaData.put("jtsIp", eElement.getElementsByTagName("jtsIp").item(0).getTextContent());
				metaData.put("siteId", Integer.valueOf(eElement.getElementsByTagName("SiteId").item(0).getTextContent()));
				metaData.put("openFileOption", Boolean.valueOf(eElement.getElementsByTagName("OpenFileOption").item(0).getTextContent()));
				// Left empty here; updateWebAPIConfiguration fills it in once the folder has been
				// created.
				metaData.put("folderId", "");
				metaData.put("isNew", false);
				if(configType.equalsIgnoreCase("omniprocess") || configType.equalsIgnoreCase("opconfig") || configType.equalsIgnoreCase("createFileTool"))
					metaData.put("isDraft", true);
				else
					metaData.put("isDraft", false);
				
				// The current time in milliseconds, as decimal text, is encrypted with
				// DataEncryption and stored.
				String RNO = new Long(System.currentTimeMillis()).toString();
				metaData.put("encryptedRno", DataEncryption.encrypt(RNO));
				metaData.put("encryptedIP", "");
				
				JSONObject activeTab = new JSONObject();
				
				// Search and process configurations open on the Search Criteria tab, id 4. All
				// other types open on Display Settings, id 5.
				if(configType.equalsIgnoreCase("searchconfig") || configType.equalsIgnoreCase("omniprocess") | configType.equalsIgnoreCase("opconfig") || configType.equalsIgnoreCase("createFileTool")) {
					activeTab.put("id", 4);
					activeTab.put("route", "searchCriteria");
					activeTab.put("value", "Search Criteria");
				}else {
					activeTab.put("id", 5);
					activeTab.put("route", "displaySettings");
					activeTab.put("value", "Display Settings");
				}
				
				metaData.put("activeTab", activeTab);
				
				// Every theme field starts out as an empty string.
				JSONObject themeColorSetting = new JSONObject();
				themeColorSetting.put("firstTimeCustom", "");
				themeColorSetting.put("baseCustomColor", "");
				themeColorSetting.put("baseColor", "");
				themeColorSetting.put("applyThemeColor", "");
				themeColorSetting.put("customThemeColor", "");
				themeColorSetting.put("appliedTheme", "");
				
				JSONObject webApiConfiguration = new JSONObject();
				webApiConfiguration.put("configurationSettings", configurationSetting);
				webApiConfiguration.put("connectionDetails", connectionDetails);
				webApiConfiguration.put("securitySettings", securitySettings);
				webApiConfiguration.put("searchCriteria", searchCriteria);
				webApiConfiguration.put("displaySettings", displaySettings);
				webApiConfiguration.put("docViewSetting", docViewSetting);
				webApiConfiguration.put("metaData", metaData);
				webApiConfiguration.put("themeColor", themeColorSetting);
				
				// Wrapping under webApiConfiguration gives the key path that
				// updateWebAPIConfiguration reads the name, type and metaData from.
				JSONObject obj = new JSONObject();
				obj.put("webApiConfiguration", webApiConfiguration);
				
				arrWebApiConfiguration.put(obj); 
			}
			
		}
		
		
		return arrWebApiConfiguration;
		
	}
	
	/**
	 * Returns the decimal text of a random long from SecureRandom, which can be negative, so the
	 * text may begin with a minus sign.
	 */
	public static String MakeUniqueNumber(){
		  SecureRandom rnd = new SecureRandom();
		  long randomNumber =  rnd.nextLong();
		  return Long.toString(randomNumber);
    }
	
}
