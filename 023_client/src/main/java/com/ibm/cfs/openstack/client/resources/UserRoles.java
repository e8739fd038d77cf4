/*
 * Wraps a list of UserRole grants and prints them one after another.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.List;

/**
 * A list of UserRole resources.
 */
public class UserRoles extends OpenStackRESTResource {

    private List<UserRole> userRoles = null;

    public List<UserRole> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(List<UserRole> userRoles) {
        this.userRoles = userRoles;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[UserRoles:\n");
        // A null list, the state before setUserRoles, prints just the header and closing bracket
        // instead of failing; each item's own newline-ended text separates the entries.
        if (userRoles != null) {
            for (UserRole item : userRoles) {
                buffer.append(item);
            }
        }
        buffer.append("]\n");
        return buffer.toString();
    }
}
