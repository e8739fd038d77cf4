/*
 * Builds a SnapshotResource from JSON holding an optional name, description, properties array and
 * desired state. Property names are lower-cased before they are added, and the state string is
 * trimmed. Malformed JSON, or a property without name or value, raises a ParserException with the
 * input text.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.SnapshotResource;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class SnapshotResourceParser implements Parser<SnapshotResource> {

	@Override
	public SnapshotResource parse(String jsonString) throws ParserException {
		JSONObject jsonObject = null;
		Snapshot snapshot = new Snapshot();
		String name = null;
		try {
			jsonObject = new JSONObject(jsonString);
			name = jsonObject.optString("name", null);
			String description = jsonObject.optString("description", null);
			snapshot.setName(name);
			snapshot.setDescription(description);
			// properties is optional, so a body with no properties array adds none.
			JSONArray parametersArray = jsonObject.optJSONArray("properties");
			if( parametersArray != null ) {
				for( int i=0; i < parametersArray.length();i++) {
					JSONObject jsonParameter = parametersArray.getJSONObject(i);
					if(jsonParameter!=null){
						String propName = jsonParameter.getString("name");
						if(propName != null){
							// Lower-casing makes input property names case-insensitive:
							// {"name":"Size","value":"10"} is stored under "size".
							propName = propName.toLowerCase();
						}
						snapshot.addProperty(propName, jsonParameter.getString("value"));
					}
				}
			}
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString);
		}
		SnapshotResource resource = new SnapshotResource(snapshot);
		// jsonObject cannot be null here, since a construction failure throws above. An absent
		// state leaves the desired state null.
		resource.setDesiredState(optStringOrNull(jsonObject, "state"));
		return resource;
	}

	private String optStringOrNull(JSONObject json, String name){
		String value = json.optString(name, null);
		return ( value == null ) ? null : value.trim();
	}

}
