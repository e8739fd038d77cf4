/*
 * Wraps a host's single powerManagement object in a RESTResourceList of PowerManagement. Input is
 * a response or a JSON object. A nested host object, when present, replaces the JSON first, so
 * both a host response and a bare host object work. The list holds at most one entry.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.PowerManagement;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * List Parser class parse values from PowerManagementList JSON object.
 * 
 */
public class PowerManagementListParser extends AbstractListParser<RESTResourceList<PowerManagement>> {

	public PowerManagementListParser(Response response) throws ParserException {
		super(response);
	}

	public PowerManagementListParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public RESTResourceList<PowerManagement> parse() throws ParserException {
		if (response == null && json == null) {
			return null;
		}
		RESTResourceList<PowerManagement> pmList = new RESTResourceList<PowerManagement>();
		pmList.setResponse(response);

		if (response != null && !response.isSuccessful()) {
			return pmList;
		}

		if (getObject("host") != null) {
			json = getObject("host");
		}
		// When powerManagement is absent the child parser is built from null, and if it holds no
		// response it returns null, which leaves the list empty.
		PowerManagementParser parser = new PowerManagementParser(json.optJSONObject("powerManagement"));
		PowerManagement pm = parser.parse();
		if (pm != null) {
			pmList.add(pm);
		}
		return pmList;
	}
}
