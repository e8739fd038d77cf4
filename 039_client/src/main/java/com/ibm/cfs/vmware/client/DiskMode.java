/*
 * Lists three disk modes, each carrying the lowercase text that getValue returns.
 */
package com.ibm.cfs.vmware.client;

public enum DiskMode {

	PERSISTENT ("persistent"),
	INDEPENDENT_PERSISTENT ("independent_persistent"),
	INDEPENDENT_NONPERSISTENT ("independent_nonpersistent");
	
	private String text;

	DiskMode(String text) {
		this.text = text;
	}

	public String getValue() {
		return text;
	}	
	
}
