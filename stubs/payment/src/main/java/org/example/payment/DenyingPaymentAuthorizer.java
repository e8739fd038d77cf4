// Stand-in for a payment processor (a billing service, not rebuilt): it answers unpaid, denying every payment with a message.
package org.example.payment;

import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.core.resources.billing.PaymentAuthorizer;

public class DenyingPaymentAuthorizer implements PaymentAuthorizer {
	public String getId() {
		return "org.example.payment.denying";
	}

	public String getName() {
		return "Payment processor stand-in";
	}

	public PaymentStatus authorize(Account account, Credit credit) {
		PaymentStatus status = new PaymentStatus();
		status.deny("the payment processor is a stand-in that denies every payment.");
		return status;
	}
}
