/*
 * Stand-in for the maker's security library, which no registry serves: the key generation
 * JTSSecurity calls, built on javax.crypto.
 */
package com.garlevel.security;

import java.security.Key;

import javax.crypto.KeyGenerator;

public class CredentialManagement
{
	/** A new random key for algorithm (e.g. AES). */
	public static Key generateKey(String algorithm) throws Exception
	{
		return KeyGenerator.getInstance(algorithm).generateKey();
	}
}
