/*
 * Runs XPath lookups over a parsed OVF DOM document, each returning the first matching element or
 * null when nothing matches. Every public method builds a query by formatting caller-supplied ids,
 * classes or keys into a path template, then evaluates it with a fresh XPath from newXPath. That
 * XPath resolves the "ovf" and "rasd" prefixes through the document itself. Evaluation failures
 * are logged nowhere else and rethrown as OVFException with a localized message.
 */
package com.ibm.cfs.ovf.io;

import com.ibm.cfs.ovf.internal.Log;
import com.ibm.cfs.ovf.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Iterator;
import java.util.logging.Logger;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * OVFQueries - Utility class with static methods to perform XPath queries 
 * of an OVF document.
 */
public class OVFQueries {
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	/**
	 * Shared by all calls; each call still asks it for its own XPath, because the namespace
	 * context depends on the document passed in.
	 */
	private static final XPathFactory xpathFactory = XPathFactory.newInstance();
	private static Logger logger = Log.getInstance();
	
	/**
	 * Returns a VirtualSystem element that has the specified ID attribute
	 */
	public static Element virtualSystemById(String idAttribute, Document doc) 
			throws OVFException
	{
		XPath xpath = newXPath(doc);
		try {
			// With idAttribute "vm1" the query is //ovf:VirtualSystem[@ovf:id="vm1"], searching
			// the whole document at any depth.
			String xpathQuery = String.format(
					"//%s[@%s=\"%s\"]", 
					"ovf:VirtualSystem",
					"ovf:id", 
					idAttribute);
			logger.finest("Evaluating XPath query: " + xpathQuery);
			// XPathConstants.NODE yields the first match in document order, so with duplicate ids
			// only the first element is returned, and null when none exists.
			return (Element) xpath.evaluate(xpathQuery, doc, XPathConstants.NODE);
		} catch (XPathExpressionException e ) {
			String message = MESSAGES.getDetailedMessage("error.searching.for.element.with.attribute", 
					new Object[] {
							"ovf:VirtualSystem", 
							idAttribute, 
							e.getLocalizedMessage() });
			throw new OVFException(message);
		}
	}

	/**
	 * Returns an Item element that has the specified InstanceID in a
	 * VirtualSystem element with the specified ID attribute
	 */
	public static Element itemByInstanceId(String instanceId, String vsId, Document doc) throws OVFException {
		XPath xpath = newXPath(doc);
		try {
			// With vsId "vm1" and instanceId "3" this gives
			// //ovf:VirtualSystem[@ovf:id="vm1"]//ovf:Item[rasd:InstanceID='3']. The Item may sit
			// at any depth below the system, and it matches when the text of its rasd:InstanceID
			// child equals the value.
			String xpathQuery = String.format(
					"//%s[@%s=\"%s\"]//%s[%s='%s']", 
					"ovf:VirtualSystem",
					"ovf:id", 
					vsId,
					"ovf:Item",
					"rasd:InstanceID",
					instanceId);
			logger.finest("Evaluating XPath query: " + xpathQuery);
			return (Element) xpath.evaluate(xpathQuery, doc, XPathConstants.NODE);
		} catch (XPathExpressionException e ) {
			// The message names only the instance id, not the VirtualSystem id.
			String message = MESSAGES.getDetailedMessage("error.searching.for.element.with.attribute", 
					new Object[] {
							"ovf:Item", 
							instanceId, 
							e.getLocalizedMessage() });
			throw new OVFException(message);
		}
	}
	
	/**
	 * Returns a File reference element that has the specified ID attribute
	 */
	public static Element fileReferenceById(String fileId, Document doc) throws OVFException {
		Element fileElement = null;
		XPath xpath = newXPath(doc);
		try {
			// Matches File elements anywhere in the document, not only under References.
			String xpathQuery = String.format(
					"//%s[@%s=\"%s\"]", 
					"ovf:File",
					"ovf:id", 
					fileId);
			logger.finest("Evaluating XPath query: " + xpathQuery);
			fileElement = (Element) xpath.evaluate(xpathQuery, doc, XPathConstants.NODE);
			return fileElement;
		} catch (XPathExpressionException e ) {
			String message = MESSAGES.getDetailedMessage("error.searching.for.element.with.attribute", 
					new Object[] {
							"ovf:File", 
							fileId, 
							e.getLocalizedMessage() });
			throw new OVFException(message);
		}
	}
	
	/**
	 * Returns the References element
	 */
	public static Element references(Document doc) throws OVFException {
		Element referencesElement = null;
		XPath xpath = newXPath(doc);
		try {
			// Yields //ovf:References, so the first References element is returned.
			String xpathQuery = String.format(
					"//%s", 
					"ovf:References");
			logger.finest("Evaluating XPath query: " + xpathQuery);
			referencesElement = (Element) xpath.evaluate(xpathQuery, doc, XPathConstants.NODE);
			return referencesElement;
		} catch (XPathExpressionException e ) {
			// This query has no caller input, so the message carries only the parser's text.
			String message = MESSAGES.getDetailedMessage("unexpected.xml.parsing.error", 
					new Object[] {
							e.getLocalizedMessage() });
			throw new OVFException(message);
		}
	}
		
	/**
	 * Returns a ProductSection element that has the specified class
	 * attribute in a VirtualSystem with the specified ID
	 */
	public static Element productSectionByClass(String productSectionClass, String vsId, Document doc) throws OVFException {
		Element productSection = null;
		XPath xpath = newXPath(doc);
		try {
			// The single slash means the ProductSection must be a direct child of the matching
			// VirtualSystem.
			String xpathQuery = String.format(
					"//%s[@%s=\"%s\"]/%s[@%s=\"%s\"]", 
					"ovf:VirtualSystem",
					"ovf:id", 
					vsId,
					"ovf:ProductSection",
					"ovf:class",
					productSectionClass);
			logger.finest("Evaluating XPath query: " + xpathQuery);
			productSection = (Element) xpath.evaluate(xpathQuery, doc, XPathConstants.NODE);
			return productSection;
		} catch (XPathExpressionException e ) {
			String message = MESSAGES.getDetailedMessage("error.searching.for.element.with.attribute", 
					new Object[] {
							"ovf:ProductSection", 
							productSectionClass, 
							e.getLocalizedMessage() });
			throw new OVFException(message);
		}
	}

	/**
	 * Returns a Property element that has the specified key in a 
	 * ProductSection with the specified class attribute in a 
	 * VirtualSystem with the specified ID 
	 */
	public static Element propertyByKey(String propertyKey, String productSectionClass, String vsId, Document doc) throws OVFException {
		XPath xpath = newXPath(doc);
		try {
			// Each step uses a single slash, so Property must be a direct child of ProductSection,
			// which must be a direct child of the VirtualSystem.
			String xpathQuery = String.format(
					"//%s[@%s=\"%s\"]/%s[@%s=\"%s\"]/%s[@%s=\"%s\"]",
					"ovf:VirtualSystem", 
					"ovf:id", 
					vsId,
					"ovf:ProductSection", 
					"ovf:class", 
					productSectionClass,
					"ovf:Property", 
					"ovf:key", 
					propertyKey);
			logger.finest("Evaluating XPath query: " + xpathQuery);
			return (Element) xpath.evaluate(xpathQuery, doc, XPathConstants.NODE);
		} catch (XPathExpressionException e ) {
			String message = MESSAGES.getDetailedMessage("error.searching.for.element.with.attribute", 
					new Object[] {
							"ovf:Property", 
							propertyKey, 
							e.getLocalizedMessage() });
			throw new OVFException(message);
		}
	}
	
	/*
	 * Creates a new XPath that can be used to evaluate nodes in 
	 * the specified Document supplied as a parameter
	 */
	private static XPath newXPath(final Document doc) {
		XPath xpath = xpathFactory.newXPath();
		// Only prefix-to-URI lookup is needed to evaluate these queries, so the reverse lookups
		// return null.
		xpath.setNamespaceContext(new NamespaceContext() {			
			@Override
			public Iterator<String> getPrefixes(String namespaceURI) {
				return null;
			}			
			@Override
			public String getPrefix(String namespaceURI) {
				return null;
			}
			@Override
			public String getNamespaceURI(String prefix) {
				// DOM resolves a prefix on a Document through its document element. Prefixes such
				// as "ovf" and "rasd" must therefore be declared on the root element, or the query
				// steps using them will not match.
				return doc.lookupNamespaceURI(prefix);
			}
		});
		return xpath;
	}
}
