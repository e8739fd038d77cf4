/*
 * Builds the JSON body for creating a network port from a Port object. The constructor routes a
 * null port to the shared exception handler. createJSONRequest copies each string field that
 * passes StringUtils.isNotEmpty, plus any fixed IPs, and nests them under port.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.FixedIP;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.util.StringUtils;

import java.util.List;

/**
 * Request factory for creating port
 */
public class CreatePortRequestFactory extends JSONRequestFactory {
	private static final String CLASS_NAME = CreatePortRequestFactory.class.getName();
	
	private Port port;
	
	public CreatePortRequestFactory(Port port) throws OpenStackClientException {
		final String METHOD_NAME = "CreatePortRequestFactory";
		
		// A null port is never stored. Instead a NullPointerException is passed to
		// processJSONRequestException with the constructor's label, so if that handler returns,
		// port stays null.
		if(port != null) {
			this.port = port;
		} else {
			processJSONRequestException(CLASS_NAME, METHOD_NAME, new NullPointerException());
		}
	}

	@Override
	public Request createJSONRequest() throws OpenStackClientException {
		JSONObject jsonRequest = new JSONObject();
		
		try {
			JSONObject jsonPort = new JSONObject();
			if(StringUtils.isNotEmpty(port.getDeviceId())) {
				jsonPort.put("device_id", port.getDeviceId());
			}
			if(StringUtils.isNotEmpty(port.getDeviceOwner())) {
				jsonPort.put("device_owner", port.getDeviceOwner());
			}
			if(StringUtils.isNotEmpty(port.getMacAddress())) {
				jsonPort.put("mac_address", port.getMacAddress());
			}
			if(StringUtils.isNotEmpty(port.getNetworkId())) {
				jsonPort.put("network_id", port.getNetworkId());
			}
			if(StringUtils.isNotEmpty(port.getTenantId())) {
				jsonPort.put("tenant_id", port.getTenantId());
			}
			
			List<FixedIP> fixedIps = port.getFixedIPs();
			if(fixedIps != null && fixedIps.size() > 0) {
				JSONArray jsonFixedIps = new JSONArray();
				
				for (FixedIP fixedIp : fixedIps) {
					JSONObject jsonFixedIp = new JSONObject();
					jsonFixedIp.put("ip_address", fixedIp.getIp());
					jsonFixedIp.put("subnet_id", fixedIp.getSubnetId());
					jsonFixedIps.put(jsonFixedIp);
				}
				
				jsonPort.put("fixed_ips", jsonFixedIps);
			}
			
			jsonRequest.put("port", jsonPort);
			
		} catch(Exception e) {
			// Unexpected exception
			processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}
		
		return new Request(jsonRequest.toString());
	}

}
