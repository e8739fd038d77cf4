/*
 * Parses a REST response listing hosts into a RESTResourceList of Host. Each object in the hosts
 * array goes to a HostParser built from that object, and the non-null results are kept in array
 * order. A null response gives null, and an unsuccessful one gives an empty list holding the
 * response. A non-object element ends parsing with a ParserException that wraps the JSON error.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * Host List Parser used in parsing HostList
 */
public class HostListParser extends AbstractListParser<RESTResourceList<Host>> {

	public HostListParser(Response response) throws ParserException {
		super(response);
	}

	@Override
	public RESTResourceList<Host> parse() throws ParserException {
		if (response == null) {
			return null;
		}
		RESTResourceList<Host> hosts = new RESTResourceList<Host>();
		hosts.setResponse(response);
		if (!response.isSuccessful()) {
			return hosts;
		}

		JSONArray array = json.optJSONArray("hosts");

		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj;
				try {
					obj = array.getJSONObject(i);
				} catch (JSONException e) {
					throw new ParserException(e, MESSAGES, "exception.parser", new Object[] { e.getMessage() });
				}
				HostParser parser = new HostParser(obj);
				Host host = parser.parse();
				if (host != null) {
					hosts.add(host);
				}
			}
		}

		return hosts;
	}
}
