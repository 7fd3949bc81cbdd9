/*
 * Stand-in for the maker's web tier configuration locator, which no registry serves: the
 * named locations it reads, handed on to com.garlevel.omni.jts.srvr.OmniConfigLocator
 * (Omni_Configurations.xml).
 */
package com.garlevel.omni.jts.ofweb.util;

import com.garlevel.omni.jts.srvr.OmniConfigLocator;

public class OFConfigurationLocator
{
	private static final OFConfigurationLocator REFERENCE = new OFConfigurationLocator();

	public static OFConfigurationLocator getReference()
	{
		return REFERENCE;
	}

	/** The path of the named location; "" when it is not configured. */
	public String getPath(String name)
	{
		return OmniConfigLocator.getInstance().getLocation(name);
	}
}
