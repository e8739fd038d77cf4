/*
 * Holds a Neutron port: its network, owning device, MAC address and fixed IP addresses. It can be
 * copied from another Port, sharing the fixed IP list, or built from a PortEvent, which copies the
 * list but keeps the same FixedIP objects.
 */
package com.ibm.cfs.openstack.client.resources;

import com.ibm.cfs.openstack.client.notifications.events.internal.PortEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * A Neutron port.
 */
public class Port extends OpenStackRESTResource {

    public Port() {
    }

    /**
     * Copy constructor: copies the field values (lists and properties are shared).
     */
    public Port(Port other) {
        // Java requires the superclass constructor to run first, before the own fields are copied.
        super(other);
        this.id = other.id;
        this.name = other.name;
        this.networkId = other.networkId;
        this.adminStateUp = other.adminStateUp;
        this.status = other.status;
        this.macAddress = other.macAddress;
        this.deviceId = other.deviceId;
        this.deviceOwner = other.deviceOwner;
        this.tenantId = other.tenantId;
        // The list itself is shared, so adding or removing a fixed IP on the copy also changes the
        // source.
        this.fixedIPs = other.fixedIPs;
    }

    private String id = null;
    private String name = null;
    private String networkId = null;
    /**
     * Defaults to false until set, so an unset port reads as administratively down.
     */
    private boolean adminStateUp = false;
    private String status = null;
    private String macAddress = null;
    private String deviceId = null;
    private String deviceOwner = null;
    private String tenantId = null;
    /**
     * Null until set, not an empty list.
     */
    private List<FixedIP> fixedIPs = null;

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

    public String getNetworkId() {
        return networkId;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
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

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceOwner() {
        return deviceOwner;
    }

    public void setDeviceOwner(String deviceOwner) {
        this.deviceOwner = deviceOwner;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public List<FixedIP> getFixedIPs() {
        return fixedIPs;
    }

    public void setFixedIPs(List<FixedIP> fixedIPs) {
        this.fixedIPs = fixedIPs;
    }

    /**
     * Builds a port from a notification event; the fixed IP list is copied.
     */
    public Port(PortEvent event) {
        this.id = event.getId();
        this.name = event.getName();
        this.networkId = event.getNetworkId();
        this.adminStateUp = event.isAdminStateUp();
        this.status = event.getStatus();
        this.macAddress = event.getMacAddress();
        this.deviceId = event.getDeviceId();
        this.deviceOwner = event.getDeviceOwner();
        this.tenantId = event.getTenantId();
        // When the event has no fixed IPs, fixedIPs stays null rather than becoming empty.
        if (event.getFixedIPs() != null) {
            // The list is new but holds the event's FixedIP objects, so a setter on one of them
            // changes both.
            this.fixedIPs = new ArrayList<FixedIP>(event.getFixedIPs());
        }
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Port (").append(id).append(")\n");
        buffer.append("name:").append(name).append("\n");
        buffer.append("networkId:").append(networkId).append("\n");
        buffer.append("adminStateUp:").append(adminStateUp).append("\n");
        buffer.append("status:").append(status).append("\n");
        buffer.append("macAddress:").append(macAddress).append("\n");
        buffer.append("deviceId:").append(deviceId).append("\n");
        buffer.append("deviceOwner:").append(deviceOwner).append("\n");
        buffer.append("tenantId:").append(tenantId).append("\n");
        // The list prints each FixedIP through its own multi-line toString, inside brackets.
        buffer.append("fixedIPs:").append(fixedIPs).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
