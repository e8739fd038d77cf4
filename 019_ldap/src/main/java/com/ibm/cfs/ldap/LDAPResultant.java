/*
 * Collects attribute name/value pairs and an authenticated flag for one login, where the flag
 * starts true until setAuthenticated changes it.
 */
package com.ibm.cfs.ldap;

import java.util.HashMap;
import java.util.Map;

/**
 * POJO to encapsulate propagatable LDAP login data gathered during an
 * authentication.
 */
public class LDAPResultant {
	protected Map<String, String> attributes = new HashMap<String, String>();
	protected boolean authenticated = true;

	public LDAPResultant() {
	}

	public void setAttribute(String attribute, String value) {
		attributes.put(attribute, value);
	}

	/**
	 * Returns the backing map itself, so a caller's edits change this result.
	 */
	public Map<String, String> getAttributes() {
		return attributes;
	}

	public String getAttribute(String attribName) {
		String attrib = null;
		attrib = attributes.get(attribName);
		// Missing keys and whitespace-only values such as "  " both give null, though
		// getAttributes still holds the blank entries.
		if (attrib == null || attrib.trim().length() == 0) {
			return null;
		} else {
			return attrib;
		}
	}

	public void setAuthenticated(boolean isAuthenticated) {
		authenticated = isAuthenticated;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	@Override
	public String toString() {
		String rep = super.toString() + "\n";
		rep += "Authenticated : " + isAuthenticated() + "\n";
		rep += "Attributes : " + getAttributes();
		return rep;
	}
}
