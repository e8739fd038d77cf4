package com.ibm.cfs.rest.apis;

import com.ibm.cfs.app.services.Authenticator;

import java.util.List;

/**
 * Authentication proxy to authenticators.
 */
public interface AuthenticatorProxy {

    /**
     * Retrieves the authenticators associated with the REST Service
     *
     * @return authenticators
     */
    public List<Authenticator> getAuthenticators();
}
