/*
 * Builds a PowerManagement holding the name and uri read from a response or from a JSON object.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.PowerManagement;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * 
 * Parser class to parse values from PowerManagement JSON object.
 * 
 */
public class PowerManagementParser extends AbstractParser<PowerManagement> {

	public PowerManagementParser(Response response) throws ParserException {
		super(response);
	}

	public PowerManagementParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public PowerManagement parse() throws ParserException {
		// Gives null when there is neither response nor JSON, as for a host without
		// powerManagement. A failed response yields an object carrying only the response.
		if (response == null && json == null) {
			return null;
		}
		PowerManagement pm = new PowerManagement();
		pm.setResponse(response);
		if (response != null && !response.isSuccessful()) {
			return pm;
		}

		pm.setName(getProperty("name"));
		pm.setURI(getProperty("uri"));
		return pm;
	}
}
