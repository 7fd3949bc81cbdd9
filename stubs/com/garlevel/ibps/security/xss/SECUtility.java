/*
 * Stand-in for the maker's web security filter library, which no registry serves: the console
 * trace RequestValidatorImpl writes.
 */
package com.garlevel.ibps.security.xss;

public class SECUtility
{
	public static void printConsole(String message, String moduleName)
	{
		System.out.println("[" + moduleName + "] " + message);
	}
}
