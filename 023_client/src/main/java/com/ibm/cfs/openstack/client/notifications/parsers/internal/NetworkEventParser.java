/*
 * Maps a network notification payload onto a NetworkEvent. A payload that nests a network object
 * fills the full attributes, the provider extension fields and the list of subnet IDs. A payload
 * without that object records only its top-level network_id.
 */
package com.ibm.cfs.openstack.client.notifications.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.notifications.events.internal.NetworkEvent;

import java.util.ArrayList;
import java.util.List;

import javax.jms.MapMessage;

/**
 * Parser for Network notification events
 */
public class NetworkEventParser extends AbstractEventParser<NetworkEvent> {

   public NetworkEventParser(MapMessage mapMessage) {
      super(mapMessage);
   }

   @Override
   protected void parseEvent() throws JSONException {
      final JSONObject networkJSON = payloadJson.optJSONObject("network");
      // Both branches set the id; the early return leaves the name, the provider fields and the
      // subnets unset.
      if (networkJSON == null) {
         /*
          * Without a network object only network_id is available, so set the id and return
          */
         event.setId(payloadJson.optString("network_id"));
         return;
      }
      
      event.setId(networkJSON.optString("id"));
      event.setName(networkJSON.optString("name"));
      event.setAdminStateUp(networkJSON.optBoolean("admin_state_up"));
      event.setStatus(networkJSON.optString("status"));
      event.setShared(networkJSON.optBoolean("shared"));
      event.setTenantId(networkJSON.optString("tenant_id"));
      
      /*
       * Provider extension attributes
       */
      event.setNetworkType(networkJSON.optString("provider:network_type"));
      event.setPhysicalNetwork(networkJSON.optString("provider:physical_network"));
      // An explicit default of 0 stands for no segmentation id, so a network object without
      // provider:segmentation_id gives VlanId 0.
      event.setVlanId(networkJSON.optInt("provider:segmentation_id", 0));
      
      /*
       * Retrieve the subnets for this network
       */
      final List<String> subnetUUIDs = new ArrayList<String>();
      final JSONArray subnetsJSON = networkJSON.optJSONArray("subnets");
      if (subnetsJSON != null) {
         // getString throws JSONException for an element it cannot return as a string; parse()
         // wraps that in OpenStackClientException, and no event is returned.
         for (int i = 0; i < subnetsJSON.length() ; i++) {
            subnetUUIDs.add(subnetsJSON.getString(i));
         }
      }
      // This is set even when subnets is absent, so once the network object is present the list is
      // empty, never null.
      event.setSubnets(subnetUUIDs);
   }

   @Override
   protected NetworkEvent newEvent() {
      return new NetworkEvent();
   }

}
