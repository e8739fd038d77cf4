/*
 * Fills a sysprep answer file with network settings: buildSysprepString parses the given XML,
 * finds the unattend element, fills the TCP/IP and DNS client components of its specialize pass
 * from the customization properties, and returns the unattend element serialized. In each
 * component the first Interface element acts as a template. It is filled for the first device and
 * then deep-copied for each further device or added NIC, and buildInterface writes one copy at a
 * time. The only shared state is the static parser factory, which is set up against DOCTYPE
 * declarations and external entities before first use.
 */
package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.util.IPAddressUtils;
import com.ibm.cfs.util.XMLUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.resources.Customizations;

import java.io.StringReader;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SysprepHelper {
	
	private static Logger logger = Log.getInstance();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	
	// the parsed sysprep comes from user data, so DTDs and external entities are not allowed
	static {
		// If the parser rejects one of these features, the ParserConfigurationException is only
		// logged at fine level and the features after the failing one are not set. The XInclude
		// and entity-expansion settings below the try are applied either way.
		try {
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			logger.fine("Could not configure secure XML parsing: " + e.getMessage());
		}
		documentBuilderFactory.setXIncludeAware(false);
		documentBuilderFactory.setExpandEntityReferences(false);
	}
	
	/**
	 * Default Identifier text for an interface with no MAC address. Sequence 1 uses it as is;
	 * later sequences get their number appended, so sequence 3 gives "Local Area Connection 3".
	 */
	private static final String LOCAL_AREA_INTERFACE = "Local Area Connection"; // interface name
	private static final String SYSPREP_COMPONENT = "component";
	private static final String SYSPREP_SETTINGS = "settings";
	
	private static final String SYSPREP_PASS = "pass";
	private static final String SYSPREP_SPECIALIZE = "specialize";
	private static final String SYSPREP_NAME = "name";
	private static final String SYSPREP_WINDOWS_TCPIP = "Microsoft-Windows-TCPIP";
	private static final String SYSPREP_DNS_CLIENT = "Microsoft-Windows-DNS-Client";
	
	private static final String SYSPREP_INTERFACES = "Interfaces";
	private static final String SYSPREP_INTERFACE = "Interface";

	private static final String SYSPREP_IDENTIFIER = "Identifier";
	private static final String SYSPREP_IPADDRESS = "IpAddress";
	private static final String SYSPREP_DHCPENABLED = "DhcpEnabled";
	private static final String SYSPREP_ROUTES = "Routes";
	private static final String SYSPREP_NEXTHOPADDRESS = "NextHopAddress";
	
	private static final String SYSPREP_UNATTEND = "unattend";
	
	/**
	 * Only the unattend element is serialized, so the enclosing document element is dropped from
	 * the result. Any exception on the way, including the CloudException thrown for a missing
	 * Interface, is replaced by a new CloudException with the key exception.build.sysprep.string.
	 * The cause appears only in the fine-level log.
	 */
	public String buildSysprepString(String sysprep, Customizations customizations) {
		
		logger.fine("Start building sysprep string from customization.");
		String sysprepString = null;		
		try {
			Document doc = loadSysprepDoc(sysprep);
			Element sysprepElement = doc.getDocumentElement();
			// getElementsByTagName searches only below the document element, so unattend must be a
			// descendant of the root and not the root itself; the first match in document order is
			// used.
			Element unattendElement = (Element) sysprepElement.getElementsByTagName(SYSPREP_UNATTEND).item(0);
			buildSpecializeSettings(unattendElement, customizations);
			sysprepString = XMLUtils.toString(unattendElement);			
			logger.fine("The sysprep string is: " + sysprepString);
		}catch(Exception e){
			logger.fine("Building sysprep string from customization failed. " + e.getMessage());
			throw new CloudException(MESSAGES, "exception.build.sysprep.string");
		}		
		return sysprepString;		
	}
	
	private void buildSpecializeSettings(Element unattendElement, Customizations customizations){
		
		// Both components are looked up inside the settings element whose pass attribute is
		// specialize. TCP/IP is filled before the DNS client, and each component gets its own
		// interface copies.
		Element settingsElement = XMLUtils.getChildElementByTagAndAttributeVal(unattendElement, SYSPREP_SETTINGS, SYSPREP_PASS, SYSPREP_SPECIALIZE);
		Element componentTcpIpElement = XMLUtils.getChildElementByTagAndAttributeVal(settingsElement, SYSPREP_COMPONENT, SYSPREP_NAME, SYSPREP_WINDOWS_TCPIP);
		Element componentDnsElement = XMLUtils.getChildElementByTagAndAttributeVal(settingsElement, SYSPREP_COMPONENT, SYSPREP_NAME, SYSPREP_DNS_CLIENT);		
		buildSpecializeTcpIp(componentTcpIpElement, customizations);
		buildSpecializeDnsClient(componentDnsElement, customizations);
		
	}
	
	private void buildSpecializeTcpIp(Element componentElement, Customizations customizations){
		buildSpecializeInterfaces(componentElement, customizations, false);
	}
	
	private void buildSpecializeDnsClient(Element componentElement, Customizations customizations){
		buildSpecializeInterfaces(componentElement, customizations, true);
	}
	
	/**
	 * The first networkDeviceList entry fills the existing Interface, while a second entry and
	 * each of the AddNic.numberOfNics extra NICs get an appended deep copy. Sequence numbers
	 * continue after the devices. For example, list "0,1" with a count of 2 numbers
	 * networkdevice.0 as 1, networkdevice.1 as 2, AddNic.1 as 3 and AddNic.2 as 4; with list "0",
	 * AddNic.1 becomes 2.
	 */
	private void buildSpecializeInterfaces(Element componentElement, Customizations customizations, boolean bDnsClient){

		Element interfacesElement = XMLUtils.getChildElement(componentElement, SYSPREP_INTERFACES);
		NodeList elements = interfacesElement.getElementsByTagName(SYSPREP_INTERFACE);
		
		Map<String, String> map = customizations.getProperties();		
		String deviceList = map.get("networkDeviceList");
		String addNics = map.get("AddNic.numberOfNics");
		
		// A count that is not an integer is treated as zero, and a zero or negative count adds no
		// interfaces.
		int addNicsNum = 0;
		if(addNics != null){
			try {
				addNicsNum = Integer.parseInt(addNics);
			}catch(NumberFormatException e){
				logger.fine("could not retrieve the add nic numbers from customization, its string is: "+addNics);
				addNicsNum = 0;
			}
		}
		
		String devices[] = deviceList.split(",");
		Element interfaceElement = (Element) elements.item(0);
		if(interfaceElement == null) 
		{
			logger.fine("The input sysprep string is invalid since there is no interface element.");
			throw new CloudException(MESSAGES, "exception.build.sysprep.string");
		}
		String devicePrefixName;
		int i = 1;
		
		devicePrefixName = "networkdevice."+devices[0];
		buildInterface(interfaceElement, customizations, devicePrefixName, i, bDnsClient);
		if(devices.length > 1){
			// The copy is taken after the first Interface has been filled. Fields that
			// buildInterface does not overwrite, such as the address and gateway when DHCP is on,
			// therefore keep the first device's values.
			Element interface2Element = (Element) interfaceElement.cloneNode(true);
			interfacesElement.appendChild(interface2Element);
			devicePrefixName = "networkdevice."+devices[1];
			++i;
			buildInterface(interface2Element, customizations, devicePrefixName, i, bDnsClient);		
		}
			
		if(addNicsNum > 0){
			String addNicPrefixName = null;
			for(int j = 1; j<=addNicsNum; j++){
				addNicPrefixName = "AddNic."+j;
				// Each extra NIC is cloned from the first Interface as well, not from the second
				// device's copy.
				Element interface2Element = (Element) interfaceElement.cloneNode(true);				 
				interfacesElement.appendChild(interface2Element);
				buildInterface(interface2Element, customizations, addNicPrefixName, i+j, bDnsClient);			
			}
		}
		
	}
	
	/**
	 * interfaceSeq only affects the default identifier. In DNS mode only IpAddress is written,
	 * from <prefix>.dns1. In TCP/IP mode DhcpEnabled is always written, and the address and
	 * gateway are written only when DHCP is off.
	 */
	private void buildInterface(Element interfaceElement, Customizations customizations, String prefix, int interfaceSeq, boolean bDnsClient)
	{		
		Map<String, String> map = customizations.getProperties();
		logger.fine("Build sysprep network interface "+prefix);
		Element identifierElement = (Element)interfaceElement.getElementsByTagName(SYSPREP_IDENTIFIER).item(0);
		String identifier = map.get(prefix+".macaddress");
		if(identifier == null || identifier.equals(""))
		{
			if(interfaceSeq < 2)
				identifier = LOCAL_AREA_INTERFACE;
			else
				identifier = LOCAL_AREA_INTERFACE+" "+interfaceSeq;
		}
		// A MAC such as 00:50:56:aa:bb:cc is written as 00-50-56-aa-bb-cc; the default names
		// contain no colons and pass through unchanged.
		identifierElement.setTextContent(identifier.replace(":", "-"));
		
		if(bDnsClient)
		{
			Element ipAddressElement = (Element)interfaceElement.getElementsByTagName(SYSPREP_IPADDRESS).item(0);
			ipAddressElement.setTextContent(map.get(prefix+".dns1"));
		}else{
			Element dhcpElement = (Element) interfaceElement.getElementsByTagName(SYSPREP_DHCPENABLED).item(0);
			// Boolean.valueOf is true only for "true" in any letter case, so a missing or other
			// value selects static addressing.
			boolean enableDhcp = Boolean.valueOf(map.get(prefix+".usedhcp"));
			dhcpElement.setTextContent(enableDhcp+"");
			if(!enableDhcp)
			{
				Element ipAddressElement = (Element)interfaceElement.getElementsByTagName(SYSPREP_IPADDRESS).item(0);
				String ipCIDR = IPAddressUtils.formatCIDRForIPv4Address(map.get(prefix+".ipaddress"), map.get(prefix+".netmask"));
				ipAddressElement.setTextContent(ipCIDR);
			
				// Only the first NextHopAddress below the Routes child is set, to
				// <prefix>.gateway1.
				Element routesElement = XMLUtils.getChildElement(interfaceElement, SYSPREP_ROUTES);
				NodeList netHopAddressElements = routesElement.getElementsByTagName(SYSPREP_NEXTHOPADDRESS);
				Element netHopAddressElement = (Element) netHopAddressElements.item(0);
				netHopAddressElement.setTextContent(map.get(prefix+".gateway1"));			
			}
		}			
	}
	
	private Document loadSysprepDoc(String sysprep) throws Exception {
		
		DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(sysprep));
		return builder.parse(is);
		
	}
	
}
