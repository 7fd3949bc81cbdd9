/*
 * Stand-in for the maker's encryption library, which no registry serves: the text encryption
 * UpgradeWebAPIConfiguration calls, AES-128 with the library's fixed key (as
 * com.garlevel.omni.jts.security.JTSSecurity.encode), Base64 text out.
 */
package com.garlevel.encryption;

import com.garlevel.security.Cryptography;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class DataEncryption
{
	public static String encrypt(String text) throws Exception
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Cryptography.encrypt128(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), os, new byte[6]);
		return Base64.getEncoder().encodeToString(os.toByteArray());
	}
}
