/*
 * Reads a required parameters array of name/value objects from a JSON object and wraps them in a
 * RequestParametersResource.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RequestParametersResource;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class RequestParametersResourceParser implements Parser<RequestParametersResource>{

	@Override
	public RequestParametersResource parse(String jsonString) throws ParserException {
		RequestParameters parameters = new RequestParameters();
		try {
			JSONObject jsonRequest = new JSONObject(jsonString);
			// Unlike RequestResourceParser, a missing parameters array is an error here. A missing
			// array, or any element lacking name or value, raises JSONException, which is reported
			// as a ParserException with the input text. An empty array gives empty parameters.
			JSONArray parametersArray = jsonRequest.getJSONArray("parameters");
			for(int i=0;i<parametersArray.length();i++) {
				JSONObject jsonParameter = parametersArray.getJSONObject(i);
				parameters.addParameter(new RequestParameters.RequestParameter(jsonParameter.getString("name"),jsonParameter.getString("value")));
			}
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString);
		}
		return new RequestParametersResource(parameters);

	}

}
