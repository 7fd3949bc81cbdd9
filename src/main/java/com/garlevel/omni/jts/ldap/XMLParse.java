/*
 * Extracts text between plain tag pairs by case-insensitive string search. A tag that carries
 * attributes is not matched, because the search looks only for the exact <tag> form.
 */
package com.garlevel.omni.jts.ldap;

public class XMLParse
{
	public String getValueFromXml(String strInputXml, String strTag)
	{
		String strValue = "";
		int iStartPos = 0;
		int iEndPos = 0;
		
		// Matching is done on upper-cased copies, but the substring is cut from the original, so
		// the value keeps its case. Returns null when either tag is missing.
		iStartPos = strInputXml.toUpperCase().indexOf("<" + strTag.toUpperCase() + ">");
		
		if(iStartPos < 0) {return null;}
		
		iStartPos = iStartPos + ("<" + strTag + ">").length();
		iEndPos = strInputXml.toUpperCase().indexOf("</" + strTag.toUpperCase() + ">");
		if(iEndPos < 0) {return null;}
		
		strValue = strInputXml.substring(iStartPos, iEndPos);
		return strValue;
	}
	
	/**
	 * Returns the content of the nSibling-th occurrence, counting from 1. Returns an empty string
	 * when there are fewer occurrences or no closing tag follows.
	 */
	public String getValueFromXml(String strInputXml, String strTag, int nSibling)
	{
		String strValue = "";
		int iStartPos = 0;
		int iEndPos = 0;
		
		for(int i=0; i<nSibling; i++)
		{
			iStartPos = strInputXml.toUpperCase().indexOf("<" + strTag.toUpperCase() + ">", iStartPos);
			if(iStartPos < 0) {return "";}
			iStartPos = iStartPos + ("<" + strTag + ">").length();
		}

		iEndPos = strInputXml.toUpperCase().indexOf("</" + strTag.toUpperCase() + ">", iStartPos);
		if(iStartPos > iEndPos) {return "";}
		if(iEndPos < 0) {return "";}
		
		strValue = strInputXml.substring(iStartPos, iEndPos);
		return strValue;
	}
	
	/**
	 * Returns the index just past the nSibling-th match of strTag. The tag is matched as raw text,
	 * without angle brackets. Returns -1 when there are fewer matches and 0 when nSibling is 0.
	 */
	public int getTagPosition(String strXml, String strTag, int nSibling)
	{
		int nPos = 0;
		strXml = strXml.toUpperCase();
		strTag = strTag.toUpperCase();
		for(int i=0; i<nSibling; i++)
		{
			nPos = strXml.indexOf(strTag, nPos);
			if (nPos < 0) break;
			nPos += strTag.length();
		}
		return nPos;
	}
}
