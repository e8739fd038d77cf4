/*
 * Holds one Nova server as fields filled through setters, with enums that turn the text or numbers
 * of the cloud into status, power state and task state. The inner classes Network and IP make up
 * the server's networks and their addresses; both are inner (non-static), so callers create them
 * through createNetwork and createIP, then add them with addNetwork and addAddress. The network
 * list, attached volume ids and extra properties start empty and have no setters, so they are
 * never null. The copy constructor gives the copy its own lists and extra properties but shares
 * metadata and the Network objects.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A Nova server (virtual server): its state (status, power state, task state), placement, image,
 * flavor, networks with their addresses, attached volumes and extension attributes.
 */
public class Server extends OpenStackRESTResource {

    /**
     * The server status reported by Nova ("status"), and the older state names of notifications.
     */
    public enum ServerStatus {
        ACTIVE, BUILD, BUILDING, DELETED, ERROR, HARD_REBOOT, MIGRATING, NONE, PASSWORD, PAUSED, REBOOT, REBUILD,
        REBUILDING, RESCUE, RESIZE, RESIZED, RESIZING, REVERT_RESIZE, SHELVED, SHELVED_OFFLOADED, SHUTOFF, SOFT_DELETE,
        SOFT_DELETED, STOPPED, SUSPENDED, VERIFY_RESIZE, UNKNOWN;

        /**
         * Null or an unknown name gives UNKNOWN; the match ignores case and surrounding blanks.
         */
        public static ServerStatus getEnumValueFromString(String str) {
            if (str == null) {
                return UNKNOWN;
            }
            try {
                // Only trims and upper-cases; dashes are not turned into underscores here, so
                // "hard_reboot" gives HARD_REBOOT while "hard-reboot" gives UNKNOWN.
                return ServerStatus.valueOf(str.trim().toUpperCase());
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * The hypervisor power state ("OS-EXT-STS:power_state"), by its index value.
     */
    public enum ServerPowerState {
        /**
         * The numbers are the values held by the constants; UNKNOWN's -1 is never returned from
         * the index lookup by match, only as the fallback.
         */
        NOSTATE(0), RUNNING(1), BLOCKED(2), PAUSED(3), SHUTDOWN(4), SHUTOFF(5), CRASHED(6), SUSPENDED(7), FAILED(8),
        BUILDING(9), UNKNOWN(-1);

        /**
         * Fixed per constant by the constructor.
         */
        private final int indexValue;

        private ServerPowerState(int indexValue) {
            this.indexValue = indexValue;
        }

        public int getIndexValue() {
            return indexValue;
        }

        /**
         * An index that names no state gives UNKNOWN.
         */
        public static ServerPowerState getEnumValueFromIndexValue(int index) {
            // Scans all constants in declaration order, so an index of 4 returns SHUTDOWN and 10
            // finds no match.
            for (ServerPowerState state : values()) {
                // Skipping UNKNOWN keeps -1 from being matched; -1 still ends up as UNKNOWN
                // through the fallback below.
                if (state.indexValue == index && state != UNKNOWN) {
                    return state;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * The task in progress ("OS-EXT-STS:task_state"); no task (null) is NONE.
     */
    public enum ServerTaskState {
        NONE, ACTIVATING, SCHEDULING, BLOCK_DEVICE_MAPPING, NETWORKING, SPAWNING, IMAGE_SNAPSHOT, IMAGE_BACKUP,
        UPDATING_PASSWORD, RESIZE_PREP, RESIZE_MIGRATING, RESIZE_MIGRATED, RESIZE_FINISH, RESIZE_REVERTING,
        RESIZE_CONFIRMING, REBOOTING, REBOOTING_HARD, PAUSING, UNPAUSING, SUSPENDING, RESUMING, POWERING_OFF,
        POWERING_ON, RESCUING, UNRESCUING, REBUILDING, DELETING, STOPPING, STARTING, MIGRATING, UNKNOWN;

        /**
         * Null or blank gives NONE; an unknown name gives UNKNOWN. Dashes count as underscores.
         */
        public static ServerTaskState getEnumValueFromString(String str) {
            // Also treats the literal text "null" as no task, in any case and with blanks, so "
            // NULL " gives NONE.
            if (str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim())) {
                return NONE;
            }
            try {
                // Dashes become underscores, so "rebooting-hard" and "rebooting_hard" both give
                // REBOOTING_HARD.
                return ServerTaskState.valueOf(str.trim().toUpperCase().replace('-', '_'));
            } catch (IllegalArgumentException e) {
                return UNKNOWN;
            }
        }
    }

    /**
     * One address of a server on a network.
     */
    public class IP {
        /**
         * Set once by the constructor, with no setters, so an IP never changes after creation.
         */
        private String version;
        private String address;

        public IP(String version, String address) {
            this.version = version;
            this.address = address;
        }

        public String getVersion() {
            return version;
        }

        public String getAddress() {
            return address;
        }

        @Override
        public String toString() {
            return "IP [version=" + version + ", address=" + address + "]";
        }
    }

    /**
     * A network of the server, by its label, with the server's addresses on it.
     */
    public class Network {
        /**
         * This inner Network is not the Neutron Network resource; inside Server the name Network
         * refers to this class, including in the networks list.
         */
        private String label;
        /**
         * Starts empty and grows only through addAddress, with duplicates allowed.
         */
        private List<IP> addresses = new ArrayList<IP>();

        public Network(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public List<IP> getAddresses() {
            return addresses;
        }

        /**
         * IP is an inner class of Server, so this creates it with the same enclosing Server as
         * this network; the new IP is not added to the list.
         */
        public IP createIP(String version, String address) {
            return new IP(version, address);
        }

        public void addAddress(IP address) {
            addresses.add(address);
        }

        @Override
        public String toString() {
            return "Network [label=" + label + ", addresses=" + addresses + "]";
        }
    }

    private String id = null;
    private String name = null;
    private String instanceName = null;
    private String userId = null;
    private String tenantId = null;
    /**
     * Null until set; getEnumValueFromString returns UNKNOWN, never null, so null here means no
     * status was set at all.
     */
    private ServerStatus status = null;
    private String faultMsg = null;
    private ServerPowerState powerState = null;
    /**
     * Null until set, which differs from NONE, the value for a server with no task.
     */
    private ServerTaskState taskState = null;
    private String accessIPv4 = null;
    private String accessIPv6 = null;
    private String configDrive = null;
    private String diskConfig = null;
    /**
     * An Integer so that null can mean no progress was given, unlike 0.
     */
    private Integer progress = null;
    private String created = null;
    private String updated = null;
    private String keyName = null;
    private String host = null;
    private String hostId = null;
    private String hypervisorHostname = null;
    private Hypervisor.HypervisorType hypervisorType = null;
    private String adminPassword = null;
    /**
     * Null until set, whereas extraProperties starts as an empty Properties.
     */
    private Properties metadata = null;
    private String imageId = null;
    private String flavorId = null;
    private String deploymentLogs = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public ServerStatus getStatus() {
        return status;
    }

    public void setStatus(ServerStatus status) {
        this.status = status;
    }

    public String getFaultMsg() {
        return faultMsg;
    }

    public void setFaultMsg(String faultMsg) {
        this.faultMsg = faultMsg;
    }

    public ServerPowerState getPowerState() {
        return powerState;
    }

    public void setPowerState(ServerPowerState powerState) {
        this.powerState = powerState;
    }

    public ServerTaskState getTaskState() {
        return taskState;
    }

    public void setTaskState(ServerTaskState taskState) {
        this.taskState = taskState;
    }

    public String getAccessIPv4() {
        return accessIPv4;
    }

    public void setAccessIPv4(String accessIPv4) {
        this.accessIPv4 = accessIPv4;
    }

    public String getAccessIPv6() {
        return accessIPv6;
    }

    public void setAccessIPv6(String accessIPv6) {
        this.accessIPv6 = accessIPv6;
    }

    public String getConfigDrive() {
        return configDrive;
    }

    public void setConfigDrive(String configDrive) {
        this.configDrive = configDrive;
    }

    public String getDiskConfig() {
        return diskConfig;
    }

    public void setDiskConfig(String diskConfig) {
        this.diskConfig = diskConfig;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHostId() {
        return hostId;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public String getHypervisorHostname() {
        return hypervisorHostname;
    }

    public void setHypervisorHostname(String hypervisorHostname) {
        this.hypervisorHostname = hypervisorHostname;
    }

    public Hypervisor.HypervisorType getHypervisorType() {
        return hypervisorType;
    }

    public void setHypervisorType(Hypervisor.HypervisorType hypervisorType) {
        this.hypervisorType = hypervisorType;
    }

    public String getAdminPassword() {
        return adminPassword;
    }

    public void setAdminPassword(String adminPassword) {
        this.adminPassword = adminPassword;
    }

    public Properties getMetadata() {
        return metadata;
    }

    public void setMetadata(Properties metadata) {
        this.metadata = metadata;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getFlavorId() {
        return flavorId;
    }

    public void setFlavorId(String flavorId) {
        this.flavorId = flavorId;
    }

    public String getDeploymentLogs() {
        return deploymentLogs;
    }

    public void setDeploymentLogs(String deploymentLogs) {
        this.deploymentLogs = deploymentLogs;
    }

    /**
     * Together with the two fields below, created here and replaced only by the copy constructor,
     * so these are never null.
     */
    private List<Network> networks = new ArrayList<Network>();
    private List<String> volumesAttached = new ArrayList<String>();
    private Properties extraProperties = new Properties();

    public Server() {
    }

    /**
     * Copy constructor. The network, volume and extra property lists are copied; the network and
     * address objects themselves are shared.
     */
    public Server(Server other) {
        super(other);
        this.id = other.id;
        this.name = other.name;
        this.instanceName = other.instanceName;
        this.userId = other.userId;
        this.tenantId = other.tenantId;
        this.status = other.status;
        this.faultMsg = other.faultMsg;
        this.powerState = other.powerState;
        this.taskState = other.taskState;
        this.accessIPv4 = other.accessIPv4;
        this.accessIPv6 = other.accessIPv6;
        this.configDrive = other.configDrive;
        this.diskConfig = other.diskConfig;
        this.progress = other.progress;
        this.created = other.created;
        this.updated = other.updated;
        this.keyName = other.keyName;
        this.host = other.host;
        this.hostId = other.hostId;
        this.hypervisorHostname = other.hypervisorHostname;
        this.hypervisorType = other.hypervisorType;
        this.adminPassword = other.adminPassword;
        // The same Properties object is kept, so a change to the metadata on the copy also shows
        // in the source.
        this.metadata = other.metadata;
        this.imageId = other.imageId;
        this.flavorId = other.flavorId;
        this.deploymentLogs = other.deploymentLogs;
        // A new list holding the same Network objects, so an address added to a network of the
        // copy also appears in the source.
        this.networks = new ArrayList<Network>(other.networks);
        this.volumesAttached = new ArrayList<String>(other.volumesAttached);
        // A fresh Properties filled with putAll, so setting an extra property on the copy leaves
        // the source unchanged.
        this.extraProperties = new Properties();
        this.extraProperties.putAll(other.extraProperties);
    }

    public Network createNetwork(String label) {
        // Network is an inner class and must be built through an enclosing Server; the new network
        // is not added, so addNetwork has to follow.
        return new Network(label);
    }

    public void addNetwork(Network network) {
        networks.add(network);
    }

    public List<Network> getNetworks() {
        return networks;
    }

    public List<String> getVolumesAttached() {
        return volumesAttached;
    }

    public void addVolumeAttached(String volumeId) {
        // Appends without checking for duplicates, so the same volume id can appear twice.
        volumesAttached.add(volumeId);
    }

    public Properties getExtraProperties() {
        return extraProperties;
    }

    public void addExtraProperty(String key, String value) {
        // Replaces any value already stored under the key; Properties rejects a null key or value
        // with NullPointerException.
        extraProperties.setProperty(key, value);
    }

    public String getExtraProperty(String key) {
        // Returns null when the key has never been added.
        return extraProperties.getProperty(key);
    }

    /**
     * A metadata value of the server, or null when it has no metadata or no such key.
     */
    public String getMetadataPropertyValue(String key) {
        // Checks for null because metadata has no empty default, unlike extraProperties.
        return metadata == null ? null : metadata.getProperty(key);
    }

    @Override
    public String toString() {
        // Prints only identity, state, image, flavor, host, networks and volumes; the other
        // fields, such as the addresses, keys and extra properties, are left out of the output.
        StringBuilder buffer = new StringBuilder(512);
        buffer.append("[Server (").append(id).append(")\n");
        buffer.append("name:").append(name).append("\n");
        buffer.append("status:").append(status).append("\n");
        buffer.append("powerState:").append(powerState).append("\n");
        buffer.append("taskState:").append(taskState).append("\n");
        buffer.append("tenantId:").append(tenantId).append("\n");
        buffer.append("imageId:").append(imageId).append("\n");
        buffer.append("flavorId:").append(flavorId).append("\n");
        buffer.append("hypervisorHostname:").append(hypervisorHostname).append("\n");
        buffer.append("networks:").append(networks).append("\n");
        buffer.append("volumesAttached:").append(volumesAttached).append("]\n");
        return buffer.toString();
    }
}
