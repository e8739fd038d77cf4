/*
 * Holds the thirteen resource-allocation fields of one hardware item as strings, each null until
 * set, with plain getters and setters and a one-line toString. Nothing is checked or converted
 * here, so numeric fields such as virtualQuantity stay text. In the tests, an item whose quantity
 * is set to "4" is written into the OVF and read back as "4".
 */
package com.ibm.cfs.ovf;

/**
 * A resource allocation of the VirtualHardwareSection (rasd fields), found by its InstanceID
 * when customizing. ResourceType holds a CIMResourceType code.
 */
public class Item
{
    /**
     * Kept as written text; this class applies no trimming or number handling to it.
     */
    private String instanceID;
    private String resourceType;
    private String resourceSubType;
    private String elementName;
    private String description;
    private String address;
    private String addressOnParent;
    private String allocationUnits;
    private String connection;
    private String hostResource;
    private String limit;
    private String reservation;
    /**
     * A count as text, for example "1" in the sample OVF. Callers that need arithmetic must parse
     * it themselves.
     */
    private String virtualQuantity;

    public String getInstanceID()
    {
        return instanceID;
    }

    /**
     * Setters accept any value, including null, and the last call wins.
     */
    public void setInstanceID(String instanceID)
    {
        this.instanceID = instanceID;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(String resourceType)
    {
        this.resourceType = resourceType;
    }

    public String getResourceSubType()
    {
        return resourceSubType;
    }

    public void setResourceSubType(String resourceSubType)
    {
        this.resourceSubType = resourceSubType;
    }

    public String getElementName()
    {
        return elementName;
    }

    public void setElementName(String elementName)
    {
        this.elementName = elementName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getAddressOnParent()
    {
        return addressOnParent;
    }

    public void setAddressOnParent(String addressOnParent)
    {
        this.addressOnParent = addressOnParent;
    }

    public String getAllocationUnits()
    {
        return allocationUnits;
    }

    public void setAllocationUnits(String allocationUnits)
    {
        this.allocationUnits = allocationUnits;
    }

    public String getConnection()
    {
        return connection;
    }

    public void setConnection(String connection)
    {
        this.connection = connection;
    }

    public String getHostResource()
    {
        return hostResource;
    }

    public void setHostResource(String hostResource)
    {
        this.hostResource = hostResource;
    }

    public String getLimit()
    {
        return limit;
    }

    public void setLimit(String limit)
    {
        this.limit = limit;
    }

    public String getReservation()
    {
        return reservation;
    }

    public void setReservation(String reservation)
    {
        this.reservation = reservation;
    }

    public String getVirtualQuantity()
    {
        return virtualQuantity;
    }

    public void setVirtualQuantity(String virtualQuantity)
    {
        this.virtualQuantity = virtualQuantity;
    }

    @Override
    public String toString()
    {
        // Lists every field in declaration order on a single line, with null shown as "null". This
        // differs from the section classes, which put child entries on separate lines.
        return String.format("Item[instanceID=%s, resourceType=%s, resourceSubType=%s, elementName=%s, description=%s, address=%s, addressOnParent=%s, allocationUnits=%s, connection=%s, hostResource=%s, limit=%s, reservation=%s, virtualQuantity=%s]",
                             instanceID, resourceType, resourceSubType, elementName, description, address, addressOnParent, allocationUnits, connection, hostResource, limit, reservation, virtualQuantity);
    }
}
