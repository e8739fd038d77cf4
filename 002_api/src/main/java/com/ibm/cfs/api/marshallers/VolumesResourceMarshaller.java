/*
 * Builds the JSON text for a collection of volumes: a total count and a volumes array whose
 * entries match the single-volume form, including the project link and attachments. Resources with
 * a null base volume are skipped. Only JSONException is wrapped in a MarshallerException; other
 * runtime exceptions from the getters propagate unchanged.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.VolumeResource;
import com.ibm.cfs.api.resources.VolumesResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class VolumesResourceMarshaller implements Marshaller<VolumesResource> {

	public VolumesResourceMarshaller() {
	}

	@Override
	public String marshal(VolumesResource volumesRes)
			throws MarshallerException {

		Locale userLocale = volumesRes.getLocale();
		JSONObject jsonVolume;
		try {
			JSONObject jsonVolumes = new JSONObject();
			// The total counts every resource, including any skipped below for a null volume, so
			// it can exceed the array length. A null resource list gives zero and an empty volumes
			// array.
			int total = 0;
			if (volumesRes != null && volumesRes.getResources() != null)
				total = volumesRes.getResources().size();
			jsonVolumes.put("total", total);
			jsonVolumes.put("volumes", new JSONArray());
			if (volumesRes.getResources() != null)
			for (VolumeResource volRes : volumesRes.getResources()) {
				Volume vol = volRes.getBaseObject();
				if (vol != null) {
					jsonVolume = new JSONObject();
					jsonVolume.put("uri", volRes.getUri());
					jsonVolume.put("name", vol.getName());
					jsonVolume.put("description", vol.getDescription());
					jsonVolume.put("size", vol.getSize());
					jsonVolume.put("cloudId", vol.getCloudId());
					jsonVolume.put("id", vol.getId());
					// All entries share the collection's locale for the localized status.
					JSONObject jsonState = MarshallingUtils
							.getJsonForLocalizable(vol.getVolumeStatus(),
									userLocale);
					jsonVolume.put("status", jsonState);
					jsonVolume.put("type", vol.getVolumeType());

					Project project = vol.getProject();
					if (project != null) {
						// The link has the same shape as in the single-volume form: base URI,
						// /cloud/api/projects/ and the project id.
						jsonVolume.put("projectUri", (volRes.getBaseUri() + "/cloud/api"
								+ "/projects" + "/" + project.getId()));
						jsonVolume.put("projectName", project.getDisplayName());
					}

					// The array is seeded per volume, so each entry has an attachments array,
					// empty when the attachment list is null or empty.
					jsonVolume.put("attachments", new JSONArray());
					if (vol.getAttachments() != null) {
						for (Volume.Attachment attachment : vol
								.getAttachments()) {
							JSONObject jsonAtt = new JSONObject();
							jsonAtt.put("id", attachment.getId());
							jsonAtt.put("server_id", attachment.getServerId());
							jsonAtt.put("volume_id", attachment.getVolumeId());
							jsonAtt.put("device", attachment.getDeviceName());
							jsonVolume.append("attachments", jsonAtt);
						}
					}

					jsonVolumes.append("volumes", jsonVolume);

				}// end if vol
			}// end for
			return jsonVolumes.toString();
		} catch (JSONException e) {
			throw new MarshallerException(e, Messages.getInstance(),
					"marshalling.error", e.getMessage());
		}
	}
}
