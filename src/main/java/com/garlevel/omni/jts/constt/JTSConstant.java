/*
 * Shared compile-time constants for the server: parsing tokens and control characters, directory
 * and log names, numeric database type codes, report limits, password and cipher settings,
 * property keys and parameterized SQL on the PDBUser and PDBMETADATA tables. As interface fields
 * every value is implicitly public static final, so implementing classes use them unqualified and
 * the int and String values can serve as switch labels.
 */
package com.garlevel.omni.jts.constt;

/**
 * Interface JTSConstant
 */

public interface JTSConstant {

	/**
	 * Zero is the port value that java.net server sockets take as a request for any free port
	 * chosen by the system.
	 */
	int FREE_PORT						= 0;
	/**
	 * Read as milliseconds, the unit java.net socket timeouts use, 900000 is fifteen minutes.
	 */
	int SOCK_TIME_OUT					= 900000;
	String THREAD_GROUP_NAME			= "NewgenOmni";
	String TOKEN_HASH					= "#";
	String TOKEN_COMMA					= ",";
	String TOKEN_BRACKET_END			= ")";
	String TOKEN_BRACKET_START			= "(";	
	String TOKEN_DOUBLE_QUOTES			= "\"";
	String TOKEN_SINGLE_QUOTES			= "'";	
	String TOKEN_DDI_FIELD_DELM			= "\u00ff";
	String TOKEN_ANGULAR_OPEN			= "<";
	String TOKEN_ANGULAR_CLOSE			= ">";
	String TOKEN_ANGULAR_CLOSE_TAG		= "</";
	String DLL_NAME						= "CreateCabinet";
	String SQLPROCDIR					= "mssql";
	String ORACLEPROCDIR				= "oracle";
	String POSTGREPROCDIR				= "postgres";	
	String PROCEDURELIST				= "Procedure.xml";
	String Log_DIR                     	= "Omnidocs_Logs";
	String XML_LOG_NAME                 = "XML";
	String ERROR_LOG_NAME             	= "Error";
	String CONNECTION_LOG_NAME         	= "Connection";
	String TRANSACTION_LOG_NAME        	= "Transaction";
	String THRESHOLD_LOG_NAME           = "Threshold";
	String OUT_LOG_NAME                 = "Out";
	/**
	 * 5*1024 evaluates to 5120.
	 */
	int MAX_LOG_SIZE                    = 5*1024;
	/**
	 * The four database type codes are distinct; procedure directories above are named for the
	 * first three only.
	 */
	int JTS_MSSQL						= 1;
	int JTS_ORACLE						= 2;
	int JTS_POSTGRES					= 3;
	int JTS_DB2							= 4;
	
	String REPORTS_DIR					= "SystemReports";
	String ADMIN_PASSWD					= "<ADMIN_PASSWORD>";
	String ALL_USERS_PASSWD				= "<ALL_USERS_PASSWORD>";
	String Char248						= String.valueOf((char)27);
	String Char246						= String.valueOf((char)28);
	String Char255						= String.valueOf((char)21);
	String Char252						= String.valueOf((char)25);
	String Char181						= String.valueOf((char)181);
	String Char22						= String.valueOf((char)22);
	/**
	 * Holds the same code unit, 21, as Char255, but as a char rather than a String.
	 */
	char SP_CHAR_255 = 21 ;
	
	
	int REPORT_BATCH_SIZE	= 10000 ;
	int REPORT_QUERY_TIMEOUT		= 1800 ;
	
	
	String DEFAULT_PASSWORD_ALGORITHM = "PC1" ;
	int PASSWORD_ITERATION_COUNT = 1000 ;
	int BCRYPT_ITERATION_COUNT = 4 ;
	String BCRYPT_HASHING_ALGO = "BCRYPT" ;
	String MASKING_STRING = "*****" ;
	String UTF_CHARACTER_SET = "UTF-8" ;
	short SECURE_RIGHT_BIT = 9 ;
	/**
	 * Cipher, mode and padding in javax.crypto.Cipher transformation format, paired with
	 * DATA_ENCRYPTION_ALGO as the key algorithm.
	 */
	String DATA_CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
	String DATA_ENCRYPTION_ALGO = "AES";
	String SHA1_HASHING_ALGORITHM = "SHA-1" ;
	String EMPTY_STRING = "";
	
	/* Password field constants */
	String USER_SECRET_WORD = "UserPassword" ;
	String CABINET_USER_PASSWORD = "CabinetUserPassword" ;
	String CABINET_NAME = "CabinetName" ;
	int NUMERIC_VALUE_FOUR = 4 ;
	int NUMERIC_VALUE_SIXTEEN = 16 ;
	int NUMERIC_VALUE_TWO = 2 ;
	int NUMERIC_VALUE_ZERO = 0 ;	
	String CD_KEY = "CDKey" ;
	int NUMERIC_VALUE_ONE = 1 ;
	String SECRET = "password" ;
	String CHAR_SET_NAME = "charSet" ;
	String DATABASE_NAME = "DatabaseName" ;
	String USER = "user" ;
	int NUMERIC_VALUE_THREE = 3 ;
	String DRIVER_URL = "DriverURL";
	String CABINET_INFO = "CabinetInfo" ;
	/**
	 * The bound name is compared with the upper-cased, trimmed column, so the caller must pass it
	 * upper-cased and trimmed for a match.
	 */
	String QUERY_ON_PDBUSER_USERNAME = "Select PersonalName, FamilyName, UserIndex, PasswordSaltOrKey, PasswordAlgorithm from PDBUser WHERE UPPER(LTRIM(RTRIM(UserName))) =  ?";
	String QUERY_ON_PDBUSER_USERINDEX = "Select UserName, PersonalName, FamilyName, PasswordSaltOrKey,PasswordAlgorithm from PDBUser where UserIndex = ?" ;
	/**
	 * Only upper-cases the column without trimming, so names stored with surrounding spaces do not
	 * match this query.
	 */
	String QUERY_ON_PDBUSER_USERNAME_1 = "SELECT PasswordSaltOrKey, Password, PasswordAlgorithm,UserIndex FROM PDBUser WHERE UPPER(UserName) = ?" ;
	String USER_NAME = "UserName" ;
	String SEPARATOR_SEMICOLON = ";" ;
	/**
	 * Binds three values in order: two media types for the IN list, then the display flag.
	 */
	String QUERY_1 = "SELECT MetaDataName,DATATYPE,COLUMNNAME,UNIT FROM PDBMETADATA WHERE MEDIATYPE IN (?,?) AND Displayflag=?";
}
