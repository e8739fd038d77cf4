package com.ibm.cfs.openstack.client.resources;

/**
 * The resource a server action created, such as the image of a snapshot or backup; the id is the last segment of its location.
 */
public class ServerActionResource extends OpenStackRESTResource {

    private String id = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[ServerActionResource (").append(id).append(")\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
