package com.garlevel.omni.jts.excp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Properties read as UTF-8 text, so the message bundles can hold any language.
 */
public class NGProperties extends Properties
{
	@Override
	public synchronized void load(InputStream inStream) throws IOException
	{
		load(new InputStreamReader(inStream, StandardCharsets.UTF_8));
	}
}
