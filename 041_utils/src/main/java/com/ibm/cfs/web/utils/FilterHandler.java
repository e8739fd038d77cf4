/*
 * Defines how a servlet filter is set up from a property map and servlet config, then exposed.
 */
package com.ibm.cfs.web.utils;

import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.ServletConfig;

public interface FilterHandler {
	
	public void init(Map<String, String> properties, ServletConfig config) throws Exception;

	public Filter getFilter();

}
