/*
 * Mutable holder for one configurable property: its identity (class id, id, instance id, key),
 * descriptive text, type, default and current value, and whether a user may change it. All fields
 * start null, 0 or false and are set independently. The identity parts combine into a dotted
 * unique identifier through a static helper, which callers can also use without an instance.
 */
package com.ibm.cfs.vmware.client.resources;

/**
 * This class represents the configuration for a VMWare virtual server.
 *
 */
public class VMwarePropertyInfo {
    private String category = null;
    private String classId = null;
    private String defaultValue = null;
    private String description = null;;
    private String id = null;
    private String instanceId = null;
    private int key = 0;
    private String label = null;
    private String type = null;
    private boolean userConfigurable = false;
    private String value;

    public String getCategory() {
        return category;
    }

    public String getClassId() {
        return classId;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public int getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Uses this instance's fields; for example class id "net", id "ip" and instance id "0" give
     * "net.ip.0".
     */
    public String getUniqueIdentifier() {
        return getUniqueIdentifier(classId, id, instanceId);
    }

    // Builds "classId.id.instanceId", leaving out an empty classId or instanceId.
    public static String getUniqueIdentifier(String classId, String id, String instanceId) {
        // With classId null and instanceId "" only the id remains, for example "ip"; a null id is
        // appended as the text "null" by StringBuilder.
        StringBuilder builder = new StringBuilder();
        if (classId != null && classId.length() > 0) {
            builder.append(classId).append('.');
        }
        builder.append(id);
        if (instanceId != null && instanceId.length() > 0) {
            builder.append('.').append(instanceId);
        }
        return builder.toString();
    }

    public String getType() {
        return type;
    }

    public boolean isUserConfigurable() {
        return userConfigurable;
    }

    public String getValue() {
        return value;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUserConfigurable(boolean userConfigurable) {
        this.userConfigurable = userConfigurable;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
