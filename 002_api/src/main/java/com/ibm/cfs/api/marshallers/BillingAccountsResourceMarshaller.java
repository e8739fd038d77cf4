package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.BillingAccountResource;
import com.ibm.cfs.api.resources.BillingAccountsResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * Resource marshaller for a billing accounts resource.
 */
public class BillingAccountsResourceMarshaller implements Marshaller<BillingAccountsResource> {

    /**
     * Marshals a resource of billing accounts into a json string
     *
     * @param accountsResource BillingAccountsResource The resource with the data to be marshaled
     * @return String of marshalled data
     *
     * @throws MarshallerException if the resource cannot be marshalled
     */
    @Override
    public String marshal(BillingAccountsResource accountsResource) throws MarshallerException {

        JSONObject jsonAccounts = new JSONObject();
        Locale userLocale = accountsResource.getLocale();

        try {
            // Seeding with an empty array keeps "accounts" present as [] when the collection is
            // empty.
            jsonAccounts.put("accounts", new JSONArray());

            // Each entry is a summary: no links, threshold, payment authorizer or delinquency
            // policy, unlike the single-account form.
            for (BillingAccountResource account : accountsResource.getResources()) {

                // Create a JSON formatted representation of the billing account
                JSONObject jsonAccount = new JSONObject();
                // Computed once per account so "balance" and the state derived from it agree.
                BigDecimal balance = account.getBaseObject().balance();
                // The entry uri is built from the collection uri and the account id, e.g.
                // "/accounts" and id 7 give "/accounts/7".
                jsonAccount.put("uri", accountsResource.getUri() + "/" + account.getBaseObject().getId());
                jsonAccount.put("id", account.getBaseObject().getId());
                jsonAccount.put("accountNumber", account.getBaseObject().getAccountNumber());
                jsonAccount.put("name", account.getBaseObject().getName());
                jsonAccount.put("description", account.getBaseObject().getDescription());
                // Sent as a double, so the BigDecimal scale is lost (19.90 becomes 19.9).
                jsonAccount.put("balance", balance.doubleValue());
                jsonAccount.put("currency", account.getBaseObject().getCurrency());
                jsonAccount.put("isDelinquent", account.getBaseObject().isDelinquent());
                jsonAccount.put("owner", account.getBaseObject().getOwner().getUsername());
                JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(account.getBaseObject().getState(balance), userLocale);
                jsonAccount.put("state", jsonState);
                jsonAccounts.append("accounts", jsonAccount);
            }

            // return the json as a string
            return jsonAccounts.toString();
        }
        catch (Exception e) {

            // One failing account aborts the whole list; the exception is rethrown as a
            // MarshallerException.
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }

    }
}
