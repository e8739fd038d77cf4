/*
 * Models one virtual system: its id, info and name, optional operating-system and virtual hardware
 * sections, and a list of product sections. VirtualSystemCollection.get finds a system by this id,
 * and OVFCustomizer skips any system whose id is null, so the id is what ties this object to an
 * element in a template. toString nests the sections under deeper dash prefixes and prints a
 * placeholder for a null section.
 */
package com.ibm.cfs.ovf;

import java.util.ArrayList;
import java.util.List;

public class VirtualSystem
{
    private String id;
    private String info;
    private String name;
    private OperatingSystemSection operatingSystemSection;
    private VirtualHardwareSection virtualHardwareSection;
    /**
     * Initialized here and only appended to, so callers can iterate it without a null check.
     */
    private List<ProductSection> productSections = new ArrayList<ProductSection>();

    public VirtualSystem()
    {
    }

    public VirtualSystem(String id)
    {
        this();
        this.id = id;
    }

    public String getId()
    {
        return this.id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public OperatingSystemSection getOperatingSystemSection()
    {
        return operatingSystemSection;
    }

    public void setOperatingSystemSection(OperatingSystemSection operatingSystemSection)
    {
        this.operatingSystemSection = operatingSystemSection;
    }

    public VirtualHardwareSection getVirtualHardwareSection()
    {
        return virtualHardwareSection;
    }

    public void setVirtualHardwareSection(VirtualHardwareSection virtualHardwareSection)
    {
        // OVFCustomizer reads the items of this section without checking it, so a system passed
        // for customization needs it set.
        this.virtualHardwareSection = virtualHardwareSection;
    }

    public List<ProductSection> getProductSections()
    {
        return productSections;
    }

    public void addProductSection(ProductSection productSection)
    {
        this.productSections.add(productSection);
    }

    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder();

        buff.append("VirtualSystem[@id=" + id + ", info=" + info + ", name=" + name + ", \n");
        buff.append("---- " + ((operatingSystemSection == null) ? "OperatingSystemSection=null" : operatingSystemSection) + "\n");
        buff.append("---- " + ((virtualHardwareSection == null) ? "VirtualHardwareSection=null" : virtualHardwareSection) + "\n");
        buff.append("---- ProductSections=[\n");
        for(ProductSection productSection : productSections)
                buff.append("----- " + productSection + "\n");
        buff.append("---- ]");

        return buff.toString();
    }
}
