/*
 * Holds a Keystone role, an id and a name set through setters.
 */
package com.ibm.cfs.openstack.client.resources;

/**
 * A Keystone role.
 */
public class Role extends OpenStackRESTResource {

    private String id = null;
    private String name = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        // Prints the id in the header and the name on the next line, with null fields as "null".
        buffer.append("[Role (").append(id).append(")\n");
        buffer.append("name:").append(name).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
