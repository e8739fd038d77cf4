/*
 * Lists delinquency policies as a "delinquencyPolicies" array of URI, id and name, in resource
 * order; an empty list yields an empty array. Failures are wrapped in a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DelinquencyPoliciesResource;
import com.ibm.cfs.api.resources.DelinquencyPolicyResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class DelinquencyPoliciesResourceMarshaller implements
        Marshaller<DelinquencyPoliciesResource> {


    @Override
    public String marshal(DelinquencyPoliciesResource policiesResource)
            throws MarshallerException {
        JSONObject jsonPolicies = new JSONObject();
        
        try {
            jsonPolicies.put("delinquencyPolicies", new JSONArray());
            for (DelinquencyPolicyResource policy : policiesResource.getResources()) {
                JSONObject jsonPolicy = new JSONObject();
                // Each URI joins the collection URI and the policy id with a slash; for example, a
                // collection URI ending in /policies and id 3 give one ending in /policies/3.
                jsonPolicy.put("uri", policiesResource.getUri() + "/"+ policy.getBaseObject().getId());
                jsonPolicy.put("id", policy.getBaseObject().getId());
                jsonPolicy.put("name", policy.getBaseObject().getName());
                jsonPolicies.append("delinquencyPolicies", jsonPolicy);
            }
            return jsonPolicies.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }

}
