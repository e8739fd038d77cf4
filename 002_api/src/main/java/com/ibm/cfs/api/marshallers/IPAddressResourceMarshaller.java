/*
 * Serializes one IP address resource into a JSON object string with the address, its used and
 * blocked flags, the hostname and the resource URI. Any exception while building is wrapped in a
 * MarshallerException keyed "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.IPAddressResource;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class IPAddressResourceMarshaller implements Marshaller<IPAddressResource> {

    @Override
    public String marshal(IPAddressResource ipAddress) throws MarshallerException {
        try {
            JSONObject jsonIP = new JSONObject();
            jsonIP.put("ipAddress", ipAddress.getBaseObject().getAddress());
            jsonIP.put("isUsed", ipAddress.getBaseObject().isUsed());
            jsonIP.put("hostname", ipAddress.getBaseObject().getHostname());
            jsonIP.put("isBlocked", ipAddress.getBaseObject().isBlocked());
            jsonIP.put("uri", ipAddress.getUri());
            return jsonIP.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}
