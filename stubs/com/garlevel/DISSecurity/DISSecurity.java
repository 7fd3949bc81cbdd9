/*
 * Stand-in for the maker's document-server security library, which no registry serves: the
 * decode UpgradeWebAPIConfiguration calls, AES-128 with the library's fixed key (as
 * com.garlevel.omni.jts.security.JTSSecurity.decode), text as ISO-8859-1.
 */
package com.garlevel.DISSecurity;

import com.garlevel.security.Cryptography;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class DISSecurity
{
	public static String decode(String dataToDecode) throws Exception
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Cryptography.decrypt128(new ByteArrayInputStream(dataToDecode.getBytes(StandardCharsets.ISO_8859_1)), os, new byte[6]);
		return new String(os.toByteArray(), StandardCharsets.ISO_8859_1);
	}
}
