/*
 * Builds a Snapshot from a Cinder snapshot object, bare or wrapped under "snapshot". The Cinder
 * API version fixed at construction chooses which keys hold the name and description: display_name
 * and display_description for V1, or name and description for V2. Every other field is read the
 * same way for both versions.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.impl.internal.OpenStackVolumeServiceByHttp;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.rest.client.Response;

public class SnapshotParser extends OpenStackAbstractParser<Snapshot>{
	/**
	 * Set once by the constructor. SnapshotsParser passes its own value to every nested parser, so
	 * a whole list is read with one version.
	 */
	private OpenStackVolumeServiceByHttp.CinderAPIVersion ver;
	
	public SnapshotParser(Response response, OpenStackVolumeServiceByHttp.CinderAPIVersion ver) {
		super(response);
		this.ver = ver;
	}
	
	public SnapshotParser(JSONObject json, OpenStackVolumeServiceByHttp.CinderAPIVersion ver) {
		super(json);
		this.ver = ver;
	}

	@Override
	protected void parseResource() throws JSONException {
		JSONObject snapshotJSON = this.json;
		JSONObject tmpSnapshotJSON = snapshotJSON.optJSONObject("snapshot");
		if(tmpSnapshotJSON != null) snapshotJSON = tmpSnapshotJSON; // reset only if "snapshot" is present as root

		resource.setId(snapshotJSON.optString("id"));
		
		// Any other version, including null, makes parseResource throw JSONException after only
		// the id has been set. The enum is compared with ==, so a null version reaches the throw
		// rather than failing on a method call.
		if (OpenStackVolumeServiceByHttp.CinderAPIVersion.V1 == this.ver) {
			resource.setName(snapshotJSON.optString("display_name"));
			resource.setDescription(snapshotJSON.optString("display_description"));
		} else if (OpenStackVolumeServiceByHttp.CinderAPIVersion.V2 == this.ver) {
			resource.setName(snapshotJSON.optString("name"));
			resource.setDescription(snapshotJSON.optString("description"));
		} else {
			throw new JSONException("cinder api version error!");
		}
			
		resource.setUserId(snapshotJSON.optString("user_id"));

		resource.setCreated(snapshotJSON.optString("created_at"));

		resource.setStatus(Snapshot.SnapshotStatus.getEnumValueFromString(snapshotJSON.optString("status")));

		resource.setVolumeId(snapshotJSON.optString("volume_id"));
		resource.setProjectId(snapshotJSON.optString("os-extended-snapshot-attributes:project_id"));
		resource.setSizeGB(snapshotJSON.optInt("size"));
		resource.setMetadata(this.collectJSONProperties(snapshotJSON.optJSONObject("metadata")));
	}
	
	@Override
	protected Snapshot newResource() {
        return new Snapshot();
    }
}
