package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The VirtualServer class is used to represent a virtual server instance. It is mainly a placeholder for constant names and general getters
 * and setters.
 */
public class VirtualServer implements Resource {

  /**
   * Key under which the encapsulation flag is stored in the virtualization properties map.
   */
  public static String EncapsulatedPropertyName = "Encapsulated";
  /**
   * Property key for the pinned flag; it starts with the Vendorinfo group prefix, so it is grouped
   * under Vendorinfo.
   */
  public final static String PINNED_PROPERTY_NAME = "Vendorinfo.Pinned";
  
  /**
   * An enumeration of the states that the virtual server can be in.<br/>
   */
  public enum State implements Localizable {
	  WAITING,
	  CREATING,
    ATTEMPTED,
	  BOOTING,
    ACTIVATING,
	  RUNNING,
    RESIZING,
    STOPPING,
    STOPPED,
    DELETING,
    FAILED,
    UNKNOWN,
    SAVING,
    ERROR,
    RESTORING,
    MIGRATING,
    SUSPENDED, 
    PAUSED;
    
	  /**
	   * Returns the localized label rather than the constant name; use name() where a stable
	   * identifier is needed.
	   */
	  @Override
	  public String toString() {
		  return toLocalizedString(null); 
	  }

	  public String toLocalizedString(Locale locale) {
	  	// Message key is the enum's simple name plus the constant, e.g. "State.RUNNING".
	  	String key = this.getClass().getSimpleName() + "." + name();
	  	return Messages.getInstance().getString(locale, key); 
	  }
  }
  
  /**
   * The capabilities that a virtual server can hold.<br/>
   */
  public enum Capability implements Localizable {
    CREATE_DISK, ATTACH_DISK, DETACH_DISK, THIN_PROVISIONED, POWER_MANAGEMENT, LIVE_MIGRATION, CAPTURE, BACKUP, SNAPSHOT, SUSPEND_CAPABLE, PAUSE_CAPABLE, RESIZE, PIN, UNPIN;

	  @Override
	  public String toString() {
		  return toLocalizedString(null); 
	  }

	  public String toLocalizedString(Locale locale) {
	  	// Message key is the enum's simple name plus the constant, e.g. "Capability.PIN".
	  	String key = this.getClass().getSimpleName() + "." + name();
	  	return Messages.getInstance().getString(locale, key); 
	  }

  }
 
  
  public enum Architecture {
    Power, x86, z, unknown;
  }

  private enum PropertyGroup {
    Vendorinfo, Processor, Memory, Disk, Network, Addinfo, General
  }

  /**
   * Prefixes tried in this order by getVirtualizationProperties(Locale); the first prefix that
   * matches wins. "virtualnetworks" has no group prefix, so its group falls back to General.
   */
  private final static String[] networkKeys = new String[] {
    "Network.NetworkName",
    "Network.DisplayName",
    "Network.Address",
    "Network.NetworkType",
    "virtualnetworks",
    
  };
  
  private String id;
  private String cloudId;
  private String hostname;
  private State state;
  private Map<String, String> properties;
  private Credentials credentials;
  private List<Storage> storages;
  private List<Backup> backups;
  private List<Snapshot> snapshots;
  private Set<Capability> capabilities;
  private List<Network> networks;
  private Architecture architecture;

  private static final LocalizedMessages MESSAGES = Messages.getInstance();
  /**
   * Per-instance bundle used for translated properties; it stays null until setLocalizedMessages
   * is called.
   */
  private LocalizedMessages messages; 
  
		
  /**
   * Construct a virtual server.
   */
  public VirtualServer() {
    this.properties = new HashMap<String, String>();
    // A new server starts in CREATING with no capabilities, networks or attached resources.
    this.state = State.CREATING;
    this.credentials = new Credentials();
    this.storages = new ArrayList<Storage>();
    this.backups = new ArrayList<Backup>();
    this.snapshots = new ArrayList<Snapshot>();
    this.capabilities = EnumSet.noneOf(Capability.class);
    this.architecture = VirtualServer.Architecture.unknown;
    this.networks = new ArrayList<Network>();
  }
  
  /**
   * Get the ID for the virtual server.
   * @return The ID for the virtual server.
   */
  public String getId() {
    return this.id;
  }

  /**
   * Set the ID for the virtual server.
   * @param id The ID for the virtual server.
   */
  public void setId(String id) {
    this.id = id;
  }

  /**
   * Get the hostname for the virtual server.
   * @return The hostname for the virtual server.
   */
  public String getHostname() {
    return this.hostname;
  }

  /**
   * Set the hostname for the virtual server.
   * @param hostname The hostname for the virtual server.
   */
  public void setHostname(String hostname) {
    this.hostname = hostname;
  }

  /**
   * Get the state for the virtual server.
   * @return The state for the virtual server.
   */
  public State getState() {
    return state;
  }
     
  /**
   * Set the state for the virtual server.
   * @param state The state for the virtual server.
   */
  public void setState(State state) {
    this.state = state;
  }

  /**
   * Get the list of IP address for the virtual server.
   * @return The list of IP address for the virtual server.
   */
  public List<String> getIpAddresses() {
    List<String> ips = new ArrayList<String>();
    // One entry per network, in list order; duplicate addresses are kept.
    for (Network network : networks) ips.add(network.getIpAddress());
    return ips;
  }
  
  /**
   * Get the list of hypervisor specific properties for the virtual server.
   * @return The list of hypervisor specific properties for the virtual server.
   */
  public Map<String, String> getVirtualizationProperties() {
    // Returns the live map, so changes made by the caller write through to this server.
    return this.properties;
  }

  /**
   * Get the properties group name for a key.
   * @param key The property key; its prefix selects the group.
   * @return The property group name.
   */
  private String getVirtualizationPropertiesGroup(String key, Locale locale) {
    // Defaults to General when the key is null or no group name is a prefix of it. The test is a
    // case-sensitive prefix without a dot, e.g. "Memory.Size" gives Memory.
    String groupName = messages.getString(locale, PropertyGroup.General.name());
    if (key == null) return groupName;
    for (PropertyGroup group : PropertyGroup.values()) {
       if (key.indexOf(group.name()) == 0) {
        groupName = messages.getString(locale, group.name());
        break;
      }
    }
    return groupName;
  }
  /**
   * Get a map of the translated hypervisor properties.
   * @param locale The locale to internationalize the strings to.
   * @return The set of hypervisor properties.
   */
  public Map<String, List<String>> getVirtualizationProperties(Locale locale) {

	// Sorted by raw property key. Each value is [translated label, raw value, group name].
	Map<String, List<String>> translatedProperties = new TreeMap<String, List<String>>();
    Set<String> keys = properties.keySet();
    
    // Vendor specific disk and network keys carry an index suffix, so they
    // are mapped to their base message key with the index as parameter.
    for (String key : keys) {
      
      List<String> propertyValues = new ArrayList<String>();
      String subkey = key;
      String parameter = null;  	
      // Splits the trimmed key on dots, e.g. "Disk.Address.2" gives three words, so the index is
      // "2". An unindexed disk key such as "Disk.Address" keeps the index "1".
      String[] words = key.trim().split("\\."); 
      int length = words.length;
      
      if (key.startsWith(DISK_DISPLAYNAME)) {
    	 subkey = DISK_DISPLAYNAME;    
    	 parameter = "1";
    	 if (length == 3) parameter = words[2];
 
      } else if (key.startsWith(DISK_ADDR)) {
    	 subkey = DISK_ADDR; 
    	 parameter = "1";
    	 if (length == 3) parameter = words[2];

      } else if (key.startsWith(DISK_POOID)) {
    	 subkey = DISK_POOID; 
    	 parameter = "1";
    	 if (length == 3) parameter = words[2]; 
    	 
      } else if (key.startsWith(DISK_QUANTITY)) {
        subkey = DISK_QUANTITY;
        parameter = "1";
        if (length == 3) parameter = words[2];
      } else for (String network : networkKeys) {        
    	 if (!key.startsWith(network)) continue;
    	 subkey = network;
         parameter = "";    
         if (length == 3) parameter = words[2];
         break;
      } 

      // With no bundle set, every key is skipped and the result is empty. This check also protects
      // the unguarded use of messages in getVirtualizationPropertiesGroup.
      if (messages != null) {
        propertyValues.add(messages.getString(locale, subkey, new Object[] {parameter}));
        propertyValues.add(properties.get(key));
        propertyValues.add(getVirtualizationPropertiesGroup(key, locale));
        translatedProperties.put(key, propertyValues); 
      }
    }
    return translatedProperties;
  }


  /**
   * Add a hypervisor specific property.
   * @param name  The name of the property. 
   * @param value The value of the property.
   */
  public void addVirtualizationProperty(String name, String value) {
    this.properties.put(name, value);
  }

  /**
   * Add all of the given hypervisor specific properties.
   * @param properties The properties to add.
   */
  public void addAllVirtualizationProperties(Map<? extends String, ? extends String> properties) {
    this.properties.putAll(properties);
  }

  /**
   * Get the cloud ID for the virtual server.
   * @return The cloud ID for the virtual server.
   */
  public String getCloudId() {
    return cloudId;
  }

  /**
   * Set the cloud ID for the virtual server.
   * @param cloudId The cloud ID for the virtual server.
   */
  public void setCloudId(String cloudId) {
    this.cloudId = cloudId;
  }

  /**
   * Get the credentials for the virtual server.
   * @return The credentials for the virtual server.
   */
  public Credentials getCredentials() {
    return credentials;
  }

  /**
   * Set the credentials for the virtual server.
   * @param credentials The credentials for the virtual server.
   */
  public void setCredentials(Credentials credentials) {
    this.credentials = credentials;
  }  

  /**
   * Get the list of storages for the virtual server.
   * @return The list of storages for the virtual server.
   */
  public List<Storage> getStorages() {
    // Read-only view, so callers must use addStorage and removeStorage, which keep the storage's
    // back-reference in step.
    return Collections.unmodifiableList(storages);
  }
  
  /**
   * Add the a new storage.
   * @param storage The storage to add.
   * @return TRUE if the storage was added, otherwise FALSE.
   */
  public boolean addStorage(Storage storage) {
  	// Duplicates are detected with Storage.equals and rejected before the back-reference is
  	// touched.
  	if (storages.contains(storage)) return false;
  	storage.setVirtualServer(this);
  	return storages.add(storage);
  }

  /**
   * Remove an existing storage.
   * @param storage The storage to remove.
   * @return TRUE if the storage was removed, otherwise FALSE.
   */
  public boolean removeStorage(Storage storage) {
  	if (!storages.contains(storage)) return false;
  	// Clears the back-reference before unlinking, and only for a storage this server holds.
  	storage.setVirtualServer(null);
  	return storages.remove(storage);
  }
  
  /**
   * Remove some of the existing storages.
   * @param storages The list of storages to remove
   * @return TRUE if all of the storages were removed, otherwise FALSE.
   */
  public boolean removeStorages(List<Storage> storages) {
  	// A null list counts as nothing to remove. The non-short-circuit &= removes every listed
  	// storage even after one fails. The argument must not be a view of this server's own list,
  	// because that list changes during the loop.
  	if (storages == null) return true;
  	boolean isRemoved = true;
  	for (Storage storage : storages) {
  		isRemoved &= removeStorage(storage);
  	}
  	return isRemoved;
  }

  /**
   * Get the list of backups for the virtual server.
   * @return The list of backups for the virtual server.
   */
  public List<Backup> getBackups() {
    // Returns the live list; adding to it directly bypasses the back-reference that addBackup
    // sets.
    return backups;
  }
  
  /**
   * Add the a new backup.
   * @param backup
   * @return TRUE if the backup was added, otherwise FALSE.
   */
  public boolean addBackup(Backup backup) {
  	if (backups.contains(backup)) return false;
  	backup.setVirtualServer(this);
  	return backups.add(backup);
  }

  /**
   * Remove an existing backup.
   * @param backup The backup to remove.
   * @return TRUE if the backup was removed, otherwise FALSE.
   */
  public boolean removeBackup(Backup backup) {
  	if (!backups.contains(backup)) return false;
  	backup.setVirtualServer(null);
  	return backups.remove(backup);
  }

  /**
   * Get the list of snapshots for the virtual server.
   * @return The list of snapshots for the virtual server.
   */
  public List<Snapshot> getSnapshots() {
    // Returns the live list; adding to it directly bypasses the back-reference that addSnapshot
    // sets.
    return snapshots;
  }
  
  /**
   * Add the a new snapshot.
   * @param snapshot
   * @return TRUE if the snapshot was added, otherwise FALSE.
   */
  public boolean addSnapshot(Snapshot snapshot) {
  	if (snapshots.contains(snapshot)) return false;
  	snapshot.setVirtualServer(this);
  	return snapshots.add(snapshot);
  }

  /**
   * Remove an existing snapshot.
   * @param snapshot The snapshot to remove.
   * @return TRUE if the snapshot was removed, otherwise FALSE.
   */
  public boolean removeSnapshot(Snapshot snapshot) {
  	if (!snapshots.contains(snapshot)) return false;
  	snapshot.setVirtualServer(null);
  	return snapshots.remove(snapshot);
  }

	/**
	 * @see com.ibm.cfs.core.resources.Resource#getResourceType()
	 */
	public String getResourceType() {
		return ResourceType.VIRTUAL_SERVER.toString();
	}

	/**
	 * @see com.ibm.cfs.core.resources.Resource#getName()
	 */
	public String getName() {
		return getHostname();
	}

  /**
   * Enable the given capability for the virtual server instance.
   * @param capability The capability to enable.
   */ 
  public void enableCapability(Capability capability) {
    this.capabilities.add(capability);
  }

  /**
   * Disable the given capability for the virtual server instance.
   * @param capability The capability to disable.
   */
  public void disableCapability(Capability capability) {
    this.capabilities.remove(capability);
  }

  /**
   * Return true if the capability flags is present and enabled.
   * @param capability The Capability to check on.
   * @return TRUE if the Capability is enabled: FALSE otherwise.
   */
  public boolean isCapabilityEnabled(Capability capability) {
    return capabilities.contains(capability);
  }

  /**
   * Get the list of Capabilities and their status for each boolean condition for the capability.
   * @return The Capability map.
   */
  public Map<Capability, Boolean> getCapabilities() {
    // Lists every capability in declaration order, with false for those that are not enabled.
    Map<Capability, Boolean> capabilitiesMap = new TreeMap<Capability, Boolean>();
    for (Capability capability : Capability.values()) {
      capabilitiesMap.put(capability, capabilities.contains(capability));
    }
    return capabilitiesMap;
  }
  
  /**
   * Clear all capabilities
   */
  public void clearCapabilities() {
	  capabilities.clear();
  }
  
  /**
   * This method return the string of VirtualServer.
   * @return The string of VirtualServer. Notice, it only lists partial information about VirtualServer. 
   */
  public String toString() {
	StringBuilder buffer = new StringBuilder();
	buffer.append("Virtual Server [" + getId() +"]\n");
	buffer.append("- Cloud ID: " + getCloudId() + "\n");
	buffer.append("- Hostname: " + getHostname() + "\n");
	buffer.append("- IP Addresses: " + getIpAddresses() + "\n");
	// The state is printed with its localized label.
	buffer.append("- State: " + getState() + "\n");
	buffer.append("- Virtualization Properties: " + getVirtualizationProperties() + "\n");
    return buffer.toString();
  }
  
  public void clearStorages(){
	  // Unlike removeStorage, this leaves each removed storage's back-reference unchanged.
	  storages.clear();
  }
  
  public void clearBackups(){
	  backups.clear();
  }
  
  public void clearSnapshots(){
	  snapshots.clear();
  }
  
  public void addNetwork(Network network){
    // No duplicate check and no back-reference, unlike storages.
    this.networks.add(network);
  }
  
  public List<Network> getNetworks(){
    return networks;
  }

  /**
   * Removes every network whose address matches ip ignoring case. ip must be non-null, and
   * networks with a null address are kept.
   */
  public void removeNetwork(String ip){
    Iterator<Network> iterator = networks.iterator();
    while(iterator.hasNext()) {
      if(ip.equalsIgnoreCase(iterator.next().getIpAddress())) 
        iterator.remove(); 
    }
  }
  
  public void removeAllNetworks(){
    networks.clear();
  }
  
  public Architecture getArchitecture() {
    return architecture;
  }

  public void setArchitecture(Architecture architecture) {
    this.architecture = architecture;
  }
  
	public void setLocalizedMessages(LocalizedMessages messages) {
		// A null bundle is rejected.
		if (messages == null)
			throw new IllegalArgumentException(MESSAGES.getString(""));
		this.messages = (messages);
	}

	public LocalizedMessages getLocalizedMessages() {
		// Throws instead of returning null while no bundle has been set.
		if (messages == null)
			throw new IllegalArgumentException(MESSAGES.getString(""));
		return this.messages;
	}
	private static final String DISK_SEPARATER = "\\.";
	/**
	 * These disk constants serve both as key prefixes and as message keys for the translated
	 * label.
	 */
	private static final String DISK_DISPLAYNAME = "Disk.DisplayName";
	private static final String DISK_POOID = "Disk.PoolID";
	private static final String DISK_ADDR = "Disk.Address";
	private static final String DISK_QUANTITY = "Disk.VirtualQuantity";

  public void clearProperties() {
    properties.clear();
  }

}
