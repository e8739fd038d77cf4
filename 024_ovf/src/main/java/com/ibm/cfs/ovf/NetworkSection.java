/*
 * Holds a section's info text and an ordered list of networks that starts empty and grows through
 * addNetwork. toString prints each network on its own dash-prefixed line.
 */
package com.ibm.cfs.ovf;

import java.util.ArrayList;
import java.util.List;

public class NetworkSection
{
    private String info;
    private List<Network> networks = new ArrayList<Network>();

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public List<Network> getNetworks()
    {
        // Returns the internal list itself, so adding to it has the same effect as calling
        // addNetwork.
        return networks;
    }

    public void addNetwork(Network network)
    {
        this.networks.add(network);
    }

    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder();

        buff.append("NetworkSection[info=" + info + ", ");
        buff.append("\n-- Networks=[\n");
        for(Network network : networks)
            buff.append("--- " + network + "\n");
        buff.append("-- ]");

        return buff.toString();
    }
}
