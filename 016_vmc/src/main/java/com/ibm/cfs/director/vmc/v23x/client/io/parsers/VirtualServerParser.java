package com.ibm.cfs.director.vmc.v23x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * VirtualServerParser
 */
public class VirtualServerParser extends AbstractParser<VirtualServer> {

	/**
	 * VirtualServerParser.
	 *
	 * @param response response
	 * @throws ParserException if a parsing error occurred
	 */
	public VirtualServerParser(Response response) throws ParserException {
		super(response);
	}
	/**
	 * VirtualServerParser
	 * @see AbstractParser
	 * @param jsonObj Object parsed from JSON output.
	 */
	public VirtualServerParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * parse
	 * Parses the JSON response.
	 *
	 * @see AbstractParser
	 * @return A VirtualServer object with the parsed the JSON response.
	 */
	@Override
	public VirtualServer parse() throws ParserException {
		// no response object to parse
		if (response == null && json == null) {
			return null;
		}

		VirtualServer vs = new VirtualServer();
		vs.setResponse(response);
		// in an error condition, return the object holding only the response
		if (response != null && !response.isSuccessful()) {
			return vs;
		}

		// unwrap the "virtualServer" object if present
		if (this.json.has("virtualServer")){
			this.json = getObject("virtualServer");
		}

		vs.setCustomizationUri(getSingleValInObject("customization", "uri"));
		vs.setId(getProperty("oid"));
		vs.setMetricsUri(getSingleValInObject("metrics", "uri"));
		vs.setName(getProperty("name"));
		vs.setProperties(collectJSONProperties(getObject("properties")));
		
		// The state label, state id and job URI all come from the same "state" object.
		vs.setState(getSingleValInObject("state", "label"));
		vs.setStateId(getSingleValInObject("state", "id"));
		vs.setJobUri(getSingleValInObject("state", "job"));
		vs.setURI(getProperty("uri"));
		vs.setPowerManagementUri(getSingleValInObject("powerManagement", "uri"));
		vs.setIpAddress(getProperty("ipAddresses"));
		return vs;
	}
}
