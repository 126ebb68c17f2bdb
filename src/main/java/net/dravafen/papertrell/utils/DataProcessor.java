package net.dravafen.papertrell.utils;

import org.dom4j.Element;
import org.dom4j.Node;

import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.dravafen.papertrell.baselibrary.XMLParser;

/**
 * Reads components and their properties out of an app XML.
 */
public class DataProcessor {

    /**
     * The first node the XPath finds in the parser's document, or null.
     */
    public static Node parseXMLNode(String xpath, XMLParser xmlParser) throws XPathExpressionException {
        return (Node) xmlParser.parse(xpath, XPathConstants.NODE);
    }

    /**
     * One map per element that sXpath finds below the node (sXpath already names the section):
     * each child element gives name -> value, from its name and value attributes, else from its
     * element name and text. E.g. &lt;property name="ShowLogin" value="10"/&gt; or
     * &lt;ShowLogin&gt;10&lt;/ShowLogin&gt;.
     */
    public static ArrayList<HashMap<String, String>> parseProperties(Node node, String sectionName, String sXpath) {
        ArrayList<HashMap<String, String>> arrProperties = new ArrayList<HashMap<String, String>>();
        // The "." makes sXpath relative to node, e.g. "/Properties" becomes "./Properties". The
        // cast below throws ClassCastException if sXpath selects attributes or text.
        for (Node properties : node.selectNodes("." + sXpath)) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (Element property : ((Element) properties).elements()) {
                // attributeValue returns its second argument when the attribute is absent. A later
                // child with the same name overwrites an earlier one.
                map.put(property.attributeValue("name", property.getName()),
                        property.attributeValue("value", property.getText()));
            }
            // An element without children still adds an empty map.
            arrProperties.add(map);
        }
        return arrProperties;
    }
}
