/*
 * Describes a storage container as plain fields: name, available and total sizes, device id, pool
 * type, GUID, description, display name, and created and changed dates, with id and URI inherited
 * from RESTResource. Getters and setters only read and store each field, with no checks. toString
 * prints them all on separate lines for debugging.
 */
package com.ibm.cfs.director.client.common.resources;

public class StorageContainer extends RESTResource {

    
    private String name;

    /**
     * Boxed Long, so an unset value stays null; the getter then returns null, and unboxing that to
     * long would throw.
     */
    private Long availableStorage;

    /**
     * Like availableStorage, this stays null until set.
     */
    private Long totalStorage;
    
    private String deviceId;
    
    private String poolType;

    /**
     * Kept apart from the id inherited from RESTResource; toString prints both.
     */
    private String guid;
    
    private String description;
    
    private String displayName;

    /**
     * Dates are kept as raw strings, not parsed, so no format is checked here.
     */
    private String createdDate;
    
    private String changedDate;
    
    public Long getAvailableStorage() {
        return availableStorage;
    }

    public void setAvailableStorage(Long availableStorage) {
        this.availableStorage = availableStorage;
    }

    public String getName() {
    	return name;
    }
    
    public void setName(String name) {
    	this.name = name;
    }
    
    public Long getTotalStorage() {
    	return totalStorage;
    }
    
    public void setTotalStorage(Long totalStorage) {
    	this.totalStorage = totalStorage;
    }

    public String getDeviceId() {
        return this.deviceId;
    }
    
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    
    public String getPoolType() {
        return this.poolType;
    }

    public void setPoolType(String poolType) {
        this.poolType = poolType;
    }
    
    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
    
    public String getChangedDate() {
        return this.changedDate;
    }

    public void setChangedDate(String changedDate) {
        this.changedDate = changedDate;
    }
    
    @Override
    public String toString() {
        // Plain string concatenation, so any unset field prints as "null" rather than failing.
        String rep = "\n(StorageContainer[" + getId() + "]\n";
    	
    	rep += "uri:" + getURI() + "\n";
        rep += "guid:" + getGuid() + ")\n";
        rep += "name:" + getName() + "\n";
        rep += "description:" + getDescription() + "\n";
        rep += "displayName:" + getDisplayName() + "\n";
    	rep += "availableStorage:" + getAvailableStorage() + "\n";
    	rep += "totalStorage:" + getTotalStorage() + ")\n";
    	rep += "poolType:" + getPoolType() + ")\n";
    	rep += "deviceId:" + getDeviceId() + ")\n";
        rep += "createdDate:" + getCreatedDate() + ")\n";
        rep += "changedDate:" + getChangedDate() + ")\n";

    	return rep;

    }
}
