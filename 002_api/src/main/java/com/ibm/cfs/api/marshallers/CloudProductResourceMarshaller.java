/*
 * Converts one billing product into a flat JSON object with its URI, descriptive fields and
 * pricing. Any exception while reading the product or building the object is wrapped in a
 * MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudProductResource;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class CloudProductResourceMarshaller implements
        Marshaller<CloudProductResource> {

    @Override
    public String marshal(CloudProductResource productResource)
            throws MarshallerException {

        CloudProduct product = productResource.getBaseObject();

        try {
            JSONObject jsonAccount = new JSONObject();

            jsonAccount.put("uri", productResource.getUri());
            jsonAccount.put("description", product.getDescription());
            jsonAccount.put("id", product.getId());
            jsonAccount.put("name", product.getName());
            // Price is sent twice: price holds the formatted form from getFormattedPrice and
            // actualPrice the raw value from getPrice, with priceInterval and currency alongside.
            jsonAccount.put("price", product.getFormattedPrice());
            jsonAccount.put("priceInterval", product.getPriceInterval());
            jsonAccount.put("actualPrice", product.getPrice());
            jsonAccount.put("currency", product.getCurrency());

            return jsonAccount.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }

}
