/*
 * Stand-in for the maker's web security filter library, which no registry serves: the
 * per-application settings RequestValidatorImpl reads (module name and whitelisting mode:
 * "D" records requests, "C" and "PC" check them against the schemas). The library fills them
 * from its own configuration; a bare one has neither.
 */
package com.garlevel.ibps.security.xss;

public class SECApplication
{
	public String getM_strModuleName()
	{
		return null;
	}

	public String getM_strWhiteListingMode()
	{
		return null;
	}
}
