/*
 * Converts a list of servers into deployments, delegating each server to a single-server converter
 * built with the flavor, tenant, image and user lists it uses for lookups.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Images;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.Users;

import java.util.ArrayList;
import java.util.List;

public class ServerToDeploymentListConverter implements Converter<List<Server>, List<Deployment>>
{

    private Converter<Server, Deployment> converter;
    
    /**
     * The lookup collections are fixed at construction, so a new instance is needed when they
     * change.
     */
    public ServerToDeploymentListConverter(Flavors flavors, Tenants tenants, Images images, Users users)
    {
        converter = new ServerToDeploymentConverter(flavors, tenants, images, users);   
    }

    @Override
    public List<Deployment> convert(List<Server> servers)
    {

        List<Deployment> deployments = new ArrayList<Deployment>();

        // Null servers and servers the inner converter maps to null are left out, so the result
        // may be shorter than the input; order is kept.
        for (Server server : servers)
        {

            if (server == null)
                continue;

            Deployment deployment = converter.convert(server);
            if (deployment != null)
            {
                deployments.add(deployment);
            }

        }

        return deployments;

    }

}
