/*
 * Turns one cloud product XML document into a CloudProduct. For a file, the code checks that it
 * exists and opens it. The stream is parsed by a builder from a shared factory that has external
 * entities, external DTD loading, XInclude and entity expansion switched off. The root element is
 * then read in three passes: basic attributes and text, pricing, and collector. Malformed XML, a
 * bad price or interval, or a collector without a property each surface as an Exception with a
 * localized message, while an unknown currency only logs a warning.
 */
package com.ibm.cfs.services.billing.products;

import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.services.billing.collectors.MetricsCollector;
import com.ibm.cfs.util.XMLUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reads and parses cloud product XML files.
 *
 * Formats of the XML files are as follows :
 *
 * <cloudProduct id="{id}" cloudType="{cloudType}" {filterName}="{filterValue}">
 * 	<name>{name}</name>
 * 	<description>{Description}</description>
 *  <pricing currency="{currency}" price="{price}" interval="{interval}"/>
 *  <collector property="{property}"/>
 * </cloudProduct>
 */
class CloudProductParser {

	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Built once when the class loads and shared by all instances; only builder creation and
	 * parsing run on each call.
	 */
	private final static DocumentBuilderFactory documentBuildFactory = createDocumentBuilderFactory();
	/**
	 * Replaced by a new builder on every stream parse; no later step reads it back.
	 */
	private DocumentBuilder documentBuilder;

	private static DocumentBuilderFactory createDocumentBuilderFactory() {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Product files must not pull in external entities or DTDs.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException ex) {
			// The parser does not support these features; keep its defaults.
		}
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}

	public CloudProduct parseProduct(File productFile) throws Exception {
		if (!productFile.exists()) {
			throw new FileNotFoundException(MESSAGES.getString(
							"exception.filenotfound.cloudproductparser.cloud.product.file.not.exist",
							new Object[] { productFile.getName() }));
		}
		// try-with-resources closes the file stream whether parsing succeeds or throws.
		try (InputStream productFileStream = new FileInputStream(productFile)) {
			return parseProduct(productFileStream);
		}
	}

	public CloudProduct parseProduct(InputStream productFileStream) throws Exception {

		Document doc = null;
		try {
			documentBuilder = documentBuildFactory.newDocumentBuilder();
			doc = documentBuilder.parse(productFileStream);

		} catch (Exception ex) {
			// Any parser failure is rethrown as a plain Exception that carries only a localized
			// message built from the original message.
			throw new Exception(MESSAGES.getString(
							"exception.cloudproductparser.couldnot.parse.product.stream",
							new Object[] { ex.getMessage() }));
		}

		return parse(doc);
	}

	private CloudProduct parse(Document doc) throws Exception {

		CloudProduct product = new CloudProduct();

		Element cloudProductElement = doc.getDocumentElement();
		// Basic info is read first because the pricing pass puts the product name into its
		// currency warnings.
		parseBasicInfo(cloudProductElement, product);
		parsePricingInfo(cloudProductElement, product);
		parseCollectorInfo(cloudProductElement, product);
		return product;
	}

	private void parseBasicInfo(Element cloudProductElement,
			CloudProduct cloudProduct) {
		NamedNodeMap nodes = cloudProductElement.getAttributes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Every root attribute other than id and cloudType is kept as a filter, so
			// region="east" on the root adds the filter region with value east.
			if (AbstractCloudProductFinder.ID_ATTRIBUTE.equals(node.getNodeName())) {
				cloudProduct.setId(node.getNodeValue());
			} else if (AbstractCloudProductFinder.CLOUD_TYPE_ATTRIBUTE.equals(node.getNodeName())) {
				cloudProduct.setCloudType(node.getNodeValue());
			} else {
				cloudProduct.addFilter(node.getNodeName(), node.getNodeValue());
			}
		}

		// The name comes from a child element whose tag is the NAME_ATTRIBUTE value, not from an
		// attribute.
		cloudProduct.setName(XMLUtils.getChildElementText(cloudProductElement,
				AbstractCloudProductFinder.NAME_ATTRIBUTE));
		cloudProduct.setDescription(XMLUtils.getChildElementText(
				cloudProductElement,
				AbstractCloudProductFinder.DESCRIPTION_ELEMENT));
	}

	private void parsePricingInfo(Element cloudProductElement,
			CloudProduct product) throws Exception {
		Element pricingElement = XMLUtils.getChildElement(cloudProductElement,
				AbstractCloudProductFinder.PRICING_ELEMENT);

		String currencyString = pricingElement.getAttribute(AbstractCloudProductFinder.CURRENCY_ATTRIBUTE);
		// Get the currency code if specified, otherwise use the system default.
		Currency currency = null;
		// A currency code that Currency does not recognise falls back to the default locale's
		// currency. A warning names the product and the chosen currency, and parsing continues.
		try {
			currency = Currency.getInstance(currencyString);
		} catch (NullPointerException ex) {
			currency = Currency.getInstance(Locale.getDefault());
			Log.getInstance().warning(
					MESSAGES.getDetailedMessage(
							"log.warning.cloudproductparser.no.currency.code.specified",
							new Object[] { product.getName(), currency }));
		} catch (IllegalArgumentException iae) {
			currency = Currency.getInstance(Locale.getDefault());
			Log.getInstance().warning(
					MESSAGES.getDetailedMessage(
							"log.warning.cloudproductparser.unknow.currency.code",
							new Object[] { product.getName(), currency }));
		}
		product.setCurrency(currency);

		String priceAttribute = pricingElement.getAttribute(AbstractCloudProductFinder.PRICE_ATTRIBUTE);
		try {
			// The price must parse as a BigDecimal and must not be negative: "12.50" and "0" are
			// accepted, "-1" throws the negative-price error, and "abc" throws the illegal-price
			// error through NumberFormatException. The negative-price Exception is not a
			// NumberFormatException, so it leaves the method as thrown.
			BigDecimal price = new BigDecimal(priceAttribute);
			if (price.compareTo(BigDecimal.ZERO) < 0) {
				throw new Exception(
						MESSAGES.getString(
								"exception.cloudproductparser.error.parsing.price.attribute.nagtive",
								new Object[] { AbstractCloudProductFinder.PRICE_ATTRIBUTE,
										priceAttribute }));
			}
			product.setPrice(price);

		} catch (NumberFormatException nfe) {
			throw new Exception(
					MESSAGES.getString(
							"exception.cloudproductparser.error.parsing.price.attribute.illegal",
							new Object[] { AbstractCloudProductFinder.PRICE_ATTRIBUTE,
									priceAttribute }));
		}

		String intervalAttribute = pricingElement.getAttribute(AbstractCloudProductFinder.INTERVAL_ATTRIBUTE);
		try {
			// The interval follows the same rule as the price but must be a whole number: "30" is
			// kept, "-5" is rejected as negative, and "1.5" is rejected as illegal.
			Integer interval = new Integer(intervalAttribute);
			if (interval < 0) {
				throw new Exception(
						MESSAGES.getString(
								"exception.cloudproductparser.error.parsing.price.interval.nagtive",
								new Object[] { AbstractCloudProductFinder.INTERVAL_ATTRIBUTE,
										intervalAttribute }));
			}
			product.setPriceInterval(interval);

		} catch (NumberFormatException nfe) {
			throw new Exception(
					MESSAGES.getString(
							"exception.cloudproductparser.error.parsing.price.interval.illegal",
							new Object[] { AbstractCloudProductFinder.INTERVAL_ATTRIBUTE,
									intervalAttribute }));
		}
	}

	private void parseCollectorInfo(Element cloudProductElement,
			CloudProduct product) throws Exception {
		// A missing collector means this product overrides an existing product that already has one.
		Element collectorElement = XMLUtils.getChildElement(cloudProductElement, AbstractCloudProductFinder.COLLECTOR_ELEMENT);
		if (collectorElement == null) {
			Log.getInstance().fine("No collector was given, this means that this product is " +
					"intended to override an existing product, that already has a collector.");
			return;
		}

		// A collector element without a non-empty property attribute is an error, unlike a missing
		// collector element.
		String name = collectorElement.getAttribute(AbstractCloudProductFinder.PROPERTY_ATTRIBUTE);
		if (name != null && !name.equals(""))
		{
			// The property value becomes the name of the product's MetricsCollector.
			MetricsCollector collector = new MetricsCollector(name);
			product.setCollector(collector);
		}
		else
		{
			throw new Exception(
					MESSAGES.getString(
							"exception.cloudproductparser.no.collector.name"));
		}
	}
}
