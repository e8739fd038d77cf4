package com.ibm.cfs.openstack.client.notifications.events.internal;

import java.util.List;

/**
 * This class represents a Network notification event. 
 */
public class NetworkEvent extends BaseEvent {

    // ================================================================================================
    //  Instance variables
    // ================================================================================================
    
    /**
     * The Network ID.
     */
    private String id = null;
    
    /**
     * The Network name.
     */
    private String name = null;
    
    /**
     * The admin state is up.
     */
    private boolean adminStateUp = true;
    
    /**
     * The Network status.
     */
    private String status = null;
    
    /**
     * The subnet IDs for this Network.
     */
    private List<String> subnetUUIDs = null;
    
    /**
     * The shared flag.
     */
    private boolean shared = true;
    
    /**
     * The Network project/tenant id.
     */
    private String tenantId = null;

    /**
     * The network type.
     */
    private String networkType = null;

    /**
     * The physical network ID.
     */
    private String physicalNetwork = null;

    /**
     * The VLAN ID.
     */
    private int vlanId = 0;

    // ================================================================================================
    //  Interface get/set methods
    // ================================================================================================

    /**
     * Return the Network ID.
     * @return String
     */
    public String getId() {
        return id;
    }

    /**
     * Return the Network name.
     * @return String
     */
    public String getName() {
        return name;
    }

    /**
     * Return the Network type.
     * @return String
     */
    public String getNetworkType() {
        return networkType;
    }

    /**
     * Return the physical network ID.
     * @return String
     */
    public String getPhysicalNetwork() {
        return physicalNetwork;
    }

    /**
     * Return the Network status.
     * @return String
     */
    public String getStatus() {
        return status;
    }

    /**
     * Return a list of the subnets (all subnet IDs) defined in this Network.
     * @return List<String>
     */
    public List<String> getSubnets() {
        // The accessor is named getSubnets, while the field and the toString label use
        // subnetUUIDs. The list itself is returned, not a copy, so changes made by callers alter
        // this event.
        return subnetUUIDs;
    }

    /**
     * Return the Network project id.
     * @return String
     */
    public String getTenantId() {
        return tenantId;
    }

    /**
     * Return the VLAN ID.
     * @return int
     */
    public int getVlanId() {
        // 0 is both the default and a possible reported value, so the two cannot be told apart
        // here.
        return vlanId;
    }

    /**
     * Return the adminStateUp value.
     * @return boolean
     */
    public boolean isAdminStateUp() {
        // adminStateUp and shared start as true, unlike the false defaults in ImageEvent. An event
        // built without these values therefore reports an up, shared network.
        return adminStateUp;
    }

    /**
     * Return the shared value.
     * @return boolean
     */
    public boolean isShared() {
        return shared;
    }

    public void setAdminStateUp(boolean adminStateUp) {
        this.adminStateUp = adminStateUp;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setPhysicalNetwork(String physicalNetwork) {
        this.physicalNetwork = physicalNetwork;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores the caller's list reference without copying. A null list prints as "null" in
     * toString.
     */
    public void setSubnets(List<String> subnetUUIDs) {
        this.subnetUUIDs = subnetUUIDs;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public void setVlanId(int vlanId) {
        this.vlanId = vlanId;
    }

    /*
     * Output this object as a String. 
     * @return String
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder( 1024 );
        
        buffer.append(new StringBuilder("[NetworkEvent (").append(getId()).append(")\n").toString()); 
        buffer.append(new StringBuilder("name:").append(getName()).append("\n").toString()); 
        buffer.append(new StringBuilder("adminStateUp:").append(isAdminStateUp()).append("\n").toString()); 
        buffer.append(new StringBuilder("status:").append(getStatus()).append("\n").toString()); 
        buffer.append(new StringBuilder("shared:").append(isShared()).append("\n").toString());
        // This label has a space after the colon, unlike the others. A list prints as [id1, id2].
        buffer.append(new StringBuilder("subnetUUIDs: ").append(getSubnets()).append("\n").toString());
        buffer.append(new StringBuilder("tenantId:").append(getTenantId()).append("\n").toString()); 
        buffer.append(new StringBuilder("networkType:").append(getNetworkType()).append("\n").toString()); 
        buffer.append(new StringBuilder("physicalNetwork:").append(getPhysicalNetwork()).append("\n").toString()); 
        buffer.append(new StringBuilder("vlanId:").append(getVlanId()).append("\n").toString());
        // The base block is nested at the end, so the output closes with two brackets.
        buffer.append(new StringBuilder("BaseEvent:").append(super.toString()).append("]\n").toString());

        return( buffer.toString() );
    }
}
