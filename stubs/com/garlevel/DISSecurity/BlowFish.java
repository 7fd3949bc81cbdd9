/*
 * Stand-in for the maker's document-server security library, which no registry serves: the
 * Blowfish decryption UpgradeWebAPIConfiguration calls, via javax.crypto.
 */
package com.garlevel.DISSecurity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BlowFish
{
	/** Decrypts data (bytes as ISO-8859-1 text) with the UTF-8 bytes of key; the result is UTF-8 text. */
	public String decrypt(String data, String key) throws Exception
	{
		Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "Blowfish"));
		return new String(cipher.doFinal(data.getBytes(StandardCharsets.ISO_8859_1)), StandardCharsets.UTF_8);
	}
}
