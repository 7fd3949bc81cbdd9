package com.garlevel.omni.jts.ldap;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;

import org.apache.log4j.Logger;

/**
 * The Class ConnectDS.
 */
public class ConnectDS {

	/**
	 * @param ctx the ctx to set
	 */
	public void setContext(DirContext ctx) {
		// Whoever holds the ConnectDS owns the context and must call close().
		this.ctx = ctx;
	}
	/** The i status. */
	public int iStatus = 0;
	
	
	 /** The Constant hookLogger. */
	final static Logger hookLogger = Logger.getLogger("HookLog");

	
	/** The ctx. */
	public DirContext ctx = null;
	
	//For Exception message
	/** The Message string. */
	public String message;
	
	/**
	 * Gets the message.
	 *
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}
	/**
	 * Sets the message.
	 *
	 * @param message the new message
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Gets the exception.
	 *
	 * @return the exception
	 */
	public Exception getException() {
		return exception;
	}
	/**
	 * Sets the exception.
	 *
	 * @param e the new exception
	 */
	public void setException(Exception e) {
		this.exception = e;
	}
	/**
	 * Gets the aDFS token.
	 *
	 * @return the aDFS token
	 */
	public String getADFSToken() {
		return ADFSToken;
	}
	/**
	 * Sets the aDFS token.
	 *
	 * @param aDFSToken the new aDFS token
	 */
	public void setADFSToken(String aDFSToken) {
		ADFSToken = aDFSToken;
	}
	//For Exception objec
	/** The exception. */
	public Exception exception;
	
	public String ADFSToken;
	
	public DirContext getContext(){
		return ctx;
	}
	public void setStatus(int status){
		this.iStatus = status;
	}
	
	public int getStatus(){
		return iStatus;
	}
	
	/**
	 * Closes the context and closes it once more in finally; errors from either call are only
	 * logged. The field is not reset to null.
	 */
	public void close(){
		try {
			if (ctx != null) 
				ctx.close();
		}
		catch (NamingException ne) {
			hookLogger.error("NamingException while closing DIRContext object ",ne);
		} catch (Exception e) {
			hookLogger.error("Exception while closing DIRContext object ",e);
		}finally{
			try {
				if (ctx != null) 
					ctx.close();
			} catch (Exception e) {
				hookLogger.error("Exception while closing DIRContext object finally ",e);
			}
		}
	}

}
