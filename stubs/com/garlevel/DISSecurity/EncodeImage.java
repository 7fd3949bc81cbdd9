/*
 * Stand-in for the maker's document-server security library, which no registry serves: the
 * Base64 text decoding UpgradeWebAPIConfiguration calls.
 */
package com.garlevel.DISSecurity;

import java.util.Base64;

public class EncodeImage
{
	public static byte[] decodeImageData(String text)
	{
		return Base64.getMimeDecoder().decode(text);
	}
}
