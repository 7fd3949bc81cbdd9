/*
 * Shared string constants for key management: provider and key-spec names, key descriptions,
 * configuration map keys, and message keys that the provider resolves through its resource bundle
 * when it raises errors.
 */
package com.garlevel.omni.jts.kms;

public interface KeyManagementServiceConstants
{
	String DEFAULT = "DEFAULT";

//AWSSDK handler specific constants
	String AMAZON_AWSKMS = "AMAZON-AWSKMS";
	String AMAZON_AWSKMS_KEYDESC = "CMK for sensitive Data";
	String DEFAULT_MASTERKEY_ID = "Default Master Key Id";
	String DEFAULT_DECRYTED_ENCRYPTIONPWD_ID =  "Default Decrypted Encryption Key Id";

	String AES_128 = "AES_128";
	String AES_256 = "AES_256";

	// Common constants
	String KMS_SERVICE = "kmsService";
	String KMS_TABLE = "kmsTable";
	
	// to be used for amazon aws service
	String AMAZON_ACCESSKEY = "ACCESSKEY";
	String AMAZON_SECRETPWD = "SECRETKEY";
	String AMAZON_ENDPOINTURL = "ENDPOINTURL";
	
	// ********* constants that match the message keys defined in the JTSMessages bundle ******* 

	String ERR_KM_SERVICE_NOT_CONFIGURED = "ErrKMServiceNotConfigured";
	String ERR_KM_SERVICE_NAME_NOT_PROVIDED = "ErrKmsServiceNameNotProvided";
	String ERR_KM_SERVICE_NAME_ALREADY_CONFIGURED = "ErrKmsServiceNameAlreadyConfigured";
	String ERR_KM_SERVICE_DOES_NOT_EXIST = "ErrKmsServiceDoesNotExist";
	String ERR_KM_CABINET_NOT_SECURED = "ErrCabinetNotSecured";
	String ERR_MASTERKEY_NOT_CONFIGURED = "ErrKmsMasterKeyNotConfigured";
	String ERR_MASTERKEY_NOT_UPDATED = "ErrKmsMasterKeyNotUpdated";

	/**
	 * The provider's reflective loader passes the class-not-found and not-created keys as literal
	 * strings rather than through these constants, so changing a value here alone does not change
	 * what it looks up.
	 */
	String ERR_KM_SERVICE_CLASS_NOT_FOUND = "ErrKmsServiceClassNotFound";
	String ERR_KM_SERVICE_CLASS_NOT_CREATED = "ErrKmsServiceClassNotCreated";
	String ERR_SPECIFIED_KEY_NOT_FOUND = "ErrKmsSpecifiedKeyNotFound";

}
