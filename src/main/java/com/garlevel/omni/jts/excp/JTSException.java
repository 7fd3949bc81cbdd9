/*
 * Checked exception that stores its numeric error code as the Throwable message string and keeps a
 * separate text returned by the overridden getMessage; getErrorCode parses the code back. The
 * five-string constructor also fills category, generator, recovery and exception-code fields,
 * which the other constructors leave empty.
 */
package com.garlevel.omni.jts.excp;

import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;

/**
 * Exception carrying a JTS error code and an error message.
 */

public class JTSException extends Exception
{
    private String errorMsg = "";
    private String strCategory = "";
    private String strGenerator = "";
    private String strRecoveryinfo = "";
    private String strExceptionCode = "";

    /**
     * strCode must be numeric text for getErrorCode to return it, and must not be null because
     * getErrorCode trims it.
     */
    public JTSException(String strCategory, String strMessage, String strCode, String strGenerator, String strRecoveryinfo)
    {
        super(strCode);
        this.strCategory = strCategory;
        errorMsg = strMessage;
	strExceptionCode = strCode;
        this.strGenerator = strGenerator;
        this.strRecoveryinfo = strRecoveryinfo;
    }
    public JTSException() {
	super(String.valueOf(0)); 
	errorMsg = new String("default");
    }
    public JTSException(int errorCode) {  
	super(String.valueOf(errorCode)); 
	errorMsg = new String("default");
    }
    public JTSException(int errorCode, String errMsg)  {
	super(String.valueOf(errorCode));     
	errorMsg  = errMsg;
    }

    /**
     * Reads the code through super.getMessage(), since this class's getMessage returns the text;
     * for example "-1003" gives -1003, while "E12" is logged and gives 0.
     */
    public int getErrorCode() {
	int ecode = 0;
	try{
	    ecode = Integer.parseInt(super.getMessage().trim());
	} catch (NumberFormatException ne) {
		DatabaseTransactionServer.writeErrorLog(null, null, "", ne);
	}
	return ecode;
    }

    /**
     * Throwable.getLocalizedMessage and toString go through this method, so they show the text,
     * not the code.
     */
    @Override
    public String getMessage() {
	return errorMsg;
    }

    public String getCategory()
    {
        return strCategory;
    }

    public String getGenerator()
    {
        return strGenerator;
    }

    public String getRecoveryinfo()
    {
        return strRecoveryinfo;
    }

    public String getExceptionCode()
    {
        return strExceptionCode;
    }
}
