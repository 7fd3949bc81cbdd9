/*
 * Declares one upgrade call that takes a JDBC connection and cabinet name, returns a string, and
 * may throw JTSException.
 */
package com.garlevel.omni.jts.upgrade;

import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;

public interface UpgradeJTSCabinet {
	public String upgrade(Connection con, String dataCabinetName) throws JTSException;
}
