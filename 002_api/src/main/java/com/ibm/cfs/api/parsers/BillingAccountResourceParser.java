/*
 * Parses a JSON request body into a BillingAccountResource wrapping a new Account. Every field is
 * read as a trimmed string and converted where needed: currency code, low-funds threshold, owner
 * and starting balance. Malformed JSON raises a ParserException, but conversion failures are not
 * caught here.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.BillingAccountResource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.math.BigDecimal;
import java.util.Currency;

public class BillingAccountResourceParser implements Parser<BillingAccountResource> {

	@Override
	public BillingAccountResource parse(String jsonString) throws ParserException {
		JSONObject jsonBilling = null;
		try {
			jsonBilling = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request", jsonString);
		}

		// Create an account with the values provided in the JSON string
		Account account = new Account();
		account.setName(optStringOrNull(jsonBilling, "name"));
		account.setDescription(optStringOrNull(jsonBilling, "description"));
		account.setDefaultPaymentAuthorizer(optStringOrNull(jsonBilling, "defaultPaymentAuthorizer"));
		account.setDelinquencyPolicy(optStringOrNull(jsonBilling, "delinquencyPolicy"));

		String currency = optStringOrNull(jsonBilling, "currency");
		if (currency == null) {
			account.setCurrency(null);
		} else {
			// Currency.getInstance expects an ISO 4217 code such as USD and throws
			// IllegalArgumentException for an unknown code, which propagates out of parse.
			account.setCurrency(Currency.getInstance(currency));
		}

		String threshold = optStringOrNull(jsonBilling, "lowFundsThreshold");
		if (threshold == null) {
			account.setLowFundsThreshold(null);
		} else {
			// The threshold is parsed exactly, so "10.50" keeps scale 2. Non-numeric text throws
			// NumberFormatException out of parse.
			account.setLowFundsThreshold(new BigDecimal(threshold));
		}

		String owner = optStringOrNull(jsonBilling, "owner");
		// Without an owner key, setOwner is never called.
		if (owner != null) {
			account.setOwner(new User(owner));
		}

		BillingAccountResource resource = new BillingAccountResource(account);

		String startingBalance = optStringOrNull(jsonBilling, "startingBalance");
		// The starting balance stays a string and is set on the resource, not on the account.
		if (startingBalance != null) {
			resource.setStartingBalance(startingBalance);
		}

		return resource;
	}

	private String optStringOrNull(JSONObject json, String name) {
		String value = json.optString(name, null);
		if (value == null) {
			return null;
		}
		return value.trim();
	}
	
}
