/*
 * Parses a snapshot list response. SnapshotParser runs over each element of the "snapshots" array
 * using this parser's Cinder version, and each result gets the list's response attached and is
 * stored in array order. Unlike ServersParser, it sets no end-of-collection flag.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.OpenStackVolumeServiceByHttp;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

public class SnapshotsParser extends OpenStackAbstractParser<Snapshots> {
	/**
	 * Forwarded unchanged to each nested SnapshotParser. A version other than V1 or V2 makes the
	 * first element throw, so a non-empty list fails while an empty list still parses.
	 */
	private OpenStackVolumeServiceByHttp.CinderAPIVersion ver;
	
	public SnapshotsParser(Response response, OpenStackVolumeServiceByHttp.CinderAPIVersion ver){
		super(response);
		this.ver = ver;
	}

	@Override
	protected void parseResource() throws OpenStackClientException, JSONException {
		JSONArray snapshotsJSON = this.json.getJSONArray("snapshots");
		List<Snapshot> snapshots = new ArrayList<Snapshot>();
		for(int i=0; i<snapshotsJSON.length(); i++) {
			JSONObject snapshotJSON = snapshotsJSON.getJSONObject(i);
			Snapshot snapshot = new SnapshotParser(snapshotJSON, this.ver).parse();
			snapshot.setResponse(this.response);
			snapshots.add(snapshot);
		}
		resource.setSnapshots(snapshots);
	}

	@Override
	protected Snapshots newResource() {
		return new Snapshots();
	}
}
