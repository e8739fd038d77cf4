/*
 * Describes an authenticator by its scheme and by whether user names are case sensitive, and binds
 * it to a cloud access service for a given cloud id.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.cloud.CloudAccessService;

public interface Authenticator
{       
    public enum AuthenticationScheme
    {
        LOCAL, LDAP, TOKEN, KEYSTONE;
        
        /**
         * Compares the constant's name with a string ignoring case, so "ldap" matches LDAP; this
         * overloads Object.equals rather than overriding it, and a null name gives false.
         */
        public boolean equals(String name)
        {
            return (this.toString().equalsIgnoreCase(name));
        }
    }
   
    /**
     * Name of the configuration property that holds the authentication type.
     */
    public static final String AUTH_CFG_PROP = "authentication.type";
    
    public AuthenticationScheme getAuthenticationScheme();
    
    public boolean isUserNameCaseSensitive();
    
    public void setCloudAccessService(CloudAccessService cloudAccessService, String cloudId);
}
