/*
 * Moves string data into and out of large-object columns by casting the statement or result set to
 * the Oracle driver's OracleCallableStatement or OracleResultSet and calling getBLOB or getCLOB. A
 * pool or container wrapper around those objects therefore fails at the cast. Text is converted to
 * and from bytes with DatabaseTransactionServer.charSet. The writers fill the locator in an
 * executed OUT parameter or in the current row. The reader appends the blob of every remaining row
 * to one buffer the caller supplies, and only the ResultSet write runs through encodeData.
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

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleResultSet;
import oracle.sql.BLOB;
import oracle.sql.CLOB;

import org.postgresql.PGConnection;

public class OracleJTSLargeObject implements LargeObjectInterface {
	/**
	 * The OUT parameter at param must already hold a BLOB, so the statement has to have been
	 * executed. A null value throws NullPointerException at getBytes.
	 */
	public void SetBinaryObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
				BLOB blob=((OracleCallableStatement)cstmt).getBLOB(param);
				OutputStream out=blob.getBinaryOutputStream();
				out.write(strColumnValue.getBytes(DatabaseTransactionServer.charSet));
				out.close();				
	}

	public void GetBinaryObject(ResultSet rs, int param, StringBuffer image) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
				if (rs != null) {			
					// Rows are read in cursor order and their blobs appended one after another.
					// With no rows, image stays unchanged.
					while (rs.next()) {
						BLOB blob=((OracleResultSet)rs).getBLOB(param);
						InputStream fin = blob.getBinaryStream();
						if (fin != null) {
							byte[] icon = null;
							int size = -1;
							ByteArrayOutputStream bytes = new ByteArrayOutputStream();
							while (true) {
								// Each pass collects only the size bytes that were actually read.
								icon = new byte[512];
								size = fin.read(icon);
								if (size == -1) {
									break;
								}
								bytes.write(icon, 0, size);
							}
							// The row's bytes are decoded only once all of them have been
							// collected, so a multi-byte character split over two reads still
							// decodes correctly.
							image.append(new String(bytes.toByteArray(), DatabaseTransactionServer.charSet));
						}
					}
				}
	}

	/**
	 * The value goes in as given, without encodeData.
	 */
	public void SetASCIIObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
				CLOB clob=((OracleCallableStatement)cstmt).getCLOB(param);
				Writer out=clob.getCharacterOutputStream();				
				out.write(strColumnValue);
				out.close();				
	}

	/**
	 * The cursor must be on a row, because getCLOB reads column param of that row.
	 */
	public void SetASCIIObject(ResultSet rs, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
				CLOB clob=((OracleResultSet)rs).getCLOB(param);
				Writer out=clob.getCharacterOutputStream();
				out.write(encodeData(strColumnValue));				
				out.close();				
	}

	/**
	 * The connection is cast directly to PGConnection, with no wrapper removed first.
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
