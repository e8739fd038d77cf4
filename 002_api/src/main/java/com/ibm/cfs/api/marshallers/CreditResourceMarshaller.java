/*
 * Serializes a single credit with its amount, currency, date and description; failures become a
 * MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CreditResource;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class CreditResourceMarshaller implements Marshaller<CreditResource> {

    @Override
    public String marshal(CreditResource billingUserResource)
            throws MarshallerException {
        Credit credit = billingUserResource.getBaseObject();
        try {

            JSONObject jsonCredit = new JSONObject();
            // The amount is printed and then parsed back into a Double, so a stored 12.50 is
            // written as the number 12.5; text that does not parse as a number throws and is
            // wrapped below.
            jsonCredit.put("amount", Double.valueOf(credit.getAmount().toString()));
            jsonCredit.put("currency", credit.getCurrency());
            // The date is written as the number getTime returns.
            jsonCredit.put("date", credit.getDate().getTime());
            jsonCredit.put("description", credit.getDescription());
            

            return jsonCredit.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }

}
