package com.ibm.cfs.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An unordered set of name/value pairs, kept in insertion order. Values are stored as
 * JSONType.toValue gives them: Integer, Long, Double, Boolean, String, JSONObject, JSONArray or
 * NULL. The get methods throw JSONException for a missing or mistyped value; the opt methods give
 * a default instead.
 */
public class JSONObject {
	public static final String CLASS_NAME = "JSONObject"; //$NON-NLS-1$

	/**
	 * The JSON null value. It equals Java null and itself, and prints as "null".
	 */
	public static final Object NULL = new Object() {
		@Override
		public boolean equals(Object other) {
			return other == null || other == this;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public String toString() {
			return "null"; //$NON-NLS-1$
		}
	};

	private final Map<String, Object> map = new LinkedHashMap<String, Object>();

	public JSONObject() {
	}

	/**
	 * Parses JSON object text such as {"a": 1}.
	 */
	public JSONObject(String source) throws JSONException {
		this(new JSONParser(source));
	}

	JSONObject(JSONParser parser) throws JSONException {
		parser.readObject(this);
	}

	/**
	 * Copies the map's entries; keys are turned into strings.
	 */
	public JSONObject(Map<?, ?> map) throws JSONException {
		if (map != null) {
			for (Map.Entry<?, ?> entry : map.entrySet()) {
				put(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
	}

	public JSONObject(com.ibm.json.java.JSONObject json4j) throws JSONException {
		for (Map.Entry<String, Object> entry : json4j.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	public com.ibm.json.java.JSONObject toJSON4J() throws JSONException {
		com.ibm.json.java.JSONObject json4j = new com.ibm.json.java.JSONObject();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			json4j.put(entry.getKey(), JSONType.toJSON4J(entry.getValue()));
		}
		return json4j;
	}

	public int length() {
		return map.size();
	}

	public boolean has(String key) {
		return map.containsKey(key);
	}

	public Iterator<String> keys() {
		return map.keySet().iterator();
	}

	/**
	 * The keys as an array, or null when there are none.
	 */
	public JSONArray names() {
		return map.isEmpty() ? null : new JSONArray(new ArrayList<String>(map.keySet()));
	}

	/**
	 * True when the key is missing or holds JSON null.
	 */
	public boolean isNull(String key) {
		return JSONType.isNull(opt(key));
	}

	/**
	 * Stores the value under key, replacing any earlier one. A null value is stored as NULL.
	 */
	public JSONObject put(String key, Object value) throws JSONException {
		if (key == null)
			throw new JSONException("Null key."); //$NON-NLS-1$
		map.put(key, JSONType.toValue(value));
		return this;
	}

	public JSONObject put(String key, boolean value) throws JSONException {
		return put(key, Boolean.valueOf(value));
	}

	public JSONObject put(String key, int value) throws JSONException {
		return put(key, Integer.valueOf(value));
	}

	public JSONObject put(String key, long value) throws JSONException {
		return put(key, Long.valueOf(value));
	}

	public JSONObject put(String key, double value) throws JSONException {
		return put(key, Double.valueOf(value));
	}

	/**
	 * Puts only when both key and value are non-null.
	 */
	public JSONObject putOpt(String key, Object value) throws JSONException {
		if (key != null && value != null)
			put(key, value);
		return this;
	}

	/**
	 * Like putOpt, but a key that is already present throws.
	 */
	public JSONObject putOnce(String key, Object value) throws JSONException {
		if (key != null && value != null) {
			if (has(key))
				throw new JSONException("Duplicate key \"" + key + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			put(key, value);
		}
		return this;
	}

	/**
	 * Adds the value to the array under key, starting one when the key is missing. A key holding
	 * anything other than an array throws.
	 */
	public JSONObject append(String key, Object value) throws JSONException {
		Object current = opt(key);
		if (current == null) {
			put(key, new JSONArray().put(value));
		} else if (current instanceof JSONArray) {
			((JSONArray) current).put(value);
		} else {
			throw new JSONException("JSONObject[" + key + "] is not a JSONArray."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return this;
	}

	/**
	 * Stores the value under key; a second value turns the entry into an array of both, and an
	 * array entry gets the value added.
	 */
	public JSONObject accumulate(String key, Object value) throws JSONException {
		Object current = opt(key);
		if (current == null) {
			put(key, value instanceof JSONArray ? new JSONArray().put(value) : value);
		} else if (current instanceof JSONArray) {
			((JSONArray) current).put(value);
		} else {
			put(key, new JSONArray().put(current).put(value));
		}
		return this;
	}

	/**
	 * The value under key, or null when it is missing.
	 */
	public Object opt(String key) {
		return key == null ? null : map.get(key);
	}

	public Object get(String key) throws JSONException {
		Object value = opt(key);
		if (value == null)
			throw new JSONException("JSONObject[\"" + key + "\"] not found."); //$NON-NLS-1$ //$NON-NLS-2$
		return value;
	}

	public String getString(String key) throws JSONException {
		return (String) JSONType.STRING.asType(get(key));
	}

	public boolean getBoolean(String key) throws JSONException {
		return ((Boolean) JSONType.BOOLEAN.asType(get(key))).booleanValue();
	}

	public int getInt(String key) throws JSONException {
		return ((Integer) JSONType.INT.asType(get(key))).intValue();
	}

	public long getLong(String key) throws JSONException {
		return ((Long) JSONType.LONG.asType(get(key))).longValue();
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		return (JSONObject) JSONType.OBJECT.asType(get(key));
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		return (JSONArray) JSONType.ARRAY.asType(get(key));
	}

	/**
	 * The value under key read as the type, or defaultValue when it is missing, JSON null or not
	 * of that type.
	 */
	private Object opt(String key, JSONType type, Object defaultValue) {
		Object value = opt(key);
		if (JSONType.isNull(value))
			return defaultValue;
		try {
			return type.asType(value);
		} catch (JSONException e) {
			return defaultValue;
		}
	}

	public String optString(String key) {
		return optString(key, ""); //$NON-NLS-1$
	}

	public String optString(String key, String defaultValue) {
		return (String) opt(key, JSONType.STRING, defaultValue);
	}

	public boolean optBoolean(String key) {
		return optBoolean(key, false);
	}

	public boolean optBoolean(String key, boolean defaultValue) {
		return ((Boolean) opt(key, JSONType.BOOLEAN, Boolean.valueOf(defaultValue))).booleanValue();
	}

	public int optInt(String key) {
		return optInt(key, 0);
	}

	public int optInt(String key, int defaultValue) {
		return ((Integer) opt(key, JSONType.INT, Integer.valueOf(defaultValue))).intValue();
	}

	public long optLong(String key) {
		return ((Long) opt(key, JSONType.LONG, Long.valueOf(0))).longValue();
	}

	public double optDouble(String key) {
		return ((Double) opt(key, JSONType.DOUBLE, Double.valueOf(Double.NaN))).doubleValue();
	}

	public JSONObject optJSONObject(String key) {
		return (JSONObject) opt(key, JSONType.OBJECT, null);
	}

	public JSONArray optJSONArray(String key) {
		return (JSONArray) opt(key, JSONType.ARRAY, null);
	}

	Map<String, Object> map() {
		return map;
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
