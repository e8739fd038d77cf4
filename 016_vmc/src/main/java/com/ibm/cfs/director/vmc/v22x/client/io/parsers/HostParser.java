package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * Host Parser class to parse values from Host JSON object.
 */
public class HostParser extends AbstractParser<Host> {

	public HostParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	public HostParser(Response response) throws ParserException {
		super(response);
	}

	@Override
	public Host parse() throws ParserException {
		if (response == null && json == null) {
			return null;
		}
		Host host = new Host();
		host.setResponse(response);
		if (response != null && !response.isSuccessful()) {
			return host;
		}
		// Unwraps a "host" wrapper so the reads below see the host fields; this must stay before
		// them.
		if (getObject("host") != null) {
			json = getObject("host");
		}
		host.setCustomizationUri(getSingleValInObject("customization", "uri"));
		host.setId(getProperty("oid"));
		host.setName(getProperty("name"));
		host.setURI(getProperty("uri"));
		host.setVirtualServersUri(getSingleValInObject("virtualServers", "uri"));
		host.setMetricsUri(getSingleValInObject("metrics", "uri"));

		// Power management is read from the response, or from json when the parser was built from a
		// JSON object.
		host.setPowerManagement((response != null ? new PowerManagementListParser(response) : new PowerManagementListParser(json)).parse());
		
		host.setProperties(collectLabelValueProperties(this.json.optJSONArray("properties"), "label", "value"));

		return host;
	}
}
