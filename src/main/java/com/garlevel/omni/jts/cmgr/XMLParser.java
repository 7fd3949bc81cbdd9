package com.garlevel.omni.jts.cmgr;

import com.garlevel.omni.jts.excp.JTSException;

/**
 * Reads tag values out of one XML text by plain string search: no attributes, no nesting, the
 * first matching tag wins. Tags match regardless of case; an upper-cased copy of the same length
 * is searched and values are sliced from the original text. A missing tag gives "".
 *
 * Start indexes point just past the opening tag, end indexes at the '<' of the closing tag, -1
 * when not found. An end of 0 means no upper bound; a negative start finds nothing.
 */
public class XMLParser
{
	private String strXmlString;
	private String strUpperCaseXmlString;
	/** Where getNextValueOf and getNextStartIndexOf search from. */
	private int iCursor = 0;

	public XMLParser(String strInputXml)
	{
		setText(strInputXml);
	}

	/** Replaces the text and moves the cursor back to the start. */
	public void setInputXML(String strInputXml)
	{
		setText(strInputXml);
		iCursor = 0;
	}

	/** Replaces the text but keeps the cursor, for callers that cut the text behind it. */
	public void setCopyDynString(String strInputXml)
	{
		setText(strInputXml);
	}

	private void setText(String strInputXml)
	{
		strXmlString = strInputXml;
		strUpperCaseXmlString = upperCase(strInputXml);
	}

	/** Upper-cases char by char, so an index in the copy is the same index in the original. */
	private static String upperCase(String str)
	{
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++)
			chars[i] = Character.toUpperCase(chars[i]);
		return new String(chars);
	}

	/** Index of the '<' of the first "<tag>" at or after start, or -1. */
	private int indexOfOpenTag(String strTag, int start)
	{
		if (start < 0)
			return -1;
		return strUpperCaseXmlString.indexOf("<" + upperCase(strTag) + ">", start);
	}

	public String getValueOf(String strTag)
	{
		return getValueOf(strTag, 0, 0);
	}

	/** Raw text between the first "<tag>" at or after start and the next "</tag>". */
	public String getValueOf(String strTag, int start, int end)
	{
		int iStart = getStartIndex(strTag, start, end);
		if (iStart == -1)
			return "";
		int iEnd = getEndIndex(strTag, iStart, end);
		if (iEnd == -1)
			return "";
		return strXmlString.substring(iStart, iEnd);
	}

	/** As getValueOf(tag); a missing value gives the default if boolFlag is set, else throws. */
	public String getValueOf(String strTag, String strDefaultValue, boolean boolFlag)
			throws JTSException
	{
		String strVal = getValueOf(strTag);
		if (strVal.equals(""))
		{
			if (!boolFlag)
				throw new JTSException(1, "XMLParser: getValueOf()");
			return strDefaultValue;
		}
		return strVal;
	}

	/** First char of the value; a missing value gives the default if boolFlag is set, else throws. */
	public char getCharOf(String strTag, char cDefaultValue, boolean boolFlag) throws JTSException
	{
		String strVal = getValueOf(strTag);
		if (strVal.equals(""))
		{
			if (!boolFlag)
				throw new JTSException(1, "XMLParser: getCharOf()");
			return cDefaultValue;
		}
		return strVal.charAt(0);
	}

	/** Index just past the first "<tag>" at or after start whose '<' lies at or before end. */
	public int getStartIndex(String strTag, int start, int end)
	{
		int iPos = indexOfOpenTag(strTag, start);
		if (iPos == -1 || (end != 0 && iPos > end))
			return -1;
		return iPos + strTag.length() + 2;
	}

	/** Index of the '<' of the first "</tag>" at or after start, at or before end. */
	public int getEndIndex(String strTag, int start, int end)
	{
		if (start < 0)
			return -1;
		int iPos = strUpperCaseXmlString.indexOf("</" + upperCase(strTag) + ">", start);
		if (end != 0 && iPos > end)
			return -1;
		return iPos;
	}

	public int getDynStartIndex(String strTag, int start, int end)
	{
		return getStartIndex(strTag, start, end);
	}

	public int getDynEndIndex(String strTag, int start, int end)
	{
		return getEndIndex(strTag, start, end);
	}

	/** Index of the '<' of "<tag>", or -1. */
	public int getTagStartIndex(String strTag, int start, int end)
	{
		int iPos = getStartIndex(strTag, start, end);
		return iPos == -1 ? -1 : iPos - strTag.length() - 2;
	}

	/** Index just past "</tag>", or -1. */
	public int getTagEndIndex(String strTag, int start, int end)
	{
		int iPos = getEndIndex(strTag, start, end);
		return iPos == -1 ? -1 : iPos + strTag.length() + 3;
	}

	public int getNoOfFields(String strTag)
	{
		return getNoOfFields(strTag, 0, 0);
	}

	/** Number of "<tag>" whose '<' lies in [start, end]. */
	public int getNoOfFields(String strTag, int start, int end)
	{
		int iCount = 0;
		int iPos = indexOfOpenTag(strTag, start);
		while (iPos != -1 && (end == 0 || iPos <= end))
		{
			iCount++;
			iPos = indexOfOpenTag(strTag, iPos + 1);
		}
		return iCount;
	}

	public String getFirstValueOf(String strTag)
	{
		return getFirstValueOf(strTag, 0);
	}

	/** Value of the first "<tag>" whose '<' is at or after from; the cursor moves to it. */
	public String getFirstValueOf(String strTag, int from)
	{
		iCursor = from;
		return getNextValueOf(strTag);
	}

	/** Value of the next "<tag>" from the cursor, which then points just past that opening tag. */
	public String getNextValueOf(String strTag)
	{
		int iStart = getStartIndex(strTag, iCursor, 0);
		if (iStart == -1)
			return "";
		iCursor = iStart;
		int iEnd = getEndIndex(strTag, iStart, 0);
		if (iEnd == -1)
			return "";
		return strXmlString.substring(iStart, iEnd);
	}

	/** Index of the '<' of the next "<tag>" from the cursor, or -1; the cursor stays. */
	public int getNextStartIndexOf(String strTag)
	{
		return indexOfOpenTag(strTag, iCursor);
	}

	/** Name of the requested service: AdminOption for 'A', Option otherwise. */
	public String getServiceName(char c)
	{
		return c == 'A' ? getValueOf("AdminOption") : getValueOf("Option");
	}

	public String toString()
	{
		return strXmlString;
	}
}
