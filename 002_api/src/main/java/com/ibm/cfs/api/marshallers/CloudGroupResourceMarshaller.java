/*
 * Turns one cloud group resource into a JSON string for the API. It reads connection details from
 * the wrapped CloudGroup, the URI and locale from the resource, and live ping results when the
 * resource carries them. Localized labels use the resource's locale, or the JVM default locale
 * when none is set. A JSONException raised while building is wrapped in a MarshallerException with
 * the "marshalling.error" message key.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudGroupResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class CloudGroupResourceMarshaller implements Marshaller<CloudGroupResource> {
    
    @Override
    public String marshal(CloudGroupResource cloudGroupResource) throws MarshallerException {
        // The base object is cast to CloudGroup, so a base object of another type throws
        // ClassCastException, which the handler below does not catch.
        CloudGroup cloudGroup = (CloudGroup)cloudGroupResource.getBaseObject();
        Locale userLocale = cloudGroupResource.getLocale();
        if(userLocale == null){
            userLocale = Locale.getDefault();
        }
        try {
            JSONObject jsonCG = new JSONObject();
            
            jsonCG.put("id", cloudGroup.getId());
            jsonCG.put("name", cloudGroup.getCloudGroupName());
            jsonCG.put("description", cloudGroup.getCloudGroupDescription());
            jsonCG.put("uri", cloudGroupResource.getUri());
            jsonCG.put("cloudType", cloudGroup.getCloudType());
            jsonCG.put("regionName", cloudGroup.getRegion());
            // The version key is left out only when the version is exactly the string
            // "DefaultVersion"; a null version also fails the equals test and is still put.
            if(!"DefaultVersion".equals(cloudGroup.getVersion())) {
                jsonCG.put("version", cloudGroup.getVersion());
            }
            // The group's own state is localized here, but a non-null ping result further down
            // puts a new state object under the same key and replaces this one.
            if( cloudGroup.getState() != null){
                JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(cloudGroup.getState(), userLocale);
                jsonCG.put("state", jsonState);
            }
         
            // Details
            jsonCG.put("username", cloudGroup.getUsername());
            // The mockType key appears only for mock groups.
            if(cloudGroup.isMock())
                jsonCG.put("mockType", cloudGroup.getMockType());
            
            jsonCG.put("hostname", cloudGroup.getHostname());
            
            // Timeout, port, tenant name, SSL flag and qpid user name are each written only when
            // non-null.
            if( cloudGroup.getTimeout() != null)
                 jsonCG.put("timeout", cloudGroup.getTimeout());
             
            if( cloudGroup.getCloudPort() != null)
                 jsonCG.put("port", cloudGroup.getCloudPort());
            
            if( cloudGroup.getTenantName()!= null)
                 jsonCG.put("tenantName", cloudGroup.getTenantName());
             
            if( cloudGroup.isSslEnabled() != null)
                jsonCG.put("sslEnabled", cloudGroup.isSslEnabled());
             
            if(cloudGroup.getQpidUsername() != null)
                jsonCG.put("qpidUsername", cloudGroup.getQpidUsername());
            
            jsonCG.put("isComplete", cloudGroup.isComplete());
            
            // ping results
            JSONObject state = new JSONObject();
            // The ping state gives id as the enum constant name, while label and status are
            // localized to userLocale.
            PingResults pingResults = cloudGroupResource.getPingResults();
            if(pingResults != null){
                state.put("id", pingResults.getCloudState().name());
                state.put("label", pingResults.getCloudState().toLocalizedString(userLocale));
                state.put("status", pingResults.getCloudStatus(userLocale));
                jsonCG.put("state", state);
            }          
            // Add jms ssl status and port values
            jsonCG.put("isJmsSSL", cloudGroup.isJmsSslEnable());
            jsonCG.put("jmsPort", cloudGroup.getJmsPort());
            return jsonCG.toString();
        }
        catch(JSONException e) {
            // Only JSONException is converted here; other runtime failures, such as a null group,
            // propagate unchanged.
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }

}
