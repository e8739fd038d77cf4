/*
 * Holds the settings of one expiration policy as a plain mutable bean with no logic between
 * fields, so callers fill it in with setters in any order and read it back with getters. Every
 * field except maxExpirationPeriodWithoutSetting starts as null and changes only through its own
 * setter, which stores the value as given without any range or null check.
 */
package com.ibm.cfs.core.resources;

public class ExpirationPolicy {
    private String id;
    private String ownerId;
    private String ownerType;
    /**
     * The Integer and Boolean fields are boxed and stay null until set, so a caller that unboxes a
     * getter's result on an unset policy gets a NullPointerException.
     */
    private Integer notificationFrequency;
    private Integer notificationStart;
    private Integer maxExpirationPeriod;
    // hard coded to 5 years
    private Integer maxExpirationPeriodWithoutSetting = 1825;
    private Integer maxExtensionPeriod;
    private Integer gracePeriod;
    private Boolean workloadExpirationSettingAppliable;
    private Boolean enableExtension;
    private Boolean deleteAfterGrace;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public Integer getNotificationFrequency() {
        return notificationFrequency;
    }

    public void setNotificationFrequency(Integer notificationFrequency) {
        this.notificationFrequency = notificationFrequency;
    }

    public Integer getNotificationStart() {
        return notificationStart;
    }

    public void setNotificationStart(Integer notificationStart) {
        this.notificationStart = notificationStart;
    }

    public Integer getMaxExpirationPeriod() {
        return maxExpirationPeriod;
    }

    /**
     * No check is made against maxExpirationPeriodWithoutSetting or for zero or negative values,
     * so any Integer, null included, is stored.
     */
    public void setMaxExpirationPeriod(Integer maxExpirationPeriod) {
        this.maxExpirationPeriod = maxExpirationPeriod;
    }

    public Integer getMaxExtensionPeriod() {
        return maxExtensionPeriod;
    }

    public void setMaxExtensionPeriod(Integer maxExtensionPeriod) {
        this.maxExtensionPeriod = maxExtensionPeriod;
    }

    /**
     * The class has no setter for this field, so every instance returns the initial 1825 here,
     * unlike the other limits, which stay null until set.
     */
    public Integer getMaxExpirationPeriodWithoutSetting() {
        return maxExpirationPeriodWithoutSetting;
    }

    public Integer getGracePeriod() {
        return gracePeriod;
    }

    public void setGracePeriod(Integer gracePeriod) {
        this.gracePeriod = gracePeriod;
    }

    /**
     * Three states are possible here: true, false, or null when never set.
     */
    public Boolean getWorkloadExpirationSettingAppliable() {
        return workloadExpirationSettingAppliable;
    }

    public void setWorkloadExpirationSettingAppliable(Boolean workloadExpirationSettingAppliable) {
        this.workloadExpirationSettingAppliable = workloadExpirationSettingAppliable;
    }

    public Boolean getEnableExtension() {
        return enableExtension;
    }

    public void setEnableExtension(Boolean enableExtension) {
        this.enableExtension = enableExtension;
    }

    public Boolean getDeleteAfterGrace() {
        return deleteAfterGrace;
    }

    public void setDeleteAfterGrace(Boolean deleteAfterGrace) {
        this.deleteAfterGrace = deleteAfterGrace;
    }

}
