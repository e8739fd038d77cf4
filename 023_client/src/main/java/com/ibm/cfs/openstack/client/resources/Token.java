/*
 * Carries a token id, its expiry text and the tenant or domain it is scoped to, each set on its
 * own; nothing checks that only one scope is present.
 */
package com.ibm.cfs.openstack.client.resources;

/**
 * A Keystone token with the tenant (project) or domain it is scoped to.
 */
public class Token extends OpenStackRESTResource {

    private String id = null;
    /**
     * Kept as the raw text passed to setExpires; nothing here parses or compares it.
     */
    private String expires = null;
    private Tenant tenant = null;
    private Domain domain = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(Tenant tenant) {
        this.tenant = tenant;
    }

    public Domain getDomain() {
        return domain;
    }

    public void setDomain(Domain domain) {
        this.domain = domain;
    }

    /**
     * Tenant and domain are appended through their own toString, so a set tenant prints as a
     * nested multi-line block and an unset one prints as null.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Token (").append(id).append(")\n");
        buffer.append("expires:").append(expires).append("\n");
        buffer.append("tenant:").append(tenant).append("\n");
        buffer.append("domain:").append(domain).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
