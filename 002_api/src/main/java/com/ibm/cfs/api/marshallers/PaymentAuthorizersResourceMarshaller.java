/*
 * Serializes a PaymentAuthorizersResource as an object with a "paymentAuthorizers" array. Each
 * entry carries a uri, the id and the name. Entries are built inline instead of through
 * PaymentAuthorizerResourceMarshaller, and any exception is rethrown as a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.PaymentAuthorizerResource;
import com.ibm.cfs.api.resources.PaymentAuthorizersResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class PaymentAuthorizersResourceMarshaller implements Marshaller<PaymentAuthorizersResource> {

	/**
	 * Marshall the given resource into a JSON String representation
	 * 
	 * @param authorizersResource
	 *            The PaymentAuthorizers resource
	 * @return The JSON string representation of the given paymentAuthorizers
	 *         resource
	 * @throws MarshallerException
	 */
    public String marshal(PaymentAuthorizersResource authorizersResource) throws MarshallerException {
        JSONObject jsonAuthorizers = new JSONObject();
        try {
            // The array is added before the loop, so an empty collection gives
            // {"paymentAuthorizers":[]} instead of a missing key.
            jsonAuthorizers.put("paymentAuthorizers", new JSONArray());

            for (PaymentAuthorizerResource paResource : authorizersResource.getResources()) {
                JSONObject jsonAuth = new JSONObject();
                // Each item's uri is built from the collection uri and the item's id, not from the
                // item's own getUri. For example, "/authorizers" with id 7 gives "/authorizers/7".
                jsonAuth.put("uri", authorizersResource.getUri() + "/" + paResource.getBaseObject().getId());
                jsonAuth.put("id", paResource.getBaseObject().getId());
                jsonAuth.put("name", paResource.getBaseObject().getName());
                
                jsonAuthorizers.append("paymentAuthorizers", jsonAuth);

            }
            return jsonAuthorizers.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}
