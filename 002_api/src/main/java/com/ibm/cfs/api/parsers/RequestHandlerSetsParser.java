/*
 * Turns a JSON array of request handler sets into a RequestHandlerSetsResource, with one
 * RequestHandlerSetResource per array element in array order. Each element supplies ownerType and
 * ownerId plus a requestHandlers array whose entries map an action id to its enabled flag. Any
 * JSONException becomes a ParserException carrying the raw input.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.RequestHandlerSetResource;
import com.ibm.cfs.api.resources.RequestHandlerSetsResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.util.ArrayList;
import java.util.List;

public class RequestHandlerSetsParser implements Parser<RequestHandlerSetsResource>{

	@Override
	public RequestHandlerSetsResource parse(String jsonString) throws ParserException {
		try {
			JSONArray jsonArr = new JSONArray(jsonString);
			List<RequestHandlerSetResource> handlerSetResList = new ArrayList<RequestHandlerSetResource>();
			for(int cloudIndex = 0; cloudIndex < jsonArr.length(); cloudIndex++){
				JSONObject jsonObj = jsonArr.optJSONObject(cloudIndex);
				String ownerType = jsonObj.optString("ownerType");
				String ownerId = jsonObj.optString("ownerId");
				// requestHandlers is required: an element without it raises JSONException, and the
				// whole parse fails.
				JSONArray handlerArr = jsonObj.getJSONArray("requestHandlers");
				RequestHandlerSetResource handlerSetRes = new RequestHandlerSetResource(ownerType, ownerId, null);
				for(int handlerIndex = 0; handlerIndex < handlerArr.length(); handlerIndex++){
					JSONObject handlerObj = handlerArr.optJSONObject(handlerIndex);
					boolean enabled = handlerObj.optBoolean("enabled");
					String actionId = handlerObj.optString("action");
					// A repeated action id keeps the enabled value of its last occurrence, so
					// a=true followed by a=false leaves a=false.
					handlerSetRes.getActionId2EnabledMap().put(actionId, enabled);
				}
				handlerSetResList.add(handlerSetRes);
			}
			return new RequestHandlerSetsResource(handlerSetResList);
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString);
		}
	}

}
