/*
 * Builds a JSON object whose "capabilities" array holds one entry per capability. Each entry comes
 * from the single-capability marshaller as a string, which is parsed back into an object and
 * appended. Any failure, including one thrown by that inner marshaller, is wrapped again under the
 * "marshalling.error" key.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CapabilitiesResource;
import com.ibm.cfs.api.resources.CapabilityResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class CapabilitiesResourceMarshaller implements Marshaller<CapabilitiesResource> {

    @Override
    public String marshal(CapabilitiesResource capabilitiesResource) throws MarshallerException {


        try {
            // One instance serves every pass of the loop, because its marshal method keeps no
            // fields between calls.
            CapabilityResourceMarshaller capabilityResourceMarshaller = new CapabilityResourceMarshaller();

            JSONObject jsonCapabilities = new JSONObject();
            // Putting an empty array first keeps the key present even when there are no
            // capabilities.
            jsonCapabilities.put("capabilities", new JSONArray());
            //Get Each resource from the capabilities resource.
            for (CapabilityResource capabilityResource : capabilitiesResource.getResources()) {

                //Consume the capability marshaller.
                JSONObject jsonCapability = new JSONObject(capabilityResourceMarshaller.marshal(capabilityResource));

                //Append the capability to the array
                jsonCapabilities.append("capabilities", jsonCapability);
            }


            return jsonCapabilities.toString();
        }
        catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }
    }
}
