package com.ibm.cfs.migration.persistence.stores.jpa.internal;

/**
 * User (authentication) aware interface.
 */
public interface Authenticator {

    /**
     * Authentication login.
     * 
     * @param userId user ID, required.
     * @param password password, required.
     * 
     * @return returns true, if successful.
     */
    public boolean authenticateUser(String userId, String password);
    
    /**
     * Authentication type enumeration implementation.
     */
    public enum AuthType {
	LOCAL, LDAP;
	
	/**
	 * Indicates whether this authentication type equals the given string.
	 * 
	 * @param s string.
	 * 
	 * @return returns true, if equals ignore-case.
	 */
	public boolean equals(String s){
	    return ((new StringBuilder()).append(this).toString()).equalsIgnoreCase(s);
	}
    }
}
