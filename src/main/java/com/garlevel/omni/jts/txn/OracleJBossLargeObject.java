/*
 * Moves string data into and out of large-object columns by casting getObject results to the
 * Oracle driver's oracle.sql.BLOB and CLOB. Conversions between text and bytes use
 * DatabaseTransactionServer.charSet. The writers fill the locator found in an executed
 * CallableStatement OUT parameter or in the ResultSet's current row. The reader concatenates the
 * blobs of all remaining rows into one buffer the caller supplies. Only the ResultSet write passes
 * through encodeData. getUnderlyingConnection reaches the driver connection through the older
 * JBoss resource-adapter WrappedConnection.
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

import org.jboss.resource.adapter.jdbc.WrappedConnection;
import org.postgresql.PGConnection;

public class OracleJBossLargeObject implements LargeObjectInterface {
	/**
	 * The statement must have run so that param holds a BLOB, and a null strColumnValue raises
	 * NullPointerException at getBytes.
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
			// Every remaining row contributes its blob, in cursor order, to the same buffer. An
			// empty result set appends nothing.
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
					// Decoding waits until the row's bytes are complete, so characters that
					// straddle two reads are not split.
					image.append(new String(bytes.toByteArray(), DatabaseTransactionServer.charSet));
				}
			}
		}
	}

	/**
	 * The text is written unchanged, with no encodeData step, unlike the ResultSet overload.
	 */
	public void SetASCIIObject(CallableStatement cstmt, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {
		CLOB clob=(CLOB)cstmt.getObject(param);	
		Writer out=clob.getCharacterOutputStream();		
		out.write(strColumnValue);
		out.close();
	}

	/**
	 * This overload works on column param of the row the cursor is on, so the caller must position
	 * the cursor beforehand.
	 */
	public void SetASCIIObject(ResultSet rs, int param, String strColumnValue) throws SQLException,
			NumberFormatException, NullPointerException, java.lang.Exception, java.lang.Error {		
		CLOB clob=(CLOB)rs.getObject(param);
		Writer out=clob.getCharacterOutputStream();
		out.write(encodeData(strColumnValue));
		out.close();		
	}

	/**
	 * A connection that is not this WrappedConnection type fails at the cast. Otherwise its
	 * physical connection is returned as a PGConnection.
	 */
	@SuppressWarnings("deprecation")
	public PGConnection getUnderlyingConnection(Connection conn) throws SQLException, NumberFormatException,
			NullPointerException, java.lang.Exception, java.lang.Error {
		WrappedConnection wrpdConn=null;		
		wrpdConn=(WrappedConnection)conn;		
		return (PGConnection) (PGConnection) wrpdConn.getUnderlyingConnection();			
	}
	
	/**
	 * Null and empty strings come back as given.
	 */
	public String encodeData(String val) {
		if (val != null && !"".equals(val)) {
			val.replaceAll("'", "\'");
		}
		return val;
	}		
}
