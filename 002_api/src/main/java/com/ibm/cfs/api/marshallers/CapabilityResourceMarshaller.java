/*
 * Turns one capability into a two-key JSON string: "id" is the name() of the wrapped object and
 * "isEnabled" comes from the resource itself. Any exception raised while building it is rethrown
 * as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CapabilityResource;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class CapabilityResourceMarshaller implements Marshaller<CapabilityResource> {

    @Override
    public String marshal(CapabilityResource capabilityResource) throws MarshallerException {

        try {

            JSONObject jsonVS = new JSONObject();
            jsonVS.put("id", capabilityResource.getBaseObject().name());
            jsonVS.put("isEnabled", capabilityResource.isEnabled());

            return jsonVS.toString();
        }
        catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }
    }
}
