package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.IPRange;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Subnet from one subnet object, either wrapped under "subnet" or bare, as SubnetsParser
 * passes each list entry.
 */
public class SubnetParser extends OpenStackAbstractParser<Subnet> {

	public SubnetParser(Response response) {
		super(response);
	}
	
	public SubnetParser(JSONObject json) {
		super(json);
	}

	@Override
	protected void parseResource() throws OpenStackClientException, JSONException {
		//if the JSON data has "subnet" as root, go in for the JSON data there
		JSONObject subnetJSON = this.json;
		JSONObject tmpSubnetJSON = subnetJSON.optJSONObject("subnet");
		if(tmpSubnetJSON != null) subnetJSON = tmpSubnetJSON; // reset only if "subnet" is present as root
		
		//subnet.id
		resource.setId(subnetJSON.optString("id"));
		//subnet.name
		resource.setName(subnetJSON.optString("name"));
		//subnet.network_id.  maps as "networkId"
		resource.setNetworkId(subnetJSON.optString("network_id"));
		//subnet.ip_version.  maps as "ipVersion"
		resource.setIpVersion(subnetJSON.optInt("ip_version"));
		//subnet.cidr
		resource.setCidr(subnetJSON.optString("cidr"));
		//subnet.gateway_ip.  maps as "gatewayIP"
		resource.setGatewayIP(subnetJSON.optString("gateway_ip"));
		//subnet.dns_nameservers.  maps as "dnsNameServers"
		JSONArray dnsNSJSONArray = subnetJSON.optJSONArray("dns_nameservers");
		// dns_nameservers is optional. When it is absent the setter is never called, which is not
		// the same as an empty list.
		if(dnsNSJSONArray != null) {
			List<String> dnsNameServers = new ArrayList<String>();
			for(int i=0; i<dnsNSJSONArray.length(); i++) {
				dnsNameServers.add(dnsNSJSONArray.getString(i));
			}
			resource.setDnsNameServers(dnsNameServers);
		}
		//subnet.allocation_pools.  maps as "allocationPools"
		JSONArray allocationPoolsJSONArray = subnetJSON.getJSONArray("allocation_pools");
		List<IPRange> allocationPools = new ArrayList<IPRange>();
		for(int i=0; i<allocationPoolsJSONArray.length(); i++) {
			JSONObject ipRangeJSON = allocationPoolsJSONArray.getJSONObject(i);
			// Each pool becomes an IPRange holding its start and end address strings unchanged.
			IPRange ipRange = new IPRange();
			ipRange.setStart(ipRangeJSON.optString("start"));
			ipRange.setEnd(ipRangeJSON.optString("end"));
			allocationPools.add(ipRange);
		}
		resource.setAllocationPools(allocationPools);
		//subnet.enable_dhcp.  maps as "enableDHCP"
		resource.setEnableDHCP(subnetJSON.optBoolean("enable_dhcp"));
		//subnet.tenant_id
		resource.setTenantId(subnetJSON.optString("tenant_id"));
		//TODO: what about extra attributes ?
	}

	@Override
	protected Subnet newResource() {
		return new Subnet();
	}
}
