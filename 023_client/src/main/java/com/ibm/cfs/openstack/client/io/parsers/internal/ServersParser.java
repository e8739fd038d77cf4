/*
 * Parses a server list response. Each element of the "servers" array goes through ServerParser,
 * gets this list's response attached, and is collected in array order. The end-of-collection flag
 * is then taken from "servers_links" through the inherited isEndOfResourceCollection.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Servers;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

public class ServersParser extends OpenStackAbstractParser<Servers> {

	public ServersParser(Response response) {
		super(response);
	}

	@Override
	protected void parseResource() throws OpenStackClientException, JSONException {
		// parse the servers
		JSONArray serversJSON = this.json.getJSONArray("servers");
		List<Server> servers = new ArrayList<Server>();
		for(int i=0; i<serversJSON.length(); i++) {
			JSONObject serverJSON = serversJSON.getJSONObject(i);
			// The nested parser is built from the JSON object alone, so the list's response is set
			// on each Server afterwards.
			Server server = new ServerParser(serverJSON).parse();
			server.setResponse(this.response);
			servers.add(server);
		}
		// When "servers_links" is absent, optJSONArray hands its result, possibly null, straight
		// to isEndOfResourceCollection.
		resource.setEndOfCollection(isEndOfResourceCollection(this.json.optJSONArray("servers_links")));
		resource.setServers(servers);
	}

	@Override
	protected Servers newResource() {
		return new Servers();
	}
}
