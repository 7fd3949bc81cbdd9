/*
 * Native entry points that create or delete a DSN, each returning a boolean.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

public class DSNOperation 
{
	public static native boolean createDSN (String databaseName, String driverName, String serverIP, String userName, String userPassword);
	
	public static native boolean deleteDSN (String databaseName, String driverName);
}
