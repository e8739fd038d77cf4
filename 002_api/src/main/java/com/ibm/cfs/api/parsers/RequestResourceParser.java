/*
 * Parses a request body into a RequestResource carrying an optional list of name/value parameters
 * and an optional desired state.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RequestResource;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class RequestResourceParser implements Parser<RequestResource>{

	@Override
	public RequestResource parse(String jsonString) throws ParserException {
		RequestParameters parameters = new RequestParameters();
		JSONObject jsonRequest;
		try {
			jsonRequest = new JSONObject(jsonString);
			// parameters is optional here. When it is present, each element must be an object with
			// name and value, or the JSONException becomes a ParserException.
			JSONArray parametersArray = jsonRequest.optJSONArray("parameters");
			if( parametersArray != null ) {
				for(int i=0;i<parametersArray.length();i++) {
					JSONObject jsonParameter = parametersArray.getJSONObject(i);
					parameters.addParameter(new RequestParameters.RequestParameter(jsonParameter.getString("name"),jsonParameter.getString("value")));
				}
			}
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString);
		}
		// jsonRequest is always assigned at this point because the catch block rethrows.
		RequestResource resource = new RequestResource(null);
		resource.setDesiredState(optStringOrNull(jsonRequest,"state"));
		resource.setParameters(parameters);
		return resource;

	}

	/**
	 * Returns the named value trimmed, or null when the key is absent, so " x " becomes "x".
	 */
	private String optStringOrNull(JSONObject json, String name){
		String value = json.optString(name, null);
		return ( value == null ) ? null : value.trim();
	}

}
