/*
 * Subnets wraps a list of Subnet objects as one REST resource. The copy constructor rebuilds the
 * list from Subnet copies, while setSubnets and getSubnets pass the list reference through
 * unchanged. toString concatenates each subnet's own rendering inside a bracketed block.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

public class Subnets extends OpenStackRESTResource {

    private List<Subnet> subnets = null;

    /**
     * Copy Constructor
     * 
     * @param subnetsToCopy
     *            The Subnets object to be cloned
     */
    public Subnets(Subnets subnetsToCopy) {
        super(subnetsToCopy);
        this.subnets = null;
        // A null source list stays null. Null entries are dropped, so the copy can hold fewer
        // elements than the source: [a, null, b] becomes a list of two copies.
        if (subnetsToCopy.subnets != null) {
            this.subnets = new ArrayList<Subnet>();
            for (Subnet subnet : subnetsToCopy.subnets) {
                if (subnet != null) {
                    this.subnets.add(new Subnet(subnet));
                }
            }
        }
    }

    /**
     * Default constructor
     */
    public Subnets() {
    }

    /**
     * @return the subnets
     */
    public List<Subnet> getSubnets() {
        return subnets;
    }

    /**
     * @param subnets
     *            the subnets to set
     */
    public void setSubnets(List<Subnet> subnets) {
        this.subnets = subnets;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[subnets:\n");
        List<Subnet> tmpSubnets = this.getSubnets();
        // A null list prints only the opening and closing brackets.
        if (tmpSubnets != null) {
            for (Subnet subnet : tmpSubnets) {
                buffer.append(subnet.toString());
            }
        }
        buffer.append("]\n");

        return buffer.toString();
    }
}
