/*
 * Wraps a settable list of Volume resources and prints them as one block.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.List;

/**
 * A list of Volume resources.
 */
public class Volumes extends OpenStackRESTResource {

    private List<Volume> volumes = null;

    public List<Volume> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<Volume> volumes) {
        this.volumes = volumes;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Volumes:\n");
        // A null list prints only the opening and closing brackets. Each Volume is appended with
        // its own toString, with no separator added here.
        if (volumes != null) {
            for (Volume item : volumes) {
                buffer.append(item);
            }
        }
        buffer.append("]\n");
        return buffer.toString();
    }
}
