package com.garlevel.omni.jts.ldap;

public interface AuthnticationStatus {
	public static int NOT_A_DOMAIN_USER = 0;
	public static int DOMAIN_USER = 1;
	public static int DOMAIN_NOT_REGISTERD=-1002;
	public static int SQL_ERROR = -1101;
	public static int USER_NAME_NOTCORRECT = -1102;	// user name must match the one in the distinguished name
	public static int COMMUNICATION_EXCEPTION=-1103;
}
