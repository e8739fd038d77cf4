/*
 * Checks how ServerToDeploymentConverter turns an OpenStack server's status and power state into a
 * deployment state. The mock data model supplies the flavors, images, tenants and users passed to
 * the converter. Each case creates a server from the model's first image and flavor, then
 * overrides its status and power state.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.openstack.client.mock.internal.OpenStackMockDataModel;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Images;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.Users;

import org.junit.Test;

public class ServerToDeploymentConverterTest {

    /**
     * JUnit 4 makes a new test instance per test method, so each test gets its own mock model.
     */
    private final OpenStackMockDataModel model = new OpenStackMockDataModel();

    private Deployment convert(Server.ServerStatus status, Server.ServerPowerState powerState) {
        Flavors flavors = new Flavors();
        flavors.setFlavors(model.getFlavors());
        Images images = new Images();
        images.setImages(model.getImages());
        Tenants tenants = new Tenants();
        tenants.setTenants(model.getTenants());
        Users users = new Users();
        users.setUsers(model.getUsers());
        // The server is built from the first image and flavor, so both appear in the lists handed
        // to the converter.
        Server server = model.createServer("web", model.getImages().get(0).getId(), model.getFlavors().get(0).getId(), null, null);
        server.setStatus(status);
        server.setPowerState(powerState);
        return new ServerToDeploymentConverter(flavors, tenants, images, users).convert(server);
    }

    @Test
    public void serverStatusGivesTheWorkloadState() {
        // BUILD maps to EXECUTING, ACTIVE to OK, SHUTOFF to STOPPED and SUSPENDED to SUSPENDED.
        // The last two share SHUTDOWN power, so only the status tells them apart.
        assertEquals(Deployment.State.EXECUTING, convert(Server.ServerStatus.BUILD, Server.ServerPowerState.NOSTATE).getState());
        assertEquals(Deployment.State.OK, convert(Server.ServerStatus.ACTIVE, Server.ServerPowerState.RUNNING).getState());
        assertEquals(Deployment.State.STOPPED, convert(Server.ServerStatus.SHUTOFF, Server.ServerPowerState.SHUTDOWN).getState());
        assertEquals(Deployment.State.SUSPENDED, convert(Server.ServerStatus.SUSPENDED, Server.ServerPowerState.SHUTDOWN).getState());
    }

    @Test
    public void deletedServerHasNoWorkload() {
        // A DELETED server converts to null rather than to a deployment.
        assertNull(convert(Server.ServerStatus.DELETED, Server.ServerPowerState.NOSTATE));
    }
}
