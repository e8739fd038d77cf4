package com.ibm.cfs.director.vmc.v23x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class HostParser extends AbstractParser<Host> {

	/**
	 * HostParser
	 * @see AbstractParser
	 * @param jsonObj Object parsed from JSON output.
	 */
	public HostParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	/**
	 * Constructor
	 * AbstractParser constructor.
	 *
	 * @param response JSON output.
	 * @throws ParserException
	 */
	public HostParser(Response response) throws ParserException {
		super(response);
	}

	/**
	 * Parse the JSON output.
	 * 
	 * @return Host object.
	 * @throws ParserException
	 */
	@Override
	public Host parse() throws ParserException {
		// no response object to parse
		if (response == null && json == null) {
			return null;
		}

		Host host = new Host();
		host.setResponse(response);
		// in an error condition, return the object holding only the response
		if (response != null && !response.isSuccessful()) {
			return host;
		}

		// unwrap the "host" object if present
		if (getObject("host") != null) {
			// After unwrapping, every getter below reads from the inner "host" object, not from
			// the top level.
			this.json = getObject("host");
		}
		host.setCustomizationUri(getSingleValInObject("customization", "uri"));
		host.setId(getProperty("oid"));
		host.setName(getProperty("name"));
		host.setURI(getProperty("uri"));
		host.setVirtualServersUri(getSingleValInObject("virtualServers", "uri"));
		host.setMetricsUri(getSingleValInObject("metrics", "uri"));

		// not every Host comes back with power management info; a parser built from a JSON object reads it there
		host.setPowerManagement((response != null ? new PowerManagementListParser(response) : new PowerManagementListParser(json)).parse());

		host.setProperties(collectJSONProperties(getObject("properties")));
		return host;
	}
}
