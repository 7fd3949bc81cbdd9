/*
 * Turns one JTSError code into a message key and looks that key up in a resource bundle loaded
 * once for the whole class. A caller builds an instance with the code and calls getMessage, which
 * goes through getKey; getKey alone returns the key without touching the bundle.
 */
package com.garlevel.omni.jts.excp;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Maps admin error codes to message keys of the JTSSystemMessages bundle.
 */

public class JTSAdminError {

	/**
	 * Stays 0 under the no-argument constructor, which getKey maps to AdminSuccess.
	 */
	private int errCode;
	/**
	 * Loaded during class initialization; if the bundle is missing or is not a ListResourceBundle,
	 * the class fails to initialize.
	 */
	private static ListResourceBundle messages = 
		(ListResourceBundle)ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSSystemMessages");

	public JTSAdminError(){
	}
	
	public JTSAdminError(int errorCode) {
		errCode = errorCode;
	}

	public String getMessage() {
		// ResourceBundle.getString throws MissingResourceException when the bundle lacks the key
		// returned by getKey.
		return messages.getString(getKey());
	}

	public String getKey(){

		String str=new String();
		// Each label must be a compile-time constant, which the JTSError interface fields are;
		// codes with no label here, such as JTSE_SQL_ERR (-1003), fall through to the default.
		switch(errCode) {
				case JTSError.JTSE_CATEGORY_WITH_SAME_NAME_EXIST:
						str = "AdminErrCatExist";
					break;
				case JTSError.JTSE_TRANSACTION_WITH_SAME_NAME_EXIST:
						str = "AdminErrTranExist";
					break;
				case JTSError.JTSE_CATEGORY_DOES_NOT_EXIST:
						str = "AdminErrCatNotExist";
					break;
				case JTSError.JTSE_CABINET_DOES_NOT_EXIST:
						str = "AdminErrCabNotExist";
					break;
				case JTSError.JTSE_TRANSACTION_DOES_NOT_EXIST:
						str = "AdminErrTranNotExist";
					break;
				case JTSError.JTSE_CABINET_WITH_SAME_NAME_EXIST:
						str = "AdminErrCabAssociated";
					break;
				case JTSError.JTSE_CONNECTION_TEST_FAILED:
						str = "AdminErrConTestFailed";
					break;
				case JTSError.JTSE_INCORRECT_PASSWORD:
						str = "AdminErrInvalidPasswd";
					break;
				case JTSError.JTSE_SRVR_ALREADY_STARTED:
						str = "AdminErrServerRunning";
					break;
				case JTSError.JTSE_CREATE_DSN_FAILED:
						str = "AdminErrDSNFailed";
					break;
				case JTSError.JTSE_NOT_ALL_PROCEDURES_COMPILED:
						str = "AdminErrProcNotCompiled";
					break;
				case JTSError.JTSE_ADMIN_SERVICE_NOT_SUPPORTED:
						str = "AdminErrNotAService";
					break;
				case JTSError.JTSE_SRVR_DOWN:
						str = "AdminErrServerStopped";
					break;
				case JTSError.JTSE_SYS_ERR:
						str = "AdminErrSystemError";
					break;
				case JTSError.JTSE_INVALID_CD_KEY:
						str = "AdminInvalidCdKey";
					break;
					
					case JTSError.JTSE_ERROR_CDKEY_EXPIRED:
						str = "AdminErrCDKeyExpired";
					break;
					
				case JTSError.JTSE_CLIENTS_ARE_CONNECTED:
						str = "AdminErrAnotherClient";
					break;
				case JTSError.JTSE_ERROR_IN_ASSOCIATE_CABINET:
						str = "AdminErrCabAssociate";
					break;
				case JTSError.JTSE_ADMIN_CLIENT_BUSY:
						str = "AdminErrClientBusy";
					break;
				case JTSError.JTSE_CABCREATION_FAILED:
						str = "AdminErrCabCreationFailed";
					break;
				case JTSError.JTSE_DELETE_FILE_FAILED:
						str = "AdminErrDelFileFiled";
					break;
				case JTSError.JTSE_INCOMPATIBLE_DATABASE:
						str = "AdminErrIncompatibleDB";
					break;
				case JTSError.JTSE_DATABASE_NOT_EMPTY:
						str = "AdminErrDBNotEmpty";

					break;
				// 0, 1 and 2 are positive and cannot clash with the negative JTSError codes above;
				// for example new JTSAdminError(2).getKey() returns StrTwo.
				case 0:
						str = "AdminSuccess";
					break;
				case 1:
						str = "StrOne";
					break;
				case 2:
						str = "StrTwo";
				    break;
				// For example -1003, or 100 (JTSE_PARSING_ERROR), yields AdminErrUnknownError.
				default:
						str = "AdminErrUnknownError";
		}
		return(str);
	}
}
