/*
 * Serializes an advanced features resource to a JSON object holding its uri and an enabled flag.
 * The enabled value is read from the global AdvancedFeatures setting at marshal time, not from the
 * resource. Any exception is wrapped in a MarshallerException, including the NullPointerException
 * from a null resource.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.AdvancedFeaturesResource;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.AdvancedFeatures;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class AdvancedFeaturesMarshaller implements Marshaller<AdvancedFeaturesResource> {

    @Override
    public String marshal(AdvancedFeaturesResource advancedFeaturesResource) throws MarshallerException {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uri", advancedFeaturesResource.getUri());
            jsonObject.put("enabled", AdvancedFeatures.isEnabled());
            return jsonObject.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", e.getMessage());
        }
    }

}
