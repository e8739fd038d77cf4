/*
 * Unit tests for the JSON package covering a parse and write round trip with number narrowing,
 * syntax errors, get against opt behaviour, and the building methods.
 */
package com.ibm.cfs.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

import com.ibm.cfs.json.util.JSONUtils;

public class JSONObjectTest {

	@Test
	public void parseAndSerializeRoundTrip() throws Exception {
		// The escaped quotes and \n in name decode to real characters; 2 must come back as
		// Integer, while 3000000000 is too large for an int and stays Long.
		String text = "{\"name\": \"vm \\\"1\\\"\\n\", \"cpus\": 2, \"size\": 3000000000, \"ratio\": 1.5, \"on\": true,"
				+ " \"owner\": null, \"disks\": [{\"id\": \"d1\"}, 7], \"tags\": {}}";
		JSONObject json = new JSONObject(text);
		assertEquals("vm \"1\"\n", json.getString("name"));
		assertEquals(Integer.valueOf(2), json.get("cpus"));
		assertEquals(Long.valueOf(3000000000L), json.get("size"));
		assertEquals(Double.valueOf(1.5), json.get("ratio"));
		assertTrue(json.getBoolean("on"));
		assertTrue(json.isNull("owner"));
		assertEquals("d1", json.getJSONArray("disks").getJSONObject(0).getString("id"));
		assertEquals(0, json.getJSONObject("tags").length());

		JSONObject again = new JSONObject(json.toString());
		// Compact output parsed again writes the same text, and output indented by 2 parses back
		// to the same compact text.
		assertEquals(json.toString(), again.toString());
		assertEquals(json.toString(), new JSONObject(json.toString(2)).toString());
		assertTrue(JSONUtils.assertJsonEquals(text, json.toString(4)));
	}

	@Test
	public void syntaxErrorsThrow() {
		// The cases are empty text, an unclosed object, a missing colon, a misspelled literal,
		// text after the value, an unquoted key and an unclosed array; the array one starts with
		// '[' and so goes to JSONArray.
		for (String bad : new String[] { "", "{", "{\"a\" 1}", "{\"a\": tru}", "{\"a\": 1} x", "{a: 1}", "[1, 2" }) {
			try {
				if (bad.startsWith("["))
					new JSONArray(bad);
				else
					new JSONObject(bad);
				fail("no error for " + bad);
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void getThrowsWhereOptDefaults() throws Exception {
		JSONObject json = new JSONObject("{\"n\": \"abc\", \"flag\": \"TRUE\", \"nothing\": null}");
		try {
			json.getString("missing");
			fail();
		} catch (JSONException expected) {
		}
		try {
			json.getInt("n");
			fail();
		} catch (JSONException expected) {
		}
		try {
			json.getJSONObject("n");
			fail();
		} catch (JSONException expected) {
		}
		// The string "TRUE" is accepted as a boolean by getBoolean.
		assertTrue(json.getBoolean("flag"));
		assertEquals("", json.optString("missing"));
		// JSON null gives the default that was passed in, here null.
		assertNull(json.optString("nothing", null));
		// "abc" is not a number, so optInt gives 0 or the given default, and optDouble gives NaN.
		assertEquals(0, json.optInt("n"));
		assertEquals(5, json.optInt("n", 5));
		assertTrue(Double.isNaN(json.optDouble("n")));
		assertNull(json.optJSONArray("n"));
		assertFalse(json.optBoolean("missing"));
	}

	@Test
	public void appendAccumulateAndPutVariants() throws Exception {
		JSONObject json = new JSONObject();
		json.append("list", "a").append("list", "b");
		assertEquals("[\"a\",\"b\"]", json.getJSONArray("list").toString());
		json.put("one", 1);
		try {
			// append on a key holding a number must throw instead of replacing it.
			json.append("one", 2);
			fail();
		} catch (JSONException expected) {
		}
		// The second accumulate turns the single value into an array of both.
		json.accumulate("acc", "x").accumulate("acc", "y");
		assertEquals(2, json.getJSONArray("acc").length());
		json.putOpt("skipped", null);
		assertFalse(json.has("skipped"));
		json.putOnce("once", "v");
		try {
			json.putOnce("once", "w");
			fail();
		} catch (JSONException expected) {
		}
		json.put("list2", Arrays.asList("p", "q"));
		assertEquals("q", json.getJSONArray("list2").getString(1));
		json.put("f", new java.math.BigDecimal("1.5"));
		// A BigDecimal comes back as the string "1.5", not as a number.
		assertEquals("1.5", json.get("f"));
		// names gives null for an empty object, not an empty array.
		assertNull(new JSONObject().names());
	}
}
