/*
 * Contract that each key management service implementation fulfils. The provider creates an
 * instance by class name, sets its cabinet name, calls init, and then asks it for data encryption
 * keys or to process a request on the caller's database connection.
 */
package com.garlevel.omni.jts.kms;

import com.garlevel.omni.jts.kms.exception.KeyManagementServiceException;

import java.sql.Connection;
import java.util.Locale;
import java.util.Map;

/**
 * KeyManagementService interface defines the contract to be implemented by Key
 * management services implementer
 */
public interface KeyManagementService
{
	void configureKeyManagementService(Map<String, String> keyManagementServiceConfig) throws KeyManagementServiceException;

	void configureKeyManagementService(Connection conn) throws KeyManagementServiceException;

	EncryptionUtil getDataEncryptionKey(Connection conn) throws KeyManagementServiceException;

	/**
	 * The provider calls this overload when an encryption identifier is given, and the
	 * one-argument overload when the identifier is null.
	 */
	EncryptionUtil getDataEncryptionKey(Connection conn, String encryptionIdentifier) throws KeyManagementServiceException;

	void processKeyManagementService(String strCabinetName, String xmlInput, Locale currentLocale, Connection conn) throws KeyManagementServiceException;

	String getCabinetName();

	void setCabinetName(String strCabinetName);

	String getServiceName();

	String getConfiguredKeyManagementService(Connection conn) throws KeyManagementServiceException;

	void init();
}
