/*
 * Builds the JSON body for creating a subnet from a Subnet object. Scalar attributes are written
 * with putOpt, while DNS servers and allocation pools become arrays, and everything is nested
 * under subnet.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.IPRange;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.rest.client.Request;

import java.util.List;

public class CreateSubnetRequestFactory extends JSONRequestFactory {
	private static final String CLASS_NAME = CreateSubnetRequestFactory.class.getName();

	private Subnet subnet;

	public CreateSubnetRequestFactory(Subnet subnet) {
		this.subnet = subnet;
	}

	@Override
	public Request createJSONRequest() throws OpenStackClientException {
		JSONObject jsonRequest = new JSONObject();

		try {
			JSONObject jsonSubnet = new JSONObject();
			jsonSubnet.putOpt("name", subnet.getName());
			jsonSubnet.putOpt("cidr", subnet.getCidr());
			jsonSubnet.putOpt("network_id", subnet.getNetworkId());
			jsonSubnet.putOpt("ip_version", subnet.getIpVersion());
			jsonSubnet.putOpt("gateway_ip", subnet.getGatewayIP());
			jsonSubnet.putOpt("enable_dhcp", subnet.isEnableDHCP());

			JSONArray dnsNSJSONArray = new JSONArray();
			List<String> dnsServers = subnet.getDnsNameServers();
			// dns_nameservers is added whenever the list is non-empty, but null or empty names are
			// filtered out. A list holding only "" and null therefore sends an empty array [].
			if (dnsServers != null && dnsServers.size() > 0) {
				for (String dns : dnsServers) {
					if (dns != null && !dns.isEmpty()) {
						dnsNSJSONArray.put(dns);
					}
				}
				jsonSubnet.put("dns_nameservers", dnsNSJSONArray);
			}

			JSONArray allocationPoolsJSONArray = new JSONArray();
			List<IPRange> allocationPools = subnet.getAllocationPools();
			if (allocationPools != null && allocationPools.size() > 0) {
				for (IPRange ipRange : allocationPools) {
					JSONObject ipRangeJSON = new JSONObject();
					ipRangeJSON.put("start", ipRange.getStart());
					ipRangeJSON.put("end", ipRange.getEnd());
					allocationPoolsJSONArray.put(ipRangeJSON);
				}
				jsonSubnet.put("allocation_pools", allocationPoolsJSONArray);
			}

			jsonRequest.putOpt("subnet", jsonSubnet);
		} catch (Exception e) {
			// Unexpected exception
			processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonRequest.toString());
	}

}
