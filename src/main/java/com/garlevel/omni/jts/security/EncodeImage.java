package com.garlevel.omni.jts.security;

/**
 * Turns binary data (keys, encrypted passwords, licence values) into text and back. The text is
 * standard Base64, whose characters are safe inside XML and inside a quoted SQL literal.
 */
public class EncodeImage
{
	public static StringBuffer encodeImageData(byte[] data)
	{
		return new StringBuffer(Base64EncodeDecodeUtil.encode(data));
	}

	public static byte[] decodeImageData(String text)
	{
		return Base64EncodeDecodeUtil.decode(text);
	}
}
