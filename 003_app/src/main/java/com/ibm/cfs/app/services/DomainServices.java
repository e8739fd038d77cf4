/*
 * Declares domain lookups, create, update and delete, existence checks, and calls to connect to,
 * disconnect from and reset the cloud id, along with a default domain name and description.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.impl.internal.Messages;
import com.ibm.cfs.app.services.exceptions.DomainException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Domain;

import java.util.List;

public interface DomainServices
{
    /**
     * Read from the deployment configuration when the interface is initialised, with "Default"
     * passed as the fallback value; a failure in this lookup or the one below surfaces as
     * ExceptionInInitializerError on first access.
     */
    public static final String DEFAULT_DOMAIN_NAME =
        ConfigFileManager.getInstance( ).deploymentConfig( ).getProperty( "com.ibm.cfs.default.domain.name", "Default" );
    
    /**
     * Fetched once from the message bundle when the interface is initialised, not on each use.
     */
    public static final String  DEFAULT_DOMAIN_DESCRIPTION =
            Messages.getInstance( ).getString( "domainservices.default.domain.description" );
    
    List<Domain> getAllDomains( )
    throws DomainException;
    
    Domain getDomainByName( String name )
    throws DomainException;

    List<Domain> getDomainsByIfEnabled( boolean isEnabled )
    throws DomainException;

    Domain getDomainById( String id )
    throws DomainException;

    Domain updateDomain( Domain domain )
    throws DomainException;

    void deleteDomain( String id )
    throws DomainException;

    Domain createDomain( Domain domain )
    throws DomainException;

    Domain getDefaultDomain( )
    throws DomainException;

    void connectToCloud( );

    void disconnectFromCloud( );

    /**
     * Both existence checks return a boolean and still declare DomainException for lookup
     * failures.
     */
    boolean isExistingByName( String name )
    throws DomainException;

    boolean isExistingById( String id )
    throws DomainException;

    void resetCloudId( );
    
}
