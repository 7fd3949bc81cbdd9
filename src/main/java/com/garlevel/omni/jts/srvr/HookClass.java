/*
 * Mutable holder for one hook call: a status code, a message, the input and output XML and a JDBC
 * connection, each with a plain getter and setter.
 */
package com.garlevel.omni.jts.srvr;

import java.sql.Connection;

public class HookClass
{
	int status;
	String message;
	String inputXML;
	String outputXML;
	/**
	 * Null unless a connection is passed in or set; this holder never opens or closes it.
	 */
	Connection con=null;
	public HookClass()
	{
		// Defaults are status 0, an empty message and empty XML strings, and no connection.
		this(0,"","","",null);
	}

	public HookClass(int mn_status,String strMessage,String strInputXML,String strOutputXML,Connection con)
	{
		this.status=mn_status;
		this.message=strMessage;
		this.inputXML=strInputXML;
		this.outputXML=strOutputXML;
		this.con=con;
	}

	public void setStatus(int mn_status){this.status=mn_status;}
	public void setMessage(String strMessage){this.message=strMessage;}
	public void setInputXML(String strInputXML){this.inputXML=strInputXML;}
	public void setOutputXML(String strOutputXML){this.outputXML=strOutputXML;}
	public void setConnection(Connection con){this.con=con;}
	public int getStatus(){return status;}
	public String getMessage(){return message;}
	public String getInputXML(){return inputXML;}
	public String getOutputXML(){return outputXML;}
	public Connection getConnection(){return con;}
}// end class HookClass
