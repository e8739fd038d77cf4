package com.ibm.cfs.util;

import java.io.StringWriter;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM helpers. Tag names are matched against the node name as written, prefix included (for
 * example "ovf:Info"), and only direct children are searched.
 */
public class XMLUtils {

	/**
	 * The first child element of parent with the tag name, or null when there is none or parent
	 * is null.
	 */
	public static Element getChildElement(Element parent, String tagName) {
		if (parent == null)
			return null;
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tagName))
				return (Element) child;
		}
		return null;
	}

	/**
	 * The first child element of parent with the tag name whose attribute has the value, or null.
	 */
	public static Element getChildElementByTagAndAttributeVal(Element parent, String tagName, String attributeName,
			String attributeValue) {
		if (parent == null)
			return null;
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equals(tagName)
					&& ((Element) child).getAttribute(attributeName).equals(attributeValue))
				return (Element) child;
		}
		return null;
	}

	/**
	 * The trimmed text of the first child element with the tag name, or null when there is none.
	 */
	public static String getChildElementText(Element parent, String tagName) {
		Element child = getChildElement(parent, tagName);
		return child == null ? null : child.getTextContent().trim();
	}

	/**
	 * The node (a document or an element) written as XML text. A transformer failure is thrown as
	 * IllegalStateException.
	 */
	public static String toString(Node node) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			if (node.getNodeType() != Node.DOCUMENT_NODE)
				transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes"); //$NON-NLS-1$
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (TransformerException e) {
			throw new IllegalStateException(e);
		}
	}
}
