/*
 * Wraps a billing Credit, using its toString as the id, and carries a payment authorizer and a
 * message that callers set.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.Credit;

public class CreditResource extends Resource<Credit> {
	
	private String paymentAuthorizer;
	private String message;

	public CreditResource(Credit credit) {
		super(credit);
	}

	@Override
	public String getId() {
		return baseObject.toString();
	}

	/**
	 * Stores the given payment system id as the payment authorizer.
	 */
	public void setPaymentAuthorizer(String paymentSystemId) {
		this.paymentAuthorizer = paymentSystemId;
	}
	
	public String getPaymentAuthorizer() {
		return this.paymentAuthorizer;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
