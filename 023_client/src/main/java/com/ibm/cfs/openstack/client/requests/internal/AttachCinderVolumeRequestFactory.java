/*
 * Builds the JSON body for attaching a Cinder volume to a server: the constructor checks and
 * stores two strings, and createJSONRequest nests them as {"volumeAttachment": {"volumeId": ...,
 * "device": ...}} and wraps the serialized text in a Request.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.util.Assertions;

/**
 * AttachCinderVolumeRequestFactory
 */
public class AttachCinderVolumeRequestFactory extends JSONRequestFactory {
	private final static String CLASS_NAME = "AttachCinderVolumeRequestFactory";
	
	private String attachmentId;
	private String deviceName;
	
	public AttachCinderVolumeRequestFactory(String attachmentId, String deviceName) {
		Assertions.assertNotNull(String.class, "attachmentId", attachmentId);
		Assertions.assertNotNull(String.class, "deviceName", deviceName);
		
		this.attachmentId = attachmentId;
		this.deviceName = deviceName;
	}

	@Override
	public Request createJSONRequest() throws OpenStackClientException {
		JSONObject jsonAttachment = new JSONObject();
		
		try {
			JSONObject jsonDetail = new JSONObject();
			// The value given as attachmentId is written under the key volumeId. If
			// processJSONRequestException returns after a failure, the return line serializes
			// whatever jsonAttachment holds, which is {} when the failure came before the outer
			// put.
			jsonDetail.put("volumeId", this.attachmentId);
			jsonDetail.put("device", this.deviceName);
			jsonAttachment.put("volumeAttachment", jsonDetail);
		} catch(Exception e) {
			// Unexpected exception
			processJSONRequestException(CLASS_NAME, "createJSONOBject", e);
		}
		
		return new Request(jsonAttachment.toString());
	}

}
