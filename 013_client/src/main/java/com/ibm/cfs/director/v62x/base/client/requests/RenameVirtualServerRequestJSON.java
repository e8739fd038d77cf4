package com.ibm.cfs.director.v62x.base.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.Replacement;

/**
 * This class form a proper JSON string to rename the virtual server resource in the 
 * Rename Virtual Server request
 *
 */
public class RenameVirtualServerRequestJSON extends GenericRequestJSON {

	private static final String REQUEST_FILE = "renameVirtualServerRequest.json";
	
	private static final String DISPLAY_SUB = "DISPLAY_NAME";
	
	public RenameVirtualServerRequestJSON(String displayName) {
		// Uses the same DISPLAY_NAME placeholder as the inventory request, but fills the rename
		// template instead.
		super(REQUEST_FILE, RenameVirtualServerRequestJSON.class, new Replacement(DISPLAY_SUB, displayName));
	}
}
