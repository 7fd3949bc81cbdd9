/*
 * Contract for moving large column values between Java strings and JDBC statements or result sets,
 * in binary or ASCII form, and for obtaining a PGConnection from a JDBC Connection. Every method
 * declares Exception and Error, so callers have to handle both.
 */
package com.garlevel.omni.jts.txn;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.postgresql.PGConnection;

public interface LargeObjectInterface {

	void SetBinaryObject(CallableStatement callstmtInput, int columnCount, String data) throws SQLException,
			NumberFormatException, NullPointerException, Exception, Error;

	/**
	 * The value read is written into the caller's StringBuffer rather than returned.
	 */
	void GetBinaryObject(ResultSet resultSet, int columnCount, StringBuffer data) throws SQLException,
			NumberFormatException, NullPointerException, Exception, Error;

	void SetASCIIObject(CallableStatement callstmtInput, int columnCount, String data) throws SQLException,
			NumberFormatException, NullPointerException, Exception, Error;

	void SetASCIIObject(ResultSet rs, int index, String data) throws SQLException, NumberFormatException,
			NullPointerException, Exception, Error;
	
	PGConnection getUnderlyingConnection(Connection callstmtInput) throws SQLException,
	NumberFormatException, NullPointerException, Exception, Error;

}
