/*
 * Turns a database error code into a message key and then into message text from one shared list
 * bundle. The constructor trims the code. getKey first matches four five-character state codes
 * case-insensitively, then parses any other code as an integer and maps selected negative values.
 * getMessage looks that key up and returns "" when the bundle lacks it.
 */
package com.garlevel.omni.jts.excp;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public class JTSSQLError {

    private String errCode;
    /**
     * Loaded once, with the default locale, when the class initializes, and shared by every
     * instance; getBundle throws MissingResourceException if no bundle of that name exists.
     */
    private static ListResourceBundle messages = (ListResourceBundle) ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSSystemMessages");

    public JTSSQLError() {
        // An empty code makes getKey return "", for which getMessage gives "".
        errCode = new String();
    }

    public JTSSQLError(String errCode) {
        // A null code throws NullPointerException here, so each instance holds a non-null trimmed
        // code that getKey compares without null checks.
        this.errCode = errCode.trim();

    }

    public String getMessage() {
        String key = getKey();
        // The containsKey check avoids the MissingResourceException that getString throws for an
        // absent key, so an unmapped key such as "" yields "".
        return messages.containsKey(key) ? messages.getString(key) : "";

    }

    public String getKey() {
        String messageKey = new String();
        // A code of only spaces is trimmed to "" by the constructor and lands here.
        if (errCode.equals("")) {
            messageKey = "";
        } else if (errCode.equalsIgnoreCase("08S01")) {
            messageKey = "SysErrRefCon";
        } else if (errCode.equalsIgnoreCase("22003")) {
            messageKey = "SysErrNumRangeExceded";
        } else if (errCode.equalsIgnoreCase("S1T00")) {
            messageKey = "SysErrTimeout";
        } else if (errCode.equalsIgnoreCase("S1000")) {
            messageKey = "SysErrTranLogFull";
        } else {
            // Any other non-numeric code, like an unlisted number, falls
            // through to "".
            try {
            // For example "-1017" parses to -1017 and gives "SysErrBusyPool", while "1017" reaches
            // the default case and keeps "".
            switch (Integer.parseInt(errCode.trim())) {
                case -1045:
                    messageKey = "SysErrObjectResponseCreation";
                    break;
                case -1044:
                    messageKey = "SysErrNoSuchObject";
                    break;
                case -1043:
                    messageKey = "SysErrClassCast";
                    break;
                case -1042:
                    messageKey = "SysErrObjNotRegistered";
                    break;
                case -1041:
                    messageKey = "SysErrDSLookUp";
                    break;
                case -1040:
                    messageKey = "SysErrJndiCtxt";
                    break;
                case -1039:
                    messageKey = "SysErrCabNotRegistered";
                    break;
                case -1017:
                    messageKey = "SysErrBusyPool";
                    break;
                case -1013:
                    messageKey = "SysErrDriverNotFound";
                    break;
                case -1012:
                    messageKey = "SysErrInvalidParam";
                    break;
                case -1011:
                    messageKey = "SysErrCabNotFound";
                    break;
                case -1010:
                    messageKey = "SysErrTxnNotFound";
                    break;
                case -1005:
                    messageKey = "SysErrConClosed";
                    break;
                default:
                    break;
            }
            } catch (NumberFormatException e) {
                messageKey = "";
            }
        }
        return messageKey;
    }
}
