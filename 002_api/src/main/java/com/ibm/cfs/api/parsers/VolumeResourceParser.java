/*
 * Builds a VolumeResource from JSON: a Volume with name and size, plus an optional cloud id,
 * description, volume type, project reference and attachments. Only malformed JSON and non-object
 * attachment entries fail. Every other field is optional and read with a default.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.VolumeResource;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public class VolumeResourceParser implements Parser<VolumeResource> {

	@Override
	public VolumeResource parse(String jsonString) throws ParserException {
		JSONObject jsonProject = null;
		
		try {
			jsonProject = new JSONObject(jsonString);
		}
		catch ( JSONException e ) {
			throw new ParserException(e,Messages.getInstance(),"error.parsing.json.request",jsonString);
		}
		
		String name = jsonProject.optString("name",null);
		int size = jsonProject.optInt("size", 0);
		// Size defaults to 0 and name to null when absent.
		Volume vol = new Volume(null,name,size);
		String cloudId = jsonProject.optString("cloudId", null);
		String description = jsonProject.optString("description",null);
		String type = jsonProject.optString("type",null);
		String projectId = jsonProject.optString("project",null);
		
		// The project is a stub Project carrying only the id given under the project key.
		if ( projectId != null ) {
			Project prj = new Project();
			prj.setId(projectId);
			vol.setProject(prj);
		}
		
		// Attachment entries use the keys volume_id, server_id, device and id. Each entry gets its
		// own Attachment, created by the volume and then added to it.
		JSONArray attachmentsJSON = jsonProject.optJSONArray("attachments");
		try
		{
			if ( attachmentsJSON != null) {
				for ( int i=0; i < attachmentsJSON.length(); i++ ) {
					JSONObject attachmentJSON = attachmentsJSON.getJSONObject(i);
					String volumeId = attachmentJSON.optString("volume_id", null);
					String serverId = attachmentJSON.optString("server_id", null);
					String device = attachmentJSON.optString("device",null);
					String attId = attachmentJSON.optString("id",null);
					
					Volume.Attachment attachment = vol.createAttachment();
					attachment.setServerId(serverId);
					attachment.setVolumeId(volumeId);
					attachment.setDeviceName(device);
					attachment.setId(attId);
					vol.addAttachment(attachment);
				}
			}
		}
		catch( JSONException e ) {
			// Unlike the parse error above, this error reports the attachments array rather than
			// the whole input.
			throw new ParserException(e,Messages.getInstance(),"error.parsing.json.malformed",attachmentsJSON);
		} 		
		
		vol.setCloudId(cloudId);
		vol.setDescription(description);
		vol.setVolumeType(type);
		
		return new VolumeResource(vol);

	}
}
