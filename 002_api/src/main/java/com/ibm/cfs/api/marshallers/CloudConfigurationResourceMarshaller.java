/*
 * Serialises one cloud configuration to a JSON string: its identity, type, version, connection
 * settings and a localized state. Optional settings are written only when non-null, so clients
 * must treat those keys as possibly absent. When the resource carries ping results, a state built
 * from them is put under "state" after the stored one, which overwrites it. Only JSONException is
 * caught and wrapped; any other runtime exception, such as one from a getter, propagates
 * unchanged.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudConfigurationResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

public class CloudConfigurationResourceMarshaller implements Marshaller<CloudConfigurationResource> {

    @Override
    public String marshal(CloudConfigurationResource cloudConfigResource) throws MarshallerException {

        CloudConfiguration cloudConfig = cloudConfigResource.getBaseObject();
        Locale userLocale = cloudConfigResource.getLocale();
        // Falling back to the JVM default means both the stored-state and ping-state labels are
        // always built with a non-null locale.
        if (userLocale == null) {
            userLocale = Locale.getDefault();
        }

        try {
            JSONObject jsonCC = new JSONObject();
            jsonCC.put("id", cloudConfig.getId());
            // The name is the configuration's own name.
            jsonCC.put("name", cloudConfig.getName());
            jsonCC.put("uri", cloudConfigResource.getUri());
            jsonCC.put("cloudType", cloudConfig.getCloudType());
            jsonCC.put("version", cloudConfig.getVersion());
            // The "state" key is omitted when no state is stored, though ping results below can
            // still add it.
            if (cloudConfig.getState() != null) {
                JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(cloudConfig.getState(), userLocale);
                jsonCC.put("state", jsonState);
            }
            jsonCC.put("username", cloudConfig.getUsername());
            // "mockType" appears only for mock configurations, never for real ones.
            if (cloudConfig.isMock()) {
                jsonCC.put("mockType", cloudConfig.getMockType());
            }
            jsonCC.put("hostname", cloudConfig.getHostname());
            // "timeout", "port", "tenantName", "sslEnabled" and "qpidUsername" are all left out
            // when null rather than written as JSON null.
            if (cloudConfig.getTimeout() != null) {
                jsonCC.put("timeout", cloudConfig.getTimeout());
            }
            if (cloudConfig.getCloudPort() != null) {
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
            jsonCC.put("isComplete", cloudConfig.isComplete());

            // Ping results, when present, replace the stored state
            JSONObject state = new JSONObject();
            PingResults pingResults = cloudConfigResource.getPingResults();
            if (pingResults != null) {
                // The ping state has "id" (the cloud state's name()), a "label" localized for the
                // user, and a "status" string, also localized.
                state.put("id", pingResults.getCloudState().name());
                state.put("label", pingResults.getCloudState().toLocalizedString(userLocale));
                state.put("status", pingResults.getCloudStatus(userLocale));

                jsonCC.put("state", state);
            }

            return jsonCC.toString();
        }
        catch (JSONException e) {
            // The original message is passed as the argument for the "marshalling.error" text.
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }

    }
}
