package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.BillingChargeResource;
import com.ibm.cfs.api.resources.BillingChargesResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Date;

/**
 * Resource marshaller for a billing charges resource.
 */
public class BillingChargesResourceMarshaller implements Marshaller<BillingChargesResource> {

    /**
     * Marshals a resource of billing charges into a json string
     *
     * @param chargesResource BillingChargesResource The resource with the data to be marshaled
     * @return String of marshalled data
     *
     * @throws MarshallerException if the resource cannot be marshalled
     */
    @Override
    public String marshal(BillingChargesResource chargesResource) throws MarshallerException {

        JSONObject jsonCharges = new JSONObject();

        try {

            // Create a JSON formatted representation of the billing charges

            jsonCharges.put("charges", new JSONArray());
            // Because "charges" is seeded with an empty array just above, an empty collection
            // yields [] rather than no key.
            for (BillingChargeResource charge : chargesResource.getResources()) {
                JSONObject jsonCharge = new JSONObject();
                jsonCharge.put("uri", charge.getUri());
                // Unlike the single-charge form, each entry also carries an "id".
                jsonCharge.put("id", charge.getId());
                // Prices and totals are sent as doubles, so exact decimal scale is lost.
                jsonCharge.put("unitPrice", charge.getBaseObject().getUnitPrice().doubleValue());
                jsonCharge.put("units", charge.getBaseObject().getUnits());
                jsonCharge.put("total", charge.getBaseObject().total().doubleValue());
                jsonCharge.put("currency", charge.getBaseObject().getCurrency());
                jsonCharge.put("product", charge.getBaseObject().getProduct().getName());
                // Dates are epoch milliseconds, and each date key is omitted when its date is
                // null.
                Date startDate = charge.getBaseObject().getDate();
                if (startDate != null) {
                    jsonCharge.put("date", startDate.getTime());
                }
                Date endDate = charge.getBaseObject().getEndDate();
                if (endDate != null) {
                    jsonCharge.put("endDate", endDate.getTime());
                }
                jsonCharges.append("charges", jsonCharge);
            }
            // return the json as a string
           return jsonCharges.toString();
        }
        catch (Exception e) {

            // A failure on any charge aborts the whole list and is rethrown as a
            // MarshallerException.
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }

    }
}
