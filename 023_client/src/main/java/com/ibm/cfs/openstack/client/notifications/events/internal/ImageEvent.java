package com.ibm.cfs.openstack.client.notifications.events.internal;

import com.ibm.cfs.openstack.client.resources.Image;

import java.util.Properties;

/**
 * This class represents an Image notification event. 
 */
public class ImageEvent extends BaseEvent {

    // ================================================================================================
    //  Instance variables
    // ================================================================================================
    
    /**
     * The ID which uniquely identifies this image.
     */
    private String id = null;
    
    /**
     * The image name.
     */
    private String name = null;
    
    /**
     * The date/time when this image was last updated.
     */
    private String updatedAt = null;
    
    /**
     * The date/time when this image was created.
     */
    private String createdAt = null;
    
    /**
     * The date/time when this image was deleted.
     */
    private String deletedAt = null;
    
    /**
     * The image status.
     */
    private Image.ImageStatus status = null;
    
    /**
     * The minimum disk space required for this image.
     */
    private int minDisk = 0;
    
    /**
     * The minimum amount of RAM required for this image.
     */
    private int minRam = 0;
    
    /**
     * The image file size in bytes.
     */
    private long size = 0;
    
    /**
     * The image is deleted flag.
     */
    private boolean isDeleted = false;
    
    /**
     * The image is protected flag.
     */
    private boolean isProtected = false;
    
    /**
     * The image is public flag.
     */
    private boolean isPublic = false;
    
    /**
     * The container format of the image file.
     */
    private String containerFormat = null;
    
    /**
     * The disk format of the image file.
     */
    private String diskFormat = null;
    
    /**
     * The image checksum.
     */
    private String checksum = null;
    
    /**
     * The image owner.
     */
    private String owner = null;
    
    /**
     * The image custom properties.
     */
    private Properties properties = null;
  
    // ================================================================================================
    //  Interface get/set methods
    // ================================================================================================

    /**
     * Get the image ID.
     * @return
     */
    public String getId() {
        // This image ID is separate from the BaseEvent messageId, and toString uses this one in
        // its header.
        return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * Get the image name.
     * @return
     */
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Get the date/time of the last update.
     * @return
     */
    public String getUpdatedAt() {
        return updatedAt;
    }
    
    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
    
    /**
     * Get the date/time of when the image was created.
     * @return
     */
    public String getCreatedAt() {
        return createdAt;
    }
    
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }
    
    /**
     * Get the date/time of when the image was removed.
     * @return
     */
    public String getDeletedAt() {
        return( deletedAt );
    }
    
    public void setDeletedAt(String deletedAt) {
        this.deletedAt = deletedAt;
    }
    
    /**
     * Get the image status.
     * @return
     */
    public Image.ImageStatus getStatus() {
        return( status );
    }
    
    public void setStatus(Image.ImageStatus status) {
        this.status = status;
    }
    
    /**
     * Get the minimum amount of disk space required by this image.
     * @return
     */
    public int getMinDisk() {
        // minDisk and minRam default to 0, so an unset requirement reads the same as a reported 0.
        return( minDisk );
    }
    
    public void setMinDisk(int minDisk) {
        this.minDisk = minDisk;
    }
    
    /**
     * Get the minimum amount of RAM required by this image.
     * @return
     */
    public int getMinRam() {
        return( minRam );
    }
    
    public void setMinRam(int minRam) {
        this.minRam = minRam;
    }
    
    /**
     * Get the image file size in bytes.
     * @return
     */
    public long getSize() {
        // size is a long because image files can exceed the int limit of 2,147,483,647 bytes. A 5
        // GiB image is 5,368,709,120 bytes.
        return( size );
    }
    
    public void setSize(long size) {
        this.size = size;
    }
    
    /**
     * Is this image deleted?
     * @return
     */
    public boolean isDeleted() {
        // isDeleted is separate from deletedAt, and neither setter updates the other. The flag and
        // the timestamp can disagree if only one of them is set.
        return( isDeleted );
    }
    
    /**
     * Bean introspection pairs isDeleted() with a property named deleted, while this setter
     * defines a property named isDeleted. Reflection-based mappers therefore see two one-way
     * properties. The same holds for isProtected and isPublic.
     */
    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }
    
    /**
     * Is this image protected?
     * @return
     */
    public boolean isProtected() {
        return( isProtected );
    }
    
    public void setIsProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }
    
    /**
     * Is this image public?
     * @return
     */
    public boolean isPublic() {
        return( isPublic );
    }
    
    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }
    
    /**
     * Get the image container format.
     * @return
     */
    public String getContainerFormat() {
        return( containerFormat );
    }
    
    public void setContainerFormat(String containerFormat) {
        this.containerFormat = containerFormat;
    }
    
    /**
     * Get the image disk format.
     * @return
     */
    public String getDiskFormat() {
        return( diskFormat );
    }
    
    public void setDiskFormat(String diskFormat) {
        this.diskFormat = diskFormat;
    }
    
    /**
     * Get the image checksum.
     * @return
     */
    public String getChecksum() {
        return( checksum );    
    }
    
    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }
    
    /**
     * Get the image owner.
     * @return
     */
    public String getOwner() {
        return( owner );
    }
    
    public void setOwner(String owner) {
        this.owner = owner;
    }
    
    /**
     * Get the image properties.
     * @return
     */
    public Properties getProperties() {
        return( properties );
    }
    
    /**
     * The Properties reference is stored, not copied, so later changes made by the caller show
     * through getProperties and toString.
     */
    public void setProperties(Properties properties) {
        this.properties = properties;
    }
    
    /*
     * Output this object as a String. 
     * @return String
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder( 1024 );

        buffer.append(new StringBuilder("[ImageEvent (").append(getId()).append(")\n").toString()); 
        buffer.append(new StringBuilder("name:").append(getName()).append("\n").toString());
        buffer.append(new StringBuilder("updatedAt:").append(getUpdatedAt()).append("\n").toString());
        buffer.append(new StringBuilder("createdAt:").append(getCreatedAt()).append("\n").toString());
        buffer.append(new StringBuilder("deletedAt:").append(getDeletedAt()).append("\n").toString());
        buffer.append(new StringBuilder("status:").append(getStatus()).append("\n").toString());
        buffer.append(new StringBuilder("minDisk:").append(getMinDisk()).append("\n").toString());
        buffer.append(new StringBuilder("minRam:").append(getMinRam()).append("\n").toString());
        buffer.append(new StringBuilder("size:").append(getSize()).append("\n").toString());
        buffer.append(new StringBuilder("isDeleted:").append(isDeleted()).append("\n").toString());
        buffer.append(new StringBuilder("isProtected:").append(isProtected()).append("\n").toString());
        buffer.append(new StringBuilder("isPublic:").append(isPublic()).append("\n").toString());
        buffer.append(new StringBuilder("containerFormat:").append(getContainerFormat()).append("\n").toString());
        buffer.append(new StringBuilder("diskFormat:").append(getDiskFormat()).append("\n").toString());
        buffer.append(new StringBuilder("checksum:").append(getChecksum()).append("\n").toString());
        buffer.append(new StringBuilder("owner:").append(getOwner()).append("\n").toString());
        // Properties prints in Hashtable form, such as {a=1, b=2}, with no fixed key order. An
        // unset value prints "null".
        buffer.append(new StringBuilder("properties:").append(getProperties()).append("\n").toString());
        buffer.append(new StringBuilder("BaseEvent:").append(super.toString()).append("]\n").toString());

        return( buffer.toString() );
    }
}
