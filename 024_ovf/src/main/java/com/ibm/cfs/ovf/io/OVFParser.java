/*
 * Converts OVF XML, given as a string or a stream, into the OVF bean tree. The public parse
 * methods reject null input and wrap it in an InputSource. The private parse builds a DOM and
 * turns any parse failure into OVFException. It then fills References, DiskSection, NetworkSection
 * and the virtual system collection, each helper returning null when its section is absent, except
 * the collection, which is always built. Names are looked up as literal qualified strings with the
 * "ovf:", "vssd:" and "rasd:" prefixes, since getElementsByTagName and getAttribute match node
 * names rather than namespace URIs.
 */
package com.ibm.cfs.ovf.io;

import com.ibm.cfs.ovf.Disk;
import com.ibm.cfs.ovf.DiskSection;
import com.ibm.cfs.ovf.File;
import com.ibm.cfs.ovf.Item;
import com.ibm.cfs.ovf.Network;
import com.ibm.cfs.ovf.NetworkSection;
import com.ibm.cfs.ovf.OVF;
import com.ibm.cfs.ovf.OperatingSystemSection;
import com.ibm.cfs.ovf.ProductSection;
import com.ibm.cfs.ovf.Property;
import com.ibm.cfs.ovf.References;
import com.ibm.cfs.ovf.Systemm;
import com.ibm.cfs.ovf.VirtualHardwareSection;
import com.ibm.cfs.ovf.VirtualSystem;
import com.ibm.cfs.ovf.VirtualSystemCollection;
import com.ibm.cfs.ovf.internal.Log;
import com.ibm.cfs.ovf.internal.Messages;
import com.ibm.cfs.util.XMLUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The OVFParser is responsible for converting a valid OVF XML representation
 * into a OVF object.    Internally the XML is represented as a Document object model tree
 * which does not conform to the Virtual System Definition Format.  This means the client
 * will had to search and navigate this tree in order to find meaningful data.  The approach
 * of this parser is to walk this tree to find each piece of meaningful data and store each in
 * the appropriate Java bean.   Leaf elements are inserted in their parent Java and that parent
 * object is further added to its parent.
 * <p>
 * Please note that only the most basic error checking is performed by this parser.   If there is
 * severe formatting problems with the OVF then the DocumentBuilder will throw a SAXException
 * which is translated to a OVFException for this class.  No error checking should occur here
 * dealing with the contents of the OVF or its validity.
 */
public class OVFParser {


    private static final String CLASS_NAME = "OVFParser";
    private static LocalizedMessages MESSAGES = Messages.getInstance();
    private static Logger logger = Log.getInstance();
    /**
     * Static and shared, so the constructor configures it and creates builders inside a
     * synchronized block.
     */
    private static final DocumentBuilderFactory documentBuildFactory = DocumentBuilderFactory.newInstance();
    /**
     * DocumentBuilder is not guaranteed thread-safe, so one OVFParser instance should not run
     * parse calls concurrently.
     */
    private DocumentBuilder documentBuilder;


    /**
     * If configuration throws, the error is only logged and documentBuilder stays unset.
     */
    public OVFParser() {
        synchronized (documentBuildFactory) {
        try {
            documentBuildFactory.setNamespaceAware(true);
            // do not resolve external entities
            documentBuildFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            documentBuildFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            documentBuildFactory.setExpandEntityReferences(false);
            this.documentBuilder =  documentBuildFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            logger.severe(MESSAGES.getDetailedMessage("unexpected.xml.parsing.error", new Object[] {e.getLocalizedMessage()} ));
        }
        }
    }

    /**
     * A null string is rejected here, before a StringReader would fail on it.
     */
    public OVF parse(String ovfString) throws OVFException {
        if (ovfString == null) {
            throw new OVFException(MESSAGES.getDetailedMessage("ovfexception.ovfcustomizer.string.null"));
        }
        // The string is parsed as characters, so no charset is applied to it.
        logger.entering(CLASS_NAME, "parse");
        return parse(new InputSource(new StringReader(ovfString)));
    }

    public OVF parse(InputStream ovfStream) throws OVFException {
        logger.entering(CLASS_NAME, "parse");
        if (ovfStream == null) {
            throw new OVFException(MESSAGES.getDetailedMessage("ovfexception.ovfcustomizer.input.stream.null"));
        }
        return parse(new InputSource(ovfStream));
    }

    /**
     * Any exception from parsing, including SAXException and IOException, becomes one OVFException
     * carrying the localized cause text; it is logged with throwing before being raised.
     */
    private OVF parse(InputSource ovfSource) throws OVFException {
        Document doc = null;
        try {
            doc = documentBuilder.parse(ovfSource);
        } catch (Exception e) {
            String message = MESSAGES.getDetailedMessage("unexpected.xml.parsing.error", new Object[] {e.getLocalizedMessage()} );
            OVFException ovfException = new OVFException(message);
            logger.throwing(CLASS_NAME, "parse", ovfException);
            throw ovfException;
        }

        OVF ovf = new OVF();
        // Each section is read from the envelope and stored even when null, so callers of the OVF
        // getters must allow for absent sections.
        Element envelope = doc.getDocumentElement();
        References references = parseReferences(envelope);
        if (references == null)  logger.finest("OVF references was not found.");
        ovf.setReferences(references);
        DiskSection diskSection = parseDiskSection(envelope);
        if (diskSection == null)  logger.finest("OVF disk section was not found.");
        ovf.setDiskSection(diskSection);
        NetworkSection networkSection = parseNetworkSection(envelope);
        if (networkSection == null)  logger.finest("OVF network section was not found.");
        ovf.setNetworkSection(networkSection);
        VirtualSystemCollection vsc = parseVirtualSystemCollection(envelope);
        if (vsc == null)  logger.finest("OVF virtual system collection was not found.");
        ovf.setVirtualSystemCollection(vsc);
        logger.exiting(CLASS_NAME, "parse");
        return ovf;
    }

    /**
     * With no VirtualSystemCollection child, the envelope itself is searched, so a file with one
     * top-level VirtualSystem still yields a collection holding one system.
     */
    private VirtualSystemCollection parseVirtualSystemCollection(Element vscParent) {
        Element vscNode = XMLUtils.getChildElement(vscParent, "ovf:VirtualSystemCollection");
        if (vscNode == null) {
            logger.finest("No VirtualSystemCollection was found in the document.");
            vscNode = vscParent;
        }

        VirtualSystemCollection vsc = new VirtualSystemCollection();
        // getElementsByTagName searches all descendants in document order, not just direct
        // children.
        NodeList virtualSystems = vscNode.getElementsByTagName("ovf:VirtualSystem");
        for (int i  = 0; i < virtualSystems.getLength(); i++) {
            Element virtualSystem = (Element) virtualSystems.item(i);
            VirtualSystem vs = parseVirtualSystem(virtualSystem);
            vsc.add(vs);
        }

        return vsc;
    }

    private VirtualSystem parseVirtualSystem(Element vsElement) {
        VirtualSystem vs = new VirtualSystem();
        // DOM getAttribute returns an empty string, not null, when the attribute is missing; this
        // holds for every attribute read in this class.
        vs.setId(vsElement.getAttribute("ovf:id"));
        vs.setInfo(XMLUtils.getChildElementText(vsElement, "ovf:Info"));
        vs.setName(XMLUtils.getChildElementText(vsElement, "ovf:Name"));
        OperatingSystemSection os = parseOperatingSystemSection(vsElement);
        if (os == null) logger.finest("OVF Operating System section was not found for virtual system " +vs.getId());
        vs.setOperatingSystemSection(os);
        VirtualHardwareSection hw = parseVirtualHardwareSection(vsElement);
        if (hw == null) logger.finest("OVF virtual hardware section was not found for virtual system " +vs.getId());
        vs.setVirtualHardwareSection(hw);

        ProductSection productSection;
        // Descendant search, so product sections at any depth under this virtual system are
        // collected in document order.
        NodeList productSectionElements = vsElement.getElementsByTagName("ovf:ProductSection");
        for (int i = 0; i < productSectionElements.getLength(); i++) {
            Element productSectionElement = (Element) productSectionElements.item(i);
            productSection = parseProductSection(productSectionElement);
            vs.addProductSection(productSection);
        }
        return vs;
    }

    /**
     * class and instance come from attributes; Info, Product and Version come from child element
     * text.
     */
    private ProductSection parseProductSection(Element productSectionElement) {
        ProductSection ps = new ProductSection();
        ps.setClazz(productSectionElement.getAttribute("ovf:class"));
        ps.setInfo(XMLUtils.getChildElementText(productSectionElement, "ovf:Info"));
        ps.setInstance(productSectionElement.getAttribute("ovf:instance"));
        ps.setProduct(XMLUtils.getChildElementText(productSectionElement, "ovf:Product"));
        ps.setVersion(XMLUtils.getChildElementText(productSectionElement, "ovf:Version"));
        //now the properties
        NodeList propertyElements = productSectionElement.getElementsByTagName("ovf:Property");
        for (int i = 0; i < propertyElements.getLength(); i++) {
            Property property = new Property();
            Element propertyElement = (Element) propertyElements.item(i);
            property.setKey(propertyElement.getAttribute("ovf:key"));
            property.setLabel(propertyElement.getAttribute("ovf:label"));
            property.setRequired(propertyElement.getAttribute("ovf:required"));
            property.setType(propertyElement.getAttribute("ovf:type"));
            property.setUserConfigurable(propertyElement.getAttribute("ovf:userConfigurable"));
            property.setValue(propertyElement.getAttribute("ovf:value"));
            property.setDescription(XMLUtils.getChildElementText(propertyElement, "ovf:Description"));
            ps.addProperty(property);
        }
        return ps;
    }

    /**
     * Returns null when the virtual system has no VirtualHardwareSection child; the System part is
     * optional and is set only when present.
     */
    private VirtualHardwareSection parseVirtualHardwareSection(Element hwParent) {
        Element hwElement = XMLUtils.getChildElement(hwParent, "ovf:VirtualHardwareSection");
        if (hwElement == null)
            return null;
        VirtualHardwareSection hw = new VirtualHardwareSection();
        hw.setInfo(XMLUtils.getChildElementText(hwElement, "ovf:Info"));
        Element systemElement = XMLUtils.getChildElement(hwElement, "ovf:System");
        if (systemElement != null) {
            Systemm system = new Systemm();
            system.setElementName(XMLUtils.getChildElementText(systemElement, "vssd:ElementName"));
            system.setInstanceID(XMLUtils.getChildElementText(systemElement, "vssd:InstanceID"));
            system.setVirtualSystemType(XMLUtils.getChildElementText(systemElement, "vssd:VirtualSystemType"));
            hw.setSystem(system);
        }
        // Every Item descendant becomes an Item bean whose fields are the text of its rasd
        // children.
        NodeList itemElements = hwElement.getElementsByTagName("ovf:Item");
        for (int i = 0; i < itemElements.getLength(); i++) {
            Item item = new Item();
            Element itemElement = (Element) itemElements.item(i);
            item.setAddress(XMLUtils.getChildElementText(itemElement, "rasd:Address"));
            item.setAddressOnParent(XMLUtils.getChildElementText(itemElement, "rasd:AddressOnParent"));
            item.setAllocationUnits(XMLUtils.getChildElementText(itemElement, "rasd:AllocationUnits"));
            item.setConnection(XMLUtils.getChildElementText(itemElement, "rasd:Connection"));
            item.setDescription(XMLUtils.getChildElementText(itemElement, "rasd:Description"));
            item.setElementName(XMLUtils.getChildElementText(itemElement, "rasd:ElementName"));
            item.setHostResource(XMLUtils.getChildElementText(itemElement, "rasd:HostResource"));
            item.setInstanceID(XMLUtils.getChildElementText(itemElement, "rasd:InstanceID"));
            item.setLimit(XMLUtils.getChildElementText(itemElement, "rasd:Limit"));
            item.setReservation(XMLUtils.getChildElementText(itemElement, "rasd:Reservation"));
            item.setResourceType(XMLUtils.getChildElementText(itemElement, "rasd:ResourceType"));
            item.setResourceSubType(XMLUtils.getChildElementText(itemElement, "rasd:ResourceSubType"));
            item.setVirtualQuantity(XMLUtils.getChildElementText(itemElement, "rasd:VirtualQuantity"));
            hw.addItem(item);
        }
        return hw;
    }

    /**
     * Returns null when absent; id and version are attributes, while Info and Description are
     * child text.
     */
    private OperatingSystemSection parseOperatingSystemSection(Element osParent) {
        Element osElement = XMLUtils.getChildElement(osParent, "ovf:OperatingSystemSection");
        if (osElement == null)
            return null;
        OperatingSystemSection os = new OperatingSystemSection();
        os.setId(osElement.getAttribute("ovf:id"));
        os.setVersion(osElement.getAttribute("ovf:version"));
        os.setInfo(XMLUtils.getChildElementText(osElement, "ovf:Info"));
        os.setDescription(XMLUtils.getChildElementText(osElement, "ovf:Description"));
        return os;
    }

    /**
     * Returns null without a NetworkSection child of the envelope; each Network takes its name
     * from an attribute and its description from child text.
     */
    private NetworkSection parseNetworkSection(Element networkSectionParent) {
        Element networkSectionNode = XMLUtils.getChildElement(networkSectionParent, "ovf:NetworkSection");
        if (networkSectionNode == null)
            return null;
        NetworkSection networkSection = new NetworkSection();
        networkSection.setInfo(XMLUtils.getChildElementText(networkSectionNode, "ovf:Info"));

        NodeList networks = networkSectionNode.getElementsByTagName("ovf:Network");
        Network network = null;
        for (int i = 0; i < networks.getLength(); i++) {
            network = new Network();
            Element networkElement = (Element) networks.item(i);
            network.setName(networkElement.getAttribute("ovf:name"));
            network.setDescription(XMLUtils.getChildElementText(networkElement, "ovf:Description"));
            networkSection.addNetwork(network);
        }
        return networkSection;
    }

    /**
     * Returns null without a References child; each File keeps href, id and size as strings
     * exactly as written.
     */
    private References parseReferences(Element referencesParent) {
        Element referencesNode = XMLUtils.getChildElement(referencesParent, "ovf:References");
        if (referencesNode == null)
            return null;

        References references = new References();

        NodeList files = referencesNode.getElementsByTagName("ovf:File");
        File file = null;
        for (int i = 0; i < files.getLength(); i++) {
            file = new File();
            Element fileElement = (Element) files.item(i);
            file.setHref(fileElement.getAttribute("ovf:href"));
            file.setId(fileElement.getAttribute("ovf:id"));
            file.setSize(fileElement.getAttribute("ovf:size"));
            references.addFile(file);
        }

        return references;
    }

    /**
     * Returns null without a DiskSection child. Each Disk's six attributes, including capacity and
     * populatedSize, are stored as raw strings with no numeric parsing.
     */
    private DiskSection parseDiskSection(Element diskSectionParent) {
        Element diskSectionNode = XMLUtils.getChildElement(diskSectionParent, "ovf:DiskSection");
        if (diskSectionNode == null)
            return null;

        DiskSection diskSection = new DiskSection();
        diskSection.setInfo(XMLUtils.getChildElementText(diskSectionNode, "ovf:Info"));

        NodeList disks = diskSectionNode.getElementsByTagName("ovf:Disk");
        Disk disk = null;
        for (int i = 0; i < disks.getLength(); i++) {
            disk = new Disk();
            Element diskElement = (Element) disks.item(i);

            disk.setCapacity(diskElement.getAttribute("ovf:capacity"));
            disk.setCapacityAllocationUnits(diskElement.getAttribute("ovf:capacityAllocationUnits"));
            disk.setDiskId(diskElement.getAttribute("ovf:diskId"));
            disk.setFileRef(diskElement.getAttribute("ovf:fileRef"));
            disk.setFormat(diskElement.getAttribute("ovf:format"));
            disk.setPopulatedSize(diskElement.getAttribute("ovf:populatedSize"));

            diskSection.addDisk(disk);
        }
        return diskSection;
    }

}
