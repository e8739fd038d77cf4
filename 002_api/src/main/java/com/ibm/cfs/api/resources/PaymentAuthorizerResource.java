/*
 * Exposes a billing payment authorizer as a resource, using the authorizer's id as the resource id
 * and URI segment.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.PaymentAuthorizer;

public class PaymentAuthorizerResource extends Resource<PaymentAuthorizer>
{
    public PaymentAuthorizerResource(PaymentAuthorizer authorizers)
    {
        super(authorizers);
    }
    
    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }

}
