package com.ibm.cfs.rest.client.io;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Provides an interface for looking up a JSON file and providing
 * special run-time operations to make it unique to the users needs.
 * Each JSON request can be provided replacement objects, which are
 * Replacement String values in the request, which can be overriden at
 * run-time.
 */
public class JSONRequestBody {

	/**
	 * Applied in insertion order by toJSONString. A value that itself contains a later $key$ token
	 * gets substituted again.
	 */
	protected Collection<Replacement> replacements;
	protected String requestFile;
	private Class<?> clazz;

	public JSONRequestBody(String jsonFile, Class<?> clazz) {
		// Paths are made absolute so Class.getResourceAsStream resolves them from the classpath
		// root, not from clazz's package.
		if (!jsonFile.startsWith("/")) {
			jsonFile = "/" + jsonFile;
		}

		this.requestFile = jsonFile;
		this.clazz = clazz;
		replacements = new ArrayList<Replacement>();
	}

	public JSONRequestBody(String jsonFile, Class<?> clazz, Collection<Replacement> subs) {
		this(jsonFile, clazz);
		replacements.addAll(subs);
	}

	public JSONRequestBody(String jsonFile, Class<?> clazz, Replacement... subs) {
		this(jsonFile, clazz);

		// Null or empty varargs leave the replacement list empty.
		if (subs == null || subs.length <= 0) {
			return;
		}

		for (int i = 0; i < subs.length; i++) {
			this.addReplacement(subs[i]);
		}
	}

	public void addReplacements(Collection<Replacement> subs) {
		for (Replacement r : subs) {
			this.addReplacement(r);
		}
	}

	public boolean addReplacement(Replacement sub) {
		// An entry already present is not added again, and false is returned.
		if (!replacements.contains(sub)) {
			return this.replacements.add(sub);
		}
		return false;
	}

	/**
	 * Adds a replacement which is assumed to be either Raw String JSON (an
	 * object), a collection (of JSON objects), or a fixed String value.
	 *
	 * @param sub
	 * @param removeExisting whether a replacement with the same key is removed first
	 * @return true if the replacement was added
	 */
	public boolean addReplacement(Replacement sub, boolean removeExisting) {
		// Only the first replacement with the same key is removed before adding.
		if (removeExisting) {
			Replacement existing = this.getReplacementByName(sub.getKey());
			if (existing != null) {
				replacements.remove(existing);
			}
		}
		return this.addReplacement(sub);
	}

	public boolean addPropertiesReplacement(String replacementName, Properties replacementProps) {
		MultivaluedProperties props = new MultivaluedProperties(replacementProps);
		return addPropertiesReplacement(replacementName, props);
	}

	public boolean addArrayReplacement(String replacementName, List<String> replacementStrings) {
		// An empty list becomes the literal "[]".
		if (replacementStrings.isEmpty()) {
			return addReplacement(new Replacement(replacementName, "[]"), true);
		}

		StringBuilder buffer = new StringBuilder();

		buffer.append("[");
		int i = 0;
		// Every element except the last gets a trailing comma, and the last is appended after the
		// loop. For example, [a, b] gives ["a","b"].
		for (i = 0; i < replacementStrings.size() - 1; i++) { /* Get to the 'near' end */
			String string = replacementStrings.get(i);
			buffer.append(RequestUtils.encloseString(string, "\""));
			buffer.append(",");
		}

		String string = replacementStrings.get(i);
		buffer.append(RequestUtils.encloseString(string, "\""));
		buffer.append("]");

		return addReplacement(new Replacement(replacementName, buffer.toString()), true);
	}

	public boolean addPropertiesReplacement(String replacementName, MultivaluedProperties replacementProps) {
		// An empty set gives an empty string, not "{}".
		if (replacementProps.isEmpty()) {
			return addReplacement(new Replacement(replacementName, ""), true);
		}

		Enumeration<Object> keys = replacementProps.keys();

		StringBuilder buffer = new StringBuilder();
		// Each value becomes {"name":"k","value":"v"}, and key order follows Hashtable
		// enumeration. For example, k mapped to [v1, v2] gives {"name":"k","value":"v1"},\n
		// {"name":"k","value":"v2"}. This is a comma-separated run of objects, not an array.
		buffer.append("{");

		Iterator<Object> vals;
		Object val;
		String key;
		while (keys.hasMoreElements()) { /* Loop through the keys */
			key = (String) keys.nextElement();
			vals = replacementProps.getList(key).iterator(); /* Loop through the values */

			while (vals.hasNext()) {
				val = vals.next();
				buffer.append(RequestUtils.encloseString("name", "\"") + ":" + RequestUtils.encloseString(key, "\""));
				buffer.append(",");
				buffer.append(RequestUtils.encloseString("value", "\"") + ":"
						+ RequestUtils.encloseString(val.toString(), "\""));

				if (vals.hasNext()) {
					buffer.append("},\n    {");
				}
			}

			if (keys.hasMoreElements()) { /* Increment to next key */
				buffer.append("},\n    {");
			}
		}
		buffer.append("}");

		return addReplacement(new Replacement(replacementName, buffer.toString()), true);
	}

	public Replacement getReplacementByName(String name) {
		for (Replacement r : this.replacements) {
			if (r.getKey().equals(name)) {
				return r;
			}
		}
		return null;
	}

	public String getReplacementValue(String name) {
		Replacement existing = this.getReplacementByName(name);
		if (existing != null) {
			return existing.getValue();
		}
		return null;
	}

	public String toJSONString() {
		String content = RequestUtils.getFileAsString(this.requestFile, clazz);

		// A missing template gives "" after a message on stderr, never null.
		if (content == null) {
			System.err.println("Can't find request JSON: " + this.requestFile);
			return "";
		}

		for (Replacement replacement : replacements) {
			content = RequestUtils.replaceSubstitution(content, replacement.getKey(), replacement.getValue());
		}

		return content;
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
