package com.ibm.cfs.services.base.ds.internal;

import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;

public class DSExpirationPolicyServiceProxy
{
    // Statics
    private static RequestLifecycleServicesFactory requestLifecycleServicesFactory = null;

    // ----------------------------------------------------------------------------------------
    // getRequestLifecycleServicesFactory
    // ----------------------------------------------------------------------------------------
    public RequestLifecycleServicesFactory getRequestLifecycleServicesFactory()
    {
        // Returns null until the setter has run; the value is one class-wide field, shared
        // by every instance.
        return requestLifecycleServicesFactory;
    }

    // ----------------------------------------------------------------------------------------
    // setRequestLifecycleServicesFactory
    // ----------------------------------------------------------------------------------------
    public void setRequestLifecycleServicesFactory(RequestLifecycleServicesFactory requestLifecycleServicesFactory)
    {
        // Static field, so each call replaces the factory for all instances.
        DSExpirationPolicyServiceProxy.requestLifecycleServicesFactory = requestLifecycleServicesFactory;
    }
}
