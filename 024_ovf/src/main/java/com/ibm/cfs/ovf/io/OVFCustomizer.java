package com.ibm.cfs.ovf.io;

import com.ibm.cfs.ovf.CIMResourceType;
import com.ibm.cfs.ovf.Item;
import com.ibm.cfs.ovf.OVF;
import com.ibm.cfs.ovf.ProductSection;
import com.ibm.cfs.ovf.Property;
import com.ibm.cfs.ovf.VirtualHardwareSection;
import com.ibm.cfs.ovf.VirtualSystem;
import com.ibm.cfs.ovf.VirtualSystemCollection;
import com.ibm.cfs.ovf.internal.Log;
import com.ibm.cfs.ovf.internal.Messages;
import com.ibm.cfs.util.XMLUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * API for creating a customized OVF XML document for an input OVF template and
 * {@link OVF} object containing customizations.
 * 
 *
 */
public class OVFCustomizer {
    // messages
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * One factory is shared by all instances, and every constructor sets the same features on it
     * again before creating its own builder.
     */
    private static final DocumentBuilderFactory documentBuildFactory = DocumentBuilderFactory.newInstance();

    private DocumentBuilder documentBuilder;

    /**
     * A ParserConfigurationException here is logged rather than thrown, so construction itself
     * always completes.
     */
    public OVFCustomizer() {
    	synchronized (documentBuildFactory) {
    	try {
            // Namespace awareness does not change getElementsByTagName, which still compares full
            // prefixed names such as "ovf:VirtualSystem".
            documentBuildFactory.setNamespaceAware(true);
            // Keep external entities and DTDs from being loaded
            documentBuildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuildFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            documentBuildFactory.setExpandEntityReferences(false);
    		documentBuilder = documentBuildFactory.newDocumentBuilder();
    	} catch (ParserConfigurationException e) {
    		Log.getInstance().severe(MESSAGES.getDetailedMessage("unexpected.xml.parsing.error", e.getMessage()));
    	}
    	}
    }

    /**
     * Creates a customized {@code Document} for the input OVF template {@code String}
     * and {@link OVF} object.
     *
     * @param ovfTemplate the OVF template to customize (may not be null)
     * @param ovf the customizations to apply to the OVF template (may not be null)
     * @return a customized {@code Document} or {@code null} if {@code ovf} does not
     * contain any virtual system customizations or the template has no matching
     * virtual system elements.
     * @throws OVFException if an argument is null or the template cannot be parsed
     *
     *
     * @see #customize(InputStream, OVF)
     * @see OVFQueries
     */
    public Document customize(String ovfTemplate, OVF ovf) throws OVFException {
    	// Arguments are checked before any conversion, so a null gives OVFException rather than a
    	// runtime exception.
    	if (ovfTemplate == null)
    		throw new OVFException(MESSAGES.getString("ovfexception.ovfcustomizer.string.null"));
    	else if (ovf == null)
    		throw new OVFException(MESSAGES.getString("ovfexception.ovfcustomizer.ovf.null"));

		// The string is parsed as characters, so no charset is applied to it.
		return customize(new InputSource(new StringReader(ovfTemplate)), ovf);
    }

    /**
     * Creates a customized {@code Document} for the given OVF template {@code InputStream}
     * and {@link OVF} object.
     *
     * @param ovfTemplate the OVF template to customize (may not be null)
     * @param ovf the customizations to apply to the OVF template (may not be null)
     * @return a customized {@code Document} or {@code null} if {@code ovf} does not
     * contain any virtual system customizations or the template has no matching
     * virtual system elements
     * @throws OVFException if an argument is null or the template cannot be parsed
     *
     *
     * @see #customize(String, OVF)
     * @see OVFQueries
     */
	public Document customize(InputStream ovfTemplate, OVF ovf) throws OVFException {
		if (ovfTemplate == null)
    		throw new OVFException(MESSAGES.getString("ovfexception.ovfcustomizer.input.stream.null"));
		else if (ovf == null)
    		throw new OVFException(MESSAGES.getString("ovfexception.ovfcustomizer.ovf.null"));

		return customize(new InputSource(ovfTemplate), ovf);
	}

	private Document customize(InputSource ovfTemplate, OVF ovf) throws OVFException {
		Document root = null;
		try {
			// Any failure while parsing, including I/O errors from the stream, surfaces as
			// OVFException with a parsing message.
			root = documentBuilder.parse(ovfTemplate);
		} catch (Exception e) {
			e.printStackTrace();
			throw new OVFException(MESSAGES.getString("unexpected.xml.parsing.error", e.getMessage()));
		}

		// Customize the virtual systems in the OVF, if any exist
		VirtualSystemCollection vsc = ovf.getVirtualSystemCollection();
		// With nothing to apply the result is null, not the untouched template, so callers must
		// handle null.
		if (vsc == null || vsc.isEmpty()) {
			Log.getInstance().fine("OVF did not have any virtual systems to customize.");
			return null;
		}

		// Get the Virtual System Collection node from the input OVF
		Element vscNode = XMLUtils.getChildElement(root.getDocumentElement(), Constants.VIRTUAL_SYSTEM_COLLECTION_ELEMENT);
		if (vscNode == null) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.ovfcustomizer.elements.nomatch", Constants.VIRTUAL_SYSTEM_COLLECTION_ELEMENT, vsc.size()));
			return null;
		}
		
		// getElementsByTagName searches all descendants, not only direct children; this check only
		// confirms that at least one system exists before the per-id lookups.
		NodeList virtualSystemNodes = vscNode.getElementsByTagName(Constants.VIRTUAL_SYSTEM_ELEMENT);
		if (virtualSystemNodes.getLength() == 0) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.ovfcustomizer.elements.nomatch", Constants.VIRTUAL_SYSTEM_ELEMENT, vsc.size()));
			return null;
		}

		// Customize each Virtual System in the collection
		for (VirtualSystem vs : vsc) {
			// Get the virtual system and virtual system id
			String vsId = vs.getId();
			// Systems without an id, or whose id has no matching element, are skipped with a
			// warning; the document is still returned after the loop even if every one was
			// skipped.
			if (vsId == null) {
				Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.ovfcustomizer.no.vs.id"));
				continue;
			}

			// Get the virtual system Element using the id
			Element vsElement = OVFQueries.virtualSystemById(vsId, root);
			if (vsElement == null) {
				Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.ovfcustomizer.id.not.exist", vsId));
				continue;
			}

			// Customize the virtual system
			customizeVirtualSystem(vsElement, vs);
			}

		return root;
	}

    /*
     * Given a virtual system, this method customizes the Virtual Hardware section
     * and all ProductSections
     */
    private void customizeVirtualSystem(Element vsElement, VirtualSystem vs) throws OVFException
    {
        // Hardware is changed before product sections; both edit the same document in place.
        customizeVirtualHardware(vsElement, vs);
        customizeProductSection(vsElement, vs);
    }

    // Customize the virtual hardware section for a particular virtual system
    private void customizeVirtualHardware(Element vsElement, VirtualSystem vs) throws OVFException
    {
    	VirtualHardwareSection hw = vs.getVirtualHardwareSection();
    	List<Item> items = hw.getItems();
    	String vsId = vs.getId();
    	// An empty item list means no hardware change, logged only at the finer level.
    	if(items.isEmpty()) {
    		Log.getInstance().finer(MESSAGES.getString("log.warning.ovfcustomizer.no.hw.customization", vsId));
    		return;
    	}

    	for(Item item : items) {
    		String instanceId = item.getInstanceID();
    		// Items without an InstanceID cannot be located, so they are skipped.
    		if (instanceId == null) {
    			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.ovfcustomizer.null.instance.id", vsId, item.toString()));
        		continue;
    		}

    		// Get the "Item" Element using the InstanceID
    		Element itemElement = OVFQueries.itemByInstanceId(instanceId, vsId, vsElement.getOwnerDocument());
    		if (itemElement == null) {
    			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.ovfcustomizer.instance.id.not.exist", instanceId, vsId));
        		continue;
    		}

    		// Get the element for the element that is being customized
    		String value = null;
    		String valueElementName = null;
			// Ethernet adapters take their new value in rasd:Address; every other type, including
			// a null type, sets rasd:VirtualQuantity. For example, a CPU item with quantity "2"
			// writes "2" into VirtualQuantity.
			if (CIMResourceType.ETHERNET_ADAPTER.equals(item.getResourceType())) {
	    		value = item.getAddress();
	    		valueElementName = Constants.ADDRESS_ELEMENT;
			} else {
				value = item.getVirtualQuantity();
				valueElementName = Constants.VIRTUAL_QUANTITY_ELEMENT;
			}

			// If the value is null then there are no customizations for it.
			if (value == null)
				continue;

			// Get the value element or create a new one if the input OVF did not contain it.
			Element valueElement = XMLUtils.getChildElement(itemElement, valueElementName);
			// Only a null value means no change; an empty string still overwrites. A missing value
			// element is created without a namespace URI and appended after the Item's existing
			// children.
			if (valueElement == null) {
				String msg = String.format("%s element did not exist in Item with instance ID \"%s\" from Virtual System \"%s\" in the given OVF XML document, but it will be added.",
						valueElementName, instanceId, vsId);
				Log.getInstance().fine(msg);
				valueElement = itemElement.getOwnerDocument().createElement(valueElementName);
				itemElement.appendChild(valueElement);
			}

			// Set the value that was passed in the OVF input parameter.
			valueElement.setTextContent(value);
			String msg = String.format("Customized Item \"%s\" from Virtual System \"%s\" in the given OVF XML document to \"%s\"", instanceId, vsId, value);
			Log.getInstance().fine(msg);
    	}
    }

    // Customize the ProductSection for a particular virtual system if it exists
    private void customizeProductSection(Element vsElement, VirtualSystem vs) throws OVFException
    {
    	List<ProductSection> productSections = vs.getProductSections();
    	String vsId = vs.getId();
    	if(productSections.isEmpty()) {
    		Log.getInstance().finer(String.format("Virtual System with ID \"%s\" does not have any product section customization.", vsId));
    		return;
    	}
    	
    	// Product sections are identified by their ovf:class; one without a class cannot be
    	// matched and is skipped whole.
    	for(ProductSection productSection : productSections) {
    		// Product sections without a class attribute are skipped
    		String clazz = productSection.getClazz();
    		if (clazz == null) {
        		Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.ovfcustomizer.no.ovf", vsId));
    			continue;
    		}
    		
    		List<Property> properties = productSection.getProperties();
    		for(Property property : properties) {
    			// Properties are matched by key within this class and system; an unmatched key is
    			// logged and skipped.
    			String key = property.getKey();

    			if(clazz == null) {
            		Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.ovfcustomizer.property.no.ovf", clazz, vsId));
        			continue;
        		}
    			
    			// Get the "Property" Element
    			Element propertyElement = OVFQueries.propertyByKey(key, clazz, vsId, vsElement.getOwnerDocument());
    			if (propertyElement == null) {
            		Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.ovfcustomizer.property.key.not.exist", key, clazz, vsId));
        			continue;
    			}

    			// Set the Property element value
    			String value = property.getValue();
    			// Overwrites any existing ovf:value attribute, which is written under its literal
    			// prefixed name.
    			propertyElement.setAttribute(Constants.VALUE_ATTRIBUTE, value);
				String msg = String.format("Customized Property \"%s\" from Product Section \"%s\" in Virtual System \"%s\" in the given OVF XML document to \"%s\"", key, clazz, vsId, value);
    			Log.getInstance().fine(msg);
    		}
    	}
    }
}
