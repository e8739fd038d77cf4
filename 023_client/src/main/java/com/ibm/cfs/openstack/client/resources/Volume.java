/*
 * Represents a volume as the compute service reports it, with a status enum and an inner
 * Attachment type for each server the volume is attached to. getEnumValueFromString turns cloud
 * status text into a constant and toCloudString turns a constant back into text. Attachments are
 * built with createAttachment and appended with addAttachment to a list that starts empty. The
 * copy constructor gives the copy its own attachment list while sharing metadata and the
 * Attachment objects.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A volume as the compute service lists it (os-volumes).
 */
public class Volume extends OpenStackRESTResource {

    /**
     * The volume status. Its text form is the constant's name.
     */
    public enum VolumeStatus {
        /**
         * Lookup is by name through valueOf, so the order here carries no meaning; a new cloud
         * status needs a constant spelled with underscores in place of dashes.
         */
        CREATING, AVAILABLE, ATTACHING, IN_USE, DELETING, ERROR, ERROR_DELETING, BACKING_UP, RESTORING_BACKUP,
        ERROR_RESTORING, ERROR_EXTENDING, ERROR_ATTACHING, ERROR_DETACHING, DETACHING, UPLOADING, DOWNLOADING,
        EXTENDING, UNKNOWN;

        /**
         * Null or an unknown status gives UNKNOWN. The cloud's names use dashes ("in-use",
         * "error_deleting"), which match the constants with underscores, ignoring case.
         */
        public static VolumeStatus getEnumValueFromString(String str) {
            if (str == null) {
                return UNKNOWN;
            }
            try {
                // Trim, upper-case, then dash to underscore: " in-use " becomes IN_USE and
                // "error_deleting" becomes ERROR_DELETING; any text valueOf rejects falls back to
                // UNKNOWN.
                return VolumeStatus.valueOf(str.trim().toUpperCase().replace('-', '_'));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }

        /**
         * The cloud's name of the status: lower case, "in-use" with a dash.
         */
        public String toCloudString() {
            // Only IN_USE needs special handling, since every other constant maps by lower-casing,
            // e.g. ERROR_DELETING gives "error_deleting"; feeding any result back to
            // getEnumValueFromString returns the same constant.
            return this == IN_USE ? "in-use" : name().toLowerCase();
        }
    }


    /**
     * One attachment of the volume to a server.
     */
    public class Attachment {

        /**
         * Non-static, so each Attachment belongs to an enclosing Volume, which is why
         * createAttachment builds it.
         */
        private String id = null;
        private String serverId = null;
        private String volumeId = null;
        private String deviceName = null;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }

        public String getVolumeId() {
            return volumeId;
        }

        public void setVolumeId(String volumeId) {
            this.volumeId = volumeId;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        @Override
        public String toString() {
            // Single-line form, used when the volume's toString appends its attachment list.
            return "Attachment [id=" + id + ", serverId=" + serverId + ", volumeId=" + volumeId + ", deviceName=" + deviceName + "]";
        }
    }


    private String id = null;
    private String name = null;
    private String description = null;
    private String created = null;
    private VolumeStatus status = null;
    private String availabilityZone = null;
    private String type = null;
    private String snapshotId = null;
    /**
     * A primitive int, so an unset size reads 0; metadata starts null and is shared, not copied,
     * by the copy constructor.
     */
    private int sizeGB = 0;
    private Properties metadata = null;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public VolumeStatus getStatus() {
        return status;
    }

    public void setStatus(VolumeStatus status) {
        this.status = status;
    }

    public String getAvailabilityZone() {
        return availabilityZone;
    }

    public void setAvailabilityZone(String availabilityZone) {
        this.availabilityZone = availabilityZone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSnapshotId() {
        return snapshotId;
    }

    public void setSnapshotId(String snapshotId) {
        this.snapshotId = snapshotId;
    }

    public int getSizeGB() {
        return sizeGB;
    }

    public void setSizeGB(int sizeGB) {
        this.sizeGB = sizeGB;
    }

    public Properties getMetadata() {
        return metadata;
    }

    public void setMetadata(Properties metadata) {
        this.metadata = metadata;
    }

    /**
     * Starts empty, so addAttachment works on a fresh Volume; if setAttachments stores null,
     * addAttachment and the copy constructor throw NullPointerException.
     */
    private List<Attachment> attachments = new ArrayList<Attachment>();

    public Volume() {
    }

    /**
     * Copy constructor. The attachment list is copied, the attachments themselves are shared.
     */
    public Volume(Volume other) {
        super(other);
        this.id = other.id;
        this.name = other.name;
        this.description = other.description;
        this.created = other.created;
        this.status = other.status;
        this.availabilityZone = other.availabilityZone;
        this.type = other.type;
        this.snapshotId = other.snapshotId;
        this.sizeGB = other.sizeGB;
        this.metadata = other.metadata;
        // For example, after copying a volume with one attachment, addAttachment on the copy gives
        // it two while the original keeps one, yet changing that shared attachment's device name
        // shows in both.
        this.attachments = new ArrayList<Attachment>(other.attachments);
    }

    /**
     * Builds an attachment with every field null; it joins this volume's list only through
     * addAttachment.
     */
    public Attachment createAttachment() {
        return new Attachment();
    }

    public void addAttachment(Attachment attachment) {
        attachments.add(attachment);
    }

    /**
     * Returns the live list, so a caller's changes affect this volume directly.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Prints only id, name, status, size and attachments; description, zone, type, snapshot id and
     * metadata are left out.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Volume (").append(id).append(")\n");
        buffer.append("name:").append(name).append("\n");
        buffer.append("status:").append(status).append("\n");
        buffer.append("sizeGB:").append(sizeGB).append("\n");
        buffer.append("attachments:").append(attachments).append("]\n");
        return buffer.toString();
    }
}
