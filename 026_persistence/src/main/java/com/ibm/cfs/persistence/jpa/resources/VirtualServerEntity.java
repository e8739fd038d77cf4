package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.VirtualServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;

@Entity
public class VirtualServerEntity implements Resource {
    
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private String id;
    
    @Basic
    private String cloudId;
    
    @Basic
    private String hostname;
    
    @Basic
    private String state;
    
    @ElementCollection
    @Column(length=512)
    private List<String> ips;
    
    @ElementCollection
    @Column(length=512)
    private Map<String, String> properties = new HashMap<String, String>();
    
    /**
     * mappedBy makes StorageEntity.vs the owning side, so the stored link follows that field, not
     * this list. Persisting or removing this server cascades to its storage.
     */
    @OneToMany(mappedBy="vs", cascade = CascadeType.ALL)
    private List<StorageEntity> storageEntities;
    
    /**
     * BackupEntity.virtualServer owns this link; adding to this list alone does not set it.
     */
    @OneToMany(mappedBy="virtualServer", cascade = CascadeType.ALL)
    private List<BackupEntity> backupEntities;
    
    /**
     * SnapshotEntity.vServer owns this link; adding to this list alone does not set it.
     */
    @OneToMany(mappedBy="vServer", cascade = CascadeType.ALL)
    private List<SnapshotEntity> snapshotEntities;
    
    @Embedded
    private CredentialsEntity credentials;

    @ElementCollection
    @Column(length=512)
    private List<String> capabilities;
    
    /**
     * Without mappedBy this side owns the relationship, which JPA maps through a join table by
     * default.
     */
    @OneToMany(cascade = CascadeType.ALL)
    private List<NetworkEntity> networks;
    
    @Basic
    private String architecture;

    /**
     * The lists are created here so the add, remove and clear methods do not hit null on a new
     * entity. New servers start in the CREATING state.
     */
    public VirtualServerEntity() {
        this.state = VirtualServer.State.CREATING.name();
        this.credentials = new CredentialsEntity();
        this.ips = new ArrayList<String>(3);
        this.storageEntities = new ArrayList<StorageEntity>();
        this.backupEntities = new ArrayList<BackupEntity>();
        this.snapshotEntities = new ArrayList<SnapshotEntity>();
        this.capabilities = new ArrayList<String>();
        this.networks = new ArrayList<NetworkEntity>();
    }
    
    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<String> getIpAddresses() {
        return ips;
    }

    public void addIpAddress(String ip) {
        ips.add(ip);
    }

    /**
     * This copies into the existing list instead of replacing it, so the argument must not be the
     * list from getIpAddresses; clearing it first would leave nothing to copy. A null argument
     * throws.
     */
    public void setIpAddresses(List<String> ipAddresses) {
        ips.clear();
        ips.addAll(ipAddresses);
    }

    public Map<String, String> getVirtualizationProperties() {
        return properties;
    }

    public void addVirtualizationProperty(String name, String value) {
        properties.put(name, value);
    }

    /**
     * The parameter shadows the field. Keys that already exist are overwritten with the incoming
     * value.
     */
    public void addAllVirtualizationProperties(Map<? extends String, ? extends String> properties) {
        for (Iterator<? extends String> i = properties.keySet().iterator(); i.hasNext();) {
            String key = i.next();
            String value = (String) properties.get(key);
            addVirtualizationProperty(key, value);
        }
    }
    
    public String getCloudId() {
        return cloudId;
    }

    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }
    
    public CredentialsEntity getCredentials() {
        return credentials;
    }

    public void setCredentials(CredentialsEntity credentials) {
        this.credentials = credentials;
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.core.resources.Resource#getResourceType()
     */
    @Override
    public String getResourceType() {
        return ResourceType.VIRTUAL_SERVER.toString();
    }

    @Override
    public String getName() {
        return getHostname();
    }
    
    /**
     * Based on the cloud ID if set, otherwise on the ID if set,
     * otherwise on the name and hostname.
     */
    @Override
    public int hashCode() {
        int hash = 17;
        // A null field contributes 1. When the cloud ID is set, it is the only input, so the ID
        // and hostname are ignored.
        hash = 31 * hash + ((getCloudId() == null) ? 1 : getCloudId().hashCode());
        if (getCloudId() != null) {
            return hash;
        }
        hash = 31 * hash + ((getId() == null) ? 1 : getId().hashCode());
        if (getId() != null) {
            return hash;
        }
        // getName returns the hostname, so the hostname is mixed in twice when both the cloud ID
        // and the ID are null.
        hash = 31 * hash + ((getName() == null) ? 1 : getName().hashCode());
        hash = 31 * hash + ((getHostname() == null) ? 1 : getHostname().hashCode());
        return hash;
    }

    /**
     * Equality is decided by hashCode alone, so two servers with the same cloud ID compare equal
     * whatever their other fields hold.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof VirtualServerEntity) {
            VirtualServerEntity vs = (VirtualServerEntity) object;
            return (hashCode() == vs.hashCode());
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(new StringBuilder("Virtual Server [").append(getId()).append("]\n").toString());
        buffer.append(new StringBuilder("- Cloud ID: ").append(getCloudId()).append("\n").toString());
        buffer.append(new StringBuilder("- Hostname: ").append(getHostname()).append("\n").toString());
        buffer.append(new StringBuilder("- IP Addresses: ").append(getIpAddresses()).append("\n").toString());
        buffer.append(new StringBuilder("- State: ").append(getState()).append("\n").toString());
        buffer.append(new StringBuilder("- Virtualization Properties: ").append(getVirtualizationProperties()).append("\n").toString());
        return buffer.toString();
    }

    /**
     * Replacing the list with null makes the add and remove methods throw.
     */
    public void setStorageEntities(List<StorageEntity> storageEntities) {
        this.storageEntities = storageEntities;
    }

    public List<StorageEntity> getStorageEntities() {
        return storageEntities;
    }
    
    /**
     * Duplicates are detected with StorageEntity.equals, and the method returns false without
     * adding.
     */
    public boolean addStorageEntity(StorageEntity storageEntity) {
        if (storageEntities.contains(storageEntity)) {
            return false;
        } else {
            return storageEntities.add(storageEntity);
        }
    }

    public boolean removeStorageEntity(StorageEntity storageEntity) {
        if (!storageEntities.contains(storageEntity)) {
            return false;
        } else {
            return storageEntities.remove(storageEntity);
        }
    }

    public void setBackupEntities(List<BackupEntity> backupEntities) {
        this.backupEntities = backupEntities;
    }

    public List<BackupEntity> getBackupEntities() {
        return backupEntities;
    }

    public boolean addBackupEntity(BackupEntity backupEntity) {
        if (backupEntities.contains(backupEntity)) {
            return false;
        } else {
            return backupEntities.add(backupEntity);
        }
    }

    public boolean removeBackupEntity(BackupEntity backupEntity) {
        if (!backupEntities.contains(backupEntity)) {
            return false;
        } else {
            return backupEntities.remove(backupEntity);
        }
    }

    public void setSnapshotEntities(List<SnapshotEntity> snapshotEntities) {
        this.snapshotEntities = snapshotEntities;
    }

    public List<SnapshotEntity> getSnapshotEntities() {
        return snapshotEntities;
    }

    public boolean addSnapshotEntity(SnapshotEntity snapshotEntity) {
        if (snapshotEntities.contains(snapshotEntity)) {
            return false;
        } else {
            return snapshotEntities.add(snapshotEntity);
        }
    }

    public boolean removeSnapshotEntity(SnapshotEntity snapshotEntity) {
        if (!snapshotEntities.contains(snapshotEntity)) {
            return false;
        } else {
            return snapshotEntities.remove(snapshotEntity);
        }
    }

    public void setCapabilities(List<String> capabilities) {
        this.capabilities = capabilities;
    }

    public List<String> getCapabilities() {
        return capabilities;
    }
    
    /**
     * This returns the same list object as getCapabilities.
     */
    public List<String> getCapabilitiesAsEntities() {
        return capabilities;
    }
    
    public void clearCapabilities() {
        capabilities.clear();
    }

    public void addNetwork(NetworkEntity network) {
        networks.add(network);
    }

    public List<NetworkEntity> getNetworks() {
        return networks;
    }

    public void setArchitecture(String architecture) {
        this.architecture = architecture;
    }

    public String getArchitecture() {
        return architecture;
    }
}
