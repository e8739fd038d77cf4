/*
 * Parses a tenant usage report held under "tenant_usage". Each server_usages entry becomes a
 * ServerUsage through ServerUsageParser, and the entries are keyed by server id. The tenant totals
 * and the reporting window are read afterwards. Start and stop are parsed in UTC with the same
 * pattern that ServerUsageParser uses.
 */
package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.ServerUsage;
import com.ibm.cfs.openstack.client.resources.TenantUsage;
import com.ibm.cfs.rest.client.Response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;

public class TenantUsageParser extends OpenStackAbstractParser<TenantUsage> {

	public TenantUsageParser(Response response) {
		super(response);
	}

	public TenantUsageParser(JSONObject json) {
		super(json);
	}

	@Override
	protected void parseResource() throws OpenStackClientException,
			JSONException {
		JSONObject tenantUsageJSON = this.json.getJSONObject("tenant_usage");
		// When isNull reports server_usages as null, the whole block is skipped, so the tenant id,
		// totals and times stay unset too, not only the usage map.
		if (!tenantUsageJSON.isNull("server_usages")) {
			JSONArray serversUsageJSON = tenantUsageJSON.getJSONArray("server_usages");
			Map<String, ServerUsage> usages = new HashMap<String, ServerUsage>();
			
			for(int i=0; i<serversUsageJSON.length(); i++) {
				JSONObject usageJSON = serversUsageJSON.getJSONObject(i);
				ServerUsage serverUsage = new ServerUsageParser(usageJSON).parse();
				serverUsage.setResponse(this.response);
				// Keying by server id means that if two entries share an id, only the later one is
				// kept. For example, three entries where two share an id produce a map of two
				// usages.
				usages.put(serverUsage.getServerId(), serverUsage);
			}
			resource.setServerUsages(usages);
			resource.setTenantId(tenantUsageJSON.optString("tenant_id"));
			resource.setTotalCPUsUsage(tenantUsageJSON.optDouble("total_vcpus_usage"));
			resource.setTotalDiskGBUsage(tenantUsageJSON.optDouble("total_local_gb_usage"));
			resource.setTotalHours(tenantUsageJSON.optDouble("total_hours"));
			resource.setTotalMemUsage(tenantUsageJSON.optDouble("total_memory_mb_usage"));
			
			// Same pattern as ServerUsageParser: no fraction or zone, read in UTC.
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Start and stop share one try block, so an unparsable start also leaves stop unset.
			// The failure is logged at WARNING and is not rethrown.
			try {
				resource.setStartTime(df.parse(tenantUsageJSON.optString("start")));
				resource.setStopTime(df.parse(tenantUsageJSON.optString("stop")));
			} catch (ParseException e) {
				logger.log(Level.WARNING, e.getMessage());
			}
		}
		
	}

	@Override
	protected TenantUsage newResource() {
		return new TenantUsage();
	}

}
