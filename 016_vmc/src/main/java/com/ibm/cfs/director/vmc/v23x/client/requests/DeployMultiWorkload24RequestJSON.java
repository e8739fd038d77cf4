/*
 * Builds a multi-workload deploy request. The appliance and target OIDs fill slots in the outer
 * template. Each customization set is rendered through its own customization.json template by the
 * inner class. The rendered sets are joined with ",\n" and placed as ready-made text into the
 * outer CUSTOMIZATION_PROPERTIES slot.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.io.Replacement;

import java.util.Iterator;
import java.util.List;

public class DeployMultiWorkload24RequestJSON extends GenericRequestJSON {
	private static final String REQUEST_FILE = "deployMultiWorkload24Request.json";
	private static final String VA_OID = "VA_OID";
	private static final String TARGET_OID = "TARGET_OID";
	private static final String VA_PROPERTIES = "CUSTOMIZATION_PROPERTIES";
	
	public DeployMultiWorkload24RequestJSON() {
		super(REQUEST_FILE, DeployMultiWorkload24RequestJSON.class);
	}
	
	public DeployMultiWorkload24RequestJSON(String imageId, String targetId, List<MultivaluedProperties> customizationList) {
		this();
		
		setVirtualApplianceOID(imageId);
		setTargetOID(targetId);
		
		// replace the inner customizations
		
		StringBuilder sb = new StringBuilder();
		// The separator goes only between items: sets A, B and C give "A,\nB,\nC", and an empty
		// list gives an empty string.
		for(Iterator<MultivaluedProperties> it=customizationList.iterator(); it.hasNext();) {
			MultivaluedProperties customization = it.next();
			GenericRequestJSON customizationJson = new CustomizationJSON(customization);
			sb.append(customizationJson.toJSONString());
			if(it.hasNext()) sb.append(",\n");
		}
		setCustomizationSets(sb.toString());
	}
	
	/**
	 * Each instance loads its own copy of customization.json, so every set renders independently
	 * of the others.
	 */
	private class CustomizationJSON extends GenericRequestJSON {
		private static final String CUSTOMIZATION_FILE = "customization.json";
		private static final String CUSTOMIZATION_PROP = "CUSTOMIZATION_PROPERTIES";
		
		public CustomizationJSON() {
			super(CUSTOMIZATION_FILE, CustomizationJSON.class);
		}
		
		public CustomizationJSON(MultivaluedProperties customization) {
			this();
			addPropertiesReplacement(CUSTOMIZATION_PROP, customization);
		}
	}
	
	/**
	 * Uses a plain Replacement rather than addPropertiesReplacement, because the text is already
	 * rendered JSON from toJSONString.
	 */
	private boolean setCustomizationSets(String customizationSets) {
		return addReplacement(new Replacement(VA_PROPERTIES, customizationSets));
	}
	
	private boolean setVirtualApplianceOID(String oid) {
		return addReplacement(new Replacement(VA_OID, oid));
	}
	
	private boolean setTargetOID(String oid) {
		return addReplacement(new Replacement(TARGET_OID, oid));
	}
}
