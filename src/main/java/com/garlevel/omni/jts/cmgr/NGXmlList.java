package com.garlevel.omni.jts.cmgr;

import com.garlevel.omni.jts.excp.JTSException;

import java.util.Locale;

/**
 * This class is used to extract a List of XML Elements passed as Output List of
 * a method call which returns an output like
 * 
 * <Element_Name> Value1 </Element_Name>
 * <Element_Name> Value2 </Element_Name>
 * 
 * It assists in traversing these lists of values and extracting the value.
 */
public class NGXmlList {
	/** Class Variables */

	private String strUpperCaseXmlString;
	/**
	 * The upper-cased copies are searched so tags match regardless of case. Positions found there
	 * are used to slice strXmlString, so both strings must be kept in step after any edit.
	 */
	private String strUpperCaseListTag;
	public String strXmlString = null;

	public String strListTag = null;
	int iStartPos = 0;
	int iEndPos = 0;
	int iElementStart = 0;
	int iElementEnd = 0;

	/**
	 * iStartPos and iEndPos bound the list inside the full XML. The cursor starts on the first
	 * element, and iElementEnd points just past its closing tag, or is -1 when there is none.
	 */
	NGXmlList(String strInputXml, String strTag, int iStartPos, int iEndPos) {
		strXmlString = strInputXml;
		strListTag = strTag;
		this.iStartPos = iStartPos;
		this.iEndPos = iEndPos;

		strUpperCaseXmlString = strXmlString.toUpperCase(Locale.ENGLISH);
		strUpperCaseListTag = strTag.toUpperCase(Locale.ENGLISH);

		iElementStart = this.iStartPos;
		iElementEnd = strUpperCaseXmlString.indexOf("</" + strUpperCaseListTag + ">",
				iElementStart);
		// Adding 3 steps over "</" and ">" around the tag name.
		if (iElementEnd != -1)
			iElementEnd = iElementEnd + strListTag.length() + 3;
	}

	/** This Method is used to move pointer to again point to first element */
	public void reInitialize() {
		reInitialize(true);
	}

	/** This Method is used to move pointer to point accordingly */
	public void reInitialize(boolean boolIsAscending) {
		if (boolIsAscending) {
			iElementStart = iStartPos;
			iElementEnd = strUpperCaseXmlString.indexOf("</"
					+ strUpperCaseListTag + ">", iElementStart);
			if (iElementEnd != -1)
				iElementEnd = iElementEnd + strUpperCaseListTag.length() + 3;
		} else
			reInitializeDesc();
	}

	/**
	 * This Method is used to move pointer backward,i.e to point to last element
	 */
	boolean reInitializeDesc() {
		// Searches backward from iEndPos for the last closing tag in range. It returns false and
		// leaves the cursor invalid when there is none.
		iElementEnd = strUpperCaseXmlString.lastIndexOf("</"
				+ strUpperCaseListTag + ">", iEndPos);
		if (iElementEnd == -1) {
			return false;
		}
		iElementEnd = iElementEnd + strListTag.length() + 3;
		iElementStart = strUpperCaseXmlString.lastIndexOf("<"
				+ strUpperCaseListTag + ">", iElementEnd);
		return true;
	}

	/**
	 * This Method is used to create a new List Object from currently pointed
	 * the raw data and passed Element & List Tag,i.e when you know that after
	 * this element a list is coming
	 */
	public NGXmlList createList(String strListStartTag, String strElementTag) {
		strListStartTag = strListStartTag.toUpperCase(Locale.ENGLISH);
		int iInitPos = strUpperCaseXmlString.indexOf("<" + strListStartTag
				+ ">", iElementStart);

		if (iInitPos == -1)
			return (new NGXmlList("", strElementTag, 0, 0));

		iInitPos = iInitPos + 2 + strListStartTag.length();

		int iLastPos = strUpperCaseXmlString.indexOf(
				"</" + strListStartTag + ">", iInitPos);

		return (new NGXmlList(strXmlString, strElementTag, iInitPos, iLastPos));
	}

	/**
	 * This method is used to get the substring which NGXmlList is holding from
	 * complete raw inputXML
	 **/
	public String toString() {
		return strXmlString.substring(iStartPos, iEndPos);
	}

	/** This method is used to check if there are more elements also */
	public boolean hasMoreElements() {
		return hasMoreElements(true);
	}

	/**
	 * This method is used to check if there is more elements also ,in according
	 * with required direction that you want to move further(if ascending then
	 * next else previous)
	 */
	public boolean hasMoreElements(boolean boolIsAscending) {
		// After skip passes the last element, iElementEnd is -1, which ends iteration.
		if (iElementEnd == -1)
			return false;
		if (boolIsAscending) {
			int index = strUpperCaseXmlString.indexOf("<"
					+ strUpperCaseListTag + ">", iElementStart);
			// Only element tags that begin before iEndPos belong to this list.
			return (index != -1 && index < iEndPos);
		} else
			return hasMoreElementsDesc();
	}

	/**
	 * This method is used to check if there is more elements if the direction
	 * is descending
	 */
	boolean hasMoreElementsDesc() {
		int index = strUpperCaseXmlString.lastIndexOf("<" + strUpperCaseListTag
				+ ">", iElementStart);
		return (index != -1 && index >= iStartPos);
	}

	/** This Method is used to skip one more element */
	public void skip() {
		skip(true);
	}

	/** This Method is used to skip element in according with direction */
	public void skip(boolean boolIsAscending) {
		if (boolIsAscending) {
			// Moves to the element after the current one. The next closing tag is searched from
			// the old end.
			iElementStart = iElementEnd;
			iElementEnd = strUpperCaseXmlString.indexOf("</"
					+ strUpperCaseListTag + ">", iElementStart);
			if (iElementEnd != -1)
				iElementEnd = iElementEnd + strListTag.length() + 3;
		} else
			skipDesc();
	}

	/** This Method is used to skip element in case of descending order */
	void skipDesc() {
		// Backward step. Searching from iElementEnd - 1 avoids finding the current start tag
		// again. Reaching the front invalidates both positions.
		iElementEnd = iElementStart;
		iElementStart = strUpperCaseXmlString.lastIndexOf("<"
				+ strUpperCaseListTag + ">", iElementEnd - 1);
		if (iElementStart == -1)
			iElementEnd = -1;
	}

	/** This Method is used to retrieve the value of a particular element */
	public String getVal(String strTag) {
		String strReturnVal = "";
		if (iElementStart == -1 || iElementEnd == -1) {
			return "";
		}

		strTag = strTag.toUpperCase(Locale.ENGLISH);
		int iStartTagPos = strUpperCaseXmlString.indexOf("<" + strTag + ">",
				iElementStart);

		if (iStartTagPos != -1 && iStartTagPos < iElementEnd) {
			int iEndTagPos = -1;

			if (iStartTagPos != -1) {
				iEndTagPos = strUpperCaseXmlString.indexOf("</" + strTag + ">",
						iElementStart);

				if (iEndTagPos != -1) {
					strReturnVal = strXmlString.substring(iStartTagPos
							+ strTag.length() + 2, iEndTagPos);
				}
			}
		} else
			return "";
		return strReturnVal;
	}

	/**
	 * This Method is used to retrieve the value of a particular element tag as
	 * string, if value for this tag is not found it will set its value to
	 * passed second parameter
	 */
	public String getVal(String strTag, String strDefaultValue,
			boolean boolFlag) throws JTSException {

		String strReturnVal = strDefaultValue;
		String strVal = getVal(strTag);

		if (strVal.equals("")) {
			if (!boolFlag) {
				throw new JTSException(1,
						"NGXmlList: getVal()");
			} else {
				strVal = strDefaultValue;
			}
		} else {
			strReturnVal = strVal;
		}
		return strReturnVal;
	}

	/**
	 * This Method is used to retrieve the value of a particular element tag as
	 * character, if value for this tag is not found it will set its value to
	 * passed second parameter
	 */
	public char getChar(String strTag, char cDefaultValue, boolean boolFlag)
			throws JTSException {
		char cRetValue = cDefaultValue;
		String strVal = getVal(strTag);

		if (strVal.equals("")) {
			if (!boolFlag) {
				throw new JTSException(1,
						"NGInputXml: getChar()");
			} else {
				strVal = cDefaultValue + "";
			}
		}
		// Only the first char of the value is returned.
		cRetValue = strVal.charAt(0);
		return cRetValue;
	}

	/**
	 * This Method is used to retrieve the value of a particular element as
	 * integer, if value for this tag is not found it will set its value to
	 * passed second parameter
	 */
	public int getInt(String strTag, int iDefaultValue, boolean boolFlag)
			throws JTSException {
		int iRetValue = iDefaultValue;
		String strVal = getVal(strTag);
		// With boolFlag true, an empty value reaches parseInt, fails, and falls back to the
		// default. An out-of-range or non-numeric value behaves the same way.
		if (strVal.equals("") && !boolFlag) {
			throw new JTSException(1,
					"NGInputXml: getInt()");
		}

		try {
			iRetValue = Integer.parseInt(strVal);
		} catch (Exception e) {
			if (!boolFlag) {
				throw new JTSException(1,
						"NGInputXml: getInt()");
			} else {
				iRetValue = iDefaultValue;
			}
		}

		return iRetValue;
	}

	/**
	 * This Method is used to retrieve the value of a particular element tag as
	 * short, if value for this tag is not found it will set its value to passed
	 * second parameter
	 */
	public short getShort(String strTag, short shDefaultValue, boolean boolFlag)
			throws JTSException {
		short shRetValue = shDefaultValue;
		String strVal = getVal(strTag);

		if (strVal.equals("") && !boolFlag) {
			throw new JTSException(1,
					"NGInputXml: getInt()");
		}

		try {
			shRetValue = Short.parseShort(strVal);
		} catch (Exception e) {
			if (!boolFlag) {
				throw new JTSException(1,
						"NGInputXml: getShort()");
			} else {
				shRetValue = shDefaultValue;
			}
		}

		return shRetValue;
	}

	/** This Method is used to place a new value inside an element tag */
	public void putVal(String strTag, String strValue) {
		strTag = strTag.toUpperCase(Locale.ENGLISH);

		if (iElementStart == -1 || iElementEnd == -1) {
			return;
		}

		int startIndex = strUpperCaseXmlString.indexOf("<" + strTag + ">",
				iElementStart);
		if (startIndex == -1 || startIndex >= iElementEnd)
			return;
		// Keeps the text up to and including the start tag, then the new value, then the text from
		// the end tag on, so the old value is dropped.
		String part1 = strXmlString.substring(0, (startIndex + strTag.length()
				+ 2));
		int endIndex = strUpperCaseXmlString.indexOf("</" + strTag + ">",
				iElementStart);
		if (endIndex == -1)
			return;
		String part2 = strXmlString.substring(endIndex, strXmlString.length());
		int iOldLength = endIndex - (startIndex + strTag.length() + 2);
		strXmlString = part1 + strValue + part2;
		// The upper-cased copy is rebuilt from the new XML so later searches see the same
		// positions.
		strUpperCaseXmlString = strXmlString.toUpperCase(Locale.ENGLISH);
		iElementEnd = strUpperCaseXmlString.indexOf("</"
				+ strListTag.toUpperCase(Locale.ENGLISH) + ">", iElementStart);
		if (iElementEnd != -1)
			iElementEnd = iElementEnd + strListTag.length() + 3;
		// iEndPos grows by the new length less the old value's length.
		iEndPos = iEndPos + strValue.length() - iOldLength;
	}

	/**
	 * This method is used to get the raw inputXML string which NGXmlList is
	 * holding
	 **/
	public String getList() {
		return strXmlString;
	}
}
