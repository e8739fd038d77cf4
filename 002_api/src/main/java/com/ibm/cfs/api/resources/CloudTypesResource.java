package com.ibm.cfs.api.resources;

import java.util.List;
import java.util.Map;

/**
 * CloudTypesResource wraps a map of string keys to lists of strings,
 * such as product info and supported cloud types.
 */
public class CloudTypesResource extends Resource<Map<String, List<String>>> {

	public CloudTypesResource(Map<String, List<String>> product) {
		super(product);
	}

	/**
	 * Like the other map wrappers here, every instance reports the same empty id.
	 */
	@Override
	public String getId() {
		return "";
	}
}
