/*
 * Creates a cabinet database and loads its schema on one of three servers chosen by serverType: 1
 * for SQL Server or Azure SQL, 2 for Oracle, 3 for PostgreSQL. create connects as an
 * administrative login, makes or reuses the database, reconnects to it, and runs numbered scripts
 * through the compile overloads, which either execute each script whole or split it through
 * executeScript or executeScript1. Stored procedures are called through execute, which builds a
 * server-specific call string from Param entries. Most failures are collected rather than thrown:
 * helpers clear the shared finalStatus field and append to the static errorString, and create
 * returns that status at the end.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

import com.garlevel.omni.jts.excp.JTSAdminError;
import com.garlevel.omni.jts.excp.JTSDBError;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGOFindService;
import com.garlevel.omni.jts.srvr.ServerProperty;
import com.garlevel.omni.jts.txn.CheckPasswdStr;

import java.io.File;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.StringTokenizer;

public class CreateCabinet {
	
	/**
	 * Set only by create's outer catch blocks; a non-zero value makes create's finally block
	 * append errorMessage to errorString and throw a JTSException carrying this code.
	 */
	private int errorCode;
	
	/**
	 * Message paired with errorCode, taken from the caught exception or a fixed text such as
	 * "Illegal Parameters.".
	 */
	private String errorMessage;
	
	/**
	 * Connection in current use. create replaces it several times as it moves from the server's
	 * administrative database to the new cabinet database, and the finally block closes whatever
	 * is still open.
	 */
	private Connection connection;

	/**
	 * Created once per create call from serverType and cabinetType; the finally block calls
	 * unloadProcedure on it and then clears it.
	 */
	private LoadProcedure ld;

	/**
	 * Statement on connection, shared by compile and executeScript; it is recreated each time
	 * connection is replaced.
	 */
	private Statement stmt;

	/**
	 * Overall success flag for the running create call. compile, executeScript, executeScript1 and
	 * validateDataBase clear it on any failure without stopping the run.
	 */
	private boolean finalStatus;

	/**
	 * Prefixed to script folder names such as docdb, isrvr and misc when procedure paths are
	 * built.
	 */
	private char fileSeperator = File.separatorChar;

	
	/**
	 * Static, so every instance appends to the same buffer, and each constructor call replaces it
	 * with a new empty one. Messages from all steps build up here as newline-separated text.
	 */
	public static StringBuilder errorString;

	/**
	 * Package-private. It resets the shared error buffer, so the messages from an earlier run are
	 * lost once another CreateCabinet is built.
	 */
	CreateCabinet() {
		errorString = new StringBuilder(25);
	}

	/**
	 * Runs the whole creation sequence and returns finalStatus. false means at least one step
	 * failed and errorString holds the details, while setup failures throw a JTSException.
	 * cabinetType 'R', 'I' or 'B' picks the script sets, and 'B' loads both the docdb and isrvr
	 * sets. Only 'R' and 'B' go on to PRTCreateCabinet, licences and supervisor passwords; 'I'
	 * returns true straight after its scripts.
	 */
	public boolean create(String cabinetName, char cabinetType, int cabinetSize, int logSize, char autoVersion,
			char FTSEnabled, int securityLevel, String serverIP, int serverPort, int serverType, boolean createDSN,
			String userName, String userPassword, String location, String jdbcDriverName, String odbcDriverName,
			String driverURL, String service, int noOfLicences, int MaxNoOfLoginUsers, String comment,
			String driverType,
			int noOfFixedUser, int noOfSUsers,
			char RACFlag, String TNSNAME, String strPwdAlgorithm,
			int noOfExternalPortalUser, int noOfInternalPortalUser, int noOfDefaultSystemUser,
			int concurrentSTypeLic, int concurrentExtPortalUserLic, int concurrentIntPortalUserLic,
			int flexibilityCount, int noOfTrailDays,
			String strCabinetUserName, String strCabinetUserPassword, String strSupervisorPassword,
			String clientName, String appName, String envType
	)
			throws JTSException {

		// Rebuilt for each stored procedure call. Its length must match the procedure's parameter
		// count, because execute derives the placeholder list from it.
		Param[] param = null;
		// Reset per call so that a failure left from an earlier call on this object does not carry
		// over.
		finalStatus = true;
		try {
			// The supervisor password is checked only when one is supplied; otherwise a fixed
			// default is encoded later.
			if (strSupervisorPassword != null && !strSupervisorPassword.equals("")) {
				// A password equal to either built-in name, ignoring case, is refused with -50214.
				if (strSupervisorPassword.equalsIgnoreCase("Supervisor") || strSupervisorPassword.equalsIgnoreCase("Supervisor2")) {
					throw new JTSException(-50214, JTSDBError.getMessage(-50214));
				}
				// fixed password policy for the supervisor password
				int passwordLen = 8;
				int minSpCharCount = 0;
				boolean RepeatCharPasswordFlag = false;
				
				CheckPasswdStr checkPasswdStr = new CheckPasswdStr(strSupervisorPassword);
				int dbStatus = checkPasswdStr.checkPasswordStrength(passwordLen, minSpCharCount, 0, 0, 0, RepeatCharPasswordFlag);
				// A non-zero strength status is thrown with that status and its message. The outer
				// catch then reports it again with code -1000 and the same message.
				if (dbStatus != 0) {
					throw new JTSException(dbStatus, JTSDBError.getMessage(dbStatus));
		 		}
			}
			// Loads the JDBC driver class. A wrong name ends the run through the
			// ClassNotFoundException handler with -1013 "Driver Not Found.".
			Class.forName(jdbcDriverName);
			// Created before the first compile call, so the finally block can unload it on every
			// exit from here on.
			ld = new LoadProcedure(serverType, cabinetType);

			String url;
			// First phase: reach the server, create or reuse the cabinet database, and leave
			// connection and stmt open on the cabinet for the shared steps after the switch.
			switch (serverType) {
			case 1:
				url = null;
				// For serverType 1 the comment argument picks the flavour, 'mssql' or 'Azure'. Any
				// other value skips database creation and connects directly to an existing
				// database named cabinetName below.
				if ("mssql".equalsIgnoreCase(comment)) {
					// With createDSN set, the DSN is deleted and recreated for master with the
					// admin login before connecting; a failed create ends the run with false.
					if (createDSN) {
						DSNOperation.deleteDSN("master", odbcDriverName);
						finalStatus = DSNOperation.createDSN("master", odbcDriverName, serverIP, userName,
								userPassword);
						if (!finalStatus)
							return finalStatus;
					}
					// For driverType "4" the host part of driverURL is rebuilt around the first
					// "servername" found in any case, and the credentials and DatabaseName go in
					// Properties. driverURL itself is overwritten, so the later connections to the
					// cabinet reuse the rewritten URL.
					if (driverType.equals("4")) {
						String matchingString = "servername";
						int index = driverURL.toLowerCase().indexOf(matchingString);
						if (index != -1) {
							if (serverPort > 2) {
								String prefixString = driverURL.substring(0, index);
								String suffixString = ":" + Integer.toString(serverPort);
								driverURL = prefixString + serverIP + suffixString;
								Properties props = new Properties();
								props.put("user", userName);
								props.put("password", userPassword);
								props.put("DatabaseName", "master");
								connection = DriverManager.getConnection(driverURL, props);
							} else {
								String prefixString = driverURL.substring(0, index);
								String suffixString = driverURL.substring(index + matchingString.length());
								driverURL = prefixString + serverIP + suffixString;
								Properties props = new Properties();
								props.put("user", userName);
								props.put("password", userPassword);
								props.put("DatabaseName", "master");
								connection = DriverManager.getConnection(driverURL, props);
							}
						}
					} else {
						// Other driver types append the database name directly, so driverURL must
						// end where a database name can follow.
						url = driverURL + "master";
						connection = DriverManager.getConnection(url, userName, userPassword);
					}
					stmt = connection.createStatement();

					// Drops any existing CreateDB so the script compiled below can define it
					// again. A failure, such as the procedure not existing, is only logged.
					try {
						stmt.execute("Drop procedure CreateDB");
					} catch (SQLException excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}

					// only SQL Server is accepted here
					try {
						String strVersion = null;
						ResultSet rs1 = stmt.executeQuery("SELECT @@VERSION");
						if (rs1.next()) {
							strVersion = rs1.getString(1);
							// Only the first row's text is tested. A server whose version text
							// lacks "SQL Server" gets error -1035 and a false return, and if the
							// query itself fails the check is skipped.
							if (strVersion.indexOf("SQL Server") == -1) {
								finalStatus = false;
								errorString.append(new JTSAdminError(-1035).getMessage());
								return finalStatus;
							}
						}
						rs1.close();
						rs1 = null;
					} catch (SQLException excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}

					// Looks up cabinetName among the server's databases through a bound parameter.
					PreparedStatement pstmt = connection
							.prepareStatement("SELECT 1 FROM SYS.DATABASES WHERE NAME = ?");
					pstmt.setString(1, cabinetName);
					ResultSet rs = pstmt.executeQuery();
					boolean databaseExists = false;
					if (rs != null) {
						if (rs.next()) {
							databaseExists = true;
						} else {
							databaseExists = false;
						}
						rs.close();
						rs = null;
					}
					pstmt.close();
					pstmt = null;

					// An existing database is reused only if validateDataBase finds it empty. The
					// admin statement is closed and a new connection is opened to the cabinet
					// database for that check.
					if (databaseExists) {
						stmt.close();
						stmt = null;

						Properties props = new Properties();
						props.put("user", userName);
						props.put("password", userPassword);
						props.put("DatabaseName", cabinetName);
						connection = DriverManager.getConnection(driverURL, props);
						stmt = connection.createStatement();

						// an existing database is only used when it is empty
						finalStatus = validateDataBase(cabinetName, stmt);

					} else {
						// Runs only script 0 as one statement, from the 'R' set even for 'B', and
						// then calls it as CreateDB with eight arguments: the name twice,
						// location, two nulls, both sizes and an integer output.
						compile(ld, stmt, null, (cabinetType == 'B') ? 'R' : cabinetType, "0-0", 0, true, ";");
						param = new Param[8];
						param[0] = new Param(Types.CHAR, cabinetName);
						param[1] = new Param(Types.CHAR, cabinetName);
						param[2] = new Param(Types.CHAR, location);
						param[3] = new Param(Types.CHAR, null);
						param[4] = new Param(Types.CHAR, null);
						// Sizes travel as strings and are parsed back with Integer.parseInt inside
						// execute; "Out" marks an output parameter.
						param[5] = new Param(Types.INTEGER, String.valueOf(cabinetSize));
						param[6] = new Param(Types.INTEGER, String.valueOf(logSize));
						param[7] = new Param(Types.INTEGER, "Out");
						finalStatus = execute(serverType, connection, "CreateDB", param);
					}

					// Whichever connection was used above is closed before the status check. On
					// success, if requested, the DSN is moved from master to the cabinet database.
					stmt.close();
					stmt = null;
					connection.close();
					connection = null;
					param = null;

					if (!finalStatus)
						return finalStatus;

					if (createDSN) {
						DSNOperation.deleteDSN("master", odbcDriverName);
						finalStatus = DSNOperation.createDSN(cabinetName, odbcDriverName, serverIP, userName,
								userPassword);
						if (!finalStatus)
							return finalStatus;
					}
				} else if ("Azure".equalsIgnoreCase(comment)) {
					// Unlike 'mssql', Azure always rewrites driverURL around the "servername"
					// marker, so that marker is needed here whatever driverType says.
					String matchingString = "servername";
					int index = driverURL.toLowerCase().indexOf(matchingString);
					if (index != -1) {
						if (serverPort > 2) {
							String prefixString = driverURL.substring(0, index);
							String suffixString = ":" + Integer.toString(serverPort);
							driverURL = prefixString + serverIP + suffixString;
							Properties props = new Properties();
							props.put("user", userName);
							props.put("password", userPassword);
							props.put("DatabaseName", "master");
							connection = DriverManager.getConnection(driverURL, props);
						} else {
							String prefixString = driverURL.substring(0, index);
							String suffixString = driverURL.substring(index + matchingString.length());
							driverURL = prefixString + serverIP + suffixString;
							Properties props = new Properties();
							props.put("user", userName);
							props.put("password", userPassword);
							props.put("DatabaseName", "master");
							connection = DriverManager.getConnection(driverURL, props);
						}
					}
					stmt = connection.createStatement();

					// only Azure is accepted here
					try {
						String strVersion = null;
						ResultSet rs1 = stmt.executeQuery("SELECT @@VERSION");
						if (rs1.next()) {
							strVersion = rs1.getString(1);
							if (strVersion.indexOf("Azure") == -1) {
								finalStatus = false;
								errorString.append(new JTSAdminError(-1035).getMessage());
								return finalStatus;
							}
						}
						rs1.close();
						rs1 = null;
					} catch (SQLException excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}

					PreparedStatement pstmt = connection
							.prepareStatement("SELECT 1 FROM SYS.DATABASES WHERE NAME = ?");
					pstmt.setString(1, cabinetName);
					ResultSet rs = pstmt.executeQuery();
					boolean databaseExists = false;
					if (rs != null) {
						if (rs.next()) {
							databaseExists = true;
						} else {
							databaseExists = false;
						}
						rs.close();
						rs = null;
					}
					pstmt.close();
					pstmt = null;

					if (databaseExists) {
						stmt.close();
						stmt = null;

						Properties props = new Properties();
						props.put("user", userName);
						props.put("password", userPassword);
						props.put("DatabaseName", cabinetName);
						connection = DriverManager.getConnection(driverURL, props);
						stmt = connection.createStatement();

						// an existing database is only used when it is empty
						finalStatus = validateDataBase(cabinetName, stmt);

					} else {
						// The name is bracket-quoted with each ']' doubled, so a]b becomes [a]]b].
						stmt.execute("CREATE DATABASE [" + cabinetName.replace("]", "]]") + "]");
						finalStatus = true;
					}
					stmt.close();
					stmt = null;
					connection.close();
					connection = null;
					param = null;

					if (!finalStatus)
						return finalStatus;
				}

				// Every serverType 1 flavour arrives here and connects to the cabinet database
				// itself, with credentials and DatabaseName in Properties.
				Properties info = new Properties();
				info.put("user", userName);
				info.put("password", userPassword);
				info.put("DatabaseName", cabinetName);
				connection = DriverManager.getConnection(driverURL, info);
				stmt = connection.createStatement();
				// Buffers for the view statements built from PDBGlobalIndex's column list.
				StringBuilder strViewQuery = new StringBuilder();
				StringBuilder strViewColumns = new StringBuilder();
				// 'B' runs docdb script 2, then CreateTable, and stops with false if that fails.
				// It then runs isrvr script 1, all of them as single statements.
				if (cabinetType == 'B') {
					compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 0, true, ";");

					finalStatus = execute(serverType, connection, "CreateTable", null);

					if (!finalStatus)
						return finalStatus;
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "1-1", 0, true, ";");
					// Only slots 8 and 10 are filled now. Slots 0 to 7 and 9 are set after the
					// switch, just before PRTCreateCabinet receives the whole 11-slot array.
					param = new Param[11];
					NGOFindService findService = new NGOFindService();
					param[8] = new Param(Types.CHAR, findService.getVersionNo());
					// The isrvr build number is read now and written into ISErrCodes on the
					// BUILDVERSION row below.
					int jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					findService = null;
					param[10] = new Param(Types.INTEGER, "Out");

					ResultSet rs2 = null;
					// Reads PDBGlobalIndex's column names in ordinal order and joins them with
					// commas, so columns A, B and C give "A,B,C". The first row is read outside
					// the loop so no leading comma is written.
					PreparedStatement psmt = connection.prepareStatement(
							"SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME =? ORDER BY ORDINAL_POSITION");
					psmt.setString(1, "PDBGlobalIndex");
					rs2 = psmt.executeQuery();
					if (rs2 != null) {
						if (rs2.next()) {
							strViewColumns.append(ServerProperty.encodeData(rs2.getString(1)));
						}
						while (rs2.next()) {
							strViewColumns.append(",");
							strViewColumns.append(ServerProperty.encodeData(rs2.getString(1)));
						}
						rs2.close();
					}
					rs2 = null;
					if (psmt != null) {
						psmt.close();
						psmt = null;
					}

					strViewColumns = new StringBuilder(strViewColumns.toString());
					// views over PDBGlobalIndex for the G, D and X types
					strViewQuery.append("CREATE VIEW PDBGTypeGlobalIndex AS SELECT ");
					strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
					// Statements are separated by "; " so executeScript can split them on ';' into
					// three CREATE VIEW statements.
					strViewQuery.append(" FROM PDBGlobalIndex WHERE globalordataflag = 'G'; ");

					strViewQuery.append("CREATE VIEW PDBDTypeGlobalIndex AS SELECT ");
					strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
					strViewQuery.append(" FROM PDBGlobalIndex WHERE globalordataflag = 'D'; ");

					strViewQuery.append("CREATE VIEW PDBXTypeGlobalIndex AS SELECT ");
					strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
					strViewQuery.append(" FROM PDBGlobalIndex WHERE  DataFieldType = 'X'");
					// A failing view is recorded by executeScript and clears finalStatus, but does
					// not stop the run.
					executeScript(ServerProperty.encodeData(strViewQuery.toString()), stmt, ";");

					// Stores the isrvr build number in the ErrorCode column of the ISErrCodes row
					// whose ErrorMessage is BUILDVERSION.
					psmt = connection
							.prepareStatement("UPDATE ISErrCodes SET ErrorCode = ? WHERE ErrorMessage = ?");
					psmt.setInt(1, jtsIsrvrBuildVersionNo);
					psmt.setString(2, "BUILDVERSION");
					psmt.executeUpdate();

					if (psmt != null) {
						psmt.close();
						psmt = null;
					}
					
				    try
				     {
				       // With the MS874 character set, the server's default full-text language
				       // option is set to 32 and applied with RECONFIGURE; any failure is only
				       // logged.
				       if (DatabaseTransactionServer.charSet.equalsIgnoreCase("MS874")) {
					   stmt.execute("sp_configure 'default full-text language', 32");
				       stmt.execute("RECONFIGURE");
				       }
				    } 
				     catch(Exception excp)
				       {	
				       DatabaseTransactionServer.writeErrorLog(null,null,"",excp);
				       }
					 
				}
				else if (cabinetType == 'R') {
					compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 0, true, ";");
					finalStatus = execute(serverType, connection, "CreateTable", null);
					if (!finalStatus)
						return finalStatus;
					param = new Param[11];
					NGOFindService findService = new NGOFindService();
					param[8] = new Param(Types.CHAR, findService.getVersionNo());
					findService = null;
					param[10] = new Param(Types.INTEGER, "Out");

					ResultSet rs2 = null;
					PreparedStatement psmt = connection.prepareStatement(
							"SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME =? ORDER BY ORDINAL_POSITION");
					psmt.setString(1, "PDBGlobalIndex");
					rs2 = psmt.executeQuery();
					if (rs2 != null) {
						if (rs2.next()) {
							strViewColumns.append(ServerProperty.encodeData(rs2.getString(1)));
						}
						while (rs2.next()) {
							strViewColumns.append(",");
							strViewColumns.append(ServerProperty.encodeData(rs2.getString(1)));
						}
						rs2.close();
					}
					rs2 = null;

					// views over PDBGlobalIndex for the G, D and X types
					strViewQuery.append("CREATE VIEW PDBGTypeGlobalIndex AS SELECT ");
					strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
					strViewQuery.append(" FROM PDBGlobalIndex WHERE globalordataflag = 'G'; ");

					strViewQuery.append("CREATE VIEW PDBDTypeGlobalIndex AS SELECT ");
					strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
					strViewQuery.append(" FROM PDBGlobalIndex WHERE globalordataflag = 'D'; ");

					strViewQuery.append("CREATE VIEW PDBXTypeGlobalIndex AS SELECT ");
					strViewQuery.append(ServerProperty.encodeData(strViewColumns.toString()));
					strViewQuery.append(" FROM PDBGlobalIndex WHERE  DataFieldType = 'X'");
					executeScript(ServerProperty.encodeData(strViewQuery.toString()), stmt, ";");

				    try
				     {
					   
				       if (DatabaseTransactionServer.charSet.equalsIgnoreCase("MS874")) {
					   stmt.execute("sp_configure 'default full-text language', 32");
				       stmt.execute("RECONFIGURE");
				       }
				    } 
				     catch(Exception excp)
				       {	
				       DatabaseTransactionServer.writeErrorLog(null,null,"",excp);
				       }
				    
				}
				else if (cabinetType == 'I') {
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "2-2", 0, true, ";");
					NGOFindService findService = new NGOFindService();
					int jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					PreparedStatement psmt = null;
					psmt = connection
							.prepareStatement("UPDATE ISErrCodes SET ErrorCode = ? WHERE ErrorMessage = ?");
					psmt.setInt(1, jtsIsrvrBuildVersionNo);
					psmt.setString(2, "BUILDVERSION");
					psmt.executeUpdate();
					if (psmt != null) {
						psmt.close();
						psmt = null;
					}
					findService = null;
				}
				break;

			// Oracle: with RACFlag 'Y' the URL is driverURL@TNSNAME, otherwise
			// driverURL@host:port/service. For example, "jdbc:oracle:thin:" with dbhost, 1521 and
			// ORCL gives "jdbc:oracle:thin:@dbhost:1521/ORCL".
			case 2:
				if (RACFlag == 'Y')
					url = driverURL + "@" + TNSNAME;
				else
					url = driverURL + "@" + serverIP + ":" + serverPort + "/"
					+ service;
				connection = DriverManager.getConnection(url, userName, userPassword);
				stmt = connection.createStatement();

				try {
					// As for SQL Server, a leftover CreateDB is dropped so it can be compiled
					// again, and a failure is only logged.
					stmt.execute("Drop procedure CreateDB");
				} catch (SQLException excp) {
					DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				}

				compile(ld, stmt, null, (cabinetType == 'B') ? 'R' : cabinetType, "0-0", 0, true, ";");
				// CreateDB takes seven arguments here: the name, location, size, an integer
				// output, the cabinet user's name and password, and the admin user name.
				param = new Param[7];
				param[0] = new Param(Types.CHAR, cabinetName);
				param[1] = new Param(Types.CHAR, location);
				param[2] = new Param(Types.INTEGER, String.valueOf(cabinetSize));
				param[3] = new Param(Types.INTEGER, "Out");
				param[4] = new Param(Types.CHAR, strCabinetUserName);
				param[5] = new Param(Types.CHAR, strCabinetUserPassword);
				param[6] = new Param(Types.CHAR, userName);

				finalStatus = execute(serverType, connection, "CreateDB", param);
				stmt.close();
				stmt = null;
				connection.close();
				connection = null;
				param = null;
				// On failure the method returns before any login as the cabinet user is tried.
				if (!finalStatus)
					return finalStatus;
				// From here on, statements run under the cabinet user's login, which CreateDB was
				// given above.
				connection = DriverManager.getConnection(url, strCabinetUserName, strCabinetUserPassword);
				stmt = connection.createStatement();
				if (cabinetType == 'B') {
					// executeAlso 1 makes compile split each script on ';' through executeScript
					// instead of running it as one statement.
					compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 1, true, ";");
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "0-1", 1, true, ";");

					// Fifteen slots: 8 and 10 as for SQL Server, plus four cursor outputs in 11 to
					// 14. Slots 0 to 7 and 9 are filled after the switch.
					param = new Param[15];
					NGOFindService findService = new NGOFindService();
					int jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					param[8] = new Param(Types.CHAR, findService.getVersionNo());
					findService = null;
					param[10] = new Param(Types.INTEGER, "Out");
					param[11] = new Param(oracle.jdbc.OracleTypes.CURSOR, "Out");
					param[12] = new Param(oracle.jdbc.OracleTypes.CURSOR, "Out");
					param[13] = new Param(oracle.jdbc.OracleTypes.CURSOR, "Out");
					param[14] = new Param(oracle.jdbc.OracleTypes.CURSOR, "Out");

					PreparedStatement psmt = null;
					psmt = connection
							.prepareStatement("UPDATE ISErrCodes SET ErrorCode = ? WHERE ErrorMessage = ?");
					psmt.setInt(1, jtsIsrvrBuildVersionNo);
					psmt.setString(2, "BUILDVERSION");
					psmt.executeUpdate();
					if (psmt != null) {
						psmt.close();
						psmt = null;
					}
					// Function-based indexes on upper-cased names and on NVL expressions over ACL
					// and LOCKBYUSER. Each is tried on its own, so a failure, such as the index
					// already existing, is logged without blocking the others.
					try {
						stmt.executeUpdate("CREATE INDEX IDX_DocumentName_Upper " + "ON PDBDocument(UPPER(Name))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}
					try {
						stmt.executeUpdate("CREATE INDEX IDX_FolderName_Upper " + "ON PDBFolder(UPPER(Name))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}

					try {
						stmt.executeUpdate("CREATE INDEX IDX_DOCUMENT_ACL ON PDBDOCUMENT(NVL(ACL, CHR(1)))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}
					try {
						stmt.executeUpdate("CREATE INDEX IDX_FOLDER_ACL ON PDBFOLDER(NVL(ACL, CHR(1)))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}
					try {
						stmt.executeUpdate(
								"CREATE INDEX IDX_DOCUMENT_LOCKBYUSER ON PDBDOCUMENT(NVL(LOCKBYUSER, CHR(1)))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}
					try {
						stmt.executeUpdate("CREATE INDEX IDX_FOLDER_LOCKBYUSER ON PDBFOLDER(NVL(LOCKBYUSER, CHR(1)))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}

				} else if (cabinetType == 'R') {
					// 'R' runs the docdb script and the same indexes as 'B', without the isrvr
					// script and the build-number update.
					compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 1, true, ";");
					param = new Param[15];
					NGOFindService findService = new NGOFindService();
					findService.getIsrvrVersionNo();
					param[8] = new Param(Types.CHAR, findService.getVersionNo());
					findService = null;
					param[10] = new Param(Types.INTEGER, "Out");
					param[11] = new Param(oracle.jdbc.OracleTypes.CURSOR, "Out");
					param[12] = new Param(oracle.jdbc.OracleTypes.CURSOR, "Out");
					param[13] = new Param(oracle.jdbc.OracleTypes.CURSOR, "Out");
					param[14] = new Param(oracle.jdbc.OracleTypes.CURSOR, "Out");
					try {
						stmt.executeUpdate("CREATE INDEX IDX_DocumentName_Upper " + "ON PDBDocument(UPPER(Name))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}
					try {
						stmt.executeUpdate("CREATE INDEX IDX_FolderName_Upper " + "ON PDBFolder(UPPER(Name))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}

					try {
						stmt.executeUpdate("CREATE INDEX IDX_DOCUMENT_ACL ON PDBDOCUMENT(NVL(ACL, CHR(1)))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}
					try {
						stmt.executeUpdate("CREATE INDEX IDX_FOLDER_ACL ON PDBFOLDER(NVL(ACL, CHR(1)))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}
					try {
						stmt.executeUpdate(
								"CREATE INDEX IDX_DOCUMENT_LOCKBYUSER ON PDBDOCUMENT(NVL(LOCKBYUSER, CHR(1)))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}
					try {
						stmt.executeUpdate("CREATE INDEX IDX_FOLDER_LOCKBYUSER ON PDBFOLDER(NVL(LOCKBYUSER, CHR(1)))");
					} catch (Exception excp) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
					}

				} else if (cabinetType == 'I') {
					// 'I' runs isrvr script 2 split on ';' and records the build number; no param
					// array is needed.
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "2-2", 1, true, ";");
					NGOFindService findService = new NGOFindService();
					int jtsIsrvrBuildVersionNo = findService.getIsrvrVersionNo();
					PreparedStatement psmt = null;
					psmt = connection
							.prepareStatement("UPDATE ISErrCodes SET ErrorCode = ? WHERE ErrorMessage = ?");
					psmt.setInt(1, jtsIsrvrBuildVersionNo);
					psmt.setString(2, "BUILDVERSION");
					psmt.executeUpdate();
					if (psmt != null) {
						psmt.close();
						psmt = null;
					}
					findService = null;
				}
				break;
			case 3:
				url = driverURL + "//" + serverIP + ":" + serverPort + "/" + "template1";
				connection = DriverManager.getConnection(url, userName, userPassword);
				stmt = connection.createStatement();
				String dbEncoding = null;
				// "postgres7.1" uses LATIN1, or LATIN9 when charSet is ISO8859_15_FDIS. Any other
				// comment value uses UTF8.
				if (comment.equalsIgnoreCase("postgres7.1")) {
					dbEncoding = "LATIN1";
					if (DatabaseTransactionServer.charSet.equalsIgnoreCase("ISO8859_1")) {
						dbEncoding = "LATIN1";
					} else if (DatabaseTransactionServer.charSet
							.equalsIgnoreCase("ISO8859_15_FDIS")) {
						dbEncoding = "\tLATIN9";
					}
				} else {
					dbEncoding = "\tUTF8";
				}
				boolean databaseExists;
				databaseExists = false;
				// check whether the database already exists
				PreparedStatement pstmt;
				pstmt = connection.prepareStatement("SELECT 1 FROM pg_database WHERE datname = ?");
				pstmt.setString(1, cabinetName);

				// A failing lookup is only logged and leaves databaseExists false, so creation is
				// then attempted.
				try {

					ResultSet rs = pstmt.executeQuery();
					if (rs != null) {
						if (rs.next()) {
							databaseExists = true;
						} else {
							databaseExists = false;
						}
						rs.close();
						rs = null;
					}
				} catch (Exception excp) {
					DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				} finally {
					pstmt.close();
					pstmt = null;
				}
				// The name is lower-cased and quoted with doubled double quotes, and the encoding
				// and location are quoted with doubled single quotes. An existing database is
				// reused as it is, with no emptiness check like the one for SQL Server.
				if (!databaseExists) {
					stmt.execute("Create Database \"" + cabinetName.toLowerCase().replace("\"", "\"\"") + "\" WITH ENCODING = '"
							+ dbEncoding.replace("'", "''") + "' Location = '" + location.replace("'", "''") + "'");
				}
				stmt.close();
				connection.close();

				// Reconnects to the new database by its lower-cased name and passes the server's
				// charSet as a connection property.
				url = driverURL + "//" + serverIP + ":" + serverPort + "/" + cabinetName.toLowerCase();
				java.util.Properties prop = new Properties();
				prop.put("user", userName);
				prop.put("password", userPassword);
				prop.put("charSet",DatabaseTransactionServer.charSet);
				connection = DriverManager.getConnection(url, prop);

				stmt = connection.createStatement();
				// For "postgres7.1" the plpgsql call handler and language are registered before
				// any script is compiled.
				if (comment.equalsIgnoreCase("postgres7.1")) {
					stmt.execute("Create Function plpgsql_call_handler() Returns Opaque As "
							+ "'/usr/local/pgsql/lib/plpgsql.so' language 'C'");
					stmt.execute("Create Language 'plpgsql' Handler plpgsql_call_handler "
							+ "Lancompiler 'PL/pgSQL'");
				}

				// Scripts run here without decrypting and split on ';'. param gets 10 slots, all
				// filled after the switch, while 'I' leaves it null.
				if (cabinetType == 'B') {
					compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 1, false, ";");
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "1-1", 1, false, ";");
					param = new Param[10];
				} else if (cabinetType == 'R') {
					compile(ld, stmt, fileSeperator + "docdb", 'R', "2-2", 1, false, ";");
					param = new Param[10];
				} else if (cabinetType == 'I') {
					compile(ld, stmt, fileSeperator + "isrvr", 'I', "2-2", 1, false, ";");
				}

				break;
			}

			// Second phase for all servers: the remaining scripts from id 4 in docdb, or id 2 or 3
			// in isrvr, up to the last one, each run as one statement. After them, docdb script 3
			// is split on '~'.
			if (cabinetType == 'B') {
				compile(ld, stmt, fileSeperator + "docdb", 'R', "4-All", 0, true, ";");
				compile(ld, stmt, fileSeperator + "isrvr", 'I', "2-All", 0, true, ";");
				// executescript for those procedures which are macro with delimiter ~
				compile(ld, stmt, fileSeperator + "docdb", 'R', "3-3", 1, false, "~");
			} else if (cabinetType == 'R') {
				compile(ld, stmt, fileSeperator + "docdb", 'R', "4-All", 0, true, ";");
				// executescript for those procedures which are macro with delimiter ~
				compile(ld, stmt, fileSeperator + "docdb", 'R', "3-3", 1, false, "~");
			} else if (cabinetType == 'I') {
				compile(ld, stmt, fileSeperator + "isrvr", 'I', "3-All", 0, true, ";");
			}
			// 'I' cabinets end here with true, so the steps below apply only to 'R' and 'B'.
			if (cabinetType != 'R' && cabinetType != 'B') {
				return true;
			}
			// Fills the slots the switch left empty. Slots it filled, such as 10 to 14, keep their
			// output markers, and slot 8 is set again with the same version text.
			param[0] = new Param(Types.CHAR, cabinetName);
			param[1] = new Param(Types.CHAR, String.valueOf(cabinetType));
			param[2] = new Param(Types.CHAR, null);
			param[3] = new Param(Types.INTEGER, String.valueOf(securityLevel));
			param[4] = new Param(Types.CHAR, String.valueOf(autoVersion));
			param[5] = new Param(Types.INTEGER, "0");
			param[6] = new Param(Types.CHAR, null);
			param[7] = new Param(Types.CHAR, String.valueOf(FTSEnabled));
			NGOFindService findService = new NGOFindService();
			param[8] = new Param(Types.CHAR, findService.getVersionNo());
			param[9] = new Param(Types.CHAR, strPwdAlgorithm);
			// The call's result is ANDed with finalStatus, so an earlier script failure is not
			// hidden by a successful call.
			finalStatus = execute(serverType, connection, "PRTCreateCabinet", param) && finalStatus;
			param = null;
			// Licence counts are passed through on the still open cabinet statement and
			// connection.
			CreateLicense cl = new CreateLicense();

			cl.createLicenses(serverType, stmt, connection, noOfLicences, MaxNoOfLoginUsers,
					noOfFixedUser, noOfSUsers, noOfExternalPortalUser, noOfInternalPortalUser,
					noOfDefaultSystemUser, concurrentSTypeLic, concurrentExtPortalUserLic,
					concurrentIntPortalUserLic, flexibilityCount, noOfTrailDays,
					DatabaseTransactionServer.charSet, clientName, appName, envType);
			
			// Stores the supervisor password on PDBUser rows 2 and 1. For SQL Server it then logs
			// in once as Supervisor to start full-text search; for Oracle it builds the full-text
			// indexes. Any failure here is logged, clears finalStatus and adds a message, but the
			// misc scripts below still run.
			try {
				int dbStatus = -1;
				int randomId=0;
				String strSecretWord = null;
				// Without a supplied password, a fixed default secret is encoded instead.
				if (strSupervisorPassword != null && !strSupervisorPassword.equals("")) {
					strSecretWord = strSupervisorPassword;
				} else {
					strSecretWord = "supervisor351";
				}
				String strPwdSaltOrKey = null;
				String Sensitivity = "Y";
				JTSSecurity jtsSec = new JTSSecurity();
				// getPasswordSaltOrKey is read straight after encode; when it returns null,
				// PasswordSaltOrKey is set to SQL NULL.
				byte[] encodedPassword = jtsSec.encode(strSecretWord.trim(), strPwdAlgorithm, null, Sensitivity,
						ServerProperty.getReference().getCharacterSet());
				strPwdSaltOrKey = jtsSec.getPasswordSaltOrKey();
				jtsSec = null;

				PreparedStatement pstmt = connection.prepareStatement(
						"UPDATE PDBUser SET Password = ?, PasswordSaltOrKey = ? WHERE UserIndex = 2");
				pstmt.setBytes(1, encodedPassword);
				if (strPwdSaltOrKey == null) {
					pstmt.setNull(2, Types.CHAR);
				} else {
					pstmt.setString(2, strPwdSaltOrKey);
				}
				pstmt.executeUpdate();
				pstmt.close();

				// A new JTSSecurity encodes the same secret again for UserIndex 1 and stores its
				// own salt-or-key value. The bytes from this second encode are also the ones sent
				// to PRTConnectCabinet below.
				if (strSupervisorPassword != null && !strSupervisorPassword.equals("")) {
					strSecretWord = strSupervisorPassword;
				} else {
					strSecretWord = "supervisor351";
				}

				strPwdSaltOrKey = null;
				jtsSec = new JTSSecurity();
				encodedPassword = jtsSec.encode(strSecretWord.trim(), strPwdAlgorithm, null, Sensitivity,
						ServerProperty.getReference().getCharacterSet());
				strPwdSaltOrKey = jtsSec.getPasswordSaltOrKey();
				jtsSec = null;
				PreparedStatement pstmt1;
				pstmt1 = connection
						.prepareStatement("UPDATE PDBUser SET Password = ?, PasswordSaltOrKey = ?  WHERE UserIndex = 1");
				pstmt1.setBytes(1, encodedPassword);
				if (strPwdSaltOrKey == null) {
					pstmt1.setNull(2, Types.CHAR);
				} else {
					pstmt1.setString(2, strPwdSaltOrKey);
				}
				pstmt1.executeUpdate();
				pstmt1.close();

				String url1 = null;

				switch (serverType) {
				case 1:

					CallableStatement cstmt = null;

					// Reconnects to the cabinet database the same way as earlier, chosen by
					// driverType.
					if (driverType.equals("4")) {
						Properties props = new Properties();
						props.put("user", userName);
						props.put("password", userPassword);
						props.put("DatabaseName", cabinetName);
						connection = DriverManager.getConnection(driverURL, props);
					} else {
						url1 = driverURL + cabinetName;
						connection = DriverManager.getConnection(url1, userName, userPassword);
					}

					// connect as supervisor again while the call reports -50141
					do {
						// Twenty-two arguments: user Supervisor, the encoded password, a random id
						// in slot 5 and fixed flags. Outputs are registered in 11 to 14, 17 and
						// 18, and slot 13 carries the status.
						cstmt = connection.prepareCall(
								"exec PRTConnectCabinet ?,?,?,?,?,?,?," + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?");
						cstmt.setString(1, "Supervisor");

						cstmt.setBytes(2, encodedPassword);

						cstmt.setNull(3, Types.CHAR);
						cstmt.setNull(4, Types.CHAR);
						// A new SecureRandom id is drawn on every attempt. The id from the last
						// attempt is the one passed to PRTInitializeFTS and PRTDisconnectCabinet.
						randomId = new SecureRandom().nextInt();
						cstmt.setInt(5, randomId);

						cstmt.setString(6, "ignore");
						cstmt.setShort(7, (short) 0);

						cstmt.setString(8, "S");
						cstmt.setNull(9, Types.CHAR);

						cstmt.setNull(10, Types.CHAR);
						cstmt.registerOutParameter(11, Types.CHAR);
						cstmt.registerOutParameter(12, Types.CHAR);
						cstmt.registerOutParameter(13, Types.INTEGER);
						cstmt.registerOutParameter(14, Types.INTEGER);
						cstmt.setNull(15, Types.CHAR);
						cstmt.setNull(16, Types.CHAR);
						cstmt.registerOutParameter(17, Types.CHAR);
						cstmt.registerOutParameter(18, Types.CHAR);
						cstmt.setString(19, "N");
						cstmt.setString(20, "Y");
						cstmt.setString(21, "Omnidocs");

						cstmt.setNull(22, Types.VARBINARY);

						cstmt.execute();

						// All results are consumed before output 13 is read.
						cstmt.getResultSet();
						while (cstmt.getMoreResults()) {
						}
						dbStatus = cstmt.getInt(13);
						cstmt.close();
					} while (dbStatus == -50141);
					try {
						// Full-text setup runs only after a successful login, and its failure is
						// only logged. The disconnect call below runs in either case with the host
						// name and the same id.
						if (dbStatus == 0) {
							cstmt = connection.prepareCall("exec PRTInitializeFTS ?,?");
							cstmt.setInt(1, randomId);
							cstmt.setString(2, DatabaseTransactionServer.hostName);
							cstmt.execute();
							cstmt.close();
						}
					} catch (Exception e) {
						DatabaseTransactionServer.writeErrorLog(null, null, "", e);
					}
					
					cstmt = connection.prepareCall("exec PRTDisconnectCabinet ?,?");
					cstmt.setString(1, DatabaseTransactionServer.hostName);
					cstmt.setInt(2, randomId);
					cstmt.execute();
					cstmt.close();
					cstmt = null;

					connection.close();
					connection = null;
					break;

				// Oracle: as the cabinet user, create CTXSYS.CONTEXT indexes on PDBFtsData and
				// PDBFtsDataVersion. If either fails, both are dropped, and a failed drop is only
				// logged. PostgreSQL has no step here.
				case 2:
					if (RACFlag == 'Y')
						url1 = driverURL + "@" + TNSNAME;
					else
						url1 = driverURL + "@" + serverIP + ":" + serverPort + "/" + service;
					connection = DriverManager.getConnection(url1, strCabinetUserName, strCabinetUserPassword);
					stmt = connection.createStatement();

					try {
						stmt.execute("CREATE INDEX FTSCATALOG ON PDBFtsData(Data) INDEXTYPE IS CTXSYS.CONTEXT");
						stmt.execute(
								"CREATE INDEX FTSVERSIONCATALOG ON PDBFtsDataVersion(Data) INDEXTYPE IS CTXSYS.CONTEXT");
					}

					catch (Exception excp) {
						try {
							stmt.execute("DROP INDEX FTSCATALOG");
						} catch (Exception excp1) {
							DatabaseTransactionServer.writeErrorLog(null, null, "", excp1);
						}
						try {
							stmt.execute("DROP INDEX FTSVERSIONCATALOG");
						} catch (Exception excp1) {
							DatabaseTransactionServer.writeErrorLog(null, null, "", excp1);
						}
					}
					stmt.close();
					connection.close();
					connection = null;
					stmt = null;
					break;
				} // switch

			} catch (Exception excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				finalStatus = false;
				errorString.append("\nError while setting supervisor password :" + excp.getMessage());
			}

			// Third phase: reconnect for each server and run the misc folder scripts beside
			// getStrFilePath through executeMiscellaneous. Failures are logged and do not throw.
			String url1 = null;
			switch (serverType) {
			case 1:

				if (driverType.equals("4")) {
					Properties props = new Properties();
					props.put("user", userName);
					props.put("password", userPassword);
					props.put("DatabaseName", cabinetName);
					connection = DriverManager.getConnection(driverURL, props);
				} else {
					url1 = driverURL + cabinetName;
					connection = DriverManager.getConnection(url1, userName, userPassword);
				}

				try {
					stmt = connection.createStatement();
					executeMiscellaneous(serverType, stmt,
							ld.getStrFilePath().toString() + fileSeperator + "misc");
				} catch (Exception excp) {
					DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				}
				stmt.close();
				stmt = null;
				connection.close();
				connection = null;
				break;
			case 2:
				if (RACFlag == 'Y')
					url1 = driverURL + "@" + TNSNAME;
				else
					url1 = driverURL + "@" + serverIP + ":" + serverPort + "/" + service;
				// Oracle logs in as the cabinet user again, so the misc scripts run in that user's
				// schema.
				connection = DriverManager.getConnection(url1, strCabinetUserName, strCabinetUserPassword);
				stmt = connection.createStatement();
				try {
					executeMiscellaneous(serverType, stmt,
							ld.getStrFilePath().toString() + fileSeperator + "misc");
				} catch (Exception excp) {
					DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				}
				stmt.close();
				connection.close();
				connection = null;
				stmt = null;
				break;
			case 3:
				// PostgreSQL connects with plain credentials here, without the charSet property
				// used for the earlier connection.
				url1 = driverURL + "//" + serverIP + ":" + serverPort + "/" + cabinetName.toLowerCase();
				connection = DriverManager.getConnection(url1, userName, userPassword);
				stmt = connection.createStatement();
				try {
					executeMiscellaneous(serverType, stmt,
							ld.getStrFilePath().toString() + fileSeperator + "misc");
				} catch (Exception excp) {
					DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				}
				stmt.close();
				connection.close();
				break;
			} // switch
			// Normal end. The finally block still runs and throws only if a handler set errorCode.
			return finalStatus;
		} catch (SQLException excp) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
			errorCode = -1003;
			errorMessage = excp.getMessage();
		} catch (NullPointerException excp) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
			errorCode = -1012;
			errorMessage = "Illegal Parameters.";
		} catch (ClassNotFoundException excp) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
			errorCode = -1013;
			errorMessage = "Driver Not Found.";
		} catch (Exception excp) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
			errorCode = -1000;
			errorMessage = excp.getMessage();
		} finally {
			// Closes what is still open and unloads the procedures on every exit. A throw here
			// replaces any value being returned.
			try {
				if (stmt != null)
					stmt.close();
				if (connection != null)
					connection.close();
				if (ld != null)
					ld.unloadProcedure();
			} catch (Exception excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
			}
			ld = null;
			stmt = null;
			connection = null;
			if (errorCode != 0) {
				errorString.append(errorMessage);
				throw new JTSException(errorCode, errorMessage);
			}
		}
		return true;
	}

	/**
	 * Runs a range of numbered scripts. counter is "start-end", and an end of "All" means
	 * getMaxProcedureId(cabinetType) - 1, so "4-All" with a maximum of 10 runs ids 4 to 9. With
	 * executeAlso 0 each script runs as one statement; otherwise executeScript splits it on
	 * delimiter. Each id is tried on its own: a failure is logged, clears finalStatus and adds the
	 * id and message to errorString, and the loop goes on.
	 */
	private void compile(LoadProcedure ld, Statement stmt, String procedurePath, char cabinetType, String counter,
			int executeAlso, boolean decrypt, String delimiter) {
		int startProcId = 0;
		int endProceId = 0;
		// counter has the form "start-end", end may be "All"
		StringTokenizer st = new StringTokenizer(counter, "-");
		// A counter without a '-' makes the second nextToken throw NoSuchElementException, which
		// is not caught in this method.
		startProcId = Integer.parseInt(st.nextToken().trim());
		String endProc = st.nextToken();
		st = null;
		if (endProc.equalsIgnoreCase("All"))
			endProceId = ld.getMaxProcedureId(cabinetType) - 1;
		else
			endProceId = Integer.parseInt(endProc);

		String strQuery = null;
		// If the end id is below the start, no script runs.
		for (; startProcId <= endProceId; startProcId++) {
			try {
				// strQuery is set back to null after each success, so a failure message shows
				// either the failing script's text or null when getProcedure itself failed.
				strQuery = ld.getProcedure(startProcId, procedurePath, cabinetType, decrypt);
				if (executeAlso == 0) {
					stmt.execute(strQuery);
				} else {
					executeScript(strQuery, stmt, delimiter);
				}
				strQuery = null;
			} catch (SQLException excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				DatabaseTransactionServer.writeDebugLog(null, null,
						"SQLException in compiling :" + strQuery + ":" + excp + ":");
				finalStatus = false;
				errorString.append("\n" + startProcId + " has Error :" + excp.getMessage());
			} catch (Exception excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				finalStatus = false;
				DatabaseTransactionServer.writeDebugLog(null, null,
						"Exception in compiling :" + strQuery + ":" + excp + ":");
				errorString.append("\n" + startProcId + " has Error :" + excp.toString());
			} catch (Error excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				DatabaseTransactionServer.writeDebugLog(null, null, "Error in compiling :" + strQuery + ":" + excp + ":");
				finalStatus = false;
				errorString.append("\n" + startProcId + " has Error :" + excp.toString());
			}
		}
	}

	/**
	 * Same range handling as the LoadProcedure overload, but the end for "All" comes from the
	 * FileLoader without a cabinet type. Each script is split through executeScript only when it
	 * contains delimiter; otherwise it runs whole.
	 */
	private void compile(FileLoader fld, Statement stmt, String procedurePath, String counter, boolean decrypt,
			String delimiter) {
		int startProcId = 0;
		int endProceId = 0;
		StringTokenizer st = new StringTokenizer(counter, "-");
		startProcId = Integer.parseInt(st.nextToken().trim());
		String endProc = st.nextToken();
		st = null;
		if (endProc.equalsIgnoreCase("All"))
			endProceId = fld.getMaxProcedureId() - 1;
		else
			endProceId = Integer.parseInt(endProc);

		String strQuery = null;
		for (; startProcId <= endProceId; startProcId++) {
			try {
				strQuery = fld.getProcedure(startProcId, procedurePath, decrypt);
				// A script without the delimiter, such as a single statement, is sent unsplit.
				if (strQuery.indexOf(delimiter) > -1) {
					executeScript(strQuery, stmt, delimiter);
				} else {
					stmt.execute(strQuery);
				}
				strQuery = null;
			} catch (SQLException excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				DatabaseTransactionServer.writeDebugLog(null, null,
						"SQLException in compiling :" + strQuery + ":" + excp + ":");
				finalStatus = false;
				errorString.append("\n" + startProcId + " has Error :" + excp.getMessage());
			} catch (Exception excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				finalStatus = false;
				DatabaseTransactionServer.writeDebugLog(null, null,
						"Exception in compiling :" + strQuery + ":" + excp + ":");
				errorString.append("\n" + startProcId + " has Error :" + excp.toString());
			} catch (Error excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				DatabaseTransactionServer.writeDebugLog(null, null, "Error in compiling :" + strQuery + ":" + excp + ":");
				finalStatus = false;
				errorString.append("\n" + startProcId + " has Error :" + excp.toString());
			}
		}
	}

	
	/**
	 * Same as the FileLoader overload of compile, except that split scripts go to executeScript1,
	 * which runs each piece with execute as it stands.
	 */
	private void compile1(FileLoader fld, Statement stmt, String procedurePath, String counter, boolean decrypt,
			String delimiter) {
		int startProcId = 0;
		int endProceId = 0;
		StringTokenizer st = new StringTokenizer(counter, "-");
		startProcId = Integer.parseInt(st.nextToken().trim());
		String endProc = st.nextToken();
		st = null;
		if (endProc.equalsIgnoreCase("All"))
			endProceId = fld.getMaxProcedureId() - 1;
		else
			endProceId = Integer.parseInt(endProc);

		String strQuery = null;
		for (; startProcId <= endProceId; startProcId++) {
			try {
				strQuery = fld.getProcedure(startProcId, procedurePath, decrypt);
				if (strQuery.indexOf(delimiter) > -1) {
					executeScript1(strQuery, stmt, delimiter);
				} else {
					stmt.execute(strQuery);
				}
				strQuery = null;
			} catch (SQLException excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				DatabaseTransactionServer.writeDebugLog(null, null,
						"SQLException in compiling :" + strQuery + ":" + excp + ":");
				finalStatus = false;
				errorString.append("\n" + startProcId + " has Error :" + excp.getMessage());
			} catch (Exception excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				finalStatus = false;
				DatabaseTransactionServer.writeDebugLog(null, null,
						"Exception in compiling :" + strQuery + ":" + excp + ":");
				errorString.append("\n" + startProcId + " has Error :" + excp.toString());
			} catch (Error excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				DatabaseTransactionServer.writeDebugLog(null, null, "Error in compiling :" + strQuery + ":" + excp + ":");
				finalStatus = false;
				errorString.append("\n" + startProcId + " has Error :" + excp.toString());
			}
		}
	}

	/**
	 * Calls a stored procedure with Param entries and returns false instead of throwing, after
	 * adding the procedure name and message to errorString. A value of "Out" registers an output,
	 * null binds SQL NULL, and INTEGER values are parsed with Integer.parseInt. finalStatus is not
	 * changed here; callers combine the result themselves.
	 */
	private boolean execute(int serverType, Connection connection, String procedureName, Param[] param) {
		boolean returnStatus = true;
		int noOfParameters = 0;
		StringBuilder placeholders = null;
		CallableStatement cstmt = null;
		PreparedStatement pstmt = null;

		if (param != null)
			noOfParameters = param.length;
		if (noOfParameters > 0) {
			if (serverType == 1) {
				// Three parameters give " ?,?,?" for SQL Server, so the call reads "exec Name
				// ?,?,?", and "(?,?,?)" for the other servers. With no parameters the list is
				// empty.
				placeholders = new StringBuilder(" ");
				for (int k = 1; k < noOfParameters; k++) {
					placeholders.append("?,");
				}
				placeholders.append("?");
			} else {
				placeholders = new StringBuilder("(");
				for (int k = 1; k < noOfParameters; k++) {
					placeholders.append("?,");
				}
				placeholders.append("?)");
			}
		} else {
			placeholders = new StringBuilder("");
		}
		try {
			switch (serverType) {
			case 1:

				// SQL Server uses a T-SQL exec statement through prepareCall rather than the JDBC
				// escape syntax.
				cstmt = connection.prepareCall("exec " + procedureName + placeholders);
				for (int i = 0; i < noOfParameters; i++) {
					switch (param[i].type) {
					case Types.CHAR:
						if (param[i].value == null) {
							cstmt.setNull(i + 1, Types.CHAR);
						} else {
							if (param[i].value.equals("Out"))
								cstmt.registerOutParameter(i + 1, Types.CHAR);
							else if (param[i].type == Types.CHAR) {
								cstmt.setString(i + 1, param[i].value);
							}

						}
						break;
					case Types.INTEGER:
						if (param[i].value == null)
							cstmt.setNull(i + 1, Types.INTEGER);
						else {
							if (param[i].value.equals("Out"))
								cstmt.registerOutParameter(i + 1, Types.INTEGER);
							else
								cstmt.setInt(i + 1, Integer.parseInt(param[i].value));
						}
						break;

					}
				}
				// A query timeout of 0 means the call has no time limit.
				cstmt.setQueryTimeout(0);
				cstmt.execute();
				break;
			case 2:

				// Oracle uses the JDBC call escape, so a three-argument call reads "{Call
				// Name(?,?,?)}".
				cstmt = connection.prepareCall("{Call " + procedureName + placeholders + "}");
				for (int i = 0; i < noOfParameters; i++) {
					switch (param[i].type) {
					// Cursor entries are registered as outputs whatever their value holds.
					case oracle.jdbc.OracleTypes.CURSOR:
						cstmt.registerOutParameter(i + 1, oracle.jdbc.OracleTypes.CURSOR);
						break;
					case Types.CHAR:
						if (param[i].value == null) {
							cstmt.setNull(i + 1, Types.CHAR);
						} else {
							if (param[i].value.equals("Out"))
								cstmt.registerOutParameter(i + 1, Types.CHAR);
							else if (param[i].type == Types.CHAR) {
								cstmt.setString(i + 1, param[i].value);
							}

						}
						break;
					case Types.INTEGER:
						if (param[i].value == null)
							cstmt.setNull(i + 1, Types.INTEGER);
						else {
							if (param[i].value.equals("Out"))
								cstmt.registerOutParameter(i + 1, Types.INTEGER);
							else
								cstmt.setInt(i + 1, Integer.parseInt(param[i].value));
						}
						break;

					}
				}
				cstmt.setQueryTimeout(0);
				cstmt.execute();
				break;
			case 3:
				pstmt = connection
						.prepareStatement("Select " + procedureName + (placeholders.length() != 0 ? placeholders : placeholders.append("()")));
				for (int i = 0; i < noOfParameters; i++) {
					switch (param[i].type) {
					case Types.CHAR:
						if (param[i].value == null)
							pstmt.setNull(i + 1, Types.CHAR);
						else
							pstmt.setString(i + 1, param[i].value);
						break;
					case Types.INTEGER:
						if (param[i].value == null)
							pstmt.setNull(i + 1, Types.INTEGER);
						else
							pstmt.setInt(i + 1, Integer.parseInt(param[i].value));
						break;
					}
				}
				pstmt.setQueryTimeout(0);
				pstmt.execute();
				break;

			}
		} catch (SQLException excp) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", excp);

			errorString.append("\n" + procedureName + " has Error :" + excp.getMessage());
			returnStatus = false;
		} catch (Exception excp) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
			errorString.append("\n" + procedureName + " has Error :" + excp.toString());
			returnStatus = false;
		} finally {
			// Statements are closed on both success and failure, and the connection stays open for
			// the caller.
			try {
				if (cstmt != null)
					cstmt.close();
				if (pstmt != null)
					pstmt.close();
			} catch (Exception excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
			}
			cstmt = null;
			pstmt = null;
		}
		return returnStatus;
	}

	
	/**
	 * Splits strQuery with StringTokenizer, so every character of delimiter acts as a separator
	 * and empty pieces between adjacent separators are dropped. Pieces that are blank after
	 * trimming are skipped, and the rest run untrimmed with execute. A failing piece is logged,
	 * clears finalStatus and is noted in errorString, and the remaining pieces still run.
	 */
	void executeScript1(String strQuery, Statement stmt, String delimiter) {
		StringTokenizer st = new StringTokenizer(strQuery, delimiter);
		String query = null;
		while (st.hasMoreTokens()) {
			try {
				query = st.nextToken();
				if (query != null && query.trim().length() > 0) {
					stmt.execute(query);
				}
			} catch (SQLException excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				DatabaseTransactionServer.writeDebugLog(null, null,
						"Script :" + query + ": has Error :" + excp.getMessage() + ":" + excp);
				finalStatus = false;
				errorString.append("\nScript has Error :" + excp.getMessage());
			} catch (Exception excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				DatabaseTransactionServer.writeDebugLog(null, null,
						"Script :" + query + ": has Error :" + excp.getMessage() + ":" + excp);
				finalStatus = false;
				errorString.append("\nScript has Error :" + excp.getMessage());
			}
		}
	}

	
	/**
	 * Like executeScript1, but a piece is skipped only when it is empty, so whitespace-only text,
	 * such as the space after a final "; ", is still sent. Each piece is passed through
	 * ServerProperty.encodeData and run with executeUpdate. For example, "A; B" split on ';' runs
	 * "A" and " B".
	 */
	void executeScript(String strQuery, Statement stmt, String delimiter) {
		StringTokenizer st = new StringTokenizer(strQuery, delimiter);
		String query = null;
		while (st.hasMoreTokens()) {
			try {
				query = st.nextToken();
				if (query != null && query.length() > 0) {
					stmt.executeUpdate(ServerProperty.encodeData(query));
				}
			} catch (SQLException excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				DatabaseTransactionServer.writeDebugLog(null, null,
						"Script :" + query + ": has Error :" + excp.getMessage() + ":" + excp);
				finalStatus = false;
				errorString.append("\nScript has Error :" + excp.getMessage());
			} catch (Exception excp) {
				DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
				DatabaseTransactionServer.writeDebugLog(null, null,
						"Script :" + query + ": has Error :" + excp.getMessage() + ":" + excp);
				finalStatus = false;
				errorString.append("\nScript has Error :" + excp.getMessage());
			}
		}
	}

	/**
	 * Loads the misc folder with a FileLoader. Only when loadFiles reports success does it run
	 * every id from 0 up through compile1, without decrypting and splitting on '~'.
	 */
	void executeMiscellaneous(int serverType, Statement stmt, String procedurepath) {
		FileLoader fld = new FileLoader(procedurepath);
		boolean load = fld.loadFiles(procedurepath);
		if (load) {
			compile1(fld, stmt, procedurepath, "0-All", false, "~");
		}
	}

	/**
	 * Decides whether an existing SQL Server database can take the cabinet: it passes only with no
	 * user tables of type 'U' and no stored procedures of type 'P'. If either count is above zero,
	 * it adds error -1046, clears finalStatus and returns false. A query failure is logged, clears
	 * finalStatus and is noted in errorString.
	 */
	boolean validateDataBase(String cabinetName, Statement stmt) {
		boolean status = true;
		ResultSet rs = null;
		try {

			// check whether there are user tables
			int countOfUserTables = 0;

			rs = stmt.executeQuery("SELECT COUNT(*) FROM SYS.TABLES WHERE TYPE = 'U'");

			if (rs != null) {
				if (rs.next()) {
					countOfUserTables = rs.getInt(1);
				}
				rs.close();
				rs = null;
			}

			if (countOfUserTables > 0) {
				status = false;
				errorString.append(new JTSAdminError(-1046).getMessage());
				finalStatus = false;
				return status;
			} else {

				// check whether there are procedures
				int countOfProcedures = 0;

				// Procedures are counted only after the table count was zero, so a database with
				// both tables and procedures gets a single -1046 message.
				rs = stmt.executeQuery("SELECT COUNT(*) FROM SYS.PROCEDURES WHERE TYPE = 'P'");

				if (rs != null) {
					if (rs.next()) {
						countOfProcedures = rs.getInt(1);
					}
					rs.close();
					rs = null;
				}

				if (countOfProcedures > 0) {
					status = false;
					errorString.append(new JTSAdminError(-1046).getMessage());
					finalStatus = false;
					return status;
				} else {
					return status;
				}

			}

		} catch (SQLException excp) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", excp);
			DatabaseTransactionServer.writeDebugLog(null, null,
					"Error while createing cabinet : " + excp.getMessage() + ":" + excp);
			finalStatus = false;
			errorString.append("\nError while createing cabinet :" + excp.getMessage());
		}

		return status;

	}

}
