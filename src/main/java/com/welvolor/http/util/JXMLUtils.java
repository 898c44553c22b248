/*
 * Each call builds a fresh DOM DocumentBuilder or SAX XMLReader from whatever implementation the
 * JDK factories choose, with factory defaults and nothing cached between calls.
 */
package com.welvolor.http.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * XML parsers from the JDK's default factories.
 */
public class JXMLUtils {

    public static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    public static XMLReader newXMLReader() throws ParserConfigurationException, SAXException {
        // SAXParserFactory defaults to not namespace-aware, so this reader is not namespace-aware
        // either.
        return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    }
}
