/*
 * Builds the JSON body for creating a network from a Network object, nesting the basic attributes
 * and optional provider settings under network.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.rest.client.Request;

public class CreateNetworkRequestFactory extends JSONRequestFactory {
	private static final String CLASS_NAME = CreateNetworkRequestFactory.class.getName();

	private Network network;

	public CreateNetworkRequestFactory(Network network) {
		this.network = network;
	}
	
	@Override
	public Request createJSONRequest() throws OpenStackClientException {
		JSONObject jsonRequest = new JSONObject();
		
		try {
			JSONObject jsonNetwork = new JSONObject();
			jsonNetwork.putOpt("name", network.getName());
			jsonNetwork.putOpt("shared", network.isShared());
			jsonNetwork.putOpt("admin_state_up", network.isAdminStateUp());
			jsonNetwork.putOpt("tenant_id", network.getTenantId());
			
			//
			// Populate network provider
			//
			if(network.getNetworkType() != null) {
				// The provider keys depend on each other. physical_network is read only when a
				// network type is set, and segmentation_id only when both are set and the VLAN id
				// is nonzero. For type vlan, physical network physnet1 and VLAN 100, all three
				// keys are sent; with VLAN 0, only the first two are sent.
				jsonNetwork.putOpt("provider:network_type", network.getNetworkType());
				
				if(network.getPhysicalNetwork() != null) {
					jsonNetwork.putOpt("provider:physical_network", network.getPhysicalNetwork());
					
					if(network.getVlanId() != 0) {
						jsonNetwork.putOpt("provider:segmentation_id", network.getVlanId());
					}
				}
			}
			
			jsonRequest.putOpt("network", jsonNetwork);
		} catch(Exception e) {
			// Unexpected exception
			processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}
		
		return new Request(jsonRequest.toString());
	}

}
