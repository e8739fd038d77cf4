/*
 * Builds a JSON object with a "clouds" array that holds one summary per cloud configuration. It
 * writes mostly the same fields as the single-configuration marshaller, but uses the key "type"
 * instead of "cloudType" and reads no ping results. It also always writes "port". The resource's
 * locale is passed to the state localizer as it is, without a default. Any exception at all is
 * wrapped as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudConfigurationResource;
import com.ibm.cfs.api.resources.CloudConfigurationsResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class CloudConfigurationsResourceMarshaller implements Marshaller<CloudConfigurationsResource> {

    @Override
    public String marshal(CloudConfigurationsResource cloudConfigsResource) throws MarshallerException {

        // jsonCharges is the outer object that is returned, and its only key is "clouds".
        JSONObject jsonCharges = new JSONObject();
        Locale userLocale = cloudConfigsResource.getLocale();

        try {

            // Create a JSON formatted representation of the cloud installations resource

            jsonCharges.put("clouds", new JSONArray());
            // With no configurations the loop adds nothing, so the result is an object with an
            // empty "clouds" array.
            for (CloudConfigurationResource cloudConfigResource : cloudConfigsResource.getResources()) {
                JSONObject jsonCC = new JSONObject();
                CloudConfiguration cloudConfig = cloudConfigResource.getBaseObject();
                jsonCC.put("uri", cloudConfigResource.getUri());
                jsonCC.put("id", cloudConfig.getId());
                // The name is the configuration's own name.
                jsonCC.put("name", cloudConfig.getName());
                jsonCC.put("type", cloudConfig.getCloudType());
                jsonCC.put("version", cloudConfig.getVersion());
                // As in the single view, the state is written only when one is stored; otherwise
                // the entry has no "state" key.
                if (cloudConfig.getState() != null) {
                    JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(cloudConfig.getState(), userLocale);
                    jsonCC.put("state", jsonState);
                }
                jsonCC.put("username", cloudConfig.getUsername());
                if (cloudConfig.isMock()) {
                    jsonCC.put("mockType", cloudConfig.getMockType());
                }
                jsonCC.put("hostname", cloudConfig.getHostname());
                if (cloudConfig.getTimeout() != null) {
                    jsonCC.put("timeout", cloudConfig.getTimeout());
                }
                // A missing port is replaced by the localized "default" text from the message
                // bundle. So "port" can be either a number or a string, and clients must accept
                // both.
                if (cloudConfig.getCloudPort() == null) {
                    jsonCC.put("port", Messages.getInstance().getString("default"));
                }
                else {
                    jsonCC.put("port", cloudConfig.getCloudPort());
                }
                if (cloudConfig.getTenantName() != null) {
                    jsonCC.put("tenantName", cloudConfig.getTenantName());
                }
                if (cloudConfig.isSslEnabled() != null) {
                    jsonCC.put("sslEnabled", cloudConfig.isSslEnabled());
                }
                if (cloudConfig.getQpidUsername() != null) {
                    jsonCC.put("qpidUsername", cloudConfig.getQpidUsername());
                }
                // "isComplete" is always written, while the optional keys above may be missing.
                jsonCC.put("isComplete", cloudConfig.isComplete());
                jsonCharges.append("clouds", jsonCC);
            }
            // return the json as a string
            return jsonCharges.toString();
        }
        catch (Exception e) {
            // Because this catches Exception, failures such as a null base object also surface as
            // "marshalling.error".
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }

    }
}
