/*
 * Lists billing products as a "cloudProducts" array. Each entry holds only a URI, id, description,
 * name and currency; pricing fields appear only in the single-product form. Failures are wrapped
 * in a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudProductResource;
import com.ibm.cfs.api.resources.CloudProductsResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class CloudProductsResourceMarshaller implements
        Marshaller<CloudProductsResource> {

    @Override
    public String marshal(CloudProductsResource cloudProdsResource)
            throws MarshallerException {
        JSONObject jsonCharges = new JSONObject();
        try {

            // An empty product list still yields "cloudProducts": [].
            jsonCharges.put("cloudProducts", new JSONArray());
            for (CloudProductResource product : cloudProdsResource.getResources()) {
                JSONObject jsonCharge = new JSONObject();
                // Item URIs are built from the collection URI and the product id; for example, a
                // collection URI ending in /products and id 7 give one ending in /products/7.
                jsonCharge.put("uri", cloudProdsResource.getUri() + "/" + product.getId());
                jsonCharge.put("id", product.getId());
                jsonCharge.put("description", product.getBaseObject().getDescription());
                jsonCharge.put("name", product.getBaseObject().getName());
                jsonCharge.put("currency", product.getBaseObject().getCurrency());

                jsonCharges.append("cloudProducts", jsonCharge);
            }
            return jsonCharges.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }

}
