/*
 * Serializes a single storage resource into a flat JSON object, taking uri and id from the
 * resource wrapper and name, size, cloudId and thinProvisioned from the storage it wraps.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.StorageResource;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class StorageResourceMarshaller implements Marshaller<StorageResource> {

	@Override
	public String marshal(StorageResource storageRes) throws MarshallerException {
		Storage storage = storageRes.getBaseObject(); 
		// Any exception raised while building the object is wrapped into a MarshallerException
		// carrying the marshalling.error message.
		try {
			JSONObject jsonStorage = new JSONObject();
			jsonStorage.put("uri", storageRes.getUri());
			jsonStorage.put("name", storage.getName());
			jsonStorage.put("size", storage.getSize());
			jsonStorage.put("id", storageRes.getId());
			jsonStorage.put("cloudId", storage.getCloudId());
			jsonStorage.put("thinProvisioned", storage.getThinProvisioned());
			return jsonStorage.toString();
		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}

}
