/*
 * Describes each JSON value kind the package handles and converts arbitrary Java values into that
 * kind. Each constant owns a JSONTypeCoercer with no fields, and asType picks the coercer method
 * that matches the constant. defaultedValue falls back to defaultValue when that conversion
 * throws. The static helpers narrow, toJSON4J, toValue and isNull borrow the OBJECT or NULL
 * constant's coercer, since the coercer's results depend only on the argument. coerce maps values
 * to the package's own representations, and coerceToJSON4J goes on to the com.ibm.json.java forms.
 */
package com.ibm.cfs.json;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public enum JSONType {
	/**
	 * The string is what toString returns; NULL carries none, so NULL.toString() returns null.
	 */
	BOOLEAN("Boolean"), INT("Integer"), DOUBLE("Double"), LONG("Long"), STRING("String"), OBJECT(JSONObject.CLASS_NAME), ARRAY(JSONArray.CLASS_NAME), NULL(null);

	private String type;
	private JSONTypeCoercer coercer;

	JSONType(String type) {
		this.type = type;
		// Every constant gets its own coercer instance, but none keeps state between calls.
		this.coercer = new JSONTypeCoercer();
	}

	@Override
	public String toString() {
		return type;
	}

	/**
	 * Gives a neutral value per kind: false, 0, 0L, the empty string, and NaN for DOUBLE; OBJECT,
	 * ARRAY and NULL fall to the default branch and yield null.
	 */
	@SuppressWarnings("boxing")
	public Object defaultValue() {
		Object defaultValue = null;
		switch (this) {
		case BOOLEAN:
			defaultValue = new Boolean(false);
			break;
		case INT:
			defaultValue = new Integer(0);
			break;
		case DOUBLE:
			defaultValue = Double.NaN;
			break;
		case LONG:
			defaultValue = new Long(0);
			break;
		case STRING:
			defaultValue = "";
			break;
		default:
			break;
		}
		return defaultValue;
	}

	/**
	 * Throws JSONException when the value is null or cannot be converted; NULL ignores the value
	 * and always returns the JSONObject.NULL marker.
	 */
	Object asType(Object value) throws JSONException {
		switch (this) {
		case BOOLEAN:
			return coercer.asBoolean(value);
		case INT:
			return coercer.asInteger(value);
		case DOUBLE:
			return coercer.asDouble(value);
		case LONG:
			return coercer.asLong(value);
		case STRING:
			return coercer.asString(value);
		case OBJECT:
			return coercer.asJSONObject(value);
		case ARRAY:
			return coercer.asJSONArray(value);
		case NULL:
			return JSONObject.NULL;
		default:
			throw JSONException.newUnsupportedTypeException(value);
		}
	}

	/**
	 * Example: INT with "abc" fails Integer.valueOf, the coercer throws, and 0 from defaultValue
	 * is returned instead.
	 */
	Object defaultedValue(Object value) {
		try {
			return asType(value);
		} catch (JSONException e) {
			return defaultValue();
		}
	}

	static Number narrow(Number number) throws JSONException {
		return OBJECT.coercer.narrowNumber(number);
	}

	static Object toJSON4J(Object value) throws JSONException {
		return OBJECT.coercer.coerceToJSON4J(value);
	}

	static Object toValue(Object value) throws JSONException {
		return OBJECT.coercer.coerce(value);
	}

	static boolean isNull(Object value) {
		return NULL.coercer.isNull(value);
	}

	private boolean isArray(Object value) {
		// Only Java arrays, including primitive ones, count here; collections and JSONArray do
		// not.
		return (value == null) ? false : (value.getClass().isArray());
	}

	/**
	 * Non-static inner class, so its methods can call the enclosing constant's isArray.
	 */
	private class JSONTypeCoercer {
		private void assertNotNull(Object value, JSONType type) throws JSONException {
			if (value == null)
				throw JSONException.newInvalidValueException(value, type);
		}

		private Boolean asBoolean(Object value) throws JSONException {
			assertNotNull(value, JSONType.BOOLEAN);
			if (value instanceof Boolean)
				return (Boolean) value;
			// Non-Boolean values are compared through their string form, ignoring case, so "TRUE"
			// gives TRUE while "yes" throws.
			String stringValue = asString(value);
			if (Boolean.TRUE.toString().equalsIgnoreCase(stringValue)) {
				return Boolean.TRUE;
			} else if (Boolean.FALSE.toString().equalsIgnoreCase(stringValue)) {
				return Boolean.FALSE;
			}
			throw JSONException.newInvalidValueException(value, JSONType.BOOLEAN);
		}

		private String asString(Object value) throws JSONException {
			assertNotNull(value, JSONType.STRING);
			if (value instanceof String)
				return (String) value;
			return value.toString();
		}

		private Double asDouble(Object value) throws JSONException {
			assertNotNull(value, JSONType.DOUBLE);
			if (value instanceof Double)
				return (Double) value;
			if (value instanceof Number)
				return ((Number) value).doubleValue();
			try {
				return Double.valueOf(asString(value));
			} catch (Exception ignored) {
			}
			throw JSONException.newInvalidValueException(value, JSONType.DOUBLE);
		}

		private Integer asInteger(Object value) throws JSONException {
			assertNotNull(value, JSONType.INT);
			if (value instanceof Integer)
				return (Integer) value;
			// Other numbers are truncated, e.g. Double 2.9 gives 2, whereas the string "2.9" fails
			// Integer.valueOf and throws.
			if (value instanceof Number)
				return ((Number) value).intValue();
			try {
				return Integer.valueOf(asString(value));
			} catch (Exception ignored) {
			}
			throw JSONException.newInvalidValueException(value, JSONType.INT);
		}

		private Long asLong(Object value) throws JSONException {
			assertNotNull(value, JSONType.LONG);
			if (value instanceof Long)
				return (Long) value;
			if (value instanceof Number)
				return ((Number) value).longValue();
			try {
				return Long.valueOf(asString(value));
			} catch (Exception ignored) {
			}
			throw JSONException.newInvalidValueException(value, JSONType.LONG);
		}

		private JSONArray asJSONArray(Object value) throws JSONException {
			assertNotNull(value, JSONType.ARRAY);
			if (value instanceof JSONArray)
				return (JSONArray) value;
			if (value instanceof com.ibm.json.java.JSONArray)
				return new JSONArray((com.ibm.json.java.JSONArray) value);
			// Java arrays are copied element by element via reflection, so an int[] becomes a
			// JSONArray of boxed Integer values.
			if (isArray(value)) {
				JSONArray json = new JSONArray();
				for (int i = 0; i < Array.getLength(value); i++) {
					json.put(Array.get(value, i));
				}
				return json;
			}
			throw JSONException.newInvalidValueException(value, JSONType.ARRAY);
		}

		private JSONObject asJSONObject(Object value) throws JSONException {
			assertNotNull(value, JSONType.OBJECT);
			if (value instanceof JSONObject) {
				return (JSONObject) value;
			}
			if (value instanceof com.ibm.json.java.JSONObject)
				return new JSONObject((com.ibm.json.java.JSONObject) value);
			throw JSONException.newInvalidValueException(value, JSONType.OBJECT);
		}

		private boolean isNull(Object value) {
			// Accepts all three null forms the package uses: the NULL constant, the
			// JSONObject.NULL marker and Java null.
			return value == JSONType.NULL || value == JSONObject.NULL || value == null;
		}

		/*
		 * Use best guess attempt at narrowing to what a user would expect. Only returning doubles for values that have
		 * a minimal chance of having been meant to be doubles. For larger values fallback to long.
		 */
		private Number narrowNumber(Number number) throws JSONException {
			// Double.toString of a finite value always contains a dot (3.0 prints "3.0"), so such
			// Doubles stay Double; NaN, infinities and non-Double numbers continue below.
			if (number instanceof Double && (number.toString() + "").contains(".")) { //$NON-NLS-1$ //$NON-NLS-2$
				return asDouble(number);
			}
			double val = asDouble(number);
			// Bounds are exclusive: Long 5 gives Integer 5, Long 3000000000 exceeds
			// Integer.MAX_VALUE and becomes Long, and Integer.MAX_VALUE itself also becomes Long.
			if (val > Integer.MIN_VALUE && val < Integer.MAX_VALUE)
				return asInteger(number);
			if (val > Long.MIN_VALUE && val < Long.MAX_VALUE)
				return asLong(number);
			return new Double(val);
		}

		private Object coerceToJSON4J(Object value) throws JSONException {
			Object obj = coerce(value);
			if (obj instanceof JSONObject) {
				return ((JSONObject) obj).toJSON4J();
			}
			if (obj instanceof JSONArray) {
				return ((JSONArray) obj).toJSON4J();
			}
			// Both null markers become Java null for the JSON4J side.
			if (obj == JSONType.NULL || obj == JSONObject.NULL)
				return null;
			return obj;
		}

		private Object coerce(Object value) throws JSONException {
			// Number subclasses other than Integer, Long and Double skip all the later branches
			// and reach asString, so Float 1.5f becomes the string "1.5".
			if (value instanceof Number) {
				if (value instanceof Integer) {
					return value; // return as-is
				} else if (value instanceof Long) {
					return value; // return as-is;
				} else if (value instanceof Double) {
					return value; // return as-is
				}
			} else if (value instanceof Boolean) {
				return asBoolean(value);
			} else if (value instanceof String) {
				return asString(value);
			} else if (value instanceof JSONObject) {
				return value; // return as-is
			} else if (value instanceof JSONArray) {
				return value; // return as-is
			} else if (value == JSONType.NULL) {
				return JSONObject.NULL;
			} else if (value == JSONObject.NULL) {
				return value; // return as-is
			} else if (value instanceof com.ibm.json.java.JSONObject) {
				return new JSONObject((com.ibm.json.java.JSONObject) value);
			} else if (value instanceof com.ibm.json.java.JSONArray) {
				return new JSONArray((com.ibm.json.java.JSONArray) value);
			} else if (value == null) {
				// Java null maps to the JSONObject.NULL marker, just as the NULL constant does
				// above.
				return JSONObject.NULL;
			} else if (value instanceof JSONType) {
				// A JSONType passed as a value stands for that kind's default, e.g. INT gives 0
				// and OBJECT gives null.
				return ((JSONType) value).defaultValue();
			} else if (isArray(value)) {
				return new JSONArray(value);
			} else if (value instanceof Map) {
				return new JSONObject((Map<?, ?>) value);
			} else if (value instanceof Collection<?>) {
				return new JSONArray((Collection<?>) value);
			}
			// Any other value is kept as its toString text.
			return asString(value);
		}
	}
}
