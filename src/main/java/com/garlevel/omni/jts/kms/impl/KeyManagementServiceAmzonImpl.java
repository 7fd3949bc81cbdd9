/*
 * Wraps AWS KMS so that data encryption keys are kept in the database only in encrypted form and
 * are unwrapped on demand. Credentials, the master key id and the bit length are held in
 * PDBAmazonKMS, and the encrypted data keys in PDBAmazonKMSData, linked through
 * KMSAmazonMasterIndex. processKeyManagementService reads an XML request and inserts or updates
 * the active credential row. It can also create a new master key, re-encrypt the existing data
 * keys under it and disable the old key, or generate a new active data key. getDataEncryptionKey
 * later joins the two tables, has KMS decrypt the stored blob and returns the raw key in an
 * EncryptionUtil. The KMS clients are cached in one shared field and replaced whenever the
 * credentials differ.
 */
package com.garlevel.omni.jts.kms.impl;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.kms.AWSKMSClient;
import com.amazonaws.services.kms.model.CreateKeyRequest;
import com.amazonaws.services.kms.model.CreateKeyResult;
import com.amazonaws.services.kms.model.DecryptRequest;
import com.amazonaws.services.kms.model.DisableKeyRequest;
import com.amazonaws.services.kms.model.EncryptRequest;
import com.amazonaws.services.kms.model.GenerateDataKeyRequest;
import com.amazonaws.services.kms.model.GenerateDataKeyResult;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.kms.EncryptionUtil;
import com.garlevel.omni.jts.kms.KeyManagementService;
import com.garlevel.omni.jts.kms.exception.KeyManagementServiceException;
import com.garlevel.omni.jts.security.Base64EncodeDecodeUtil;
import com.garlevel.omni.jts.security.JTSSecurity;
import com.garlevel.omni.jts.srvr.DatabaseTransactionServer;
import com.garlevel.omni.jts.srvr.ServerProperty;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Instances carry mutable state (the cached client, credentials and key ids) across calls; only
 * the two client-building methods are synchronized.
 */
public class KeyManagementServiceAmzonImpl implements KeyManagementService {

	/**
	 * Single cached client shared by both client lookups; every newly built client overwrites it
	 * through setKmsClient.
	 */
	private AWSKMSClient kmsClient = null;
	/**
	 * Credentials of the client last built through the explicit-credential path; a later call is
	 * compared against them to decide whether the cached client can be reused.
	 */
	private String clientAccessKey = null;
	private String clientSecretKey = null;
	private String clientEndPoint = null;
	/**
	 * Used only as context when writing error logs.
	 */
	private String cabinetName = "";
	/**
	 * Stored credentials filled by the configureKeyManagementService overloads; while any of them
	 * is empty, the no-argument client path throws the not-configured error.
	 */
	private String accessKey = "";
	private String secretKey = "";
	private String endPoint = "";
	/**
	 * Key id used by the no-argument generateDataKey and disableMasterKey; set by configuration or
	 * by getMasterKeyId.
	 */
	private String kmsMasterKeyId = "";
	/**
	 * Target key of the no-argument getUpdatedEncryptedDataKeyId, set by getNewMasterKeyId.
	 */
	private String kmsUpdatedMasterkeyId = "";
	/**
	 * Encrypted data key loaded from the EncryptedDataKeyId column by
	 * configureKeyManagementService(Connection); getDecryptedDataKeyId decrypts it.
	 */
	private ByteBuffer encryptedDataPwd = null;
	/**
	 * Inputs of getupdatedDecryptedDataKeyId and getUpdatedEncryptedDataKeyId respectively.
	 */
	private ByteBuffer byteBuffEncryptedKey = null;
	private ByteBuffer byteBuffDecryptedKey = null;
	
	private String serviceName = "AMAZON-AWSKMS";	
	/**
	 * Bit lengths are compared as trimmed strings; only "256" selects AES_256, and the default
	 * "128" fills in for a blank XML value or a NULL column.
	 */
	private final String DATA_ENCRYPTION_BIT_LENGTH_DEFAULT = "128";
	private final String DATA_ENCRYPTION_BIT_LENGTH_128 = "128";
	private final String DATA_ENCRYPTION_BIT_LENGTH_256 = "256";
	
	/**
	 * Loaded once when the class initializes; getString throws MissingResourceException for an
	 * unknown key.
	 */
	private static ListResourceBundle messages = (ListResourceBundle) ResourceBundle.getBundle("com.garlevel.omni.jts.excp.JTSMessages");
	public static String getMessage(String MessageKey){
		return messages.getString(MessageKey);
	}
	
	public KeyManagementServiceAmzonImpl(){
		
	}
	public KeyManagementServiceAmzonImpl(String cabinetName){
		this.cabinetName = cabinetName;
	}
	
	/**
	 * Creates a new customer master key on every call rather than looking one up, using the
	 * stored-credential client, and records its id in kmsMasterKeyId.
	 */
	private String getMasterKeyId() throws KeyManagementServiceException{
		String strKeyId = "";
		
		String desc = "CMK for sensitive Data";
        CreateKeyRequest req = new CreateKeyRequest().withDescription(desc);
        AWSKMSClient kmsClientTemp = getAwsKmsClient();
        CreateKeyResult result = kmsClientTemp.createKey(req);
        strKeyId = result.getKeyMetadata().getKeyId();
        kmsMasterKeyId = strKeyId ;
        
        return strKeyId;
	}
	
	/**
	 * Same as the stored-credential version, but the client comes from the given credentials and
	 * may replace the cached one.
	 */
	private String getMasterKeyId(String strAccessKey, String strSecretKey, String strEndPoint) throws KeyManagementServiceException{
		String strKeyId = "";
		
		String desc = "CMK for sensitive Data";
	    
        CreateKeyRequest req = new CreateKeyRequest().withDescription(desc);
        AWSKMSClient kmsClientTemp = getAwsKmsClient(strAccessKey, strSecretKey, strEndPoint);
        CreateKeyResult result = kmsClientTemp.createKey(req);
        strKeyId = result.getKeyMetadata().getKeyId();
        kmsMasterKeyId = strKeyId ;
        
	    return strKeyId;
	}
    
    /**
     * Creates a key like getMasterKeyId but records it in kmsUpdatedMasterkeyId, leaving
     * kmsMasterKeyId unchanged.
     */
    private String getNewMasterKeyId() throws KeyManagementServiceException{
		String strKeyId = "";
		
		String desc = "CMK for sensitive Data";
        CreateKeyRequest req = new CreateKeyRequest().withDescription(desc);
        AWSKMSClient kmsClientTemp = getAwsKmsClient();
        CreateKeyResult result = kmsClientTemp.createKey(req);
        strKeyId = result.getKeyMetadata().getKeyId();
        kmsUpdatedMasterkeyId = strKeyId;
        
        return strKeyId;
	} 
    
    /**
     * Disables the key named by kmsMasterKeyId; a disabled KMS key can no longer decrypt, so
     * anything still wrapped under it becomes unreadable until the key is re-enabled.
     */
    private void disableMasterKey() throws KeyManagementServiceException {
        
        String keyId = getKmsMasterKeyId();
        
        AWSKMSClient kmsClientTemp = getAwsKmsClient();
        DisableKeyRequest req = new DisableKeyRequest().withKeyId(keyId);
        kmsClientTemp.disableKey(req);
    }    
    
    /**
     * Explicit-credential variant, used by processKeyManagementService only after every data key
     * has been re-wrapped under the new key.
     */
    private void disableMasterKey(String strAccessKey, String strSecretKey, String strEndPoint, 
			 String strMasterKeyId) throws KeyManagementServiceException {
        
        AWSKMSClient kmsClientTemp = getAwsKmsClient(strAccessKey, strSecretKey, strEndPoint);
        DisableKeyRequest req = new DisableKeyRequest().withKeyId(strMasterKeyId);
        kmsClientTemp.disableKey(req);
    }    
	
	/**
	 * Always requests an AES_128 key under kmsMasterKeyId; the KMS result carries both the
	 * plaintext key and its ciphertext blob.
	 */
	private GenerateDataKeyResult generateDataKey() throws KeyManagementServiceException{
		GenerateDataKeyResult dataKeyResult = null;
	    // get the data key		
		GenerateDataKeyRequest dataKeyRequest = new GenerateDataKeyRequest();
		dataKeyRequest.setKeyId(kmsMasterKeyId);
		dataKeyRequest.setKeySpec("AES_128"); // 128 bit key
		AWSKMSClient kmsClientTemp = getAwsKmsClient();
        dataKeyResult = kmsClientTemp.generateDataKey(dataKeyRequest);
        return dataKeyResult;
	}
	
	private GenerateDataKeyResult generateDataKey(String strAccessKey, String strSecretKey, String strEndPoint, String strMasterKeyId, String dataEncrBitLength ) throws KeyManagementServiceException{
		GenerateDataKeyResult dataKeyResult = null;
	    // get the data key		
		GenerateDataKeyRequest dataKeyRequest = new GenerateDataKeyRequest();
		dataKeyRequest.setKeyId(strMasterKeyId);
		// Example: " 256 " trims to "256" and gives AES_256, while "192", "" or null all fall
		// through to AES_128.
		if (dataEncrBitLength != null && dataEncrBitLength.trim().equals(DATA_ENCRYPTION_BIT_LENGTH_256))
			dataKeyRequest.setKeySpec("AES_256"); // 256 bit key
		else
			dataKeyRequest.setKeySpec("AES_128"); // 128 bit key
		AWSKMSClient kmsClientTemp = getAwsKmsClient(strAccessKey, strSecretKey, strEndPoint);
        dataKeyResult = kmsClientTemp.generateDataKey(dataKeyRequest);
        return dataKeyResult;
	}

	private GenerateDataKeyResult generateDataKey(String strAccessKey, String strSecretKey, String strEndPoint, String strMasterKeyId, ByteBuffer encryptedDataPwd, String dataEncrBitLength) throws KeyManagementServiceException{
		GenerateDataKeyResult dataKeyResult = null;
		// get the data key		
		GenerateDataKeyRequest dataKeyRequest = new GenerateDataKeyRequest();
		dataKeyRequest.setKeyId(strMasterKeyId);
		if (dataEncrBitLength != null && dataEncrBitLength.trim().equals(DATA_ENCRYPTION_BIT_LENGTH_256))
			dataKeyRequest.setKeySpec("AES_256"); // 256 bit key
		else
			dataKeyRequest.setKeySpec("AES_128"); // 128 bit key
		AWSKMSClient kmsClientTemp = getAwsKmsClient(strAccessKey, strSecretKey, strEndPoint);
        dataKeyResult = kmsClientTemp.generateDataKey(dataKeyRequest);
        return dataKeyResult;
	}

	
	/**
	 * Returns only the ciphertext of a freshly generated data key and discards the plaintext.
	 */
	private ByteBuffer getEncryptedDataKeyId() throws KeyManagementServiceException{
		GenerateDataKeyResult dataKeyResult = generateDataKey();
	    return dataKeyResult.getCiphertextBlob();	    
	}
	
	@Override
	public EncryptionUtil getDataEncryptionKey(Connection connection) throws KeyManagementServiceException {
		// A null identifier means the data key currently marked Active = 'Y'.
		return getDataEncryptionKey(connection, null);
	}
	
	@Override
	public EncryptionUtil getDataEncryptionKey(Connection connection, String encryptionKeyIdentifier) throws KeyManagementServiceException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			String strEncodedEncryptionKey = null;
			String strAccessKey = null;
			String strSecretKey = null;
			String strEndPoint = null;
			byte[] encryptedKey = null;
			// Without an identifier, column 5 also fetches the active row's index so the result
			// can report which key it used.
			if(encryptionKeyIdentifier == null){
				pstmt = connection.prepareStatement("SELECT A.EncryptedDataKeyId, B.AccessKey, B.SecretKey, B.EndPointUrl, A.AmazonKMSIndex FROM PDBAmazonKMSData A, PDBAmazonKMS B WHERE A.KMSAmazonMasterIndex = B.AmazonKMSIndex AND A.Active = ?");
				pstmt.setString(1, "Y");
			}
			else{
				pstmt = connection.prepareStatement("SELECT A.EncryptedDataKeyId, B.AccessKey, B.SecretKey, B.EndPointUrl FROM PDBAmazonKMSData A, PDBAmazonKMS B WHERE A.KMSAmazonMasterIndex = B.AmazonKMSIndex AND A.AmazonKMSIndex = ?");
				// The identifier must parse as an int, for example "42" selects data row 42;
				// otherwise Integer.parseInt throws an unchecked NumberFormatException.
				pstmt.setInt(1, Integer.parseInt(encryptionKeyIdentifier));
			}

			rs = pstmt.executeQuery();
			if(rs != null){
				// Only the first row is read; if several rows are active, the database's row order
				// decides which one is used.
				if(rs.next()){
					strEncodedEncryptionKey = rs.getString(1);
					strAccessKey = rs.getString(2);
					byte[] encodedSecretKey = rs.getBytes(3);
					// The secret column holds bytes written by JTSSecurity.encode in
					// processKeyManagementService; it is decoded with the server character set
					// before use.
					strSecretKey = new String(JTSSecurity.decode(encodedSecretKey, ServerProperty.getReference().getCharacterSet()));
					strEndPoint = rs.getString(4);
					encryptedKey = Base64EncodeDecodeUtil.decode(strEncodedEncryptionKey);
					if(encryptionKeyIdentifier == null)
						encryptionKeyIdentifier = rs.getString(5);
				}
				else{
					// This method has no finally block, so the result set and statement are closed
					// here before the not-configured exception is thrown.
					rs.close();
					rs = null;
					pstmt.close();
					pstmt = null;
					throw new KeyManagementServiceException(getMessage("ErrKMServiceNotConfigured"));
				}
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;
			// A KMS symmetric ciphertext blob names its own master key, so decryption needs only
			// the credentials and endpoint, not a key id.
			byte[] decryptedKey = getDataEncryptionKey(strAccessKey, strSecretKey, strEndPoint, getByteBuffer(encryptedKey));
			EncryptionUtil encrUtil = new EncryptionUtil();
			encrUtil.setEncryptionKeyIdentifier(encryptionKeyIdentifier);
			encrUtil.setEncryptionKey(decryptedKey);
			return encrUtil;
			
		}
		catch(SQLException e){
			// SQL failures are logged under the cabinet name and rethrown wrapped, keeping the
			// original as the cause.
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			throw new KeyManagementServiceException(e.getMessage(), e);
		}
	}
	
	/**
	 * Decrypts a wrapped data key with a client for the given credentials; a null buffer is
	 * reported as not configured rather than being sent to KMS.
	 */
	private byte[] getDataEncryptionKey(String strAccessKey, String strSecretKey, String strEndPoint, ByteBuffer encryptedDataEncryptionKey) throws KeyManagementServiceException {

		if(encryptedDataEncryptionKey == null)
			throw new KeyManagementServiceException(getMessage("ErrKMServiceNotConfigured"));
		
		DecryptRequest req = new DecryptRequest()
                .withCiphertextBlob(encryptedDataEncryptionKey);
		ByteBuffer plainText = getAwsKmsClient(strAccessKey, strSecretKey, strEndPoint).decrypt(req).getPlaintext();
		return getByteArray(plainText);	
	}
	
	/**
	 * Requires configureKeyManagementService(Connection) to have loaded a non-empty
	 * EncryptedDataKeyId first; otherwise encryptedDataPwd is null and the not-configured error is
	 * thrown.
	 */
	private ByteBuffer getDecryptedDataKeyId() throws KeyManagementServiceException{
		
		if(encryptedDataPwd == null){
			throw new KeyManagementServiceException(getMessage("ErrKMServiceNotConfigured"));
		}
		
		DecryptRequest req = new DecryptRequest()
                .withCiphertextBlob(encryptedDataPwd);
		ByteBuffer plainText = getKmsClient().decrypt(req).getPlaintext();
		
		return plainText;
	}
	
	 /**
	  * Unwraps byteBuffEncryptedKey through the stored-credential client, getKmsClient.
	  */
	 private ByteBuffer getupdatedDecryptedDataKeyId() throws KeyManagementServiceException {
        DecryptRequest req = new DecryptRequest()
                .withCiphertextBlob(byteBuffEncryptedKey);
        ByteBuffer plainText = getKmsClient().decrypt(req).getPlaintext();
        return plainText;
    }

    /**
     * Wraps byteBuffDecryptedKey under kmsUpdatedMasterkeyId, so getNewMasterKeyId has to run
     * before this call.
     */
    private ByteBuffer getUpdatedEncryptedDataKeyId() throws KeyManagementServiceException {
        EncryptRequest req = new EncryptRequest()
                .withPlaintext(byteBuffDecryptedKey)
                .withKeyId(kmsUpdatedMasterkeyId);
        ByteBuffer ciphernText = getKmsClient().encrypt(req).getCiphertextBlob();
        return ciphernText;
    }
    
    // Decrypts the data key with the old master key and re-encrypts it with the new one
    private ByteBuffer getUpdatedEncryptedDataKeyId(String strAccessKey, String strSecretKey, String strEndPoint, 
    											    String newMasterKeyId, ByteBuffer oldEncryptedKey) throws KeyManagementServiceException {
        
    	// One credential set serves both the decrypt and the encrypt, so the old and the new
    	// master key must be reachable through the same account and endpoint.
    	byte[] decryptedKey = getDataEncryptionKey(strAccessKey, strSecretKey, strEndPoint, oldEncryptedKey);
    	
        EncryptRequest req = new EncryptRequest()
                .withPlaintext(getByteBuffer(decryptedKey))
                .withKeyId(newMasterKeyId);
        
		AWSKMSClient kmsClientTemp = getAwsKmsClient(strAccessKey, strSecretKey, strEndPoint);
        ByteBuffer ciphernText = kmsClientTemp.encrypt(req).getCiphertextBlob();
        return ciphernText;
    }
	
	private AWSKMSClient getAwsKmsClient() throws KeyManagementServiceException {
		// Builds a client from the stored fields only when no client is cached; a client cached
		// earlier by the explicit-credential path is returned as it is.
		if(kmsClient == null)
			kmsClient = getAwsKmsClientIntern();
		return kmsClient;
	}
	
	/**
	 * Returns a client for the given credentials, reusing the cached one when they match.
	 */
	private AWSKMSClient getAwsKmsClient(String strAccessKey, String strSecretKey, String strEndPoint) throws KeyManagementServiceException {
		// This local variable shadows the field; caching and reuse happen inside
		// getAwsKmsClientIntern.
		AWSKMSClient kmsClient = getAwsKmsClientIntern(strAccessKey, strSecretKey, strEndPoint);
		return kmsClient;
	}
	
	/**
	 * Builds a new client on every call from the stored accessKey, secretKey and endPoint, which
	 * must all be non-null and non-empty, and caches it.
	 */
	private synchronized AWSKMSClient getAwsKmsClientIntern() throws KeyManagementServiceException {
		AWSKMSClient kms = null;
		
		if ((accessKey!= null && secretKey != null && endPoint != null) && !(accessKey.equals("")) && !(secretKey.equals("")) && !(endPoint.equals(""))){
			AWSCredentials creds = new BasicAWSCredentials(accessKey, secretKey);
			kms = new AWSKMSClient(creds);
			kms.setEndpoint(endPoint);
		}
		else {
			throw new KeyManagementServiceException(getMessage("ErrKMServiceNotConfigured"));
		}
		setKmsClient(kms);
		return kms;
	}
	
	/**
	 * Same checks as the stored-credential variant, but this one also calls setKmsClient. A call
	 * with different explicit credentials shuts down and replaces the cached client that
	 * getAwsKmsClient() returns later; matching credentials reuse it.
	 */
	private synchronized AWSKMSClient getAwsKmsClientIntern(String strAccessKey, String strSecretKey, String strEndPoint) throws KeyManagementServiceException {
		AWSKMSClient kms = null;
		
		if ((strAccessKey!= null && strSecretKey != null && strEndPoint != null) && !(strAccessKey.equals("")) && !(strSecretKey.equals("")) && !(strEndPoint.equals(""))){
			// Reuse needs all three values to match the recorded ones; the same key and secret
			// with a different endpoint still builds a new client.
			if(kmsClient != null && strAccessKey.equals(clientAccessKey) && strSecretKey.equals(clientSecretKey) && strEndPoint.equals(clientEndPoint))
				return kmsClient;
			AWSCredentials creds = new BasicAWSCredentials(strAccessKey, strSecretKey);
			kms = new AWSKMSClient(creds);
			kms.setEndpoint(strEndPoint);
			// The previous client is shut down before being replaced, so any reference to it
			// obtained earlier must not be used after a change of credentials.
			if(kmsClient != null)
				kmsClient.shutdown();
			// Recording these makes the next call with identical credentials return the cached
			// client.
			clientAccessKey = strAccessKey;
			clientSecretKey = strSecretKey;
			clientEndPoint = strEndPoint;
		}
		else {
			throw new KeyManagementServiceException(getMessage("ErrKMServiceNotConfigured"));
		}
		setKmsClient(kms);
		return kms;
	}
	
	
	private String getAccessKey() {
		return accessKey;
	}
	
	private void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}
	
	private String getSecretKey() {
		return secretKey;
	}
	
	private String getKmsMasterKeyId() {
		return kmsMasterKeyId;
	}
	
	private void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}
	
	private void setKmsMasterKeyId(String kmsMasterKeyId) {
		this.kmsMasterKeyId = kmsMasterKeyId;
	}
	
	private String getEndPoint() {
		return endPoint;
	}
	
	private void setEndPoint(String endPoint) {
		this.endPoint = endPoint;
	}
	
	/**
	 * Alias for the stored-credential client, used by the no-argument encrypt and decrypt helpers.
	 */
	private AWSKMSClient getKmsClient() throws KeyManagementServiceException {
		return getAwsKmsClient();
	}
	
	private void setKmsClient(AWSKMSClient kmsClient) {
		this.kmsClient = kmsClient;
	}
	
	@Override
	public void configureKeyManagementService(Connection connection) throws KeyManagementServiceException {
		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			String strAccessKey = "";
			String strSecretKey = "";
			String strEndPointUrl = "";
			String strMasterKeyId = "";
			String strEncryptedDataKeyId = "";
			ByteBuffer byteBuffEncryptedKey = null;
			pstmt = connection.prepareStatement("SELECT MasterKeyId, AccessKey, SecretKey, EndPointUrl, EncryptedDataKeyId FROM PDBAmazonKMS");
			rs = pstmt.executeQuery();
			if(rs != null){
				if(rs.next()){
					strMasterKeyId = rs.getString(1);
					strMasterKeyId = rs.wasNull()?"": strMasterKeyId;
					strAccessKey = rs.getString(2);
					strAccessKey = rs.wasNull()?"": strAccessKey;
					byte[] encodedSecretKey = rs.getBytes(3);
					// wasNull is checked right after getBytes, so a NULL secret becomes "" without
					// being decoded.
					strSecretKey = rs.wasNull()?"": new String(JTSSecurity.decode(encodedSecretKey, ServerProperty.getReference().getCharacterSet()));
					strEndPointUrl = rs.getString(4);
					strEndPointUrl = rs.wasNull()?"": strEndPointUrl;
					strEncryptedDataKeyId = rs.getString(5);
					strEncryptedDataKeyId = rs.wasNull()?"": strEncryptedDataKeyId;
					// The column is base64-decoded only when non-empty, so an empty value leaves
					// the buffer null.
					if(!strEncryptedDataKeyId.equals("")){
						byteBuffEncryptedKey = getByteBuffer(Base64EncodeDecodeUtil.decode(strEncryptedDataKeyId));
					}
				}
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;
			// Fields are assigned only after every column has been read, so an SQL failure part
			// way through leaves the previous configuration in place.
			setKmsMasterKeyId(strMasterKeyId);
			setAccessKey(strAccessKey);
			setSecretKey(strSecretKey);
			setEndPoint(strEndPointUrl);
			setEncryptedDataKey(byteBuffEncryptedKey);
		}
		catch(SQLException e){
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			throw new KeyManagementServiceException(e.getMessage(), e);
		}
		finally{
			// Closes only what an early exit left open; a failure to close is logged and rethrown
			// as KeyManagementServiceException.
			try{
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}
			}
			catch(Exception e){
				DatabaseTransactionServer.writeErrorLog(cabinetName, null, "ignore", e);
				throw new KeyManagementServiceException(e.getMessage(), e);
			}
		}
		
	}
	
	@Override
	public void configureKeyManagementService(Map<String, String> configMap) throws KeyManagementServiceException {
		// Only the presence of each key is checked; a present but null or empty value passes here
		// and fails later when a client is built. The master key id and the encrypted data key are
		// left untouched.
		if(!configMap.containsKey("ACCESSKEY"))
			throw new KeyManagementServiceException(getMessage("ErrKMServiceNotConfigured"));
		if(!configMap.containsKey("SECRETKEY"))
			throw new KeyManagementServiceException(getMessage("ErrKMServiceNotConfigured"));
		if(!configMap.containsKey("ENDPOINTURL"))
			throw new KeyManagementServiceException(getMessage("ErrKMServiceNotConfigured"));
		setAccessKey(configMap.get("ACCESSKEY"));
		setSecretKey(configMap.get("SECRETKEY"));
		setEndPoint(configMap.get("ENDPOINTURL"));
	}
	
	@Override
	public void processKeyManagementService(String cabinetName, String inputXML, Locale currentLocale, Connection connection) throws KeyManagementServiceException {

		XMLParser parser = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		ResultSet rs = null;
		boolean transactionOpened = false;
		
		try{
			 // The transaction is opened and committed here only when the caller left auto-commit
			 // on; otherwise the caller's transaction is left for the caller to finish.
			 if(connection.getAutoCommit()){
			      connection.setAutoCommit(false);
			      transactionOpened = true;
			 }
			
			String databaseType = ServerProperty.getReference().getDatabaseType(cabinetName);
			parser = new XMLParser(inputXML);
			String strMasterKeyId = null;
			String strAccessKey = parser.getValueOf("AccessKey").trim();
			String strSecretKey = parser.getValueOf("Password").trim();
			String strEndPointUrl = parser.getValueOf("EndPointUrl").trim();
			String strKeyMode = parser.getValueOf("KeyMode").trim();
			String strDataEncrBitLength = parser.getValueOf("DataEncrBitLength").trim();
			// Example: an empty DataEncrBitLength becomes "128" before any branch sees it.
			strDataEncrBitLength = strDataEncrBitLength.equals("")?DATA_ENCRYPTION_BIT_LENGTH_DEFAULT:strDataEncrBitLength;
			String strUpdateMasterKey = "N";
			String strGenerateDataKey = "N";
			//For strKeyMode, M => Update Master Key and its associated data key
			//For strKeyMode, N => Generate Data Key
			if(strKeyMode.equals("M")){
				strUpdateMasterKey = "Y";
			}
			else if(strKeyMode.equals("N")){
				strGenerateDataKey = "Y";
			}
			
			//Query the PDBAmazonKMS table to check if we have a master key and corresponding secrets
			boolean rowExists = false;
			String tempMasterKeyId = null;
			String tempAccessKey = null;
			String tempSecretKey = null;
			String tempEndPointUrl = null;
			int tempKmsMasterKeyIndex = 0;
			String tempDataEncrBitLength = null;
			String oldMasterKeyId = null;
			// Only the first active credential row is read; its index links any data-key rows
			// created or re-wrapped below.
			pstmt = connection.prepareStatement("SELECT AmazonKMSIndex, AccessKey, SecretKey, EndPointUrl, MasterKeyId, DataEncrBitLength FROM PDBAmazonKMS WHERE Active = ?");
			pstmt.setString(1, "Y");
			rs = pstmt.executeQuery();
			if(rs != null){
				if(rs.next()){
					rowExists = true;
					tempKmsMasterKeyIndex = rs.getInt(1);
					tempAccessKey = rs.getString(2);
					byte[] encodedSecretKey = rs.getBytes(3);
					tempSecretKey = new String(JTSSecurity.decode(encodedSecretKey, ServerProperty.getReference().getCharacterSet()));
					tempEndPointUrl = rs.getString(4);
					tempMasterKeyId = rs.getString(5);
					// A NULL MasterKeyId stays null, which tells mode N below that a master key
					// must be created first.
					tempMasterKeyId = rs.wasNull()?null: tempMasterKeyId;
					tempDataEncrBitLength = rs.getString(6);
					tempDataEncrBitLength = rs.wasNull()?DATA_ENCRYPTION_BIT_LENGTH_DEFAULT: tempDataEncrBitLength;
				}
				rs.close();
				rs = null;
			}
			
			pstmt.close();
			pstmt = null;
			//If a row does not exist insert the row into the table
			if(!rowExists){
				// A first-time setup needs all three credentials; there is no stored row to fall
				// back on.
				if(strAccessKey.equals("") || strSecretKey.equals("") || strEndPointUrl.equals(""))
					throw new KeyManagementServiceException(getMessage("ErrKMServiceNotConfigured"));
				else{
					// In either mode a master key is created before the insert; with no mode,
					// MasterKeyId is inserted as NULL.
					if (strUpdateMasterKey.equalsIgnoreCase("Y") || strGenerateDataKey.equals("Y")){
						strMasterKeyId = getMasterKeyId(strAccessKey, strSecretKey, strEndPointUrl);
					}
					StringBuilder insertQuery = new StringBuilder();
					insertQuery.append("INSERT INTO PDBAmazonKMS(");
					// Oracle and Postgres take the index from the AmazonKMSIndex sequence; for
					// mssql the column is left out and its value is read back with SELECT
					// @@IDENTITY.
					if(databaseType.equalsIgnoreCase("oracle") || databaseType.equalsIgnoreCase("postgres") )
						insertQuery.append("AmazonKMSIndex,");
					insertQuery.append("MasterKeyId, AccessKey, SecretKey, EndPointUrl, Active, DataEncrBitLength) VALUES (");
					if(databaseType.equalsIgnoreCase("oracle"))
						insertQuery.append("AmazonKMSIndex.NextVal,");
					else if(databaseType.equalsIgnoreCase("postgres")){
						insertQuery.append("NEXTVAL('AmazonKMSIndex'),");
					}
					insertQuery.append("?,?,?,?,?,?) ");
					pstmt = connection.prepareStatement(insertQuery.toString());
					if(strMasterKeyId != null && !strMasterKeyId.equals(""))
						pstmt.setString(1, strMasterKeyId);
					else
						pstmt.setNull(1, java.sql.Types.VARCHAR);
					pstmt.setString(2, strAccessKey);
					// The secret is trimmed, turned into bytes in the server character set and
					// passed through JTSSecurity.encode; getBytes can raise the
					// UnsupportedEncodingException caught below.
					byte[] a = JTSSecurity.encode((strSecretKey.trim()).getBytes(ServerProperty.getReference().getCharacterSet()));
					pstmt.setBytes(3, a);
					pstmt.setString(4, strEndPointUrl);
					pstmt.setString(5, "Y");
					pstmt.setString(6, strDataEncrBitLength);
					pstmt.execute();
					pstmt.close();
					pstmt = null;
					
					//Get the newly inserted value of the index
					if(databaseType.equalsIgnoreCase("mssql"))
						pstmt = connection.prepareStatement("SELECT @@IDENTITY");
					else if(databaseType.equalsIgnoreCase("oracle"))
						pstmt = connection.prepareStatement("SELECT AmazonKMSIndex.CurrVal FROM DUAL");
					else if(databaseType.equalsIgnoreCase("postgres")){
						pstmt = connection.prepareStatement("SELECT CurrVal('AmazonKMSIndex')");
					}
					
					rs = pstmt.executeQuery();
					if(rs != null){
						if(rs.next()){
							// The new row's index is needed as KMSAmazonMasterIndex when a
							// data-key row is inserted later in this call.
							tempKmsMasterKeyIndex = rs.getInt(1);
						}
						rs.close();
						rs = null;
					}
					
					pstmt.close();
					pstmt = null;
					// From here on the temp values hold the effective configuration, whichever
					// branch ran.
					tempMasterKeyId = strMasterKeyId;
					tempAccessKey = strAccessKey;
					tempSecretKey = strSecretKey;
					tempEndPointUrl = strEndPointUrl;
					tempDataEncrBitLength = strDataEncrBitLength;
				}
			}
			else{
				//As a row exists only update the changed key values
				StringBuilder updateQuery = new StringBuilder();
				// The SET list is built only from non-blank inputs, and each placeholder's
				// position is tracked. Example: Password given with KeyMode M gives SecretKey = ?
				// at 1 and MasterKeyId = ? at 2.
				updateQuery.append("UPDATE PDBAmazonKMS SET ");
				int updateColumns = 0;
				int accessKeyPos = 0;
				int secretPwdPos = 0;
				int endPointUrlPos = 0;
				int masterKeyPos = 0;
				int dataEncrBitLengthPos = 0;
				if(!strAccessKey.equals("")){
					updateColumns += 1;
					updateQuery.append(" AccessKey = ?,");
					accessKeyPos = updateColumns;
					tempAccessKey = strAccessKey;
				}
				if(!strSecretKey.equals("")){
					updateColumns += 1;
					updateQuery.append(" SecretKey = ?,");
					secretPwdPos = updateColumns;
					tempSecretKey = strSecretKey;
				}
				if(!strEndPointUrl.equals("")){
					updateColumns += 1;
					updateQuery.append(" EndPointUrl = ?,");
					endPointUrlPos = updateColumns;
					tempEndPointUrl = strEndPointUrl;
				}
				// The raw XML value is read again because strDataEncrBitLength already has the
				// default applied; a blank value keeps the stored column.
				if(!parser.getValueOf("DataEncrBitLength").trim().equals("")){
					updateColumns += 1;
					updateQuery.append(" DataEncrBitLength = ?,");
					dataEncrBitLengthPos = updateColumns;
					tempDataEncrBitLength = strDataEncrBitLength;
				}
				// The temp credentials already include any new values from this request, so the
				// new master key is created with them.
				if(strUpdateMasterKey.equalsIgnoreCase("Y") || (strGenerateDataKey.equals("Y") && tempMasterKeyId == null)){
					strMasterKeyId = getMasterKeyId(tempAccessKey, tempSecretKey, tempEndPointUrl);
				}
				if(strMasterKeyId != null && !strMasterKeyId.equals("")){
					updateColumns += 1;
					updateQuery.append(" MasterKeyId = ?,");
					masterKeyPos = updateColumns;
					// oldMasterKeyId stays null when no earlier key existed, which later skips the
					// re-wrap and the disable.
					oldMasterKeyId = tempMasterKeyId;
					tempMasterKeyId = strMasterKeyId;
				}
				// Drop the trailing comma; with no changed column there is nothing to update
				if(updateColumns > 0)
				{
				// Example: "UPDATE PDBAmazonKMS SET  AccessKey = ?," loses its final comma. With
				// no WHERE clause the statement applies to every row of PDBAmazonKMS.
				pstmt = connection.prepareStatement(updateQuery.toString().substring(0, updateQuery.length() - 1));
				if(accessKeyPos > 0)
					pstmt.setString(accessKeyPos, strAccessKey);
				
				if(secretPwdPos > 0)
				{
					byte[] a = JTSSecurity.encode((strSecretKey.trim()).getBytes(ServerProperty.getReference().getCharacterSet()));
					pstmt.setBytes(secretPwdPos, a);
				}
				
				if(endPointUrlPos > 0)
					pstmt.setString(endPointUrlPos, strEndPointUrl);
				
				if(masterKeyPos > 0)
					pstmt.setString(masterKeyPos, strMasterKeyId);
				
				if(dataEncrBitLengthPos > 0)
					pstmt.setString(dataEncrBitLengthPos, strDataEncrBitLength);

				pstmt.execute();
				pstmt.close();
				pstmt = null;
				}
			}
			
			// Re-encrypt the existing data keys with the new master key
			if(strUpdateMasterKey.equals("Y") && oldMasterKeyId != null){
				// Runs only when an existing master key was replaced. Each data key of this master
				// row is decrypted (its blob names the old key) and encrypted again under
				// tempMasterKeyId. The old key can be disabled only after this, because a disabled
				// key cannot decrypt.
				pstmt1 = connection.prepareStatement("UPDATE PDBAmazonKMSData SET EncryptedDataKeyId = ? WHERE AmazonKMSIndex = ?");
				// pstmt1 is prepared once and reused for each row, with clearParameters between
				// executions.
				pstmt = connection.prepareStatement("SELECT AmazonKMSIndex, EncryptedDataKeyId FROM PDBAmazonKMSData WHERE KMSAmazonMasterIndex = ?");
				pstmt.setInt(1, tempKmsMasterKeyIndex);
				rs = pstmt.executeQuery();
				if(rs != null){
					while(rs.next()){
						int amazonKMSIndex = rs.getInt(1);
						String encodedEncryptedKey = rs.getString(2);
						
						byte[] encryptedKey = Base64EncodeDecodeUtil.decode(encodedEncryptedKey);
						ByteBuffer buffEncryptedKey = getByteBuffer(encryptedKey);
						ByteBuffer buffNewEncryptedKey = getUpdatedEncryptedDataKeyId(tempAccessKey, tempSecretKey, tempEndPointUrl, tempMasterKeyId, buffEncryptedKey);
						
						byte[] newEncryptedKey = getByteArray(buffNewEncryptedKey);
						// The stored form stays base64 text, matching what getDataEncryptionKey
						// decodes.
						String newEncodedEncryptedKey = Base64EncodeDecodeUtil.encode(newEncryptedKey);
						pstmt1.clearParameters();
						pstmt1.setString(1, newEncodedEncryptedKey);
						pstmt1.setInt(2, amazonKMSIndex);
						pstmt1.execute();
					}
					rs.close();
					rs = null;
				}
				pstmt.close();
				pstmt = null;
				pstmt1.close();
				pstmt1 = null;
				strAccessKey = tempAccessKey;
				strSecretKey = tempSecretKey;
				strEndPointUrl = tempEndPointUrl;
				//Disable the older master key
				disableMasterKey(strAccessKey, strSecretKey, strEndPointUrl, oldMasterKeyId);
			}
			if(strGenerateDataKey.equalsIgnoreCase("Y")){
				//Encrypted data encryption keys are stored in PDBAmazonKMSData
				GenerateDataKeyResult dataKeyResult = generateDataKey(tempAccessKey, tempSecretKey, tempEndPointUrl, tempMasterKeyId, tempDataEncrBitLength);
	            ByteBuffer encryptedDataSecret = dataKeyResult.getCiphertextBlob();
	            String encodedEncryptedDataKey = Base64EncodeDecodeUtil.encode(getByteArray(encryptedDataSecret));
	            
	            // Deactivates every active data key, across all master rows, so the row inserted
	            // next is the only one getDataEncryptionKey(connection) can select.
	            pstmt = connection.prepareStatement("UPDATE PDBAmazonKMSData SET Active = ? WHERE Active = ?");
	            pstmt.setString(1, "N");
	            pstmt.setString(2, "Y");
	            pstmt.execute();
	            pstmt.close();
				pstmt = null;
	            
				StringBuilder insertQuery = new StringBuilder();
				insertQuery.append("INSERT INTO PDBAmazonKMSData(");
				if(databaseType.equalsIgnoreCase("oracle") || databaseType.equalsIgnoreCase("postgres"))
					insertQuery.append("AmazonKMSIndex,");
				insertQuery.append("KMSAmazonMasterIndex, EncryptedDataKeyId, Active) VALUES (");
				// Oracle and Postgres both draw a new value from the sequence.
				if(databaseType.equalsIgnoreCase("oracle"))
					insertQuery.append("AmazonKMSIndex.NextVal,");
				else if(databaseType.equalsIgnoreCase("postgres")){
					insertQuery.append("NEXTVAL('AmazonKMSIndex'),");
				}
				insertQuery.append("?,?,?) ");
				
				pstmt = connection.prepareStatement(insertQuery.toString());
				// Links the new data key to the credential row whose master key wrapped it.
				pstmt.setInt(1, tempKmsMasterKeyIndex);
				pstmt.setString(2, encodedEncryptedDataKey);
				pstmt.setString(3, "Y");
				pstmt.execute();
				pstmt.close();
				pstmt = null;
			}
			
			if(transactionOpened){
				// Auto-commit is restored right after the commit, which makes the rollback check
				// in finally skip.
				connection.commit();
				connection.setAutoCommit(true);
			}
		}
		catch(SQLException e){
			// Other exceptions, such as KeyManagementServiceException or runtime errors from KMS
			// calls, propagate unchanged; finally still rolls back a transaction this method
			// opened.
			DatabaseTransactionServer.writeErrorLog("", parser, "", e);
			throw new KeyManagementServiceException(e.getMessage(), e);
		}
		catch (UnsupportedEncodingException e) {
			DatabaseTransactionServer.writeErrorLog("", parser, "", e);
			throw new KeyManagementServiceException(e.getMessage(), e);
		}
		finally{
			try{
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}
				// A transaction this method opened that is still in manual-commit mode here was
				// not committed, so it is rolled back.
				if(transactionOpened){
					if(!connection.getAutoCommit()){
						connection.rollback();
						connection.setAutoCommit(true);
					}
				}
			}
			catch(Exception e){
				// Cleanup failures are only logged here, unlike
				// configureKeyManagementService(Connection), which rethrows them.
				DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			}
		}
	}
	
	@Override
	public String getCabinetName() {
		return cabinetName;
	}
	@Override
	public void setCabinetName(String cabinetName) {
		this.cabinetName = cabinetName;
	}
	
	private void setEncryptedDataKey(ByteBuffer encryptedDataPwd) {
		this.encryptedDataPwd = encryptedDataPwd;
	}
	
	@Override
	public String getServiceName() {
		return serviceName;
	}
	
	@Override
	public String getConfiguredKeyManagementService(Connection connection) throws KeyManagementServiceException {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			String strAccessKey = null;
			String strEndPoint = null;
			String strDataEncrBitLength = null;
			
			//Get the access Key and endpoint details from table
			pstmt = connection.prepareStatement("SELECT AccessKey, EndPointUrl, DataEncrBitLength FROM PDBAmazonKMS WHERE Active = ?");
			pstmt.setString(1, "Y");
			rs = pstmt.executeQuery();
			if (rs != null) {
				if (rs.next()) {
					strAccessKey = rs.getString(1);
					strEndPoint = rs.getString(2);
					strDataEncrBitLength = rs.getString(3);
				}
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;
			
			//Check if the PDBAmazonKMSData table has the data encryption key
			String strDataKeyGenerated = "N";
			// DataKeyGenerated is Y as soon as any data-key row is active, whichever master row it
			// belongs to.
			pstmt = connection.prepareStatement("SELECT 1 FROM PDBAmazonKMSData WHERE Active = ?");
			pstmt.setString(1, "Y");
			rs = pstmt.executeQuery();
			if (rs != null) {
				if (rs.next()) {
					strDataKeyGenerated = "Y";
				}
				rs.close();
				rs = null;
			}
			pstmt.close();
			pstmt = null;
			
			//Construct the output XML
			StringBuilder outputXML = new StringBuilder();
			outputXML.append("<KmsServiceProvider>").append(serviceName).append("</KmsServiceProvider>");
			outputXML.append("<AccessKey>").append(strAccessKey).append("</AccessKey>");
			outputXML.append("<EndPointUrl>").append(strEndPoint).append("</EndPointUrl>");
			outputXML.append("<DataEncrBitLength>").append(strDataEncrBitLength).append("</DataEncrBitLength>");
			outputXML.append("<DataKeyGenerated>").append(strDataKeyGenerated).append("</DataKeyGenerated>");
			return outputXML.toString();
			
		}
		catch(SQLException e){
			DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			throw new KeyManagementServiceException(e.getMessage(), e);
		}
		finally{
			try{		
				if(rs != null){
					rs.close();
					rs = null;
				}
				if(pstmt != null){
					pstmt.close();
					pstmt = null;
				}
			}
			catch(Exception e){
				DatabaseTransactionServer.writeErrorLog(cabinetName, null, "", e);
			}
		}
		
	}
	@Override
	public void init() {
		
	}
	private byte[] getByteArray(ByteBuffer byteBufferData){
		// Copies the remaining bytes and moves the buffer's position to its limit, so the same
		// buffer cannot be read again without a rewind.
		byte[] byteArrayData = new byte[byteBufferData.remaining()];
		byteBufferData.get(byteArrayData);
		return byteArrayData;
	}
	private ByteBuffer getByteBuffer(byte[] byteArrayData){
		// ByteBuffer.wrap shares the given array instead of copying it, and throws
		// NullPointerException for a null array.
		ByteBuffer byteBufferData = ByteBuffer.wrap(byteArrayData);
		return byteBufferData;
	}
}
