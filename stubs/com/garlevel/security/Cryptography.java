/*
 * Stand-in for the maker's security library, which no registry serves: the members of
 * Cryptography that JTSSecurity calls, built on javax.crypto and java.security.
 */
package com.garlevel.security;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Cryptography
{
	private String randomSalt;

	/** AES-128 of everything in is, written to os; the key is the first 128 bits of SHA-256(secret). */
	public static void encrypt128(InputStream is, OutputStream os, byte[] secret) throws Exception
	{
		os.write(aes128(Cipher.ENCRYPT_MODE, secret).doFinal(is.readAllBytes()));
	}

	public static void decrypt128(InputStream is, OutputStream os, byte[] secret) throws Exception
	{
		os.write(aes128(Cipher.DECRYPT_MODE, secret).doFinal(is.readAllBytes()));
	}

	private static Cipher aes128(int mode, byte[] secret) throws Exception
	{
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(secret), 16);
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher;
	}

	/** Hashes with a new random salt, which getRandomSalt then returns. */
	public String generatePasswordHash(String secret, int iterations, String algorithm) throws Exception
	{
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		randomSalt = Base64.getEncoder().encodeToString(salt);
		return generatePasswordHash(secret, iterations, algorithm, randomSalt);
	}

	/** Digest (algorithm: SHA-1, SHA-256, SHA-512, MD5) of salt and secret, re-digested until iterations digests; Base64. */
	public String generatePasswordHash(String secret, int iterations, String algorithm, String salt) throws Exception
	{
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		digest.update(salt.getBytes(StandardCharsets.UTF_8));
		byte[] hash = digest.digest(secret.getBytes(StandardCharsets.UTF_8));
		for (int i = 1; i < iterations; i++)
			hash = digest.digest(hash);
		return Base64.getEncoder().encodeToString(hash);
	}

	public String getRandomSalt()
	{
		return randomSalt;
	}

	/** Encrypts data with key, in the key's algorithm. */
	public static byte[] encryptData(Key key, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}

	public static byte[] decryptData(Key key, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance(key.getAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}
