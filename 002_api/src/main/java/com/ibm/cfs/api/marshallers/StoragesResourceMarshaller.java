/*
 * Serializes a collection of storage resources into a JSON object with a "storages" array, one
 * entry per storage with the same fields the single-storage marshaller writes. Unlike that
 * marshaller, it catches and wraps only JSON errors; other runtime exceptions propagate unchanged.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.StorageResource;
import com.ibm.cfs.api.resources.StoragesResource;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class StoragesResourceMarshaller implements Marshaller<StoragesResource> {

	@Override
	public String marshal(StoragesResource storagesRes) throws MarshallerException {
		
		try {
			
			JSONObject jsonStorages = new JSONObject();
			// Putting an empty array first guarantees the key exists, so an empty collection
			// yields "storages": [].
			jsonStorages.put("storages", new JSONArray());
			for(StorageResource storageRes : storagesRes.getResources())
			{
				Storage storage = storageRes.getBaseObject();
				JSONObject jsonStorage = new JSONObject();
				
				jsonStorage.put("uri", storageRes.getUri());
				jsonStorage.put("name", storage.getName());
				jsonStorage.put("size", storage.getSize());
				jsonStorage.put("id", storageRes.getId());
				jsonStorage.put("cloudId", storage.getCloudId());
				jsonStorage.put("thinProvisioned", storage.getThinProvisioned());
				jsonStorages.append("storages", jsonStorage);
			}
			
			return jsonStorages.toString();
		} catch (JSONException e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
		
	}

}
