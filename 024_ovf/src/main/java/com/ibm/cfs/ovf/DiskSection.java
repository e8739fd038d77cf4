/*
 * Holds a section's info text and an ordered list of disks that starts empty and grows through
 * addDisk. toString prints the disks as an indented multi-line summary.
 */
package com.ibm.cfs.ovf;

import java.util.ArrayList;
import java.util.List;

public class DiskSection
{
    private String info;
    private List<Disk> disks = new ArrayList<Disk>();

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public List<Disk> getDisks()
    {
        // Returns the backing list itself, so changes made by callers alter this section.
        return disks;
    }

    public void addDisk(Disk disk)
    {
        this.disks.add(disk);
    }

    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder();

        buff.append("DiskSection[info=" + info + ", ");
        buff.append("\n-- Disks=\n");
        for(Disk disk : disks)
            buff.append("--- " + disk + "\n");
        buff.append("-- ]");

        return buff.toString();
    }
}
