/*
 * Builds a StorageResource from a JSON object, filling a Storage with name, size, thin
 * provisioning, path, data store and type.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.StorageResource;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class StorageResourceParser implements Parser<StorageResource> {

	@Override
	public StorageResource parse(String jsonString) throws ParserException {
		JSONObject jsonProject = null;
		
		try {
			jsonProject = new JSONObject(jsonString);
		}
		catch ( JSONException e ) {
			// Only malformed JSON fails. Every field below is read with an opt call and a default.
			throw new ParserException(e,Messages.getInstance(),"error.parsing.json.request",jsonString);
		}
		
		String name = jsonProject.optString("name",null);
		// Defaults when a key is absent: size 0, thinProvisioned false and type "vmfs". Name, path
		// and dataStore stay null.
		int size = jsonProject.optInt("size", 0);
		boolean thinProvisioned = jsonProject.optBoolean("thinProvisioned", false);
		String path = jsonProject.optString("path",null);
		String dataStore = jsonProject.optString("dataStore",null);
		String type = jsonProject.optString("type", "vmfs");

		Storage storage = new Storage(null,name,size);
		storage.setThinProvisioned(thinProvisioned);
		storage.setPath(path);
		storage.setType(type);
		storage.setDataStore(dataStore);
		
		return new StorageResource(storage);
	}

}
