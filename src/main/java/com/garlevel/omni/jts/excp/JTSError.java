/*
 * Integer error codes shared across the server: negatives from -1000 to -1047 for system,
 * connection, cabinet and admin failures, plus 100 and 101 for parsing. Every value is distinct,
 * which JTSAdminError depends on because a switch rejects duplicate case labels. Declaration order
 * does not follow numeric order.
 */
package com.garlevel.omni.jts.excp;

/**
 * Interface JTSError
 */

public interface JTSError {
	int JTSE_UNKNOWN_ERR			 			= -1000;
	int JTSE_SYS_ERR				 			= -1001;
	int JTSE_BIND_ERR				 			= -1002;
	int JTSE_SQL_ERR				 			= -1003;
	int JTSE_LINK_ERR				 			= -1004;
	int JTSE_CON_CLOSED				 			= -1005;
	int JTSE_NET_DOWN				 			= -1006;
	int JTSE_SRVR_DOWN				 			= -1007;
	int JTSE_TIMED_OUT				 			= -1008;
	int JTSE_SRVR_NOT_FOUND			 			= -1009;
	int JTSE_TXN_NOT_FOUND			 			= -1010;
	int JTSE_CAB_NOT_FOUND			 			= -1011;
	int JTSE_ILLEGAL_PARAM			 			= -1012;
	int JTSE_NO_SUCH_JDBCDRVR		 			= -1013;
	int JTSE_DB_CON_BUSY_ERR		 			= -1014;
	/**
	 * -1017 is declared before -1015 and -1016; only the value matters to callers.
	 */
	int JTSE_POOL_BUSY_ERR		 				= -1017;
	int JTSE_NO_PROCEDURE			 			= -1015;
	int JTSE_SRVR_ALREADY_STARTED	 			= -1016;
	int JTSE_CABINET_WITH_SAME_NAME_EXIST		= -1018;
	int JTSE_CABINET_DOES_NOT_EXIST				= -1019;
	int JTSE_INCORRECT_PASSWORD					= -1020;
	int JTSE_CONNECTION_TEST_FAILED				= -1021;
	int JTSE_CATEGORY_WITH_SAME_NAME_EXIST		= -1022;
	int JTSE_CATEGORY_DOES_NOT_EXIST			= -1023;
	int JTSE_TRANSACTION_WITH_SAME_NAME_EXIST	= -1024;
	int JTSE_TRANSACTION_DOES_NOT_EXIST			= -1025;
	int JTSE_CREATE_DSN_FAILED					= -1026;
	int JTSE_NOT_ALL_PROCEDURES_COMPILED		= -1027;
	int JTSE_ADMIN_SERVICE_NOT_SUPPORTED		= -1028;
	int JTSE_SCRIPT_FAILED						= -1029;
	int JTSE_ADMIN_SERVICE_IS_BUSY				= -1030;
	int JTSE_INVALID_CD_KEY						= -1031;
	int JTSE_CLIENTS_ARE_CONNECTED				= -1032;
	int JTSE_ERROR_IN_ASSOCIATE_CABINET			= -1033;
	int JTSE_ADMIN_CLIENT_BUSY					= -1034;
	int JTSE_CABCREATION_FAILED					= -1035;
	int JTSE_DELETE_FILE_FAILED					= -1036;
	int JTSE_SOCKET_INVALID_DATA				= -1037;
	int JTSE_INCOMPATIBLE_DATABASE				= -1038;
	int JTSE_NO_CABINET_REGISTERED				= -1039;
	int JTSE_ERROR_IN_CREATING_INTIAL_CTXT		= -1040;
	int JTSE_ERROR_IN_DS_LOOKUP					= -1041;
	int JTSE_OBJECT_NOT_REGISTERED				= -1042;
	int JTSE_CLASS_CAST_FAILED					= -1043;
	int JTSE_NO_SUCH_OBJECT						= -1044;
	int JTSE_RESPONSE_OBJECT_CREATION_FAILED	= -1045;
	int JTSE_DATABASE_NOT_EMPTY					= -1046;
	/**
	 * The only positive codes; they stay clear of 0, 1 and 2, which JTSAdminError maps to
	 * non-error keys.
	 */
	int JTSE_PARSING_ERROR = 100;
	int JTSE_ELEMENT_MISSING = 101;
	
	/**
	 * -1047 continues the negative run though declared after the positive codes; a new code needs
	 * an unused value to keep switch labels distinct.
	 */
	int JTSE_ERROR_CDKEY_EXPIRED = -1047;

}
