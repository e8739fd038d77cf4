package com.ibm.cfs.openstack.client.notifications.events.internal;

import com.ibm.cfs.openstack.client.resources.Server;

/**
 * This class represents a Compute Instance notification event. 
 */
public class ComputeInstanceEvent extends BaseEvent {

    // ================================================================================================
    //  Instance variables
    // ================================================================================================
    /**
     * The tenant id for this Compute Instance.
     */
    private String tenantId = null;

    /**
     * The user id for this Compute Instance.
     */
    private String userId = null;
    
    /**
     * The ID which uniquely identifies this Compute Instance.
     */
    private String instanceId = null;

    /**
     * The instance type for this Compute Instance.
     */
    private String instanceType = null;

    /**
     * The instance type ID for this Compute Instance.
     */
    private String instanceTypeId = null;

    /**
     * The display name for this Compute Instance.
     */
    private String displayName = null;

    /**
     * The created at date/time for this Compute Instance.
     */
    private String createdAt = null;

    /**
     * The launched at date/time for this Compute Instance.
     */
    private String launchedAt = null;

    /**
     * The deleted at date/time for this Compute Instance.
     */
    private String deletedAt = null;

    /**
     * The image ref URL for this Compute Instance.
     */
    private String imageRefURL = null;

    /**
     * The auditing period beginning at date/time for this Compute Instance.
     */
    private String auditPeriodBeginning = null;

    /**
     * The auditing period ending at date/time for this Compute Instance.
     */
    private String auditPeriodEnding = null;

    /**
     * The old state for this Compute Instance.
     */
    private Server.ServerStatus oldState = null;

    /**
     * The state for this Compute Instance.
     */
    private Server.ServerStatus state = null;

    /**
     * The state description for this Compute Instance.
     */
    private String stateDescrption = null;

    /**
     * The old task state for this Compute Instance.
     */
    private Server.ServerTaskState oldTaskState = null;

    /**
     * The new task state for this Compute Instance.
     */
    private Server.ServerTaskState newTaskState = null;

    /**
     * The memory MB for this Compute Instance.
     */
    private int memoryMB = 0;

    /**
     * The disk GB for this Compute Instance.
     */
    private int diskGB = 0;

    /**
     * The number of vCPUs for this Compute Instance.
     */
    private int vCPUs = 0;

    /**
     * The accessIPv4 for this Compute Instance.
     */
    private String accessIPv4 = null;

    /**
     * The accessIPv6 for this Compute Instance.
     */
    private String accessIPv6 = null;

    // ================================================================================================
    //  Interface get/set methods
    // ================================================================================================
    
    /**
     * Get the tenantId.
     * @return String
     */
    public String getTenantId() {
        // All fields start as null, or 0 for the numeric ones. The setters store values as given
        // without checks, so any getter may return null or 0 for data the message never carried.
        return tenantId;
    }
    
    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }
    
    /**
     * Get the userId.
     * @return String
     */
    public String getUserId() {
        return userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    /**
     * Return the instance ID.
     * @return String
     */
    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    /**
     * Get the instance type.
     * @return String
     */
    public String getInstanceType() {
        return instanceType;
    }
    
    public void setInstanceType(String instanceType) {
        this.instanceType = instanceType;
    }
    
    /**
     * Get the instance type ID.
     * @return String
     */
    public String getInstanceTypeId() {
        return instanceTypeId;
    }
    
    public void setInstanceTypeId(String instanceTypeId) {
        this.instanceTypeId = instanceTypeId;
    }
    
    /**
     * Get the display name.
     * @return String
     */
    public String getDisplayName() {
        return displayName;
    }
    
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    
    /**
     * Get the created at date/time.
     * @return String
     */
    public String getCreatedAt() {
        // The created, launched and deleted times are kept as raw strings. Nothing here parses
        // them or checks that they are in order.
        return createdAt;
    }
    
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    
    /**
     * Get the launched at date/time.
     * @return String
     */
    public String getLaunchedAt() {
        return launchedAt;
    }
    
    public void setLaunchedAt(String launchedAt) {
        this.launchedAt = launchedAt;
    }
    
    /**
     * Get the deleted at date/time.
     * @return String
     */
    public String getDeletedAt() {
        return deletedAt;
    }
    
    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }
    
    /**
     * Get the image ref URL.
     * @return String
     */
    public String getImageRefURL() {
        return imageRefURL;
    }
    
    public void setImageRefURL(String imageRefURL) {
        this.imageRefURL = imageRefURL;
    }
    
    /**
     * Get the auditing period start date/time.
     * @return String
     */
    public String getAuditPeriodBeginning() {
        // The audit period bounds are raw strings as well. Nothing checks that the beginning
        // precedes the ending.
        return auditPeriodBeginning;
    }
    
    public void setAuditPeriodBeginning(String auditPeriodBeginning) {
        this.auditPeriodBeginning = auditPeriodBeginning;
    }
    
    /**
     * Get the auditing period end date/time.
     * @return String
     */
    public String getAuditPeriodEnding() {
        return auditPeriodEnding;
    }
    
    public void setAuditPeriodEnding(String auditPeriodEnding) {
        this.auditPeriodEnding = auditPeriodEnding;
    }
    
    /**
     * Get the old state.
     * @return Server.ServerStatus
     */
    public Server.ServerStatus getOldState() {
        // oldState and state are independent fields, and setting one never updates the other. A
        // transition is visible only if the caller sets both.
        return oldState;
    }
    
    public void setOldState(Server.ServerStatus oldState) {
        this.oldState = oldState;
    }
    
    /**
     * Return the instance state.
     * @return Server.ServerStatus
     */
    public Server.ServerStatus getState() {
        return state;
    }

    public void setState(Server.ServerStatus state) {
        this.state = state;
    }

    /**
     * Get the instance state description.
     * @return String
     */
    public String getStateDescrption() {
        return stateDescrption;
    }
    
    public void setStateDescrption(String stateDescrption) {
        this.stateDescrption = stateDescrption;
    }
    
    /**
     * Get the old task state.
     * @return Server.ServerTaskState
     */
    public Server.ServerTaskState getOldTaskState() {
        // The old and new task states are likewise set separately, and either may be null when not
        // set.
        return oldTaskState;
    }
    
    public void setOldTaskState(Server.ServerTaskState oldTaskState) {
        this.oldTaskState = oldTaskState;
    }

    /**
     * Get the new task state.
     * @return Server.ServerTaskState
     */
    public Server.ServerTaskState getNewTaskState() {
        return newTaskState;
    }
    
    public void setNewTaskState(Server.ServerTaskState newTaskState) {
        this.newTaskState = newTaskState;
    }
    
    /**
     * Get the memory in MB.
     * @return int
     */
    public int getMemoryMB() {
        // memoryMB is in megabytes and diskGB is in gigabytes, so 4 GB of RAM reads 4096 here
        // while a 40 GB disk reads 40. A value of 0 means either a reported 0 or a value that was
        // never set.
        return memoryMB;
    }
    
    public void setMemoryMB(int memoryMB) {
        this.memoryMB = memoryMB;
    }
    
    /**
     * Get the disk size in gigabytes.
     * @return int
     */
    public int getDiskGB() {
        return diskGB;
    }
    
    public void setDiskGB(int diskGB) {
        this.diskGB = diskGB;
    }
    
    /**
     * Return the number of vCPUs.
     * @return int
     */
    public int getvCPUs() {
        // The lower-case v after get keeps the bean property name vCPUs. Renaming to getVCPUs
        // would make bean introspection report a property named VCPUs, which changes any mapping
        // by name.
        return vCPUs;
    }

    public void setvCPUs(int vCPUs) {
        this.vCPUs = vCPUs;
    }

    /**
     * Return the accessIPv4 address.
     * @return String
     */
    public String getAccessIPv4() {
        return accessIPv4;
    }

    public void setAccessIPv4(String accessIPv4) {
        this.accessIPv4 = accessIPv4;
    }

    /**
     * Return the accessIPv6 address.
     * @return String
     */
    public String getAccessIPv6() {
        return accessIPv6;
    }

    public void setAccessIPv6(String accessIPv6) {
        this.accessIPv6 = accessIPv6;
    }

    /*
     * Output this object as a String. 
     * @return String
     */
    public String toString() {
        // The header shows instanceId, not messageId; the BaseEvent block carrying messageId is
        // appended at the end. The 1024 capacity is only an initial size, and the builder grows as
        // needed.
        StringBuilder buffer = new StringBuilder( 1024 );

        buffer.append(new StringBuilder("[ComputeInstanceEvent (").append(getInstanceId()).append(")\n").toString()); 
        buffer.append(new StringBuilder("tenantId:").append(getTenantId()).append("\n").toString()); 
        buffer.append(new StringBuilder("userId:").append(getUserId()).append("\n").toString()); 
        buffer.append(new StringBuilder("instanceType:").append(getInstanceType()).append("\n").toString()); 
        buffer.append(new StringBuilder("instanceTypeId:").append(getInstanceTypeId()).append("\n").toString()); 
        buffer.append(new StringBuilder("displayName:").append(getDisplayName()).append("\n").toString()); 
        buffer.append(new StringBuilder("createdAt:").append(getCreatedAt()).append("\n").toString()); 
        buffer.append(new StringBuilder("launchedAt:").append(getLaunchedAt()).append("\n").toString()); 
        buffer.append(new StringBuilder("deletedAt:").append(getDeletedAt()).append("\n").toString()); 
        buffer.append(new StringBuilder("imageRefURL:").append(getImageRefURL()).append("\n").toString()); 
        buffer.append(new StringBuilder("auditPeriodBeginning:").append(getAuditPeriodBeginning()).append("\n").toString()); 
        buffer.append(new StringBuilder("auditPeriodEnding:").append(getAuditPeriodEnding()).append("\n").toString()); 
        // Enum fields print through their toString, and an unset state prints "null".
        buffer.append(new StringBuilder("oldState:").append(getOldState()).append("\n").toString()); 
        buffer.append(new StringBuilder("state:").append(getState()).append("\n").toString()); 
        buffer.append(new StringBuilder("stateDescrption:").append(getStateDescrption()).append("\n").toString()); 
        buffer.append(new StringBuilder("oldTaskState:").append(getOldTaskState()).append("\n").toString()); 
        buffer.append(new StringBuilder("newTaskState:").append(getNewTaskState()).append("\n").toString()); 
        buffer.append(new StringBuilder("memoryMB:").append(getMemoryMB()).append("\n").toString()); 
        buffer.append(new StringBuilder("diskGB:").append(getDiskGB()).append("\n").toString()); 
        buffer.append(new StringBuilder("vCPUs:").append(getvCPUs()).append("\n").toString()); 
        buffer.append(new StringBuilder("accessIPv4:").append(getAccessIPv4()).append("\n").toString()); 
        buffer.append(new StringBuilder("accessIPv6:").append(getAccessIPv6()).append("\n").toString()); 
        // super.toString ends with its own "]\n", so the full output ends in two closing brackets:
        // one for the base block and one for this event.
        buffer.append(new StringBuilder("BaseEvent:").append(super.toString()).append("]\n").toString());

        return( buffer.toString() );
    }
}
