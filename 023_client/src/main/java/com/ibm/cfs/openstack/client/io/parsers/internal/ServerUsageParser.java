/*
 * Fills a ServerUsage from one per-server entry of a tenant usage report. Counts, sizes, names and
 * state are copied directly, then the start and end timestamps are parsed as UTC.
 * TenantUsageParser builds one of these for each element of its server_usages array.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.resources.ServerUsage;
import com.ibm.cfs.rest.client.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServerUsageParser extends OpenStackAbstractParser<ServerUsage>{
	private static final Logger logger = Log.getInstance();
	
	public ServerUsageParser(Response response) {
		super(response);
	}

	public ServerUsageParser(JSONObject json) {
		super(json);
	}

	@Override
	protected void parseResource() throws OpenStackClientException,
			JSONException {
		JSONObject serverUsageJSON = json;
		// When json is null, no field is set on the resource.
		if (serverUsageJSON != null) {
			resource.setTenantId(serverUsageJSON.optString("tenant_id"));
			resource.setDiskSizeGB(serverUsageJSON.optLong("local_gb"));
			resource.setFlavorName(serverUsageJSON.optString("flavor"));
			resource.setHours(serverUsageJSON.optDouble("hours"));
			resource.setMemory(serverUsageJSON.optLong("memory_mb"));
			resource.setNumCPUs(serverUsageJSON.optInt("vcpus"));
			resource.setServerId(serverUsageJSON.optString("instance_id"));
			resource.setServerName(serverUsageJSON.optString("name"));
			resource.setState(serverUsageJSON.optString("state"));
			resource.setUptime(serverUsageJSON.optLong("uptime"));
			
			// The pattern has no fraction or zone. Text after the seconds is ignored by
			// DateFormat.parse(String), and the value is read in UTC.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Both dates share one try block, so an unparsable started_at also skips ended_at. The
			// failure is only logged at WARNING, and parseResource still completes with the fields
			// set above.
			try {
				resource.setStartedAt(df.parse(serverUsageJSON.optString("started_at")));
				String end = serverUsageJSON.optString("ended_at");
				// An empty or null ended_at leaves the end date unset instead of being handed to
				// the parser.
				if (end != null && !end.equals(""))
					resource.setEndAt(df.parse(end));
			} catch (ParseException e) {
				logger.log(Level.WARNING, e.getMessage());
			}
			
		}
	}

	@Override
	protected ServerUsage newResource() {
		return new ServerUsage();
	}

}
