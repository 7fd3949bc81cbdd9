/*
 * Hands out JDBC connections from JNDI DataSources cached per cabinet, and closes them after
 * undoing any open transaction. The first getDBConnection call that finds the cache empty looks up
 * a DataSource for every configured cabinet. Each lookup name is the DataSourceUrl setting
 * followed by the cabinet name. addCabinetDataSource adds or replaces a single entry. Connections
 * leave getDBConnection in auto-commit mode, and both closeDBConnection variants roll back
 * anything still open before closing; they differ only in how they recognise SQL Server.
 */
package com.garlevel.omni.jts.srvr;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class NGDBConnection
{
	// store DataSource Objects corresponding to each cabinet
	private static Hashtable dataSourceTable = new Hashtable();

	// get server configuration
	private static ServerProperty srvrProp = ServerProperty.getReference();


	public static Connection getDBConnection(String strDatabaseName, String strCallName)
		throws JTSException
	{

		// convert to lower-case to get assured
		// that all keys are in lower-case format
		strDatabaseName = strDatabaseName.toLowerCase();

		Connection conn = null;

		Context ctx = null;
		DataSource ds = null;

		// The bulk fill runs only while the cache is empty; once any entry exists, including one
		// added by addCabinetDataSource, cabinets missing from the cache are never looked up here
		// again.
		if (dataSourceTable.size() == 0)
		{
			try
			{
				ctx = new InitialContext();
			}
			catch(NamingException e)
			{

				DatabaseTransactionServer.writeErrorLog(strDatabaseName,null,"",e);
				//Data source lookup failed
				throw new JTSException(-1040,
					new JTSSQLError("-1040").getMessage());
			}

			if(srvrProp.getNoOfCabinet() == 0)
			{
				// No Cabinet has been installed
				throw new JTSException(-1039,
					new JTSSQLError("-1039").getMessage());
			}

			// Keys are stored as the cabinet list spells them, while the lookup below uses the
			// lower-cased requested name.
			Hashtable CabList = srvrProp.getCabinetList();
			Enumeration em = CabList.keys();
			String strDatabaseInfo;

			while(em.hasMoreElements())
			{
				strDatabaseInfo = (String) em.nextElement();
				try
				{
					ds = (DataSource)
						ctx.lookup(srvrProp.getIniValue("DataSourceUrl") + strDatabaseInfo);
				}
				catch(NamingException ne)
				{

					DatabaseTransactionServer.writeErrorLog(strDatabaseName,null,"",ne);
					// Lookup failures for other cabinets are only logged; a failure for the
					// requested cabinet stops the loop with -1041, and the entries added so far
					// stay cached.
					if(strDatabaseName.equalsIgnoreCase(strDatabaseInfo))
					{
						//throw the exception if we are using the same datasource
						throw new JTSException(-1041,
							new JTSSQLError("-1041").getMessage());
					}
				}

				if(ds != null)
				{
					dataSourceTable.put(strDatabaseInfo,ds);
					// Cleared so that a failed lookup on the next cabinet does not store this
					// DataSource under that cabinet's name.
					ds = null;
				}
				strDatabaseInfo = null;
			}
		}

		ds = (DataSource) dataSourceTable.get(strDatabaseName);

		// An unknown cabinet returns null rather than throwing, so callers must check the result.
		if(ds == null)
		{
			return null;
		}

		try
		{
			conn = ds.getConnection();
			// Every connection starts in auto-commit mode; the close methods treat auto-commit
			// being off, or a SQL Server transaction count above zero, as work to roll back.
			conn.setAutoCommit(true);
		}
		catch(SQLException e)
		{

			DatabaseTransactionServer.writeErrorLog(strDatabaseName,null,"",e);

			//Failed while getting connection from the data source
			throw new JTSException(-1003,e.getMessage());
		}

		return conn;

	} // end getDBConnection() method

	public static void closeDBConnection(Connection conn, String strCallName)
		throws JTSException
	{

		try
		{
			if(conn != null)
			{
			
				// SQL Server is recognised from the driver's product name; other databases are
				// rolled back only when auto-commit is off.
				if(conn.getMetaData().getDatabaseProductName().equalsIgnoreCase("Microsoft SQL Server"))
				{
					Statement stmt = conn.createStatement();
					ResultSet rs = null;
					int tranCount = 0;
					int sp_ID = 0;
					rs = stmt.executeQuery("SELECT @@Trancount, @@SPID ");
					if(rs != null )
					{
						if (rs.next())
						{
							tranCount = rs.getInt(1);
							sp_ID = rs.getInt(2);
							// A transaction count above zero is rolled back with ROLLBACK TRAN,
							// auto-commit is turned back on if it was off, and the SPID is logged
							// as information.
							if(tranCount > 0)
							{
								stmt.execute("ROLLBACK TRAN");
								if(!conn.getAutoCommit()) 
								{
									conn.setAutoCommit(true);
								}
								DatabaseTransactionServer.writeErrorLog(null,null,"Information.. SPID :: "+ sp_ID +" Rolled Back ",null);
							}
						}
						rs.close();
					}
					stmt.close();
				}
				else if(!conn.getAutoCommit())
				{
					conn.rollback();
					conn.setAutoCommit(true);
				}
				
				conn.close();
				// Clearing conn here means the finally block repeats the cleanup only when this
				// path threw before reaching this point.
				conn = null;
			}
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			//Connection Closing failed
			throw new JTSException(-1003,e.getMessage());
		}
		finally
		{
			// Repeats the same rollback and close; an exception thrown here replaces the -1003
			// already thrown from the catch.
			if(conn != null)
			{
				try
				{
					if(conn.getMetaData().getDatabaseProductName().equalsIgnoreCase("Microsoft SQL Server"))
					{
						Statement stmt = conn.createStatement();
						ResultSet rs = null;
						int tranCount = 0;
						int sp_ID = 0;
						rs = stmt.executeQuery("SELECT @@Trancount, @@SPID ");
						if(rs != null )
						{
							if (rs.next())
							{
								tranCount = rs.getInt(1);
								sp_ID = rs.getInt(2);
								if(tranCount > 0)
								{
									stmt.execute("ROLLBACK TRAN");
									if(!conn.getAutoCommit()) 
									{
										conn.setAutoCommit(true);
									}
									DatabaseTransactionServer.writeErrorLog(null,null,"Information.. SPID :: "+ sp_ID +" Rolled Back In Finally ",null);
								}
							}
							rs.close();
						}
						stmt.close();
					}
					else if(!conn.getAutoCommit())
					{
						conn.rollback();
						conn.setAutoCommit(true);
					}
					conn.close();
					conn = null;
				}
				catch(SQLException se)
				{
					conn = null;
					DatabaseTransactionServer.writeErrorLog(null,null,"",se);
					throw new JTSException(-1003,se.getMessage());
				}
			}
		}
	}
	/**
	 * Same cleanup as the two-argument form, but SQL Server is chosen by a caller-supplied
	 * DatabaseType of mssql instead of a metadata query, so DatabaseType must not be null whenever
	 * conn is not null.
	 */
	public static void closeDBConnection(Connection conn, String strCallName,String DatabaseType)
		throws JTSException
	{

		try
		{
			if(conn != null)
			{
			
				if(DatabaseType.equalsIgnoreCase("mssql"))
				{
					// The count query runs through prepareCall, and a plain Statement for ROLLBACK
					// TRAN is created only when the count is above zero.
					PreparedStatement pstmt = conn.prepareCall("SELECT @@Trancount, @@SPID ");
					pstmt.execute();
					ResultSet rs = null;
					int tranCount = 0;
					int sp_ID = 0;
					rs = pstmt.getResultSet();
					if(rs != null )
					{
						if (rs.next())
						{
							tranCount = rs.getInt(1);
							sp_ID = rs.getInt(2);
							if(tranCount > 0)
							{
								Statement stmt = conn.createStatement();
								stmt.execute("ROLLBACK TRAN");
								if(!conn.getAutoCommit()) 
								{
									conn.setAutoCommit(true);
								}
								stmt.close();
								DatabaseTransactionServer.writeErrorLog(null,null,"Information.. SPID :: "+ sp_ID +" Rolled Back ",null);
							}
						}
						rs.close();
					}
					pstmt.close();
				}
				else if(!conn.getAutoCommit())
				{
					conn.rollback();
					conn.setAutoCommit(true);
				}
				
				conn.close();
				// Cleared so that the finally block retries only after a failure earlier in this
				// path.
				conn = null;
			}
		}
		catch(SQLException e)
		{
			DatabaseTransactionServer.writeErrorLog(null,null,"",e);
			//Connection Closing failed
			throw new JTSException(-1003,e.getMessage());
		}
		finally
		{
			if(conn != null)
			{
				try
				{
					if(DatabaseType.equalsIgnoreCase("mssql"))
					{
						PreparedStatement pstmt = conn.prepareCall("SELECT @@Trancount, @@SPID ");
						pstmt.execute();
						ResultSet rs = null;
						int tranCount = 0;
						int sp_ID = 0;
						rs = pstmt.getResultSet();
						if(rs != null )
						{
							if (rs.next())
							{
								tranCount = rs.getInt(1);
								sp_ID = rs.getInt(2);
								if(tranCount > 0)
								{
									Statement stmt = conn.createStatement();
									stmt.execute("ROLLBACK TRAN");
									if(!conn.getAutoCommit()) 
									{
										conn.setAutoCommit(true);
									}
									stmt.close();
									DatabaseTransactionServer.writeErrorLog(null,null,"Information.. SPID :: "+ sp_ID +" Rolled Back In Finally ",null);
								}
							}
							rs.close();
						}
						pstmt.close();
					}
					else if(!conn.getAutoCommit())
					{
						conn.rollback();
						conn.setAutoCommit(true);
					}
					conn.close();
					conn = null;
				}
				catch(SQLException se)
				{
					conn = null;
					DatabaseTransactionServer.writeErrorLog(null,null,"",se);
					throw new JTSException(-1003,se.getMessage());
				}
			}
		}
	}
	
	/**
	 * Looks up one cabinet's DataSource by its lower-cased name and stores it, replacing any
	 * cached entry. Calling this before the first getDBConnection leaves the cache non-empty, so
	 * the bulk fill in getDBConnection is skipped.
	 */
	public static void addCabinetDataSource(String strDatabaseName)
		throws JTSException
	{
		strDatabaseName = strDatabaseName.toLowerCase();

		Context ctx = null;
		DataSource ds = null;

		try
		{
			ctx = new InitialContext();
		}
		catch(NamingException e)
		{

			DatabaseTransactionServer.writeErrorLog(strDatabaseName,null,"addCabinetDataSource : NamingException 1 ",e);
			throw new JTSException(-1040,
				new JTSSQLError("-1040").getMessage());
		}

		try
		{
			ds = (DataSource)ctx.lookup(
				srvrProp.getIniValue("DataSourceUrl") + strDatabaseName);
		}
		catch(NamingException ne)
		{

			// A failed lookup is only logged; the method returns normally and the cabinet stays
			// uncached.
			DatabaseTransactionServer.writeErrorLog(strDatabaseName,null,"addCabinetDataSource : NamingException 2 ",ne);
		}

		if(ds != null)
		{
			dataSourceTable.put(strDatabaseName,ds);
			ds = null;
		}

		try
		{
			// A failure to close the context is logged, not thrown.
			ctx.close();
		}
		catch(NamingException e)
		{

			DatabaseTransactionServer.writeErrorLog(strDatabaseName,null,"addCabinetDataSource : NamingException 3 ",e);
		}

	} // addCabinetDataSource method

}// end class NGDBConnection
