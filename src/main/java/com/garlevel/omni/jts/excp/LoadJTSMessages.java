/*
 * Asks the database for a user's locale and loads the JTSMessages bundle for that locale into an
 * instance field, which getMessage then reads. The database product name decides how PRTGetLocale
 * is called. On Oracle and SQL Server it is a procedure with an integer status and a locale out
 * parameter. Elsewhere it is a function whose one string holds the status and the locale, split by
 * JTSConstant.Char255. Any failure, including a negative status, falls back to the default-locale
 * bundle, and a loadBundle call must come before getMessage.
 */
package com.garlevel.omni.jts.excp;

import com.garlevel.omni.jts.constt.JTSConstant;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

public class LoadJTSMessages {

    /**
     * Stays null until a loadBundle call succeeds, so getMessage before that throws
     * NullPointerException.
     */
    private ResourceBundle messages = null;

    private static String JTSMessagesString = "com.garlevel.omni.jts.excp.JTSMessages";
    public void loadBundle(Connection con,int UserDBId) {

        CallableStatement cstmt = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String locale = new String();
        int dbtype = 0;
        int dbStatus = 0;
        String country = null;
        String language = null;
        Locale currentLocale = null;
        try {
            // Upper-casing makes the match case-insensitive, so a product name such as "Oracle
            // Database" counts as Oracle.
            if (con.getMetaData().getDatabaseProductName().toUpperCase().indexOf(
                   "ORACLE")
                    != -1) {
                dbtype = 1;
                cstmt = con.prepareCall("{call PRTGetLocale(?,?,?)}");
            } else if (con.getMetaData().getDatabaseProductName().toUpperCase().indexOf(
                    "SQL SERVER")
                    != -1) {
                dbtype = 2;
                cstmt = con.prepareCall("exec PRTGetLocale ?,?,?");
            } else {
                dbtype = 3;
                pstmt = con.prepareStatement("select PRTGetLocale(?)");
                pstmt.setInt(1, UserDBId);
                pstmt.execute();
                rs = pstmt.getResultSet();
                String strColumnValue=null;
                if (rs != null && rs.next()) {
                   strColumnValue = rs.getString(1);
                   if (strColumnValue != null && !strColumnValue.equals("")) {
                       StringTokenizer st = new StringTokenizer(strColumnValue,JTSConstant.Char255);
                       // The first token is the status and the second the locale; if either is
                       // missing, nextToken throws and the outer catch loads the default bundle.
                       dbStatus = Integer.parseInt(st.nextToken().trim());
                       if (dbStatus < 0) {
                           throw new JTSException(dbStatus, JTSDBError.getMessage(dbStatus,con,UserDBId));
                       }
                       locale = st.nextToken().trim();
                       // Splits at the first '_' or, failing that, the first '-': "en_US" gives
                       // "en" and "US", "fr-CA" gives "fr" and "CA", and "de" gives "de" with an
                       // empty country.
                       int position = locale.indexOf('_');
                       if (position == -1) {
                           position = locale.indexOf('-');
                       }
                       if (position == -1) {
                           language = locale;
                           country = "";
                       } else {
                           language = locale.substring(0, position);
                           country = locale.substring(position + 1);
                       }
                       currentLocale = new Locale(language, country);
                       messages = ResourceBundle.getBundle(JTSMessagesString, currentLocale);
                   }
                }
                // Covers no row and a null or empty value, which leave currentLocale unset.
                if (currentLocale == null) {
                    messages = ResourceBundle.getBundle(JTSMessagesString, Locale.getDefault());
                }
                strColumnValue=null;
                rs.close();
                rs = null;
            }
            // Only the two procedure branches reach here, and they are the only ones that set
            // cstmt.
            if (dbtype!=3) {
            	cstmt.setInt(1,UserDBId);
            	cstmt.registerOutParameter(2, Types.INTEGER);
            	cstmt.registerOutParameter(3, Types.CHAR);
            	cstmt.execute();
            	dbStatus = cstmt.getInt(2);
            	if (dbStatus < 0) {
                	throw new JTSException(dbStatus, JTSDBError.getMessage(dbStatus,con,UserDBId));
            	}
            	// trim removes surrounding spaces, such as the padding a CHAR value can carry.
            	locale = cstmt.getString(3).trim();
            	int position = locale.indexOf('_');
            	if (position == -1) { position = locale.indexOf('-'); }
            	if (position == -1) {
                	language = locale;
                	country = "";
            	} else {
                	language = locale.substring(0, position);
                	country = locale.substring(position + 1);
            	}
            	currentLocale = new Locale(language, country);
            	messages = ResourceBundle.getBundle(JTSMessagesString, currentLocale);
                   // Closing and nulling it here keeps the finally block from closing it a second
                   // time.
                   cstmt.close();
                   cstmt = null;
            }
        } catch (Exception e) {
            // The exception is swallowed, so callers cannot tell a failed lookup from a user who
            // really has the default locale.
            messages = ResourceBundle.getBundle(JTSMessagesString, Locale.getDefault());
        } finally {
            // Each close failure is logged instead of thrown, so one failed close does not skip
            // the closes after it.
            if (cstmt != null) {
                try {
                    cstmt.close();
                    cstmt = null;
                } catch (Exception e) {
                    DatabaseTransactionServer.writeErrorLog(null, null, "Exception in closing resource", e);
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                    rs = null;;
                } catch (Exception e) {
                    DatabaseTransactionServer.writeErrorLog(null, null, "Exception in closing resource", e);
                }
            }
            if (pstmt != null) {
                try {
                    pstmt.close();
                    pstmt = null;;
                } catch (Exception e) {
                    DatabaseTransactionServer.writeErrorLog(null, null, "Exception in closing resource", e);
                }
            }

        }
    }

    /**
     * A null locale means the default locale, and if the bundle for the given locale cannot be
     * loaded, the default-locale bundle is tried.
     */
    public void loadBundle(Locale currentLocale) {
        try {
            if (currentLocale != null) {
                messages = ResourceBundle.getBundle(JTSMessagesString, currentLocale);
            } else {
                messages = ResourceBundle.getBundle(JTSMessagesString, Locale.getDefault());;
            }
        } catch (Exception e) {
            messages = ResourceBundle.getBundle(JTSMessagesString, Locale.getDefault());
        }
    }

    public String getMessage(String code) {
        // Unlike JTSSQLError.getMessage, an unknown code is not turned into "": getString throws
        // MissingResourceException.
        return messages.getString(code);
    }
}
