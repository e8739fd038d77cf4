/*
 * Rejects non-delete requests from users whose billing account has no positive balance. When
 * billing is enabled, it looks up the account for the context's user and throws ProcessorException
 * naming the resource URI if the balance is zero or below. Otherwise the request passes on
 * unchanged. The owning processor must set the context and billing factory before process is
 * called.
 */
package com.ibm.cfs.services.cloud.processors.request;

import com.ibm.cfs.app.services.BillingServices;
import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.exceptions.ProcessorException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.api.OpenStackAPIRequest;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;

/**
 * 
 * validate an account before processing requests.
 * if the specified account object is not delinquent, the request is processed to the next step / 
 * the final step, otherwise ProcessorException with the error message.
 *
 */
public class CheckAccountProcessStep implements ProcessingStep {

	private CFSContext context;
	private BillingServicesFactory billingServicesFactory;
	private static final LocalizedMessages MESSAGES  = Messages.getInstance();
	
	@Override
	public void SetBillingServicesFactory(BillingServicesFactory billingServicesFactory) {
		this.billingServicesFactory = billingServicesFactory;
	}

	@Override
	public void setContext(CFSContext context) {
		this.context = context;
	}
	
	@Override
	public OpenStackAPIRequest process(OpenStackAPIRequest request) throws ProcessorException {
		// Deletes are let through without any balance check, even from a delinquent account.
		if (OpenStackAPIRequest.RequestType.DELETE.equals(request.getRequestType())) {
			return request;
		}

		if (!billingServicesFactory.isEnabled()){ 
			return request;
		}
		
		BillingServices billingService = billingServicesFactory.newBillingServices(context);
		Account account = billingService.getAccountForUser(context.getUser().getUsername());
		if (isDelinquent(account)) {
			throw new ProcessorException(MESSAGES, MESSAGES.getString("exception.openstack.error.checking.account"), new Object[] {request.getResourceURI()});
		}
		return request;
	}

	/**
	 * A balance at or below zero counts as delinquent: a balance of 0 or -5 returns true, and 0.01
	 * returns false. A missing account raises an error rather than counting as delinquent.
	 */
	private boolean isDelinquent(Account account) {
		if (account == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString("exception.openstack.illegal.argument.account.null"));
		}
		if (account.balance().compareTo(BigDecimal.ZERO) <= 0) {
			return true;
		}
		return false;
	}

	@Override
	public void setRequestLifecycleServiceFactory(
			RequestLifecycleServicesFactory requestServicesFactory) {
		
	}
}
