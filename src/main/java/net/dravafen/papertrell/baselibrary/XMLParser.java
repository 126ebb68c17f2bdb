package net.dravafen.papertrell.baselibrary;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.SAXReader;

import java.io.File;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathConstants;

/**
 * Reads an XML file once and answers XPath queries on it with dom4j. A file that is missing or
 * not XML reads as an empty document.
 */
public class XMLParser {

	private Document document;

	public XMLParser(String path) {
		try {
			// The whole file is read into memory here; parse() never touches the file again.
			document = new SAXReader().read(new File(path));
		} catch (DocumentException e) {
			// A read failure is not thrown; afterwards every query finds no nodes and returns
			// empty strings.
			e.printStackTrace();
			document = DocumentHelper.createDocument();
		}
	}

	/**
	 * Evaluates xpath; returnType (XPathConstants) picks the result: NODE gives the first
	 * org.dom4j.Node (null when none), NODESET the List of them, anything else the string value.
	 */
	public Object parse(String xpath, QName returnType) {
		// XPathConstants only supplies the QName keys; dom4j does the evaluation, not
		// javax.xml.xpath.
		if (XPathConstants.NODE.equals(returnType)) {
			return document.selectSingleNode(xpath);
		}
		if (XPathConstants.NODESET.equals(returnType)) {
			return document.selectNodes(xpath);
		}
		// valueOf returns "" when nothing matches.
		return document.valueOf(xpath);
	}
}
