/*
 * Parses OVF XML into a namespace-aware DOM tree and edits that tree in place, adding or updating
 * File entries under References and Property entries inside a VirtualSystem's ProductSection. Each
 * constructor builds its parser from one static factory under a lock, then records the root
 * element's xmlns value and whether the root is prefixed. createElement and setAttribute use those
 * two facts, plus the document's namespace bindings, to choose between namespaced and plain nodes.
 * Existing elements are found through OVFQueries. Both mutators return the same Document that
 * getXML exposes, or null when the anchor element is missing, and toString serializes the current
 * tree.
 */
package com.ibm.cfs.ovf.io;

import com.ibm.cfs.ovf.File;
import com.ibm.cfs.ovf.ProductSection;
import com.ibm.cfs.ovf.Property;
import com.ibm.cfs.ovf.VirtualSystem;
import com.ibm.cfs.ovf.internal.Log;
import com.ibm.cfs.ovf.internal.Messages;
import com.ibm.cfs.util.XMLUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.StringReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <p>Wrapper class for interacting with the OVF XML with convenience methods. DOM objects are
 * used to proxy the OVF XML.</p>
 */
public class OVFFile {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    /**
     * Shared by every instance; DocumentBuilderFactory is not guaranteed thread-safe, so
     * configuring it and creating builders happen only inside the synchronized block of the
     * constructor.
     */
    private static final DocumentBuilderFactory documentBuildFactory = DocumentBuilderFactory.newInstance();
    private static Logger logger = Log.getInstance();

    private DocumentBuilder documentBuilder;
    private Document doc;
    /**
     * True when the root element is written with a prefix, as in <ovf:Envelope>; createElement
     * then keeps the prefix even for elements in the default namespace.
     */
    private boolean usePrefix;
    /**
     * Value of the root's plain xmlns attribute, compared with resolved prefix URIs in
     * createElement.
     */
    private String defaultNamespace;

    /**
     * The string is parsed as characters, so no charset conversion is applied to it.
     */
    public OVFFile(String ovfString) throws SAXException, IOException {
        this(new InputSource(new StringReader(ovfString)));
    }

    public OVFFile(InputStream ovfStream) throws SAXException, IOException {
        this(new InputSource(ovfStream));
    }

    /**
     * Both public constructors funnel here, so string and stream input are parsed with the same
     * builder settings.
     */
    private OVFFile(InputSource ovfSource) throws SAXException, IOException {
        synchronized (documentBuildFactory) {
        try {
            // Namespace awareness is needed for getPrefix, getLocalName and lookupNamespaceURI,
            // which the helpers below depend on.
            documentBuildFactory.setNamespaceAware(true);
            // do not resolve external entities
            documentBuildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuildFactory.setExpandEntityReferences(false);
            documentBuilder =  documentBuildFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            logger.severe(MESSAGES.getDetailedMessage("unexpected.xml.parsing.error", new Object[] {e.getLocalizedMessage()} ));
        }
        }
        // Parsing happens outside the lock; only the shared factory needs guarding, and the
        // builder belongs to this instance.
        doc = documentBuilder.parse(ovfSource);
        Element root = doc.getDocumentElement();
        defaultNamespace = root.getAttribute("xmlns");
        usePrefix = root.getPrefix() != null;
    }

    /**
     * Returns null for a null name. For a prefixed name whose URI resolves to the default
     * namespace while the root is unprefixed, the local part is used, so "ovf:File" becomes an
     * unprefixed File element in that namespace and matches the document's style. Otherwise the
     * qualified name is kept.
     */
    private Element createElement(String elementName) {
        Element element = null;
        if (elementName != null) {
            if (elementName.contains(":")) {
                String[] parts = elementName.split(":");
                String prefix = parts[0];
                String name =  parts[1];
                // Lookup on the Document delegates to the document element, so only prefixes
                // declared on or above the root resolve.
                String uri = doc.lookupNamespaceURI(prefix);
                if (uri != null) {
                    if (uri.equals(defaultNamespace) && !usePrefix)
                        element = doc.createElementNS(uri, name);
                    else
                        element = doc.createElementNS(uri, elementName);
                }
                else {
                    // With an unbound prefix, a non-namespaced element carrying only the local
                    // name is created, so the prefix is dropped.
                    logger.finest("Unable to locate uri for "+prefix);
                    element = doc.createElement(name);
                }
            }
            else
                element = doc.createElement(elementName);
        }
        return element;
    }

    /**
     * Does nothing for a null element or name. A prefixed name keeps its full qualified form and
     * gets the URI when the prefix resolves; with an unbound prefix it becomes a plain attribute
     * whose name still includes the colon.
     */
    private void setAttribute(Element element, String attributeName, String value) {
        if (element != null && attributeName != null) {
            if (attributeName.contains(":")) {
                String[] parts = attributeName.split(":");
                String prefix = parts[0];
                String uri = doc.lookupNamespaceURI(prefix);
                if (uri != null)
                    element.setAttributeNS(uri, attributeName, value);
                else {
                    logger.finest("Unable to locate URI for "+prefix);
                    element.setAttribute(attributeName, value);
                }
            }
            else
                element.setAttribute(attributeName, value);
        }
    }

    /**
     * Removes only direct element children. A child matches on its local name, or, for nodes
     * without one, on a node name ending in ":" plus the name, so "Label" and "ovf:Label" both
     * match.
     */
    private void removeChildElements(Element parent, String localName) {
        NodeList children = parent.getChildNodes();
        // The NodeList is live, so walking backwards keeps the indices of unvisited children
        // stable while removing; a forward walk would skip the sibling after each removal.
        for (int i = children.getLength() - 1; i >= 0; i--) {
            Node child = children.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                if (name.equals(localName) || name.endsWith(":" + localName))
                    parent.removeChild(child);
            }
        }
    }

    /**
     * @return the XML Document object (not a clone)
     */
    public Document getXML() {
        return doc;
    }

    public Document setFileReference(File file) throws OVFException {
        return setFileReference(file, null);
    }

    /**
     * File, href and id must be non-null, otherwise IllegalArgumentException is thrown. A File
     * with a matching id is updated in place; otherwise a new File element with that id is
     * appended under References.
     */
    public Document setFileReference(File file, Map<String, String> additionalAttributes) throws OVFException {
        if (file == null)
            throw new IllegalArgumentException(MESSAGES.getDetailedMessage("illegal.argument.exception.null.file"));
        if (file.getHref() == null)
            throw new IllegalArgumentException(MESSAGES.getDetailedMessage("illegal.argument.exception.null.file.href"));
        if (file.getId() == null)
            throw new IllegalArgumentException(MESSAGES.getDetailedMessage("illegal.argument.exception.null.file.id"));
        Element references = OVFQueries.references(doc);
        // Without a References element, nothing is changed and null signals the failure.
        if (references == null) {
            logger.finest("Unable to locate the References element.");
            return null;
        }

        Element   fileElement = OVFQueries.fileReferenceById(file.getId(), doc);
        if (fileElement == null) {
            fileElement = createElement("ovf:File");
            setAttribute(fileElement, "ovf:id", file.getId());
            references.appendChild(fileElement);
        }

        // href is overwritten on every call, even when the element already existed.
        setAttribute(fileElement,"ovf:href", file.getHref());
        // An empty set lets the loop below run zero times when no map is given.
        Set<String> attributes = Collections.emptySet();
        if (additionalAttributes != null)
            attributes = additionalAttributes.keySet();
        for (String additionalAttribute : attributes)
        {
            // Extra attributes are applied after href, so a map key "ovf:href" replaces it. size
            // is applied last, so a non-null file size wins over an "ovf:size" entry in the map.
            setAttribute(fileElement,additionalAttribute, additionalAttributes.get(additionalAttribute));
        }
        if (file.getSize() != null)
            setAttribute(fileElement, "ovf:size", file.getSize());
        return doc;
    }

    /**
     * Sets a Property in the OVF Document. If an element for the property already exists it is updated,
     * otherwise a new one is created.
     * @param property the property
     * @param vs the virtual system to which this property belongs
     * @param ps the product section to which the property belongs
     */
    public Document setProperty(Property property, VirtualSystem vs, ProductSection ps) throws OVFException {
        // vs, ps and property must be non-null, since their getters are called without checks.
        Document document = doc;
        String vsId = vs.getId();

        Element vsElement = OVFQueries.virtualSystemById(vsId, document);
        if (vsElement == null) {
            logger.finest("Could not find VirtualSystem element with id " + vsId);
            return null;
        }
        String productSectionClass = ps.getClazz();
        // The section is matched by class within this virtual system only.
        Element psElement = OVFQueries.productSectionByClass(productSectionClass, vsId, document);
        // A missing section is created with its class. instance is added only when non-empty,
        // because parsed documents give an empty string for an absent attribute.
        if (psElement == null) {
            //create a new product section
            psElement = createElement("ovf:ProductSection");
            setAttribute(psElement,"ovf:class", productSectionClass);
            String instance = ps.getInstance();
            if (instance != null && instance.length() > 0)
                setAttribute(psElement,"ovf:instance", instance);
            vsElement.appendChild(psElement);
        }
        String propertyKey = property.getKey();
        // A property is found by key within the section class. A new element is created detached
        // and attached at the end of the method.
        Element pElement = OVFQueries.propertyByKey(propertyKey, productSectionClass, vsId, document);
        if (pElement == null)
            pElement = createElement("ovf:Property");
        setAttribute(pElement,"ovf:key", propertyKey);
        String description = property.getDescription();
        if (description != null) {
            // Old Description children are removed first, so repeated calls replace the text
            // rather than stacking several Description elements.
            removeChildElements(pElement, "Description");
            Element descriptionElement = createElement("ovf:Description");
            descriptionElement.appendChild(doc.createTextNode(description));
            pElement.appendChild(descriptionElement);
        }
        String label = property.getLabel();
        if (label != null) {
            // Same replace-then-append step as for Description, for the Label child.
            removeChildElements(pElement, "Label");
            Element labelElement = createElement("ovf:Label");
            labelElement.appendChild(doc.createTextNode(label));
            pElement.appendChild(labelElement);
        }
        String required = property.getRequired();
        if (required != null)
            setAttribute(pElement,"ovf:required",required);
        String type = property.getType();
        if (type != null)
            setAttribute(pElement,"ovf:type",type);
        String userConfig = property.getUserConfigurable();
        if (userConfig != null)
            setAttribute(pElement,"ovf:userConfigurable", userConfig);
        String value = property.getValue();
        // Unlike the optional attributes above, value is written on every call.
        setAttribute(pElement,"ovf:value", value);

        // appendChild first detaches a node that is already in the tree, so an existing property
        // is moved to the end of its section rather than duplicated.
        psElement.appendChild(pElement);
        return document;

    }

    @Override
    public String toString() {
        return XMLUtils.toString(doc);
    }
}
