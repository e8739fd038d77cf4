/*
 * Lists credits in a "credits" array, each entry holding a URI, a numeric amount, the currency,
 * the date and a description. A failure of any kind is wrapped in a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CreditResource;
import com.ibm.cfs.api.resources.CreditsResource;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class CreditsResourceMarshaller implements Marshaller<CreditsResource> {

    @Override
    public String marshal(CreditsResource creditsResource)
            throws MarshallerException {
        JSONObject jsonBills = new JSONObject();
        
        try {
            
            jsonBills.put("credits", new JSONArray());
            for (CreditResource creditResource : creditsResource.getResources()) {
                JSONObject jsonCredit = new JSONObject();
                // Every entry gets the collection's URI rather than a URI of its own.
                jsonCredit.put("uri", creditsResource.getUri());
                Credit credit = creditResource.getBaseObject();
                // Here the amount is converted with doubleValue, so 12.50 becomes 12.5, instead of
                // the string round trip the single-credit marshaller uses.
                jsonCredit.put("amount", credit.getAmount().doubleValue());
                jsonCredit.put("currency", credit.getCurrency());
                // The date is the number getTime returns; a null date throws and is wrapped in the
                // catch.
                jsonCredit.put("date", credit.getDate().getTime());
                jsonCredit.put("description", credit.getDescription());
                
                jsonBills.append("credits", jsonCredit);
            }
            return jsonBills.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }
    }

}
