/*
 * Checked exception for key-management failures, carrying an optional message and cause.
 */
package com.garlevel.omni.jts.kms.exception;

public class KeyManagementServiceException extends Exception {

	private static final long serialVersionUID = -9023068109094149509L;
	
	public KeyManagementServiceException() {

	}

	public KeyManagementServiceException(String desc) {
		super(desc);
	}

	public KeyManagementServiceException(String desc, Throwable cause) {
		super(desc, cause);
	}
}
