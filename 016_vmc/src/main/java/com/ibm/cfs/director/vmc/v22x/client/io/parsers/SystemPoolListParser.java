/*
 * Parses a response listing system pools into a RESTResourceList of SystemPool, handing each
 * object in the systemPools array to a SystemPoolParser and keeping the non-null results in order.
 * A null response gives null, and an unsuccessful one gives an empty list carrying the response.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * List Parser class parse values from SystemPool JSON object.
 */
public class SystemPoolListParser extends AbstractListParser<RESTResourceList<SystemPool>> {

	public SystemPoolListParser(Response response) throws ParserException {
		super(response);
	}

	@Override
	public RESTResourceList<SystemPool> parse() throws ParserException {
		if (response == null) {
			return null;
		}
		RESTResourceList<SystemPool> pools = new RESTResourceList<SystemPool>();
		pools.setResponse(response);
		if (!response.isSuccessful()) {
			return pools;
		}

		// A missing systemPools array leaves the list empty. An element that is not an object
		// stops parsing with a ParserException.
		JSONArray array = json.optJSONArray("systemPools");

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj;
				try {
					obj = array.getJSONObject(i);
				} catch (JSONException e) {
					throw new ParserException(e, MESSAGES, "exception.parser", new Object[] { e.getMessage() });
				}
				SystemPoolParser parser = new SystemPoolParser(obj);
				SystemPool pool = parser.parse();
				if (pool != null) {
					pools.add(pool);
				}
			}
		}
		return pools;
	}
}
