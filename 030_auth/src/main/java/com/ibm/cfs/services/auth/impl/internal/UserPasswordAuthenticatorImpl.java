package com.ibm.cfs.services.auth.impl.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.auth.ApplicationAuthentication;
import com.ibm.cfs.services.auth.internal.Log;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.UserLoginUtils;

/**
 * Implementation of 'local' authentication. Local authentication is performed using the information that is stored in the User entity.
 * 
 */
public class UserPasswordAuthenticatorImpl implements PrincipalPasswordAuthenticator {

    /** the User store */
    private final UserStore userStore;

    /**
     * Construct an instance with the specified UserStore.
     * 
     * @param store The user store holding the users to authenticate
     */
    public UserPasswordAuthenticatorImpl(UserStore store) {
        Assertions.assertNotNull(UserPasswordAuthenticatorImpl.class, "user store", store);
        userStore = store;
    }

    public Authenticator.AuthenticationScheme getAuthenticationScheme() {
        return Authenticator.AuthenticationScheme.LOCAL;
    }

    public boolean isUserNameCaseSensitive() {
        return true;
    }

    /**
     * Perform a 'local' authentication using the specified user name and password.
     */
    public boolean authenticate(String username, String pass) {

        // do basic validation: both name and password must exist
        if (username == null || pass == null) {
            return false;
        }

        Log.getInstance().finest("Authenticating user '" + username + "' for LOCAL logon.");

        User user = userStore.getUser(username);

        if (user == null) {
            return false;
        }

        if (user.isDefaultAdmin()) {
            return defaultAdminAuthentication(user, username, pass);
        } else {
            return noneDefaultAdminUserAuthentication(user, pass);
        }
    }

    private boolean defaultAdminAuthentication(User user, String username, String pass) {
        if (pass.trim().length() > 0) {
            if (!ApplicationAuthentication.isFailedLoginCheckEnabled()) {
                return CryptoUtils.cfsHashEquals(pass, user.getPassword());
            } else {
                if (!UserLoginUtils.isLocked(username)) {
                    boolean result = CryptoUtils.cfsHashEquals(pass, user.getPassword());
                    if (result) {
                        UserLoginUtils.unlock(username);
                    } else {
                        UserLoginUtils.addToMap(username);
                    }
                    return result;
                }
            }
        }
        return false;
    }

    private boolean noneDefaultAdminUserAuthentication(User user, String pass) {
        // checks if user is currently locked out
        if (user.isLocked()) {
            // timer has to be retrived and checked here
            long expiredTime = System.currentTimeMillis() - user.getFirstAttemptTime();
            // User is still locked out
            if (expiredTime <= 24 * 60 * 60 * 1000 || user.getFailedTimes() < 3) {
                return false;
            }
            // revalidating time has passed, unlock user
            user.setLocked(false);
            user.setFailedTimes(0);
            user.setFirstAttemptTime(Long.MAX_VALUE);
        }

        // Gets the same as above but keeps the failed check in back end for
        // non-default
        // admin users
        if (pass.trim().length() > 0) {
            if (!ApplicationAuthentication.isFailedLoginCheckEnabled()) {
                return CryptoUtils.cfsHashEquals(pass, user.getPassword());
            } else {
                boolean result = CryptoUtils.cfsHashEquals(pass, user.getPassword());
                if (result) {
                    user.setFailedTimes(0);
                    user.setFirstAttemptTime(Long.MAX_VALUE);
                } else {
                    user.setFailedTimes(user.getFailedTimes() + 1);
                    // if first attempt
                    if (user.getFirstAttemptTime() == Long.MAX_VALUE) {
                        // set current as first attempt time
                        user.setFirstAttemptTime(System.currentTimeMillis());
                    }

                    if (user.getFailedTimes() >= 3) {
                        user.setLocked(true);
                    }
                }
                userStore.updateUser(user);
                return result;
            }
        }
        //Updates the user in the backend with failedLogin check parameter
        userStore.updateUser(user);
        return false;
    }

    public void setCloudAccessService(CloudAccessService cloudAccessService, String cloudId) {
        //Local authentication does not need CloudAccessService
    }
}
