/*
 * Serializes a page of IP addresses into JSON with a string "total" and an "ipAddresses" array
 * whose entries use the same five fields as the single-address marshaller. Any exception is
 * wrapped in a MarshallerException keyed "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.IPAddressResource;
import com.ibm.cfs.api.resources.IPAddressesResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class IPAddressesResourceMarshaller implements Marshaller<IPAddressesResource> {

    @Override
    public String marshal(IPAddressesResource ips) throws MarshallerException {
        try {
            JSONObject jsonIPs = new JSONObject();
            // The total comes from the collection, not from the array size, and is written as
            // text, so a total of 120 appears as "120" and may differ from the number of entries
            // appended.
            jsonIPs.put("total", ips.getTotal() + "");
            // Seeding with an empty array keeps "ipAddresses" present as an empty array when there
            // are no resources.
            jsonIPs.put("ipAddresses", new JSONArray());
            for (IPAddressResource ip : ips.getResources()) {
                JSONObject jsonIP = new JSONObject();
                jsonIP.put("ipAddress", ip.getBaseObject().getAddress());
                jsonIP.put("isUsed", ip.getBaseObject().isUsed());
                jsonIP.put("hostname", ip.getBaseObject().getHostname());
                jsonIP.put("isBlocked", ip.getBaseObject().isBlocked());
                jsonIP.put("uri", ip.getUri());
                jsonIPs.append("ipAddresses", jsonIP);
            }
            return jsonIPs.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}
