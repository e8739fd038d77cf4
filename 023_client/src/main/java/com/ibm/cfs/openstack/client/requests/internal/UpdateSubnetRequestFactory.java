/*
 * Builds the JSON body for a subnet update from an original and a target subnet. Inside a "subnet"
 * object it puts only what the target changes: enable_dhcp when that flag is dirty, gateway_ip
 * when it is non-empty, and dns_nameservers when either of the target's first two DNS entries is
 * set. The DNS entries are merged over a copy of the original list. Any exception while building
 * goes to processJSONRequestException, and the Request is made from jsonSubnet afterwards.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.resources.Subnet;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.util.Assertions;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

public class UpdateSubnetRequestFactory extends JSONRequestFactory{
	private static final String CLASS_NAME = UpdateSubnetRequestFactory.class.getName();
	private Subnet originSubnet;
	private Subnet targetSubnet;
	private static final Logger logger = Log.getInstance();

	public UpdateSubnetRequestFactory(final Subnet originSubnet, final Subnet targetSubnet){
		Assertions.assertNotNull(Subnet.class, "originSubnet", originSubnet);
		Assertions.assertNotNull(Subnet.class, "targetSubnet", targetSubnet);
		this.originSubnet=originSubnet;
		this.targetSubnet=targetSubnet;
	}

	@Override
	public Request createJSONRequest() throws OpenStackClientException {
		JSONObject jsonSubnet = new JSONObject();

		try{
			JSONObject jsonDetail = new JSONObject();
			JSONArray dnsArray = new JSONArray();
			// The original DNS list is copied into dnsList, so the merge below never changes the
			// original subnet's list.
			List<String> originDNSList = originSubnet.getDnsNameServers();
			List<String> dnsList = new ArrayList<String>();
			for (String dns : originDNSList){
				dnsList.add(dns);
			}

			if (targetSubnet.isEnableDHCPDirty()){
				jsonDetail.put("enable_dhcp", targetSubnet.isEnableDHCP());
			}
			if(targetSubnet.getGatewayIP()!=null && !targetSubnet.getGatewayIP().isEmpty())
				jsonDetail.put("gateway_ip", targetSubnet.getGatewayIP());

			List<String> targetDNSList = targetSubnet.getDnsNameServers();
			String targetDNS1=null, targetDNS2=null;
			boolean updated=false;

			// Allow to update one of the DNS or both of them by inputting targetDNS.
			// Only the first two entries of the target DNS list are used.

			if (targetDNSList != null){
				// A one-element target list sets targetDNS1 and then throws at get(1), which
				// leaves targetDNS2 null. An empty list leaves both values null.
				try{
					targetDNS1=targetDNSList.get(0);
					targetDNS2=targetDNSList.get(1);
				}catch (IndexOutOfBoundsException e){
					logger.fine("The DNS list out of index");
				}
			}

			if (targetDNS1!=null || targetDNS2!=null){
				updated=true;
				// If the original list is empty and only DNS2 is given, a blank placeholder fills
				// index 0 so DNS2 lands at index 1. For example, original [] and target [null,
				// "c"] give ["", "c"], which is sent as ["c"].
				if (targetDNS1 == null){
					if (dnsList.isEmpty())
						dnsList.add("");
				}
				else if (targetDNS1!=null){
					if (dnsList.isEmpty())
						dnsList.add(targetDNS1);
					else
						dnsList.set(0, targetDNS1);
				}

				if (targetDNS2!=null){
					// For example, original ["a"] and target ["x", "y"] give ["x"] and then ["x",
					// "y"]. Original ["a", "b", "c"] and target ["x"] give ["x", "b", "c"].
					if (dnsList.size()>1)
						dnsList.set(1, targetDNS2);
					else
						dnsList.add(targetDNS2);
				}
			}

			if (updated){
				// Null and empty entries, including the blank placeholder, are left out of the
				// array.
				for (String dns:dnsList){
					if (dns != null && (!dns.isEmpty()))
						dnsArray.put(dns);
				}
				jsonDetail.put("dns_nameservers", dnsArray);
			}

			jsonSubnet.put("subnet", jsonDetail);
		}
		catch (Exception e){
			processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
		}

		return new Request(jsonSubnet.toString());
	}
}
