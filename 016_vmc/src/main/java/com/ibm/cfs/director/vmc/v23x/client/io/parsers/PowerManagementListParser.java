package com.ibm.cfs.director.vmc.v23x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.PowerManagement;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.PowerManagementParser;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * PowerManagementListParser
 */
public class PowerManagementListParser extends AbstractListParser<RESTResourceList<PowerManagement>> {

	/**
	 * PowerManagementListParser
	 *
	 * @param response
	 * @throws ParserException
	 */
	public PowerManagementListParser(Response response) throws ParserException {
		super(response);
	}

	public PowerManagementListParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public RESTResourceList<PowerManagement> parse() throws ParserException {
		// no response object to parse
		if (this.response == null && json == null) {
			return null;
		}

		RESTResourceList<PowerManagement> pmList = new RESTResourceList<PowerManagement>();
		pmList.setResponse(response);
		// in an error condition, return the list holding only the response
		if (response != null && !response.isSuccessful()) {
			return pmList;
		}

		// A parser built from a response receives the whole host response, so it unwraps "host" the
		// same way HostParser does.
		if (getObject("host") != null) {
			json = getObject("host");
		}
		JSONArray array = json.optJSONArray("powerManagement");

		// powerManagement list may not be present
		if (array != null) {
			JSONObject obj;
			for (int i = 0; i < array.length(); i++) {
				// base for the JSON API Node that should be a "powerManagement" entry
				try {
					// One entry that is not an object aborts the whole parse with a
					// ParserException. It is not skipped.
					obj = array.getJSONObject(i);
				} catch (JSONException e) {
					throw new ParserException(e, MESSAGES, "exception.parser", new Object[] { e.getMessage() });
				}
				
				PowerManagementParser parser = new PowerManagementParser(obj);
				PowerManagement pm = parser.parse();
				// Entries the element parser returns as null are left out, so the list can be
				// shorter than the array.
				if (pm != null) {
					pmList.add(pm);
				}
			}
		}
		return pmList;
	}
}
