/*
 * Recursive-descent reader that walks one position, pos, forward through the text. peek skips
 * white space, and skipIf and expect consume a single character. Nested objects and arrays are
 * built by calling the JSONObject(JSONParser) and JSONArray(JSONParser) constructors with this
 * same parser, and those call back into readObject and readArray. depth counts the nesting, so
 * only the outermost value checks for text after it.
 */
package com.ibm.cfs.json;

/**
 * Reads JSON text into JSONObject and JSONArray. Numbers come back narrowed by JSONType.narrow;
 * text after the top-level value is an error.
 */
class JSONParser {
	private final String text;
	private int pos;

	JSONParser(String text) throws JSONException {
		if (text == null)
			throw new JSONException("Null JSON text."); //$NON-NLS-1$
		this.text = text;
	}

	/**
	 * Keys must be quoted strings; values go straight into the map, so a repeated key replaces the
	 * earlier one without any check.
	 */
	void readObject(JSONObject object) throws JSONException {
		expect('{');
		if (!skipIf('}')) {
			do {
				// For example, {a: 1} fails here because 'a' is not '"'.
				if (peek() != '"')
					throw error("Expected a string key"); //$NON-NLS-1$
				String key = readString();
				expect(':');
				object.map().put(key, readValue());
			} while (skipIf(','));
			expect('}');
		}
		end(object);
	}

	void readArray(JSONArray array) throws JSONException {
		expect('[');
		if (!skipIf(']')) {
			do {
				array.values().add(readValue());
			} while (skipIf(','));
			expect(']');
		}
		end(array);
	}

	/** Only the outermost value must end the text. */
	private int depth;

	/**
	 * end runs after every object and array, nested ones too, so only depth 0 may demand the end
	 * of the text; "{\"a\": 1} x" fails here at the 'x'.
	 */
	private void end(Object value) throws JSONException {
		if (depth == 0 && peek() != 0)
			throw error("Unexpected text after the JSON value"); //$NON-NLS-1$
	}

	private Object readValue() throws JSONException {
		char c = peek();
		if (c == '{' || c == '[') {
			// Depth goes up before the nested value is built, so that value's own end call skips
			// the trailing-text check.
			depth++;
			Object value = (c == '{') ? new JSONObject(this) : new JSONArray(this);
			depth--;
			return value;
		}
		if (c == '"')
			return readString();
		// A bare word runs up to a delimiter, white space or the end; with nothing left the word
		// is empty and falls through to the error.
		int start = pos;
		while (pos < text.length() && ",:]}".indexOf(text.charAt(pos)) < 0 && !Character.isWhitespace(text.charAt(pos)))
			pos++;
		String word = text.substring(start, pos);
		if ("true".equals(word)) //$NON-NLS-1$
			return Boolean.TRUE;
		if ("false".equals(word)) //$NON-NLS-1$
			return Boolean.FALSE;
		if ("null".equals(word)) //$NON-NLS-1$
			return JSONObject.NULL;
		try {
			// Integers are narrowed: "2" gives Integer 2, while 3000000000 stays Long; digits
			// beyond the long range throw NumberFormatException and are read as Double.
			if (word.matches("-?\\d+")) { //$NON-NLS-1$
				try {
					return JSONType.narrow(Long.valueOf(word));
				} catch (NumberFormatException tooLong) {
					return Double.valueOf(word);
				}
			}
			// A fraction needs digits after the point, so "1." is rejected, while "1.5" and "2e3"
			// are read as numbers.
			if (word.matches("-?\\d+(\\.\\d+)?([eE][+-]?\\d+)?")) //$NON-NLS-1$
				return JSONType.narrow(Double.valueOf(word));
		} catch (NumberFormatException e) {
			// reported below
		}
		// pos goes back so the error names the start of the bad word; "tru" is reported at its
		// first character.
		pos = start;
		throw error("Unexpected value"); //$NON-NLS-1$
	}

	private String readString() throws JSONException {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			if (pos >= text.length())
				throw error("Unterminated string"); //$NON-NLS-1$
			char c = text.charAt(pos++);
			if (c == '"')
				return sb.toString();
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			if (pos >= text.length())
				throw error("Unterminated string"); //$NON-NLS-1$
			c = text.charAt(pos++);
			switch (c) {
			case 'b':
				sb.append('\b');
				break;
			case 'f':
				sb.append('\f');
				break;
			case 'n':
				sb.append('\n');
				break;
			case 'r':
				sb.append('\r');
				break;
			case 't':
				sb.append('\t');
				break;
			case 'u':
				try {
					sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
				} catch (RuntimeException e) {
					throw error("Illegal escape"); //$NON-NLS-1$
				}
				pos += 4;
				break;
			default:
				// Any other escaped character is kept as itself.
				sb.append(c); // \" \\ \/
			}
		}
	}

	/** Skips white space and gives the next character, or 0 at the end. */
	private char peek() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos)))
			pos++;
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private boolean skipIf(char c) {
		if (peek() != c)
			return false;
		pos++;
		return true;
	}

	private void expect(char c) throws JSONException {
		if (!skipIf(c))
			throw error("Expected '" + c + "'"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The message carries the position and the whole input text.
	 */
	private JSONException error(String message) {
		return new JSONException(message + " at character " + pos + " of " + text); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
