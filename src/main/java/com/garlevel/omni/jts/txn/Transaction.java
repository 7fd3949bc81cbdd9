/*
 * Declares an EJB local business interface whose execute method runs work on a given connection
 * and returns a string result.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

import java.sql.Connection;

import javax.ejb.EJBLocalObject;

public interface Transaction extends EJBLocalObject {
	public String execute(Connection con, XMLParser parser, XMLGenerator outGen) throws Exception, JTSException;	
}
