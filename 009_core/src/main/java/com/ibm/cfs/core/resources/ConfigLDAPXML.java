/*
 * Holds LDAP configuration XML text together with a config file name, and exposes the text as a
 * string or as a byte stream.
 */
package com.ibm.cfs.core.resources;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ConfigLDAPXML {

	private String xmlString;
	private String configFile;
	
	public ConfigLDAPXML(String xmlString, String configFile) {
		this.xmlString = xmlString; 
		this.configFile = configFile;
	}

	public InputStream getXMLInputStream() {
		// Each call builds a new stream, encoding the text with the platform default charset.
		return new ByteArrayInputStream(xmlString.getBytes());
	}

	public String getXMLString() {
		return this.xmlString;
	}

	public String getConfigFile() {
		return configFile;
	}
}
