/*
 * Reads the "availabilityZoneInfo" array of a list response and parses each element with
 * AvailabilityZoneParser. Each zone is given this parser's response before they are collected into
 * an AvailabilityZones.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.AvailabilityZone;
import com.ibm.cfs.openstack.client.resources.AvailabilityZones;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Parser for the JSON response related to {@link AvailabilityZones} objects.
 */
public class AvailabilityZonesParser extends OpenStackAbstractParser<AvailabilityZones> {

	public AvailabilityZonesParser(Response response) {
		super(response);
	}
	
	@Override
	protected void parseResource() throws OpenStackClientException,
			JSONException {
		JSONArray availabliityZonesJSON = json.getJSONArray("availabilityZoneInfo");
		List<AvailabilityZone> availabilityZones = new ArrayList<AvailabilityZone>();
		// An empty array gives an empty list, and zones keep the array's order. Elements are
		// fetched with getJSONObject, so a non-object element is handled by that method rather
		// than skipped.
		for (int i=0; i<availabliityZonesJSON.length(); i++) {
			JSONObject availabilityZoneJSON = availabliityZonesJSON.getJSONObject(i);
			AvailabilityZone availabilityZone = new AvailabilityZoneParser(availabilityZoneJSON).parse();
			availabilityZone.setResponse(response);
			availabilityZones.add(availabilityZone);
		}
		resource.setAvailabilityZones(availabilityZones);
	}

	@Override
	protected AvailabilityZones newResource() {
		return new AvailabilityZones();
	}

}
