/*
 * Holds one user's identity fields, password, enabled flag, default tenant and role list, with a
 * copy constructor and a multi-line toString. The copy constructor assigns every field directly,
 * so the copy refers to the same roles list as the original.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.List;

/**
 * A Keystone user with the roles of its token, when read from one.
 */
public class User extends OpenStackRESTResource {

    public User() {
    }

    /**
     * Copy constructor: copies the field values (lists and properties are shared).
     */
    public User(User other) {
        super(other);
        this.id = other.id;
        this.name = other.name;
        this.password = other.password;
        this.email = other.email;
        this.enabled = other.enabled;
        this.domainId = other.domainId;
        this.defaultTenant = other.defaultTenant;
        // The reference is copied, not the list: adding a role to the copy's list also adds it to
        // the original's.
        this.roles = other.roles;
    }

    private String id = null;
    private String name = null;
    private String password = null;
    private String email = null;
    /**
     * A boxed Boolean so that null can mean not given; isEnabled returns it as is, so a caller
     * unboxing it to boolean gets a NullPointerException when it is unset.
     */
    private Boolean enabled = null;
    private String domainId = null;
    private String defaultTenant = null;
    private List<Role> roles = null;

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

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getDomainId() {
        return domainId;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public String getDefaultTenant() {
        return defaultTenant;
    }

    public void setDefaultTenant(String defaultTenant) {
        this.defaultTenant = defaultTenant;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

    /**
     * Lists every field one per line, password included; roles prints through the list's toString,
     * and a null field prints as null.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[User (").append(id).append(")\n");
        buffer.append("name:").append(name).append("\n");
        buffer.append("password:").append(password).append("\n");
        buffer.append("email:").append(email).append("\n");
        buffer.append("enabled:").append(enabled).append("\n");
        buffer.append("domainId:").append(domainId).append("\n");
        buffer.append("defaultTenant:").append(defaultTenant).append("\n");
        buffer.append("roles:").append(roles).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
