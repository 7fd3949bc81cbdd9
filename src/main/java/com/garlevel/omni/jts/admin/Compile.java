package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.admin.CabinetCreation.LoadProcedure;
import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;

public class Compile {
			
	char cabinetType;
	LoadProcedure ld;
	Connection connection;
	/**
	 * Overall result: compileAll and compileNotAll reset it to true, and a failed procedure
	 * creation or statement error sets it to false.
	 */
	boolean status = true;
	  
	/**
	 * Collects per-procedure failure messages; recreated on each compileProcedures call.
	 */
	StringBuilder errorBuffer ;
	String strDataBaseType = null;
	
	public boolean compileProcedures(String cabinetName, String procedureList) throws JTSException 
	  {
		try
		{
			ConnectionHandler conHandler = new ConnectionHandler(cabinetName);
			
			cabinetType = conHandler.dbInfo.CabinetType;
			strDataBaseType = conHandler.dbInfo.DatabaseType;
			errorBuffer = new StringBuilder();
			// Loader dialect code: 1 for mssql, 2 for oracle, 3 for any other type, Postgres
			// included.
			if (strDataBaseType.equalsIgnoreCase("mssql"))
				ld = new LoadProcedure(1, cabinetType);
			else if(conHandler.dbInfo.DatabaseType.equalsIgnoreCase("oracle"))
				ld = new LoadProcedure(2, cabinetType);
			else
				ld = new LoadProcedure(3, cabinetType);

			connection = conHandler.getConnection();
			// The connection is freed even when compilation throws.
			try
			{
			if(procedureList.equalsIgnoreCase("All"))
				compileAll();
			else
				compileNotAll(procedureList);
			}
			finally
			{
			conHandler.freeConnection() ;
			}
		}
		catch(JTSException ex)
		{
			// JTSExceptions pass through unchanged; any other exception is logged and wrapped with
			// code -1001.
			throw ex;
		}
		catch(Exception ex)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
			throw new JTSException(-1001, ex.getMessage()) ;
		}
	    return status;
	  }
	 
	/**
	 * Same flow as the cabinet-name overload, but the caller owns the connection and must close
	 * it.
	 */
	public boolean compileProcedures(Connection con, String strDataBaseType, char chCabinetType, String procedureList) throws JTSException
	{
		try
		{
			cabinetType = chCabinetType;
			connection = con;
			errorBuffer = new StringBuilder();
			this.strDataBaseType = strDataBaseType;
			if (strDataBaseType.equalsIgnoreCase("mssql"))
				ld = new LoadProcedure(1, cabinetType);
			else if(strDataBaseType.equalsIgnoreCase("oracle"))
				ld = new LoadProcedure(2, cabinetType);
			else
				ld = new LoadProcedure(3, cabinetType);

			if(procedureList.equalsIgnoreCase("All"))
				compileAll();
			else
				compileNotAll(procedureList);
		}
		catch(JTSException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
			throw new JTSException(-1001, ex.getMessage()) ;
		}
	    return status;
	 }
	// to compile all procedures for specified cabinet
			
	private boolean compileAll()
	{
		int proceId = 0;
		int maxProceId = 0;
		status = true;
		StringTokenizer st = null;
		try
		{
			Statement stmt = connection.createStatement();
			String query;
			// R group: id 1 is a script of ;-separated statements, each run on its own with
			// failures only logged; ids 2 and 3 are skipped, and ids 4 up to maxProceId-1 are
			// created one by one, so maxProceId 10 creates 4 to 9.
			if(cabinetType == 'B' || cabinetType == 'R')
			{
				maxProceId = ld.getMaxProcedureId('R');
				proceId = 1;
				// On Postgres the id-1 script is not run; the id is only advanced so the loop
				// still starts at 4.
				if (!strDataBaseType.equalsIgnoreCase("Postgres")) {
				st = new StringTokenizer(ld.getProcedure(proceId++, File.separator+ "docdb",
						'R', true), ";");
				while (st.hasMoreTokens()) {
					try {
						String token = ServerProperty.encodeData((String) st
								.nextToken());
						stmt.execute(token);
					} catch (SQLException ex) {
						DatabaseTransactionServer.writeErrorLog(null, null, "",
								ex);
					}
				}
			}else{
				proceId++;
			}
			proceId++;
			proceId++;
				
				for (; proceId < maxProceId; proceId++) 
				{
					try
					{
						// On Postgres each procedure is dropped before creation; a failed drop is
						// only logged and creation is still attempted.
						if(strDataBaseType.equalsIgnoreCase("Postgres"))
						{
							try
							{
								
								query = ld.getDropScript(proceId,connection,'R');
								
							
								stmt.execute(ServerProperty.encodeData(query));
								
							}catch (SQLException ex) {
								DatabaseTransactionServer.writeErrorLog(null, null, "",
										ex);
							}
							
						}
									  
						query = ld.getProcedure(proceId, File.separator + "docdb",
								'R', true);
						
						stmt.execute(ServerProperty.encodeData(query));
						
					} 
					catch (SQLException ex) 
					{
						DatabaseTransactionServer.writeErrorLog(null, null, "",
								ex);
						// Only creation failures mark the run as failed and add a message to
						// errorBuffer.
						status = false;
						errorBuffer.append("Procedure " + proceId + "has Error : "+ ex.getMessage());
					}
				}
			}
			if(cabinetType == 'B' || cabinetType == 'I')
			{
				maxProceId = ld.getMaxProcedureId('I');
				proceId = (cabinetType=='B')?0:1;
				if(!strDataBaseType.equalsIgnoreCase("Postgres")){
				st = new StringTokenizer(ld.getProcedure(proceId++, File.separator+ "isrvr",
						'I', true).trim(), ";");
				while (st.hasMoreTokens()) 
				{
					try 
					{
						String token = st.nextToken().trim();
						stmt.execute(ServerProperty.encodeData(token));
					} 
					catch (SQLException ex)
					{
						DatabaseTransactionServer.writeErrorLog(null, null, "",
								ex);
					}
				}
			}else{
				proceId++;
			}
			proceId++;
			for (; proceId < maxProceId; proceId++)
			{
				try
				{ String query1;
					if(strDataBaseType.equalsIgnoreCase("Postgres"))
					{
						try
						{
							query1 = ld.getDropScript(proceId,connection,'I');
							
							stmt.execute(ServerProperty.encodeData(query1));
							
						}catch (SQLException ex) {
							DatabaseTransactionServer.writeErrorLog(null, null, "",
									ex);
						}
						
					}

					query = ld.getProcedure(proceId, File.separator + "isrvr",
							'I', true);
					stmt.execute(ServerProperty.encodeData(query));
				}
				catch (SQLException ex)
				{
					DatabaseTransactionServer.writeErrorLog(null, null, "",
							ex);
					status = false;
					errorBuffer.append("Procedure " + proceId + "has Error : "+ ex.getMessage());
				}
			}
		  }
		  stmt.close();
		}
		catch(SQLException ex)
		{
			// An SQLException outside the per-procedure handlers ends the run with false and adds
			// nothing to errorBuffer.
			DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
			status = false;
		}
		return status;
	  }

	  // to compile not all ... i.e. only some procedures as per ids specified
	  private boolean compileNotAll(String procedureList) throws JTSException
	  {
		
		int proceId = 0;
		StringTokenizer st = null;
		String docDBProcList = null;
		String isrvrProcList = null;
		status = true;
		try
		{
			if(cabinetType == 'R')
				docDBProcList = procedureList;
			else if(cabinetType == 'I')
				isrvrProcList = procedureList;
			else
			{
				st = new StringTokenizer(procedureList, "#",true);
				if(st.countTokens()==3)
				{
					docDBProcList = st.nextToken();
					st.nextToken();
					isrvrProcList = st.nextToken();
				}
				else if(st.countTokens()==2)
				{
					st.nextToken();
					isrvrProcList = st.nextToken();
				}
				else
					docDBProcList = st.nextToken();
			}
			Statement stmt = connection.createStatement();
			String query;
			if(docDBProcList!=null)
			{
				st = new StringTokenizer(docDBProcList, ",");
				while(st.hasMoreTokens())
				{
					// A non-numeric id throws NumberFormatException, which escapes this method and
					// becomes JTSException -1001 in compileProcedures.
					proceId = Integer.parseInt((st.nextToken().trim()));
					try
					{
						// Each listed procedure is dropped before creation on every database type;
						// a failed drop is only logged.
						query = ld.getDropScript(proceId, connection, 'R');
						stmt.execute(ServerProperty.encodeData(query));
					}
					catch (SQLException ex)
					{
						DatabaseTransactionServer.writeErrorLog(null, null, "",
								ex);
					}
					try
					{
						query = ld.getProcedure(proceId, File.separator + "docdb",
								'R', true);
						stmt.execute(ServerProperty.encodeData(query));
					}
					catch(SQLException ex)
					{
						DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
						status = false;
						errorBuffer.append("Procedure " + proceId + "has Error : "+ ex.getMessage());
					}
				}
			}
			if(isrvrProcList!=null)
			{
				st = new StringTokenizer(isrvrProcList, ",");
				while(st.hasMoreTokens())
				{
					proceId = Integer.parseInt((st.nextToken().trim()));
					try
					{
						query = ld.getDropScript(proceId, connection, 'I');
						stmt.execute(ServerProperty.encodeData(query));
					}
					catch (SQLException ex)
					{
						DatabaseTransactionServer.writeErrorLog(null, null, "",
								ex);
					}
					try
					{
						query = ld.getProcedure(proceId, File.separator + "isrvr",
								'I', true);
						stmt.execute(ServerProperty.encodeData(query));
					}
					catch(SQLException ex)
					{
						DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
						status = false;
						errorBuffer.append("Procedure " + proceId + "has Error : "+ ex.getMessage());
					}
				}
			}
		    stmt.close();
		}  
		catch(SQLException ex)
		{
			DatabaseTransactionServer.writeErrorLog(null, null, "", ex);
			status = false;
		}
		return status;
	}
	  
	}
