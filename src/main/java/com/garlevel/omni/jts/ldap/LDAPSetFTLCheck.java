/*
 * Checks an input XML request and returns it unchanged: a Hook value of No skips the check and
 * clears m_Hook, and an FTLCheck value of Y is rejected with an exception.
 */
package com.garlevel.omni.jts.ldap;

public class LDAPSetFTLCheck
{
	String strCabinet	= "";
	String m_strUserDBID = "";
	boolean m_Hook;
	InfoFromINI oLdapINI = null;
	
	public LDAPSetFTLCheck()
	{
		m_Hook = true;
	}
	
	public String executeIn(String strInputXml) throws Exception 
	{
										
		XMLParse		oXMLParse = new XMLParse();
		String			strFTLCheck	= "";
		String			strHook	= "";
	
		
		strHook = oXMLParse.getValueFromXml(strInputXml, "Hook");
		if(strHook != null && strHook.equalsIgnoreCase("No"))
		{

			// The flag is only ever cleared here, and it stays false for later calls on this
			// instance.
			m_Hook = false;
			return strInputXml;

		}
	
		strFTLCheck = oXMLParse.getValueFromXml(strInputXml, "FTLCheck");
		if("Y".equalsIgnoreCase(strFTLCheck))
		{
			throw new Exception("First Time Login cannot be enforced in scenario of LDAP deployment");
		}

		return strInputXml;
	}
}
