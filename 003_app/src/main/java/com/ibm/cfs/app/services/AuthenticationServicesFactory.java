/*
 * Declares a factory that builds an Authenticator, reporting failure through
 * AuthenticationException.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.AuthenticationException;

public interface AuthenticationServicesFactory
{   
    public Authenticator newAuthenticator()
    throws AuthenticationException;
}
