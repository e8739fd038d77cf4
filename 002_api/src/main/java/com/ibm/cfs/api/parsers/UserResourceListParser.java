/*
 * Parses a JSON object holding a users array into a UsersResource, handing each element to
 * UserResourceParser.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.UserResource;
import com.ibm.cfs.api.resources.UsersResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class UserResourceListParser implements Parser<UsersResource> {

	@Override
	public UsersResource parse(String jsonString) throws ParserException {
		UserResourceParser userParser = null;
		JSONObject jsonUser = null;
		JSONArray jsonUserArray = null;

		UsersResource users = new UsersResource();
		try {
			JSONObject json = new JSONObject(jsonString);
			// The users key is required. When it is missing, or the text is not a JSON object, a
			// ParserException with the input text is thrown.
			jsonUserArray = json.getJSONArray("users");
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString);
		}
		if(jsonUserArray == null || jsonUserArray.length() == 0){
			return users;
		}else{
			for(int i=0;i<jsonUserArray.length();i++) {
				// Elements that are not objects are skipped. Each object is reserialized and
				// parsed by a new UserResourceParser, and a ParserException from that parser
				// aborts the whole list.
				jsonUser=jsonUserArray.optJSONObject(i);
				if(jsonUser!=null){
					userParser = new UserResourceParser();
					UserResource ur = userParser.parse(jsonUser.toString());
					users.add(ur);
				}
			}
			return users;
		}
	}
}
