/*
 * Models one availability zone as a tree: the zone name and ZoneState at the top, then a list of
 * Host entries, each holding Service entries that carry a ServiceState. The nested types are
 * inner, non-static classes, so each instance needs an enclosing AvailabilityZone. Outside code
 * gets them from the create methods, fills them through setters and attaches hosts with addHost.
 * Only the hosts list exists from the start; zoneState, and each host's services list, stay null
 * until set.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * A Nova availability zone: its name and state, and its hosts with the state of each service on
 * them.
 */
public class AvailabilityZone extends OpenStackRESTResource {

    /**
     * Whether the zone is available.
     */
    public class ZoneState {

        /**
         * A zone whose state was set but never marked reads as unavailable, because the flag
         * starts false.
         */
        private boolean available = false;

        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

    }

    /**
     * The state of a service on a host.
     */
    public class ServiceState {

        private boolean active = false;
        private boolean available = false;
        /**
         * updated_at is held as the raw string given to its setter and is never parsed here.
         */
        private String updated_at = null;

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public boolean isAvailable() {
            return available;
        }

        public void setAvailable(boolean available) {
            this.available = available;
        }

        public String getUpdated_at() {
            return updated_at;
        }

        public void setUpdated_at(String updated_at) {
            this.updated_at = updated_at;
        }

    }

    /**
     * A service (nova-compute, nova-scheduler...) on a host.
     */
    public class Service {

        private String name = null;
        private ServiceState state = null;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public ServiceState getState() {
            return state;
        }

        public void setState(ServiceState state) {
            this.state = state;
        }

    }

    /**
     * A host of the zone with its services.
     */
    public class Host {

        private String name = null;
        /**
         * services starts null rather than empty, so code that loops over getServices must handle
         * null until setServices is called.
         */
        private List<Service> services = null;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Service> getServices() {
            return services;
        }

        public void setServices(List<Service> services) {
            this.services = services;
        }

    }

    private String zoneName = null;
    private ZoneState zoneState = null;

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public ZoneState getZoneState() {
        return zoneState;
    }

    public void setZoneState(ZoneState zoneState) {
        this.zoneState = zoneState;
    }

    /**
     * hosts begins as an empty ArrayList, so getHosts and toString never meet null; getHosts
     * returns this live list, so a caller's changes alter the zone itself.
     */
    private List<Host> hosts = new ArrayList<Host>();

    /**
     * Inner classes need an enclosing instance, which these factories supply; the new object is
     * not attached to the zone until it is passed to a setter or to addHost.
     */
    public ZoneState createZoneState() {
        return new ZoneState();
    }

    public ServiceState createServiceState() {
        return new ServiceState();
    }

    public Service createService() {
        return new Service();
    }

    public Host createHost() {
        return new Host();
    }

    /**
     * No check for null or duplicates; adding the same host twice counts it twice in the hosts
     * list.
     */
    public void addHost(Host host) {
        hosts.add(host);
    }

    public List<Host> getHosts() {
        return hosts;
    }

    @Override
    public String toString() {
        // A missing zoneState prints as unavailable; for example, a zone with no state and 3 hosts
        // prints available:false hosts:3.
        return "[AvailabilityZone (" + zoneName + ") available:" + (zoneState != null && zoneState.isAvailable())
                + " hosts:" + hosts.size() + "]\n";
    }
}
