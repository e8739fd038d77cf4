/*
 * Maps a port notification payload onto a PortEvent. When the payload nests a port object, its
 * scalar attributes are copied and each element of fixed_ips becomes a FixedIP holding an address
 * and a subnet id. Without that object only the top-level port_id is kept.
 */
package com.ibm.cfs.openstack.client.notifications.parsers.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.notifications.events.internal.PortEvent;
import com.ibm.cfs.openstack.client.resources.FixedIP;

import java.util.ArrayList;
import java.util.List;

import javax.jms.MapMessage;

/**
 * Parser for Port notification events
 */
public class PortEventParser extends AbstractEventParser<PortEvent> {

   public PortEventParser(MapMessage mapMessage) {
      super(mapMessage);
   }

   @Override
   protected void parseEvent() throws JSONException {
      final JSONObject portJSON = payloadJson.optJSONObject("port");
      if (portJSON == null) {
         /*
          * Without a port object only port_id is available, so set the id and return
          */
         event.setId(payloadJson.optString("port_id"));
         // Returning here leaves the network, device and fixed-IP fields at whatever PortEvent
         // starts with.
         return;
      }
      event.setId(portJSON.optString("id"));
      event.setName(portJSON.optString("name"));
      event.setNetworkId(portJSON.optString("network_id"));
      event.setAdminStateUp(portJSON.optBoolean("admin_state_up"));
      event.setStatus(portJSON.optString("status"));
      event.setMacAddress(portJSON.optString("mac_address"));
      
      event.setDeviceId(portJSON.optString("device_id"));
      event.setDeviceOwner(portJSON.optString("device_owner"));
      event.setTenantId(portJSON.optString("tenant_id"));
      
      /*
       * Retrieve the fixed IPs for this port
       */
      final List<FixedIP> fixedIPs = new ArrayList<FixedIP>();
      final JSONArray fixedIPsJSONArray = portJSON.optJSONArray("fixed_ips");
      if (fixedIPsJSONArray != null) {
         for (int i = 0; i < fixedIPsJSONArray.length() ; i++) {
            // getJSONObject throws JSONException if an element is not an object, for example a
            // bare string in fixed_ips; parse() turns that into an OpenStackClientException.
            final JSONObject fixedIPJSON = fixedIPsJSONArray.getJSONObject(i);
            final FixedIP fixedIP = new FixedIP();
            // A missing ip_address or subnet_id does not fail; optString supplies its default.
            fixedIP.setIp(fixedIPJSON.optString("ip_address"));
            fixedIP.setSubnetId(fixedIPJSON.optString("subnet_id"));
            
            fixedIPs.add(fixedIP);
         }
      }
      // An absent fixed_ips array still yields an empty list, and the entries keep the array's
      // order.
      event.setFixedIPs(fixedIPs);
   }

   @Override
   protected PortEvent newEvent() {
      return new PortEvent();
   }
  
}
