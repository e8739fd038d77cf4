package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.BillingBillResource;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Resource marshaller for a billing bill resource.
 */
public class BillingBillResourceMarshaller implements Marshaller<BillingBillResource> {

    /**
     * Marshals a billing bill resource into a json string
     *
     * @param billingResource BillingBillResource The resource with the data to be marshaled
     * @return String of marshalled data
     *
     * @throws MarshallerException if the resource cannot be marshalled
     */
    @Override
    public String marshal(BillingBillResource billingResource) throws MarshallerException {

        Bill bill = billingResource.getBaseObject();

        try {
            // Create a JSON formatted representation of the bill
            JSONObject jsonBill = new JSONObject();
            jsonBill.put("uri", billingResource.getUri());
            jsonBill.put("id", billingResource.getId());
            jsonBill.put("invoice", bill.getInvoiceNumber());
            // The total is sent as a double, so trailing decimal zeros and exact scale are not
            // kept.
            jsonBill.put("total", bill.total().doubleValue());
            jsonBill.put("currency", bill.getCurrency());
            // The charges link suffixes the bill's uri, e.g. "/bills/3" gives "/bills/3/charges".
            jsonBill.put("chargesUri", billingResource.getUri() + "/charges");
            Billable billable = bill.getConsumer();
            // Without a consumer, resourceID, creator, resourceType and resourceName are left out
            // entirely rather than sent empty.
            if (billable != null) {
                jsonBill.put("resourceID", billable.getId());
                // A consumer without a buyer still reports its resource fields; only "creator" is
                // omitted.
                if (billable.getBuyer() != null) {
                    jsonBill.put("creator", billable.getBuyer().getUsername());
                }
                jsonBill.put("resourceType", billable.getResourceType());
                jsonBill.put("resourceName", billable.getName());
            }

            // return the json as a string
            return jsonBill.toString();
        }
        catch (Exception e) {

            // Any exception is rethrown as a MarshallerException with key "marshalling.error".
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }

    }

}
