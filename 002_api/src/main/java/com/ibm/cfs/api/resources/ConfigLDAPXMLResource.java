/*
 * Wraps a ConfigLDAPXML and forwards its XML as a stream and as a string, along with its config
 * file value; getId returns null because there is no id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.ConfigLDAPXML;

import java.io.InputStream;

public class ConfigLDAPXMLResource extends Resource<ConfigLDAPXML>{

	public ConfigLDAPXMLResource(ConfigLDAPXML configLDAPXML) {
		super(configLDAPXML);
	}
	
	@Override
	public String getId() {
		return null;
	}

	public InputStream getXMLInputStream() {
		return baseObject.getXMLInputStream();
	}
	
	public String getXMLString() {
		return baseObject.getXMLString();
	}
	
	public String getConfigFile() {
		return baseObject.getConfigFile();
	}

}
