/*
 * Renders the supported cloud types and their versions as JSON. The output holds the resource URI
 * and a "cloudTypes" array with one {type, versions} object per map key. Versions keep their list
 * order, while type order follows the map's entry iteration. JSON errors become a
 * MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudTypesResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class CloudTypesResourceMarshaller implements Marshaller<CloudTypesResource>{

    @Override
    public String marshal(CloudTypesResource cloudConfigResource) throws MarshallerException {
        // The base object is assigned to Map<String, List<String>> without a check, and the
        // annotation silences the unchecked warning.
        @SuppressWarnings("unchecked") 
        Map<String, List<String>> cloudTypes  = cloudConfigResource.getBaseObject();
        
        try {
            JSONObject jsonTypes = new JSONObject();
            jsonTypes.put("uri", cloudConfigResource.getUri());
            jsonTypes.put("cloudTypes", new JSONArray());
            Set<Map.Entry<String, List<String>>> entries = cloudTypes.entrySet();
            for(Map.Entry<String, List<String>> entry : entries){
               JSONObject jsonType = new JSONObject();
               jsonType.put("type", entry.getKey());
               // Seeding versions with an empty array means a type with an empty list still gets
               // "versions": [].
               jsonType.put("versions", new JSONArray());
               List<String> versions = entry.getValue();
               // A null version list throws NullPointerException, which the JSONException handler
               // does not catch.
               for(String version : versions){
                   jsonType.append("versions", version);
               }
               jsonTypes.accumulate("cloudTypes", jsonType);
            }
            return jsonTypes.toString();
        } catch (JSONException e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }

}
