package com.ibm.cfs.ovf;

/**
 * A file of the References section, named by id and href; the size stays the written string.
 */
public class File
{
    private String id;
    private String href;
    private String size;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getHref()
    {
        return href;
    }

    public void setHref(String href)
    {
        this.href = href;
    }

    public String getSize()
    {
        return size;
    }

    public void setSize(String size)
    {
        this.size = size;
    }

    @Override
    public String toString()
    {
        return String.format("File[id=%s, href=%s, size=%s]",
                             id, href, size);
    }
}
