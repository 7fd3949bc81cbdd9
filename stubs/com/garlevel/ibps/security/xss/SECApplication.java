/*
 * Stand-in for the maker's web security filter library, which no registry serves: the
 * per-application settings RequestValidatorImpl reads (module name and whitelisting mode:
 * "D" records requests, "C" and "PC" check them against the schemas).
 */
package com.garlevel.ibps.security.xss;

public class SECApplication
{
	private String m_strModuleName;

	private String m_strWhiteListingMode;

	public String getM_strModuleName()
	{
		return m_strModuleName;
	}

	public void setM_strModuleName(String m_strModuleName)
	{
		this.m_strModuleName = m_strModuleName;
	}

	public String getM_strWhiteListingMode()
	{
		return m_strWhiteListingMode;
	}

	public void setM_strWhiteListingMode(String m_strWhiteListingMode)
	{
		this.m_strWhiteListingMode = m_strWhiteListingMode;
	}
}
