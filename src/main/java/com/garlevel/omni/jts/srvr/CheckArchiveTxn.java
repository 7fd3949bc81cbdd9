/*
 * Redirects NGOIS transactions, apart from five listed names, from a cabinet to its archive
 * cabinet. On first use, populateLists visits each configured cabinet of type R and reads the
 * first CabinetName row of that cabinet's PDBArchiveCabinet table. It caches that row in a static
 * map keyed by the upper-cased cabinet name. getNewCabinetName then returns the cached archive
 * name for a qualifying transaction, or the name it was given.
 */
package com.garlevel.omni.jts.srvr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;

public class CheckArchiveTxn
{
	private static boolean isPopulatedLists = false;
	private static ServerProperty srvrProp 	= null;
	private static Hashtable archiveMainMap = new Hashtable();

	private static void populateLists()
	{
		srvrProp = ServerProperty.getReference();
        Hashtable objectList = srvrProp.getCabinetList();
        Enumeration cabNameList = objectList.keys();		
		String cabinetName = null;
		while(cabNameList.hasMoreElements())
		{
			cabinetName = (String)cabNameList.nextElement();
			// Only cabinets whose type is R, in either case, are queried; all others stay
			// unmapped.
			if(srvrProp.getCabinetType(cabinetName).equalsIgnoreCase("R"))
			{
				Statement stmt = null;
				ResultSet rs = null;
				Connection con = null;
				try
				{
					con = NGDBConnection.getDBConnection(cabinetName,null);
					stmt = con.createStatement();
					rs = stmt.executeQuery("SELECT CabinetName FROM PDBArchiveCabinet");
					if(rs != null)
					{
						// Only the first row counts; an empty table leaves the cabinet unmapped,
						// so its transactions keep the original name.
						if(rs.next())
						{
							archiveMainMap.put(cabinetName.toUpperCase(),rs.getString(1).trim());
						}
					}
				}
				catch(Exception e)
				{
					// A failure on one cabinet is logged and the loop moves on to the next
					// cabinet.
					DatabaseTransactionServer.writeErrorLog(cabinetName,null,"",e);
				}
				finally
				{
					if(rs != null)
					{
						try
						{
							rs.close();
							rs=null;
						}
						catch(Exception e)
						{
							DatabaseTransactionServer.writeErrorLog(cabinetName,null,"",e);
						}
					}
					if(stmt != null)
					{
						try
						{
							stmt.close(); 
							stmt = null;
						}
						catch(Exception e)
						{
							DatabaseTransactionServer.writeErrorLog(cabinetName,null,"",e);
						}
					}
					if(con != null)
					{
						try
						{
							NGDBConnection.closeDBConnection(con,null);
							con = null;
						}
						catch(Exception e)
						{
							DatabaseTransactionServer.writeErrorLog(cabinetName,null,"",e);                            
						}
					}
				}
			}
		}
		// Set even when some cabinets failed, so those cabinets are not retried on later calls.
		isPopulatedLists = true;
	}

	public static String getNewCabinetName(String cabinetName,String txnName)
	{
		if(!isPopulatedLists)
		{
			populateLists();
			isPopulatedLists = true;
		}
		Object newCabinetName = null;
		txnName = txnName.toUpperCase();
		// The test runs on the upper-cased name, so any name starting with NGOIS in any case
		// qualifies, except the five listed, which always keep the original cabinet.
		if(txnName.startsWith("NGOIS") && !txnName.equalsIgnoreCase("NGOIsAdmin") && !txnName.equalsIgnoreCase("NGOIsDocExistForISIndex") && !txnName.equalsIgnoreCase("NGOIsDocExists") && !txnName.equalsIgnoreCase("NGOIsFolderExist") && !txnName.equalsIgnoreCase("NGOIsLatestAnnotation"))
		{
			newCabinetName =  archiveMainMap.get(cabinetName.toUpperCase());
		}

		if(newCabinetName != null)
		{
			return newCabinetName.toString();
		}
		return cabinetName;
	}	
}
