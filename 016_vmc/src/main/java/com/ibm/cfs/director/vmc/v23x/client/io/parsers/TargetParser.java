/*
 * Builds a Target from either a whole Response or one JSON object, such as each array element that
 * TargetListParser hands over. After removing any wrapper object, it reads the same fields in both
 * cases.
 */
package com.ibm.cfs.director.vmc.v23x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class TargetParser extends AbstractParser<Target> {

	public TargetParser(Response response) throws ParserException {
		super(response);
	}

	/**
	 * @param jsonObj Object parsed from JSON output.
	 */
	public TargetParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public Target parse() throws ParserException {
		// no response object to parse
		if (response == null && json == null) {
			return null;
		}

		Target target = new Target();
		target.setResponse(response);
		// in an error condition, return the object holding only the response
		if (response != null && !response.isSuccessful()) {
			// On a failed call only the response is set, and no fields are read.
			return target;
		}

		// A "target" wrapper wins over "candidate"; with neither, the fields are read from json
		// itself.
		if (getObject("target") != null) {
			json = getObject("target");
		} else if (getObject("candidate") != null) {
			json = getObject("candidate");
		}

		target.setCustomizationUri(getSingleValInObject("customization", "uri"));
		target.setId(getProperty("oid"));
		target.setName(getProperty("name"));
		target.setSystemUri(getSingleValInObject("system", "uri"));
		target.setType(getProperty("type"));
		target.setURI(getProperty("uri"));
		return target;
	}
}
