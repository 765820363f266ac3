package com.valvotra.tgtext.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class XmlUtil {
  private XmlUtil() {
  }

  /**
   * Returns null when the text is not well-formed XML.
   */
  public static Document parseStringToXML(String xml) {
    try {
      // The factory is not namespace aware, so tag names are matched exactly as written, prefix
      // included.
      return DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(xml)));
    } catch (Exception ex) {
      // Every failure, including null input, returns the same null.
      return null;
    }
  }

  /**
   * The first element of that name anywhere below parent, in document order, or null.
   */
  public static Element getElement(Element parent, String name) {
    // Searches all descendants, not just children. For example, with cert under both PropertyInfo
    // and SignInfo, the PropertyInfo one is returned.
    NodeList nodes = parent.getElementsByTagName(name);
    if (nodes.getLength() == 0)
      return null;
    return (Element) nodes.item(0);
  }

  /**
   * The text of getElement(parent, name), "" for an empty tag, or null when there is no such
   * element.
   */
  public static String getElementText(Element parent, String name) {
    Element element = getElement(parent, name);
    if (null == element)
      return null;
    // getTextContent joins the text of all descendants.
    return element.getTextContent();
  }
}
