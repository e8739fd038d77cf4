/*
 * Parses a JSON request body into a BackupResource that wraps a new Backup with the given name and
 * description, plus a desired state. Malformed JSON raises a ParserException carrying the raw
 * input.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.BackupResource;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class BackupResourceParser implements Parser<BackupResource> {

	public BackupResourceParser() {
	}

	@Override
	public BackupResource parse(String jsonString) throws ParserException {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(),
					"error.parsing.json.request", jsonString);
		}

		// Name and description keep their surrounding whitespace; only the state goes through the
		// trimming helper.
		String name = jsonObject.optString("name", null);
		String description = jsonObject.optString("description", null);

		Backup backup = new Backup();
		backup.setName(name);
		backup.setDescription(description);

		BackupResource resource = new BackupResource(backup);
		resource.setDesiredState(optStringOrNull(jsonObject, "state"));
		
		return resource;
	}

	/**
	 * Returns null for a missing key, otherwise the value with leading and trailing whitespace
	 * removed. A blank value comes back empty, not null.
	 */
	private String optStringOrNull(JSONObject json, String name) {
		String value = json.optString(name, null);
		if (value == null) {
			return null;
		}
		return value.trim();
	}
}
