/*
 * Treats a server as having released its networks once it lists none; a null network list and an
 * empty one both count as released.
 */
package com.ibm.cfs.openstack.client;

import com.ibm.cfs.openstack.client.resources.Server;

import java.util.List;

public class OpenStackServerNetworkReleaseStatusVerifier implements OpenStackServerOperationStatusVerifier {
    
    @Override
    public boolean isVerified(Object obj)
    {
        // Any argument that is not a Server throws ClassCastException.
        Server server = (Server) obj;
        List<Server.Network> networks = server.getNetworks();
        
        if ((networks != null) && (networks.size() != 0)) {
            return false;
        } else {
            return true;
        }
    }
}
