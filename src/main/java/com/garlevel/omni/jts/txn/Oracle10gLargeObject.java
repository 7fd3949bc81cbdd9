/*
 * Moves string data into and out of large-object columns through the standard java.sql.Blob and
 * Clob types, converting between text and bytes with DatabaseTransactionServer.charSet in both
 * directions. The writers take the locator either from a CallableStatement OUT parameter or from
 * the current row of a ResultSet, and they write from position 1. The reader walks every remaining
 * row of a ResultSet and appends each row's blob, decoded as text, to one buffer the caller
 * supplies. Every write here first passes the value through encodeData.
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

public class Oracle10gLargeObject implements LargeObjectInterface {
	/**
	 * The statement must already have been executed so that parameter param holds a blob locator.
	 * The text is turned into bytes with charSet, so GetBinaryObject gives back the same text only
	 * while both sides use the same charset.
	 */
	public void SetBinaryObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		Blob jblob = cstmt.getBlob(param);
		OutputStream out = jblob.setBinaryStream(1);
		out.write(encodeData(strColumnValue).getBytes(DatabaseTransactionServer.charSet));
		out.close();
	}

	public void GetBinaryObject(ResultSet rs, int param, StringBuffer image) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		if (rs != null) {			
			// Each remaining row adds its blob to image in turn, so two rows holding "ab" and "cd"
			// leave "abcd" appended. An empty result set leaves image as it was.
			while (rs.next()) {
				Blob jblob = rs.getBlob(param);
				InputStream fin = jblob.getBinaryStream();
				if (fin != null) {
					byte[] icon = null;
					int size = -1;
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					while (true) {
						// A fresh 512-byte buffer is used on each pass, and only the first size
						// bytes are kept. A read of 300 bytes keeps 300 bytes.
						icon = new byte[512];
						size = fin.read(icon);
						if (size == -1) {
							break;
						}
						bytes.write(icon, 0, size);
					}
					// The collected bytes are decoded once, not per 512-byte read, so a multi-byte
					// character split across two reads is still decoded whole.
					image.append(new String(bytes.toByteArray(), DatabaseTransactionServer.charSet));
				}
			}
		}
	}

	public void SetASCIIObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		Clob jclob = cstmt.getClob(param);
		Writer out = jclob.setCharacterStream(1);
		out.write(encodeData(strColumnValue));
		out.close();
	}

	/**
	 * This overload writes to column param of the row the cursor is on, so the caller must have
	 * moved the cursor onto a row first.
	 */
	public void SetASCIIObject(ResultSet rs, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		Clob jclob = rs.getClob(param);
		Writer out = jclob.setCharacterStream(1);
		strColumnValue=encodeData(strColumnValue);
		out.write(strColumnValue);		
		out.close();		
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

	/**
	 * The given connection is cast straight to PGConnection with no unwrapping, so it must already
	 * be of that type.
	 */
	@SuppressWarnings("deprecation")
	public PGConnection getUnderlyingConnection(Connection conn) throws SQLException, NumberFormatException,
			NullPointerException, java.lang.Exception, java.lang.Error {		
		return (PGConnection)(PGConnection) conn;
		
	}
}
