/*
 * Moves string data into and out of large-object columns. It fetches locators through the standard
 * getBlob and getClob calls, but it opens the write streams only after casting them to the Oracle
 * driver's OracleBlob or OracleClob. Text and bytes are converted with
 * DatabaseTransactionServer.charSet. The writers use an executed CallableStatement OUT parameter
 * or the ResultSet's current row, while the reader appends the blob of every remaining row to one
 * buffer the caller supplies. Only the ResultSet form of SetASCIIObject passes through encodeData.
 */
package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.OracleBlob;
import oracle.jdbc.OracleClob;

import org.postgresql.PGConnection;

public class OracleWebLogicLargeObject implements LargeObjectInterface {
	/**
	 * The cast to OracleBlob requires the locator returned by getBlob to be the Oracle driver's
	 * own type. Writing begins at position 1, the first byte.
	 */
	public void SetBinaryObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		Blob blob=cstmt.getBlob(param);
		OutputStream out=((OracleBlob)blob).setBinaryStream(1);
		out.write(strColumnValue.getBytes(DatabaseTransactionServer.charSet));
		out.close();				
	}

	public void GetBinaryObject(ResultSet rs, int param, StringBuffer image) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {	
		if (rs != null) {			
			// Each row's blob is appended in cursor order, and an empty result leaves image
			// untouched.
			while (rs.next()) {
				Blob blob=rs.getBlob(param);
				InputStream fin = blob.getBinaryStream();
				if (fin != null) {
					byte[] icon = null;
					int size = -1;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					while (true) {
						// Only the first size bytes of each 512-byte chunk are kept.
						icon = new byte[512];
						size = fin.read(icon);
						if (size == -1) {
							break;
						}
						bytes.write(icon, 0, size);
					}
					// Decoding the whole row's bytes at once keeps multi-byte characters intact
					// even when a 512-byte read splits one.
					image.append(new String(bytes.toByteArray(), DatabaseTransactionServer.charSet));
				}
			}
		}
	}

	/**
	 * The value is written unchanged. Here the OracleClob cast needs the driver's own CLOB type.
	 */
	public void SetASCIIObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		Clob clob=cstmt.getClob(param);
		Writer out=((OracleClob)clob).setCharacterStream(1);		
		out.write(strColumnValue);
		out.close();		
	}

	/**
	 * Column param is read from the row the cursor is on, so the caller must have positioned it.
	 */
	public void SetASCIIObject(ResultSet rs, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {		
		Clob clob=rs.getClob(param);
		Writer out=((OracleClob)clob).setCharacterStream(1);
		out.write(encodeData(strColumnValue));		
		out.close();		
	}

	/**
	 * The connection is cast directly to PGConnection without unwrapping.
	 */
	@SuppressWarnings("deprecation")
	public PGConnection getUnderlyingConnection(Connection conn) throws SQLException, NumberFormatException,
			NullPointerException, java.lang.Exception, java.lang.Error {
		return (PGConnection) (PGConnection) conn;		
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
