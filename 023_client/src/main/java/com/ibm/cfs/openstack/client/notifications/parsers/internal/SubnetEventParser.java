/*
 * Maps a subnet notification payload onto a SubnetEvent. A nested subnet object supplies the
 * scalar settings plus two arrays: dns_nameservers become strings and allocation_pools become
 * IPRange start/end pairs. Without that object only subnet_id is recorded. A malformed array
 * element raises JSONException, which parse() reports as an OpenStackClientException.
 */
package com.ibm.cfs.openstack.client.notifications.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.notifications.events.internal.SubnetEvent;
import com.ibm.cfs.openstack.client.resources.IPRange;

import java.util.ArrayList;
import java.util.List;

import javax.jms.MapMessage;

/**
 * Parser for subnet notification events
 */
public class SubnetEventParser extends AbstractEventParser<SubnetEvent> {

   public SubnetEventParser(MapMessage mapMessage) {
      super(mapMessage);
   }

   @Override
   protected void parseEvent() throws JSONException {
      final JSONObject subnetJSON = payloadJson.optJSONObject("subnet");
      if (subnetJSON == null) {
         /*
          * Without a subnet object only subnet_id is available, so set the id and return
          */
         event.setId(payloadJson.optString("subnet_id"));
         // The early return leaves the DNS servers and allocation pools unset, whereas the full
         // path always gives both at least an empty list.
         return;
      }
      event.setId(subnetJSON.optString("id"));
      event.setName(subnetJSON.optString("name"));
      event.setNetworkId(subnetJSON.optString("network_id"));
      // With a default of 4, a subnet object lacking ip_version is treated as IPv4; a value of 6
      // is passed through unchanged.
      event.setIpVersion(subnetJSON.optInt("ip_version", 4));
      event.setCidr(subnetJSON.optString("cidr"));
      event.setGatewayIP(subnetJSON.optString("gateway_ip"));
      event.setEnableDHCP(subnetJSON.optBoolean("enable_dhcp"));
      event.setTenantId(subnetJSON.optString("tenant_id"));
      
      /*
       * Retrieve the DNS servers for this subnet
       */
      final JSONArray dnsNSJSONArray = subnetJSON.optJSONArray("dns_nameservers");
      List<String> dnsNameServers = new ArrayList<String>();
      if (dnsNSJSONArray != null) {
         for (int i = 0; i < dnsNSJSONArray.length() ; i++) {
            // A non-string element makes getString throw, which aborts the whole parse.
            dnsNameServers.add(dnsNSJSONArray.getString(i));
         }
      }
      event.setDnsNameServers(dnsNameServers);
      
      /*
       * Retrieve the allocation pools for this subnet
       */
      final JSONArray allocationPoolsJSONArray = subnetJSON.optJSONArray("allocation_pools");
      List<IPRange> allocationPools = new ArrayList<IPRange>();
      if (allocationPoolsJSONArray != null) {
         for (int i = 0; i < allocationPoolsJSONArray.length() ; i++) {
            // Each pool must be a JSON object; a start or end missing inside it becomes the
            // optString default rather than an error.
            final JSONObject ipRangeJSON = allocationPoolsJSONArray.getJSONObject(i);
            final IPRange ipRange = new IPRange();
            ipRange.setStart(ipRangeJSON.optString("start"));
            ipRange.setEnd(ipRangeJSON.optString("end"));
            
            allocationPools.add(ipRange);
         }
      }
      // The pools keep the array's order, so the first range in the payload is the first in the
      // list.
      event.setAllocationPools(allocationPools);
   }

   @Override
   protected SubnetEvent newEvent() {
      return new SubnetEvent();
   }
   
}
