/*
 * Builds the JSON body for creating a Cinder volume from a CinderVolume, choosing key names by the
 * API version passed in. createJSONRequest adds each property only when it is set, writes name and
 * description under display_ keys for V1 or plain keys for V2, and nests the result under volume.
 * The version is consulted only when a name or description is present.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.OpenStackVolumeServiceByHttp.CinderAPIVersion;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.util.Assertions;

import java.util.Properties;

/**
 * CreateCinderVolumeRequestFactory
 */
public class CreateCinderVolumeRequestFactory extends JSONRequestFactory {
	private final static String CLASS_NAME = "CreateCinderVolumeRequestFactory";
	
	private CinderVolume volume;
	private CinderAPIVersion ver;
	
	public CreateCinderVolumeRequestFactory(CinderVolume volume, CinderAPIVersion ver) {
		Assertions.assertNotNull(CinderVolume.class, "volume", volume);
		
		this.volume = volume;
		// ver is not checked here. A null or unknown version matters only if the volume has a name
		// or description; in that case a JSONException is raised and lands in the catch.
		this.ver = ver;
	}

	@Override
	public Request createJSONRequest() throws OpenStackClientException {
		JSONObject jsonVolume = new JSONObject();
		
		// Cinder v1 uses {"display_name"} / {"display_description"}, v2 uses {"name"} / {"description"}.
		try {
			JSONObject jsonDetail = new JSONObject();
			
			if( this.volume.getName()!=null && !this.volume.getName().isEmpty() ){
				if( CinderAPIVersion.V1 == ver ){
					jsonDetail.put("display_name", this.volume.getName());
				} else if( CinderAPIVersion.V2 == ver ){
					jsonDetail.put("name", this.volume.getName());
				} else {
					throw new JSONException("cinder api version error!");
				}					
			}
			
			if( this.volume.getDescription()!=null && !this.volume.getDescription().isEmpty() ){
				if( CinderAPIVersion.V1 == ver ){
					jsonDetail.put("display_description", this.volume.getDescription());
				} else if( CinderAPIVersion.V2 == ver ){
					jsonDetail.put("description", this.volume.getDescription());
				} else {
					throw new JSONException("cinder api version error!");
				}	
			}
			
			// A size of 0 counts as unset and is omitted; any other value, negative included, is
			// sent.
			if( this.volume.getSizeGB()!=0 ){
				jsonDetail.put("size", this.volume.getSizeGB());
			}
			
			// The literal type "None" is treated like an empty type and left out.
			if( this.volume.getType()!=null && !this.volume.getType().isEmpty()
					&& !this.volume.getType().equals("None") ){
				jsonDetail.put("volume_type", this.volume.getType());					
			}
			
			if( this.volume.getAvailabilityZone()!=null && !this.volume.getAvailabilityZone().isEmpty() ){
				jsonDetail.put("availability_zone", this.volume.getAvailabilityZone());
			}
			
			if( this.volume.getSourceVolid()!=null && !this.volume.getSourceVolid().isEmpty() ){
				jsonDetail.put("source_volid", this.volume.getSourceVolid());
			}
			
			if( this.volume.getMetadata() != null
					&& !this.volume.getMetadata().isEmpty()){
				JSONObject jsonMeta = new JSONObject();
				Properties prop = this.volume.getMetadata();
				// Each metadata key and value is converted with toString, so non-string Properties
				// entries are sent as text.
				for (Object s : prop.keySet()) {
					jsonMeta.put(s.toString(), prop.get(s).toString());
				}
				jsonDetail.put("metadata", jsonMeta);			
			}
			
			// With V1, name "data", size 10 and nothing else set, the body is {"volume":
			// {"display_name": "data", "size": 10}}.
			jsonVolume.put("volume", jsonDetail);
			
		} catch(Exception e) {
			// Unexpected exception
			processJSONRequestException(CLASS_NAME, "createJSONOBject", e);
		}
		
		return new Request(jsonVolume.toString());
	}

}
