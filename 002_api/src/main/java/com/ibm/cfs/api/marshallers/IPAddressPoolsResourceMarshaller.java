/*
 * Serializes a collection of IP address pools into a JSON object whose "ipAddressPools" array
 * lists each pool's name, id, size and URI. It omits the free and used counts that the single-pool
 * marshaller writes. Any exception is wrapped in a MarshallerException keyed "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.IPAddressPoolResource;
import com.ibm.cfs.api.resources.IPAddressPoolsResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class IPAddressPoolsResourceMarshaller implements Marshaller<IPAddressPoolsResource> {

    @Override
    public String marshal(IPAddressPoolsResource ipPools) throws MarshallerException {
        try {
            JSONObject jsonResponse = new JSONObject();
            jsonResponse.put("ipAddressPools", new JSONArray());
            for (IPAddressPoolResource ipPool : ipPools.getResources()) {
                JSONObject jsonIpPool = new JSONObject();
                jsonIpPool.put("name", ipPool.getBaseObject().getName());
                jsonIpPool.put("id", ipPool.getBaseObject().getId());
                jsonIpPool.put("size", ipPool.getBaseObject().size());
                // Each pool URI is derived from the collection URI and the pool resource's id
                // rather than read from the pool resource, e.g. collection C and id 7 give C +
                // "/7".
                jsonIpPool.put("uri", ipPools.getUri() + "/" + ipPool.getId());
                jsonResponse.append("ipAddressPools", jsonIpPool);
            }
            return jsonResponse.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}
