package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.BillingBillResource;
import com.ibm.cfs.api.resources.BillingBillsResource;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Resource marshaller for a billing bills resource.
 */
public class BillingBillsResourceMarshaller implements Marshaller<BillingBillsResource> {

    /**
     * Marshals a billing bills resource into a json string
     *
     * @param billingResource BillingBillsResource The resource with the data to be marshaled
     * @return String of marshalled data
     *
     * @throws MarshallerException if the resource cannot be marshalled
     */
    @Override
    public String marshal(BillingBillsResource billingResource) throws MarshallerException {

        JSONObject jsonBills = new JSONObject();

        try {

            // Seeding with an empty array keeps "bills" present as [] when there are no bills.
            jsonBills.put("bills", new JSONArray());

            // Each entry matches the single-bill form except that it carries no "chargesUri" link.
            for (BillingBillResource bill : billingResource.getResources()) {

                // Create a JSON formatted representation of the bill
                JSONObject jsonBill = new JSONObject();
                jsonBill.put("uri", bill.getUri());
                jsonBill.put("id", bill.getId());
                jsonBill.put("invoice", bill.getBaseObject().getInvoiceNumber());
                // Sent as a double, so exact decimal scale is not kept.
                jsonBill.put("total", bill.getBaseObject().total().doubleValue());
                jsonBill.put("currency", bill.getBaseObject().getCurrency());
                Billable billable = bill.getBaseObject().getConsumer();
                // Without a consumer the resource keys are omitted; without a buyer only "creator"
                // is.
                if (billable != null) {
                    jsonBill.put("resourceID", billable.getId());
                    if (billable.getBuyer() != null) {
                        jsonBill.put("creator", billable.getBuyer().getUsername());
                    }
                    jsonBill.put("resourceType", billable.getResourceType());
                    jsonBill.put("resourceName", billable.getName());
                }

                jsonBills.append("bills", jsonBill);
            }
            // return the json as a string
            return jsonBills.toString();
        }
        catch (Exception e) {

            // A failure on any bill aborts the whole list and is rethrown as a
            // MarshallerException.
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }

    }
}
