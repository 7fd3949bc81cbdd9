/*
 * Moves string data into and out of large-object columns through the Oracle driver's
 * oracle.sql.BLOB and CLOB classes, which are reached by casting the result of getObject, so the
 * driver must return those types. Text becomes bytes, and bytes become text, with
 * DatabaseTransactionServer.charSet. The writers take the locator from an executed
 * CallableStatement OUT parameter or from the ResultSet's current row, and the reader appends the
 * blob of every remaining row to one buffer the caller supplies. Only the ResultSet form of
 * SetASCIIObject runs the value through encodeData. getUnderlyingConnection unwraps the JBoss JCA
 * WrappedConnection to reach the driver's own connection.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.jboss.jca.adapters.jdbc.WrappedConnection;
import org.postgresql.PGConnection;

public class OracleJBossEAP6LargeObject implements LargeObjectInterface {
	/**
	 * A null strColumnValue fails with NullPointerException at getBytes, after the stream is
	 * opened but before any bytes are written.
	 */
	public void SetBinaryObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error { 
		BLOB blob=(BLOB)cstmt.getObject(param);
		OutputStream out = blob.getBinaryOutputStream();
		out.write(strColumnValue.getBytes(DatabaseTransactionServer.charSet));
		out.close();
	}

	public void GetBinaryObject(ResultSet rs, int param, StringBuffer image) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		if (rs != null) {			
			// Rows are appended in cursor order to the same buffer. With no rows, image is left
			// unchanged.
			while (rs.next()) {
				BLOB blob=(BLOB) rs.getObject(param);
				InputStream fin = blob.getBinaryStream();
				if (fin != null) {
					byte[] icon = null;
					int size = -1;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					while (true) {
						// Only the first size bytes of each 512-byte read are kept.
						icon = new byte[512];
						size = fin.read(icon);
						if (size == -1) {
							break;
						}
						bytes.write(icon, 0, size);
					}
					// The bytes of a row are decoded only after all of them are collected, so a
					// multi-byte character that spans two 512-byte reads stays intact.
					image.append(new String(bytes.toByteArray(), DatabaseTransactionServer.charSet));
				}
			}
		}
	}

	/**
	 * The value is written exactly as given, without going through encodeData, unlike the
	 * ResultSet overload below.
	 */
	public void SetASCIIObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		CLOB clob=(CLOB)cstmt.getObject(param);		
		Writer out=clob.getCharacterOutputStream();		
		out.write(strColumnValue);
		out.close();
	}

	/**
	 * The cursor must already be on a row, because the CLOB comes from column param of the current
	 * row.
	 */
	public void SetASCIIObject(ResultSet rs, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {		
		CLOB clob=(CLOB)rs.getObject(param);
		Writer out=clob.getCharacterOutputStream();
		out.write(encodeData(strColumnValue));
		out.close();		
	}

	/**
	 * The connection must be the container's WrappedConnection. The physical connection it holds
	 * is then cast to PGConnection.
	 */
	@SuppressWarnings("deprecation")
	public PGConnection getUnderlyingConnection(Connection conn) throws SQLException, NumberFormatException,
			NullPointerException, java.lang.Exception, java.lang.Error {
		WrappedConnection wrpdConn=null;		
		wrpdConn=(WrappedConnection)conn;		
		return (PGConnection) (PGConnection) wrpdConn.getUnderlyingConnection();		
	}
	
	/**
	 * Null and empty strings are returned as given.
	 */
	public String encodeData(String val) {
		if (val != null && !"".equals(val)) {
			val.replaceAll("'", "\'");
		}
		return val;
	}		
}
