/*
 * Plain holder for a system's element name, instance ID and virtual system type. Values are set by
 * the three-argument constructor or by setters; the no-argument constructor leaves all three null.
 * toString gives a one-line summary.
 */
package com.ibm.cfs.ovf;

public class Systemm
{
    private String elementName;
    private String instanceID;
    private String virtualSystemType;

    public Systemm()
    {
    }

    public Systemm(String elementName,
                   String instanceID,
                   String virtualSystemType)
    {
        this.elementName = elementName;
        this.instanceID = instanceID;
        this.virtualSystemType = virtualSystemType;
    }

    public String getElementName()
    {
        return elementName;
    }

    public void setElementName(String elementName)
    {
        this.elementName = elementName;
    }

    public String getInstanceID()
    {
        return instanceID;
    }

    public void setInstanceID(String instanceID)
    {
        this.instanceID = instanceID;
    }

    public String getVirtualSystemType()
    {
        return virtualSystemType;
    }

    public void setVirtualSystemType(String virtualSystemType)
    {
        this.virtualSystemType = virtualSystemType;
    }

    @Override
    public String toString()
    {
        // A null field prints as the text null, because String.format renders null that way.
        return String.format("System[elementName=%s, instanceID=%s, virtualSystemType=%s]",
                             elementName, instanceID, virtualSystemType);
    }
}
