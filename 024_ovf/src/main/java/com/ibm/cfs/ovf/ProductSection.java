/*
 * Collects a virtual system's product data and its properties. The scalar fields are set one by
 * one, while properties are appended in call order to a list that is created with the object. That
 * order is the index order callers see through getProperties.
 */
package com.ibm.cfs.ovf;

import java.util.ArrayList;
import java.util.List;

/**
 * Product information and properties of a virtual system, identified by its class (clazz,
 * the ovf:class attribute) and instance. The property list is live and never null.
 */
public class ProductSection
{
    /**
     * Named clazz because class is a Java keyword.
     */
    private String clazz;
    private String instance;
    private String info;
    private String product;
    private String version;
    /**
     * getProperties returns this same list, so changes a caller makes to it change the section
     * directly.
     */
    private List<Property> properties = new ArrayList<Property>();

    public String getClazz()
    {
        return clazz;
    }

    public void setClazz(String clazz)
    {
        this.clazz = clazz;
    }

    public String getInstance()
    {
        return instance;
    }

    public void setInstance(String instance)
    {
        this.instance = instance;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public String getProduct()
    {
        return product;
    }

    public void setProduct(String product)
    {
        this.product = product;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public List<Property> getProperties()
    {
        return properties;
    }

    public void addProperty(Property property)
    {
        this.properties.add(property);
    }

    @Override
    public String toString()
    {
        // Puts the header fields on one line, then each property on its own line prefixed with
        // "------- ". The header ends with ", " before the line break.
        StringBuilder buff = new StringBuilder();
        buff.append(String.format("ProductSection[clazz=%s, instance=%s, info=%s, product=%s, version=%s, ",
                                  clazz, instance, info, product, version));
        buff.append("\n------ Properties=[\n");
        for(Property property : properties)
            buff.append("------- " + property + "\n");
        buff.append("------ ]");
        return buff.toString();
    }
}
