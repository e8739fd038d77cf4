/*
 * Maps a virtual server onto a JPA entity and carries, in the same class, the OpenJPA
 * persistence-capable contract that lets a StateManager manage it. The field accessors go through
 * private static pcGet and pcSet helpers. These talk to the attached StateManager when there is
 * one and touch the raw field when there is not. The StateManager in turn reads and writes fields
 * by index through pcProvideField and pcReplaceField, where each index is the field's position in
 * pcFieldNames. Collection helpers change the lists in place, and equals and hashCode rank cloud
 * ID over ID over hostname.
 */
package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.VirtualServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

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

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.util.StringId;

/**
 * Implements both the core Resource contract and PersistenceCapable, so one object serves the
 * domain layer and the persistence runtime; the thirteen managed fields are exactly those named in
 * pcFieldNames.
 */
@Entity
public class VirtualServerEntity implements Resource, PersistenceCapable {
    
    /**
     * Primary key, generated with the table strategy; it is managed field index 6 and is filled
     * from a StringId by pcCopyKeyFieldsFromObjectId.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE)
    private String id;
    
    @Basic
    private String cloudId;
    
    @Basic
    private String hostname;
    
    /**
     * Held as the name of a VirtualServer.State constant rather than the enum itself; the
     * constructor starts every new instance at CREATING.
     */
    @Basic
    private String state;
    
    @ElementCollection
    @Column(length=512)
    private List<String> ips;
    
    /**
     * Unlike the other collections this map is created at declaration rather than in the
     * constructor; a repeated key overwrites the earlier value.
     */
    @ElementCollection
    @Column(length=512)
    private Map<String, String> properties = new HashMap<String, String>();
    
    /**
     * Inverse side of the relation, mapped by the vs field of StorageEntity; CascadeType.ALL
     * passes every entity operation on this server on to each listed storage entity.
     */
    @OneToMany(mappedBy="vs", cascade = CascadeType.ALL)
    private List<StorageEntity> storageEntities;
    
    /**
     * Inverse side mapped by the virtualServer field of BackupEntity, with every operation
     * cascaded.
     */
    @OneToMany(mappedBy="virtualServer", cascade = CascadeType.ALL)
    private List<BackupEntity> backupEntities;
    
    /**
     * Inverse side mapped by the vServer field of SnapshotEntity, with every operation cascaded.
     */
    @OneToMany(mappedBy="vServer", cascade = CascadeType.ALL)
    private List<SnapshotEntity> snapshotEntities;
    
    /**
     * Stored in this entity's own table as embedded columns; the constructor supplies an empty
     * CredentialsEntity so the getter is not null on a new instance.
     */
    @Embedded
    private CredentialsEntity credentials;

    @ElementCollection
    @Column(length=512)
    private List<String> capabilities;
    
    /**
     * Has no mappedBy, so this side owns the relation and, under standard JPA defaults, the link
     * is kept in a join table.
     */
    @OneToMany(cascade = CascadeType.ALL)
    private List<NetworkEntity> networks;
    
    @Basic
    private String architecture;

    /**
     * Gives every new server the CREATING state, empty non-null collections and blank credentials,
     * so the add and clear helpers need no null checks. The static initializer and both
     * pcNewInstance methods also run this constructor; when they pass clear, pcClearFields sets
     * all of it back to null before the state manager loads the real values.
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
        // Goes through pcGetid so that, when managed, the state manager is told of the access
        // before the raw value is read.
        return pcGetid(this);
    }

    public void setId(String id) {
        pcSetid(this, id);
    }

    public String getHostname() {
        return pcGethostname(this);
    }

    public void setHostname(String hostname) {
        pcSethostname(this, hostname);
    }

    public String getState() {
        return pcGetstate(this);
    }

    public void setState(String state) {
        pcSetstate(this, state);
    }

    public List<String> getIpAddresses() {
        return pcGetips(this);
    }

    /**
     * Appends to the existing list, so duplicates are kept and the field keeps the same list
     * object.
     */
    public void addIpAddress(String ip) {
        pcGetips(this).add(ip);
    }

    /**
     * Empties and refills the current list instead of swapping in the argument, so the field stays
     * the same list object that getIpAddresses handed out earlier.
     */
    public void setIpAddresses(List<String> ipAddresses) {
        pcGetips(this).clear();
        pcGetips(this).addAll(ipAddresses);
    }

    public Map<String, String> getVirtualizationProperties() {
        return pcGetproperties(this);
    }

    public void addVirtualizationProperty(String name, String value) {
        pcGetproperties(this).put(name, value);
    }

    /**
     * Copies each key and value through addVirtualizationProperty. Keys already present but absent
     * from the argument are kept, matching keys take the new value, and a null map throws
     * NullPointerException when keySet is called.
     */
    public void addAllVirtualizationProperties(Map<? extends String, ? extends String> properties) {
        for (Iterator<? extends String> i = properties.keySet().iterator(); i.hasNext();) {
            String key = i.next();
            String value = (String) properties.get(key);
            addVirtualizationProperty(key, value);
        }
    }
    
    public String getCloudId() {
        return pcGetcloudId(this);
    }

    public void setCloudId(String cloudId) {
        pcSetcloudId(this, cloudId);
    }
    
    public CredentialsEntity getCredentials() {
        return pcGetcredentials(this);
    }

    public void setCredentials(CredentialsEntity credentials) {
        pcSetcredentials(this, credentials);
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.core.resources.Resource#getResourceType()
     */
    @Override
    public String getResourceType() {
        // A constant that does not depend on any field of the instance.
        return ResourceType.VIRTUAL_SERVER.toString();
    }

    @Override
    public String getName() {
        // The hostname doubles as the resource name, so hashCode below folds the hostname in
        // twice.
        return getHostname();
    }
    
    /**
     * Based on the cloud ID if set, otherwise on the ID if set,
     * otherwise on the name and hostname.
     */
    @Override
    public int hashCode() {
        // A null field adds 1 rather than 0. With cloud ID, ID and hostname all null the value
        // runs 17, 528, 16369, 507440, 15730641.
        int hash = 17;
        hash = 31 * hash + ((getCloudId() == null) ? 1 : getCloudId().hashCode());
        // Returning early once a cloud ID exists keeps ID and hostname out of the hash, matching
        // equals, which then looks at nothing else.
        if (getCloudId() != null) {
            return hash;
        }
        hash = 31 * hash + ((getId() == null) ? 1 : getId().hashCode());
        if (getId() != null) {
            return hash;
        }
        hash = 31 * hash + ((getName() == null) ? 1 : getName().hashCode());
        hash = 31 * hash + ((getHostname() == null) ? 1 : getHostname().hashCode());
        return hash;
    }

    /**
     * Equality follows the same fields as hashCode, so two servers with the same cloud ID compare equal
     * whatever their other fields hold.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof VirtualServerEntity) {
            VirtualServerEntity vs = (VirtualServerEntity) object;
            // The cloud IDs must match, both null counting as a match; a non-null match ends the
            // test at once.
            if (!Objects.equals(getCloudId(), vs.getCloudId())) {
                return false;
            }
            if (getCloudId() != null) {
                return true;
            }
            // Reached only when both cloud IDs are null; the IDs then decide in the same way.
            if (!Objects.equals(getId(), vs.getId())) {
                return false;
            }
            if (getId() != null) {
                return true;
            }
            // Hostname decides only when both cloud IDs and both IDs are null, so two servers with
            // all three null compare equal.
            return Objects.equals(getHostname(), vs.getHostname());
        }
        return false;
    }

    @Override
    public String toString() {
        // Reports only ID, cloud ID, hostname, IP list, state and properties, one per line;
        // credentials, architecture, capabilities and the child collections are left out.
        StringBuilder buffer = new StringBuilder();
        buffer.append(new StringBuilder("Virtual Server [").append(getId()).append("]\n").toString());
        buffer.append(new StringBuilder("- Cloud ID: ").append(getCloudId()).append("\n").toString());
        buffer.append(new StringBuilder("- Hostname: ").append(getHostname()).append("\n").toString());
        buffer.append(new StringBuilder("- IP Addresses: ").append(getIpAddresses()).append("\n").toString());
        buffer.append(new StringBuilder("- State: ").append(getState()).append("\n").toString());
        buffer.append(new StringBuilder("- Virtualization Properties: ").append(getVirtualizationProperties()).append("\n").toString());
        return buffer.toString();
    }

    public void setStorageEntities(List<StorageEntity> storageEntities) {
        pcSetstorageEntities(this, storageEntities);
    }

    public List<StorageEntity> getStorageEntities() {
        return pcGetstorageEntities(this);
    }
    
    /**
     * Refuses an entry already in the list by its equals and returns false; otherwise returns the
     * list's own add result. The list is the inverse side, so the stored link follows the storage
     * entity's vs field, which this method leaves as it is.
     */
    public boolean addStorageEntity(StorageEntity storageEntity) {
        if (pcGetstorageEntities(this).contains(storageEntity)) {
            return false;
        } else {
            return pcGetstorageEntities(this).add(storageEntity);
        }
    }

    /**
     * Returns false when no equal entry is present; otherwise the list removes its first equal
     * entry.
     */
    public boolean removeStorageEntity(StorageEntity storageEntity) {
        if (!pcGetstorageEntities(this).contains(storageEntity)) {
            return false;
        } else {
            return pcGetstorageEntities(this).remove(storageEntity);
        }
    }

    /**
     * Replaces the list reference itself through the state manager, unlike the add and remove
     * helpers, which change the current list.
     */
    public void setBackupEntities(List<BackupEntity> backupEntities) {
        pcSetbackupEntities(this, backupEntities);
    }

    public List<BackupEntity> getBackupEntities() {
        return pcGetbackupEntities(this);
    }

    /**
     * Same duplicate rule as addStorageEntity, judged by BackupEntity equality.
     */
    public boolean addBackupEntity(BackupEntity backupEntity) {
        if (pcGetbackupEntities(this).contains(backupEntity)) {
            return false;
        } else {
            return pcGetbackupEntities(this).add(backupEntity);
        }
    }

    /**
     * Returns false when absent, otherwise removes the first equal entry.
     */
    public boolean removeBackupEntity(BackupEntity backupEntity) {
        if (!pcGetbackupEntities(this).contains(backupEntity)) {
            return false;
        } else {
            return pcGetbackupEntities(this).remove(backupEntity);
        }
    }

    /**
     * Replaces the whole snapshot list reference through the state manager.
     */
    public void setSnapshotEntities(List<SnapshotEntity> snapshotEntities) {
        pcSetsnapshotEntities(this, snapshotEntities);
    }

    public List<SnapshotEntity> getSnapshotEntities() {
        return pcGetsnapshotEntities(this);
    }

    /**
     * Same duplicate rule as the other add helpers, judged by SnapshotEntity equality.
     */
    public boolean addSnapshotEntity(SnapshotEntity snapshotEntity) {
        if (pcGetsnapshotEntities(this).contains(snapshotEntity)) {
            return false;
        } else {
            return pcGetsnapshotEntities(this).add(snapshotEntity);
        }
    }

    /**
     * Returns false when absent, otherwise removes the first equal entry.
     */
    public boolean removeSnapshotEntity(SnapshotEntity snapshotEntity) {
        if (!pcGetsnapshotEntities(this).contains(snapshotEntity)) {
            return false;
        } else {
            return pcGetsnapshotEntities(this).remove(snapshotEntity);
        }
    }

    /**
     * Replaces the list reference; a null argument leaves the field null, and clearCapabilities
     * would then throw.
     */
    public void setCapabilities(List<String> capabilities) {
        pcSetcapabilities(this, capabilities);
    }

    public List<String> getCapabilities() {
        return pcGetcapabilities(this);
    }
    
    /**
     * Returns the very same list as getCapabilities, without any conversion.
     */
    public List<String> getCapabilitiesAsEntities() {
        return pcGetcapabilities(this);
    }
    
    /**
     * Empties the current list in place rather than replacing it.
     */
    public void clearCapabilities() {
        pcGetcapabilities(this).clear();
    }

    /**
     * Unlike the storage, backup and snapshot helpers, this has no duplicate check and returns
     * nothing.
     */
    public void addNetwork(NetworkEntity network) {
        pcGetnetworks(this).add(network);
    }

    public List<NetworkEntity> getNetworks() {
        return pcGetnetworks(this);
    }

    public void setArchitecture(String architecture) {
        pcSetarchitecture(this, architecture);
    }

    public String getArchitecture() {
        return pcGetarchitecture(this);
    }

    // OpenJPA enhancement, written out by hand as in the other entities. Field indexes follow
    // the alphabetical order of pcFieldNames.

    private static int pcInheritedFieldCount = 0;
    /**
     * Position i in pcFieldNames, pcFieldTypes and pcFieldFlags describes the same field, and that
     * position is the index used by every switch and every pc helper below; reordering one array
     * means changing all of them together.
     */
    private static String[] pcFieldNames = { "architecture", "backupEntities", "capabilities", "cloudId", "credentials", "hostname", "id", "ips", "networks", "properties", "snapshotEntities", "state", "storageEntities" };
    private static Class[] pcFieldTypes = { String.class, List.class, List.class, String.class, CredentialsEntity.class, String.class, String.class, List.class, List.class, Map.class, List.class, String.class, List.class };
    /**
     * Per-field flags handed to PCRegistry, aligned with the same indexes as the names and types.
     */
    private static byte[] pcFieldFlags = { 26, 5, 5, 26, 10, 26, 26, 5, 5, 5, 5, 26, 5 };
    /**
     * With no persistent superclass and an inherited count of 0, the relative index in each switch
     * equals the absolute index.
     */
    private static Class pcPCSuperclass = null;
    /**
     * Null while the object is unmanaged; every pc helper checks it and falls back to plain field
     * access.
     */
    protected transient StateManager pcStateManager;
    /**
     * Marks a detached instance when no state manager is attached; pcIsDetached compares it with
     * PersistenceCapable.DESERIALIZED.
     */
    private transient Object pcDetachedState;

    static {
        // Registers the metadata arrays and a prototype instance with PCRegistry when the class
        // loads, so the constructor runs once during class initialization.
        PCRegistry.register(VirtualServerEntity.class, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "VirtualServerEntity", new VirtualServerEntity());
    }

    /**
     * A fixed value reported to the runtime as the enhancement contract this class follows.
     */
    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Nulls all thirteen fields, including the collections and credentials the constructor just
     * created, so nothing of the defaults survives into a loaded instance.
     */
    protected void pcClearFields() {
        this.architecture = null;
        this.backupEntities = null;
        this.capabilities = null;
        this.cloudId = null;
        this.credentials = null;
        this.hostname = null;
        this.id = null;
        this.ips = null;
        this.networks = null;
        this.properties = null;
        this.snapshotEntities = null;
        this.state = null;
        this.storageEntities = null;
    }

    /**
     * Builds a fresh managed instance and copies the key in from the object id; the id must be a
     * StringId or the cast throws ClassCastException.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, Object oid, boolean clear) {
        VirtualServerEntity result = new VirtualServerEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        result.pcCopyKeyFieldsFromObjectId(oid);
        return result;
    }

    /**
     * Same as the overload above but leaves the id unset.
     */
    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear) {
        VirtualServerEntity result = new VirtualServerEntity();
        if (clear)
            result.pcClearFields();
        result.pcStateManager = sm;
        return result;
    }

    /**
     * Must equal the length of pcFieldNames, which is 13.
     */
    protected static int pcGetManagedFieldCount() {
        return 13;
    }

    /**
     * Lets the state manager push a value into one field. For example, index 9 gives relative 9,
     * so properties takes the replaceObjectField result cast to Map. A negative index or one above
     * 12 throws IllegalArgumentException.
     */
    public void pcReplaceField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.architecture = this.pcStateManager.replaceStringField(this, index);
            return;
        case 1:
            this.backupEntities = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 2:
            this.capabilities = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 3:
            this.cloudId = this.pcStateManager.replaceStringField(this, index);
            return;
        case 4:
            this.credentials = (CredentialsEntity) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 5:
            this.hostname = this.pcStateManager.replaceStringField(this, index);
            return;
        case 6:
            this.id = this.pcStateManager.replaceStringField(this, index);
            return;
        case 7:
            this.ips = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 8:
            this.networks = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 9:
            this.properties = (Map) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 10:
            this.snapshotEntities = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        case 11:
            this.state = this.pcStateManager.replaceStringField(this, index);
            return;
        case 12:
            this.storageEntities = (List) this.pcStateManager.replaceObjectField(this, index);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Replaces the fields one by one in the order given; the first bad index throws and leaves the
     * later fields untouched.
     */
    public void pcReplaceFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcReplaceField(indices[i]);
    }

    /**
     * Hands the raw field value to the state manager by index, going past the pcGet helpers so no
     * accessingField call is made; indexes outside 0 to 12 throw IllegalArgumentException.
     */
    public void pcProvideField(int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.pcStateManager.providedStringField(this, index, this.architecture);
            return;
        case 1:
            this.pcStateManager.providedObjectField(this, index, this.backupEntities);
            return;
        case 2:
            this.pcStateManager.providedObjectField(this, index, this.capabilities);
            return;
        case 3:
            this.pcStateManager.providedStringField(this, index, this.cloudId);
            return;
        case 4:
            this.pcStateManager.providedObjectField(this, index, this.credentials);
            return;
        case 5:
            this.pcStateManager.providedStringField(this, index, this.hostname);
            return;
        case 6:
            this.pcStateManager.providedStringField(this, index, this.id);
            return;
        case 7:
            this.pcStateManager.providedObjectField(this, index, this.ips);
            return;
        case 8:
            this.pcStateManager.providedObjectField(this, index, this.networks);
            return;
        case 9:
            this.pcStateManager.providedObjectField(this, index, this.properties);
            return;
        case 10:
            this.pcStateManager.providedObjectField(this, index, this.snapshotEntities);
            return;
        case 11:
            this.pcStateManager.providedStringField(this, index, this.state);
            return;
        case 12:
            this.pcStateManager.providedObjectField(this, index, this.storageEntities);
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    public void pcProvideFields(int[] indices) {
        for (int i = 0; i < indices.length; i++)
            pcProvideField(indices[i]);
    }

    /**
     * Copies references, not contents, so after a collection index is copied both instances share
     * the same list or map object.
     */
    protected void pcCopyField(VirtualServerEntity source, int index) {
        int relative = index - pcInheritedFieldCount;
        if (relative < 0) {
            throw new IllegalArgumentException();
        }
        switch (relative) {
        case 0:
            this.architecture = source.architecture;
            return;
        case 1:
            this.backupEntities = source.backupEntities;
            return;
        case 2:
            this.capabilities = source.capabilities;
            return;
        case 3:
            this.cloudId = source.cloudId;
            return;
        case 4:
            this.credentials = source.credentials;
            return;
        case 5:
            this.hostname = source.hostname;
            return;
        case 6:
            this.id = source.id;
            return;
        case 7:
            this.ips = source.ips;
            return;
        case 8:
            this.networks = source.networks;
            return;
        case 9:
            this.properties = source.properties;
            return;
        case 10:
            this.snapshotEntities = source.snapshotEntities;
            return;
        case 11:
            this.state = source.state;
            return;
        case 12:
            this.storageEntities = source.storageEntities;
            return;
        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * The argument must be a VirtualServerEntity (otherwise ClassCastException), both instances
     * must share one state manager, and that manager must not be null.
     */
    public void pcCopyFields(Object other, int[] indices) {
        VirtualServerEntity source = (VirtualServerEntity) other;
        if (source.pcStateManager != this.pcStateManager)
            throw new IllegalArgumentException();
        if (this.pcStateManager == null)
            throw new IllegalStateException();
        for (int i = 0; i < indices.length; i++)
            pcCopyField(source, indices[i]);
    }

    /**
     * This and the state queries below give null or false while unmanaged and otherwise pass the
     * question to the state manager.
     */
    public Object pcGetGenericContext() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getGenericContext();
    }

    public Object pcFetchObjectId() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.fetchObjectId();
    }

    public boolean pcIsDeleted() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isDeleted();
    }

    public boolean pcIsNew() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isNew();
    }

    public boolean pcIsPersistent() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isPersistent();
    }

    public boolean pcIsTransactional() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.isTransactional();
    }

    public boolean pcSerializing() {
        if (pcStateManager == null)
            return false;
        return pcStateManager.serializing();
    }

    public Object pcGetVersion() {
        if (pcStateManager == null)
            return null;
        return pcStateManager.getVersion();
    }

    /**
     * Runs RedefinitionHelper.dirtyCheck first, so that changes made to the fields directly are
     * taken into account before isDirty answers.
     */
    public boolean pcIsDirty() {
        if (pcStateManager == null)
            return false;
        RedefinitionHelper.dirtyCheck(pcStateManager);
        return pcStateManager.isDirty();
    }

    /**
     * Does nothing while unmanaged.
     */
    public void pcDirty(String fieldName) {
        if (pcStateManager != null)
            pcStateManager.dirty(fieldName);
    }

    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    /**
     * When a manager is already attached, that manager decides what replaces it; only an unmanaged
     * instance takes sm directly.
     */
    public void pcReplaceStateManager(StateManager sm) throws SecurityException {
        if (pcStateManager != null)
            pcStateManager = pcStateManager.replaceStateManager(sm);
        else
            pcStateManager = sm;
    }

    /**
     * Three-way answer: the state manager's view when attached; TRUE when detached state is set
     * and is not the DESERIALIZED marker; otherwise null, meaning it cannot be told from here.
     */
    public Boolean pcIsDetached() {
        if (pcStateManager != null)
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        if (pcDetachedState != null && pcDetachedState != PersistenceCapable.DESERIALIZED)
            return Boolean.TRUE;
        return null;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState(Object state) {
        pcDetachedState = state;
    }

    /**
     * Both overloads throw InternalException, so the key fields are never written into an object
     * id from this class.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier, Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object oid) {
        throw new org.apache.openjpa.util.InternalException();
    }

    /**
     * Hands the id string to the consumer as field index 6, the position of id in pcFieldNames.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer, Object oid) {
        consumer.storeStringField(pcInheritedFieldCount + 6, ((StringId) oid).getId());
    }

    /**
     * Writes the key straight into the field without notifying any state manager; a non-StringId
     * argument throws ClassCastException.
     */
    public void pcCopyKeyFieldsFromObjectId(Object oid) {
        this.id = ((StringId) oid).getId();
    }

    /**
     * The key must be a String (or null), otherwise the cast throws ClassCastException.
     */
    public Object pcNewObjectIdInstance(Object key) {
        return new StringId(VirtualServerEntity.class, (String) key);
    }

    /**
     * Wraps the current id, which is still null on a new instance until one is set or generated.
     */
    public Object pcNewObjectIdInstance() {
        return new StringId(VirtualServerEntity.class, this.id);
    }

    /**
     * Every pcGet helper follows this shape: unmanaged returns the raw field, managed first calls
     * accessingField with the field's index so the state manager can load or track it, then
     * returns the field.
     */
    private static final String pcGetarchitecture(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.architecture;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 0);
        return instance.architecture;
    }

    /**
     * Every pcSet helper follows this shape: unmanaged writes the field directly, managed passes
     * the old and new value to the state manager and does not write the field here.
     */
    private static final void pcSetarchitecture(VirtualServerEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.architecture = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 0, instance.architecture, value, 0);
    }

    private static final List<BackupEntity> pcGetbackupEntities(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.backupEntities;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 1);
        return instance.backupEntities;
    }

    private static final void pcSetbackupEntities(VirtualServerEntity instance, List<BackupEntity> value) {
        if (instance.pcStateManager == null) {
            instance.backupEntities = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 1, instance.backupEntities, value, 0);
    }

    private static final List<String> pcGetcapabilities(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.capabilities;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 2);
        return instance.capabilities;
    }

    private static final void pcSetcapabilities(VirtualServerEntity instance, List<String> value) {
        if (instance.pcStateManager == null) {
            instance.capabilities = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 2, instance.capabilities, value, 0);
    }

    private static final String pcGetcloudId(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.cloudId;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 3);
        return instance.cloudId;
    }

    private static final void pcSetcloudId(VirtualServerEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.cloudId = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 3, instance.cloudId, value, 0);
    }

    private static final CredentialsEntity pcGetcredentials(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.credentials;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 4);
        return instance.credentials;
    }

    private static final void pcSetcredentials(VirtualServerEntity instance, CredentialsEntity value) {
        if (instance.pcStateManager == null) {
            instance.credentials = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 4, instance.credentials, value, 0);
    }

    private static final String pcGethostname(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.hostname;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 5);
        return instance.hostname;
    }

    private static final void pcSethostname(VirtualServerEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.hostname = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 5, instance.hostname, value, 0);
    }

    /**
     * Index 6, the same index pcCopyKeyFieldsFromObjectId uses for the key.
     */
    private static final String pcGetid(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.id;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 6);
        return instance.id;
    }

    private static final void pcSetid(VirtualServerEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.id = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 6, instance.id, value, 0);
    }

    /**
     * Index 7; the IP helpers call this getter and then change the returned list in place.
     */
    private static final List<String> pcGetips(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.ips;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 7);
        return instance.ips;
    }

    private static final void pcSetips(VirtualServerEntity instance, List<String> value) {
        if (instance.pcStateManager == null) {
            instance.ips = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 7, instance.ips, value, 0);
    }

    private static final List<NetworkEntity> pcGetnetworks(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.networks;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 8);
        return instance.networks;
    }

    private static final void pcSetnetworks(VirtualServerEntity instance, List<NetworkEntity> value) {
        if (instance.pcStateManager == null) {
            instance.networks = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 8, instance.networks, value, 0);
    }

    /**
     * Index 9; getVirtualizationProperties returns this map itself, so callers can change it
     * directly.
     */
    private static final Map<String, String> pcGetproperties(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.properties;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 9);
        return instance.properties;
    }

    private static final void pcSetproperties(VirtualServerEntity instance, Map<String, String> value) {
        if (instance.pcStateManager == null) {
            instance.properties = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 9, instance.properties, value, 0);
    }

    private static final List<SnapshotEntity> pcGetsnapshotEntities(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.snapshotEntities;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 10);
        return instance.snapshotEntities;
    }

    private static final void pcSetsnapshotEntities(VirtualServerEntity instance, List<SnapshotEntity> value) {
        if (instance.pcStateManager == null) {
            instance.snapshotEntities = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 10, instance.snapshotEntities, value, 0);
    }

    private static final String pcGetstate(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.state;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 11);
        return instance.state;
    }

    private static final void pcSetstate(VirtualServerEntity instance, String value) {
        if (instance.pcStateManager == null) {
            instance.state = value;
            return;
        }
        instance.pcStateManager.settingStringField(instance, pcInheritedFieldCount + 11, instance.state, value, 0);
    }

    /**
     * Index 12, the last managed field; the storage add and remove helpers read the list through
     * here before changing it.
     */
    private static final List<StorageEntity> pcGetstorageEntities(VirtualServerEntity instance) {
        if (instance.pcStateManager == null)
            return instance.storageEntities;
        instance.pcStateManager.accessingField(pcInheritedFieldCount + 12);
        return instance.storageEntities;
    }

    /**
     * Index 12, reached through setStorageEntities, which swaps the whole list reference.
     */
    private static final void pcSetstorageEntities(VirtualServerEntity instance, List<StorageEntity> value) {
        if (instance.pcStateManager == null) {
            instance.storageEntities = value;
            return;
        }
        instance.pcStateManager.settingObjectField(instance, pcInheritedFieldCount + 12, instance.storageEntities, value, 0);
    }
}
