/*
 * A plain value holder for one tenant, with a copy constructor for duplicating it and a multi-line
 * toString.
 */
package com.ibm.cfs.openstack.client.resources;

/**
 * A Keystone tenant (a V3 project).
 */
public class Tenant extends OpenStackRESTResource {

    public Tenant() {
    }

    /**
     * Copy constructor: copies the field values (lists and properties are shared).
     */
    public Tenant(Tenant other) {
        // The superclass copies its own state first; then the fields here, all Strings or a
        // boolean, are assigned directly.
        super(other);
        this.id = other.id;
        this.name = other.name;
        this.description = other.description;
        this.enabled = other.enabled;
        this.domainId = other.domainId;
    }

    private String id = null;
    private String name = null;
    private String description = null;
    /**
     * A primitive, so a tenant whose enabled state was never set reads as false rather than
     * unknown.
     */
    private boolean enabled = false;
    private String domainId = null;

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

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    /**
     * Each field goes on its own line after the header line with the id, and a null field prints
     * as the word null.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Tenant (").append(id).append(")\n");
        buffer.append("name:").append(name).append("\n");
        buffer.append("description:").append(description).append("\n");
        buffer.append("enabled:").append(enabled).append("\n");
        buffer.append("domainId:").append(domainId).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
