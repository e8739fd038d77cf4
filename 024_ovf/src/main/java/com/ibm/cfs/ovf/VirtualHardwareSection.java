package com.ibm.cfs.ovf;

import java.util.ArrayList;
import java.util.List;

/**
 * The virtual hardware of a virtual system: its System block (may be null) and its items.
 * The item list is live and never null.
 */
public class VirtualHardwareSection
{
    private String info;
    private Systemm system;
    private List<Item> items = new ArrayList<Item>();

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public Systemm getSystem()
    {
        return system;
    }

    public void setSystem(Systemm system)
    {
        this.system = system;
    }

    public List<Item> getItems()
    {
        return items;
    }

    public void addItem(Item item)
    {
        this.items.add(item);
    }

    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder();
        buff.append("VirtualHardwareSection[info=" + info + ", " + ((system == null) ? "System=null" : system) + ", ");
        buff.append("\n------ Items=[\n");
        for(Item item : items)
            buff.append("------- " + item + "\n");
        buff.append("------ ]");
        return buff.toString();
    }
}
