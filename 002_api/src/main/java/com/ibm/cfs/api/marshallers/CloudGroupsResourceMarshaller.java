/*
 * Serializes a collection of cloud groups into one JSON object with a "clouds" array. The array
 * holds one entry per group, in the order getResources returns them. Each entry carries the same
 * fields as the single-group form except ping results, which are not read here. Any exception
 * during building, not only a JSON error, is wrapped in a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudGroupResource;
import com.ibm.cfs.api.resources.CloudGroupsResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class CloudGroupsResourceMarshaller implements Marshaller<CloudGroupsResource> {

    @Override
    public String marshal(CloudGroupsResource cloudGroupsResource)
            throws MarshallerException {
        JSONObject jsonClouds = new JSONObject();
        // The locale is used as returned, without the fallback to the default locale that the
        // single-group marshaller applies.
        Locale userLocale = cloudGroupsResource.getLocale();
        try {

            // Seeding an empty array keeps "clouds" present, as [], when there are no groups.
            jsonClouds.put("clouds", new JSONArray());
            for (CloudGroupResource cloudGroupResource : cloudGroupsResource.getResources()) {
                JSONObject jsonCC = new JSONObject();
                CloudGroup cloudGroup = (CloudGroup) cloudGroupResource.getBaseObject();
                // Each entry's uri comes from its own resource, not from the collection.
                jsonCC.put("uri", cloudGroupResource.getUri());
                jsonCC.put("id", cloudGroup.getId());
                jsonCC.put("name", cloudGroup.getCloudGroupName());
                jsonCC.put("description", cloudGroup.getCloudGroupDescription());
                jsonCC.put("cloudType", cloudGroup.getCloudType());
                jsonCC.put("regionName", cloudGroup.getRegion());
                // As in the single form, only the exact string "DefaultVersion" suppresses the
                // version key; for example, "2.0" or null is written.
                if(!"DefaultVersion".equals(cloudGroup.getVersion())) {
                    jsonCC.put("version", cloudGroup.getVersion());
                }
                if( cloudGroup.getState() != null){
                    JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(cloudGroup.getState(), userLocale);
                    jsonCC.put("state", jsonState);
                }
             
                // Details
                jsonCC.put("username", cloudGroup.getUsername());
                if(cloudGroup.isMock())
                    jsonCC.put("mockType", cloudGroup.getMockType());
                
                jsonCC.put("hostname", cloudGroup.getHostname());
                
                // The optional details are written only when non-null, in the same layout as the
                // single-group marshaller.
                if( cloudGroup.getTimeout() != null)
                     jsonCC.put("timeout", cloudGroup.getTimeout());
                 
                if( cloudGroup.getCloudPort() != null)
                     jsonCC.put("port", cloudGroup.getCloudPort());
                
                if( cloudGroup.getTenantName()!= null)
                     jsonCC.put("tenantName", cloudGroup.getTenantName());
                 
                if( cloudGroup.isSslEnabled() != null)
                    jsonCC.put("sslEnabled", cloudGroup.isSslEnabled());

                if(cloudGroup.getQpidUsername() != null)
                    jsonCC.put("qpidUsername", cloudGroup.getQpidUsername());
                
                jsonCC.put("isComplete", cloudGroup.isComplete());
                
                // Add jms ssl status and port values
                jsonCC.put("isJmsSSL", cloudGroup.isJmsSslEnable());
                jsonCC.put("jmsPort", cloudGroup.getJmsPort());

                jsonClouds.append("clouds", jsonCC);
            }
            return jsonClouds.toString();
        } catch (Exception e) {
            // Because Exception is caught, a failed cast or a null group also surfaces as a
            // MarshallerException.
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }

}
