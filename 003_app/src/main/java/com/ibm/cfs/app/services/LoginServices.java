/*
 * Reports an authentication scheme and supplies a PrincipalPasswordAuthenticator, whose retrieval
 * may fail with AuthenticationException.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.AuthenticationException;

public interface LoginServices
{
    public Authenticator.AuthenticationScheme getScheme( );

    public PrincipalPasswordAuthenticator getAuthenticator( )
    throws AuthenticationException;
}
