/*
 * Checks that the internal parsers turn literal JSON bodies into resource objects, and that the
 * state lookups on Server and CinderVolume map unknown input to UNKNOWN. Each parse test wraps its
 * body in a Response with status 200, runs a parser, and asserts on the fields.
 */
package com.ibm.cfs.openstack.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.cfs.openstack.client.io.parsers.internal.ServerParser;
import com.ibm.cfs.openstack.client.io.parsers.internal.UsersParser;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.rest.client.Response;

import org.junit.Test;

public class ParsersTest {

    @Test
    public void serverStateAndAddressesAreRead() throws Exception {
        // The body sets power_state to 4, which the test expects to read as SHUTDOWN. It sets
        // task_state to JSON null, which is expected to become NONE rather than null.
        String body = "{\"server\": {\"id\": \"s1\", \"name\": \"web\", \"status\": \"VERIFY_RESIZE\","
                + " \"OS-EXT-STS:power_state\": 4, \"OS-EXT-STS:task_state\": null,"
                + " \"addresses\": {\"private\": [{\"version\": 4, \"addr\": \"10.0.0.5\"}]},"
                + " \"os-extended-volumes:volumes_attached\": [{\"id\": \"v1\"}]}}";
        Server server = new ServerParser(new Response(200, body)).parse();
        assertEquals("s1", server.getId());
        assertEquals(Server.ServerStatus.VERIFY_RESIZE, server.getStatus());
        assertEquals(Server.ServerPowerState.SHUTDOWN, server.getPowerState());
        assertEquals(Server.ServerTaskState.NONE, server.getTaskState());
        // The "addresses" map key becomes the network label, and the first entry's "addr" becomes
        // that network's first address.
        assertEquals("private", server.getNetworks().get(0).getLabel());
        assertEquals("10.0.0.5", server.getNetworks().get(0).getAddresses().get(0).getAddress());
        assertEquals("v1", server.getVolumesAttached().get(0));
    }

    @Test
    public void unknownStatesFallBack() {
        // An unrecognized string, an unlisted index such as 42, and a null string each fall back
        // to UNKNOWN. The hyphenated "in-use" must still map to IN_USE.
        assertEquals(Server.ServerStatus.UNKNOWN, Server.ServerStatus.getEnumValueFromString("bogus"));
        assertEquals(Server.ServerPowerState.UNKNOWN, Server.ServerPowerState.getEnumValueFromIndexValue(42));
        assertEquals(Server.ServerTaskState.IMAGE_SNAPSHOT, Server.ServerTaskState.getEnumValueFromString("image_snapshot"));
        assertEquals(CinderVolume.VolumeStatus.IN_USE, CinderVolume.VolumeStatus.getEnumValueFromString("in-use"));
        assertEquals(CinderVolume.VolumeStatus.UNKNOWN, CinderVolume.VolumeStatus.getEnumValueFromString(null));
    }

    @Test
    public void usersAreListedByIdAndName() throws Exception {
        String body = "{\"users\": [{\"id\": \"u1\", \"name\": \"alice\", \"enabled\": true, \"domain_id\": \"default\"},"
                + " {\"id\": \"u2\", \"name\": \"bob\", \"enabled\": false}]}";
        Users users = new UsersParser(new Response(200, body)).parse();
        assertEquals(2, users.getUsers().size());
        // getUserId searches by name and getUser by id. The second user has no domain_id yet still
        // parses.
        assertEquals("u2", users.getUserId("bob"));
        assertEquals(Boolean.FALSE, users.getUser("u2").isEnabled());
        // A body without a "users" key still parses, and a lookup then returns null instead of
        // throwing.
        assertNull(new UsersParser(new Response(200, "{}")).parse().getUser("u1"));
    }
}
