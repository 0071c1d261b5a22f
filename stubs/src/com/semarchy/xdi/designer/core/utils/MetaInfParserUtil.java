/*
 * Stand-in for the designer's com.semarchy.xdi.designer.core.utils.MetaInfParserUtil (Semarchy xDI designer core),
 * which no registry serves: reads descriptor elements out of an XML text with the JDK's DOM parser.
 */
package com.semarchy.xdi.designer.core.utils;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parses meta-information XML texts.
 */
public final class MetaInfParserUtil
{
	private MetaInfParserUtil()
	{
	}

	/**
	 * Returns the elements of the given name in the XML text, in document order.
	 */
	public static NodeList parseMetaInf(String xmlContent, String elementName)
			throws ParserConfigurationException, SAXException, IOException
	{
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xmlContent))).getElementsByTagName(elementName);
	}
}
