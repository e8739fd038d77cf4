/*
 * Holds the optional settings for creating a server, gathered through setters and factory methods
 * and then read back through getters. RequestedNetwork, Personality and Volume are non-static
 * inner classes, so each instance is tied to an enclosing ServerSettings; createNetwork,
 * createPersonality and createBootVolume build them bound to this instance. Scalar and list
 * settings start as null, meaning not given. Metadata and personalities start as empty collections
 * that addMetadataItem and addPersonality fill in place.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The optional settings of a server to create: instance count, security groups, key pair, user
 * data, metadata, personality files, boot volume, availability zone, networks and config drive.
 */
public class ServerSettings {

    /**
     * A network the server asks for: by network uuid (optionally with a fixed IP), or by port.
     */
    public class RequestedNetwork {

        /**
         * All three start null, and the class does not check which combination a caller sets, so
         * any mix of uuid, fixed IP and port reaches whatever reads them.
         */
        private String networkUuid = null;
        private String fixedIp = null;
        private String portId = null;

        public String getNetworkUuid() {
            return networkUuid;
        }

        public void setNetworkUuid(String networkUuid) {
            this.networkUuid = networkUuid;
        }

        public String getFixedIp() {
            return fixedIp;
        }

        public void setFixedIp(String fixedIp) {
            this.fixedIp = fixedIp;
        }

        public String getPortId() {
            return portId;
        }

        public void setPortId(String portId) {
            this.portId = portId;
        }

    }

    /**
     * A file to inject into the server: its path and contents.
     */
    public class Personality {
        /**
         * Both values are fixed at construction and there are no setters, so changing a file to
         * inject means building a new Personality.
         */
        private String filePath;
        private String contents;

        public Personality(String filePath, String contents) {
            this.filePath = filePath;
            this.contents = contents;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getContents() {
            return contents;
        }
    }

    /**
     * The volume (or volume snapshot) to boot the server from.
     */
    public class Volume {

        /**
         * The id names a volume, or a volume snapshot when snapshot is true; both flags stay false
         * unless set.
         */
        private String id = null;
        private String deviceName = null;
        private boolean snapshot = false;
        private boolean deleteOnTerminate = false;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public boolean isSnapshot() {
            return snapshot;
        }

        public void setSnapshot(boolean snapshot) {
            this.snapshot = snapshot;
        }

        public boolean isDeleteOnTerminate() {
            return deleteOnTerminate;
        }

        public void setDeleteOnTerminate(boolean deleteOnTerminate) {
            this.deleteOnTerminate = deleteOnTerminate;
        }

    }

    /**
     * Null means the setting was not given; instanceCount is a boxed Integer so that an unset
     * count differs from zero, while configDrive, a primitive, can only default to false.
     */
    private Integer instanceCount = null;
    private List<String> securityGroups = null;
    private String keypair = null;
    private String userdata = null;
    private Volume bootVolume = null;
    private String availabilityZone = null;
    private List<RequestedNetwork> networks = null;
    private boolean configDrive = false;

    public Integer getInstanceCount() {
        return instanceCount;
    }

    public void setInstanceCount(Integer instanceCount) {
        this.instanceCount = instanceCount;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's changes show in these settings;
     * null until setSecurityGroups is called.
     */
    public List<String> getSecurityGroups() {
        return securityGroups;
    }

    public void setSecurityGroups(List<String> securityGroups) {
        this.securityGroups = securityGroups;
    }

    public String getKeypair() {
        return keypair;
    }

    public void setKeypair(String keypair) {
        this.keypair = keypair;
    }

    public String getUserdata() {
        return userdata;
    }

    public void setUserdata(String userdata) {
        this.userdata = userdata;
    }

    public Volume getBootVolume() {
        return bootVolume;
    }

    public void setBootVolume(Volume bootVolume) {
        this.bootVolume = bootVolume;
    }

    public String getAvailabilityZone() {
        return availabilityZone;
    }

    public void setAvailabilityZone(String availabilityZone) {
        this.availabilityZone = availabilityZone;
    }

    /**
     * Null until setNetworks is called; createNetwork does not add to this list, so callers build
     * the list themselves and set it.
     */
    public List<RequestedNetwork> getNetworks() {
        return networks;
    }

    public void setNetworks(List<RequestedNetwork> networks) {
        this.networks = networks;
    }

    public boolean isConfigDrive() {
        return configDrive;
    }

    public void setConfigDrive(boolean configDrive) {
        this.configDrive = configDrive;
    }

    /**
     * These two start empty and have no setters, so their getters never return null; they grow
     * only through addMetadataItem and addPersonality.
     */
    private Map<String, String> metadata = new HashMap<String, String>();
    private List<Personality> personalities = new ArrayList<Personality>();

    /**
     * Returns a fresh RequestedNetwork bound to this ServerSettings with every field null; it is
     * not added to networks.
     */
    public RequestedNetwork createNetwork() {
        return new RequestedNetwork();
    }

    /**
     * Like createNetwork() but with networkUuid preset; fixedIp and portId stay null.
     */
    public RequestedNetwork createNetwork(String networkUuid) {
        RequestedNetwork network = new RequestedNetwork();
        network.setNetworkUuid(networkUuid);
        return network;
    }

    /**
     * Builds but does not store; pass the result to addPersonality for it to appear in
     * getPersonalities.
     */
    public Personality createPersonality(String filePath, String contents) {
        return new Personality(filePath, contents);
    }

    /**
     * Appends without checking for duplicates, so adding the same path twice keeps both entries in
     * insertion order.
     */
    public void addPersonality(Personality personality) {
        personalities.add(personality);
    }

    public List<Personality> getPersonalities() {
        return personalities;
    }

    /**
     * Sets only id and deviceName, so snapshot and deleteOnTerminate stay false; the volume
     * becomes bootVolume only once setBootVolume is called with it.
     */
    public Volume createBootVolume(String id, String deviceName) {
        Volume volume = new Volume();
        volume.setId(id);
        volume.setDeviceName(deviceName);
        return volume;
    }

    /**
     * HashMap put, so a repeated key replaces the earlier value: adding ("role","web") then
     * ("role","db") leaves role=db; null keys and values are accepted.
     */
    public void addMetadataItem(String key, String value) {
        metadata.put(key, value);
    }

    /**
     * Returns the live map, so callers can add or remove entries directly.
     */
    public Map<String, String> getMetadata() {
        return metadata;
    }
}
