// Stand-in for the vSphere SDK type com.vmware.vim25.VimPortType (only the operations this project calls).
package com.vmware.vim25;

import java.util.List;

/**
 * Declares the vSphere operations without an implementation of its own. The only port in this
 * build is the proxy from VimService, and it carries out none of them. Apart from the
 * BindingProvider context getters and Object methods, every call on that port throws a
 * WebServiceException naming the endpoint address. A real vCenter would instead run the operation
 * and return its result or one of the declared faults.
 */
public interface VimPortType {
	ServiceContent retrieveServiceContent(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	UserSession login(ManagedObjectReference _this, String userName, String password, String locale) throws InvalidLocaleFaultMsg, InvalidLoginFaultMsg, RuntimeFaultFaultMsg;

	void logout(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	ManagedObjectReference findByDnsName(ManagedObjectReference _this, ManagedObjectReference datacenter, String dnsName, boolean vmSearch) throws RuntimeFaultFaultMsg;

	ManagedObjectReference findByInventoryPath(ManagedObjectReference _this, String inventoryPath) throws RuntimeFaultFaultMsg;

	List<ObjectContent> retrieveProperties(ManagedObjectReference _this, List<PropertyFilterSpec> specSet) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference createPropertyCollector(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	ManagedObjectReference createFilter(ManagedObjectReference _this, PropertyFilterSpec spec, boolean partialUpdates) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

	UpdateSet waitForUpdatesEx(ManagedObjectReference _this, String version, WaitOptions options) throws InvalidPropertyFaultMsg, RuntimeFaultFaultMsg;

	void destroyPropertyFilter(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	void destroyPropertyCollector(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	void cancelTask(ManagedObjectReference _this) throws RuntimeFaultFaultMsg;

	ManagedObjectReference reconfigVMTask(ManagedObjectReference _this, VirtualMachineConfigSpec spec) throws ConcurrentAccessFaultMsg, DuplicateNameFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, RuntimeFaultFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg;

	void checkCustomizationSpec(ManagedObjectReference _this, CustomizationSpec spec) throws CustomizationFaultFaultMsg, RuntimeFaultFaultMsg;

	StoragePlacementResult recommendDatastores(ManagedObjectReference _this, StoragePlacementSpec storageSpec) throws RuntimeFaultFaultMsg;

	ManagedObjectReference applyStorageDrsRecommendationTask(ManagedObjectReference _this, List<String> key) throws RuntimeFaultFaultMsg;

	ManagedObjectReference cloneVMTask(ManagedObjectReference _this, ManagedObjectReference folder, String name, VirtualMachineCloneSpec spec) throws CustomizationFaultFaultMsg, FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidStateFaultMsg, MigrationFaultFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference destroyTask(ManagedObjectReference _this) throws VimFaultFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference powerOnVMTask(ManagedObjectReference _this, ManagedObjectReference host) throws FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference powerOffVMTask(ManagedObjectReference _this) throws InvalidStateFaultMsg, TaskInProgressFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference suspendVMTask(ManagedObjectReference _this) throws InvalidStateFaultMsg, TaskInProgressFaultMsg, RuntimeFaultFaultMsg;

	void shutdownGuest(ManagedObjectReference _this) throws InvalidStateFaultMsg, TaskInProgressFaultMsg, ToolsUnavailableFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference renameTask(ManagedObjectReference _this, String newName) throws DuplicateNameFaultMsg, InvalidNameFaultMsg, RuntimeFaultFaultMsg;

	void setCustomValue(ManagedObjectReference _this, String key, String value) throws RuntimeFaultFaultMsg;

	ManagedObjectReference createSnapshotTask(ManagedObjectReference _this, String name, String description, boolean memory, boolean quiesce) throws FileFaultFaultMsg, InvalidNameFaultMsg, InvalidStateFaultMsg, SnapshotFaultFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference removeSnapshotTask(ManagedObjectReference _this, boolean removeChildren, Boolean consolidate) throws TaskInProgressFaultMsg, RuntimeFaultFaultMsg;

	ManagedObjectReference revertToSnapshotTask(ManagedObjectReference _this, ManagedObjectReference host, Boolean suppressPowerOn) throws FileFaultFaultMsg, InsufficientResourcesFaultFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, VmConfigFaultFaultMsg, RuntimeFaultFaultMsg;

	void markAsTemplate(ManagedObjectReference _this) throws FileFaultFaultMsg, InvalidStateFaultMsg, VmConfigFaultFaultMsg, RuntimeFaultFaultMsg;

	void markAsVirtualMachine(ManagedObjectReference _this, ManagedObjectReference pool, ManagedObjectReference host) throws FileFaultFaultMsg, InvalidDatastoreFaultMsg, InvalidStateFaultMsg, VmConfigFaultFaultMsg, RuntimeFaultFaultMsg;

	String createTemporaryDirectoryInGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth, String prefix, String suffix, String directoryPath) throws FileFaultFaultMsg, GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, RuntimeFaultFaultMsg;

	String initiateFileTransferToGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth, String guestFilePath, GuestFileAttributes fileAttributes, long fileSize, boolean overwrite) throws FileFaultFaultMsg, GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, RuntimeFaultFaultMsg;

	FileTransferInformation initiateFileTransferFromGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth, String guestFilePath) throws FileFaultFaultMsg, GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, RuntimeFaultFaultMsg;

	long startProgramInGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth, GuestProgramSpec spec) throws FileFaultFaultMsg, GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, RuntimeFaultFaultMsg;

	List<GuestProcessInfo> listProcessesInGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth, List<Long> pids) throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, RuntimeFaultFaultMsg;

	void validateCredentialsInGuest(ManagedObjectReference _this, ManagedObjectReference vm, GuestAuthentication auth) throws GuestOperationsFaultFaultMsg, InvalidStateFaultMsg, TaskInProgressFaultMsg, RuntimeFaultFaultMsg;
}
