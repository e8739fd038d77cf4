/*
 * Wraps a list of Network resources. The copy constructor makes a new list with a new Network for
 * each entry, while toString prints each network in turn.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of Network resources.
 */
public class Networks extends OpenStackRESTResource {

    /**
     * Null until set, and it stays null through the copy constructor when the source has none.
     */
    private List<Network> networks = null;

    public Networks() {
    }

    /**
     * Copy constructor: each network is copied.
     */
    public Networks(Networks other) {
        super(other);
        if (other.networks != null) {
            networks = new ArrayList<Network>();
            for (Network network : other.networks) {
                // Each network goes through Network's copy constructor, so field changes on a copy
                // do not reach the source, though each pair still shares its subnet list.
                networks.add(new Network(network));
            }
        }
    }

    public List<Network> getNetworks() {
        return networks;
    }

    public void setNetworks(List<Network> networks) {
        this.networks = networks;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Networks:\n");
        // A null list prints as an empty "[Networks:" block instead of throwing.
        if (networks != null) {
            for (Network item : networks) {
                buffer.append(item);
            }
        }
        buffer.append("]\n");
        return buffer.toString();
    }
}
