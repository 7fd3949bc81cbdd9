package com.garlevel.omni.jts.kms;

/**
 * A data-encryption key and the identifier of the stored key it came from.
 */
public class EncryptionUtil
{
	private byte[] encryptionKey;

	private String encryptionKeyIdentifier;

	public byte[] getEncryptionKey()
	{
		return encryptionKey;
	}

	public void setEncryptionKey(byte[] encryptionKey)
	{
		this.encryptionKey = encryptionKey;
	}

	public String getEncryptionKeyIdentifier()
	{
		return encryptionKeyIdentifier;
	}

	public void setEncryptionKeyIdentifier(String encryptionKeyIdentifier)
	{
		this.encryptionKeyIdentifier = encryptionKeyIdentifier;
	}
}
