/*
 * A mutable description of one VMware virtual machine: identity, power and connection state, guest
 * OS, hardware sizing, hot-plug settings, disks, network devices, snapshots, backups, custom
 * values and deployment status. Most members simply store and return a value. A few derive
 * results: disk lookup by label, a comma-joined list of network device names, linked-clone
 * detection from disk parent paths compared with the folder names, and parsing of the datastore
 * and folder out of vmFileFolderName. The list getters return the internal lists themselves, so
 * changes a caller makes to them show up in this object. PowerState and ConnectionState render
 * their text through Messages, and toString uses that text.
 */
package com.ibm.cfs.vmware.client.resources;

import com.ibm.cfs.util.nls.Localizable;
import com.ibm.cfs.vmware.client.impl.internal.Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VirtualMachine {

    //
    // ENUM definitions
    //
    public enum PowerState implements Localizable {
        UNKNOWN,
        POWERED_ON,
        POWERED_OFF,
        SUSPENDED;

        /**
         * Printing a constant gives its localized message text rather than its name, because this
         * passes a null locale to toLocalizedString.
         */
        @Override
        public String toString() {
            return toLocalizedString(null);
        }

        @Override
        public String toLocalizedString(Locale locale) {
            // The message key is the enum's simple name, a dot and the constant name, e.g.
            // "PowerState.POWERED_ON".
            final String key = getClass().getSimpleName() + "." + name();
            return Messages.getInstance().getString(locale, key);
        }
    }

    public enum ConnectionState implements Localizable {
        UNKNOWN,
        CONNECTED,
        DISCONNECTED,
        INACCESSIBLE,
        INVALID,
        ORPHANED;

        @Override
        public String toString() {
            return toLocalizedString(null);
        }

        @Override
        public String toLocalizedString(Locale locale) {
            // Builds the key the same way, e.g. "ConnectionState.ORPHANED".
            final String key = getClass().getSimpleName() + "." + name();
            return Messages.getInstance().getString(locale, key);
        }
    }

    public enum OperatingSystemType {
        WINDOWS,
        LINUX,
        OTHER;
    }

    /**
     * Each VirtualMachine starts at NOT_USED; this class only changes it through
     * setPendingDeploymentState.
     */
    public enum PendingDeploymentState{
        NOT_USED,
        DEPLOYING_ON_STARTUP,
        DEPLOYING,
        PASSED,
        FAILED;
    }

    // ---------------
    // Fields
    // ---------------

    private String id;

    private String uuid;

    private PowerState powerState;

    private ConnectionState connectionState;

    private String name;

    private String guestFamily;

    private String guestOsId;

    private String hostname;

    private String hostId;

    /**
     * Starts empty and is only appended to, through setIpAddress.
     */
    private List<String> ipAddresses = new ArrayList<String>();

    private String description;

    private long timestamp;

    private String version;

    private boolean template = false;

    private int memory;

    private int numberOfCpu;

    private int numberEthernetCards;

    private long committedStorage;

    private long uncommittedStorage;

    /**
     * Starts empty but can be set to null through setVMWareDisks; addDisk, getVMWareDiskByLabel
     * and isLinkedClone all handle a null list.
     */
    private List<VMWareDisk> vmwareDisks = new ArrayList<VMWareDisk>();

    /**
     * Stays null until setNetworkDevices is called, and getNetworkDeviceList then returns null as
     * well.
     */
    private List<NetworkDevice> networkDevices = null;

    private List<VMwarePropertyInfo> properties = null;

    private OperatingSystemType osType = OperatingSystemType.OTHER;

    private boolean memoryHotPlugEnabled;

    /**
     * Starts at -1, as does the increment below, until a setter assigns a value.
     */
    private long hotPlugMemoryLimit = -1;

    private long hotPlugmMemoryIncrement = -1;

    private boolean cpuHotPlugEnabled;

    private boolean cpuHotRemoveEnabled;

    /**
     * Only grows, through addBackup; there is no setter that replaces it.
     */
    private List<VirtualMachine> backups = new ArrayList<VirtualMachine>();

    /**
     * The Map of VMWare custom values.
     */
    private Map<String, String> customValues = new HashMap<String, String>();

    private Throwable deployFailure;

    /**
     * Remains NOT_USED until setPendingDeploymentState is called.
     */
    private PendingDeploymentState pendingDeploymentState = PendingDeploymentState.NOT_USED;

    /**
     * Defaults to false, and the constructor also sets it to false.
     */
    private boolean failedPendingDeploymentPersisted;

    /*
     * This indicates if VMWare Tools is running or not, and if it is, the status of the tools version.
     */
    private String toolsVersionStatus;

    /*
     * This indicates if the VM guest operating system is ready to be accessed to perform non-invasive operations, like
     * creating a snapshot.
     */
    private boolean guestOperationsReady;

    /**
     * isSnapshotPresent looks only at this field, not at the snapshots list.
     */
    private Snapshot currentSnapshot;

    private List<Snapshot> snapshots;

    /**
     * isLinkedClone compares this folder name, and vmFileFolderName below, with disk parent
     * folders that include a trailing slash.
     */
    private String snapshotFileFolderName;

    private String vmFileFolderName;

    private String vmLogMessages;

    // ---------------
    // Constructors
    // ---------------

    public VirtualMachine () {
        super();
        // Both state fields start at UNKNOWN rather than null, so toString always has a constant
        // to localize.
        powerState = PowerState.UNKNOWN;
        connectionState = ConnectionState.UNKNOWN;
        failedPendingDeploymentPersisted  = false;
        guestOperationsReady = false;
        currentSnapshot = null;
        // Created here so that addSnapshot and toString can use the list without a null check;
        // this class has no setter that replaces it.
        snapshots = new ArrayList<Snapshot>();
        vmLogMessages = null;
    }
    
    // ---------------
    // Accessors
    // ---------------

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getHostname() {
        return hostname;
    }
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    public PowerState getPowerState() {
        return powerState;
    }
    public void setPowerState(PowerState powerState) {
        this.powerState = powerState;
    }
    public ConnectionState getConnectionState() {
        return connectionState;
    }
    public void setConnectionState(ConnectionState connectionState) {
        this.connectionState = connectionState;
    }
    public String getHostId() {
        return hostId;
    }
    public void setHostId(String hostId) {
        this.hostId = hostId;
    }
    public List<String> getIpAddresses() {
        return ipAddresses;
    }
    /**
     * Appends rather than replaces. Calling it twice with the same address stores the address
     * twice.
     */
    public void setIpAddress(String ipAddress) {
        ipAddresses.add(ipAddress);
    }
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public long getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {
        this.version = version;
    }
    public boolean isTemplate() {
        return template;
    }
    public void setTemplate(boolean template) {
        this.template = template;
    }
    
    // The "family" of the guest operating system, as defined by VMWare for the VM.
    public String getGuestFamily() {
        return this.guestFamily;
    }
    public void setGuestFamily(String family) {
        this.guestFamily = family;
    }

    // The ID of the guest operating system as defined by VMWare for the VM.
    public String getGuestOsId() {
        return this.guestOsId;
    }
    public void setGuestOsId(String osId) {
        this.guestOsId = osId;
    }

    public void setMemory(int memory) {
        this.memory = memory;
    }
    public int getMemory() {
        return memory;
    }
    public void setNumberOfCpu(int numberOfCpu) {
        this.numberOfCpu = numberOfCpu;
    }
    public int getNumberOfCpu() {
        return numberOfCpu;
    }
    public void setNumberEthernetCards(int numberEthernetCards) {
        this.numberEthernetCards = numberEthernetCards;
    }
    public int getNumberEthernetCards() {
        return numberEthernetCards;
    }
    public void setCommittedStorage(long committedStorage) {
        this.committedStorage = committedStorage;
    }
    public long getCommittedStorage() {
        return committedStorage;
    }
    public void setUncommittedStorage(long uncommittedStorage) {
        this.uncommittedStorage = uncommittedStorage;
    }
    public long getUncommittedStorage() {
        return uncommittedStorage;
    }

    /**
     * Replaces the whole list and keeps the caller's list object; null is accepted.
     */
    public void setVMWareDisks(List<VMWareDisk> vmwareDisks) {
        this.vmwareDisks = vmwareDisks;
    }

    public List<VMWareDisk> getVMWareDisks() {
        return vmwareDisks;
    }


    /**
     * Scans the disks in order and returns the first one whose label equals diskLabel. It returns
     * null for a null label, a null list or no match, and it skips null entries.
     */
    public VMWareDisk getVMWareDiskByLabel(String diskLabel) {
        VMWareDisk vmwareDisk = null;
        if (diskLabel != null) {
            List<VMWareDisk> vmwareDisks = getVMWareDisks();
            if (vmwareDisks != null) {
                for (VMWareDisk disk : vmwareDisks) {
                    if (disk != null && diskLabel.equals(disk.getLabel())) {
                        vmwareDisk = disk;
                        break;
                    }
                }
            }
        }
        return vmwareDisk;
    }

    public void setNetworkDevices(List<NetworkDevice> networkDevices) {
        this.networkDevices = networkDevices;
    }

    public List<NetworkDevice> getNetworkDevices() {
        return networkDevices;
    }

    /**
     * Joins the device names with commas and no spaces. For example, devices named "eth0" and
     * "eth1" give "eth0,eth1". An empty list gives "" and a null list gives null.
     */
    public String getNetworkDeviceList() {
        if ( null == this.networkDevices ) {
            return null;
        }
        else {
            StringBuilder buffer = new StringBuilder();
            for (NetworkDevice dev : this.networkDevices) {
                // An empty buffer marks the first name, so that name gets no leading comma.
                if ( 0 == buffer.length() ) {
                    buffer.append(dev.getName());
                }
                else {
                    buffer.append(',').append(dev.getName());
                }
            }
            return buffer.toString();
        }
    }

    public void setProperties(List<VMwarePropertyInfo> properties) {
        this.properties = properties;
    }

    public List<VMwarePropertyInfo> getProperties() {
        return properties;
    }

    public void setOperatingSystemType(OperatingSystemType osType) {
        this.osType = osType;
    }

    public OperatingSystemType getOperatingSystemType() {
        return osType;
    }

    public boolean isMemoryHotPlugEnabled() {
        return memoryHotPlugEnabled;
    }

    public void setMemoryHotPlugEnabled(boolean memoryHotPlugEnabled) {
        this.memoryHotPlugEnabled = memoryHotPlugEnabled;
    }

    public long getHotPlugMemoryLimit() {
        return hotPlugMemoryLimit;
    }

    public void setHotPlugMemoryLimit(long hotPlugMemoryLimit) {
        this.hotPlugMemoryLimit = hotPlugMemoryLimit;
    }

    public long getHotPlugMemoryIncrement() {
        return hotPlugmMemoryIncrement;
    }

    public void setHotPlugmMemoryIncrement(long hotPlugmMemoryIncrement) {
        this.hotPlugmMemoryIncrement = hotPlugmMemoryIncrement;
    }

    public boolean isCpuHotPlugEnabled() {
        return cpuHotPlugEnabled;
    }

    public void setCpuHotPlugEnabled(boolean cpuHotPlugEnabled) {
        this.cpuHotPlugEnabled = cpuHotPlugEnabled;
    }

    public boolean isCpuHotRemoveEnabled() {
        return cpuHotRemoveEnabled;
    }

    public void setCpuHotRemoveEnabled(boolean cpuHotRemoveEnabled) {
        this.cpuHotRemoveEnabled = cpuHotRemoveEnabled;
    }

    public void addBackup(VirtualMachine vm){
        this.backups.add(vm);
    }

    public List<VirtualMachine> getBackups() {
        return this.backups;
    }

    /**
     * Duplicates are detected with List.contains, which relies on Snapshot's equals; a duplicate
     * returns false and is not added.
     */
    public boolean addSnapshot(Snapshot snapshot) {
        if (snapshots.contains(snapshot)) {
            return false;
        }
        else {
            return snapshots.add(snapshot);
        }
    }

    public List<Snapshot> getSnapshots() {
        return snapshots;
    }

    public String getVmLogMessages() {
        return vmLogMessages;
    }

    public void setVmLogMessages(String vmLogMessages) {
        this.vmLogMessages = vmLogMessages;
    }

    public Throwable getDeployFailure() {
        return deployFailure;
    }

    public void setDeployFailure(Throwable deployFailure) {
        this.deployFailure = deployFailure;
    }

    public PendingDeploymentState getPendingDeploymentState() {
        return pendingDeploymentState;
    }

    public void setPendingDeploymentState(PendingDeploymentState pendingDeploymentState) {
        this.pendingDeploymentState = pendingDeploymentState;
    }

    /**
     * Adding a key that already exists replaces its value; getCustomValue returns null for a key
     * never added.
     */
    public void  addCustomValue(String key, String value){
        this.customValues.put(key, value);
    }


    public String getCustomValue(String key){
        return this.customValues.get(key);
    }

    /**
     * Adds a disk to this VirtualMachine.
     * This only adds to the VirtualMachine-side list; the associated VMWare VM and virtual
     * disk are not changed here.
     */
    public boolean addDisk(VMWareDisk newDisk) {
        // The list may have been set to null through setVMWareDisks, so it is recreated here
        // before the add.
        boolean status = false;
        if (this.vmwareDisks == null) {
            this.vmwareDisks = new ArrayList<VMWareDisk>();
        }

        if (this.vmwareDisks != null) {
            status = this.vmwareDisks.add(newDisk);
        }
        return status;
    }

    public boolean isFailedPendingDeploymentPersisted() {
        return failedPendingDeploymentPersisted;
    }

    public void setFailedPendingDeploymentPersisted(boolean failedPendingDeploymentPersisted) {
        this.failedPendingDeploymentPersisted = failedPendingDeploymentPersisted;
    }

    public String getToolsVersionStatus() {
        return this.toolsVersionStatus;
    }
    public void setToolsVersionStatus(String toolsVersionStatus) {
        this.toolsVersionStatus = toolsVersionStatus;
    }

    public boolean isGuestOperationsReady() {
        return this.guestOperationsReady;
    }
    public void setGuestOperationsReady(boolean guestOperationsReady) {
        this.guestOperationsReady = guestOperationsReady;
    }

    public Snapshot getCurrentSnapshot() {
        return this.currentSnapshot;
    }

    public void setCurrentSnapshot(Snapshot currentSnapshot) {
        this.currentSnapshot = currentSnapshot;
    }

    /**
     * True exactly when a current snapshot has been set, whatever the snapshots list holds.
     */
    public boolean isSnapshotPresent() {
        if (this.currentSnapshot != null) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Reports true if any linked disk's root parent lives in a folder other than this VM's
     * snapshot folder or VM file folder.
     */
    public boolean isLinkedClone() {
        boolean linkedClone = false;

        List<VMWareDisk> disks = getVMWareDisks();
        if (disks != null) {
            for (VMWareDisk disk : disks) {
                if (disk != null && disk.isLinked()) {
                    String rootParentFileName = disk.getRootParentFileName();
                    if (rootParentFileName != null && rootParentFileName.indexOf("/") != -1) {
                        // Keeps the text up to and including the first slash. For example, "[ds1]
                        // base/base.vmdk" gives "[ds1] base/".
                        String rootParentFolderName = rootParentFileName.substring(0, rootParentFileName.indexOf("/")+1);
                        // With vmFileFolderName "[ds1] vm1/", a parent folder of "[ds1] vm1/"
                        // matches and is ignored, while "[ds1] base/" matches neither folder and
                        // marks a linked clone. If both folder names are null, any linked disk
                        // with a slash in its parent name counts.
                        if (rootParentFolderName.length() > 0 && !(rootParentFolderName.equals(getSnapshotFileFolderName())) && !(rootParentFolderName.equals(getVmFileFolderName())) ) {
                            // linked clone not in the current snapshot directory structure
                            linkedClone = true;
                            break;
                        }
                    }
                }
            }
        }
        return linkedClone;
    }

    public String getSnapshotFileFolderName() {
        return this.snapshotFileFolderName;
    }

    public void setSnapshotFileFolderName(String snapshotFileFolderName) {
        this.snapshotFileFolderName = snapshotFileFolderName;
    }

    public String getVmFileFolderName() {
        return this.vmFileFolderName;
    }

    public void setVmFileFolderName(String vmFileFolderName) {
        this.vmFileFolderName = vmFileFolderName;
    }

    /**
     * Extract the final folder name part of the vmFileFolderName parameter.
     * Returns null if the folder name cannot be determined.
     */
    public String getVmFileFolderFolderName() {
        // Takes the text after the first "]", trims it, and drops one trailing slash. For example,
        // "[ds1] vm1/" gives "vm1". The result is null when vmFileFolderName is null, has no "]",
        // or does not end in "/" (e.g. "[ds1] vm1").
        String folderName = null;
        if(vmFileFolderName != null){
            int dsEndIndex = vmFileFolderName.indexOf("]");
            if(-1 == dsEndIndex) {
                /* 
                 * this would be a bizarro virtualmachinefileinfo pathname.
                 * Just don't return a name in this case.
                 */
            }
            else {
                String tmpFolderName = vmFileFolderName.substring(dsEndIndex+1).trim();
                if(tmpFolderName.endsWith("/")){
                    folderName  = tmpFolderName.substring(0,  tmpFolderName.length() - 1);
                }
            }
        }
        return folderName;
    }

    /**
     * Extract the datastore name part of the vmFileFolderName parameter.
     * Returns null if the datastore name cannot be determined.
     */
    public String getVmFileFolderDatastoreName() {
        // Returns the text between the first "[" and the first "]". For example, "[ds1] vm1/"
        // gives "ds1". The result is null when either bracket is missing or "]" comes first, and
        // "[]" gives an empty string.
        String datastoreName = null;
        if(vmFileFolderName != null){
            int dsStartIndex = vmFileFolderName.indexOf("[");
            int dsEndIndex = vmFileFolderName.indexOf("]");
            if (-1 == dsStartIndex || -1 == dsEndIndex || dsStartIndex >= dsEndIndex) {
                /* 
                 * this would be a bizarro virtualmachinefileinfo pathname.
                 * Just don't return a name in this case.
                 */
            }
            else {
                datastoreName =  vmFileFolderName.substring(dsStartIndex+1, dsEndIndex);
            }
        }
        return datastoreName;
    }


    // ---------------
    // Miscellaneous
    // ---------------

    @Override
    public String toString() {
        // Lists the fields one per line. It calls isLinkedClone and the localized state text, so
        // it depends on the disk list and on Messages.
        StringBuilder buffer = new StringBuilder(256);
        buffer.append(new StringBuilder("[Virtual Machine (").append(getId()).append(")\n").toString());
        buffer.append(new StringBuilder("uuid:").append(getUuid()).append("\n").toString());
        buffer.append(new StringBuilder("isTemplate:").append(isTemplate()).append("\n").toString());
        buffer.append(new StringBuilder("name:").append(getName()).append("\n").toString());
        buffer.append("guestFamily:").append(getGuestFamily()).append("\n");
        buffer.append("guestOsId:").append(getGuestOsId()).append("\n");
        buffer.append(new StringBuilder("hostname:").append(getHostname()).append("\n").toString());
        buffer.append(new StringBuilder("hostId:").append(getHostId()).append("\n").toString());
        buffer.append(new StringBuilder("IP addresses:").append(getIpAddresses()).append("\n").toString());
        buffer.append(new StringBuilder("description:").append(getDescription()).append("\n").toString());
        buffer.append(new StringBuilder("timestamp:").append(getTimestamp()).append("\n").toString());
        buffer.append(new StringBuilder("version:").append(getVersion()).append("\n").toString());
        buffer.append(new StringBuilder("power state:").append(getPowerState()).append("\n").toString());
        buffer.append(new StringBuilder("connection state:").append(getConnectionState()).append("\n").toString());
        buffer.append(new StringBuilder("memory size (MB):").append(getMemory()).append("\n").toString());
        buffer.append(new StringBuilder("number of virtual cpu:").append(getNumberOfCpu()).append("\n").toString());
        buffer.append(new StringBuilder("number of Ethernet cards:").append(getNumberEthernetCards()).append("\n").toString());
        buffer.append(new StringBuilder("committed storage:").append(getCommittedStorage()).append("\n").toString());
        buffer.append(new StringBuilder("uncomitted storage:").append(getUncommittedStorage()).append("\n").toString());
        buffer.append(new StringBuilder("memory hot plug enabled:").append(isMemoryHotPlugEnabled()).append("\n").toString());
        buffer.append(new StringBuilder("hot plug memory limit:").append(getHotPlugMemoryLimit()).append("\n").toString());
        buffer.append(new StringBuilder("hot plug memory increment:").append(getHotPlugMemoryIncrement()).append("\n").toString());
        buffer.append(new StringBuilder("cpu hot plug enabled:").append(isCpuHotPlugEnabled()).append("\n").toString());
        buffer.append(new StringBuilder("cpu hot remove enabled:").append(isCpuHotRemoveEnabled()).append("\n").toString());
        buffer.append(new StringBuilder("tools version status:").append(getToolsVersionStatus()).append("\n").toString());
        buffer.append(new StringBuilder("guest operations ready:").append(isGuestOperationsReady()).append("\n").toString());
        buffer.append(new StringBuilder("linked clone:").append(isLinkedClone()).append("\n").toString());
        // The closing bracket ends this line, unless a current snapshot exists and the list is
        // non-empty; in that case each snapshot's own text follows and the bracket comes after
        // them.
        buffer.append(new StringBuilder("snapshot present:").append(isSnapshotPresent()).append(((isSnapshotPresent() && snapshots.size() > 0) ? "\n" : "]\n")).toString());
        if (isSnapshotPresent() && snapshots.size() > 0) {
            for (Snapshot snapshot : snapshots) {
                buffer.append(snapshot.toString());
            }
            buffer.append("]\n");
        }
        return buffer.toString();
    }
}
