package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ConnectionManager;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.DatastoreFilter;
import com.ibm.cfs.vmware.client.resources.LinkedCloneSettings;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.ClusterRecommendation;
import com.vmware.vim25.CustomizationFaultFaultMsg;
import com.vmware.vim25.CustomizationSpec;
import com.vmware.vim25.CustomizationWinOptions;
import com.vmware.vim25.FileFaultFaultMsg;
import com.vmware.vim25.InsufficientResourcesFaultFaultMsg;
import com.vmware.vim25.InvalidDatastoreFaultMsg;
import com.vmware.vim25.InvalidStateFaultMsg;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.MigrationFaultFaultMsg;
import com.vmware.vim25.NoDiskSpace;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.StorageDrsPodSelectionSpec;
import com.vmware.vim25.StoragePlacementResult;
import com.vmware.vim25.StoragePlacementSpec;
import com.vmware.vim25.TaskInProgressFaultMsg;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
import com.vmware.vim25.VirtualMachineCloneSpec;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachineRelocateDiskMoveOptions;
import com.vmware.vim25.VirtualMachineRelocateSpec;
import com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator;
import com.vmware.vim25.VmConfigFaultFaultMsg;
import com.vmware.vim25.VmConfigInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.soap.SOAPFaultException;

/**
 * Implements VMWareAPIClient over the vim25 web service API. Calls are delegated to a
 * VMWareReplicator obtained for the client configuration.
 */
public class VMWareAPIClientByVim25 implements VMWareAPIClient{

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
	private static Logger logger = Log.getInstance();

	private VMWareReplicator replicator = null;

	private static final String DATASTORE_NAME_SEPARATOR = ",";

	private static final String WORKGROUP = "WORKGROUP"; //$NON-NLS-1$

	// Ids (uuids) of virtual machines that are currently being saved or restored.
	private List<String> saveRestoreInProgressList = new ArrayList<String>();

	private Map<String, Integer> targetDatastoreLastUsedIndex = new HashMap<String, Integer>(); // <targetid, index>

	// Per image id lock objects.
	private static ConcurrentHashMap<String, Object> imageIdSyncLockObjectMap =
			new ConcurrentHashMap<String, Object>();

	@Override
	public boolean isConnectionInitialized() {
		return (ConnectionManager.isInitialized());
	}

	public VMWareAPIClientByVim25(VMWareAPIClientConfiguration clientConfig)
	throws VMWareAPIClientException {
		if (replicator == null) {
			replicator = VMWareReplicatorManager.getInstance().getReplicator(clientConfig);
		}
	}

	public VMWareReplicator getReplicator() {
		return replicator;
	}

	/**
	 * This always throws, so a caller never continues past a failed argument check.
	 */
	protected void processIllegalArgumentException(final String methodName, final String msg) {

		logger.severe(msg);
		final IllegalArgumentException e = new IllegalArgumentException(msg);
		logger.throwing(CLASS_NAME, methodName, e);
		throw e;
	}

	@Override
	public void pingCloud() throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "pingCloud"); //$NON-NLS-1$
		replicator.startListener();
		logger.exiting(CLASS_NAME, "pingCloud"); //$NON-NLS-1$
	}

	@Override
	public void shutdown(VMWareAPIClientConfiguration clientConfig) {
		logger.entering(CLASS_NAME, "shutdown"); //$NON-NLS-1$
		VMWareReplicatorManager.getInstance().destroyReplicator(clientConfig);
		logger.exiting(CLASS_NAME, "shutdown"); //$NON-NLS-1$
	}

	@Override
	public List<VirtualMachine> getImages(String dataCenterName)
	throws VMWareAPIClientException {

		final String methodName = "getImages"; //$NON-NLS-1$
		logger.entering(CLASS_NAME, methodName, dataCenterName);

		final List<VirtualMachine> templates = replicator.getImages(dataCenterName);

		logger.exiting(CLASS_NAME, methodName, Integer.valueOf(templates.size()));
		return templates;
	}

	/**
	 * Clones a virtual machine or virtual machine template into a new virtual machine
	 * or virtual machine template.
	 *
	 * @param sourceUuid The UUID of the existing source virtual machine or virtual machine template.
	 * @param vmMOR The VirtualMachineMoRef of the existing source virtual machine or virtual machine template.
	 * @param vmName The name of the virtual machine being cloned.
	 * @param target The VMWareTarget of the compute resource to be used for the clone.
	 * @param datastoreNames The comma-separated list of datastore names to use for the clone.
	 * @param datastoreFilter The filter used when a datastore is selected automatically.
	 * @param folderPath The folder path to be used for the clone.
	 * @param customizations The VMWare Customizations.
	 * @param isTemplate The flag to indicate if the source is a template.
	 * @param cloneToTemplate The flag to indicate if the clone is a template.
	 * @param linkedCloneSettings The VMWare LinkedCloneSettings to apply.
	 * @param enableSwapfileBuffer The flag to reserve datastore space for the swap file.
	 * @return The UUID of the cloned virtual machine.
	 * @throws VMWareAPIClientException
	 */
	private String cloneVM(final String sourceUuid, final ManagedObjectReference vmMOR,
			String vmName,
			final VMWareTarget target, String datastoreNames, final DatastoreFilter datastoreFilter,
			final String folderPath,
			final Customizations customizations, final LinkedCloneSettings linkedCloneSettings, final boolean isTemplate,
			final boolean cloneToTemplate,
			boolean enableSwapfileBuffer
	) throws VMWareAPIClientException {

		logger.entering(CLASS_NAME, "cloneVM", vmName);

		final ServerConnection sc = replicator.getServerConnection();

		if (vmName == null) {
			processIllegalArgumentException("cloneVM", MESSAGES.getString("log.severe.virtual.machine.name.is.null"));
		}

		if (target == null) {
			processIllegalArgumentException("cloneVM", MESSAGES.getString("log.severe.target.is.null"));
		}

		// A template source reads its properties in the customization branch below, so
		// customizations must be present.
		if (isTemplate && customizations == null) {
			processIllegalArgumentException("cloneVM", MESSAGES.getString("log.severe.customizations.is.null"));
		}

		String uuid = null;

		final String vmMorName = replicator.getMorName(vmMOR);

		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder message = new StringBuilder(128);
			message.append("name: ").append(vmMorName);
			logger.finest(message.toString());
		}

		boolean templateStateBoolean = replicator.isVmMorTemplate(vmMOR);

		// The isTemplate flag must match the real template state of the source, in both
		// directions.
		if (isTemplate && !templateStateBoolean) {
			VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.virtual.machine.template.required");
			logger.throwing(CLASS_NAME, "cloneVM", e);
			throw e;
		} else if (!isTemplate && templateStateBoolean) {
			VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.virtual.machine.required");
			logger.throwing(CLASS_NAME, "cloneVM", e);
			throw e;
		}

		ManagedObjectReference vmFolder = replicator.getMorParent(vmMOR);

		// Find the compute resource MOR and host MOR maps of the target
		ManagedObjectReference crMOR = null;
		ManagedObjectReference hostMOR = null;
		ManagedObjectReference poolMOR = null;
		ManagedObjectReference crHostMOR = null;

		String deploymentTargetName = null;
		// Only a HOST target sets hostMOR, so relocSpec names a host only in that case. crHostMOR
		// is the host that is later passed to configureAddNics.
		if (target.getType() == VMWareTarget.TargetType.CLUSTER) {
			crMOR = replicator.getMorByTypeId("ClusterComputeResource", target.getId());
			if (crMOR == null) {
				VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.cluster.not.found", target.getId());
				logger.throwing(CLASS_NAME, "cloneVM", e);
				throw e;
			}
			deploymentTargetName = replicator.getMorName(crMOR);
			poolMOR = replicator.getMorResourcePool(crMOR);
			crHostMOR = replicator.getMorHost(crMOR);
		} else if (target.getType() == VMWareTarget.TargetType.HOST) {
			hostMOR = replicator.getMorByTypeId("HostSystem", target.getId());
			if (hostMOR == null) {
				VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.host.not.found", target.getId());
				logger.throwing(CLASS_NAME, "cloneVM", e);
				throw e;
			}
			deploymentTargetName = replicator.getMorName(hostMOR);
			crMOR = replicator.getMorParent(hostMOR);
			poolMOR = replicator.getMorResourcePool(crMOR);
			crHostMOR = hostMOR;
		} else if (target.getType() == VMWareTarget.TargetType.RESOURCE_POOL) {
			poolMOR = replicator.getMorByTypeId("ResourcePool", target.getId());
			if (poolMOR == null) {
				VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.resource.pool.not.found", target.getId());
				logger.throwing(CLASS_NAME, "cloneVM", e);
				throw e;
			}
			deploymentTargetName = replicator.getMorName(poolMOR);
			crMOR = replicator.getMorOwner(poolMOR);
			crHostMOR = replicator.getMorHost(crMOR);
		}

		ManagedObjectReference dataStoreMOR = null;
		ManagedObjectReference dataStoreClusterMOR = null;
		List<VirtualMachineRelocateSpecDiskLocator> diskLocatorList = new ArrayList<VirtualMachineRelocateSpecDiskLocator>();

		boolean autoSelectDatastoreForDefault = false;
		if (crMOR != null) {
			String targetStorageName = null;
			if (customizations != null && customizations.getProperties() != null) {
				targetStorageName = customizations.getProperties().get("target.storage");
			}
			// The "target.storage" customization property takes precedence over datastoreNames
			// unless it equals "skc.default.storage". A datastore cluster of that name is looked
			// up before a plain datastore.
			if (targetStorageName != null && !targetStorageName.equals("skc.default.storage")) {
				dataStoreClusterMOR = replicator.getMorDatastoreClusterByName(crMOR, targetStorageName);
				if (dataStoreClusterMOR == null) {
					dataStoreMOR = replicator.getMorDatastoreByName(crMOR, targetStorageName);
				}
				if (dataStoreMOR == null && dataStoreClusterMOR == null) {
					VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.target.datastore.not.found", targetStorageName);
					logger.throwing(CLASS_NAME, "cloneVM", e);
					throw e;
				}
			} else if (datastoreNames != null && datastoreNames.length() > 0) {
				// A comma list means that the first name is the datastore for the virtual machine
				// and each later name is matched, in order, to an entry of getDiskIdList. For
				// "ds0,ds1,ds2" with three disks, the first disk goes to ds1, the second to ds2,
				// and the third stays with ds0. Names beyond the disk count are skipped, and a
				// name that is not found leaves its disk on the first datastore.
				if (datastoreNames.indexOf(DATASTORE_NAME_SEPARATOR) >= 0) {
					String[] datastoreNameArray = datastoreNames.split(DATASTORE_NAME_SEPARATOR);
					int numDatastoreNames = datastoreNameArray.length;

					datastoreNames = datastoreNameArray[0];
					dataStoreMOR = VMWareAPIClientUtils.getDataStoreMorByName(sc, datastoreNames, crMOR);
					if (dataStoreMOR != null) {
						List<Integer> diskIdList = getDiskIdList(vmMOR);

						int numDiskIds = diskIdList.size();
						// Warns only when there are more disks than extra names. With "ds0,ds1"
						// and three disks, 3 > 1, so the warning is logged.
						if (numDiskIds > (numDatastoreNames - 1)) {
							logger.warning(MESSAGES.getString("log.warning.number.disks.not.equal.number.datastore.names",
									new Object[]{Integer.valueOf(numDatastoreNames - 1), Integer.valueOf(numDiskIds), vmMorName}));
						}

						ManagedObjectReference curDatastoreMor = null;
						VirtualMachineRelocateSpecDiskLocator curDiskLocator = null;
						for (int i = 1; i < numDatastoreNames; i++) {
							curDatastoreMor = VMWareAPIClientUtils.getDataStoreMorByName(sc, datastoreNameArray[i], crMOR);
							if (curDatastoreMor != null && numDiskIds >= i) {
								Integer intObj = diskIdList.get(i - 1);
								if (intObj != null) {
									int diskId = intObj.intValue();
									curDiskLocator = new VirtualMachineRelocateSpecDiskLocator();
									curDiskLocator.setDatastore(curDatastoreMor);
									curDiskLocator.setDiskId(diskId);
									diskLocatorList.add(curDiskLocator);
								}
							}
						}
					} else {
						// If the first name is not a plain datastore, it is tried as a datastore
						// cluster. In that case the remaining names are not used for disk
						// placement, and a warning is logged.
						dataStoreClusterMOR = replicator.getMorDatastoreClusterByName(crMOR, datastoreNames);
						if (dataStoreClusterMOR != null) {
							logger.warning(MESSAGES.getString("log.warning.datastore.names.ignored", new Object[]{datastoreNames}));
						}
					}
				} else {
					dataStoreMOR = VMWareAPIClientUtils.getDataStoreMorByName(sc, datastoreNames, crMOR);
					if (dataStoreMOR == null) {
						dataStoreClusterMOR = replicator.getMorDatastoreClusterByName(crMOR, datastoreNames);
					}
				}

				if (dataStoreMOR == null && dataStoreClusterMOR == null) {
					VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.target.datastore.not.found", datastoreNames);
					logger.throwing(CLASS_NAME, "cloneVM", e);
					throw e;
				}
			} else {
				// auto select datastore based on available space
				autoSelectDatastoreForDefault = true;
				long requiredDsSize = 0;
				VirtualMachine sourceVM = getVirtualMachine(sourceUuid);
				requiredDsSize = getRequiredDatastoreSize(sourceVM, customizations);
				// Adds 1 * 1024 * 1024 * 1024 = 1,073,741,824 bytes to the size computed for the
				// source.
				requiredDsSize +=    1 * 1024 * 1024 * 1024L; // 1 GB extra
				if(enableSwapfileBuffer) {

                    long ramSize_buffer = 1L; // Type conversion to avoid overflow
                    // Multiplying by the long 1024L factors keeps the product in long range. A
                    // memory value of 4096 gives 4096 * 1024 * 1024 = 4,294,967,296, which is
                    // already larger than the int range.
                    ramSize_buffer *= sourceVM.getMemory() * 1024L * 1024L;
					requiredDsSize += ramSize_buffer;
				}

				ManagedObjectReference selectedDatastoreMOR = selectDatastoreForDefault(sourceUuid, vmMOR, crMOR, target, datastoreNames, datastoreFilter, customizations, linkedCloneSettings, requiredDsSize, null);
				if (selectedDatastoreMOR != null) {
					// A "StoragePod" type marks a datastore cluster, which is placed through
					// storage recommendations instead of a direct clone.
					if ("StoragePod".equals(selectedDatastoreMOR.getType())) {
						dataStoreClusterMOR = selectedDatastoreMOR;
					} else {
						dataStoreMOR = selectedDatastoreMOR;
					}
				}
			}
		} else {
			logger.finest("Not getting the datastore because the compute resource was not found.");
		}

		// An explicit folder path must exist. Without one, the folder of the target datacenter is
		// used when it is found, and otherwise the parent of the source virtual machine.
		if (folderPath != null) {
			vmFolder = VMWareAPIClientUtils.getFolderMorByPath(sc, folderPath);
			if (vmFolder == null) {
				VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.target.folder.not.found", folderPath);
				logger.throwing(CLASS_NAME, "cloneVM", e);
				throw e;
			}
		} else if (crMOR != null) {
			// find the datacenter folder to deploy this vm
			// The default is to use the folder of source VM.
			ManagedObjectReference tmpfMor =
					VMWareAPIClientUtils.folderMorofTargetDatacenter(sc, vmMOR, crMOR);
			if (tmpfMor !=  null)  {
				vmFolder = tmpfMor;
			}
		}

		VirtualMachineCloneSpec cloneSpec = new VirtualMachineCloneSpec();
		VirtualMachineRelocateSpec relocSpec = new VirtualMachineRelocateSpec();

		if (dataStoreMOR != null) {
			relocSpec.setDatastore(dataStoreMOR);
			if (diskLocatorList.size() > 0) {
				relocSpec.getDisk().addAll(diskLocatorList);
			}

		}

		// set the host MOR if necessary
		if (hostMOR != null) {
			relocSpec.setHost(hostMOR);
		}

		if (poolMOR != null) {
			relocSpec.setPool(poolMOR);
		}

		// This runs after the datastore, host and pool are set on relocSpec and before relocSpec
		// is attached to cloneSpec, so it sees the chosen location.
		processCloneSpecForLinkedClone(vmMOR, vmName, vmMorName, linkedCloneSettings, deploymentTargetName, cloneSpec, relocSpec, crMOR, dataStoreMOR, dataStoreClusterMOR, diskLocatorList);

		cloneSpec.setLocation(relocSpec);
		// The clone is always created powered off.
		cloneSpec.setPowerOn(false);
		cloneSpec.setTemplate(cloneToTemplate);

		VirtualMachineConfigSpec vmSpec = new VirtualMachineConfigSpec();
		if (isTemplate) {

			CustomizationSpec custSpec = new CustomizationSpec();
			Map<String, String> properties = customizations.getProperties();

			boolean performCustomizationDuringClone = true;
			// Customization during the clone is on by default. Any value other than "true"
			// (case-insensitive) in this property turns it off.
			if (properties.containsKey("vmware.perform.customizations.during.clone")) {
				String value = properties.get("vmware.perform.customizations.during.clone");
				performCustomizationDuringClone = Boolean.parseBoolean(value);
			}

			if (performCustomizationDuringClone) {
				String osType = properties.get("operatingSystemType");
				try {
					// set IPAddressSettings
					custSpec.setGlobalIPSettings(getGlobalIPSettings(properties));

					// set NicSettings
					custSpec.getNicSettingMap().addAll(getNicSettingsMap(properties));

					// set system identity settings
					boolean setLicensePrintData = VMWareAPIClientUtils.isWindows200XGuestId(
							VMWareAPIClientUtils.getGuestOsId(sc, vmMOR));
					custSpec.setIdentity(getIdentitySettings(properties, setLicensePrintData));

					// populate the Windows Customization Options
					if (osType.equals(VirtualMachine.OperatingSystemType.WINDOWS.toString())) {
						CustomizationWinOptions cWinOptions = new CustomizationWinOptions();
						cWinOptions.setChangeSID(true);
						cWinOptions.setDeleteAccounts(false);
						custSpec.setOptions(cWinOptions);
					}

				} catch (Exception e) {
					String message = e.getLocalizedMessage();
					VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
							"exception.creating.customization",
							vmMorName, // $NON-NLS-1$
							message);
					logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
					throw ve;
				}

				// check the specification to determine if this system matches requirements
				try {
					sc.getService().checkCustomizationSpec(vmMOR, custSpec);
				} catch (CustomizationFaultFaultMsg cf) {
					String message = cf.getLocalizedMessage();
					VMWareAPIClientException ve = new VMWareAPIClientException(cf,
							MESSAGES,
							"exception.invalid.customization",
							vmMorName, // $NON-NLS-1$
							message);
					logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
					throw ve;
				} catch (RuntimeFaultFaultMsg rf) {
					String message = rf.getLocalizedMessage();
					VMWareAPIClientException ve = new VMWareAPIClientException(rf,
							MESSAGES,
							"exception.runtime.fault",
							vmMorName, // $NON-NLS-1$
							message);
					logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
					throw ve;
				} catch (SOAPFaultException e) {
					VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "cloneVM");
				}
				cloneSpec.setCustomization(custSpec);
			}

			// A template clone is created under the name "skc.vm." + vmName, while configureName
			// still receives the plain vmName. From here on vmName holds the prefixed name, so the
			// clone task, the storage placement spec and later log and exception messages all use
			// it.
			String tempVmName = "skc.vm." + vmName;
			//Set the CPU
			configureCpu(tempVmName, vmSpec, properties);

			//set the Memory
			configureMemory(tempVmName, vmSpec, properties);

			// set the UUID
			configureUUID(tempVmName, vmSpec, properties);

			// set the Name
			configureName(vmName, vmSpec);

			// Get the vmVAppConfigSpec and set it on the vmConfigSpec
			VmConfigInfo vAppConfig = replicator.getVmMorVAppConfig(vmMOR);
			configureVApp(vAppConfig, vmSpec, properties);

			//set the Add Nic Configs
			configureAddNics(crHostMOR, vmMOR, tempVmName, vmSpec, custSpec, properties);

			vmName = tempVmName;

			//set the vmConfigSpec
			cloneSpec.setConfig(vmSpec);
		} else if (customizations != null) {

			logger.fine("Clone to a specific uuid");

			Map<String, String> properties = customizations.getProperties();

			//set the UUID
			configureUUID(vmName, vmSpec, properties);

			//set the vmConfigSpec
			cloneSpec.setConfig(vmSpec);
		}

		try {

			// The defaults are 3 attempts and a 60,000 ms retry delay. Each attempt waits on its
			// task using the deploy timeout property, which defaults to 240 minutes.
			int cloneAttempts = ((int) VMWareAPIClientUtils.getTimeoutPropertyValue("com.ibm.vmware.client.clone.retry.attempts", 3L));
			long cloneRetryDelay = VMWareAPIClientUtils.getTimeoutPropertyValue("com.ibm.vmware.client.clone.retry.delay.in.milliseconds", 60 * 1000L);
			logger.finest("Clone attempts: " + cloneAttempts);
			logger.finest("Clone retry delay: " + cloneRetryDelay);

			// A configured value of zero still gives one clone attempt.
			if (cloneAttempts == 0) {
				cloneAttempts = 1;
			}

			for (int i = 0; i < cloneAttempts; i++) {

				ManagedObjectReference taskMOR = null;
				Set<String> excludedDatastoreClusters = new HashSet<String>();
				if (dataStoreClusterMOR != null) {
					StorageDrsPodSelectionSpec storagePodSelectionSpec = new StorageDrsPodSelectionSpec();
					storagePodSelectionSpec.setStoragePod(dataStoreClusterMOR);

					StoragePlacementSpec storagePlacementSpec = new StoragePlacementSpec();
					storagePlacementSpec.setPodSelectionSpec(storagePodSelectionSpec);
					storagePlacementSpec.setType("clone");
					storagePlacementSpec.setCloneSpec(cloneSpec);
					storagePlacementSpec.setFolder(vmFolder);
					storagePlacementSpec.setVm(vmMOR);
					storagePlacementSpec.setCloneName(vmName);

					// The resource lease duration is set only when the server supports API version
					// 5.1 or later.
					if (replicator.isMinServerAPIVersion(5, 1)) {
						storagePlacementSpec.setResourceLeaseDurationSec(60); // expire within 60 seconds
					}

					ManagedObjectReference storageResourceMgrMOR = sc.getServiceContent().getStorageResourceManager();

					StoragePlacementResult spr = sc.getService().recommendDatastores(storageResourceMgrMOR, storagePlacementSpec);

					taskMOR = spr.getTask();

					// If SDRS recommends no relocations when attempting to create a linked clone,
					// retry the clone without setting linkedCloneSpec,
					// and set relocateSpec disk move type to moveAllDiskBackingAndDisallowSharing.
					if (taskMOR == null &&
							linkedCloneSettings != null &&
							LinkedCloneSettings.LinkType.LINKED_TO_SNAPSHOT_OF_SOURCE == linkedCloneSettings.getLinkType() &&
							linkedCloneSettings.getSnapshotId() != null) {

						List<ClusterRecommendation> recommendations = spr.getRecommendations();
						if (recommendations == null || recommendations.size() == 0) {
							// This changes the caller's LinkedCloneSettings object, so later
							// retries in this loop and any later use of those settings see
							// NOT_LINKED.
							linkedCloneSettings.setLinkType(LinkedCloneSettings.LinkType.NOT_LINKED);
							logger.warning(MESSAGES.getString("log.warning.vm.not.linked.to.appliance.sdrs.recommendations",
									new Object[]{vmName, vmMorName, replicator.getMorName(dataStoreClusterMOR)}));
							cloneSpec.setSnapshot(null);
							relocSpec.setDiskMoveType(VirtualMachineRelocateDiskMoveOptions.MOVE_ALL_DISK_BACKINGS_AND_DISALLOW_SHARING.value());

							// storagePlacementSpec holds cloneSpec, and cloneSpec holds relocSpec,
							// so the snapshot and disk move changes just made are seen by this
							// second request without rebuilding the spec.
							spr = sc.getService().recommendDatastores(storageResourceMgrMOR, storagePlacementSpec);
							taskMOR = spr.getTask();
						}
					}
					// A null task means the placement returned recommendations instead of starting
					// work. The highest rating wins, and on ties the earliest recommendation is
					// kept.
					if (taskMOR == null) {
						List<ClusterRecommendation> recommendations = spr.getRecommendations();
						ClusterRecommendation bestRecommendation = null;
						if (recommendations != null && recommendations.size() > 0) {
							bestRecommendation = recommendations.get(0);
							// the best recommendation is the one with the highest rating
							for (ClusterRecommendation recommendation : recommendations) {
								if (recommendation.getRating() > bestRecommendation.getRating()) {
									bestRecommendation = recommendation;
								}
							}

						} else {
							VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.createvm.failure.has.occurred",
									"No Recommended Datastores",	// $NON-NLS-1$
									vmName);
							logger.throwing(CLASS_NAME, "cloneVM", ve); // $NON-NLS-1$
							throw ve;
						}

						List<String> recommendationKeys = new ArrayList<String>();
						if (bestRecommendation.getPrerequisite() != null &&
								bestRecommendation.getPrerequisite().size() > 0) {
							recommendationKeys.addAll(bestRecommendation.getPrerequisite());
							logger.finer("prerequisite of best recommendation:");
							for (String prereq : bestRecommendation.getPrerequisite()) {
								logger.finer("    " + prereq);
							}
						}
						logger.finer("best recommendation key: " + bestRecommendation.getKey());
						logger.finer("best recommendation target: " + (bestRecommendation.getTarget() != null ? bestRecommendation.getTarget().getValue() : "null"));

						// The prerequisites of the chosen recommendation are applied together with
						// its own key in one call.
						recommendationKeys.add(bestRecommendation.getKey());
						taskMOR = sc.getService().applyStorageDrsRecommendationTask(storageResourceMgrMOR, recommendationKeys);
					}

				} else {
					// the target datastore is not a datastore cluster
					taskMOR = sc.getService().cloneVMTask(vmMOR, vmFolder, vmName, cloneSpec);
				}

				// If no task was obtained, the loop ends and uuid stays null, so this method
				// returns null.
				if (taskMOR == null) {
					break;
				}

				TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(replicator, taskMOR, "Deploy", "com.ibm.vmware.client.deploy.timeout.in.minutes", 240L);

				// A null TaskInfo, or any state other than ERROR, is treated as success and moves
				// on to the uuid lookup.
				if (taskInfo != null && taskInfo.getState() == TaskInfoState.ERROR) {

					String errorMessage = "null";
					LocalizedMethodFault mf = taskInfo.getError();
					if (mf != null) {
						errorMessage = mf.getLocalizedMessage();
						logger.severe(mf.getFault().getClass().getCanonicalName() + ": " + errorMessage);
						// an already existing file is not retried
						if (errorMessage != null && errorMessage.endsWith("already exists.")) {
							// Setting i to cloneAttempts makes the "i + 1 < cloneAttempts" test
							// below false, so a failure whose message ends in "already exists." is
							// never retried and goes straight to the error exceptions.
							i = cloneAttempts;
						}
					}

					// A retry happens only while attempts remain. On the last attempt, control
					// falls through to the exceptions below.
					if (i + 1 < cloneAttempts) {
						logger.fine("A virtual machine clone attempt failed for " + vmName + ":" + vmMorName + ".  Wait before retrying");

						// if insufficient disk space is returned, use a different datastore
						if (mf.getFault() instanceof NoDiskSpace) {
							// Another datastore is chosen only when the datastore was selected
							// automatically. A datastore or cluster the caller named is simply
							// retried.
							if (autoSelectDatastoreForDefault) {
								logger.fine("use default storage target but datastore is not big enough, will try another bigger one. the fault is:\n" + mf.getFault().getFaultMessage());
								VirtualMachine sourceVM = getVirtualMachine(sourceUuid);
								long requiredDsSize = getRequiredDatastoreSize(sourceVM, customizations);
								// The size is recomputed with the same 1 GB margin for the new
								// selection. The current excludedDatastoreClusters set is passed
								// to the selection.
								requiredDsSize +=    1 * 1024 * 1024 * 1024L; // 1 GB extra
								ManagedObjectReference selectedDatastoreMOR = selectDatastoreForDefault(sourceUuid, vmMOR, crMOR, target, datastoreNames, datastoreFilter, customizations, linkedCloneSettings, requiredDsSize, excludedDatastoreClusters);
								if (selectedDatastoreMOR == null) {
									VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
											"exception.insufficient.disk.fault.deploy.error",
											vmName, // $NON-NLS-1$
											errorMessage);
									logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
									throw ve;
								}
								// Switching to a datastore cluster clears the datastore in
								// relocSpec, so storage placement decides where the disks go.
								// Switching to a plain datastore clears the cluster so the direct
								// cloneVMTask path is used.
								if ("StoragePod".equals(selectedDatastoreMOR.getType())) {
									dataStoreClusterMOR = selectedDatastoreMOR;
									dataStoreMOR = null;
									relocSpec.setDatastore(null);
								} else {
									dataStoreMOR = selectedDatastoreMOR;
									dataStoreClusterMOR = null;
									relocSpec.setDatastore(dataStoreMOR);
								}
								// The linked clone settings are applied again because the
								// datastore or cluster has changed since the first call.
								processCloneSpecForLinkedClone(vmMOR, vmName, vmMorName, linkedCloneSettings, deploymentTargetName, cloneSpec, relocSpec, crMOR, dataStoreMOR, dataStoreClusterMOR, diskLocatorList);
							} else {
								logger.finer("use the specified datastore to retry. vm=" + vmName + "; datastoreMor=" + ((dataStoreClusterMOR == null) ? dataStoreMOR.getValue() : dataStoreClusterMOR.getValue()));
							}
						}

						// An interrupt during the retry wait is swallowed, and the next attempt
						// still runs.
						try {
							Thread.sleep(cloneRetryDelay);
						} catch (InterruptedException e1) {
							/* ignore */
						}

						continue;
					}

					// Insufficient space is recognised here only by the text at the start of the
					// task error message.
					if (errorMessage != null && errorMessage.startsWith("Insufficient disk space on datastore")) {
						VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
								"exception.insufficient.disk.fault.deploy.error",
								vmName, // $NON-NLS-1$
								errorMessage);
						logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
						throw ve;

					}

					VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
							"exception.createvm.failure.has.occurred",
							errorMessage,	// $NON-NLS-1$
							vmName);
					logger.throwing(CLASS_NAME, "cloneVM", ve); // $NON-NLS-1$
					throw ve;

				}

				uuid = VMWareAPIClientUtils.getVMUUID(sc, taskMOR);
				// After the task finishes, the uuid is polled up to 10 more times at 2 second
				// intervals, so about 20 seconds at most. After that it is returned even if
				// isUuidValid still rejects it.
				int counter = 10;
				while(!replicator.isUuidValid(uuid) && counter-- > 0) {
					try {
						Thread.sleep(2 * 1000L);		// 2 seconds
					} catch (InterruptedException ie) {
						/* ignore */
					}
					uuid = VMWareAPIClientUtils.getVMUUID(sc, taskMOR);
				}

				// success, exit retry loop
				break;
			}

		} catch (CustomizationFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
					"exception.customization.fault.deploy.error",
					vmMorName, // $NON-NLS-1$
					message);
			logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
			throw ve;
		} catch (FileFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
					"exception.file.fault.deploy.error",
					vmMorName, // $NON-NLS-1$
					message);
			logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
			throw ve;
		} catch (InsufficientResourcesFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
					"exception.insufficient.resources.fault.deploy.error",
					vmMorName, // $NON-NLS-1$
					message);
			logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
			throw ve;
		} catch (InvalidDatastoreFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
					"exception.invalid.datastore.deploy.error",
					vmMorName, // $NON-NLS-1$
					message);
			logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
			throw ve;
		} catch (InvalidStateFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
					"exception.invalid.state.deploy.error",
					vmMorName, // $NON-NLS-1$
					message);
			logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
			throw ve;
		} catch (MigrationFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
					"exception.migration.fault.deploy.error",
					vmMorName, // $NON-NLS-1$
					message);
			logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
			throw ve;
		} catch (RuntimeFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
					"exception.runtime.fault.deploy.error",
					vmMorName, // $NON-NLS-1$
					message);
			logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
			throw ve;
		} catch (TaskInProgressFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
					"exception.task.in.progress.deploy.error",
					vmMorName, // $NON-NLS-1$
					message);
			logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
			throw ve;
		} catch (VmConfigFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
					"exception.vm.config.fault.deploy.error",
					vmMorName, // $NON-NLS-1$
					message);
			logger.throwing(CLASS_NAME, "cloneVM", ve); //$NON-NLS-1$
			throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "cloneVM");
		}

		logger.exiting(CLASS_NAME, "cloneVM", uuid);

		return uuid;
	}

}
