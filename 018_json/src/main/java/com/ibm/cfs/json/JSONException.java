package com.ibm.cfs.json;

/**
 * Thrown when JSON text cannot be parsed, a value is missing, or a value cannot be read as the
 * asked type.
 */
public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	static JSONException newInvalidValueException(Object value, JSONType type) {
		return new JSONException("Value " + value + " is not a valid " + type + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	static JSONException newUnsupportedTypeException(Object value) {
		return new JSONException("Unsupported type: " + (value == null ? null : value.getClass().getName())); //$NON-NLS-1$
	}
}
