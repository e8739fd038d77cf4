/*
 * Holds four strings for a guest operating system, each null until set, with a one-line toString.
 */
package com.ibm.cfs.ovf;

/**
 * The guest operating system of a virtual system: its CIM id, version and texts.
 */
public class OperatingSystemSection
{
    /**
     * Kept as the written text, for example "36" in the test sample; it is never turned into a
     * number.
     */
    private String id;
    private String version;
    private String info;
    private String description;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    @Override
    public String toString()
    {
        return String.format("OperatingSystemSection[id=%s, version=%s, info=%s, description=%s]",
                             id, version, info, description);
    }
}
