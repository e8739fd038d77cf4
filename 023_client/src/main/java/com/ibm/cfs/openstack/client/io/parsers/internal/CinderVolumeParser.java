/*
 * Fills a CinderVolume from a volume object, choosing the name and description keys by the Cinder
 * API version given at construction. It accepts both a single-volume response, where the data sits
 * under a "volume" wrapper, and a bare element passed in by CinderVolumesParser. Attachments are
 * created through the resource's own factory and appended one by one.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.impl.internal.OpenStackVolumeServiceByHttp;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.rest.client.Response;

/**
 * Parser for the JSON response related to {@link CinderVolume} objects.
 */
public class CinderVolumeParser extends OpenStackAbstractParser<CinderVolume> {

	/**
	 * Fixed for the parser's life; it selects V1's display_name/display_description or V2's
	 * name/description.
	 */
	private OpenStackVolumeServiceByHttp.CinderAPIVersion ver;
	public CinderVolumeParser(Response response,OpenStackVolumeServiceByHttp.CinderAPIVersion ver) {
		super(response);
		this.ver = ver;
	}
	
	public CinderVolumeParser(JSONObject json,OpenStackVolumeServiceByHttp.CinderAPIVersion ver) {
		super(json);
		this.ver = ver;
	}

	@Override
	protected void parseResource() throws JSONException {
		JSONObject volumeJSON = json;
		// When a "volume" wrapper exists its contents are read instead. Otherwise the object
		// itself is treated as the volume.
		JSONObject tmpVolumeJSON = volumeJSON.optJSONObject("volume");
		if (tmpVolumeJSON!=null)
			volumeJSON = tmpVolumeJSON;
		resource.setId(volumeJSON.optString("id"));
		resource.setTenantId(volumeJSON.optString("os-vol-tenant-attr:tenant_id"));
		// Any other version, including null, throws JSONException. By then id and tenant id have
		// already been set on the resource.
		if (OpenStackVolumeServiceByHttp.CinderAPIVersion.V1 == ver){
			resource.setName(volumeJSON.optString("display_name"));
			resource.setDescription(volumeJSON.optString("display_description"));
		} else if (OpenStackVolumeServiceByHttp.CinderAPIVersion.V2 == ver) {
			resource.setName(volumeJSON.optString("name"));
			resource.setDescription(volumeJSON.optString("description"));
		} else
			throw new JSONException("cinder api version error!");
		resource.setUserId(volumeJSON.optString("user_id"));
		resource.setCreated(volumeJSON.optString("created_at"));
		resource.setStatus(CinderVolume.VolumeStatus.getEnumValueFromString(volumeJSON.optString("status")));
		resource.setAvailabilityZone(volumeJSON.optString("availability_zone"));
		resource.setHost(volumeJSON.optString("os-vol-host-attr:host"));
		
		// volume_type and snapshot_id are set only when the value is a String, so a JSON null or
		// any other type leaves them unset.
		Object typeObj = volumeJSON.opt("volume_type");
		if (typeObj instanceof String) {
			resource.setType((String)typeObj);
		}
		Object snapshotIdObj = volumeJSON.opt("snapshot_id");
		if (snapshotIdObj instanceof String){
			resource.setSnapshotId((String)snapshotIdObj);
		}
		resource.setSizeGB(volumeJSON.optInt("size"));
		resource.setMetadata(collectJSONProperties(volumeJSON.optJSONObject("metadata")));
		
		JSONArray jsonAttachments = volumeJSON.optJSONArray("attachments");
		if (jsonAttachments!=null) {
			for (int i=0; i<jsonAttachments.length(); i++) {
				JSONObject jsonAttachment = jsonAttachments.getJSONObject(i);
				// Null elements are skipped instead of producing an empty attachment.
				if (jsonAttachment!=null) {
					CinderVolume.Attachment attachment = resource.createAttachment();
					attachment.setId(jsonAttachment.optString("id"));
					attachment.setServerId(jsonAttachment.optString("server_id"));
					attachment.setVolumeId(jsonAttachment.optString("volume_id"));
					attachment.setDeviceName(jsonAttachment.optString("device"));
					
					resource.addAttachment(attachment);
				}				
			}
		}
	}

	@Override
	protected CinderVolume newResource() {
		return new CinderVolume();
	}
}
