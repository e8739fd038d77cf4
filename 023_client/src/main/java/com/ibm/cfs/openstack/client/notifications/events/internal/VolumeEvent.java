/*
 * Holds the fields of a volume notification as plain mutable properties, each starting at null, or
 * zero for size, until its setter assigns it. Nothing here parses or validates values, so they
 * come back exactly as set. toString prints every field on its own line and then appends the
 * superclass's rendering, so its output also depends on BaseEvent's toString.
 */
package com.ibm.cfs.openstack.client.notifications.events.internal;

/**
 * A Cinder volume notification event (volume.create.*, volume.delete.*, volume.attach.*...).
 * Snapshot events carry the same payload and use the subclass VolumeSnapshotEvent.
 */
public class VolumeEvent extends BaseEvent {

    private String status = null;
    private String displayName = null;
    private String availabilityZone = null;
    /**
     * createdAt and launchedAt are kept as the raw strings passed to their setters, with no
     * parsing or format check.
     */
    private String createdAt = null;
    private String launchedAt = null;
    private String tenantId = null;
    private String userId = null;
    private String volumeType = null;
    private String volumeId = null;
    private String snapshotId = null;
    /**
     * size stays 0 until set, so an event whose size was never filled in looks the same as a
     * volume of size zero.
     */
    private int size = 0;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAvailabilityZone() {
        return availabilityZone;
    }

    public void setAvailabilityZone(String availabilityZone) {
        this.availabilityZone = availabilityZone;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getLaunchedAt() {
        return launchedAt;
    }

    public void setLaunchedAt(String launchedAt) {
        this.launchedAt = launchedAt;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVolumeType() {
        return volumeType;
    }

    public void setVolumeType(String volumeType) {
        this.volumeType = volumeType;
    }

    public String getVolumeId() {
        return volumeId;
    }

    public void setVolumeId(String volumeId) {
        this.volumeId = volumeId;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public String toString() {
        // The capacity of 1024 only presizes the builder; StringBuilder grows if the field text is
        // longer.
        StringBuilder buffer = new StringBuilder(1024);
        // The volume id goes into the header instead of a labelled line; any null field prints as
        // the text null, because append writes null that way.
        buffer.append("[VolumeEvent (").append(volumeId).append(")\n");
        buffer.append("status:").append(status).append("\n");
        buffer.append("displayName:").append(displayName).append("\n");
        buffer.append("availabilityZone:").append(availabilityZone).append("\n");
        buffer.append("createdAt:").append(createdAt).append("\n");
        buffer.append("launchedAt:").append(launchedAt).append("\n");
        buffer.append("tenantId:").append(tenantId).append("\n");
        buffer.append("userId:").append(userId).append("\n");
        buffer.append("volumeType:").append(volumeType).append("\n");
        buffer.append("snapshotId:").append(snapshotId).append("\n");
        buffer.append("size:").append(size).append("\n");
        // The superclass text sits after the BaseEvent: label and before the closing bracket, so
        // the whole result is one bracketed block ending in a newline.
        buffer.append("BaseEvent:").append(super.toString()).append("]\n");
        return buffer.toString();
    }
}
