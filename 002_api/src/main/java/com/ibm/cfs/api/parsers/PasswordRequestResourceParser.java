/*
 * Reads "key" and "password" from a JSON body into a PasswordRequest wrapped in a
 * PasswordRequestResource, passing null for either key when it is absent.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.PasswordRequestResource;
import com.ibm.cfs.core.resources.PasswordRequest;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class PasswordRequestResourceParser implements Parser<PasswordRequestResource> {

	@Override
	public PasswordRequestResource parse(String jsonString) throws ParserException {
		JSONObject jsonPasswordRequest = null;

		try {
			jsonPasswordRequest = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request",
					new Object[] { jsonString });
		}

		// Parsing and field assignment sit in separate try blocks, so each failure maps to its own
		// message key.
		PasswordRequest paswordRequest = new PasswordRequest();

		// An IllegalArgumentException from either setter becomes error.parsing.json.malformed,
		// with the parsed object as its argument.
		try {
			paswordRequest.setKey(jsonPasswordRequest.optString("key", null));
			paswordRequest.setPassword(jsonPasswordRequest.optString("password", null));
		} catch (IllegalArgumentException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.malformed",
					new Object[] { jsonPasswordRequest });
		}

		return new PasswordRequestResource(paswordRequest);
	}

}
