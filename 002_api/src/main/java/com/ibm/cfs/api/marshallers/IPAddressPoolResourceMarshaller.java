/*
 * Serializes one IP address pool into JSON with its name, id, size, counts of free and used
 * addresses, its own URI and a derived link to its address list. Any exception is wrapped in a
 * MarshallerException keyed "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.IPAddressPoolResource;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class IPAddressPoolResourceMarshaller implements Marshaller<IPAddressPoolResource> {

    @Override
    public String marshal(IPAddressPoolResource ipPool) throws MarshallerException {
        try {
            JSONObject jsonIpPool = new JSONObject();
            jsonIpPool.put("name", ipPool.getBaseObject().getName());
            jsonIpPool.put("id", ipPool.getBaseObject().getId());
            jsonIpPool.put("size", ipPool.getBaseObject().size());
            jsonIpPool.put("free", ipPool.getBaseObject().freeCount());
            jsonIpPool.put("used", ipPool.getBaseObject().usedCount());
            jsonIpPool.put("uri", ipPool.getUri());
            // The address-list link is the pool URI with "/ipAddresses" appended, e.g. P becomes P
            // + "/ipAddresses".
            jsonIpPool.put("ipAddressesUri", ipPool.getUri() + "/ipAddresses");
            return jsonIpPool.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}
