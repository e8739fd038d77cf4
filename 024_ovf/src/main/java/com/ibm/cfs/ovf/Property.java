/*
 * Holds the seven written strings of one product property, each null until set, printed on one
 * line. required and userConfigurable stay text rather than booleans.
 */
package com.ibm.cfs.ovf;

/**
 * A property of a ProductSection, found and customized by its key. All values are strings as
 * written in the OVF; a null value means no change when customizing.
 */
public class Property
{
    private String key;
    private String label;
    private String description;
    private String type;
    private String required;
    private String userConfigurable;
    /**
     * A null value is different from an empty string here: the test that only changes a
     * description leaves value null.
     */
    private String value;

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getRequired()
    {
        return required;
    }

    public void setRequired(String required)
    {
        this.required = required;
    }

    public String getUserConfigurable()
    {
        return userConfigurable;
    }

    public void setUserConfigurable(String userConfigurable)
    {
        this.userConfigurable = userConfigurable;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    @Override
    public String toString()
    {
        // Prints all seven fields in declaration order, nulls shown as "null".
        return String.format("Property[key=%s, label=%s, description=%s, type=%s, required=%s, userConfigurable=%s, value=%s]",
                             key, label, description, type, required, userConfigurable, value);
    }
}
