package com.ibm.cfs.services.cloud.ds.internal;

import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ExpirationPolicyServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.SequenceService;
import com.ibm.cfs.app.services.SequenceServiceFactory;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.services.cloud.internal.Messages;

/**
 * <p>
 * This is the use case context for DeploymentServices. This class *should* contain all shared state that the deployment services
 * occaionally needs to access.
 * </p>
 */
public class DSBaseService
{
    /* ------------------------------------------------------------- */
    /** Sequence service factory member */
    private static SequenceServiceFactory sequenceServiceFactory;

    /* ------------------------------------------------------------- */
    /**
     * @param sequenceServiceFactory A <code>SequenceServiceFactory</code>
     */
    public void setSequenceServiceFactory( final SequenceServiceFactory sequenceServiceFactory )
    {
        // Static field set through an instance setter (a DS binder), so one factory serves every DSBaseService
        // instance. The last call wins.
        DSBaseService.sequenceServiceFactory = sequenceServiceFactory;
    }

    /* ------------------------------------------------------------- */
    /**
     * @return A <code>SequenceService</code>
     */
    public SequenceService getSequenceService()
    {
        // Fails with IllegalStateException, not NullPointerException, when no factory has been
        // set.
        assertSequenceService();
        // Each call asks the factory for a new SequenceService. Nothing is cached here.
        return sequenceServiceFactory.newSequenceService();
    }

    /* ------------------------------------------------------------- */
    /** Assert that a sequence service factory has been provided */
    private void assertSequenceService()
    {
        if( sequenceServiceFactory == null )
            throw new IllegalStateException( Messages.getInstance().getString( "illegal.no.sequence.service.available" ) ); //$NON-NLS-1$
    }

    /* ------------------------------------------------------------- */
    /** expiration policy services factory member */
    private static ExpirationPolicyServicesFactory expirationPolicyServicesFactory;

    /* ------------------------------------------------------------- */
    /**
     * @param projectServicesFactory A <code>ExpirationPolicyServicesFactory</code>
     */
    public void setExpirationPolicyServicesFactory( final ExpirationPolicyServicesFactory projectServicesFactory )
    {
        // Stored statically and shared by all instances. The last call wins.
        expirationPolicyServicesFactory = projectServicesFactory;
    }

    /* ------------------------------------------------------------- */
    /**
     * @return A <code>ExpirationPolicyServices</code>
     */
    public ExpirationPolicyServices getExpirationPolicyServices()
    {
        // Throws IllegalStateException if the setter has not run.
        assertExpirationPolicyServicesFactory();
        return expirationPolicyServicesFactory.newExpirationPolicyServices();
    }

    /* ------------------------------------------------------------- */
    /** Assert that a expiration policy services factory has been provided */
    private void assertExpirationPolicyServicesFactory()
    {
        if( expirationPolicyServicesFactory == null )
            throw new IllegalStateException( Messages.getInstance().getString( "error.expiration.policy.services.not.available" ) ); //$NON-NLS-1$
    }

    /* ------------------------------------------------------------- */
    /** request lifecycle services factory member */
    private static RequestLifecycleServicesFactory requestLifecycleServicesFactory;

    /* ------------------------------------------------------------- */
    /**
     * @param requestLifecycleServicesFactory A <code>RequestLifecycleServicesFactory</code>
     */
    public void setRequestLifecycleServicesFactory( final RequestLifecycleServicesFactory requestLifecycleServicesFactory )
    {
        DSBaseService.requestLifecycleServicesFactory = requestLifecycleServicesFactory;
    }

    /* ------------------------------------------------------------- */
    /**
     * @return A <code>RequestLifecycleServices</code>
     */
    public RequestLifecycleServices getRequestLifecycleServices()
    {
        // Throws IllegalStateException if the setter has not run.
        assertRequestLifecycleServicesFactory();
        // Always bound to the system context, whoever the caller is.
        return requestLifecycleServicesFactory.newRequestLifecycleServices( CFSContext.SYSTEM_CONTEXT);
    }

    /* ------------------------------------------------------------- */
    /** Assert that a request lifecycle services factory has been provided */
    private void assertRequestLifecycleServicesFactory()
    {
        if( requestLifecycleServicesFactory == null )
            throw new IllegalStateException( Messages.getInstance().getString( "error.request.lifecycle.services.not.available" ) ); //$NON-NLS-1$
    }
}
