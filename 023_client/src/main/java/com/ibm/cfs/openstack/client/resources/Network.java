/*
 * Holds a Neutron network with its provider attributes and the ids of its subnets. A copy comes
 * from another Network, sharing the subnet list, or from a NetworkEvent, which copies the subnet
 * list. Equality and hash code depend only on id, so lists and sets treat two objects with the
 * same id as the same network whatever their other fields hold.
 */
package com.ibm.cfs.openstack.client.resources;

import com.ibm.cfs.openstack.client.notifications.events.internal.NetworkEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A Neutron network, with the provider attributes (type, physical network, VLAN id) and the ids of its subnets.
 */
public class Network extends OpenStackRESTResource {

    public Network() {
    }

    /**
     * Copy constructor: copies the field values (lists and properties are shared).
     */
    public Network(Network other) {
        // Java requires the superclass constructor to run first, before the own fields are copied.
        super(other);
        this.id = other.id;
        this.name = other.name;
        this.adminStateUp = other.adminStateUp;
        this.status = other.status;
        this.shared = other.shared;
        this.tenantId = other.tenantId;
        this.networkType = other.networkType;
        this.physicalNetwork = other.physicalNetwork;
        this.vlanId = other.vlanId;
        // The list itself is shared, so adding a subnet id to the copy also adds it to the source.
        this.subnets = other.subnets;
    }

    private String id = null;
    private String name = null;
    private boolean adminStateUp = false;
    private String status = null;
    private boolean shared = false;
    private String tenantId = null;
    private String networkType = null;
    private String physicalNetwork = null;
    /**
     * Stays 0 until set, which is also what a network without a VLAN id reads as.
     */
    private int vlanId = 0;
    /**
     * Null until set, not an empty list, so callers must check for null.
     */
    private List<String> subnets = null;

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

    public boolean isAdminStateUp() {
        return adminStateUp;
    }

    public void setAdminStateUp(boolean adminStateUp) {
        this.adminStateUp = adminStateUp;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getPhysicalNetwork() {
        return physicalNetwork;
    }

    public void setPhysicalNetwork(String physicalNetwork) {
        this.physicalNetwork = physicalNetwork;
    }

    public int getVlanId() {
        return vlanId;
    }

    public void setVlanId(int vlanId) {
        this.vlanId = vlanId;
    }

    public List<String> getSubnets() {
        return subnets;
    }

    public void setSubnets(List<String> subnets) {
        this.subnets = subnets;
    }

    /**
     * Builds a network from a notification event; the subnet list is copied.
     */
    public Network(NetworkEvent event) {
        // Does not pass anything to a base copy constructor; the base part comes from the
        // no-argument superclass constructor.
        this.id = event.getId();
        this.name = event.getName();
        this.adminStateUp = event.isAdminStateUp();
        this.status = event.getStatus();
        this.shared = event.isShared();
        this.tenantId = event.getTenantId();
        this.networkType = event.getNetworkType();
        this.physicalNetwork = event.getPhysicalNetwork();
        this.vlanId = event.getVlanId();
        // When the event has no subnet list, subnets stays null rather than becoming empty.
        if (event.getSubnets() != null) {
            // A new list of the same id strings, so later changes to the event's list do not reach
            // this network.
            this.subnets = new ArrayList<String>(event.getSubnets());
        }
    }

    /**
     * Two networks are equal when their ids are.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Any subclass of Network passes this test, so a subclass instance can equal a plain
        // Network.
        if (!(obj instanceof Network)) {
            return false;
        }
        String otherId = ((Network) obj).id;
        // Two networks whose ids are both null count as equal; a null id never equals a non-null
        // one.
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Hashes the id only, consistent with equals: networks equal by id always land in the same
        // bucket, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Network (").append(id).append(")\n");
        buffer.append("name:").append(name).append("\n");
        buffer.append("adminStateUp:").append(adminStateUp).append("\n");
        buffer.append("status:").append(status).append("\n");
        buffer.append("shared:").append(shared).append("\n");
        buffer.append("tenantId:").append(tenantId).append("\n");
        buffer.append("networkType:").append(networkType).append("\n");
        buffer.append("physicalNetwork:").append(physicalNetwork).append("\n");
        buffer.append("vlanId:").append(vlanId).append("\n");
        buffer.append("subnets:").append(subnets).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
