/*
 * Delegates user authentication to the authenticator returned by the framework's user services,
 * and looks that authenticator up again on every call. Each public method first runs init, which
 * builds a new context and fetches the framework from CFSProxy. If that fetch throws
 * IllegalStateException, init logs a severe message and the method returns a fallback instead:
 * false for authentication, null for the type, and true for case sensitivity.
 */
package com.ibm.cfs.api;

import com.ibm.cfs.app.CFS;
import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;

/**
 * Makes use of the authenticator in the CfS Framework API.
 *  
 */
public class JaxRsAuthenticator implements Authenticator {

    public static final String AUTH_CFG_PROP = "authentication.type";

    /**
     * Each init call overwrites these fields, so they hold whatever the latest call resolved, and
     * concurrent calls on one instance share them.
     */
    CFSContext cfsContext;
    CFS cfs;
    Authenticator authenticator;

    @Override
    public boolean authenticateUser(String username, String pass) {
        if (!init()) {
            return false;
        }
        return authenticator.authenticateUser(username, pass);

    }

    @Override
    public AuthType getAuthenticationType() {
        if (!init()) {
            return null;
        }
        return authenticator.getAuthenticationType();
    }

    private boolean init() {
        cfsContext = new CFSContext();
        try {
            cfs = CFSProxy.getCFS();
        } catch (IllegalStateException e) {
            Log.getInstance().severe(Messages.getInstance().getDetailedMessage(
                    "authentication.error", e.getMessage(), ProductInfo.getInstance().getShortname()));
            return false;
        }

        authenticator = cfs.getUserServices(cfsContext);

        return true;
    }

    @Override
    public boolean isUserNameCaseSensitive() {
        if (!init()) {
            return true;
        }

        return authenticator.isUserNameCaseSensitive();
    }

}
