package com.ibm.cfs.openstack.client.resources;

/**
 * A fixed IP address of a port on one subnet.
 */
public class FixedIP {

    public FixedIP() {
    }

    /**
     * Copy constructor: copies the field values (lists and properties are shared).
     */
    public FixedIP(FixedIP other) {
        this.ip = other.ip;
        this.subnetId = other.subnetId;
    }

    private String ip = null;
    private String subnetId = null;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSubnetId() {
        return subnetId;
    }

    public void setSubnetId(String subnetId) {
        this.subnetId = subnetId;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[FixedIP (").append(ip).append(")\n");
        buffer.append("subnetId:").append(subnetId).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
