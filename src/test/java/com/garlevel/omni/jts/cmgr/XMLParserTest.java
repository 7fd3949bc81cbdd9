package com.garlevel.omni.jts.cmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garlevel.omni.jts.excp.JTSException;

import org.junit.jupiter.api.Test;

class XMLParserTest
{
	/** MoveTransactions: a Transaction of the next Category lies past end and must not be found. */
	@Test
	void startIndexIsBoundedByEndUnlessEndIsZero()
	{
		String xml = "<Category><Transaction>a</Transaction></Category>"
				+ "<Category><Transaction>b</Transaction></Category>";
		XMLParser parser = new XMLParser(xml);
		int endOfCategory = parser.getEndIndex("Category", 0, 0);
		int start = parser.getStartIndex("Transaction", 0, endOfCategory);
		assertEquals("<Category><Transaction>".length(), start);
		assertEquals(-1, parser.getStartIndex("Transaction", start, endOfCategory));
		assertEquals(xml.lastIndexOf("<Transaction>") + 13, parser.getStartIndex("Transaction", start, 0));
		// Start and end point just inside the tags, so -13 / +14 cut out the whole element.
		int end = parser.getEndIndex("Transaction", start, endOfCategory);
		assertEquals("<Category></Category><Category><Transaction>b</Transaction></Category>",
				xml.substring(0, start - 13) + xml.substring(end + 14));
	}

	@Test
	void defaultAppliesOnlyWhenAllowed() throws JTSException
	{
		XMLParser parser = new XMLParser("<CabinetInfo><DriverType>2</DriverType></CabinetInfo>");
		assertEquals("2", parser.getValueOf("DriverType", "4", true));
		assertEquals("300", parser.getValueOf("Querytimeout", "300", true));
		assertEquals('B', parser.getCharOf("CabinetType", 'B', true));
		assertThrows(JTSException.class, () -> parser.getValueOf("Querytimeout", "300", false));
		assertThrows(JTSException.class, () -> parser.getCharOf("CabinetType", 'B', false));
	}

	@Test
	void firstAndNextShareOneCursor()
	{
		String xml = "<L><Name>a</Name><Name>b</Name><Name>c</Name></L>";
		XMLParser parser = new XMLParser(xml);
		assertEquals("a", parser.getFirstValueOf("Name"));
		assertEquals("b", parser.getNextValueOf("Name"));
		assertEquals("c", parser.getNextValueOf("Name"));
		assertEquals("", parser.getNextValueOf("Name"));
		// From the '<' of an element, that element is the first one.
		assertEquals("b", parser.getFirstValueOf("Name", xml.indexOf("<Name>b")));
		assertEquals("c", parser.getNextValueOf("Name"));
	}

	/** Callers compare with != "", so a miss must give the shared empty literal. */
	@Test
	void missingTagGivesTheEmptyLiteral()
	{
		XMLParser parser = new XMLParser("<A>1</A>");
		assertSame("", parser.getValueOf("B"));
		assertSame("", parser.getValueOf("B", 0, 0));
		assertSame("", parser.getValueOf("A", -1, 0));
		assertEquals(-1, parser.getEndIndex("A", -1, 0));
	}

	/** DissociateCategory counts Category in a file that also holds CategoryList and CategoryName. */
	@Test
	void tagDoesNotMatchLongerTagName()
	{
		XMLParser parser = new XMLParser(
				"<CategoryList><Category><CategoryName>X</CategoryName></Category></CategoryList>");
		assertEquals(1, parser.getNoOfFields("Category"));
		assertEquals("<CategoryName>X</CategoryName>", parser.getValueOf("Category"));
	}

	/** Procedure.xml is read as DocDB and as DOCDB; the value keeps its own case. */
	@Test
	void tagsMatchRegardlessOfCase()
	{
		XMLParser parser = new XMLParser("<Note>straße</Note><DocDB>Proc_A</DocDB>");
		assertEquals("Proc_A", parser.getValueOf("DOCDB"));
		assertEquals("Proc_A", parser.getValueOf("docdb", 0, 0));
	}

	@Test
	void setInputXmlReplacesTextAndRestartsCursor()
	{
		XMLParser parser = new XMLParser("<A>1</A><A>2</A>");
		parser.getFirstValueOf("A");
		parser.setInputXML("<A>3</A>");
		assertEquals("3", parser.getNextValueOf("A"));
	}
}
