/*
 * Reads a progress resource into a Progress: first its uri, then the message of each object in the
 * logs array, appended in array order.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.Progress;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * Progress Parser class parse values from Progress JSON object.
 */
public class ProgressParser extends AbstractParser<Progress> {

	public ProgressParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	public ProgressParser(Response response) throws ParserException {
		super(response);
	}

	@Override
	public Progress parse() throws ParserException {
		// Gives null with nothing to read. A failed response returns a Progress holding only the
		// response.
		if (response == null && json == null) {
			return null;
		}
		Progress progress = new Progress();
		progress.setResponse(response);
		if (response != null && !response.isSuccessful()) {
			return progress;
		}
		progress.setURI(getProperty("uri"));

		// Without a logs key the Progress keeps only its uri. Log entries that are not objects are
		// skipped, and so are null messages.
		if (!json.has("logs")) {
			return progress;
		}
		JSONArray logs = getArray("logs");
		for (int i = 0; i < logs.length(); i++) {
			JSONObject msgObj = logs.optJSONObject(i);
			if (msgObj != null) {
				String msg = msgObj.optString("message");
				if (msg != null) {
					progress.addMessage(msg);
				}
			}
		}
		return progress;
	}
}
