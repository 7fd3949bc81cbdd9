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

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

public class AdminService {
	int adminError = 0; 
	String strErrorMessage = null;

	public String MoveTransactions(String strInputXML) throws JTSException {		

		adminError = 0; 
		strErrorMessage = null;

		XMLParser cabparser = new XMLParser(strInputXML);
		StringBuilder moveTranBuff = new StringBuilder();
		XMLGenerator generator = new XMLGenerator();

		try {
			StringBuffer svrXml = new StringBuffer();
			BufferedReader br = new BufferedReader(new FileReader("ObjectPool.xml"));
			String str;
			int ch = 0;

			do {
				str = br.readLine();
				if (str != null) {
					svrXml.append(str); 				
				}			
				svrXml.append("\n"); 				
			} while (str != null);

			br.close();		
			br = null;
			

			XMLParser toParse = new XMLParser(svrXml.toString());		

			int noOfCategory = cabparser.getNoOfFields("Category");

			if (noOfCategory > 0) {
				int startCatIndex = cabparser.getStartIndex("Category", 0, 0);
				int endCatIndex = cabparser.getEndIndex("Category", startCatIndex, 0);

				for (int i = 0; i < noOfCategory && adminError == 0; i++) {				
					String strGivenCategory = cabparser.getValueOf("CategoryName", startCatIndex, endCatIndex);

					int startIndex = 0;
					String strExistingCategory;
					do {
						startIndex = toParse.getStartIndex("Category", startIndex, 0);
						strExistingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
					} while (!strGivenCategory.equalsIgnoreCase(strExistingCategory) && startIndex != -1);

					if (startIndex == -1) {
						adminError = -1023; 
					} else {
						int endIndex = toParse.getEndIndex("Category", startIndex, 0);					
						//match for each transaction name
						int noOfTransactions = cabparser.getNoOfFields("Transaction", startCatIndex, endCatIndex);

						if (noOfTransactions > 0) {
							int startGivenTranIndex = cabparser.getStartIndex("Transaction", startCatIndex, endCatIndex); 
							int endGivenTranIndex = cabparser.getEndIndex("Transaction", startGivenTranIndex, endCatIndex);

							for (int j = 0; j < noOfTransactions; j++) {
								String strGivenTransaction = cabparser.getValueOf("Name", startGivenTranIndex, endGivenTranIndex);
								String strGivenTransactionPath = cabparser.getValueOf("Path", startGivenTranIndex, endGivenTranIndex);

								int startExistingTranIndex = 0;
								String strExistingTransaction;
								do {
									startExistingTranIndex = toParse.getStartIndex("Transaction", startExistingTranIndex, endIndex);
									strExistingTransaction = toParse.getValueOf("Name", startExistingTranIndex, endIndex);

								} while (!strGivenTransaction.equalsIgnoreCase(strExistingTransaction) && startExistingTranIndex != -1);

								if (startExistingTranIndex == -1) {
									adminError = -1025; 
									break;
								} else {
									moveTranBuff.append("<Transaction>");
									moveTranBuff.append(generator.writeValueOf("Name", strGivenTransaction));
									moveTranBuff.append(generator.writeValueOf("Path", strGivenTransactionPath));
									moveTranBuff.append("</Transaction>");

									int endExistingTranIndex = toParse.getEndIndex("Transaction", startExistingTranIndex, 0);

									String newXML = svrXml.toString();
									newXML = newXML.substring(0, startExistingTranIndex - 13).trim() + newXML.substring(endExistingTranIndex + 14).trim();
									toParse.setInputXML(newXML);
									svrXml = new StringBuffer(newXML);								

									startGivenTranIndex = cabparser.getStartIndex("Transaction", endGivenTranIndex, endCatIndex); 
									endGivenTranIndex = cabparser.getEndIndex("Transaction", startGivenTranIndex, endCatIndex);
								}						
							}
						}
					}
					startCatIndex = cabparser.getStartIndex("Category", endCatIndex, 0);
					endCatIndex = cabparser.getEndIndex("Category", startCatIndex, 0);
				}

				if (adminError == 0) {
					String strTargetCategory = cabparser.getValueOf("TargetCategoryName").trim();

					int startIndex = 0;
					String strExistingCategory;
					do {
						startIndex = toParse.getStartIndex("Category", startIndex, 0);
						strExistingCategory = toParse.getValueOf("CategoryName", startIndex, 0);
					} while (!strTargetCategory.equalsIgnoreCase(strExistingCategory) && startIndex != -1);

					if (startIndex == -1) {
						adminError = -1023; 
					} else {
						int endIndex = toParse.getEndIndex("Transactions", startIndex, 0);
						svrXml.insert(endIndex, moveTranBuff.toString());

						FileWriter fileWriter = new FileWriter("ObjectPool.xml"); 
						fileWriter.write(svrXml.toString());
						fileWriter.flush();
						fileWriter.close();
						fileWriter = null;
					}
				}
			}
		} catch (FileNotFoundException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001; 						
			strErrorMessage = e.getMessage();	
		} catch (IOException e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001; 				
			strErrorMessage = e.getMessage();	
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(null, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();
		} finally {			
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();

				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return this.generateXML("MoveTransactions");
	}	

	public String GetListOfLoginUsers(String strInputXML) throws JTSException {

		adminError = 0; 
		strErrorMessage = null;

		StringBuilder outputXML = new StringBuilder();
		String strCabinetName = null; 
		
		try {
			XMLParser cabParser = new XMLParser(strInputXML);	

			String strLoginUserName = cabParser.getValueOf("UserName");
			String strSecretWord = cabParser.getValueOf("Password");
			strCabinetName = cabParser.getValueOf("CabinetName");
			String strUserType = cabParser.getValueOf("UserType");

			String[] userTypes;
			if(strUserType.equals("All"))
			{
				userTypes = new String[] {"U", "S"};
				strUserType = "(?, ?)";
			}
			else 
			{
				userTypes = new String[] {strUserType};
				strUserType = "(?)";
			}
			
			StringBuffer svrXml = ServerXML.getXML();		 
			XMLParser toParse = new XMLParser(svrXml.toString());		

			int startIndex = 0;
			String strExistingCabinet;
			do{
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			}while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			if(startIndex == -1){
				//cabinet not found in the managed cabinet list
				
				adminError = -1019;
			}
			else {			

				Connection con = null;

				String strUserName=toParse.getValueOf("UserName",startIndex,0);  
				String encodedSecret = toParse.getValueOf("UserPassword",startIndex,0);
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
				String strDriverName = toParse.getValueOf("DriverName",startIndex,0);
				String strDriverURL = toParse.getValueOf("DriverURL",startIndex,0);
				String strDatabaseType= toParse.getValueOf("DatabaseType",startIndex,0);

				int dbType = 0;
				if(strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if(strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if(strDatabaseType.equalsIgnoreCase("postgres"))
					dbType = 3;

				Class.forName(strDriverName);
				
				if(strDatabaseType.equalsIgnoreCase("mssql")){
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet",DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}else{
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
				}
				Statement stmt = con.createStatement();

				ResultSet rs = null;

				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;
				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
				if (rs != null) {
					while (rs.next()) {
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);	
					}
					rs.close();
				}

				PreparedStatement loginStmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				loginStmt.setString(1, strLoginUserName.trim().toUpperCase());
				rs = loginStmt.executeQuery();
				
				if (rs.next()) {
					byte[] s = rs.getBytes(1);
					String strSecretWordSalt = rs.getString(2);

					JTSSecurity jtsSec = new JTSSecurity();
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;
					if (!Arrays.equals(s, bytSecr)) {
						adminError = -1020;
					}
				} else {
					adminError = -1020;
				}
				rs.close();
				rs = null;
				loginStmt.close();

				if (adminError == 0) {
					XMLGenerator generator = new XMLGenerator();
					
					{
						PreparedStatement userStmt = con.prepareStatement("SELECT A.UserIndex, RTRIM(A.UserName), RandomNumber, RTRIM(HostName),UserLoginTime,AccessDateTime,usertype,RTRIM(ApplicationName),RTRIM(ApplicationInfo) FROM PDBUser A, PDBConnection B WHERE A.UserIndex = B.UserIndex and usertype in  "+ strUserType);
						for (int k = 0; k < userTypes.length; k++) {
							userStmt.setString(k + 1, userTypes[k]);
						}
						rs = userStmt.executeQuery();

						outputXML.append(generator.createOutputFile("GetListOfLoginUsers", 'A'));
						outputXML.append("\n"+generator.writeValueOf("Status", String.valueOf(0))+"\n");

						outputXML.append("<Users>\n");
						while (rs.next()) { 
							outputXML.append("<User>");
							outputXML.append(generator.writeValueOf("UserIndex", rs.getString(1)) );	
							outputXML.append(generator.writeValueOf("UserName", rs.getString(2)) );	
							outputXML.append(generator.writeValueOf("UserDBId", rs.getString(3)) );	
							outputXML.append(generator.writeValueOf("HostName", rs.getString(4)) );	
							outputXML.append(generator.writeValueOf("UserLoginTime", rs.getString(5)) );	
							outputXML.append(generator.writeValueOf("AccessDateTime", rs.getString(6)) );	
							outputXML.append(generator.writeValueOf("UserType", rs.getString(7)) );	
							outputXML.append(generator.writeValueOf("ApplicationName", rs.getString(8)) );	
							outputXML.append(generator.writeValueOf("ApplicationInfo", rs.getString(9)) );	
							outputXML.append("</User>\n");
						}					
						outputXML.append("</Users>\n");
						outputXML.append(generator.closeOutputFile("GetListOfLoginUsers"));
						rs.close();
						userStmt.close();
					}
				}

				stmt.close();
				con.close();
			}
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();			
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);			
			adminError = -1001;
			strErrorMessage = e.getMessage();			
		} finally {			
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();
				throw new JTSException(adminError, strErrorMessage);
			}
		}

		return outputXML.toString();
	}

	public String DisconnectUsers(String strInputXML) throws JTSException {

		adminError = 0; 
		strErrorMessage = null;

		StringBuilder outputXML = new StringBuilder();
		Connection con = null;
		String strCabinetName = null; 

		try {
			XMLParser cabParser = new XMLParser(strInputXML);	

			String strLoginUserName = cabParser.getValueOf("UserName");
			String strSecretWord = cabParser.getValueOf("Password");
			strCabinetName = cabParser.getValueOf("CabinetName");

			StringBuffer svrXml = ServerXML.getXML();		 
			XMLParser toParse = new XMLParser(svrXml.toString());		

			int startIndex = 0;
			String strExistingCabinet;
			do {
				startIndex = toParse.getStartIndex("CabinetInfo", startIndex, 0);
				strExistingCabinet = toParse.getValueOf("CabinetName", startIndex, 0);
			} while(!strCabinetName.equalsIgnoreCase(strExistingCabinet) && startIndex != -1);

			if(startIndex == -1) {
				//cabinet not found in the managed cabinet list

				adminError = -1019; 
			} else {		

				String strUserName = toParse.getValueOf("UserName",startIndex,0);  
				String encodedSecret = toParse.getValueOf("UserPassword",startIndex,0);
				String strUserSecretWord = new String(JTSSecurity.decode(EncodeImage.decodeImageData(encodedSecret)), "UTF-8");
				String strDriverName = toParse.getValueOf("DriverName",startIndex,0);
				String strDriverURL = toParse.getValueOf("DriverURL",startIndex,0);
				String strDatabaseType= toParse.getValueOf("DatabaseType",startIndex,0);

				Class.forName(strDriverName);
				if(strDatabaseType.equalsIgnoreCase("mssql")){
					Properties props = new Properties();
					props.put("user", strUserName);
					props.put("password", strUserSecretWord);
					props.put("charSet",DatabaseTransactionServer.charSet);
					props.put("DatabaseName", strCabinetName);
					con = DriverManager.getConnection(strDriverURL, props);
				}else{
					con = DriverManager.getConnection(strDriverURL, strUserName, strUserSecretWord);
				}
				Statement stmt = con.createStatement();

				 
				int dbType = 0; 
				if(strDatabaseType.equalsIgnoreCase("mssql"))
					dbType = 1;
				else if(strDatabaseType.equalsIgnoreCase("oracle"))
					dbType = 2;
				else if(strDatabaseType.equalsIgnoreCase("postgres")){
					con.setAutoCommit(false);
					dbType = 3;
				}

				ResultSet rs = null;

				String strSecretWordSensitivity = null;
				String strSecretWordAlgorithm = null;
				rs = stmt.executeQuery("SELECT PwdSensitivity, PasswordAlgorithm FROM PDBLicense");
				if (rs != null) {
					while (rs.next()) {
						strSecretWordSensitivity = rs.getString(1);
						strSecretWordAlgorithm = rs.getString(2);						
					}
					rs.close();
				}

				PreparedStatement loginStmt = con.prepareStatement("SELECT Password, PasswordSaltOrKey FROM PDBUser WHERE UPPER(RTRIM(UserName)) = ?");
				loginStmt.setString(1, strLoginUserName.trim().toUpperCase());
				rs = loginStmt.executeQuery();

				if(rs.next()) {

					byte[] s=rs.getBytes(1);
					String strSecretWordSalt = rs.getString(2);

					JTSSecurity jtsSec = new JTSSecurity();
					byte[] bytSecr = jtsSec.encode(strSecretWord, strSecretWordAlgorithm, strSecretWordSalt, strSecretWordSensitivity, ServerProperty.getReference().getCharacterSet());
					jtsSec = null;
					if (!Arrays.equals(s, bytSecr)) {
						adminError = -1020;
					}					
				} else {					
					adminError = -1020;
				}
				rs.close();
				loginStmt.close();
				stmt.close();

				if (adminError == 0) { 		       
					int noOfUsers = cabParser.getNoOfFields("User");
					if (noOfUsers > 0) {

						CallableStatement cstmt = null;
						PreparedStatement pstmt = null;
						int start = cabParser.getStartIndex("User", 0, 0);
						int end = cabParser.getEndIndex("User", start, 0);
						String str = null;
						for (int i = 0; i < noOfUsers; i++) {

							//SP PRTDisconnectCabinet with the parameters hostname and userdbid
							switch (dbType) {

							case 1: // MS SQL Server Database
								cstmt=con.prepareCall("exec PRTDisconnectCabinet ?,?");
								str = cabParser.getValueOf("HostName", start, end);
								str = str.equals("")?DatabaseTransactionServer.hostName:str.trim();
								cstmt.setString(1,str); 
								cstmt.setInt(2,Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
								cstmt.execute();
								cstmt.close();
								break;
							case 2: // Oracle Database
								cstmt=con.prepareCall("{call PRTDisconnectCabinet(?,?)}");
								str = cabParser.getValueOf("HostName", start, end);
								str = str.equals("")?DatabaseTransactionServer.hostName:str.trim();
								cstmt.setString(1,str); 
								cstmt.setInt(2,Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
								cstmt.execute();
								cstmt.close();
								break;
							case 3: // Postgres Database
								pstmt=con.prepareStatement("select PRTDisconnectCabinet(?,?)");
								str = cabParser.getValueOf("HostName", start, end);
								str = str.equals("")?DatabaseTransactionServer.hostName:str.trim();
								pstmt.setString(1,str); 
								pstmt.setInt(2,Integer.parseInt(cabParser.getValueOf("UserDBId", start, end)));
								pstmt.execute();
								pstmt.close();
							}  
							start = cabParser.getStartIndex("User", end, 0);
							end = cabParser.getEndIndex("User", start, 0);
						}
					}
				}
				if(dbType == 3)
					con.commit();
				con.close();
			}
		} catch (SQLException e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);
			adminError = -1001;
			strErrorMessage = e.getMessage();			
		} catch (Exception e) {
			DatabaseTransactionServer.writeErrorLog(strCabinetName, null, "", e);			
			adminError = -1001;
			strErrorMessage = e.getMessage();			
		} finally {			
			if (adminError != 0) {
				if (adminError != -1001)
					strErrorMessage = (new JTSAdminError(adminError)).getMessage();

				throw new JTSException(adminError, strErrorMessage);
			}

		}
		return generateXML("DisconnectUsers");			
	}

	public String Compile(String strInputXML) throws JTSException{
		
		try{
			adminError = 0;
			boolean status = false;
			XMLParser cabparser = new XMLParser(strInputXML);
			String cabinetName = cabparser.getValueOf("CabinetName").trim(); 
		
			Compile compile = new Compile();
			
			status = compile.compileProcedures(cabparser.getValueOf("CabinetName"), cabparser.getValueOf("ProcedureList"));
			
			if(status == false) adminError = -1027;
		}
		catch (JTSException ex){
			throw ex;
		}
		finally{ 
			if (adminError != 0) 
				throw new JTSException(adminError,(new JTSAdminError(adminError)).getMessage());		
		}
		return generateXML("Compile");
	}
	
	public String RunScript(String strInputXML) throws JTSException{
		try{
			adminError = 0;
			boolean status = false;
			XMLParser cabparser = new XMLParser(strInputXML);
			String cabinetName = cabparser.getValueOf("CabinetName").trim(); 
			
			RunScript runScript = new RunScript();
			
			status = runScript.runUpdateScript(cabparser.getValueOf("CabinetName"), cabparser.getValueOf("Script"));
			
			if(status == false) adminError = -1029;			
		}
		catch (JTSException ex){
			throw ex;
		}
		return generateXML("RunScript");
	}

	public String GetGlobalProcedureList(String strInputXML) throws JTSException{
		StringBuilder outputXML = new StringBuilder(100);
		try{
			XMLParser cabparser = new XMLParser(strInputXML);

			String dbType = cabparser.getValueOf("DatabaseType");
			char cabinetType = cabparser.getValueOf("CabinetType").charAt(0);
			GetProcedureList getProcedureList = new GetProcedureList(dbType,cabinetType);
			String outputList = getProcedureList.getAllProcList();
			
			XMLGenerator generator = new XMLGenerator();

			outputXML.append(generator.createOutputFile("GetGlobalProcedureList", 'A'));

			outputXML.append(generator.writeValueOf("Status", "0"));
			
			outputXML.append(generator.writeValueOf("Procedures", outputList));

			outputXML.append(generator.closeOutputFile("GetGlobalProcedureList"));

		}
		catch (JTSException ex){
			throw ex;
		}
		return outputXML.toString();
	}
}
