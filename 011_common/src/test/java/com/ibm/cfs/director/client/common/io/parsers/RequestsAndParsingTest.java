/*
 * Tests how request bodies and responses are handled. A GenericRequestJSON fills a JSON template
 * with named replacements and with one object per property value, and the result is read back with
 * JSONObject. GenericJSONParser reads properties, arrays and label/value pairs from a response
 * entity. It leaves non-successful responses unparsed and refuses bad JSON. The helpers that take
 * OIDs from URIs and check IPv4 text are tested as well.
 */
package com.ibm.cfs.director.client.common.io.parsers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.io.Replacement;
import com.ibm.cfs.director.client.common.util.NetUtils;
import com.ibm.cfs.director.client.common.util.RequestUtils;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;

/**
 * Request bodies are rendered from a template with replacements; responses are read back through
 * the generic parser's helpers.
 */
public class RequestsAndParsingTest {

	/**
	 * Wraps the entity in a 200 response, which the parser reads at once and can refuse with a
	 * ParserException.
	 */
	private static GenericJSONParser parser(String entity) throws ParserException {
		return new GenericJSONParser(new Response(200, entity));
	}

	@Test
	public void templateGetsReplacementsAndOneObjectPerPropertyValue() throws Exception {
		// The NAME replacement given to the constructor is displaced by the later one added with
		// true, so the body renders "vm-1".
		GenericRequestJSON request = new GenericRequestJSON("testRequest.json", getClass(), new Replacement("NAME", "old"));
		request.addReplacement(new Replacement("NAME", "vm-1"), true);
		MultivaluedProperties props = new MultivaluedProperties();
		props.put("disk", "hdisk0");
		props.put("disk", "hdisk1");
		props.put("memory", "2048");
		// Three values across two keys give three objects in the "properties" array, one per
		// value, with the two disk values in the order they were put.
		request.addPropertiesReplacement("PROPS", props);

		JSONObject json = new JSONObject(request.toJSONString());
		assertEquals("vm-1", json.getString("name"));
		JSONArray properties = json.getJSONArray("properties");
		assertEquals(3, properties.length());
		int disks = 0;
		for (int i = 0; i < properties.length(); i++) {
			JSONObject p = properties.getJSONObject(i);
			if (p.getString("name").equals("disk")) {
				// The post-increment compares the first disk against hdisk0 and the next against
				// hdisk1, and it also counts them for the check below.
				assertEquals("hdisk" + disks++, p.getString("value"));
			} else {
				assertEquals("2048", p.getString("value"));
			}
		}
		assertEquals(2, disks);

		// Replacing PROPS with empty properties renders an empty array. A template that cannot be
		// found renders an empty string rather than throwing.
		request.addPropertiesReplacement("PROPS", new Properties());
		assertEquals(0, new JSONObject(request.toJSONString()).getJSONArray("properties").length());
		assertEquals("", new GenericRequestJSON("missing.json", getClass()).toJSONString());
	}

	@Test
	public void parserReadsArraysAndKeepsLabelOrder() throws Exception {
		GenericJSONParser parser = parser("{\"id\":\"7\",\"tags\":[\"a\",\"b\"],"
				+ "\"props\":{\"ips\":[\"10.0.0.1\",\"10.0.0.2\"],\"cpu\":\"2\"},"
				+ "\"lv\":[{\"label\":\"z\",\"value\":\"1\"},{\"label\":\"a\",\"value\":\"2\"},3]}");
		// An absent key gives null, and asking for an array where the value is a string gives an
		// empty list, not null.
		assertEquals("7", parser.getProperty("id"));
		assertNull(parser.getProperty("nothing"));
		assertEquals(Arrays.asList("a", "b"), parser.getArrayProperty("tags"));
		assertTrue(parser.getArrayProperty("id").isEmpty());

		// A nested array becomes a String[] value in the Properties, while a plain string stays a
		// string.
		Properties props = parser.collectJSONProperties(parser.getObject("props"));
		assertArrayEquals(new String[] { "10.0.0.1", "10.0.0.2" }, (String[]) props.get("ips"));
		assertEquals("2", props.getProperty("cpu"));
		// Keys keep their input order "z", "a" rather than being sorted, and the bare element 3
		// adds no key.
		assertEquals(Arrays.asList("z", "a"),
				Arrays.asList(parser.collectLabelValueInOrder(parser.getArray("lv"), "label", "value").keySet().toArray()));
	}

	@Test
	public void failedResponseIsNotParsedAndBadJsonIsRefused() throws Exception {
		// A 500 response leaves json null without trying to parse "not json". A 200 response with
		// an entity that is not JSON throws instead.
		assertNull(new GenericJSONParser(new Response(500, "not json")).json);
		try {
			parser("<html>");
			fail("expected ParserException");
		} catch (ParserException expected) {
			// the entity is named in the message
		}
	}

	@Test
	public void idsAreTakenFromUrisAndAddressesChecked() {
		// The OID is the path segment after the given type name, so a URI without "hosts" gives
		// null. From a Location header, the last segment is taken.
		assertEquals("42", RequestUtils.parseTypeOIDFromURI("/ibm/director/rest/hosts/42/virtualServers/9", "hosts"));
		assertNull(RequestUtils.parseTypeOIDFromURI("/ibm/director/rest/workloads/9", "hosts"));
		assertEquals("123", RequestUtils.parseOIDFromLocationHeader("https://localhost:8422/jobs/123"));
		// Surrounding spaces are trimmed. An octet above 255, only three parts or a non-digit each
		// make the address invalid.
		assertTrue(NetUtils.isValidIP(" 10.0.0.255 "));
		assertFalse(NetUtils.isValidIP("10.0.0.256"));
		assertFalse(NetUtils.isValidIP("10.0.0"));
		assertFalse(NetUtils.isValidIP("10.0.a.1"));
	}
}
