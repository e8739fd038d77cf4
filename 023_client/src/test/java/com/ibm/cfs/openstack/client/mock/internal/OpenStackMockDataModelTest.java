/*
 * Exercises the in-memory mock model through whole flows. These are server creation and
 * addressing, volume status across attach and detach, and cleanup when a server or user is
 * deleted. One test goes through the mock client to check that removing a role keeps the user's
 * other roles. Another checks which configuration fields take part in equals and hashCode. Most
 * tests start from data the model already contains, such as images, flavors, volumes, tenants and
 * roles.
 */
package com.ibm.cfs.openstack.client.mock.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.Image;
import com.ibm.cfs.openstack.client.resources.Port;
import com.ibm.cfs.openstack.client.resources.Role;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.User;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class OpenStackMockDataModelTest {

    /**
     * JUnit 4 makes a new test-class instance for each test method, so every test gets a fresh
     * model and addresses restart.
     */
    private final OpenStackMockDataModel model = new OpenStackMockDataModel();

    /**
     * Uses the first listed image and flavor; the last two arguments are passed as null.
     */
    private Server newServer(String name) {
        Image image = model.getImages().get(0);
        return model.createServer(name, image.getId(), model.getFlavors().get(0).getId(), null, null);
    }

    @Test
    public void newServerIsPlacedAndAddressed() {
        Server first = newServer("one");
        Server second = newServer("two");
        assertEquals(Server.ServerStatus.BUILD, first.getStatus());
        assertTrue(model.getHypervisorServers(first.getHypervisorHostname()).getServers().size() >= 1);
        String firstIp = first.getNetworks().get(0).getAddresses().get(0).getAddress();
        String secondIp = second.getNetworks().get(0).getAddresses().get(0).getAddress();
        assertEquals("10.0.0.2", firstIp);
        assertNotEquals(firstIp, secondIp);
    }

    @Test
    public void volumeFollowsAttachAndDetach() {
        Server server = newServer("vm");
        CinderVolume volume = new CinderVolume();
        volume.setName("data");
        volume.setSizeGB(1);
        String id = model.createMockCinderVolume(volume);
        // A newly created volume starts AVAILABLE. Attaching moves it to IN_USE and records its id
        // on the server, and detaching must bring back both the status and an empty attachment
        // list.
        assertEquals(CinderVolume.VolumeStatus.AVAILABLE, model.getCinderVolumeById(id).getStatus());

        model.attachVirtualServerVolume(server.getId(), id, "/dev/vdb");
        assertEquals(CinderVolume.VolumeStatus.IN_USE, model.getCinderVolumeById(id).getStatus());
        assertTrue(model.getServer(server.getId()).getVolumesAttached().contains(id));

        model.detachVirtualServerVolume(server.getId(), id);
        assertEquals(CinderVolume.VolumeStatus.AVAILABLE, model.getCinderVolumeById(id).getStatus());
        assertTrue(model.getCinderVolumeById(id).getAttachments().isEmpty());
    }

    @Test
    public void deletingServerReleasesPortsAndVolumes() {
        Server server = newServer("vm");
        // Relies on the model already holding at least one volume.
        String id = model.getCinderVolumes(null).getVolumes().get(0).getId();
        model.attachVirtualServerVolume(server.getId(), id, "/dev/vdb");

        // Deleting the server must remove it, leave no port whose deviceId is its id, and return
        // the attached volume to AVAILABLE.
        model.deleteServer(server.getId());

        assertNull(model.getServer(server.getId()));
        for (Port port : model.getPorts()) {
            assertNotEquals(server.getId(), port.getDeviceId());
        }
        assertEquals(CinderVolume.VolumeStatus.AVAILABLE, model.getCinderVolumeById(id).getStatus());
    }

    @Test
    public void grantsGoWithTheirUser() {
        String tenantId = model.getTenants().get(0).getId();
        String userId = model.createUser("u", "p", null, tenantId, true).getId();
        String roleId = model.getRoles().get(0).getId();
        // createUserRole only builds the grant; setUserRoles stores it. After deleteUser the
        // user's grants must be gone, while the tenant still has grants from the existing data.
        model.setUserRoles(model.createUserRole(userId, roleId, tenantId));
        assertEquals(1, model.getUserRolesByUser(userId).getUserRoles().size());

        model.deleteUser(userId);

        assertTrue(model.getUserRolesByUser(userId).getUserRoles().isEmpty());
        assertFalse(model.getUserRolesByTenant(tenantId).getUserRoles().isEmpty());
    }

    @Test
    public void removingOneRoleOfAUserKeepsItsOtherRolesInTheProject() throws Exception {
        IaaSGatewayMockMemoryClient client = new IaaSGatewayMockMemoryClient();
        String tenantId = client.getTenants().getTenants().get(0).getId();
        User user = new User();
        user.setName("u");
        String userId = client.createUser(user).getId();
        String adminRole = client.createRole("r-admin").getId();
        String memberRole = client.createRole("r-member").getId();
        client.addUserToTenant(userId, adminRole, tenantId);
        client.addUserToTenant(userId, memberRole, tenantId);

        // The argument order differs from addUserToTenant: here the tenant comes before the role.
        // Only the named role must go, leaving the member role as the single remaining role.
        client.removeUserFromTenant(userId, tenantId, adminRole);

        List<Role> left = client.getRolesInTenant(userId, tenantId).getRoles();
        assertEquals(1, left.size());
        assertEquals(memberRole, left.get(0).getId());
    }

    @Test
    public void configurationsOfOneCloudShareTheirCacheKey() {
        // The first two configurations differ only in keystore file, password, the number 30 and
        // the service set, yet must be equal with equal hash codes. The third differs in the sixth
        // argument ("admin" versus "demo") and must not be equal.
        OpenStackClientConfiguration plain = new OpenStackClientConfiguration("h.mock", 5000, "v3", "admin", "pw", "admin", "Default",
                false, null, null, null, "KEYSTORE_PASSWORD_PLACEHOLDER", null, Collections.<String> emptySet(), "RegionOne");
        OpenStackClientConfiguration withKeystore = new OpenStackClientConfiguration("h.mock", 5000, "v3", "admin", "pw", "admin",
                "Default", false, null, null, new File("ks"), "secret", 30, Collections.singleton("service"), "RegionOne");
        OpenStackClientConfiguration otherTenant = new OpenStackClientConfiguration("h.mock", 5000, "v3", "admin", "pw", "demo",
                "Default", false, null, null, null, null, null, null, "RegionOne");
        assertEquals(plain, withKeystore);
        assertEquals(plain.hashCode(), withKeystore.hashCode());
        assertNotEquals(plain, otherTenant);
    }
}
