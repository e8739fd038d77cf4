/*
 * Wraps a list of Role resources, which stays null until set, and prints each role in turn.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.List;

/**
 * A list of Role resources.
 */
public class Roles extends OpenStackRESTResource {

    private List<Role> roles = null;

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Roles:\n");
        // A null list prints as an empty "[Roles:" block instead of throwing.
        if (roles != null) {
            for (Role item : roles) {
                buffer.append(item);
            }
        }
        buffer.append("]\n");
        return buffer.toString();
    }
}
