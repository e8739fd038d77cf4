/*
 * Serializes objects and arrays recursively, reading JSONObject.map and JSONArray.values directly
 * in their stored order. An indentFactor of 0 gives compact text with no white space. A positive
 * factor puts each member on its own line, indented by the parent's indent plus indentFactor
 * spaces, and puts the closing bracket back at the parent's indent.
 */
package com.ibm.cfs.json;

import java.util.Iterator;
import java.util.Map;

/**
 * Writes JSONObject and JSONArray as JSON text, compact or indented.
 */
class JSONWriter {
	static String write(Object value, int indentFactor) {
		StringBuilder sb = new StringBuilder();
		write(sb, value, indentFactor, 0);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value, int indentFactor, int indent) {
		if (value instanceof JSONObject) {
			Map<String, Object> map = ((JSONObject) value).map();
			sb.append('{');
			Iterator<Map.Entry<String, Object>> entries = map.entrySet().iterator();
			while (entries.hasNext()) {
				Map.Entry<String, Object> entry = entries.next();
				newline(sb, indentFactor, indent + indentFactor);
				quote(sb, entry.getKey());
				// With indentFactor 2, {"a":[1]} becomes "{", a line "  \"a\": [", a line "    1",
				// a line "  ]" and then "}".
				sb.append(indentFactor > 0 ? ": " : ":"); //$NON-NLS-1$ //$NON-NLS-2$
				write(sb, entry.getValue(), indentFactor, indent + indentFactor);
				if (entries.hasNext())
					sb.append(',');
			}
			// An empty object prints as "{}" with no line break; arrays use the same rule through
			// the any flag.
			if (!map.isEmpty())
				newline(sb, indentFactor, indent);
			sb.append('}');
		} else if (value instanceof JSONArray) {
			Iterator<Object> values = ((JSONArray) value).values().iterator();
			sb.append('[');
			boolean any = values.hasNext();
			while (values.hasNext()) {
				newline(sb, indentFactor, indent + indentFactor);
				write(sb, values.next(), indentFactor, indent + indentFactor);
				if (values.hasNext())
					sb.append(',');
			}
			if (any)
				newline(sb, indentFactor, indent);
			sb.append(']');
		} else if (value instanceof Double && (((Double) value).isNaN() || ((Double) value).isInfinite())) {
			sb.append("null"); //$NON-NLS-1$
		} else if (value instanceof Number || value instanceof Boolean || JSONType.isNull(value)) {
			sb.append(String.valueOf(value));
		} else {
			// Everything else, strings included, is written as the quoted text of its toString.
			quote(sb, value.toString());
		}
	}

	private static void newline(StringBuilder sb, int indentFactor, int indent) {
		if (indentFactor > 0) {
			sb.append('\n');
			for (int i = 0; i < indent; i++)
				sb.append(' ');
		}
	}

	private static void quote(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				sb.append("\\\""); //$NON-NLS-1$
				break;
			case '\\':
				sb.append("\\\\"); //$NON-NLS-1$
				break;
			case '\n':
				sb.append("\\n"); //$NON-NLS-1$
				break;
			case '\r':
				sb.append("\\r"); //$NON-NLS-1$
				break;
			case '\t':
				sb.append("\\t"); //$NON-NLS-1$
				break;
			case '\b':
				sb.append("\\b"); //$NON-NLS-1$
				break;
			case '\f':
				sb.append("\\f"); //$NON-NLS-1$
				break;
			default:
				if (c < ' ')
					sb.append(String.format("\\u%04x", (int) c)); //$NON-NLS-1$
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}
}
