package com.ibm.cfs.persistence.stores.jpa.internal;

/**
 * Interface definition for an authenticator.
 */
public interface Authenticator {

    /**
     * Enumeration of known authentication types.
     */
    enum AuthType {
        LOCAL, LDAP;

        /**
         * Returns true if the specified authentication type name (case-insensitive) is equal to the enumeration
         * To String value.
         * 
         * @param name the possible authentication type name.
         * @return true if the specified authentication type name is equal to the enumeration To String value.
         */
        public boolean equals(String name) {
            // This overloads rather than overrides equals, so a String passed as Object goes to
            // Enum.equals and yields false. A null name yields false.
            return this.toString().equalsIgnoreCase(name);
        }
    }

    /**
     * Returns true if the specified user name and password combination is valid, otherwise, returns false.
     * 
     * @param userName The user name to check.
     * @param password The password to check for the specified user name.
     * @return true if the specified user name and password combination is valid, otherwise, returns false.
     */
    boolean authenticateUser(String userName, String password);

}
