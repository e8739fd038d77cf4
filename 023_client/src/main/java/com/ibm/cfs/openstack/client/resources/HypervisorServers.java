/*
 * Holds the list of servers reported for one hypervisor host, each as a SimpleServer with just a
 * uuid and a name. SimpleServer is an inner class, so callers build entries with createServer and
 * then add them with addServer.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * The servers that run on one hypervisor (os-hypervisors/HOST/servers), by uuid and name.
 */
public class HypervisorServers extends OpenStackRESTResource {

    /**
     * A server of the hypervisor: its uuid and name only.
     */
    public class SimpleServer {
        /**
         * Set only by the constructor and never changed afterwards, since there are no setters.
         */
        private String uuid;
        private String name;

        public SimpleServer(String uuid, String name) {
            this.uuid = uuid;
            this.name = name;
        }

        /**
         * Returns the uuid field under the name getServerId.
         */
        public String getServerId() {
            return uuid;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return "SimpleServer [uuid=" + uuid + ", name=" + name + "]";
        }
    }

    private String id = null;
    private String hostName = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    private List<SimpleServer> servers = new ArrayList<SimpleServer>();

    /**
     * Needed because SimpleServer is an inner class and must be created through an enclosing
     * HypervisorServers; the new entry is not added to the list.
     */
    public SimpleServer createServer(String uuid, String name) {
        return new SimpleServer(uuid, name);
    }

    public void addServer(SimpleServer server) {
        // Appends without checking for duplicates, so the same uuid can appear twice.
        servers.add(server);
    }

    public List<SimpleServer> getServers() {
        // Returns the live list, never null, since it is created with the object and has no
        // setter.
        return servers;
    }

    @Override
    public String toString() {
        return "[HypervisorServers (" + id + ") hostName:" + hostName + " servers:" + servers + "]\n";
    }
}
