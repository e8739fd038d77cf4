/*
 * Wraps each billing Credit of the given list in a CreditResource, leaving authorizer and message
 * unset.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.Credit;

import java.util.List;

public class CreditsResource extends ResourceList<CreditResource> {

	public CreditsResource(List<Credit> baseList) {
		for (Credit credit: baseList)
			add(new CreditResource(credit));
	}
}
