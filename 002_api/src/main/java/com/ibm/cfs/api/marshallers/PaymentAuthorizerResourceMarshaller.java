package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.PaymentAuthorizerResource;
import com.ibm.cfs.core.resources.billing.PaymentAuthorizer;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class PaymentAuthorizerResourceMarshaller implements Marshaller<PaymentAuthorizerResource> {

	/**
	 * Marshall the given resource into a JSON String representation
	 * 
	 * @param paymentAuthorizerResource
	 *            The PaymentAuthorizer resource
	 * @return The JSON string representation of the given paymentAuthorizer
	 *         resource
	 * @throws MarshallerException
	 */
    public String marshal(PaymentAuthorizerResource paymentAuthorizerResource) throws MarshallerException {
        PaymentAuthorizer authorizer =  paymentAuthorizerResource.getBaseObject();
        JSONObject jsonAuth;
        try {
            jsonAuth = new JSONObject();
            jsonAuth.put("id", authorizer.getId());
            jsonAuth.put("name", authorizer.getName());
            jsonAuth.put("uri", paymentAuthorizerResource.getUri());
            return jsonAuth.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}
