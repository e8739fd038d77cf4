/*
 * Reads the "volumes" array of a list response and parses each element with CinderVolumeParser
 * using this parser's API version. Each volume is given the response before they are collected, in
 * array order, into a CinderVolumes.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.OpenStackVolumeServiceByHttp;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the JSON response related to {@link CinderVolumes} objects.
 */
public class CinderVolumesParser extends OpenStackAbstractParser<CinderVolumes> {

	/**
	 * Passed unchanged to every element parser. An unsupported value makes the first element's
	 * parse throw JSONException, while an empty array never checks it.
	 */
	private OpenStackVolumeServiceByHttp.CinderAPIVersion ver;
	
	public CinderVolumesParser(Response response,OpenStackVolumeServiceByHttp.CinderAPIVersion ver) {
		super(response);
		this.ver = ver;
	}

	@Override
	protected void parseResource() throws OpenStackClientException,
			JSONException {
		JSONArray volumesJSON = json.getJSONArray("volumes");
		List<CinderVolume> volumes = new ArrayList<CinderVolume>();
		for (int i=0; i<volumesJSON.length(); i++) {
			JSONObject volumeJSON = volumesJSON.getJSONObject(i);
			CinderVolume volume = new CinderVolumeParser(volumeJSON,ver).parse();
			volume.setResponse(response);
			volumes.add(volume);
		}
		resource.setVolumes(volumes);
	}

	@Override
	protected CinderVolumes newResource() {
		return new CinderVolumes();
	}

}
