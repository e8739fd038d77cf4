/*
 * Holds a Nova security group: id, name, description and owning tenant, all set through setters.
 */
package com.ibm.cfs.openstack.client.resources;

/**
 * A Nova security group.
 */
public class SecurityGroup extends OpenStackRESTResource {

    /**
     * All four fields start as null and are only filled through the setters.
     */
    private String id = null;
    private String name = null;
    private String description = null;
    /**
     * Null until set, like the other fields.
     */
    private String tenantId = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        // Prints the id in the header, then each other field on its own line, with nulls as
        // "null".
        buffer.append("[SecurityGroup (").append(id).append(")\n");
        buffer.append("name:").append(name).append("\n");
        buffer.append("description:").append(description).append("\n");
        buffer.append("tenantId:").append(tenantId).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
