package com.garlevel.omni.jts.txn;

import com.garlevel.omni.jts.cmgr.XMLGenerator;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.excp.JTSException;

/**
 * A group of transactions run by opcode; execute returns the reply XML.
 */
public abstract class NGOServerInterface
{
	public abstract String execute(int opcode, XMLParser xmlParserObject, XMLGenerator xmlGeneratorObject) throws JTSException;
}
