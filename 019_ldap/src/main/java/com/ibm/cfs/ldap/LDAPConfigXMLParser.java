package com.ibm.cfs.ldap;

import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Provides mechanism for parsing LDAP configuration information and interacting
 * with the resulting configuration.
 */
public class LDAPConfigXMLParser extends LDAPConfigParser {
	/**
	 * Localized message source shared by this class; some methods fetch it again through
	 * Messages.getInstance() instead.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private Document doc;
	private Element rootElement;
	String ldapXMLFileName;

	/**
	 * Only resolves the target path under the CFS home. No DOM is loaded yet, so save and
	 * getXMLString throw until setXMLResource or setConfigFile runs.
	 */
	public LDAPConfigXMLParser() {
		String ldapFileName = ConfigFileManager.getInstance().getLdapConfigFile();
		ldapXMLFileName = FileUtils.getCFSHome() + File.separator + ldapFileName;
	}

	public LDAPConfigXMLParser(String xmlString) throws LDAPException {
		this();
		setXMLResource(xmlString);
	}

	/**
	 * Sets the config file string from a config file on disk
	 * 
	 * @throws LDAPException
	 */
	public void setConfigFile() throws LDAPException {
		// If the file is absent nothing is loaded and the DOM held so far stays unchanged.
		File ldapXMLFile = new File(ldapXMLFileName);
		if (ldapXMLFile.exists()) {
			try {
				FileInputStream configFileStream = new FileInputStream(ldapXMLFile);
				// Line terminators are dropped, so the file's lines are joined directly into one
				// string before parsing.
				String fileString = read(configFileStream);
				setXMLResource(fileString);
				configFileStream.close();
			} catch (IOException e) {
				throw new LDAPException(Messages.getInstance().getString(
						"ldap.config.parser.resource.create.error", new Object[] { e }));
			}
		}
	}

	/**
	 * Disables external entity and external DTD resolution on the given factory.
	 */
	private static void secureFactory(DocumentBuilderFactory dbf) throws ParserConfigurationException {
		// JAXP rejects unknown features with ParserConfigurationException, so a parser that lacks
		// one of these makes every parse fail instead of running without it.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// This feature name is specific to Xerces-based parsers, including the JDK's built-in one.
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setExpandEntityReferences(false);
	}

	/**
	 * Sets both the DOM and its root element, which saveXMLFile, getXMLString and the password
	 * methods work on.
	 */
	private void setXMLResource(String xmlString) throws LDAPException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Must run before newDocumentBuilder, because features only affect builders created
			// afterwards.
			secureFactory(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource is = new InputSource(new StringReader(xmlString));
			doc = db.parse(is);
			rootElement = doc.getDocumentElement();
			rootElement.normalize();
		} catch (SAXException e) {
			throw new LDAPException(Messages.getInstance().getString(
					"ldap.config.parser.resource.create.error", new Object[] { e }));
		} catch (ParserConfigurationException e) {
			throw new LDAPException(Messages.getInstance().getString(
					"ldap.config.parser.resource.create.error", new Object[] { e }));
		} catch (IOException e) {
			throw new LDAPException(Messages.getInstance().getString(
					"ldap.config.parser.resource.create.error", new Object[] { e }));
		}
	}
	
	/**
	 * Retrieves the contents of the given input stream as a string. If reading fails (for
	 * any reason), "" is returned. This can be overridden to adjust how the
	 * configuration is pulled in (for example DB).
	 * 
	 * @param in
	 * @return String - text of the content from the input stream.
	 * @throws IOException 
	 */
	private String read(InputStream in) throws IOException {
		// Decodes with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		StringBuilder buffer = new StringBuilder();
		String line = null;
		try {
			while ((line = br.readLine()) != null) {
				buffer.append(line);
			}
		} catch (IOException e) {
			// A read failure yields "" rather than an exception; setXMLResource then fails to
			// parse it and reports the error.
			return "";
		}

		br.close();
		
		return buffer.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cfs.ldap.LDAPConfigParser#parse(java.io.InputStream
	 * )
	 */
	@Override
	public LDAPConfig parse(InputStream config) throws LDAPException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;

		LDAPConfig steps = new LDAPConfig();

		try {
			secureFactory(dbf);
			db = dbf.newDocumentBuilder();
			// DocumentBuilder.parse throws IllegalArgumentException for a null stream, which is
			// reported below as a missing file.
			doc = db.parse(config);
		} catch (IllegalArgumentException e) {
			throw new LDAPException(MESSAGES.getString("ldapexception.ldapconfigxmlparser.error.parsing.config.file.not.exist"));
		} catch (SAXException e) {
			throw new LDAPException(MESSAGES.getString("ldapexception.ldapconfigxmlparser.error.parsing.config.file.xml.error"));
		} catch (Exception e) {
			throw new LDAPException(MESSAGES.getString("ldapexception.ldapconfigxmlparser.error.parsing.config.reading.file", new Object[] {e.getMessage()}));
		}

		doc.getDocumentElement().normalize();

		// Look for the config tag
		String globalHost = null;
		// Searches the whole document at any depth, so a <config> nested elsewhere also counts
		// toward the one-element rule.
		NodeList configNodes = doc.getElementsByTagName("config");
		if (hasTopLevelHost(configNodes)) {
			// getStringFromNode takes the first <host> descendant in document order. If a step's
			// host comes before the top-level one in the file, that value becomes the global host.
			globalHost = getStringFromNode("host", configNodes.item(0));

			// Get all authentication properties (needed for each step)
			LdapAuthenticationProperties ldapAuth = setTopLevelProperties(configNodes);

			// Loop through the steps
			NodeList nodeList = doc.getElementsByTagName("step");
			// A config with a host but no steps is rejected rather than giving an empty
			// LDAPConfig.
			if (nodeList.getLength() == 0) {
				throw new LDAPException(MESSAGES.getString("ldapexception.ldapconfigxmlparser.must.contain.one.step"));
			}

			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {

					// Global values are set first and step values afterwards, so a step's own host
					// overrides the global one.
					LDAPBindStep step = new LDAPBindStep();
					// Set the global host if there is one
					if (globalHost != null) {
						step.setHost(globalHost);
					}
					
					// get the host - if it's not specified then it will be the same as the globalHost 
					String stepHost = getStringFromNode("host", node);
					if (stepHost != null) {
						step.setHost(stepHost);
					}
					
					// apply the top-level authentication properties that were specified
					if (ldapAuth.getSecureConn() != null) {
						step.setSecureConn(ldapAuth.getSecureConn());
					}

					if (ldapAuth.getAdminUsers() != null) {
						step.setAdminUsers(ldapAuth.getAdminUsers());
					}

					if (ldapAuth.getUserNameCaseSensitive() != null) {
						step.setUserNameCaseSensitive(ldapAuth.getUserNameCaseSensitive());
					}

					step.setSearchContext(getStringFromNode("searchContext", node));
					step.setSearchFilter(getStringFromNode("searchFilter", node));
					step.setAuthDN(getStringFromNode("authDN", node));
					// The password is the "password" attribute of the step's first <authDN>, not
					// its text.
					step.setAuthDNPassword(getAttributeStringFromNode("authDN", "password", node));
					step.setOutputs(getOutputsFromNode(node));

					steps.add(step);
				}
			}

		} else {
			throw new LDAPException(
					MESSAGES.getString("ldapexception.ldapconfigxmlparser.must.contain.one.toplevel.host"));
		}

		return steps;
	}

	/**
	 * setTopLevelProperties - read in all properties directly inside the <config> tag.
	 * 
	 * @param configNodes - <config> nodes
	 * @return LdapAuthenticationProperties - a bean that contains any top level config properties
	 * @throws LDAPException
	 */
	protected LdapAuthenticationProperties setTopLevelProperties(NodeList configNodes) throws LDAPException {
		// Values missing from the file leave the bean's defaults in place.
		LdapAuthenticationProperties ldapAuth = new LdapAuthenticationProperties();
		String adminUsers = getTopLevelValue(configNodes, "adminUsers");
		if (adminUsers != null) {
			ldapAuth.setAdminUsers(adminUsers);  // use the default values if these are not specified
		}

		String userNameCaseSensitive = getTopLevelValue(configNodes, "userNameCaseSensitive");
		if (userNameCaseSensitive != null) {
			ldapAuth.setUserNameCaseSensitive(userNameCaseSensitive);  // use the default values if these are not specified
		}

		String secureConnection = getTopLevelValue(configNodes, "enableSecureConnection");
		if (secureConnection != null) {
			// Only the exact lowercase strings are accepted; "TRUE" or "yes" throws.
			if (secureConnection.equals("true") || secureConnection.equals("false")) {
				ldapAuth.setSecureConn(secureConnection);  // use the default values if these are not specified
			} else {
				throw new LDAPException(MESSAGES.getString("log.severe.ldapconfigxmlparser.reading.file"));
			}
		}
		return ldapAuth;
	}

	/**
	 * getTopLevelValue - read in the value of a property found inside the <config> tag
	 * 
	 * @param configNodes - <config> nodes 
	 * @param findString - property to lookup
	 * @return String - the value of the property found, null if none are found
	 * @throws LDAPException
	 */
    protected String getTopLevelValue(NodeList configNodes, String findString) throws LDAPException {
		if (configNodes == null) {
			return null;
		}
    	
		// Only one <config> element is allowed
		if (configNodes.getLength() != 1) {
			throw new LDAPException(MESSAGES.getString("ldapexception.ldapconfigxmlparser.can.contain.one.config"));
		}
		
		NodeList configChildren = configNodes.item(0).getChildNodes();
		Node topLevelValue = null;
		for (int i = 0; i < configChildren.getLength(); i++) {
			if (findString.equals(configChildren.item(i).getNodeName())) {
				if (topLevelValue != null) {
					throw new LDAPException(MESSAGES.getString("ldapexception.ldapconfigxmlparser.can.contain.one.toplevel.host"));
				}
				topLevelValue = configChildren.item(i);
			}
		}

		if (topLevelValue != null) {
			Element elem = (Element) topLevelValue;
			NodeList list = elem.getChildNodes();
			if (list.getLength() > 0) {
				// This is the first child's value. It is null when that child is an element rather
				// than text.
				return list.item(0).getNodeValue();
			}
		}
		
		return null;
	}

	/**
	 * hasTopLevelHost - checks whether a top level host attribute is specified
	 * 
	 * @param configNodes - <config> nodes
	 * @return boolean - true if top level host exists
	 * @throws LDAPException
	 */
	protected boolean hasTopLevelHost(NodeList configNodes) throws LDAPException {
		if (configNodes == null) {
			return false;
		}

		// Only one <config> element is allowed
		if (configNodes.getLength() != 1) {
			throw new LDAPException(MESSAGES.getString("ldapexception.ldapconfigxmlparser.can.contain.one.config"));
		}
		
		NodeList configChildren = configNodes.item(0).getChildNodes();
		Node topLevelHost = null;
		for (int i = 0; i < configChildren.getLength(); i++) {
			if ("host".equals(configChildren.item(i).getNodeName())) {
				if (topLevelHost != null) {
					throw new LDAPException(MESSAGES.getString("ldapexception.ldapconfigxmlparser.can.contain.one.toplevel.host"));
				}
				topLevelHost = configChildren.item(i);
			}
		}

		if (topLevelHost != null) {
			return true;
		}
		
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.cfs.ldap.LDAPConfigParser#parse(java.io.File)
	 */
	@Override
	public LDAPConfig parse(File config) throws LDAPException {
		try {
			// The stream from loadConfigurationFileAsStream is handed to parse; that method does
			// not close it.
			return parse(loadConfigurationFileAsStream(config));
		} catch (IOException e) {
			throw new LDAPException(MESSAGES.getString("log.severe.ldapconfigxmlparser.reading.file", new Object[] {config, e.getMessage()}));
		}
	}

	/**
	 * Get the string value that is contained within a specified node. This method take in the
	 * attribute name and returns its contents as a String object. 
	 * 
	 * @param attribute - the name of the P/V pair for which the contents are wanted
	 * @param node - the xml node in which to search for the attribute name.
	 * @return
	 */
	protected String getStringFromNode(String attribute, Node node) {
		Element elem = (Element) node;
		String result = null;
		try {
			NodeList list = elem.getElementsByTagName(attribute);

			Element tagElem = (Element) list.item(0);
			NodeList childNodes = tagElem.getChildNodes();
			result = childNodes.item(0).getNodeValue();
			return result;
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Get the attribute string value that falls inside the specified node
	 * 
	 * @param attribute - the name of the P/V pair which has the attribute for which the contents are wanted
	 * @param node - the xml node in which to search for the attribute name.
	 * @return
	 */
	protected String getStringAttributeFromNode(String attribute, Node node) {
		// Null when the node has no attributes or lacks the named one.
		try {
			NamedNodeMap map = node.getAttributes();
			Node displayNode = map.getNamedItem(attribute);

			return displayNode.getNodeValue();
		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Get the outputs from the specified node. Each <output> element inside the <outputs>
	 * element becomes an LDAPOutput built from its get and pass values and its attribute.
	 * 
	 * @param node - Node from which we are parsing the outputs
	 * @return List<LDAPOutput> - a list of output objects, or null if there are none
	 */
	protected List<LDAPOutput> getOutputsFromNode(Node node) {
		List<LDAPOutput> results = new ArrayList<LDAPOutput>();
		try {
			// Get the outputs node
			NodeList containerList = ((Element) node).getElementsByTagName("outputs");
			Node containerNode = containerList.item(0);

			// Get the output nodes
			NodeList outputsList = ((Element) containerNode).getElementsByTagName("output");
			if (outputsList.getLength() == 0) {
				return null;
			}
			for (int i = 0; i < outputsList.getLength(); i++) {
				Node outputNode = outputsList.item(i);
				String get = getStringFromNode("get", outputNode);
				String pass = getStringFromNode("pass", outputNode);
				String attribute = getStringAttributeFromNode("attribute", outputNode);

				LDAPOutput output = new LDAPOutput(get, pass, attribute);
				results.add(output);
			}

			return results;

		} catch (NullPointerException e) {
			return null;
		}
	}

	/**
	 * Opens an input stream on the given config file.
	 * 
	 * @param filePath
	 * @return InputStream
	 * @throws IOException
	 */
	protected InputStream loadConfigurationFileAsStream(File filePath) throws IOException {
		Log.getInstance().fine("Reading configuration file: " + filePath);
		try {
			return new FileInputStream(filePath);
		} catch (IOException e) {
			Log.getInstance().severe(
					MESSAGES.getDetailedMessage("log.severe.ldapconfigxmlparser.reading.file", new Object[] { filePath, e }));
			throw e;
		}
	}

	/**
	 * Get the string value for an attribute field that falls inside element tags
	 * 
	 * @param element - tag that surrounds the field needed
	 * @param elementAttribute - attribute for which the value is being retrieved
	 * @param node - node that contains the element
	 * @return
	 */
	protected String getAttributeStringFromNode(String element, String elementAttribute, Node node) {
		Element elem = (Element) node;
		String result = null;
		try {
			NodeList list = elem.getElementsByTagName(element);

			Element tagElem = (Element) list.item(0);

			NamedNodeMap map = tagElem.getAttributes();
			Node displayNode = map.getNamedItem(elementAttribute);
			if (displayNode == null) {
				return null;
			}
			result = displayNode.getNodeValue();

			return result;
		} catch (NullPointerException e) {
			return null;
		}

	}

	/**
	 * Set the DN password in the DOM.
	 * 
	 * @param password
	 */
	public Boolean updateDNPassword(String password) {
		NodeList authdns = doc.getElementsByTagName("authDN");
		Element authdn = null;
		for (int i = 0; i < authdns.getLength(); i++) {
			authdn = (Element) authdns.item(i);
			NodeList childNodes = authdn.getChildNodes();
			if (childNodes.item(0).getNodeValue().equals("{LDAP_SEARCH_DN}")) {
				break;
			}
			NamedNodeMap map = authdn.getAttributes();
			Node passwordNode = map.getNamedItem("password");
			if (passwordNode != null) {
				passwordNode.setNodeValue(password);
				return true;
			}
		}
		return false;
	}

	/**
	 * Set and save the DN password in the ldap.xml file.
	 * 
	 * @param password
	 */
	public Boolean saveDNPassword(String password) throws LDAPException {
		// The file is written only when a password attribute was actually changed.
		if(updateDNPassword(password)) {
			// save the file
			saveXMLFile();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Return the password for the search DN.
	 */
	public String getDNPassword() {
		NodeList authdns = doc.getElementsByTagName("authDN");
		Element authdn = null;
		for (int i = 0; i < authdns.getLength(); i++) {
			authdn = (Element) authdns.item(i);
			NodeList childNodes = authdn.getChildNodes();
			if (childNodes.item(0).getNodeValue().equals("{LDAP_SEARCH_DN}")) {
				break;
			}
			NamedNodeMap map = authdn.getAttributes();
			Node passwordNode = map.getNamedItem("password");
			if (passwordNode != null) {
				return passwordNode.getNodeValue();
			}
		}
		return null;
	}

	/**
	 * Write the string representation of the DOM out to the ldap.xml file.
	 */
	public void saveXMLFile() throws LDAPException {
		File oldLdapXMLFile = new File(ldapXMLFileName);
		if (oldLdapXMLFile.exists()) {
			oldLdapXMLFile.delete();
		}
		oldLdapXMLFile = null;
		// The target is the path built in the constructor.
		saveXMLFile(ldapXMLFileName);
	}

	
	/**
	 * Create a backup of the XML file from the in-memory DOM. The backup is
	 * written next to the file with the extension .backup.
	 * 
	 * @throws LDAPException
	 */
	public void createBackupFile() throws LDAPException {
		// The backup is serialized from the in-memory DOM, not copied from disk. With ldap.xml it
		// becomes ldap.xml.backup.
		if (doc == null || rootElement == null) {
			throw new LDAPException(MESSAGES.getString("log.severe.ldapconfigxmlparser.reading.file"));
		}
		String backupFileName = ldapXMLFileName + ".backup";
		File oldLdapXMLFileBackup = new File(backupFileName);
		if (oldLdapXMLFileBackup.exists()) {
			oldLdapXMLFileBackup.delete();
		}
		oldLdapXMLFileBackup = null;
		saveXMLFile(backupFileName);
	}

	/**
	 * Write the string representation of the DOM out to a file of the given name.
	 */
	public void saveXMLFile(String fileName) throws LDAPException {
		// Requires a DOM loaded through setXMLResource.
		if (doc == null || rootElement == null) {
			throw new LDAPException(MESSAGES.getString("log.severe.ldapconfigxmlparser.reading.file"));
		}
		FileOutputStream os = null;
		try {
			rootElement.normalize();
			TransformerFactory transFactory = TransformerFactory.newInstance();
			// These indent settings are implementation-specific. TransformerFactory.setAttribute
			// throws IllegalArgumentException when an implementation does not recognize the
			// attribute.
			transFactory.setAttribute("indent-number", new Integer(2));
			Transformer transformer = transFactory.newTransformer();
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			// Bytes are written to a FileOutputStream, so this setting decides both the declared
			// and the actual file encoding.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			File ldapXMLFile = new File(fileName);
			os = new FileOutputStream(ldapXMLFile);
			StreamResult result = new StreamResult(os);
			// Only the root element is serialized.
			DOMSource source = new DOMSource(rootElement);
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			throw new LDAPException(Messages.getInstance().getString(
					"ldap.config.parser.resource.write.error", new Object[] { this.rootElement }));
		} catch (TransformerException e) {
			throw new LDAPException(Messages.getInstance().getString(
					"ldap.config.parser.resource.write.error", new Object[] { e }));
		} catch (FileNotFoundException e) {
			throw new LDAPException(Messages.getInstance().getString(
					"ldap.config.parser.resource.write.error", new Object[] { e }));
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				throw new LDAPException(Messages.getInstance().getString(
						"ldap.config.parser.resource.write.error", new Object[] { e }));
			}
		}
	}

	/**
	 * Get the string representation of the DOM.
	 */
	public String getXMLString() throws LDAPException {
		if (doc == null || rootElement == null) {
			throw new LDAPException(MESSAGES.getString("log.severe.ldapconfigxmlparser.reading.file"));
		}
		StringWriter sw = new StringWriter();
		try {
			rootElement.normalize();
			TransformerFactory transFactory = TransformerFactory.newInstance();
			transFactory.setAttribute("indent-number", new Integer(2));
			Transformer transformer = transFactory.newTransformer();
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			// Writing to a character stream, this only affects the encoding named in the XML
			// declaration.
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(sw);
			DOMSource source = new DOMSource(rootElement);
			transformer.transform(source, result);
		} catch (TransformerConfigurationException e) {
			throw new LDAPException(Messages.getInstance().getString(
					"ldap.config.parser.resource.string.error", new Object[] { this.rootElement }));
		} catch (TransformerException e) {
			throw new LDAPException(Messages.getInstance().getString(
					"ldap.config.parser.resource.string.error", new Object[] { e }));
		}
		return sw.toString();
	}
}
