/*
 * Pairs an integer type code with a string value, both set once.
 */
package com.garlevel.omni.jts.admin.CabinetCreation;

class Param
{
	int type;
	String value;
	
	Param(int type, String value)
	{
		this.type = type;
		this.value = value;
	}
}
