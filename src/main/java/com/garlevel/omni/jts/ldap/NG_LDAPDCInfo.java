/*
 * Holds one directory server entry: a domain controller name, an LDAP port kept as text, and a
 * priority that is fixed at construction and has no setter.
 */
package com.garlevel.omni.jts.ldap;

public class NG_LDAPDCInfo
{
	public String DCName;
	public String LDAPPort; 
	int	priority;
	
	public NG_LDAPDCInfo(String strdcName, String strLDAPPort,int tempPriority)
	{
		DCName = strdcName; 
		LDAPPort = strLDAPPort;
		priority=tempPriority;
	}
	
	public String getDCName() 
	{
		return DCName;
	}
	
	public String getLDAPPort() 
	{
		return LDAPPort;
	}
	public int getpriority() 
	{
		return priority;
	}
	
	public void setDCName(String strDCName)
	{
		DCName = strDCName;
	}
	
	public void setLDAPPort(String strLDAPPort)
	{
		LDAPPort = strLDAPPort;
	}
}
