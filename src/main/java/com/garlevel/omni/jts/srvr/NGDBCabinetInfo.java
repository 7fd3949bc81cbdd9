/*
 * Holds one cabinet's connection settings as passed to the constructor, with a getter for each.
 * Several fields are public, so callers can change them directly, and the getters then return the
 * changed values. getDatabaseName and getCabinetName both return the cabinet name, getComment and
 * getCabinetComment both return the comment, and getPassword returns secretWord.
 */
package com.garlevel.omni.jts.srvr;

public class NGDBCabinetInfo
{
	private String CabinetName;
	public String DatabaseType;
	private int QueryTimeOut;
	private String Comment;
	public String driverURL;
	public String DriverName;
	public int DriverType;
	public char CabinetType;
	private String UserName; 
	public String secretWord;
	public String userID; 
	public String IP; 
	public int port;
	public String TNSNAME;
	public String Service;
	
	/**
	 * Argument order differs from field order: the comment comes after the driver type and before
	 * the cabinet type, and the user name comes just before secretWord.
	 */
	public NGDBCabinetInfo(String strCabinetName, String strDatabaseType, int iQueryTimeOut,String driverURL,String DriverName,int DriverType,String sComment,char CabinetType,String strUserName, String secretWord,String userID, String IP, int port, String TNSNAME, String Service)
	{
		this.CabinetName = strCabinetName;
		this.DatabaseType = strDatabaseType;
		this.QueryTimeOut = iQueryTimeOut;
		this.Comment = sComment;
		this.DriverName = DriverName;
		this.DriverType = DriverType;
		this.driverURL = driverURL;
		this.CabinetType = CabinetType;
		this.UserName = strUserName;
		this.secretWord = secretWord; 
		this.userID = userID; 
		this.IP = IP; 
		this.port = port;
		this.TNSNAME = TNSNAME;
		this.Service = Service;
	}

	public String getDatabaseType()
	{
		return DatabaseType;
	}
	
	public String getCabinetName()
	{
		return this.CabinetName;
	}
	
	public int getQueryTimeOut()
	{
		return QueryTimeOut;		
	}
	
	public String getCabinetComment()
	{
		return Comment;
	}
	
	public String getDriverName()
	{
			return DriverName;
	}
	
	public int getDriverType()
	{
			return DriverType;
	}
	
	public char getCabinetType()
	{
			return CabinetType;
	}
	
	public String getUserName()
	{
			return UserName;
	}
	
		public String getPassword()
		{
				return secretWord;
		}

		public String getDatabaseName()
		{
				return this.CabinetName;
		}
	
		public String getComment()
		{
				return this.Comment;
		}
		
		public String getDriverURL()
		{
				return driverURL;
		}
		
		public String getUserID()
		{
				return userID;
		}
		
		public String getIP()
		{
				return IP;
		}
		public int getPort()
		{
				return port;
		} 
		public String getTNSNAME()
		{
				return TNSNAME;
		}

		public String getService()
		{
				return Service;
		}

}
