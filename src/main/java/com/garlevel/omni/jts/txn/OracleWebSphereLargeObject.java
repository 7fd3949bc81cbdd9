/*
 * Moves string data into and out of large-object columns using only the standard java.sql.Blob and
 * Clob calls, with no driver-specific casts. Text is converted to and from bytes with
 * DatabaseTransactionServer.charSet. The writers open a stream at position 1 on the locator from
 * an executed CallableStatement OUT parameter or from the ResultSet's current row. The reader
 * appends the blob of every remaining row to one buffer the caller supplies, and only the
 * ResultSet write runs through encodeData.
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

import org.postgresql.PGConnection;

public class OracleWebSphereLargeObject implements LargeObjectInterface {
	/**
	 * The statement must already have been executed so that param holds a blob, and a null value
	 * throws NullPointerException at getBytes.
	 */
	public void SetBinaryObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		Blob blob=cstmt.getBlob(param);
		OutputStream out=blob.setBinaryStream(1);
		out.write(strColumnValue.getBytes(DatabaseTransactionServer.charSet));
		out.close();				
	}

	public void GetBinaryObject(ResultSet rs, int param, StringBuffer image) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {	
		if (rs != null) {			
			// Each remaining row's blob is appended in cursor order, so several rows are
			// concatenated. No rows means nothing is appended.
			while (rs.next()) {
				Blob blob=rs.getBlob(param);
				InputStream fin = blob.getBinaryStream();
				if (fin != null) {
					byte[] icon = null;
					int size = -1;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					while (true) {
						// Each pass keeps only the size bytes that were read.
						icon = new byte[512];
						size = fin.read(icon);
						if (size == -1) {
							break;
						}
						bytes.write(icon, 0, size);
					}
					// The row is decoded only after all its bytes are collected, so a character
					// split across reads survives.
					image.append(new String(bytes.toByteArray(), DatabaseTransactionServer.charSet));
				}
			}
		}
	}

	/**
	 * The text is written without encodeData.
	 */
	public void SetASCIIObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		Clob clob=cstmt.getClob(param);
		Writer out=clob.setCharacterStream(1);
		out.write(strColumnValue);
		out.close();
	}

	/**
	 * The cursor must already be on a row, because the CLOB comes from that row's column param.
	 */
	public void SetASCIIObject(ResultSet rs, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {		
		Clob clob=rs.getClob(param);
		Writer out=clob.setCharacterStream(1);
		out.write(encodeData(strColumnValue));		
		out.close();		
	}

	/**
	 * The connection is cast directly to PGConnection, with nothing unwrapped.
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
