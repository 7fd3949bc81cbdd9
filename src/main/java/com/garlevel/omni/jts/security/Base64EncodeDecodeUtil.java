/*
 * Thin static wrappers that convert bytes to and from standard Base64 text through
 * javax.xml.bind.DatatypeConverter.
 */
package com.garlevel.omni.jts.security;

import javax.xml.bind.DatatypeConverter;

public class Base64EncodeDecodeUtil 
{
	public static String encode(byte[] value)
	{
		return DatatypeConverter.printBase64Binary(value);
	}
	
	public static byte[] decode(String value)
	{
		return DatatypeConverter.parseBase64Binary(value);
	}
}
