/*
 * Pairs a service name with the URL patterns allowed for it. The list starts empty, getPatterns
 * returns it live, and setPatterns replaces it.
 */
package com.ibm.cfs.core.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The URL patterns allowed for one service of an API.
 */
public class APIRule {
	private String serviceName;
	private List<URLPattern> patterns = new ArrayList<URLPattern>();

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public List<URLPattern> getPatterns() {
		return patterns;
	}

	public void setPatterns(List<URLPattern> patterns) {
		this.patterns = patterns;
	}

	@Override
	public String toString() {
		// Prints the service name followed by the list's own string form.
		return serviceName + " " + patterns;
	}
}
