/*
 * Stand-in for the JSON4J library's array type (com.ibm.json.java), which no registry serves here.
 * Only what com.ibm.cfs.json.JSONType uses: a list of plain values.
 */
package com.ibm.json.java;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {
	private static final long serialVersionUID = 1L;
}
