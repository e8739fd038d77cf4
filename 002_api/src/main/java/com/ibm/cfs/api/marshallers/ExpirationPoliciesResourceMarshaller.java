/*
 * Serializes a collection of expiration policies into a JSON object whose "expirationPolicies"
 * array holds one entry per policy. Each entry copies the policy's id, owner id and type,
 * notification frequency and start, maximum expiration and extension periods, grace period and
 * three behavior flags straight from the base object. Values are not converted, and no total or
 * per-entry URI is written. Any exception is wrapped in a MarshallerException keyed
 * "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ExpirationPoliciesResource;
import com.ibm.cfs.api.resources.ExpirationPolicyResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class ExpirationPoliciesResourceMarshaller implements Marshaller<ExpirationPoliciesResource> {

    @Override
    public String marshal(ExpirationPoliciesResource policies) throws MarshallerException {
        try {
            JSONObject jsonPolicies = new JSONObject();
            // Seeding with an empty array keeps the key present, as an empty array, when there are
            // no policies.
            jsonPolicies.put("expirationPolicies", new JSONArray());

            for (ExpirationPolicyResource policy : policies.getResources()) {
                JSONObject jsonPolicy = new JSONObject();
                jsonPolicy.put("id", policy.getBaseObject().getId());
                jsonPolicy.put("ownerId", policy.getBaseObject().getOwnerId());
                jsonPolicy.put("ownerType", policy.getBaseObject().getOwnerType());
                // Values go in exactly as the getters return them, so their units and types are
                // whatever the policy object holds.
                jsonPolicy.put("notificationFrequency", policy.getBaseObject().getNotificationFrequency());
                jsonPolicy.put("notificationStart", policy.getBaseObject().getNotificationStart());
                jsonPolicy.put("maxExpirationPeriod", policy.getBaseObject().getMaxExpirationPeriod());
                jsonPolicy.put("maxExpirationPeriodWithoutSetting", policy.getBaseObject().getMaxExpirationPeriodWithoutSetting());
                jsonPolicy.put("maxExtensionPeriod", policy.getBaseObject().getMaxExtensionPeriod());
                jsonPolicy.put("gracePeriod", policy.getBaseObject().getGracePeriod());
                jsonPolicy.put("workloadExpirationSettingAppliable", policy.getBaseObject().getWorkloadExpirationSettingAppliable());
                jsonPolicy.put("enableExtension", policy.getBaseObject().getEnableExtension());
                jsonPolicy.put("deleteAfterGrace", policy.getBaseObject().getDeleteAfterGrace());

                // Entries are appended in the iteration order of the collection's resources.
                jsonPolicies.append("expirationPolicies", jsonPolicy);
            }
            return jsonPolicies.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}
