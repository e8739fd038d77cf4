/*
 * Stand-in for the JSON4J library's object type (com.ibm.json.java), which no registry serves here.
 * Only what com.ibm.cfs.json.JSONType uses: a map of names to plain values.
 */
package com.ibm.json.java;

import java.util.HashMap;

public class JSONObject extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
