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
        // Returns null until the static setter has run; the value is one class-wide field, shared
        // by every instance.
        return requestLifecycleServicesFactory;
    }

    // ----------------------------------------------------------------------------------------
    // setRequestLifecycleServicesFactory
    // ----------------------------------------------------------------------------------------
    public static void setRequestLifecycleServicesFactory(RequestLifecycleServicesFactory requestLifecycleServicesFactory)
    {
        // Static assignment, so the factory can be set before any proxy exists, and each call
        // replaces it for all instances.
        DSExpirationPolicyServiceProxy.requestLifecycleServicesFactory = requestLifecycleServicesFactory;
    }
}
