package com.ibm.cfs.core.resources.billing;

import com.ibm.cfs.core.resources.Identifiable;

/**
 * Represents a service for authorizing payments to the cloud service provider.
 * 
 */

public interface PaymentAuthorizer extends Identifiable {

	/**
	 * Checks whether the Credit provided is authorized for the account. It raises an exception if the authorization service is missing or has problems.
	 * 
	 * @param account
	 * @param credit
	 * @return
	 * @throws PaymentAuthorizationException
	 */
	public PaymentStatus authorize(Account account, Credit credit) throws PaymentAuthorizationException;

	/**
	 * Informs whether a payment was approved or not, along with an additional description message.
	 * 
	 */
	public class PaymentStatus {
		/**
		 * Starts as approved, so a status on which neither approve nor deny is called reads as
		 * approved with a null message.
		 */
		private boolean approved = true;
		private String message;
		
		public boolean isApproved() {
			return approved;
		}
		public String getMessage() {
			return message;
		}
		
		public void approve(final String message) {
			approved = true;
			this.message = message;
		}
		
		/**
		 * Overwrites any earlier decision and message; the last call wins.
		 */
		public void deny(final String message) {
			approved = false;
			this.message = message;
		}
	}
}
