/*
 * Serializes one expiration policy into a JSON object string with its id, owner id and owner type,
 * notification frequency and start, grace period, maximum expiration and extension periods, and
 * flags for workload-level settings, extension and deletion after grace. The base object is read
 * outside the try. Every put and the final toString run inside it, so their failures become a
 * MarshallerException keyed "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ExpirationPolicyResource;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class ExpirationPolicyResourceMarshaller implements Marshaller<ExpirationPolicyResource> {

    @Override
    public String marshal(ExpirationPolicyResource resource) throws MarshallerException {
        // The base object is read once so every field comes from the same policy object; unlike
        // other single-resource marshallers here, no URI is included in the output.
        ExpirationPolicy policy = resource.getBaseObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", policy.getId());
            jsonObject.put("ownerId", policy.getOwnerId());
            jsonObject.put("ownerType", policy.getOwnerType());
            jsonObject.put("notificationFrequency", policy.getNotificationFrequency());
            jsonObject.put("gracePeriod", policy.getGracePeriod());
            jsonObject.put("maxExpirationPeriod", policy.getMaxExpirationPeriod());
            jsonObject.put("maxExpirationPeriodWithoutSetting", policy.getMaxExpirationPeriodWithoutSetting());
            jsonObject.put("maxExtensionPeriod", policy.getMaxExtensionPeriod());
            jsonObject.put("notificationFrequency", policy.getNotificationFrequency());
            jsonObject.put("notificationStart", policy.getNotificationStart());
            jsonObject.put("workloadExpirationSettingAppliable", policy.getWorkloadExpirationSettingAppliable());
            jsonObject.put("enableExtension", policy.getEnableExtension());
            jsonObject.put("deleteAfterGrace", policy.getDeleteAfterGrace());
            return jsonObject.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }

}
