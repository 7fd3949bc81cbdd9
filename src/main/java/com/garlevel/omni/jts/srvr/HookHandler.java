/*
 * Base class for hooks, whose subclasses supply executeIn and executeOut. executePre first
 * replaces hookObject with a fresh HookClass holding the input XML and the optional connection,
 * then calls executeIn, so hookObject is ready inside it. executePost calls executeOut and leaves
 * hookObject unchanged.
 */
package com.garlevel.omni.jts.srvr;

import java.sql.Connection;

public abstract class HookHandler
{
	public HookClass hookObject = null;
	public abstract String executeIn(String strInputXML);
	public abstract String executeOut(String strOutputXML);
	public String executePre(String strInputXML)
	{
		hookObject = new HookClass(0,"",strInputXML,"",null);
		return executeIn(strInputXML);
	}

	public String executePost(String strOutputXML)
	{
		return executeOut(strOutputXML);
	}
	
	public String executePre(String strInputXML,Connection con)
	{
		hookObject = new HookClass(0,"",strInputXML,"",con);
		return executeIn(strInputXML);
	}


}//ebd class HookHandler

//******************** End of the file********************************************************************//
