/*
 * Builds the inventory request by passing the generic request builder the template name
 * inventoryRequest.json and a replacement that fills the DISPLAY_NAME placeholder with the given
 * name.
 */
package com.ibm.cfs.director.v62x.base.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.Replacement;

public class InventoryRequestJSON extends GenericRequestJSON {

	protected static final String REQUEST_FILE = "inventoryRequest.json";
	
	protected static final String DISPLAY_SUB = "DISPLAY_NAME";
	
	public InventoryRequestJSON(String displayName) {
		super(REQUEST_FILE, InventoryRequestJSON.class, new Replacement(DISPLAY_SUB, displayName));
	}
}
