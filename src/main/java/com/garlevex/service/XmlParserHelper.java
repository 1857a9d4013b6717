package com.garlevex.service;

import com.garlevex.common.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Parses the quotes feed: Quote elements with the attributes id, author and sport, and the quote's
 * text as their content.
 */
public class XmlParserHelper {
    private InputStream inputStream;

    public XmlParserHelper(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    /**
     * The factory both feeds are parsed with. It refuses DOCTYPE declarations, so external
     * entities are never resolved.
     */
    static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException ignored) {
        }
        dbf.setExpandEntityReferences(false);
        return dbf;
    }

    /**
     * Returns null when the stream can't be read or parsed.
     */
    public List<Quote> parse() {
        try {
            Document document = newDocumentBuilderFactory().newDocumentBuilder().parse(inputStream);

            NodeList nList = document.getElementsByTagName("Quote");
            List<Quote> quotes = new ArrayList<Quote>();
            for (int i = 0; i < nList.getLength(); i++) {
                Element element = (Element) nList.item(i);
                quotes.add(new Quote(Integer.parseInt(element.getAttribute("id")),
                        element.getAttribute("author"), element.getAttribute("sport"),
                        element.getTextContent().trim()));
            }
            return quotes;
        } catch (Exception exception) {
            Utils.LogException(exception);
            return null;
        }
    }
}
