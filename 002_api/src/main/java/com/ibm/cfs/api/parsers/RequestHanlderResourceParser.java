/*
 * Reads a JSON request body into a RequestHandlerResource, using only the "enabled" field and
 * ignoring any other fields.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RequestHandlerResource;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

/**
 * Implementation of a custom parser for RequestHandlerResource
 */
public class RequestHanlderResourceParser implements Parser<RequestHandlerResource> {

	private static final String FALSE = "false";
	private static final String TRUE  = "true";
	private static final String ENABLED = "enabled";
	
	@Override
	public RequestHandlerResource parse(String jsonString)
			throws ParserException {

		JSONObject jsonObject = null;
		// The resource gets no base handler; only its enabled flag is set below.
		RequestHandlerResource resource = new RequestHandlerResource(null); 
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ParserException(e,Messages.getInstance(), "error.parsing.json.malformed",
			new Object[] {jsonString});
		}
		
		// A missing key yields null, which matches neither constant below and so lands in the
		// error branch.
		String enabling = jsonObject.optString(ENABLED, null);

		// The comparison ignores case, so "TRUE" or "False" are accepted, while values such as
		// "yes" or "1" are rejected.
		if (TRUE.equalsIgnoreCase(enabling)) {
			resource.setEnabled(true);
		} else if (FALSE.equalsIgnoreCase(enabling)) {

			resource.setEnabled(false);
		} else {
			// Any other value is reported with the same malformed-JSON message as unparsable
			// input, quoting the whole body.
			throw new ParserException(Messages.getInstance(),
					"error.parsing.json.malformed", new Object[] { jsonString });
		}
		return resource ;
	}

}
