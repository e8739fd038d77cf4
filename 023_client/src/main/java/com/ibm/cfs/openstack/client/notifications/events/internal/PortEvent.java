/*
 * Holds the details of a port notification as plain mutable properties on top of the inherited
 * BaseEvent fields, and renders them as a multi-line text block. The getters and setters only
 * store and return values, with no checks, so any reference field may be null. The fixed-IP list
 * is kept by reference as the caller passed it. toString writes the port fields first, then one
 * indented line per fixed IP, then the inherited BaseEvent block at the end.
 */
package com.ibm.cfs.openstack.client.notifications.events.internal;

import com.ibm.cfs.openstack.client.resources.FixedIP;

import java.util.List;

/**
 * This class represents a Port notification event. 
 */
public class PortEvent extends BaseEvent {

    // ================================================================================================
    //  Instance variables
    // ================================================================================================
    
    private String id = null;
    private String networkId = null;
    private String name = null;
    /**
     * Starts as true, while every other reference field starts null, so an event built without
     * calling setAdminStateUp reports the port as up.
     */
    private boolean adminStateUp = true;
    private String status = null;
    private String macAddress = null;
    /**
     * Holds the caller's list object itself, so toString reflects any later change to that list.
     */
    private List<FixedIP> fixedIPs = null;
    private String deviceId = null;
    private String deviceOwner = null;
    private String tenantId = null;
    
    // ================================================================================================
    //  Interface get/set methods
    // ================================================================================================

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceOwner() {
        return deviceOwner;
    }
    
    public List<FixedIP> getFixedIPs() {
        return fixedIPs;
    }

    public String getId() {
        return id;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public String getNetworkId() {
        return networkId;
    }

    public String getStatus() {
        return status;
    }

    public String getTenantId() {
        return tenantId;
    }

    public boolean isAdminStateUp() {
        return adminStateUp;
    }

    public void setAdminStateUp(boolean adminStateUp) {
        this.adminStateUp = adminStateUp;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceOwner(String deviceOwner) {
        this.deviceOwner = deviceOwner;
    }

    public void setFixedIPs(List<FixedIP> fixedIPs) {
        this.fixedIPs = fixedIPs;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetworkId(String networkId) {
        this.networkId = networkId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    /*
     * Output this object as a String. 
     * @return String
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder( 1024 );

        // The port id goes on the header line, and the opening "[" here is closed only by the "]"
        // added after the BaseEvent block.
        buffer.append(new StringBuilder("[PortEvent (").append(getId()).append(")\n").toString()); 
        buffer.append(new StringBuilder("name:").append(getName()).append("\n").toString()); 
        buffer.append(new StringBuilder("networkId:").append(getNetworkId()).append("\n").toString()); 
        buffer.append(new StringBuilder("adminStateUp:").append(isAdminStateUp()).append("\n").toString()); 
        buffer.append(new StringBuilder("status:").append(getStatus()).append("\n").toString()); 
        buffer.append(new StringBuilder("macAddress:").append(getMacAddress()).append("\n").toString());
        // The label is written even when the list is null or empty; in that case no entry lines
        // follow it.
        buffer.append("fixedIPs:\n");
        // The null test comes first, so size() is never called on a missing list.
        if( (getFixedIPs() != null) && (getFixedIPs().size() > 0) ) {
            for( FixedIP ip : getFixedIPs() ) {
                // For example, two fixed IPs give two lines, each of the form "    ip
                // address:<ip>, subnet:<subnet id>".
                buffer.append(new StringBuilder("    ip address:").append(ip.getIp()).append(", subnet:").append(ip.getSubnetId()).append("\n").toString());
            }
        }
        buffer.append(new StringBuilder("deviceId:").append(getDeviceId()).append("\n").toString()); 
        buffer.append(new StringBuilder("deviceOwner:").append(getDeviceOwner()).append("\n").toString()); 
        buffer.append(new StringBuilder("tenantId:").append(getTenantId()).append("\n").toString());
        // super.toString() already ends with "]\n", so the full text ends with "]\n]\n" and the
        // brackets nest.
        buffer.append(new StringBuilder("BaseEvent:").append(super.toString()).append("]\n").toString());

        return( buffer.toString() );
    }
}
