package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.BillingChargeResource;
import com.ibm.cfs.core.resources.billing.Charge;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Date;

/**
 * Resource marshaller for a billing charge resource.
 */
public class BillingChargeResourceMarshaller implements Marshaller<BillingChargeResource> {

    /**
     * Marshals an individual billing charge into a json string
     *
     * @param chargeResource BillingChargeResource The resource with the data to be marshaled
     * @return String of marshalled data
     *
     * @throws MarshallerException if the resource cannot be marshalled
     */
    @Override
    public String marshal(BillingChargeResource chargeResource) throws MarshallerException {

        Charge charge = chargeResource.getBaseObject();

        try {

            // Create a JSON formatted representation of the billing charge
            JSONObject jsonCharge = new JSONObject();
            jsonCharge.put("uri", chargeResource.getUri());
            // Unit price and total are sent as doubles, so exact decimal scale is lost; the total
            // comes from total() and is not recomputed here.
            jsonCharge.put("unitPrice", charge.getUnitPrice().doubleValue());
            jsonCharge.put("units", charge.getUnits());
            jsonCharge.put("total", charge.total().doubleValue());
            jsonCharge.put("currency", charge.getCurrency());
            // Dates go out as epoch milliseconds from Date.getTime(); a null date omits the key
            // instead of writing null.
            Date startDate = charge.getDate();
            if (startDate != null) {
                jsonCharge.put("date", startDate.getTime());
            }
            Date endDate = charge.getEndDate();
            if (endDate != null) {
                jsonCharge.put("endDate", endDate.getTime());
            }
            // The product is reported by name only; if getProduct() returns null the catch below
            // rethrows the failure.
            jsonCharge.put("product", charge.getProduct().getName());

            // return the json as a string
            return jsonCharge.toString();
        }
        catch (Exception e) {

            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }

    }
}
