/*
 * Writes a string-to-string map of cloud networks as JSON. The output holds the resource URI and a
 * "networks" array with one {id, value} object per map entry, in the map's iteration order. JSON
 * errors become a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudNetworksResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Map;
import java.util.Set;

public class CloudNetworksResourceMarshaller implements Marshaller<CloudNetworksResource>{

    @Override
    public String marshal(CloudNetworksResource cloudNetworksResource) throws MarshallerException {
        // The base object is assigned to a parameterized Map, and the annotation silences the
        // unchecked warning; the map's actual key and value types are not checked here.
        @SuppressWarnings("unchecked") 
        Map<String, String> cloudNetworks  = cloudNetworksResource.getBaseObject();
        
        try {
            JSONObject networks = new JSONObject();
            networks.put("uri", cloudNetworksResource.getUri());
            // Putting the empty array first means an empty map still yields "networks": [].
            networks.put("networks", new JSONArray());
            Set<Map.Entry<String, String>> entries = cloudNetworks.entrySet();
            for(Map.Entry<String, String> entry : entries){
               JSONObject jsonType = new JSONObject();
               jsonType.put("id", entry.getKey());
               jsonType.put("value", entry.getValue());
               networks.accumulate("networks", jsonType);
            }
            
            return networks.toString();
        } catch (JSONException e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }

}
