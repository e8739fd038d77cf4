/*
 * Serializes a collection of snapshot resources into a JSON object with a "snapshots" array
 * holding one entry per snapshot. Each entry combines the uri and id of the resource wrapper with
 * fields of the wrapped snapshot, plus a localized status. Every status is rendered in the one
 * locale carried by the collection. Only JSON errors are wrapped in a MarshallerException; other
 * runtime exceptions pass through to the caller.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.SnapshotResource;
import com.ibm.cfs.api.resources.SnapshotsResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class SnapshotsResourceMarshaller implements Marshaller<SnapshotsResource> {

	@Override
	public String marshal(SnapshotsResource resource) throws MarshallerException {
		Locale userLocale = resource.getLocale();
		
		try {
			JSONObject jsonObjects = new JSONObject();
			
			// Seeding an empty array means a collection with no snapshots still yields
			// "snapshots": [] rather than a missing key.
			jsonObjects.put("snapshots", new JSONArray());
			for(SnapshotResource snapshotResource : resource.getResources()) {
				Snapshot snapshot = snapshotResource.getBaseObject();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uri", snapshotResource.getUri());
				jsonObject.put("name", snapshot.getName());
				jsonObject.put("description", snapshot.getDescription());
				jsonObject.put("creationDate", snapshot.getCreationTimestamp());
				jsonObject.put("isCurrentSnapshot", snapshot.isCurrentSnapshot());
				JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(snapshotResource.getBaseObject().getStatus(), userLocale);
				jsonObject.put("status", jsonState);
				jsonObject.put("id", snapshotResource.getId());
				jsonObjects.append("snapshots", jsonObject);
			}
			
			return jsonObjects.toString();
		} catch (JSONException e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
		
	}

}
