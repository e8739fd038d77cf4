/*
 * Builds the JSON text for one volume: identity and size fields, a localized status, the type, an
 * optional project link and name, and an attachments array. Any exception thrown while building is
 * wrapped in a MarshallerException with the marshalling.error message.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.VolumeResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class VolumeResourceMarshaller implements Marshaller<VolumeResource> {

	public VolumeResourceMarshaller() {
	}

	@Override
	public String marshal(VolumeResource volumeRes) throws MarshallerException {

		Volume vol = volumeRes.getBaseObject();
		Locale userLocale = volumeRes.getLocale();
		
		try {
			JSONObject jsonVolume = new JSONObject();
			jsonVolume.put("uri", volumeRes.getUri()); //$NON-NLS-1$
			jsonVolume.put("name", vol.getName()); //$NON-NLS-1$
			jsonVolume.put("description", vol.getDescription()); //$NON-NLS-1$
			jsonVolume.put("size", vol.getSize()); //$NON-NLS-1$
			jsonVolume.put("cloudId", vol.getCloudId()); //$NON-NLS-1$
			jsonVolume.put("id", vol.getId()); //$NON-NLS-1$
			// The status is localized with the resource's locale before it is nested under status.
			JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(
					vol.getVolumeStatus(), userLocale);
			jsonVolume.put("status", jsonState); //$NON-NLS-1$
			jsonVolume.put("type", vol.getVolumeType());

			Project project = vol.getProject();
			// Project fields are written only when the volume has a project. The link is the base
			// URI, then /cloud/api/projects/, then the project id.
			if (project != null) {
				jsonVolume.put("projectUri", (volumeRes.getBaseUri() + "/cloud/api"
						+ "/projects" + "/" + project.getId()));
				jsonVolume.put("projectName", project.getDisplayName());
			}
			
			// The array is seeded first, so attachments is always present. It stays empty when the
			// volume's attachment list is null or empty.
			jsonVolume.put("attachments", new JSONArray()); 
			if (vol.getAttachments() != null){
				for (Volume.Attachment attachment:vol.getAttachments()){
					JSONObject jsonAtt = new JSONObject();
					jsonAtt.put("id", attachment.getId());
					// Attachment keys use snake_case names, unlike the camelCase keys of the
					// volume itself.
					jsonAtt.put("server_id", attachment.getServerId());
					jsonAtt.put("volume_id", attachment.getVolumeId());
					jsonAtt.put("device", attachment.getDeviceName());
					jsonVolume.append("attachments", jsonAtt);				
				}
			}
			return jsonVolume.toString();
		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(),
					"marshalling.error", e.getMessage());
		}
	}

}
