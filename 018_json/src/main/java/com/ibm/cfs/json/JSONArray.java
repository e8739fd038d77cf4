package com.ibm.cfs.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An ordered sequence of JSON values. Values are stored as JSONType.toValue gives them.
 */
public class JSONArray {
	public static final String CLASS_NAME = "JSONArray"; //$NON-NLS-1$

	private final List<Object> values = new ArrayList<Object>();

	public JSONArray() {
	}

	/**
	 * Parses JSON array text such as [1, "a", {}].
	 */
	public JSONArray(String source) throws JSONException {
		this(new JSONParser(source));
	}

	JSONArray(JSONParser parser) throws JSONException {
		parser.readArray(this);
	}

	public JSONArray(Collection<?> collection) {
		if (collection != null) {
			for (Object value : collection) {
				values.add(toValueOrString(value));
			}
		}
	}

	/**
	 * Takes a Java array, primitive or not, element by element.
	 */
	public JSONArray(Object array) throws JSONException {
		if (array == null || !array.getClass().isArray())
			throw JSONException.newInvalidValueException(array, JSONType.ARRAY);
		for (int i = 0; i < Array.getLength(array); i++) {
			values.add(JSONType.toValue(Array.get(array, i)));
		}
	}

	public JSONArray(com.ibm.json.java.JSONArray json4j) throws JSONException {
		for (Object value : json4j) {
			values.add(JSONType.toValue(value));
		}
	}

	public com.ibm.json.java.JSONArray toJSON4J() throws JSONException {
		com.ibm.json.java.JSONArray json4j = new com.ibm.json.java.JSONArray();
		for (Object value : values) {
			json4j.add(JSONType.toJSON4J(value));
		}
		return json4j;
	}

	static Object toValueOrString(Object value) {
		try {
			return JSONType.toValue(value);
		} catch (JSONException e) {
			return String.valueOf(value);
		}
	}

	public int length() {
		return values.size();
	}

	/**
	 * The value at index, or null when the index is out of range.
	 */
	public Object opt(int index) {
		return (index < 0 || index >= values.size()) ? null : values.get(index);
	}

	public Object get(int index) throws JSONException {
		Object value = opt(index);
		if (value == null)
			throw new JSONException("JSONArray[" + index + "] not found."); //$NON-NLS-1$ //$NON-NLS-2$
		return value;
	}

	public String getString(int index) throws JSONException {
		return (String) JSONType.STRING.asType(get(index));
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		return (JSONObject) JSONType.OBJECT.asType(get(index));
	}

	public String optString(int index) {
		Object value = opt(index);
		return JSONType.isNull(value) ? "" : value.toString(); //$NON-NLS-1$
	}

	public JSONObject optJSONObject(int index) {
		return (JSONObject) JSONType.OBJECT.defaultedValue(opt(index));
	}

	/**
	 * Appends a value; null is stored as JSONObject.NULL.
	 */
	public JSONArray put(Object value) {
		values.add(toValueOrString(value));
		return this;
	}

	/**
	 * Sets the value at index, padding with JSONObject.NULL when index is past the end.
	 */
	public JSONArray put(int index, Object value) throws JSONException {
		if (index < 0)
			throw new JSONException("JSONArray[" + index + "] not found."); //$NON-NLS-1$ //$NON-NLS-2$
		while (values.size() <= index) {
			values.add(JSONObject.NULL);
		}
		values.set(index, JSONType.toValue(value));
		return this;
	}

	List<Object> values() {
		return values;
	}

	/**
	 * Compact JSON text.
	 */
	@Override
	public String toString() {
		return JSONWriter.write(this, 0);
	}

	/**
	 * JSON text indented by the given number of spaces per level.
	 */
	public String toString(int indentFactor) {
		return JSONWriter.write(this, indentFactor);
	}
}
