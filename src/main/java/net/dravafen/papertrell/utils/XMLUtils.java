package net.dravafen.papertrell.utils;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads element texts out of an XML document.
 */
public class XMLUtils {

    /**
     * @param xml        the XML text, or the path of an XML file when isFilePath
     * @param nodeNames  element names
     * @return the text of the first element of each name, in the order given; "" for a name not
     * found and for every name when the XML is missing or not well formed
     */
    public static String[] getDocNodeValue(String xml, String[] nodeNames, boolean isFilePath) {
        String[] values = new String[nodeNames.length];
        // Every name starts with "", so any failure below leaves "" wherever nothing was found.
        Arrays.fill(values, "");
        try {
            // With isFilePath, the string is passed as the system id, a path or URI the parser
            // opens.
            InputSource source = isFilePath ? new InputSource(xml) : new InputSource(new StringReader(xml));
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source);
            for (int i = 0; i < nodeNames.length; i++) {
                // Matches the element anywhere in the document; the first match in document order
                // is used.
                NodeList nodes = document.getElementsByTagName(nodeNames[i]);
                if (nodes.getLength() > 0) {
                    // getTextContent joins the text of all descendants.
                    values[i] = nodes.item(0).getTextContent();
                }
            }
        } catch (Exception e) {
            Utils.Loge("XMLUtils", "getDocNodeValue: " + e);
        }
        return values;
    }
}
