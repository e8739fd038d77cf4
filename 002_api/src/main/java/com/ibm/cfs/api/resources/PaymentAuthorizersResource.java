/*
 * Builds a list resource holding one PaymentAuthorizerResource per authorizer, in input order.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.PaymentAuthorizer;

import java.util.List;

public class PaymentAuthorizersResource extends ResourceList<PaymentAuthorizerResource>
{

    public PaymentAuthorizersResource()
    {
        super();
    }

    public PaymentAuthorizersResource(List<PaymentAuthorizer> baseList)
    {
        super();
        // There is no null check here, so a null list throws NullPointerException.
        for (PaymentAuthorizer authorizer : baseList)
            add(new PaymentAuthorizerResource(authorizer));
    }
}
