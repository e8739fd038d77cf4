package com.ibm.cfs.openstack.client.io.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.FixedIP;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.rest.client.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * A parser for a {@link Port} resource. This parser can parse
 * responses from OpenStack where a single resource is returned.
 */
public class PortParser extends OpenStackAbstractParser<Port> {

    /**
     * Constructor.
     * @param response an HTTP {@link Response}
     */
    public PortParser(Response response) {
        super(response);
    }

    /**
     * Constructor with a JSON object.
     * @param json a JSON object with a port
     */
    public PortParser(JSONObject json) {
        super(json);
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.io.parsers.internal.OpenStackAbstractParser#parseResource()
     */
    @Override
    protected void parseResource()  throws OpenStackClientException, JSONException {
        
        // Accepts a bare port or one wrapped as {"port": {...}}. Whatever the table comments say,
        // every scalar field is read with optString or optBoolean, so none is enforced here.
        JSONObject portJSON = json;

        JSONObject tmpPortJSON = portJSON.optJSONObject("port");
        if (tmpPortJSON != null) {
            portJSON = tmpPortJSON;
        }
        // id	                Yes	Uuid	Uuid for the port
        resource.setId(portJSON.optString("id"));
        // network_id *        Yes	Uuid	    The ID of the attached network
        resource.setNetworkId(portJSON.optString("network_id"));
        // name	 Yes	    string	The symbolic name for the port
        resource.setName(portJSON.optString("name"));
        // admin_state_up	Yes	    Boolean	    Administrative state of port. If false (down), port does not forward packets.
        resource.setAdminStateUp(portJSON.optBoolean("admin_state_up"));
        // status *	        No	    string	    Indicates whether network is currently operational. Possible values include: ACTIVE, DOWN, BUILD, ERROR
        resource.setStatus(portJSON.optString("status"));
        // mac_address *	No	    string	    Mac address used on this port.
        resource.setMacAddress(portJSON.optString("mac_address"));
        // device_id	    No	    string	    The ID of the device that uses this port
        resource.setDeviceId(portJSON.optString("device_id"));
        // device_owner     Yes*	string	The owner of the device that uses this port
        resource.setDeviceOwner(portJSON.optString("device_owner"));
        // tenant_id	    No	    Uuid	    Owner of the port.
        resource.setTenantId(portJSON.optString("tenant_id"));
        // fixed_ips	    No	    List	    The IP addresses and subnets of the port.
        JSONArray fixedIPsJSONArray = portJSON.getJSONArray("fixed_ips");
        // "fixed_ips" is required: a missing array throws JSONException and parse() fails. An
        // empty array gives no fixed IPs.
        List<FixedIP> fixedIPs = new ArrayList<FixedIP>();
        for (int i = 0; i < fixedIPsJSONArray.length(); i++) {
            JSONObject fixedIPJSON = fixedIPsJSONArray.getJSONObject(i);
            FixedIP fixedIP = new FixedIP();
            fixedIP.setIp(fixedIPJSON.optString("ip_address"));
            fixedIP.setSubnetId(fixedIPJSON.optString("subnet_id"));
            fixedIPs.add(fixedIP);
        }
        resource.setFixedIPs(fixedIPs);
    }

	@Override
	protected Port newResource() {
		return new Port();
	}
}
