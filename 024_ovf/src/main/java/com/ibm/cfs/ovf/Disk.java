/*
 * A plain holder for one disk entry: six strings, each null until set, printed by toString.
 * Nothing here parses or converts, so callers must combine capacity with its units themselves.
 */
package com.ibm.cfs.ovf;

/**
 * A virtual disk of the DiskSection. All values are kept as the attribute strings written in
 * the OVF, so the capacity is read together with its capacityAllocationUnits.
 */
public class Disk
{
    private String diskId;
    private String fileRef;
    /**
     * For example, capacity "10" with units "byte * 2^30" means 10 × 2^30 = 10737418240 bytes.
     * That product is never computed in this class.
     */
    private String capacity;
    private String capacityAllocationUnits;
    private String format;
    /**
     * Stays null when not set; there is no default.
     */
    private String populatedSize;

    public String getDiskId()
    {
        return diskId;
    }

    public void setDiskId(String diskId)
    {
        this.diskId = diskId;
    }

    public String getFileRef()
    {
        return fileRef;
    }

    public void setFileRef(String fileRef)
    {
        this.fileRef = fileRef;
    }

    public String getCapacity()
    {
        return capacity;
    }

    public void setCapacity(String capacity)
    {
        this.capacity = capacity;
    }

    public String getCapacityAllocationUnits()
    {
        return capacityAllocationUnits;
    }

    public void setCapacityAllocationUnits(String capacityAllocationUnits)
    {
        this.capacityAllocationUnits = capacityAllocationUnits;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public String getPopulatedSize()
    {
        return populatedSize;
    }

    public void setPopulatedSize(String populatedSize)
    {
        this.populatedSize = populatedSize;
    }

    @Override
    public String toString()
    {
        // Prints all six fields in declaration order, each null as "null" via %s.
        return String.format("Disk[diskId=%s, fileRef=%s, capacity=%s, capacityAllocationUnits=%s, format=%s, populatedSize=%s]",
                             diskId, fileRef, capacity, capacityAllocationUnits, format, populatedSize);
    }
}
