/*
 * Tenants keeps a list of Tenant objects together with an id-keyed HashMap that getTenant uses for
 * lookup. setTenants is the only method that writes either one, and it rebuilds the map from the
 * list on each call. Changes made to the list afterwards are therefore not reflected in lookups.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tenants extends OpenStackRESTResource {

    private List<Tenant> tenants = null;
    private Map<String, Tenant> tenantMap = null;

    /**
     * Default Constructor
     */
    public Tenants() {
        tenantMap = new HashMap<String, Tenant>();
    }

    /**
     * @return the tenants
     */
    public List<Tenant> getTenants() {
        return tenants;
    }

    /**
     * Returns null when no tenant with that id was present at the last setTenants call, including
     * when that list was null.
     */
    public Tenant getTenant(String uuid) {
        return tenantMap.get(uuid);
    }

    /**
     * @param tenants
     *            the tenants to set
     */
    public void setTenants(List<Tenant> tenants) {
        this.tenants = tenants;
        if (this.tenants == null) {
            tenantMap.clear();
        }
        else {
            // Clearing first drops entries from any earlier list. Null tenants and tenants with a
            // null id are skipped. If two tenants share an id, the later one in the list replaces
            // the earlier in the map.
            tenantMap.clear();
            for (Tenant tenant : tenants) {
                if (tenant != null) {
                    if (tenant.getId() != null) {
                        tenantMap.put(tenant.getId(), tenant);
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Tenants:\n");
        List<Tenant> tmpTenants = this.getTenants();
        if (tmpTenants != null) {
            for (Tenant t : tmpTenants) {
                // String.valueOf prints a null entry as the text null instead of throwing.
                buffer.append(String.valueOf(t));
            }
        }
        buffer.append("]\n");

        return buffer.toString();
    }
}
