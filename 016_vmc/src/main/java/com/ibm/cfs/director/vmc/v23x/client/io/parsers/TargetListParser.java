package com.ibm.cfs.director.vmc.v23x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * TargetListParser
 */
public class TargetListParser extends AbstractListParser<RESTResourceList<Target>> {

	public TargetListParser(Response response) throws ParserException {
		super(response);
	}

	@Override
	public RESTResourceList<Target> parse() throws ParserException {
		// no response object to parse
		if (response == null) {
			return null;
		}

		RESTResourceList<Target> targets = new RESTResourceList<Target>();
		targets.setResponse(response);
		// in an error condition, return the list holding only the response
		if (!response.isSuccessful()) {
			return targets;
		}

		// Get Deployment Candidates
		JSONArray array = json.optJSONArray("candidates");
		if (array == null) {
			// Get Deployment Targets
			array = json.optJSONArray("targets");
		}

		if (array != null) {
			JSONObject obj;
			for (int i = 0; i < array.length(); i++) {
				// base for the JSON API Node that should be a "target"
				try {
					// One non-object entry aborts the whole list with a ParserException.
					obj = array.getJSONObject(i);
				} catch (JSONException e) {
					throw new ParserException(e, MESSAGES, "exception.parser", new Object[] { e.getMessage() });
				}
				
				TargetParser parser = new TargetParser(obj);
				Target target = parser.parse();
				// Targets parsed as null are dropped, so the list can be shorter than the array.
				if (target != null) {
					targets.add(target);
				}
			}
		}
		return targets;
	}
}
