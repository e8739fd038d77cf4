package com.ibm.cfs.director.vmc.v23x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * VirtualServerListParser
 */
public class VirtualServerListParser extends AbstractListParser<RESTResourceList<VirtualServer>> {

	/**
	 * VirtualServerListParser
	 *
	 * @param response
	 * @throws ParserException
	 */
	public VirtualServerListParser(Response response) throws ParserException {
		super(response);
	}

	@Override
	public RESTResourceList<VirtualServer> parse() throws ParserException {
		// no response object to parse
		if (response == null) {
			return null;
		}

		RESTResourceList<VirtualServer> vsList = new RESTResourceList<VirtualServer>();
		vsList.setResponse(response);
		// in an error condition, return the list holding only the response
		if (!response.isSuccessful()) {
			return vsList;
		}

		// A missing "virtualServers" array gives an empty list with the response, not null.
		JSONArray array = json.optJSONArray("virtualServers");

		if (array != null) {
			JSONObject obj;
			for (int i = 0; i < array.length(); i++) {
				// base for the JSON API Node that should be a "virtualServer"
				try {
					// One non-object entry aborts the whole list with a ParserException instead of
					// being skipped.
					obj = array.getJSONObject(i);
				} catch (JSONException e) {
					throw new ParserException(e, MESSAGES, "exception.parser", new Object[] { e.getMessage() });
				}
				
				VirtualServerParser parser = new VirtualServerParser(obj);
				VirtualServer vs = parser.parse();
				// Servers parsed as null are dropped, so the list can be shorter than the array.
				if (vs != null) {
					vsList.add(vs);
				}
			}
		}
		return vsList;
	}
}
