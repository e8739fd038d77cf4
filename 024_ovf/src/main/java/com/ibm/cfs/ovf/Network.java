/*
 * Pairs a network name with an optional description, both null until set, and prints them on one
 * line.
 */
package com.ibm.cfs.ovf;

/**
 * A logical network of the NetworkSection.
 */
public class Network
{
    private String name;
    private String description;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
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
        return String.format("Network[name=%s, description=%s]",
                             name, description);
    }
}
