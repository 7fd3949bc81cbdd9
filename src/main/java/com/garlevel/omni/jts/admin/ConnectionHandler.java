/*
 * Opens and closes a JDBC connection for one cabinet using the settings the server holds for it.
 * The constructor looks up the cabinet info and fails with -1011 when none exists. getConnection()
 * then loads the driver class and connects with the stored user, password, character set and the
 * cabinet name as DatabaseName, and freeConnection closes that connection.
 */
package com.garlevel.omni.jts.admin;

import com.garlevel.omni.jts.excp.JTSException;
import com.garlevel.omni.jts.excp.JTSSQLError;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.NGDBCabinetInfo;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

public class ConnectionHandler 
{
   private String cabinetName;      // CABINET SCHEMA NAME
   private java.sql.Connection connection; // DATABASE CONNECTION
   public NGDBCabinetInfo dbInfo;   // CABINET INFO
   private int errorCode;           // ERROR CODE FOR MAKING CONNECTION
   private String errorMessage; 
   
// GETS NECESSARY INFORMATION FROM DATABASE TRANSACTION SERVER (JTS)
    public ConnectionHandler(String cabinetName) 
                                               throws JTSException 
     {
      
      this.cabinetName = cabinetName;
      dbInfo = ServerProperty.getReference().getCabinetProperty(cabinetName) ;  // GETS CABINET-RELATED INFO
      if(dbInfo == null)
        throw new JTSException(-1011, new JTSSQLError("-1011").getMessage());
     } 


 	/**
 	 * Ignores all its arguments and returns the connection the no-argument getConnection last
 	 * opened, or null if none was opened.
 	 */
 	public Connection getConnection(String CabinetName, int serverType, String serverIP, String serverPort, String userName, String userPasswd)
 	{
 		return connection;
 	}
		
    // MAKES CONNECTION USING CABINET INFO
    public java.sql.Connection getConnection() 
                                             throws JTSException 
	{

    	try 
    	{
    		// errorCode is reset on each call, so the finally block throws only for this attempt:
    		// -1013 when the driver class is missing, -1003 when connecting fails.
    		errorCode = 0 ;
    		Properties prop = new Properties();
    		prop.put("user",dbInfo.userID);
    		prop.put("password",dbInfo.getPassword());
    		prop.put("charSet",DatabaseTransactionServer.charSet);
    		prop.put("DatabaseName",cabinetName);
    		Class.forName(dbInfo.DriverName) ;
    		connection = DriverManager.getConnection(dbInfo.driverURL,prop) ;  
    	}
    	catch (ClassNotFoundException e) 
    	{
    		DatabaseTransactionServer.writeErrorLog(cabinetName,null,"",e) ;
    		errorCode = -1013 ;
    		errorMessage = e.getMessage() ;
    	}  
        catch (SQLException e) 
		{
          DatabaseTransactionServer.writeErrorLog(cabinetName,null,"",e) ;
          errorCode = -1003 ;
    	  errorMessage = e.getMessage() ;
		}
        finally 
        {
          if (errorCode != 0) 
          {
            throw new JTSException (errorCode, errorMessage) ;
          }
        }
        return connection;
	  }   

    // FREES CONNECTION FOR RELEASING JDBC RESOURCE
	  public void freeConnection() 
	  {
	    try 
		{
	      // Does nothing when no connection was opened; close errors are only logged, not thrown.
	      if(connection != null)
		    connection.close() ;
		}
	    catch (SQLException e) 
		{
           DatabaseTransactionServer.writeErrorLog(null,null,"",e) ;
		}      
	  }
		
	}
