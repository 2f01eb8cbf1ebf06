// Stand-in for IBM Commons (SBT SDK) com.ibm.commons.util.io.json.JsonJavaObject: a JSON object on a map; toString() writes JSON text.
package com.ibm.commons.util.io.json;

import java.lang.reflect.Array;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsonJavaObject extends LinkedHashMap<String, Object> implements JsonObject {

	private static final long serialVersionUID = 1L;

	public Object getJsonProperty(String name) {
		return get(name);
	}

	public Iterator<String> getJsonProperties() {
		return keySet().iterator();
	}

	public void putList(String name, List<Object> list) {
		put(name, list);
	}

	@Override
	public String toString() {
		return toJson(this);
	}

	/** JSON text of a value: maps, JsonObjects, collections, arrays, strings, numbers, booleans; byte[] as base64. */
	public static String toJson(Object value) {
		StringBuilder sb = new StringBuilder();
		write(value, sb);
		return sb.toString();
	}

	private static void write(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof byte[]) {
			string(Base64.getEncoder().encodeToString((byte[]) v), sb);
		} else if (v instanceof Map || v instanceof JsonObject) {
			sb.append('{');
			Iterator<?> keys = v instanceof Map ? ((Map<?, ?>) v).keySet().iterator() : ((JsonObject) v).getJsonProperties();
			for (boolean first = true; keys.hasNext(); first = false) {
				Object k = keys.next();
				if (!first) sb.append(',');
				string(String.valueOf(k), sb);
				sb.append(':');
				write(v instanceof Map ? ((Map<?, ?>) v).get(k) : ((JsonObject) v).getJsonProperty(String.valueOf(k)), sb);
			}
			sb.append('}');
		} else if (v instanceof Collection || v.getClass().isArray()) {
			sb.append('[');
			Object[] items = v instanceof Collection ? ((Collection<?>) v).toArray() : new Object[Array.getLength(v)];
			if (!(v instanceof Collection)) for (int i = 0; i < items.length; i++) items[i] = Array.get(v, i);
			for (int i = 0; i < items.length; i++) {
				if (i > 0) sb.append(',');
				write(items[i], sb);
			}
			sb.append(']');
		} else {
			string(v.toString(), sb);
		}
	}

	private static void string(String s, StringBuilder sb) {
		sb.append('"');
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default:
				if (c < 0x20) sb.append(String.format("\\u%04x", (int) c)); else sb.append(c);
			}
		}
		sb.append('"');
	}
}
