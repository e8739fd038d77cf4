/*
 * Turns a delinquency policy resource into a compact JSON string holding the policy's id and name
 * plus the resource's uri, and rethrows any failure inside the try block as a MarshallerException
 * under the marshalling.error key.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DelinquencyPolicyResource;
import com.ibm.cfs.core.resources.billing.DelinquencyPolicy;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class DelinquencyPolicyResourceMarshaller implements Marshaller<DelinquencyPolicyResource> {

	@Override
	public String marshal(DelinquencyPolicyResource delinquencyPolicyResource) throws MarshallerException {
		// This is fetched before the try block, so a failure here is not converted into a
		// MarshallerException.
		DelinquencyPolicy policy = delinquencyPolicyResource.getBaseObject();
		try {
			JSONObject jsonPolicy = new JSONObject();
			jsonPolicy.put("id", policy.getId());
			jsonPolicy.put("name", policy.getName());
			jsonPolicy.put("uri", delinquencyPolicyResource.getUri());
			
			return jsonPolicy.toString();
		}catch(Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}

}
