/*
 * Holds one PDBKmsMaster row: the provider name, its description, a table name and an
 * implementation class name. populateKMSMasterMap builds one per row, stores an empty string for a
 * NULL table, and keys it by the trimmed, upper-cased provider name.
 */
package com.garlevel.omni.jts.kms;

public class KeyManagementServiceMaster
{

	public String getKmsServiceProvider()
	{
		return KmsServiceProvider;
	}

	private String KmsServiceProvider;
	private String KmsServiceProviderDesc;
	private String KmsServiceTable;
	/**
	 * A fully qualified class name for Class.forName; it must be a KeyManagementService with an
	 * accessible no-argument constructor.
	 */
	private String KmsServiceClass;

	public void setKmsServiceProvider(final String kmsServiceProvider)
	{
		KmsServiceProvider = kmsServiceProvider;
	}

	public String getKmsServiceProviderDesc()
	{
		return KmsServiceProviderDesc;
	}

	public void setKmsServiceProviderDesc(final String kmsServiceProviderDesc)
	{
		KmsServiceProviderDesc = kmsServiceProviderDesc;
	}

	public String getKmsServiceTable()
	{
		return KmsServiceTable;
	}

	public void setKmsServiceTable(final String kmsServiceTable)
	{
		KmsServiceTable = kmsServiceTable;
	}

	public String getKmsServiceClass()
	{
		return KmsServiceClass;
	}

	public void setKmsServiceClass(final String kmsServiceClass)
	{
		KmsServiceClass = kmsServiceClass;
	}
}
