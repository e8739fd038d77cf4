package com.ibm.cfs.core.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * A URL pattern of an API rule and the HTTP methods it allows.
 */
public class URLPattern {
	private String pattern;
	private List<String> allowMethods = new ArrayList<String>();

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public List<String> getAllowMethods() {
		return allowMethods;
	}

	public void setAllowMethods(List<String> allowMethods) {
		this.allowMethods = allowMethods;
	}

	@Override
	public String toString() {
		return pattern + " " + allowMethods;
	}
}
