/*
 * Records one grant linking a user id and a role id to a scope id, with accessors and a multi-line
 * toString; all four ids are plain Strings that start null.
 */
package com.ibm.cfs.openstack.client.resources;

/**
 * The grant of a role to a user on a tenant or domain (tenantId holds the domain id for domain grants).
 */
public class UserRole extends OpenStackRESTResource {

    private String id = null;
    private String userId = null;
    private String roleId = null;
    private String tenantId = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /**
     * Prints each id on its own line under a header holding the grant id, with unset ids shown as
     * null; UserRoles concatenates these blocks, so the trailing newline keeps grants apart.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[UserRole (").append(id).append(")\n");
        buffer.append("userId:").append(userId).append("\n");
        buffer.append("roleId:").append(roleId).append("\n");
        buffer.append("tenantId:").append(tenantId).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
