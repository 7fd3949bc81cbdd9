package com.garlevel.omni.jts.admin;
import com.garlevel.omni.jts.cmgr.XMLGenerator;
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
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

public class AdminService {
	/**
	 * Error state is kept on the instance and reset at the start of each call, so one AdminService
	 * must not serve concurrent calls.
	 */
	int adminError = 0;
	String strErrorMessage = null;
	public String FetchLocks(String strInputXML) throws JTSException{
		int startIndex = 0;
		adminError = 0;
		strErrorMessage = null;
		StringBuilder outputXML = new StringBuilder();
		String strCabinetName = null;
		try {
			XMLParser cabparser = new XMLParser(strInputXML);
			String strLoginUserName = cabparser.getValueOf("UserName");
			String strSecretWord = cabparser.getValueOf("Password");
			String strTargetUserName = cabparser.getValueOf("TargetUserName");
			String strFlag = cabparser.getValueOf("Flag");			
			strCabinetName = cabparser.getValueOf("CabinetName");
			
			Statement stmt_path = null;
			ResultSet rs_path = null;
			// Server Support XML
			StringBuffer svrXml = ServerXML.getXML();
			XMLParser toParse = new XMLParser(svrXml.toString());
			String strExistingCabinet;

			do {
				// Scan each CabinetInfo block of the server XML until its CabinetName matches the
				// request, case-insensitively, or no block is left (-1). A null CabinetName in the
				// request throws here and is reported as -1001.
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while (!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);
			// end of check for cabinet name

			if (startIndex == -1) {
				// The requested cabinet is not configured on this server.
				adminError = -1019;
			} else {
				Connection con = null;
				String strUserName = toParse.getValueOf("UserName", startIndex, 0);
				String encodedSecret = toParse.getValueOf("UserPassword", startIndex, 0);
				// The stored database password is image-decoded, then passed through
				// JTSSecurity.decode, and read as UTF-8 text.
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
				String strDriverName = toParse.getValueOf("DriverName", startIndex, 0);
				String strDriverURL = toParse.getValueOf("DriverURL", startIndex, 0);
				String strDatabaseType = toParse.getValueOf("DatabaseType", startIndex, 0);
				int dbType = 0;
				// Any other DatabaseType leaves dbType at 0, which matches none of the branches
				// below.
				if (strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if (strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if (strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;
				Class.forName(strDriverName);
				
				// For SQL Server the cabinet name is sent as DatabaseName, together with the
				// server character set. The other databases take the user and password only.
				if (dbType == 1) {
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet", DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				} else
					con = DriverManager.getConnection(strDriverURL,strUserName,strUserSecretWord);
				
				Statement stmt = con.createStatement();
				ResultSet rs = null;
						
					
				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;
				//Checks for the password validity

				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
				// If PDBLicense has several rows, the values from the last row are used.
				if (rs != null) {
					while (rs.next()) {
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);
					}
					rs.close();
				}
				
				if (dbType == 1)
					rs = stmt.executeQuery(new StringBuilder("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = N'").append(strLoginUserName.trim().toUpperCase().replace("'", "''")).append("'").toString());
				else
					rs = stmt.executeQuery(new StringBuilder("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = '").append(strLoginUserName.trim().toUpperCase().replace("'", "''")).append("'").toString());
				
				if (rs.next()) {
					byte[] s = rs.getBytes(1);
					String strSecretWordSalt = rs.getString(2);
					JTSSecurity jtsSec = new JTSSecurity();

					// The login password is hashed with the cabinet's algorithm, salt and
					// case-sensitivity setting, then compared byte for byte with the stored hash.
					// An unknown user and a wrong password both give -1020, so the caller cannot
					// tell them apart.
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;
					if (!Arrays.equals(s, bytSecr))
						adminError = -1020;
				} else
					adminError = -1020;
				rs.close();
				if (adminError == 0) {
					
					/* Fetch status of Locks from the database [Authentication complete] */

					XMLGenerator generator = new XMLGenerator();
					String sqlQuery = null, chkstr = null;
					// starts the outputXML file for FetchLocks API
					outputXML.append(generator.createOutputFile("FetchLocks", 'A'));
					outputXML.append(new StringBuilder("\n").append(generator.writeValueOf("Status", String.valueOf(0))).append("\n").toString());
					outputXML.append("<Locks>\n");
					// Flag positions 0 to 3 select folder, document, form and document-version
					// locks, and '1' enables one. Flag must have at least 4 characters, or charAt
					// throws and the call fails with -1001.
					for (int flag = 0; flag < 4; flag++) {
						if (strFlag.charAt(flag) == '1') {
							switch (dbType) {
							case 1:
								// A count of "1" means the PDBFoldDocLockStatus table exists. In
								// that case the queries return a sixth LockedDatetime column, and
								// chkstr controls whether that column is read later.
								sqlQuery = "select count(*) as val from dbo.sysobjects where id = object_id(N'[dbo].[PDBFoldDocLockStatus]') and OBJECTPROPERTY(id, N'IsUserTable') = 1";
								rs = stmt.executeQuery(sqlQuery);
								rs.next();
								chkstr = rs.getString(1);
								if (chkstr.equals("1")){
									if (flag == 0) {
										// LockByUser holds "userIndex#objectIndex,...". For
										// "12#345," the user index is 12 and the object index is
										// 345. A folder is listed only when its own index follows
										// the '#'.
										sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name,(SELECT LockedDatetime FROM PDBFoldDocLockStatus C WHERE c.folddocflag='F' AND c.folddocindex=A.Folderindex) LockedDatetime FROM PDBFolder A, PDBUser B WHERE A.FolderLock 	= 'Y'  And  A.FolderIndex = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND	B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))";
									} else if (flag == 1) {
										// Documents are listed only when the value after '#' is -1
										// and the document is not checked out.
										sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo,a.name ,(SELECT MAX(LockedDatetime) FROM PDBFoldDocLockStatus C WHERE c.folddocflag='D' AND c.folddocindex=A.Documentindex) LockedDatetime FROM PDBDocument A, PDBUser B WHERE A.DocumentLock = 'Y' AND -1 = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1))) AND A.CheckOutStatus='N'";
									} else if (flag == 2) {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo, null, null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
									} else {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo ,null,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
									}
									// This break leaves the switch, so the queries without the
									// lock-time column below are skipped.
									break;
								}
								if (flag == 0) {
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name  FROM PDBFolder A, PDBUser B  WHERE A.FolderLock 	= 'Y'  And  A.FolderIndex = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND	B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1)))";
								} else if (flag == 1) {								
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo,a.name  FROM PDBDocument A, PDBUser B WHERE A.DocumentLock = 'Y' and  -1 = CONVERT(int, SUBSTRING(A.LockByUser, CHARINDEX('#', A.LockByUser) + 1,  CHARINDEX(',', A.LockByUser) - CHARINDEX('#', A.LockByUser) - 1)) AND B.UserIndex = CONVERT(smallint, RTRIM(SUBSTRING(A.LockByUser, 1, CHARINDEX('#', A.LockByUser) - 1))) AND A.CheckOutStatus='N'";
								} else if (flag == 2) {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo, null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
								} else {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo ,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
								}
								break;
							case 2:
								// Oracle version of the table-existence check, done through the
								// TAB catalog view.
								sqlQuery = " SELECT COUNT(*) AS VAL FROM TAB WHERE TNAME LIKE'PDBFOLDDOCLOCKSTATUS'";
								rs = stmt.executeQuery(sqlQuery);
								rs.next();
								chkstr = rs.getString(1);
								if (chkstr.equals("1")){
									if (flag == 0) {
										// Same LockByUser parsing as on SQL Server, written with
										// INSTR, SUBSTR and TO_NUMBER.
										sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name ,(SELECT LockedDatetime FROM PDBFoldDocLockStatus C WHERE c.folddocflag='F' AND c.folddocindex=A.fOLDERindex) LockedDatetime FROM PDBFolder A, PDBUser B WHERE A.FolderLock 	= 'Y'  And  A.FolderIndex = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))";
									} else if (flag == 1) {
										sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo, a.name ,(SELECT MAX(LockedDatetime) FROM PDBFoldDocLockStatus C WHERE c.folddocflag='D' AND c.folddocindex=A.Documentindex) LockedDatetime FROM PDBDocument A, PDBUser B WHERE A.DocumentLock = 'Y'   AND -1 = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1))) AND A.CheckOutStatus='N'";
									} else if (flag == 2) {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo ,null,null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
									} else {
										sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo,null,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
									}
									break;
								}
								if (flag == 0) {
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo,a.name FROM PDBFolder A, PDBUser B WHERE A.FolderLock 	= 'Y' AND   A.FolderIndex = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1)))";
								} else if (flag == 1) {								
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo, a.name  FROM PDBDocument A, PDBUser B  WHERE A.DocumentLock = 'Y'  AND -1 = TO_NUMBER(SUBSTR(A.LockByUser, INSTR(A.LockByUser, '#') + 1, INSTR(A.LockByUser, ',') - INSTR(A.LockByUser, '#') - 1)) AND B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, INSTR(A.LockByUser, '#') - 1))) AND A.CheckOutStatus='N'";
								} else if (flag == 2) {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo ,null FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
								} else {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo,null FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
								}
								break;
							// Postgres queries select four columns and never set chkstr.
							case 3:
								if (flag == 0) {
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, A.Folderindex AS ObjectIndex, 'Folder' AS Type, 0.0 AS VersionNo FROM PDBFolder A, PDBUser B, PDBFolder C WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(A.LockByUser, 1, STRPOS(A.LockByUser, '#') - 1)), '9999999999') AND A.ParentFolderIndex = C.FolderIndex AND C.LockByUser IS NULL";
								} else if (flag == 1) {								
									sqlQuery = "SELECT 	RTRIM(B.Username) AS UserName, C.Documentindex AS ObjectIndex, 'Document' AS Type, 0.0  AS VersionNo FROM PDBDocument C, PDBUser B, PDBDocumentContent H , PDBFolder G WHERE B.UserIndex = TO_NUMBER(RTRIM(SUBSTR(C.LockByUser, 1, STRPOS(C.LockByUser, '#') - 1)), '9999999999') AND C.DocumentIndex = H.DocumentIndex AND H.REFERECEFLAG = 'O' AND H.ParentFolderIndex = G.Folderindex AND G.LockByUser IS NULL AND C.CheckOutStatus='N'";
								} else if (flag == 2) {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, D.FormIndex AS ObjectIndex, 'Form' AS Type, 0.0  AS VersionNo FROM PDBForm D, PDBUser B WHERE B.UserIndex = D.LockByUser";
								} else {
									sqlQuery = "SELECT RTRIM(B.Username) AS UserName, E.DocumentIndex AS ObjectIndex, 'DocumentVersion' AS Type, E.VersionNumber AS VersionNo FROM PDBDocumentVersion E, PDBUser B WHERE B.UserIndex = E.LockByUser";
								}
								break;
							}
							// The user filter is appended after the existing WHERE clause. It
							// matches against the UserName alias in the same trimmed, upper-cased
							// and quote-doubled form as the login check.
							if (!strTargetUserName.equals(""))
								if (dbType == 1)
									sqlQuery += " AND UPPER(RTRIM(UserName)) = N'" + strTargetUserName.toUpperCase().trim().replace("'", "''") + "' ";
								else
									sqlQuery += " AND UPPER(RTRIM(UserName)) = '" + strTargetUserName.toUpperCase().trim().replace("'", "''") + "' ";
							rs = stmt.executeQuery(sqlQuery);
							while (rs.next()) {
								
								outputXML.append("<Lock>");
								outputXML.append(generator.writeValueOf("UserName", rs.getString(1)));
								String objectIndex = rs.getString(2);
								outputXML.append(generator.writeValueOf("ObjectIndex", objectIndex));
								String type = rs.getString(3);
								outputXML.append(generator.writeValueOf("Type", type));
								outputXML.append(generator.writeValueOf("VersionNo", rs.getString(4)));
								outputXML.append(generator.writeValueOf("Name", rs.getString(5)));
								// A LockedDateTime element is written only when the lock-status
								// table was found for this flag's query.
								if(chkstr.equals("1")){
									outputXML.append(generator.writeValueOf("LockedDateTime", rs.getString(6)));
								}
								String folderpath = null;
								// A separate statement is used so that rs on stmt stays open while
								// the path lookups run.
								stmt_path = con.createStatement();
								if (type.equalsIgnoreCase("Document") || type.equalsIgnoreCase("DocumentVersion")) {
									// A document or version is located through its owning folder,
									// the PDBDocumentContent row with RefereceFlag 'O'. The path
									// walk then starts from that folder.
									sqlQuery = new StringBuilder("SELECT PARENTFOLDERINDEX FROM PDBDOCUMENTCONTENT WHERE DOCUMENTINDEX = ").append(Integer.parseInt(objectIndex.trim())).append(" AND RefereceFlag = 'O'").toString();
									rs_path = stmt_path.executeQuery(sqlQuery);
									rs_path.next();
									objectIndex = rs_path.getString(1);// parentFolderIndex
									rs_path.close();
								}
								// walk up the folder tree to build the full path
								do {
									sqlQuery = new StringBuilder("SELECT RTRIM(NAME) name ,parentfolderindex FROM PDBFOLDER WHERE folderindex = ").append(Integer.parseInt(objectIndex.trim())).toString();
									rs_path = stmt_path.executeQuery(sqlQuery);
									rs_path.next();
									if (folderpath == null)
										folderpath = rs_path.getString(1);
									else
										folderpath = new StringBuilder(String.valueOf(rs_path.getString(1))).append("/").append(folderpath).toString();
									objectIndex = rs_path.getString(2);// parentFolderIndex
								} while (rs_path.getInt(2/* parentFolderIndex */) >= 0);
								rs_path.close();
								stmt_path.close();
								outputXML.append(generator.writeValueOf("FolderPath", folderpath));
								outputXML.append("</Lock>\n");
							}
							rs.close();
						}
					}
					// The statement and connection are closed only on this success path.
					stmt.close();
					con.close();
					outputXML.append("</Locks>\n");
					outputXML.append(generator.closeOutputFile("FetchLocks"));
				}
			}
		} catch (SQLException e) {
			// Both handlers log the failure against the cabinet and keep the exception text as the
			// message returned to the caller.
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {
			// Any nonzero code, whether set before or caught above, is rethrown here as a
			// JTSException. Only -1001 keeps the exception message; other codes use the
			// JTSAdminError text.
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = new JTSAdminError(adminError).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}
		return outputXML.toString();
		
	}
}
