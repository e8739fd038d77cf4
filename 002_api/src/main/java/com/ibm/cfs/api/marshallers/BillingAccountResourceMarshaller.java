package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.BillingAccountResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Resource marshaller for a billing account resource.
 */
public class BillingAccountResourceMarshaller implements Marshaller<BillingAccountResource> {

    /**
     * Marshals a billing account resource into a json string
     *
     * @param billingResource BillingAccountResource The resource with the data to be marshaled
     * @return String of marshalled data
     *
     * @throws MarshallerException if the resource cannot be marshalled
     */
    @Override
    public String marshal(BillingAccountResource billingResource) throws MarshallerException {

        Account account = billingResource.getBaseObject();
        Locale userLocale = billingResource.getLocale();


        try {
            // Create a JSON formatted representation of the billing account
            JSONObject jsonAccount = new JSONObject();
            // Read the balance once so the reported "balance" and the state derived from it
            // through getState(balance) come from the same value.
            BigDecimal balance = account.balance();
            jsonAccount.put("uri", billingResource.getUri());
            jsonAccount.put("id", account.getId());
            jsonAccount.put("name", account.getName());
            // Owner is reported by username only; if getOwner() returns null, the resulting
            // exception is rethrown by the catch below as a MarshallerException.
            jsonAccount.put("owner", account.getOwner().getUsername());
            jsonAccount.put("description", account.getDescription());
            jsonAccount.put("accountNumber", account.getAccountNumber());
            // The BigDecimal is sent as a double, so its exact scale is not kept; for example
            // 19.90 goes out as 19.9.
            jsonAccount.put("balance", balance.doubleValue());
            jsonAccount.put("lowFundsThreshold", account.getLowFundsThreshold().doubleValue());
            jsonAccount.put("defaultPaymentAuthorizer", account.getDefaultPaymentAuthorizer());
            jsonAccount.put("currency", account.getCurrency());
            jsonAccount.put("delinquencyPolicy", account.getDelinquencyPolicy());
            jsonAccount.put("isDelinquent", account.isDelinquent());
            JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(account.getState(balance), userLocale);
            jsonAccount.put("state", jsonState);
            // Sub-resource links suffix the account's own uri, e.g. "/accounts/7" gives
            // "/accounts/7/users", "/accounts/7/bills" and "/accounts/7/credits".
            jsonAccount.put("usersUri", billingResource.getUri() + "/users");
            jsonAccount.put("billsUri", billingResource.getUri() + "/bills");
            jsonAccount.put("creditsUri", billingResource.getUri() + "/credits");

            // return the json as a string
            return jsonAccount.toString();
        }
        catch (Exception e) {

            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }

    }

}
