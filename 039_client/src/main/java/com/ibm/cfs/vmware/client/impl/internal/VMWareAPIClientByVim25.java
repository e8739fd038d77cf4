package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.Constants;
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
import com.ibm.cfs.vmware.client.resources.Datastore;
import com.ibm.cfs.vmware.client.resources.DatastoreBase;
import com.ibm.cfs.vmware.client.resources.DatastoreCluster;
import com.ibm.cfs.vmware.client.resources.LinkedCloneSettings.LinkType;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VMwarePropertyInfo;
import com.ibm.cfs.vmware.client.resources.VirtualDiskOptions;
import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.CustomizationAdapterMapping;
import com.vmware.vim25.DynamicData;
import com.vmware.vim25.VAppPropertyInfo;
import com.vmware.vim25.VAppPropertySpec;
import com.vmware.vim25.VimFaultFaultMsg;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer1BackingInfo;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskMode;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer1BackingInfo;
import com.vmware.vim25.VirtualDiskSparseVer2BackingInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VmConfigSpec;
import java.util.Arrays;
import com.vmware.vim25.DuplicateNameFaultMsg;
import com.vmware.vim25.InvalidNameFaultMsg;
import com.vmware.vim25.ToolsUnavailableFaultMsg;
import com.ibm.cfs.vmware.client.resources.Cluster;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.NetworkDevice;
import com.ibm.cfs.vmware.client.resources.ResourcePool;
import java.util.Locale;
import com.ibm.cfs.vmware.client.DiskMode;
import com.ibm.cfs.vmware.client.utilities.internal.SCSILookup;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualSCSIController;
import com.ibm.cfs.vmware.client.resources.Network;
import com.vmware.vim25.CustomizationDhcpIpGenerator;
import com.vmware.vim25.CustomizationDhcpIpV6Generator;
import com.vmware.vim25.CustomizationFixedIp;
import com.vmware.vim25.CustomizationFixedIpV6;
import com.vmware.vim25.CustomizationFixedName;
import com.vmware.vim25.CustomizationGlobalIPSettings;
import com.vmware.vim25.CustomizationGuiUnattended;
import com.vmware.vim25.CustomizationIPSettings;
import com.vmware.vim25.CustomizationIPSettingsIpV6AddressSpec;
import com.vmware.vim25.CustomizationIdentification;
import com.vmware.vim25.CustomizationIdentitySettings;
import com.vmware.vim25.CustomizationIpV6Generator;
import com.vmware.vim25.CustomizationLicenseDataMode;
import com.vmware.vim25.CustomizationLicenseFilePrintData;
import com.vmware.vim25.CustomizationLinuxPrep;
import com.vmware.vim25.CustomizationPassword;
import com.vmware.vim25.CustomizationPrefixName;
import com.vmware.vim25.CustomizationSysprep;
import com.vmware.vim25.CustomizationSysprepText;
import com.vmware.vim25.CustomizationUserData;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.VirtualDeviceConnectInfo;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardMacType;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.ibm.cfs.vmware.client.resources.VMWareEvent;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.UUID;
import com.ibm.cfs.util.FileUtils;
import com.vmware.vim25.GuestPosixFileAttributes;
import com.vmware.vim25.GuestProgramSpec;
import java.text.SimpleDateFormat;
import com.vmware.vim25.SnapshotFaultFaultMsg;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.RESTClientException;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.vmware.client.utilities.internal.IDELookup;
import com.vmware.vim25.VirtualCdrom;
import com.vmware.vim25.VirtualCdromIsoBackingInfo;
import com.vmware.vim25.VirtualIDEController;
import java.io.File;
import java.net.URISyntaxException;
import com.ibm.cfs.util.FloatCalculateUtils;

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
			int cloneAttempts = ((int) VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.CLONE_RETRY_ATTEMPTS_PROPERTY, Constants.MAX_CLONE_ATTEMPTS));
			long cloneRetryDelay = VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.CLONE_RETRY_DELAY_PROPERTY, Constants.CLONE_RETRY_DELAY_IN_MILLISECONDS);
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

				TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(replicator, taskMOR, Constants.DEPLOY_OPERATION, Constants.DEPLOY_TIMEOUT_PROPERTY, Constants.DEFAULT_DEPLOY_TIMEOUT_IN_MINUTES);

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

	/**
	 * Attempt to select a datastore for a clone VM from the compute resource datastores.
	 * 
	 * @param vmMOR, the MOR of the VM to be cloned
	 * @param crMOR, the MOR of the target on which the VM is to be cloned
	 * @param target, the target on which the VM is to be cloned
	 * @param datastoreNames, the datastore names
	 * @param datastoreFilter, an optional filter to apply to the datastores read from the vCenter or ESX server
	 * @param linkedCloneSettings
	 * @param requiredDsSize, required space on the selected datastore
	 * @param excludedClusterMORValues, datastore cluster MORs to exclude datastores in those clusters
	 * @return the selected datastore MOR, or null if the compute resource has no datastores
	 * @throws VMWareAPIClientException, if the datastore cannot be found based on the above criteria
	 */
	private ManagedObjectReference selectDatastoreForDefault(
			String sourceUuid, ManagedObjectReference vmMOR, ManagedObjectReference crMOR,
			VMWareTarget target, String datastoreNames, DatastoreFilter datastoreFilter,
			Customizations customizations,
			LinkedCloneSettings linkedCloneSettings, long requiredDsSize,
			Set<String> excludedClusterMORValues)
			throws VMWareAPIClientException
	{
		final String METHOD_NAME = "selectDatastoreForDefault";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, METHOD_NAME);
		}
		
		// Use the compute resource datastores to attempt to select a datastore.
		List<ManagedObjectReference> ds = replicator.getMorDatastores(crMOR);
		
		ManagedObjectReference selectedDatastoreMOR = null;
		// A null datastore list returns null without an exception. An empty or unsuitable list
		// leads to the exception below.
		if (ds != null) {
			// Attempt to select a datastore from the compute resource datastores
			selectedDatastoreMOR = selectDatastoreForCloneVM(target, ds, vmMOR, datastoreFilter, requiredDsSize, linkedCloneSettings,
					excludedClusterMORValues);
		
			// Reached when no datastore passes the filter, space, exclusion and host checks.
			if (selectedDatastoreMOR == null) {
				// No datastore has enough space?
				VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.no.available.datastore",
						requiredDsSize, datastoreFilter);
	
				// Throwing an exception
				if (logger.isLoggable(Level.FINER)) {
				    logger.throwing(CLASS_NAME, METHOD_NAME, e);
				}
				throw e;
			}
			if (logger.isLoggable(Level.FINER)) {
				logger.exiting(CLASS_NAME, METHOD_NAME,
						"Selected Datastore="+selectedDatastoreMOR.getValue());
			}
			
			return selectedDatastoreMOR;
		}
		
		if (logger.isLoggable(Level.FINER)) {
			// compute resource has no datastores.
			logger.exiting(CLASS_NAME, METHOD_NAME,
					"Selected Datastore="+String.valueOf((Object)null));
		}
		return null;
	}

	/**
	 * Process a Clone Specification for a linked clone.
	 *  
	 * @param vmMOR, the MOR of the VM to be cloned
	 * @param vmMorName, the name of the virtual machine to be cloned
	 * @param linkedCloneSettings
	 * @param deploymentTargetName, the compute resource name (e.g. Cluster or ESX server)
	 * @param cloneSpec
	 * @param relocSpec
	 * @param dataStoreMOR
	 * @param crMOR, the MOR of the compute resource
	 */
	// SUPPRESS CHECKSTYLE ParameterNumber
	private void processCloneSpecForLinkedClone(
			ManagedObjectReference vmMOR, String vmName, String vmMorName, LinkedCloneSettings linkedCloneSettings,
			String deploymentTargetName,
			VirtualMachineCloneSpec cloneSpec, VirtualMachineRelocateSpec relocSpec,
		    ManagedObjectReference crMOR, ManagedObjectReference dataStoreMOR,
		    ManagedObjectReference dataStoreClusterMOR,
		    List<VirtualMachineRelocateSpecDiskLocator> diskLocatorList)
					throws VMWareAPIClientException
	{
		// If we are making a link-cloned VM, try to make sure the resulting VM will be linked
		// to the source template.
		if (linkedCloneSettings != null && linkedCloneSettings.getLinkType() != LinkType.NOT_LINKED) {
	    	final ManagedObjectReference vmHostMOR = replicator.getVmMorHost(vmMOR);
			// A chosen datastore takes precedence over a chosen datastore cluster when checking
			// host access.
			final ManagedObjectReference selectedDatastoreMOR = dataStoreMOR != null ? dataStoreMOR : dataStoreClusterMOR;
			
			// The clone is only linked if the selected datastore can be accessed
			// from the host where the source VM resides.
			if (!isDatastoreAccessibleFromHost(vmHostMOR, selectedDatastoreMOR)) {
				// Downgrading changes the caller's settings object. Because of that, the snapshot
				// step at the end of this method also sees NOT_LINKED and leaves the snapshot
				// unset.
				linkedCloneSettings.setLinkType(LinkType.NOT_LINKED);
				logger.warning(MESSAGES.getString("log.warning.vm.not.linked.to.appliance.host.access",
						new Object[] {vmName, vmMorName, replicator.getMorName(selectedDatastoreMOR),
						replicator.getMorName(vmHostMOR)}));
			} else if (dataStoreClusterMOR != null &&
					!isLinkedCloneSettingsSupportDatastoreCluster(linkedCloneSettings)) {
				linkedCloneSettings.setLinkType(LinkType.NOT_LINKED);
				logger.warning(MESSAGES.getString("log.warning.vm.not.linked.to.appliance",
						new Object[] {vmName, vmMorName, replicator.getMorName(dataStoreClusterMOR)}));
			} else {
		    	
		    	// Consider the existing template datastores
				List<ManagedObjectReference> templateDatastores = replicator.getMorDatastores(vmMOR);
				
				// Consider compute resource datastores
				List<ManagedObjectReference> computeResourceDatastores = replicator.getMorDatastores(crMOR);
				
				List<String> crdIds = new ArrayList<String>();
				List<String> tdIds = new ArrayList<String>();
				
				// Create a list of compute resource datastore MOR values.
				if (computeResourceDatastores != null) {
					for (ManagedObjectReference crdMOR: computeResourceDatastores) {
						if (crdMOR != null) {
							crdIds.add(crdMOR.getValue());
						}
					}
				}
				
				// Create a list of template datastore MOR values.
				if (templateDatastores != null) {
					for (ManagedObjectReference tdMOR: templateDatastores) {
						if (tdMOR != null) {
							tdIds.add(tdMOR.getValue());
						}
					}
				}
				
				// Can only perform a linked clone (without specifying a datastore) if all of the current datastores
				// for the template are also datastores for the computer resource to which it is clone
				if (crdIds.size() > 0 && tdIds.size() > 0 && crdIds.containsAll(tdIds)) {
					// Independent disks of the template are moved with all their backings,
					// without sharing.
					List<Integer> independentDiskIds = getIndependentDiskIdList(vmMOR);
					for (Integer independentDiskId : independentDiskIds) {
						boolean diskLocatorFound = false;
						// diskLocatorList is updated in place, so it must be non-null and
						// modifiable.
						for (VirtualMachineRelocateSpecDiskLocator diskLocator: diskLocatorList) {
							if (diskLocator.getDiskId() == independentDiskId.intValue()) {
								// This independent disk has an existing disk locator, update its move type.
								diskLocator.setDiskMoveType(VirtualMachineRelocateDiskMoveOptions
										.MOVE_ALL_DISK_BACKINGS_AND_DISALLOW_SHARING.value());
								diskLocatorFound = true;
								break;
							}
						}
						if (!diskLocatorFound) {
							// Setup a disk locator for this independent disk.
							VirtualMachineRelocateSpecDiskLocator curDiskLocator = new VirtualMachineRelocateSpecDiskLocator();
							// Place the independent disk on the first template datastore.
							curDiskLocator.setDatastore(templateDatastores.get(0));
							curDiskLocator.setDiskId(independentDiskId.intValue());
							curDiskLocator.setDiskMoveType(VirtualMachineRelocateDiskMoveOptions.MOVE_ALL_DISK_BACKINGS_AND_DISALLOW_SHARING.value());
							diskLocatorList.add(curDiskLocator);
						}
					}
					
					// The datastores match, link the cloned VM so it doesn't copy everything.
					if (linkedCloneSettings.getLinkType() == LinkType.LINKED_TO_SNAPSHOT_OF_SOURCE && linkedCloneSettings.getSnapshotId() != null) {
						relocSpec.setDiskMoveType(VirtualMachineRelocateDiskMoveOptions.CREATE_NEW_CHILD_DISK_BACKING.value());
						logger.fine("Attempting to link virtual machine " + vmName + " to the current snapshot of the template " + vmMorName + ".");
					} else {
			    		relocSpec.setDiskMoveType(VirtualMachineRelocateDiskMoveOptions.MOVE_CHILD_MOST_DISK_BACKING.value());
						logger.fine("Attempting to link virtual machine " + vmName + " to the current state of the template " + vmMorName + ".");
					}
				} else {
					// The datastores do not match, linking not possible.
					linkedCloneSettings.setLinkType(LinkType.NOT_LINKED);
					logger.warning(MESSAGES.getString("log.warning.vm.cannot.be.linked.to.appliance", new Object[] {vmName, vmMorName, deploymentTargetName}));
				}
			} 
		}
		
	    // Set default clone spec snapshot to null, override if linking the clone to the source VM.
		cloneSpec.setSnapshot(null);
		if (linkedCloneSettings != null && linkedCloneSettings.getLinkType() == LinkType.LINKED_TO_SNAPSHOT_OF_SOURCE && linkedCloneSettings.getSnapshotId() != null) {
		    // Try linking the clone to a specific snapshot of the source VM.
			ManagedObjectReference snapshotMor = new ManagedObjectReference();
			// The snapshot reference is built from its id alone, with the managed object type set
			// explicitly.
			snapshotMor.setType("VirtualMachineSnapshot");
			snapshotMor.setValue(linkedCloneSettings.getSnapshotId());
			cloneSpec.setSnapshot(snapshotMor);
		}
	}

	/**
	 * Clone an existing template, with some restrictions.
	 * 
	 * @param sourceUuid, the UUID of the virtual machine to be cloned.
	 * @param vmName, the name of the new virtual machine.
	 * @param target, the compute resource name (e.g. Cluster or ESX server) to which the new VM name will be deployed.
	 * @param datastoreNames, the datastore names.
	 * @param datastoreFilter, an optional datastore filter.
	 * @param folderPath, the folder path of the new VM name.
	 * @param customizations, the customizations to apply.
	 * @param linkedCloneSettings, the linked clone settings.
	 * @param isTemplate, whether this is a template to be cloned.
	 * @param enableSwapfileBuffer, whether to enable the swapfile buffer.
	 * @return the UUID of the new virtual machine
	 * @throws VMWareAPIClientException
	 */
	// SUPPRESS CHECKSTYLE Javadoc
	@Override
	public String cloneVM(
			String sourceUuid, String vmName,
			VMWareTarget target, String datastoreNames,
			DatastoreFilter datastoreFilter, String folderPath,
			Customizations customizations,
			LinkedCloneSettings linkedCloneSettings,
			boolean isTemplate, boolean enableSwapfileBuffer) throws VMWareAPIClientException
	{
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "cloneVM", sourceUuid);
			if (logger.isLoggable(Level.FINEST)) {
				StringBuilder msg = new StringBuilder();
				msg.append("Deploying template ");
				msg.append(sourceUuid);
				msg.append(" as virtual machine ");
				msg.append(vmName);
				msg.append(" (target=");
				msg.append((target == null ? "null" : target.toString()));
				msg.append(", datastoreName=");
				msg.append(datastoreNames);
				msg.append(", datastoreFilter=");
				msg.append(datastoreFilter);
				msg.append(", folderPath=");
				msg.append(folderPath);
				msg.append(", linkedClone=");
				msg.append(linkedCloneSettings != null && linkedCloneSettings.getLinkType() != LinkType.NOT_LINKED);
				msg.append(")");
				if (customizations!=null){
					msg.append(" with customizations: ");
					msg.append(customizations.toString());
				}
				logger.finest(msg.toString());
			}
		}
		// Checked before any lookup on the server.
		if (sourceUuid == null) {
			String msg = MESSAGES.getString("log.severe.template.uuid.is.null");
			processIllegalArgumentException("cloneVM", msg);
		}
		
		// Get the source template VM by UUID.
		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(sourceUuid);
		
		String uuid = cloneVM(sourceUuid, vmMOR, vmName, target, datastoreNames, datastoreFilter, folderPath, customizations,
				linkedCloneSettings, isTemplate, false, enableSwapfileBuffer);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "cloneVM", uuid);
		}

		return uuid;
	}

	/**
	 * Returns true when no link is wanted (null settings or NOT_LINKED). Returns true for a
	 * snapshot link with a snapshot id only when the server API is 5.1 or later. Every other
	 * linked case returns false.
	 */
	private boolean isLinkedCloneSettingsSupportDatastoreCluster(LinkedCloneSettings linkedCloneSettings) {
		// Check if linked clone settings support datastore cluster
		if (linkedCloneSettings != null && LinkType.NOT_LINKED != linkedCloneSettings.getLinkType()) {
			// Only linking to a snapshot supports datastore clusters
			if (LinkType.LINKED_TO_SNAPSHOT_OF_SOURCE == linkedCloneSettings.getLinkType() &&
					linkedCloneSettings.getSnapshotId() != null) {
				// See if server API version supports snapshot with datastore clusters
				if (replicator.isMinServerAPIVersion(5, 1))
					return true;
				else
					return false;
			} else
				return false;
		} else
			return true;
	}
	
	/**
	 * Check if a datastore can be accessed from a host.
	 * 
	 * @param hostMOR, the host to check
	 * @param datastoreMOR, the datastore to check
	 * @return, true if the datastore is accessible from the host
	 */
	private boolean isDatastoreAccessibleFromHost(ManagedObjectReference hostMOR, ManagedObjectReference datastoreMOR) {
		// Return value
		boolean isDatastoreAccessible = false;

		// Returns false when the host has no datastore list or datastoreMOR is null. Only MOR
		// values are compared, not types.
		List<ManagedObjectReference> hostDatastoreMORs = replicator.getMorDatastores(hostMOR);
		if (hostDatastoreMORs != null && datastoreMOR != null) {
			// Check if the datastore ID is in the host datastore list
			for (ManagedObjectReference hostDatastoreMOR : hostDatastoreMORs) {
				if (hostDatastoreMOR != null) {
					// Use the base datastore MOR for comparison.
					ManagedObjectReference hostBaseDatastoreMOR = hostDatastoreMOR;
					// If the selected datastore MOR is a datastore cluster
					if ("StoragePod".equals(datastoreMOR.getType())) {
						// Check if the child host datastore is a member of a datastore cluster
						ManagedObjectReference hostDatastoreClusterMOR = replicator.getMorParent(hostDatastoreMOR);
						// If the host datastore is a member of a datastore cluster
						if (hostDatastoreClusterMOR != null &&
								"StoragePod".equals(hostDatastoreClusterMOR.getType())) {
							hostBaseDatastoreMOR = hostDatastoreClusterMOR;
						}
					}
					if (hostBaseDatastoreMOR.getValue() != null &&
							hostBaseDatastoreMOR.getValue().equals(datastoreMOR.getValue())) {
						isDatastoreAccessible = true;
						break;
					}
				}
			}
		}

		return isDatastoreAccessible;
	}

	/**
	 * Select the datastore to clone the VM to. Datastores are tried in round-robin order per target.
	 * The first suitable non-NFS datastore is preferred; otherwise the NFS datastore with the most
	 * free space is used. When the clone is to be linked, datastores that suit the linked clone
	 * are preferred.
	 * 
	 * @param target, the target on which the VM is to be cloned
	 * @param ds, list of all the managed object datastores on that target
	 * @param vmMOR, the MOR of the VM to be cloned
	 * @param datastoreFilter, an optional filter to apply to the datastores read from the vCenter or ESX server
	 * @param requiredDsSize, required space on the selected datastore
	 * @param linkedCloneSettings
	 * @param excludedClusterMORValues, datastore cluster MORs to exclude datastores in those clusters
	 * @return the selected datastore MOR, or null if none qualifies
	 * @throws VMWareAPIClientException
	 */
	private ManagedObjectReference selectDatastoreForCloneVM(VMWareTarget target, List<ManagedObjectReference> ds,
															 ManagedObjectReference vmMOR, DatastoreFilter datastoreFilter, long requiredDsSize,
															 LinkedCloneSettings linkedCloneSettings, Set<String> excludedClusterMORValues)
			throws VMWareAPIClientException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "selectDatastoreForCloneVM");
		}

		// The datastore to be returned
		ManagedObjectReference selectedDatastoreMOR = null;
		// Get the index of the datastore which was selected for deployment to this target.
		Integer lastUsedIndex = targetDatastoreLastUsedIndex.get(target.getId());

		// If we don't have any last used datastore for this target yet, add it
		if (lastUsedIndex == null) {
			// The entry is checked again under the lock so two callers for a new target do not
			// both seed it. Seeding with -1 makes the first increment land on index 0.
			synchronized (targetDatastoreLastUsedIndex) {
				// Double-checked under the lock.
				lastUsedIndex = targetDatastoreLastUsedIndex.get(target.getId());
				if (lastUsedIndex == null) {
					targetDatastoreLastUsedIndex.put(target.getId(), Integer.valueOf(-1));
				}
			}
		}

		// If a linked clone type is specified and the cloned virtual machine
		// is to be linked, supply additional selection criteria to avoid cases
		// where an attempt to link the cloned VM to it's parent will fail.
		ManagedObjectReference vmHostMOR = null;
		boolean linkedCloneSelectionCriteriaEnabled = false;
		boolean linkedCloneAvoidDatastoreClusters = false;
		// The source VM's host is looked up only for a linked clone. It stays null otherwise and
		// is used only under the linked-clone criteria.
		if (linkedCloneSettings != null && LinkType.NOT_LINKED != linkedCloneSettings.getLinkType()) {
			vmHostMOR = replicator.getVmMorHost(vmMOR);
			linkedCloneSelectionCriteriaEnabled = true;

			// If the linked clone settings do not support datastore clusters, flag to avoid them.
			if (!isLinkedCloneSettingsSupportDatastoreCluster(linkedCloneSettings)) {
				linkedCloneAvoidDatastoreClusters = true;
			}
		}

		synchronized(targetDatastoreLastUsedIndex) {
			// Try to get the last datastore used previously as we will try them in round-robin order.
			Integer dsIndex = targetDatastoreLastUsedIndex.get(target.getId());
			int firstNonNFSDatastoreIndex = -1;
			int firstLinkedCloneNonNFSDatastoreIndex = -1;
			ManagedObjectReference firstNonNFSDatastoreMOR = null;
			ManagedObjectReference firstLinkedCloneNonNFSDatastoreMOR = null;
			long largestNFSDatastoreSize = 0;
			long largestLinkedCloneNFSDatastoreSize = 0;
			ManagedObjectReference largestNFSDatastoreMOR = null;
			ManagedObjectReference largestLinkedCloneNFSDatastoreMOR = null;
			for ( int i = 0; i < ds.size(); i++ ) {
				// Each pass starts one past the last chosen index and wraps, so every entry is
				// visited exactly once. For example, with last used 2 and four datastores, the
				// order is 3, 0, 1, 2. With -1 (nothing chosen yet), the order is 0, 1, 2, 3.
				dsIndex++;
				// if we're at the end of the list, go back to the start.
				if (dsIndex >= ds.size()) {
					dsIndex = 0;
				}

				// Determine whether the datastore itself or its datastore cluster
				// is considered in the selection process.
				boolean isNFSDatastore = false;
				boolean isDatastoreCluster = false;

				// Get the datastore base, or a datastore cluster if the datastore is part of a datastore cluster.
				ManagedObjectReference tmpDatastoreBaseMOR = null;
				DatastoreBase tmpDatastoreBase = null;

				// Consider the compute resource datastore.
				ManagedObjectReference tmpDatastoreMOR = ds.get(dsIndex);
				Datastore tmpDatastore = replicator.getDatastore(tmpDatastoreMOR);
				if (tmpDatastore != null) {
					// Consider just the compute resource datastores.
					tmpDatastoreBaseMOR = tmpDatastoreMOR;
					tmpDatastoreBase = tmpDatastore;
					isNFSDatastore = tmpDatastore.isNFSDatastore();
				}

				// Consider a compute resource datastore cluster, but only if DRS is enabled.
				ManagedObjectReference tmpClusterDatastoreMOR = replicator.getMorParent(tmpDatastoreMOR);
				// A datastore whose parent is a datastore cluster is judged as that cluster. This
				// is so even when the datastore itself could not be read.
				if (tmpClusterDatastoreMOR != null && "StoragePod".equals(tmpClusterDatastoreMOR.getType())) {
					DatastoreCluster tmpDatastoreCluster = replicator.getDatastoreCluster(tmpClusterDatastoreMOR);
					if (tmpDatastoreCluster != null) {
						tmpDatastoreBaseMOR = tmpClusterDatastoreMOR;
						tmpDatastoreBase = tmpDatastoreCluster;
						isDatastoreCluster = true;
					}
				}

				// If the datastore is a datastore cluster and DRS is disabled, set the
				// datastore base to the datastore.
				if (isDatastoreCluster && !tmpDatastoreBase.isDRSEnabled()) {
					tmpDatastoreBase = tmpDatastore;
					tmpDatastoreBaseMOR = tmpDatastoreMOR;
					isDatastoreCluster = false;
				}

				// Skip the excluded datastore clusters
				if (isDatastoreCluster && excludedClusterMORValues != null &&
						excludedClusterMORValues.contains(tmpDatastoreBaseMOR.getValue())) {
					// Skipping still consumes this index, so the round-robin order is unaffected.
					continue;
				}

				// Skip datastores that are not accessible from a host; datastore clusters are not checked.
				if (isDatastoreCluster || isHostAccessible((Datastore)tmpDatastoreBase)) {
					if (tmpDatastoreBase != null) {
						long dsSize = tmpDatastoreBase.getFreeSpace();
						String dsName = tmpDatastoreBase.getName();
						// Free space must be strictly greater than the requirement. A datastore
						// with exactly the required space is rejected.
						if ((datastoreFilter == null || datastoreFilter.isDatastoreAvailable(dsName)) && dsSize > requiredDsSize) {
							if (logger.isLoggable(Level.FINEST)) {
								logger.finest("Datastore passed basic selection criteria: " +
										target.getName()+"/"+dsName+" "+dsIndex+" "+dsSize);
							}

							// Check the linked clone criteria. Avoid this datastore for a linked clone if:
							// 1) it is a datastore cluster and datastore clusters are not supported for the linked clone.
							// 2) it is not accessible from the host of the source VM.
							boolean avoidDatastoreForlinkedClone = false;
							if (linkedCloneSelectionCriteriaEnabled) {
								if (logger.isLoggable(Level.FINEST))
									logger.finest("Linked clone selection criteria enabled.");
								if (linkedCloneAvoidDatastoreClusters && isDatastoreCluster) {
									avoidDatastoreForlinkedClone = true;
									if (logger.isLoggable(Level.FINEST))
										logger.finest("Avoiding datastore cluster for linked clone.");
								} else if (!isDatastoreAccessibleFromHost(vmHostMOR, tmpDatastoreBaseMOR)) {
									avoidDatastoreForlinkedClone = true;
									if (logger.isLoggable(Level.FINEST))
										logger.finest("Avoiding datastore that is not accessible for linked clone.");
								}
							}

							if (isNFSDatastore) {
								// The comparison is strict, so on equal free space the NFS
								// datastore met first in round-robin order is kept.
								if (dsSize > largestNFSDatastoreSize) {
									largestNFSDatastoreSize = dsSize;
									largestNFSDatastoreMOR = tmpDatastoreBaseMOR;
									if (logger.isLoggable(Level.FINEST))
										logger.finest("Largest NFS datastore selected.");
								}
								// The NFS candidate for a linked clone is tracked separately, so
								// an avoided NFS datastore can still be the general fallback.
								if (linkedCloneSelectionCriteriaEnabled && !avoidDatastoreForlinkedClone) {
									if (dsSize > largestLinkedCloneNFSDatastoreSize) {
										largestLinkedCloneNFSDatastoreSize = dsSize;
										largestLinkedCloneNFSDatastoreMOR = tmpDatastoreBaseMOR;
										if (logger.isLoggable(Level.FINEST))
											logger.finest("Largest NFS datastore selected for linked clone.");
									}
								}

							} else {
								if (-1 == firstNonNFSDatastoreIndex) {
									firstNonNFSDatastoreIndex = dsIndex;
									firstNonNFSDatastoreMOR = tmpDatastoreBaseMOR;
									if (logger.isLoggable(Level.FINEST))
										logger.finest("First non-NFS datastore selected.");
								}
								// Without linked-clone criteria, the first suitable non-NFS
								// datastore ends the search. With them, the loop keeps going until
								// it finds a non-NFS datastore that suits the linked clone. The
								// first non-NFS one is still kept as a fallback.
								if (!linkedCloneSelectionCriteriaEnabled) {
									break;
								}
								// Keep searching if this datastore is to be avoided for the linked clone.
								if (!avoidDatastoreForlinkedClone) {
									firstLinkedCloneNonNFSDatastoreIndex = dsIndex;
									firstLinkedCloneNonNFSDatastoreMOR = tmpDatastoreBaseMOR;
									if (logger.isLoggable(Level.FINEST))
										logger.finest("First non-NFS datastore selected for linked clone.");
									break;
								}
							}
						}
					}
				}
			} // End for

			// If selected for linked clone criteria is enabled, then try to use a non-NFS datastore.
			if (linkedCloneSelectionCriteriaEnabled) {
				// The linked-clone order is: first suitable non-NFS datastore, then the largest
				// suitable NFS datastore. If neither exists, the general choices below are used,
				// and the clone may then be downgraded later to not linked.
				if (firstLinkedCloneNonNFSDatastoreMOR != null) {
					selectedDatastoreMOR = firstLinkedCloneNonNFSDatastoreMOR;
					// Only a non-NFS choice moves the round-robin position. An NFS choice is made
					// by largest free space, so the next call starts from the same place.
					targetDatastoreLastUsedIndex.put(target.getId(), Integer.valueOf(firstLinkedCloneNonNFSDatastoreIndex));
				} else if (largestLinkedCloneNFSDatastoreMOR != null) {
					// Otherwise use the largest NFS datastore suitable for the linked clone.
					selectedDatastoreMOR = largestLinkedCloneNFSDatastoreMOR;
				}
			}
			// If no datastore was selected for the linked clone, try to use a non-NFS datastore.
			if (selectedDatastoreMOR == null) {
				if (firstNonNFSDatastoreMOR != null) {
					selectedDatastoreMOR = firstNonNFSDatastoreMOR;
					targetDatastoreLastUsedIndex.put(target.getId(), Integer.valueOf(firstNonNFSDatastoreIndex));
				} else if (largestNFSDatastoreMOR != null) {
					// Use the NFS datastore as a last resort.
					selectedDatastoreMOR = largestNFSDatastoreMOR;
				}
			}
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "selectDatastoreForCloneVM", selectedDatastoreMOR == null ? null : selectedDatastoreMOR.getValue());
		}
		return selectedDatastoreMOR;
	}

	/**
	 * @param vmName Name of the virtual machine we are getting the CPU for
	 * @param vmSpec The specification of the virtual machine being cloned
	 * @param properties Map containing the following property:
	 * - vmware.cpu A String representing the new number of cpus for cloned virtual machine
	 */
	private void configureCpu(String vmName,
            VirtualMachineConfigSpec vmSpec,
            Map<String,String> properties) {
	    
	    // Getting CPU
	    int numCPUs = -1;
	    
	    String numCPUasString = properties.get("vmware.cpu");
	    
	    // The blank check trims, but the parse does not, so a padded value like " 4" is rejected
	    // and the CPU count is left as cloned.
	    if(numCPUasString != null && numCPUasString.trim().length() > 0) {
            try {
                numCPUs = Integer.parseInt(numCPUasString);
            } catch(NumberFormatException e) {
                logger.fine(new StringBuilder()
                        .append("CPU value is not a valid number: ").append(numCPUasString)
                        .toString());
            }
	    }
	    
		// Only a positive count is applied; -1 marks a missing or invalid value.
		if(numCPUs > 0) {
			vmSpec.setNumCPUs(numCPUs);
		} else {
		    logger.fine(new StringBuilder()
                .append("Cannot customize CPU ")
                .append("for virtual machine ").append(vmName)
                .append(". No CPU value entered.")
                .toString()
	        );
		}
	}
	
	/**
	 * @param vmName Name of the virtual machine we are getting the memory for
	 * @param vmSpec The specification of the virtual machine being cloned
	 * @param properties Map containing the following property:
	 * - vmware.memory string representing the size of memory for the cloned virtual machine
	 */
	private void configureMemory(String vmName,
	                            VirtualMachineConfigSpec vmSpec,
	                            Map<String,String> properties) {
		
		long memoryMB = -1;
		
        String memAsString = properties.get("vmware.memory");
		
        // As with CPU, the value is parsed untrimmed, and zero or negative values leave memory as
        // cloned.
        if(memAsString != null && memAsString.trim().length() > 0) {
            try {
                memoryMB = Long.parseLong(memAsString);
            } catch(NumberFormatException e) {
                logger.fine(new StringBuilder()
                        .append("Memory value is not a valid number: ").append(memAsString)
                        .toString());
            }
        }
		
        if(memoryMB > 0) {
			vmSpec.setMemoryMB(memoryMB);
		} else {
		    logger.fine(new StringBuilder()
                .append("Cannot customize the memory ")
		        .append("for virtual machine ").append(vmName)
		        .append(". No memory value entered.")
		        .toString()
		     );
		}

	}
	
    /**
     * @param vmName Name of the virtual machine we are getting the UUID for
     * @param vmSpec The specification of the virtual machine being cloned
     * @param properties Map containing the following property:
     * - UUID The UUID for the cloned virtual machine
     */
    private void configureUUID(String vmName,
                              VirtualMachineConfigSpec vmSpec,
                              Map<String,String> properties) {
        
        String newVMUuid = properties.get("UUID");
        // Only null is skipped, so an empty or malformed UUID string is passed to the spec
        // unchanged.
        if(newVMUuid != null) {
            vmSpec.setUuid(newVMUuid);
        } else {
            logger.fine(new StringBuilder()
                    .append("Cannot customize the UUID ")
                    .append("for virtual machine ").append(vmName)
                    .append(". No UUID value entered.")
                    .toString());
        }
    }

	/**
	 * Method used to configure a VM with respect to vApp settings for that VM.
	 * 
	 * @param vAppConfigInfo A VmConfigInfo object describing the vApp properties associated with this VM.
	 * @param vmConfigSpec A VirtualMachineConfigSpec object that receives the vApp config that should 
	 * 						be set for the cloned VM.
	 * @param map A Map associated with a VM where the key is a ":" separated key that is used 
	 * 					to uniquely identify a VM's property. The key for a VMProperty has the following 
	 * 					form: ClassId, Id, InstanceId. The properties in this map relate to the properties 
	 * 					defined in the VmConfigInfo object. The object passed into this method needs to 
	 * 					be initialized with proper values.
	 */
	private void configureVApp(
			VmConfigInfo vAppConfigInfo, 
			VirtualMachineConfigSpec vmConfigSpec ,
			Map<String, String> map ) {
		
		logger.entering(CLASS_NAME, "configureVApp");
		
		// The level is checked once so the detailed strings are only built when FINEST logging is
		// on.
		final boolean finest = logger.isLoggable(Level.FINEST);
		
		if(vAppConfigInfo != null) {
	
			VmConfigSpec vAppConfigSpec = new VmConfigSpec();
	
			List<VAppPropertyInfo> propertyInfo = vAppConfigInfo.getProperty();
			for(VAppPropertyInfo info : propertyInfo) {
				
				String classId = info.getClassId();
				String id = info.getId();
				String instanceId = info.getInstanceId();
				String type = info.getType();
				Boolean userConfigurable = info.isUserConfigurable();
				
				if(finest) {
				    StringBuilder sb = new StringBuilder(256);
				    sb.append("Processing VAppProperty");
				    sb.append(" classId: ").append(classId);
				    sb.append(" id: ").append(id);
				    sb.append(" instanceId: ").append(instanceId);
				    sb.append(" type: ").append(type);
				    sb.append(" isUserConfigurable: ").append(userConfigurable);
				    
				    logger.finest(sb.toString());
				}
				// A null isUserConfigurable is treated the same as false.
				if(userConfigurable != null && userConfigurable) {
					// Map keys must be built in the same classId, id, instanceId form by
					// VMwarePropertyInfo.getUniqueIdentifier, or no value is found.
					String key = VMwarePropertyInfo.getUniqueIdentifier(classId, id, instanceId);
						
					String value = map.get(key); // get the value for this classId, id, instanceId value in the map
					// When the map has no value, the property keeps its current value but is still
					// sent below as an EDIT. Every user-configurable property therefore ends up in
					// the spec.
					if(value != null) {
						// Boolean.parseBoolean ignores case, so "TRUE" becomes "True". Anything
						// other than "true", such as "yes", becomes "False".
						if("boolean".equals(type)) {
							// boolean values stored in resource property file are "false" or "true" convert
							// to "False" or "True"
							if(Boolean.parseBoolean(value)) {
								value = "True";
							} else {
								value = "False";
							}
						}
						// This changes the VAppPropertyInfo taken from vAppConfigInfo in place,
						// not a copy made here.
						info.setValue(value);
					}
					
					if(finest) {
					    StringBuilder sb = new StringBuilder(128);
					    sb.append("uniqueId: ").append(key);
					    sb.append(" value: ").append(value);
					    
					    logger.finest(sb.toString());
					}
					
					VAppPropertySpec spec = new VAppPropertySpec();
					spec.setInfo(info);
					spec.setOperation(ArrayUpdateOperation.EDIT);
					
					vAppConfigSpec.getProperty().add(spec);
				} else {
					logger.finer(new StringBuilder()
						.append("Property is not user configurable: ")
						.append(info)
						.toString()
					);
				}
			}
			// The vApp spec is attached even when no property was configurable, in which case it
			// carries an empty property list.
			vmConfigSpec.setVAppConfig(vAppConfigSpec);
		} else {
			logger.fine("The VmConfigInfo object is null, can not configure vApp.");
		}
		
		logger.exiting(CLASS_NAME, "configureVApp");
	}

	private void configureName(String vmName, 
       		VirtualMachineConfigSpec vmSpec) {
		vmSpec.setName(vmName);
	}
	
    /**
     * @param crHostMOR reference to the host used to create the NICs
     * @param vmMOR reference to the cloned virtual machine for NIC customization
     * @param vmSpec Cloned virtual machine specification
     * @param custSpec Virtual machine customization specification
     * @param properties Map containing the following properties:
     * - AddNic.numberOfNics number of NICS to add to the cloned virtual machine
     * - AddNic.${individualNicCount}.network the new network for that NIC
     * - AddNic.${individualNicCount}.macaddress the MAC address for that NIC
     * @throws VMWareAPIClientException Thrown on process exception
     */
    private void configureAddNics(ManagedObjectReference crHostMOR,
            ManagedObjectReference vmMOR,
            String vmName, 
            VirtualMachineConfigSpec vmSpec, 
            CustomizationSpec custSpec,
            Map<String,String> properties) throws VMWareAPIClientException {
    
        logger.entering(CLASS_NAME, "configureAddNics");
        
        // Getting AddNic value
        String numberOfNics = properties.get("AddNic.numberOfNics");
        int numberOfNicsToAdd = 0;
        // This value is not trimmed, so " 2" fails to parse and no NICs are added.
        if(numberOfNics != null && numberOfNics.length() > 0) {
            try {
                numberOfNicsToAdd = Integer.valueOf(numberOfNics).intValue();
            } catch(NumberFormatException e) {
                logger.fine(new StringBuilder()
                        .append("Number of NICs to add is not a valid number: ")
                        .append(numberOfNics)
                        .toString());
            }
        }
        
        // Zero, a negative count or an unparsable count adds no NICs.
        if(numberOfNicsToAdd > 0) {
        	
            String adapterPrefix;
            
            VirtualDeviceConfigSpec[] nicSpecs = new VirtualDeviceConfigSpec[numberOfNicsToAdd];
            CustomizationAdapterMapping[] adapterMappings = new CustomizationAdapterMapping[numberOfNicsToAdd];
            
            for(int index = 0; index < numberOfNicsToAdd; index++) {
                // The loop index starts at 0 but property keys start at 1, so index 0 reads
                // "AddNic.1.network" and "AddNic.1.macaddress".
                adapterPrefix = new StringBuilder("AddNic.").append(index + 1).toString();

                String newtorkName = properties.get(adapterPrefix +
            			".network");
                String macAddress = properties.get(adapterPrefix +
            			".macaddress");

                logger.fine(new StringBuilder()
            		.append("Configuring an additional NIC using network ").append(newtorkName)
            		.append(" and MAC address ").append(macAddress)
            		.append(" for virtual machine ").append(vmName)
            		.append(".")
            		.toString());

                // Absent network or MAC properties arrive here as null.
                nicSpecs[index] = createNicSpec(crHostMOR, vmMOR, vmName, newtorkName, macAddress);

                adapterMappings[index] = createAdapterMapping(properties, adapterPrefix);
            }

            // Both lists are filled in the same order, so the i-th adapter mapping goes with the
            // i-th added NIC. Entries are appended to any device changes and NIC settings already
            // present.
            vmSpec.getDeviceChange().addAll(Arrays.asList(nicSpecs));

            custSpec.getNicSettingMap().addAll(Arrays.asList(adapterMappings));

        }
        
        logger.exiting(CLASS_NAME, "configureAddNics");
    }

	/*
	 * Generates the capacity required on the datastore for the virtual machine
	 * and the customizations that have been requested. Specifically the sum of
	 * the sizes of the virtual machine's disks, adjusted by any DiskSize
	 * customizations, plus the size of any disks that are to be added.
	 * 
	 */
	private long getRequiredDatastoreSize(VirtualMachine vm, Customizations customizations) {
		
		// The total is kept in MB until the final conversion. A long holds the byte value for any
		// realistic disk total.
		long requiredDatastoreSize = 0;
		
		String vmName = null;
		
		Map<String,VMWareDisk> vmDiskMap = new HashMap<String, VMWareDisk>();
		
		//
		// Get the sizes of the disks in the VirtualMachine's VMWareDisks
		//
		if(vm != null) {
			vmName = vm.getName();
			logger.finest(new StringBuilder()
				.append("Getting disk sizes for virtual machine ")
				.append(vmName)
				.toString());
			// A null disk list or a null disk entry contributes nothing to the sum.
			List<VMWareDisk> vmwareDisks = vm.getVMWareDisks();
			if(vmwareDisks != null) {
				for(VMWareDisk disk : vmwareDisks) {
					if(disk != null) {
						requiredDatastoreSize += disk.getSizeInMB();
						// Every disk's size goes into the sum, but a duplicate label overwrites
						// the earlier map entry. A DiskSize customization for that label therefore
						// nets out only the last disk's size.
						vmDiskMap.put(disk.getLabel(), disk);
					}
				}
			}
		}
		
		//
		// Now process disk customizations looking DiskSize properties
		//
		if(customizations != null) {
			
			Map<String,String> propertiesMap = customizations.getProperties();
			if(propertiesMap != null) {
				
				// Key order does not matter here, because each key only adds to or subtracts from
				// the running total.
				for(String propertiesKey : propertiesMap.keySet()) {
					
					// Process DiskSize properties
					if(propertiesKey != null && propertiesKey.startsWith("DiskSize.")) {
						
						logger.finest(new StringBuilder()
							.append("Processing disk property ")
							.append(propertiesKey)
							.append(" for virtual machine ")
							.append(vmName)
							.toString());
						
						// The label is whatever follows the "DiskSize." prefix, so "DiskSize.Hard
						// disk 1" gives "Hard disk 1". It must match VMWareDisk.getLabel()
						// exactly, or the full customized size is counted as extra space.
						String diskLabel = propertiesKey.substring("DiskSize.".length());
						String sSize = propertiesMap.get(propertiesKey);
						
						if(diskLabel != null && diskLabel.length() > 0 && sSize != null && sSize.length() > 0) {
							try {
								
								long vmDiskSize = -1;
								// -1 marks a label that names no disk of the source machine. Such
								// a disk is treated as new and is not subtracted.
								VMWareDisk vmDisk = vmDiskMap.get(diskLabel);
								if(vmDisk != null) {
									vmDiskSize = vmDisk.getSizeInMB();
								}
								// A non-numeric size throws here and leaves the total untouched
								// for this key, because the subtraction and addition below are
								// skipped.
								long diskSize = Long.parseLong(sSize);
								
								// If the sizes are the same disk won't be modified so it's size
								// won't count against the datastore.
								if(vmDiskSize != diskSize) {
									logger.finest(new StringBuilder()
										.append("Adjusting virtual machine ")
										.append(vmName)
										.append(" disk size due to customization for ")
										.append(diskLabel)
										.toString());
									// if customization didn't include an existing disk from the source VM
									// we would have a vmDiskSize of -1 that shouldn't be netted out.
									if(vmDiskSize != -1) {
										requiredDatastoreSize -= vmDiskSize;
									}
									
									requiredDatastoreSize += diskSize;
								}
								
							} catch (NumberFormatException e) {
								logger.fine(new StringBuilder()
									.append("Virtual machine ")
									.append(vmName)
									.append(" disk size for ")
									.append(diskLabel)
									.append(" is not a valid number: ")
									.append(sSize)
									.toString());								
							}
						}
					}
				}
				// Now process AddDisks by adding that to the requiredDatastoreSize
				String addDisksList = propertiesMap.get("AddDisks");
				// A missing AddDisks property adds no space.
				if(addDisksList != null) {
					// Each comma-separated entry is parsed on its own and empty entries are
					// skipped. An entry that VirtualDiskOptions rejects is logged and adds
					// nothing, and the other entries still count.
					String[] addDisksOptionsList = addDisksList.split(Character.toString(','));
					for(String addDiskOptions : addDisksOptionsList) {
						if(addDiskOptions != null && !addDiskOptions.isEmpty()) {
							try {
								VirtualDiskOptions virtualDiskOptions = new VirtualDiskOptions(addDiskOptions);
								logger.finest(new StringBuilder()
									.append("Adjusting virtual machine ")
									.append(vmName)
									.append(" disk size due to add disk with options ")
									.append(addDiskOptions)
									.toString());								
								requiredDatastoreSize += virtualDiskOptions.getSizeInMB();
							} catch (Exception e) {
								logger.fine(new StringBuilder()
									.append("Add disk request for virtual machine ")
									.append(vmName)
									.append(" contains invalid disk options: ")
									.append(addDiskOptions)
									.append(" (exception: ")	
									.append(e.getLocalizedMessage())
									.append(")")
									.toString());
							}
						}
					}
				}
				
			}
		}
		// calculate size in bytes vs. MegaBytes
		requiredDatastoreSize = requiredDatastoreSize * 1024 * 1024;
		
		// The total is in bytes at this point, not MB. For example, disks of 2048 MB and 1024 MB
		// give 3072 MB, logged and returned as 3221225472.
		logger.fine(new StringBuilder()
			.append("Virtual machine ")
			.append(vmName)
			.append(" datastore size required: ")
			.append(requiredDatastoreSize)
			.toString());
		
		return requiredDatastoreSize;
	}
	
	private List<Integer> getDiskIdList(ManagedObjectReference vmMor) throws VMWareAPIClientException {
	
		List<Integer> diskIdList = new ArrayList<Integer>();	
			
		List<VirtualDevice> ddDeviceArray = replicator.getVmMorVirtualDevices(vmMor);
		// A null or empty device list yields an empty id list, not null.
		if ( ddDeviceArray != null && ddDeviceArray.size() > 0 ) {
			for ( DynamicData curDynamicData : ddDeviceArray ) {
				if ( curDynamicData != null &&
					 curDynamicData instanceof VirtualDisk) {						 
					// Device keys are collected, not unit numbers or labels.
					diskIdList.add( new Integer( ((VirtualDisk)curDynamicData).getKey() ) );
				}
			}
		}
			
		return diskIdList;

	}
	
	private List<Integer> getIndependentDiskIdList(ManagedObjectReference vmMor) throws VMWareAPIClientException {
		
		List<Integer> independentDiskIdList = new ArrayList<Integer>();
		
		List<VirtualDevice> ddDeviceArray = replicator.getVmMorVirtualDevices(vmMor);
		if ( ddDeviceArray != null && ddDeviceArray.size() > 0 ) {
			for ( DynamicData curDynamicData : ddDeviceArray ) {
				if ( curDynamicData instanceof VirtualDisk ) {
					VirtualDisk disk = (VirtualDisk)curDynamicData;
					VirtualDeviceBackingInfo vdBacking = disk.getBacking();
					
					String diskMode=null;
					if (vdBacking instanceof VirtualDiskFlatVer2BackingInfo) {	
						diskMode = ((VirtualDiskFlatVer2BackingInfo)vdBacking).getDiskMode();
					} else if (vdBacking instanceof VirtualDiskFlatVer1BackingInfo) {
						diskMode = ((VirtualDiskFlatVer1BackingInfo)vdBacking).getDiskMode();
					} else if (vdBacking instanceof VirtualDiskRawDiskMappingVer1BackingInfo) {
						diskMode = ((VirtualDiskRawDiskMappingVer1BackingInfo)vdBacking).getDiskMode();
					} else if (vdBacking instanceof VirtualDiskSparseVer1BackingInfo) {
						diskMode = ((VirtualDiskSparseVer1BackingInfo)vdBacking).getDiskMode();
					} else if (vdBacking instanceof VirtualDiskSparseVer2BackingInfo) {
						diskMode = ((VirtualDiskSparseVer2BackingInfo)vdBacking).getDiskMode();
					}
					
					// Only the two independent modes are counted. A backing type not listed above
					// leaves diskMode null, so that disk is excluded.
					if (VirtualDiskMode.INDEPENDENT_NONPERSISTENT.value().equals(diskMode)||
						VirtualDiskMode.INDEPENDENT_PERSISTENT.value().equals(diskMode)) {						
						independentDiskIdList.add( new Integer( ((VirtualDisk)curDynamicData).getKey() ) );
					}
				}
			}
		}
		
		return independentDiskIdList;
	}

	/*
	 * Destroys the virtual machine specified by vmMOR.
	 * 
	 */
	private void destroyVirtualMachine(ManagedObjectReference vmMOR) throws VMWareAPIClientException {
		
		//include for faults
		String vmMorName = replicator.getMorName(vmMOR);
		
		try {
			Object powerState = replicator.getVmMorPowerState(vmMOR);			
			// Only a powered-on machine is powered off first. Any other state goes straight to
			// destroyTask.
			if(powerState != null && powerState instanceof VirtualMachinePowerState) {
				if(powerState == VirtualMachinePowerState.POWERED_ON) {
					powerOffVirtualMachine(vmMOR);
				}
			}

			// Delete the user-data iso that belongs to the virtual machine.
			try {
				// The UUID must be read while the machine still exists, so the ISO cleanup runs
				// before destroyTask is called.
				String vmUuid = replicator.getVmMorUuid(vmMOR); 
				// The ISO name is derived from the UUID: a UUID of "abc" gives
				// "sce-user-data_abc.iso".
				String userDataIso = new StringBuilder().append("sce-user-data_").append(vmUuid).append(".iso").toString();
				deleteVMUserData(vmUuid, userDataIso);
			} catch(Exception e) {
				// The above is a best effort attempt to delete a preexisting iso
				// so no need to stop the delete of the virtual machine if we
				// encounter a problem here just log it.
				logger.log(Level.WARNING, e.getLocalizedMessage(), e);
			}
						
			// Call the Destroy_Task on the VM
			ServerConnection sc = replicator.getServerConnection();
			ManagedObjectReference taskMOR = sc.getService().destroyTask(vmMOR);

			if(taskMOR != null) {
				// A null TaskInfo skips the error check, so only an explicit ERROR state raises an
				// exception here.
				TaskInfo taskInfo =	VMWareAPIClientUtils.waitForTask(replicator, taskMOR, Constants.DELETE_OPERATION, 
						 Constants.DELETE_TIMEOUT_PROPERTY, Constants.DEFAULT_DELETE_TIMEOUT_IN_MINUTES);
			
				if(taskInfo != null) {
					if(taskInfo.getState() == TaskInfoState.ERROR) {
						LocalizedMethodFault mf = taskInfo.getError();
						
						VMWareAPIClientException ve = new VMWareAPIClientException(
								MESSAGES, "exception.destroyvm.failure.has.occurred",
								mf != null ? mf.getLocalizedMessage() : "null", vmMorName);
						
						logger.throwing(CLASS_NAME, "destroyVirtualMachine", ve);
						throw ve;
					} 
				}
			}
		} catch (RuntimeFaultFaultMsg e) {			
			// Each fault type is wrapped with its own message key and the machine name read before
			// the call.
			String message = e.getLocalizedMessage();
			
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, 
					"exception.runtime.fault.destroy.error", vmMorName, message);
			logger.throwing(CLASS_NAME, "destroyVirtualMachine", ve);
			throw ve;
		} catch (VimFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, 
				"exception.vim.fault.destroy.error", vmMorName, message);
			
			logger.throwing(CLASS_NAME, "destroyVirtualMachine", ve);
			throw ve;
		} catch (SOAPFaultException e) {
			// SOAP faults are handed to the shared handler rather than wrapped here.
			VMWareAPIClientUtils.processSOAPFaultException(e,CLASS_NAME, "destroyVirtualMachine");
		}	
	}
	
	/**
	 * Given the uuid, destroys the virtual machine associated with this uuid.
	 * 
	 * @param uuid The UUID of the virtual machine being destroyed.
	 */
	@Override
	public void destroyVirtualMachine(String uuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "destroyVirtualMachine", uuid);

		// A null UUID is reported through processIllegalArgumentException before any lookup is
		// attempted.
		if(uuid == null) {
			processIllegalArgumentException(
				"destroyVirtualMachine", 
				MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}
		
		// get the existing VM
		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
		
		destroyVirtualMachine(vmMOR);
		
		logger.exiting(CLASS_NAME, "destroyVirtualMachine");
	}

	private void powerOnVirtualMachine(ManagedObjectReference vmMOR) throws VMWareAPIClientException {
		// Defaults are 2 attempts and 30000 ms between them. The long property is cast to int.
		int powerOnAttempts = (int) VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.POWERON_RETRY_ATTEMPTS_PROPERTY, Constants.MAX_POWERON_ATTEMPTS);
		long powerOnRetryDelay = VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.POWERON_RETRY_DELAY_PROPERTY, Constants.POWERON_RETRY_DELAY_IN_MILLISECONDS);

		logger.finest("Power on attempts: " + powerOnAttempts);
		logger.finest("Power on retry delay: " + powerOnRetryDelay);

		// Only zero is raised to one. A negative setting skips the loop, so no power-on request is
		// sent.
		if (powerOnAttempts == 0) {
			powerOnAttempts = 1; // always attempt at least once to power on the target system
		}

		String vmMorName = replicator.getMorName(vmMOR);
		VirtualMachinePowerState powerState = replicator.getVmMorPowerState(vmMOR);

		// Only POWERED_OFF or SUSPENDED proceed. Any other state, including null, is logged and
		// the method returns without an error.
		if (powerState == VirtualMachinePowerState.POWERED_OFF || powerState == VirtualMachinePowerState.SUSPENDED) {
			try {
				for (int attempts = 0; attempts < powerOnAttempts; attempts++) {
					ServerConnection sc = replicator.getServerConnection();
					ManagedObjectReference taskMOR = sc.getService().powerOnVMTask(vmMOR, null);

					// With no task reference there is nothing to wait on, so the code goes
					// straight to polling. If every attempt ends this way without the VM coming
					// on, the method returns without an error.
					if (taskMOR != null) {
						TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(replicator, taskMOR, Constants.START_OPERATION, Constants.START_TIMEOUT_PROPERTY, Constants.DEFAULT_START_TIMEOUT_IN_MINUTES);

						// A null TaskInfo counts as success, like any state other than ERROR. It
						// ends the loop without polling the power state.
						if (taskInfo == null || taskInfo.getState() != TaskInfoState.ERROR) { // task info state was not an error
							break;
						}

						// An ERROR on the last attempt throws. On earlier attempts it falls
						// through to the wait, and the loop then issues a new power-on task.
						if ((attempts + 1) >= powerOnAttempts) { // maximum number of power on attempts have been tried
							LocalizedMethodFault mf = taskInfo.getError();

							// The literal "null" fills the message when the task reports no fault.
							VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.poweronvm.failure.has.occurred",
									mf != null ? mf.getLocalizedMessage() : "null", vmMorName);

							logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
							throw ve;
						}
					}

					// Wait before attempting to retry power on...
					long slept = 0L;

					// An interrupt ends the wait and the retry loop, and the interrupt flag is
					// set again for the caller.
					try {
						if (logger.isLoggable(Level.FINEST)) {
							StringBuilder msg = new StringBuilder();

							msg.append("A virtual machine power on attempt failed for ");
							msg.append(vmMorName);
							msg.append(". Waiting ");
							// Integer division, so a delay of 2500 ms is logged as 2 seconds.
							msg.append(powerOnRetryDelay / 1000L);
							msg.append(" seconds before retrying...");

							logger.finest(msg.toString());
						}

						// The state is read before the first sleep, so a VM that is already on
						// skips the wait.
						powerState = replicator.getVmMorPowerState(vmMOR);

						// The wait is sliced into polls of at most one second, so a VM that comes
						// up early ends it at once. For example, a delay of 2500 ms sleeps 1000,
						// 1000, then 500.
						while (slept < powerOnRetryDelay && powerState != VirtualMachinePowerState.POWERED_ON) {
							long increment;

							if ((powerOnRetryDelay - slept) > 1000L) {
								increment = 1000L;
							} else {
								// The last slice is the remainder, so the total sleep never
								// exceeds the configured delay.
								increment = (powerOnRetryDelay - slept);
							}

							Thread.sleep(increment);

							slept += increment;
							powerState = replicator.getVmMorPowerState(vmMOR);
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}

					// Only POWERED_ON ends the loop here. Any other state sends another power-on
					// task on the next attempt.
					if (powerState == VirtualMachinePowerState.POWERED_ON) { // virtual machine power state is now powered on
						logger.finest("After " + slept + " milliseconds, the virtual machine powerState for " + vmMorName + " is now poweredOn.");

						break;
					} else {
						// Virtual machine power state is not powered on, so attempt to power on again...
						logger.finest("Attempting to power on virtual machine " + vmMorName + " again...");
					}
				}
			} catch (FileFaultFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.file.fault.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (InsufficientResourcesFaultFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.insufficient.resources.fault.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (InvalidStateFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.invalid.state.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (RuntimeFaultFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (TaskInProgressFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (VmConfigFaultFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.vm.config.fault.poweron.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOnVirtualMachine", ve);
				throw ve;
			} catch (SOAPFaultException e) {
				VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "powerOnVirtualMachine");
			}
		} else { // the power state of the VM was not appropriate for powering on the system
			logger.fine("Unable to power on  " + vmMorName + " the power state is incorrect " + powerState);
		}
	}

	@Override
	public void powerOnVirtualMachine(String uuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "powerOnVirtualMachine", uuid);

		// A null uuid is reported before any lookup against the server.
		if (uuid == null) {
			processIllegalArgumentException("powerOnVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

		powerOnVirtualMachine(vmMOR);

		logger.exiting(CLASS_NAME, "powerOnVirtualMachine");
	}

	private void powerOffVirtualMachine(ManagedObjectReference vmMOR) throws VMWareAPIClientException {
		// Defaults are 5 attempts and 60000 ms between them. The long property is cast to int.
		int powerOffAttempts = (int) VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.POWEROFF_RETRY_ATTEMPTS_PROPERTY, Constants.MAX_POWEROFF_ATTEMPTS);
		long powerOffRetryDelay = VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.POWEROFF_RETRY_DELAY_PROPERTY, Constants.POWEROFF_RETRY_DELAY_IN_MILLISECONDS);

		logger.finest("Power off attempts: " + powerOffAttempts);
		logger.finest("Power off retry delay: " + powerOffRetryDelay);

		if (powerOffAttempts == 0) {
			powerOffAttempts = 1; // always attempt at least once to power off the target system
		}

		String vmMorName = replicator.getMorName(vmMOR);
		VirtualMachinePowerState powerState = replicator.getVmMorPowerState(vmMOR);

		// A hard power-off is sent only from POWERED_ON. Other states are logged and skipped
		// without an error.
		if (powerState == VirtualMachinePowerState.POWERED_ON) {
			try {
				for (int attempts = 0; attempts < powerOffAttempts; attempts++) {
					ServerConnection sc = replicator.getServerConnection();
					ManagedObjectReference taskMOR = sc.getService().powerOffVMTask(vmMOR);

					if (taskMOR != null) {
						TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(replicator, taskMOR, Constants.STOP_OPERATION, Constants.STOP_TIMEOUT_PROPERTY, Constants.DEFAULT_STOP_TIMEOUT_IN_MINUTES);

						// As with power-on, a null TaskInfo is treated as success and skips the
						// state polling.
						if (taskInfo == null || taskInfo.getState() != TaskInfoState.ERROR) { // task info state was not an error
							break;
						}

						if ((attempts + 1) >= powerOffAttempts) { // maximum number of power off attempts have been tried
							LocalizedMethodFault mf = taskInfo.getError();

							VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.poweroffvm.failure.has.occurred",
									mf != null ? mf.getLocalizedMessage() : "null", vmMorName);

							logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
							throw ve;
						}
					}

					// Wait before attempting to retry power off...
					long slept = 0L;

					try {
						if (logger.isLoggable(Level.FINEST)) {
							StringBuilder msg = new StringBuilder();

							msg.append("A virtual machine power off attempt failed for ");
							msg.append(vmMorName);
							msg.append(". Waiting ");
							msg.append(powerOffRetryDelay / 1000L);
							msg.append(" seconds before retrying...");

							logger.finest(msg.toString());
						}

						powerState = replicator.getVmMorPowerState(vmMOR);

						// Polling stops as soon as the VM leaves POWERED_ON. The check below only
						// accepts POWERED_OFF, so any other state leads to another power-off
						// attempt.
						while (slept < powerOffRetryDelay && powerState == VirtualMachinePowerState.POWERED_ON) {
							long increment;

							if ((powerOffRetryDelay - slept) > 1000L) {
								increment = 1000L;
							} else {
								increment = (powerOffRetryDelay - slept);
							}

							Thread.sleep(increment);

							slept += increment;
							powerState = replicator.getVmMorPowerState(vmMOR);
						}
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
						break;
					}

					if (powerState == VirtualMachinePowerState.POWERED_OFF) { // virtual machine power state is now powered off
						logger.finest("After " + slept + " milliseconds, the virtual machine powerState for " + vmMorName + " is now poweredOff.");

						break;
					} else {
						// Virtual machine power state is not powered off, so attempt to power off again...
						logger.finest("Attempting to power off virtual machine " + vmMorName + " again...");
					}
				}
			} catch (InvalidStateFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.invalid.state.poweroff.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
				throw ve;
			} catch (RuntimeFaultFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.poweroff.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
				throw ve;
			} catch (TaskInProgressFaultMsg e) {
				String message = e.getLocalizedMessage();

				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.poweroff.error", vmMorName, message);
				logger.throwing(CLASS_NAME, "powerOffVirtualMachine", ve);
				throw ve;
			} catch (SOAPFaultException e) {
				VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "powerOffVirtualMachine");
			}
		} else { // the power state of the VM was not appropriate for powering off the system
			logger.fine("Unable to power off  " + vmMorName + " the power state is incorrect " + powerState);
		}
	}

	@Override
	public void powerOffVirtualMachine(String uuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "powerOffVirtualMachine", uuid);

		if (uuid == null) {
			processIllegalArgumentException("powerOffVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		// Order matters: the guest is asked to shut down first. If that works, the VM is no longer
		// POWERED_ON, so the hard power-off below only logs that the state is wrong and returns.
		shutdownVirtualMachine(uuid);

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

		powerOffVirtualMachine(vmMOR);

		logger.exiting(CLASS_NAME, "powerOffVirtualMachine");
	}

	/**
	 * Best-effort guest shutdown. It runs only when VMware Tools is installed and the VM is
	 * POWERED_ON. Faults are logged as warnings and not rethrown, so the caller still goes on to
	 * the hard power-off.
	 */
	private void shutdownVirtualMachine(String uuid) throws VMWareAPIClientException {
		long shutdownDelay = VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.SHUTDOWN_DELAY_PROPERTY, Constants.SHUTDOWN_DELAY_IN_MILLISECONDS);

		logger.finest("Shutdown delay: " + shutdownDelay);

		VirtualMachine vm = replicator.getVirtualMachine(uuid);

		if (vm != null && VMWareAPIClientUtils.isVMwareToolsInstalled(vm.getToolsVersionStatus())) {
			ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
			String vmMorName = replicator.getMorName(vmMOR);
			VirtualMachinePowerState powerState = replicator.getVmMorPowerState(vmMOR);

			if (powerState != null && powerState == VirtualMachinePowerState.POWERED_ON) {
				ServerConnection sc = replicator.getServerConnection();

				// A delay of zero or less turns guest shutdown off entirely, not just the wait
				// after it.
				if (shutdownDelay > 0L) {
					try {
						logger.fine("Attempting to shutdown guest vm " + vmMorName);

						sc.getService().shutdownGuest(vmMOR);

						// Wait after issuing a shutdown command
						long slept = 0L;

						try {
							if (logger.isLoggable(Level.FINEST)) {
								StringBuilder msg = new StringBuilder();

								msg.append("A virtual machine shutdown request has been issued for ");
								msg.append(vmMorName);
								msg.append(". Waiting ");
								msg.append(shutdownDelay / 1000L);
								msg.append(" seconds before continuing...");

								logger.finest(msg.toString());
							}

							powerState = replicator.getVmMorPowerState(vmMOR);

							// Waits up to shutdownDelay, 90000 ms by default, for the guest to
							// leave POWERED_ON. Polling is sliced into steps of at most one
							// second.
							while (slept < shutdownDelay && powerState != null && powerState == VirtualMachinePowerState.POWERED_ON) {
								long increment;

								if ((shutdownDelay - slept) > 1000L) {
									increment = 1000L;
								} else {
									increment = (shutdownDelay - slept);
								}

								Thread.sleep(increment);

								slept += increment;
								powerState = replicator.getVmMorPowerState(vmMOR);
							}
						} catch (InterruptedException e) {
							// do nothing
						}

						logger.fine("Slept " + slept + " milliseconds after shutdown.");
					} catch (InvalidStateFaultMsg isfm) {
						// Guest shutdown faults are only warnings here, because the hard power-off
						// that follows is the real guarantee.
						String message = isfm.getLocalizedMessage();
						logger.warning(message);
					} catch (TaskInProgressFaultMsg tipfm) {
						String message = tipfm.getLocalizedMessage();
						logger.warning(message);
					} catch (ToolsUnavailableFaultMsg tufm) {
						String message = tufm.getLocalizedMessage();
						logger.warning(message);
					} catch (RuntimeFaultFaultMsg rffm) {
						String message = rffm.getLocalizedMessage();
						logger.warning(message);
					} catch (SOAPFaultException e) {
						VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "shutdownVirtualMachine");
					}
				}
			} else { // the power state of the vm was not appropriate for shutting down the system
				logger.fine("Unable to shutdown " + vmMorName + " the power state is incorrect " + powerState);
			}
		} else {// the VMWare tools on the target system are not installed
			logger.fine("Unable to shutdown " + uuid + " VMware tools is not installed on guest.");
		}
	}

	/**
	 * Rename is tried once, with no retry. It throws only when the task ends in ERROR. A null task
	 * reference or a null TaskInfo returns quietly.
	 */
	private void renameVirtualMachine(ManagedObjectReference vmMOR, String newName) throws VMWareAPIClientException {
		String vmMorName = replicator.getMorName(vmMOR);

		try {
			ServerConnection sc = replicator.getServerConnection();
			ManagedObjectReference taskMOR = sc.getService().renameTask(vmMOR, newName);

			if (taskMOR != null) {
				TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(replicator, taskMOR, Constants.RENAME_OPERATION, Constants.RENAME_TIMEOUT_PROPERTY, Constants.DEFAULT_RENAME_TIMEOUT_IN_MINUTES);

				if (taskInfo != null && taskInfo.getState() == TaskInfoState.ERROR) {
					LocalizedMethodFault mf = taskInfo.getError();

					VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.rename.error", vmMorName, newName,
							mf != null ? mf.getLocalizedMessage() : "null");

					logger.throwing(CLASS_NAME, "renameVirtualMachine", ve);
					throw ve;
				}
			}
		} catch (DuplicateNameFaultMsg e) {
			String message = e.getLocalizedMessage();

			// All three fault types map to the same message key and differ only in the fault text
			// passed along.
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.rename.error", vmMorName, newName, message);
			logger.throwing(CLASS_NAME, "renameVirtualMachine", ve);
			throw ve;
		} catch (InvalidNameFaultMsg e) {
			String message = e.getLocalizedMessage();

			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.rename.error", vmMorName, newName, message);
			logger.throwing(CLASS_NAME, "renameVirtualMachine", ve);
			throw ve;
		} catch (RuntimeFaultFaultMsg e) {
			String message = e.getLocalizedMessage();

			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.rename.error", vmMorName, newName, message);
			logger.throwing(CLASS_NAME, "renameVirtualMachine", ve);
			throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "renameVirtualMachine");
		}
	}

	@Override
	public void renameVirtualMachine(String uuid, String newName) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "renameVirtualMachine", uuid);

		if (uuid == null) {
			processIllegalArgumentException("renameVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		// newName is checked here because the private overload passes it straight to renameTask.
		if (newName == null) {
			processIllegalArgumentException("renameVirtualMachine", MESSAGES.getString("log.severe.virtual.machine.name.is.null"));
		}

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

		renameVirtualMachine(vmMOR, newName);

		logger.exiting(CLASS_NAME, "renameVirtualMachine");
	}

	// Suspend a virtual machine.
	//
	// @param vmMOR The ManagedObjectReference object of the virtual machine
	// to be suspended.
	private void suspendVirtualMachine(ManagedObjectReference vmMOR)
			throws VMWareAPIClientException {
		String vmMorName = replicator.getMorName(vmMOR);

		// Only a VirtualMachinePowerState value is acted on. Any other result, including null,
		// returns without contacting the server, as does a machine already suspended.
		Object powerState = replicator.getVmMorPowerState(vmMOR);
		// Nothing to do if the power state is unknown or already suspended
		if (!(powerState instanceof VirtualMachinePowerState)
				|| powerState == VirtualMachinePowerState.SUSPENDED) {
			return;
		}
		try {
			ServerConnection sc = replicator.getServerConnection();
			ManagedObjectReference taskMOR = sc.getService().suspendVMTask(
					vmMOR);

			if (taskMOR != null) {
				// The wait is labelled "Suspend". Its timeout is named by a minutes property key,
				// with 240 passed alongside it.
				TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(
						replicator, taskMOR, Constants.SUSPEND_OPERATION,
						Constants.SUSPEND_TIMEOUT_PROPERTY, Constants.DEFAULT_SUSPEND_TIMEOUT_IN_MINUTES);

				if (taskInfo != null) {
					if (taskInfo.getState() == TaskInfoState.ERROR) {
						LocalizedMethodFault mf = taskInfo.getError();
						VMWareAPIClientException ve = new VMWareAPIClientException(
								MESSAGES,
								"exception.suspendvm.failure.has.occurred",
								((mf != null) ? mf.getLocalizedMessage() : "null"), vmMorName);
						logger.throwing(CLASS_NAME, "suspendVirtualMachine", ve);
						throw ve;
					}
				}
			}

			// The power state is read again after the task because a null task reference or a null
			// task result skips the error check above. This reread is the only confirmation that
			// the suspend took effect. If the state is no longer a VirtualMachinePowerState, no
			// exception is thrown and the method returns normally.
			powerState = replicator.getVmMorPowerState(vmMOR);
			if (powerState instanceof VirtualMachinePowerState) {
				if (powerState != VirtualMachinePowerState.SUSPENDED) {
					VMWareAPIClientException ve = new VMWareAPIClientException(
							MESSAGES,
							"exception.suspendvm.failure.has.occurred",
							"The virtual machine powerState for " + vmMorName
									+ " isn't suspended.", vmMorName);
					logger.throwing(CLASS_NAME, "suspendVirtualMachine", ve);
					throw ve;
				} else {
					logger.finest("The virtual machine powerState for "
							+ vmMorName + " is now suspended.");
				}
			}
		} catch (InvalidStateFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.invalid.state.suspend.error",
					vmMorName, message);
			logger.throwing(CLASS_NAME, "suspendVirtualMachine", ve);
			throw ve;
		} catch (RuntimeFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.runtime.fault.suspend.error",
					vmMorName, message);
			logger.throwing(CLASS_NAME, "suspendVirtualMachine", ve);
			throw ve;
		} catch (TaskInProgressFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.task.in.progress.suspend.error",
					vmMorName, message);
			logger.throwing(CLASS_NAME, "suspendVirtualMachine", ve);
			throw ve;
		} catch (SOAPFaultException e) {
			// No exception is built here. Whatever processSOAPFaultException does, control leaves
			// the method after it returns.
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME,
					"suspendVirtualMachine");
		}
	}

	// Suspend a virtual machine.
	//
	// @param uuid The virtual machine's UUID.
	@Override
	public void suspendVirtualMachine(String uuid)
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "suspendVirtualMachine", uuid);

		// Validate parameters
		if (uuid == null) {
			processIllegalArgumentException("suspendVirtualMachine",
					MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		// The private overload does the power-state checks and waits. This method only resolves
		// the UUID to a managed object reference.
		ManagedObjectReference vmMOR = replicator
				.getVmMorByUuid(uuid);
		
		suspendVirtualMachine(vmMOR);
		logger.exiting(CLASS_NAME, "suspendVirtualMachine");
		return;
	}

	// Resume a virtual machine.
	//
	// @param vmMOR The ManagedObjectReference object of the virtual machine
	// to be resumed.
	private void resumeVirtualMachine(ManagedObjectReference vmMOR)
			throws VMWareAPIClientException {
		String vmMorName = replicator.getMorName(vmMOR);

		Object powerState = replicator.getVmMorPowerState(vmMOR);
		// Nothing to do if the power state is unknown or already powered on
		if (!(powerState instanceof VirtualMachinePowerState)
				|| powerState == VirtualMachinePowerState.POWERED_ON) {
			return;
		}
		try {
			ServerConnection sc = replicator.getServerConnection();
			// Resuming is done by powering on, with null passed as the host argument. This call is
			// also reached for a powered-off machine, since only POWERED_ON and non-enum states
			// return early.
			ManagedObjectReference taskMOR = sc.getService().powerOnVMTask(
					vmMOR, null);
			if (taskMOR != null) {
				TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask(
						replicator, taskMOR, Constants.RESUME_OPERATION,
						Constants.RESUME_TIMEOUT_PROPERTY, Constants.DEFAULT_RESUME_TIMEOUT_IN_MINUTES);

				if (taskInfo != null) {
					if (taskInfo.getState() == TaskInfoState.ERROR) {
						LocalizedMethodFault mf = taskInfo.getError();
						VMWareAPIClientException ve = new VMWareAPIClientException(
								MESSAGES,
								"exception.resumevm.failure.has.occurred",
								((mf != null) ? mf.getLocalizedMessage() : "null"), vmMorName);
						logger.throwing(CLASS_NAME, "resumeVirtualMachine", ve);
						throw ve;
					}
				}
			}

			// The power state is reread for the same reason as in suspend. A state that is not a
			// VirtualMachinePowerState ends the method without an exception.
			powerState = replicator.getVmMorPowerState(vmMOR);
			if (powerState instanceof VirtualMachinePowerState) {
				if (powerState != VirtualMachinePowerState.POWERED_ON) {
					VMWareAPIClientException ve = new VMWareAPIClientException(
							MESSAGES, "exception.resumevm.failure.has.occurred",
							"The virtual machine powerState for " + vmMorName
									+ " isn't resumed.", vmMorName);
					logger.throwing(CLASS_NAME, "resumeVirtualMachine", ve);
					throw ve;
				} else {
					logger.finest("The virtual machine powerState for "
							+ vmMorName + " is now resumed.");
				}
			}
		} catch (InvalidStateFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.invalid.state.resume.error", vmMorName,
					message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", ve);
			throw ve;
		} catch (RuntimeFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.runtime.fault.resume.error", vmMorName,
					message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", ve);
			throw ve;
		} catch (TaskInProgressFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.task.in.progress.resume.error",
					vmMorName, message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", ve);
			throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME,
					"resumeVirtualMachine");
		} catch (FileFaultFaultMsg e) {
			// File, insufficient-resource and VM configuration faults from power-on all reuse the
			// runtime fault resume message key.
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.runtime.fault.resume.error", vmMorName,
					message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", e);
			throw ve;
		} catch (InsufficientResourcesFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.runtime.fault.resume.error", vmMorName,
					message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", e);
			throw ve;
		} catch (VmConfigFaultFaultMsg e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve = new VMWareAPIClientException(e,
					MESSAGES, "exception.runtime.fault.resume.error", vmMorName,
					message);
			logger.throwing(CLASS_NAME, "resumeVirtualMachine", e);
			throw ve;
		}
	}

	// Resume a virtual machine.
	//
	// @param uuid The virtual machine's UUID.
	@Override
	public void resumeVirtualMachine(String uuid)
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "resumeVirtualMachine", uuid);

		// Validate parameters
		if (uuid == null) {
			processIllegalArgumentException("resumeVirtualMachine",
					MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		// The private overload does the power-state checks and waits. This method only resolves
		// the UUID to a managed object reference.
		ManagedObjectReference vmMOR = replicator
				.getVmMorByUuid(uuid);
		
		resumeVirtualMachine(vmMOR);
		logger.exiting(CLASS_NAME, "resumeVirtualMachine");
		return;
	}

	// Get the resource pool to which the virtual machine belongs.
	//
	// @param vmUuid The virtual machine's UUID.
	//
	// @return The resource pool to which the virtual machine belongs.
	public ResourcePool getResourcePoolOfVirtualMachine(String vmUuid)
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getResourecePoolOfVirtualMachine", vmUuid);

		// Validate parameters
		if (vmUuid == null) {
			processIllegalArgumentException(
					"getResourecePoolOfVirtualMachine",
					MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		ResourcePool pool = null;

		try {
			ManagedObjectReference vmMOR = replicator
					.getVmMorByUuid(vmUuid);

			// A virtual machine with no resource pool reference yields null rather than an
			// exception.
			ManagedObjectReference poolMOR = replicator.getMorResourcePool(vmMOR);
			
			if (poolMOR != null) {
				pool = getResourcePool(poolMOR.getValue());
			}

		} catch (VMWareAPIClientException e) {
			logger.finest("Error getting resourece pool for virtual machine with id "
					+ vmUuid
					+ ". Error: "
					+ e.getLocalizedMessage()
					+ ", detailed message: "
					+ e.getDetailedMessage(Locale.getDefault()));
		}
		logger.exiting(CLASS_NAME, "getResourecePoolOfVirtualMachine", pool);
		return pool;
	}

	// Get information about a host.
	//
	// @param hostId The host's ID.
	//
	// @return Information about the host.
	@Override
	public Host getHost(String hostId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHost", hostId);

		// Validate parameters
		if (hostId == null) {
			processIllegalArgumentException("getHost",
					MESSAGES.getString("log.severe.host.identifier.is.null"));
		}
		Host host = replicator.getHost(hostId);
		logger.exiting(CLASS_NAME, "getHost", host);
		return host;
	}

	// Get information about the virtual machine.
	//
	// @param uuid The virtual machine's UUID.
	//
	// @return The virtual machine, or null if the virtual machine with
	// the UUID can't be retrieved.
	@Override
	public VirtualMachine getVirtualMachine(String uuid)
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getVirtualMachine", uuid);

		// Validate parameters
		if (uuid == null) {
			processIllegalArgumentException("getVirtualMachine",
					MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		VirtualMachine vm = null;

		try {
			vm = replicator.getVirtualMachine(uuid);

		} catch (VMWareAPIClientException e) {
			logger.finest("Error getting virtual machine with id " + uuid
					+ ". Error: " + e.getLocalizedMessage()
					+ ", detailed message: "
					+ e.getDetailedMessage(Locale.getDefault()));
		}
		logger.exiting(CLASS_NAME, "getVirtualMachine", vm);
		return vm;
	}

	// Is VMware Tools installed for this virtual machine?
	//
	// @param uuid The virtual machine's UUID.
	//
	// @return true if VMware Tools are installed for this virtual machine;
	//         otherwise false.
	@Override
	public boolean isVMwareToolsInstalled(String uuid)
			throws VMWareAPIClientException {
		// The Tools check uses the tools version status of the machine returned by
		// getVirtualMachine.
		return VMWareAPIClientUtils.isVMwareToolsInstalled(
				getVirtualMachine(uuid).getToolsVersionStatus());
	}

	// Get all resource pools.
	//
	// @return All resource pools.
	@Override
	public List<ResourcePool> getResourcePools() throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getResourcePools");

		List<ResourcePool> pools = replicator.getResourcePools();
		// Only the list size is logged on exit, not the pools themselves.
		logger.exiting(CLASS_NAME, "getResourcePools", pools.size());
		return pools;
	}

	// Get information about a resource pool.
	//
	// @param poolId The resource pool's ID.
	//
	// @return Information about the resource pool.
	@Override
	public ResourcePool getResourcePool(String poolId)
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getResourcePool", poolId);

		// Validate parameters
		if (poolId == null) {
			processIllegalArgumentException("getResourcePool",
					MESSAGES.getString("log.severe.resource.pool.identifier.is.null"));
		}

		ResourcePool pool = null;

		try {
			pool = replicator.getResourcePool(poolId);

		} catch (VMWareAPIClientException e) {
			logger.finest("Error getting resource pool with id " + poolId
					+ ". Error: " + e.getLocalizedMessage()
					+ ", detailed message: "
					+ e.getDetailedMessage(Locale.getDefault()));
		}
		logger.exiting(CLASS_NAME, "getResourcePool", pool);
		return pool;
	}

	// Get the clusters.
	//
	// @return The clusters.
	@Override
	public List<Cluster> getClusters() throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getClusters");

		List<Cluster> clusters = replicator.getClusters();
		// Only the list size is logged on exit, not the clusters themselves.
		logger.exiting(CLASS_NAME, "getClusters", clusters.size());
		return clusters;
	}

	// Get information about a cluster.
	//
	// @param clusterId The cluster's ID.
	//
	// @return Information about the cluster.
	@Override
	public Cluster getCluster(String clusterId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getCluster", clusterId);

		// Validate parameters
		if (clusterId == null) {
			processIllegalArgumentException("getCluster",
					MESSAGES.getString("log.severe.cluster.identifier.is.null"));
		}

		Cluster cluster = null;

		try {
			cluster = replicator.getCluster(clusterId);

		} catch (VMWareAPIClientException e) {
			logger.finest("Error getting cluster with id " + clusterId
					+ ". Error: " + e.getLocalizedMessage()
					+ ", detailed message: "
					+ e.getDetailedMessage(Locale.getDefault()));
		}
		logger.exiting(CLASS_NAME, "getCluster", cluster);
		return cluster;
	}

	// Get information about the hosts.
	//
	// @return Information about the hosts.
	@Override
	public List<Host> getHosts() throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHosts");
		List<Host> hosts = replicator.getHosts();

		// Only the list size is logged on exit, not the hosts themselves.
		logger.exiting(CLASS_NAME, "getHosts", hosts.size());
		return hosts;
	}

	// Get information about all of the virtual machines.
	//
	// @return List of information about all of the virtual machines.
	@Override
	public List<VirtualMachine> getVirtualMachines()
			throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getVirtualMachines");
		List<VirtualMachine> vms = replicator.getVirtualMachines();

		// Only the list size is logged on exit, not the machines themselves.
		logger.exiting(CLASS_NAME, "getVirtualMachines", vms.size());
		return vms;
	}

	// Get the customizations.
	//
	// @return The customizations.
	@Override
	public Customizations getVirtualMachineCustomizations(VirtualMachine vm) {
		// Validate parameters
		if (vm == null) {
			processIllegalArgumentException(
					"getVirtualMachineCustomizations",
					MESSAGES.getString("log.severe.virtual.machine.is.null"));
		}

		Customizations cust = new Customizations();

		// Every customization starts with the OS type, Ethernet card count and device list name,
		// whatever the OS.
		cust.addProperty("operatingSystemType", vm.getOperatingSystemType()
				.toString());
		cust.addProperty("numberEthernetCards",
				Integer.toString(vm.getNumberEthernetCards()));
		cust.addProperty("networkDeviceList", vm.getNetworkDeviceList());

		// Only LINUX and WINDOWS add OS-specific keys. Any other type gets only the common keys,
		// dnssuffixlist and the per-device keys.
		if (vm.getOperatingSystemType() == VirtualMachine.OperatingSystemType.LINUX) {
			cust.addProperty("linux.hostname", "");
			cust.addProperty("linux.domainname", "");

			// DNS servers
			cust.addProperty("linux.dns1", "");
			cust.addProperty("linux.dns2", "");

			// Root, SSH and root-password keys are offered only when VMware Tools is installed and
			// isMinServerAPIVersion(5) holds. Without both, a Linux machine gets only hostname,
			// domain and DNS keys.
			if ( (VMWareAPIClientUtils.isVMwareToolsInstalled(vm
					.getToolsVersionStatus())) && (replicator.isMinServerAPIVersion(5)) ) {
				cust.addProperty("linux.root.username", "root");
				cust.addProperty("linux.root.password", "");

				cust.addProperty("ConfigSSH.username", "");
				cust.addProperty("ConfigSSH.ssh_key", "");

				cust.addProperty("ConfigPWD_ROOT.username", "");
				cust.addProperty("ConfigPWD_ROOT.password", "");
			}
		} else if (vm.getOperatingSystemType() == VirtualMachine.OperatingSystemType.WINDOWS) {
			cust.addProperty("windows.admin.password", "");
			cust.addProperty("windows.computername", "");
			// The workgroup is prefilled as "WORKGROUP" while the domain keys stay empty.
			cust.addProperty("windows.workgroup", "WORKGROUP");
			cust.addProperty("windows.domain.name", "");
			cust.addProperty("windows.domain.user", "");
			cust.addProperty("windows.domain.password", "");

			cust.addProperty("windows.timezone", "20");

			// Set the "Product Information" to empty
			cust.addProperty("windows.username", "");
			cust.addProperty("windows.organization", "");
			cust.addProperty("windows.productkey", "");
		}

		cust.addProperty("dnssuffixlist", "");

		List<NetworkDevice> networkDevices = vm.getNetworkDevices();

		// A null device list adds no per-device keys. The card count and device list name above
		// are still recorded.
		if (networkDevices != null) {
			for (NetworkDevice netDev : networkDevices) {
				// Each device's keys are prefixed with its name. For example, a device named
				// "eth0" yields "networkdevice.eth0.ipaddress" and "networkdevice.eth0.usedhcp".
				String prefix = "networkdevice." + netDev.getName();
				cust.addProperty(prefix + ".network", netDev.getValue());
				// DHCP for IPv4 defaults to "false", while usedhcpv6 is left empty.
				cust.addProperty(prefix + ".usedhcp", "false");
				cust.addProperty(prefix + ".ipaddress", "");
				cust.addProperty(prefix + ".netmask", "");
				cust.addProperty(prefix + ".gateway1", "");
				cust.addProperty(prefix + ".macaddress", "");
				cust.addProperty(prefix + ".ipv6address", "");
				cust.addProperty(prefix + ".ipv6gateway", "");
				cust.addProperty(prefix + ".ipv6prefixlength", "");
				cust.addProperty(prefix + ".usedhcpv6", "");
				// Windows takes a second gateway, DNS and WINS servers per device. Linux DNS
				// servers are set once for the machine through linux.dns1 and linux.dns2.
				if (vm.getOperatingSystemType() == VirtualMachine.OperatingSystemType.WINDOWS) {
					cust.addProperty(prefix + ".gateway2", "");
					cust.addProperty(prefix + ".dns1", "");
					cust.addProperty(prefix + ".dns2", "");
					cust.addProperty(prefix + ".primaryWINS", "");
					cust.addProperty(prefix + ".secondaryWINS", "");
				}
			}
		}
		return cust;
	}

    @Override
    public List<Datastore> getDatastores() throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "getDatastores");

        List<Datastore> datastores = replicator.getDatastores();

        logger.exiting(CLASS_NAME, "getDatastores", datastores.size());
        return datastores;
    }

    @Override
    public List<DatastoreBase> getDatastoresForTarget(VMWareTarget target) throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "getDatastoresForTarget", target);

        List<DatastoreBase> datastores = new ArrayList<DatastoreBase>();
        ManagedObjectReference crMOR = null;

        // Each supported target type resolves to a compute resource. An unknown id throws before
        // any datastore lookup.
        if (target.getType() == VMWareTarget.TargetType.CLUSTER)
        {
            crMOR = replicator.getMorByTypeId("ClusterComputeResource", target.getId());
            if (crMOR == null)
            {
                VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.cluster.not.found", target.getId());
                logger.throwing(CLASS_NAME, "getDatastoresForTarget", e);
                throw e;
            }
        }

        else if (target.getType() == VMWareTarget.TargetType.HOST)
        {
            ManagedObjectReference hostMOR = replicator.getMorByTypeId("HostSystem", target.getId());
            if (hostMOR == null)
            {
                VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.host.not.found", target.getId());
                logger.throwing(CLASS_NAME, "getDatastoresForTarget", e);
                throw e;
            }
            // A host's parent is the compute resource whose datastores are listed below.
            crMOR = replicator.getMorParent(hostMOR);
        }

        else if (target.getType() == VMWareTarget.TargetType.RESOURCE_POOL)
        {
            ManagedObjectReference poolMOR = replicator.getMorByTypeId("ResourcePool", target.getId());
            if (poolMOR == null)
            {
                VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.resource.pool.not.found", target.getId());
                logger.throwing(CLASS_NAME, "getDatastoresForTarget", e);
                throw e;
            }
            // A resource pool's owner is the compute resource that holds it. Datastores are listed
            // from there, not from the pool.
            crMOR = replicator.getMorOwner(poolMOR);
        }

        else
        {
            // Any other target type: return an empty list without an error.
            return datastores;
        }

        Set<String> dsClusterNames = new HashSet<String>();
        List<ManagedObjectReference> dsMORs = replicator.getMorDatastores(crMOR);

        for (ManagedObjectReference dsMOR : dsMORs)
        {
            // if datastore is in a cluster with DRS enabled, add the cluster to the
            // list of returned datastores instead of the individual datastore
            ManagedObjectReference parentMOR = replicator.getMorParent(dsMOR);
            // A StoragePod parent means this datastore belongs to a datastore cluster. If the
            // cluster cannot be resolved, the datastore is left out of the result.
            if (parentMOR != null && "StoragePod".equals(parentMOR.getType()))
            {
                DatastoreCluster dsCluster = replicator.getDatastoreCluster(parentMOR);
                // Only DRS-enabled clusters are added to dsClusterNames. So a DRS cluster is
                // returned once by name, while each member of a non-DRS cluster is checked and
                // returned on its own.
                if (dsCluster != null && !dsClusterNames.contains(dsCluster.getName()))
                {
                    // in case a cluster has multiple datastores found - add only once
                    if (dsCluster.isDRSEnabled())
                    {
                        datastores.add(dsCluster);
                        dsClusterNames.add(dsCluster.getName());
                    }
                    else
                    {
                        // skip the datastore if its only host is in maintenance mode or it is not accessible
                        Datastore datastore = replicator.getDatastore(dsMOR);
                        if (isHostAccessible(datastore))
                        {
                            datastores.add(datastore);
                        }
                    }

                }
            }
            else
            {
                // skip the datastore if its only host is in maintenance mode or it is not accessible
                Datastore datastore = replicator.getDatastore(dsMOR);
                if (isHostAccessible(datastore))
                {
                    datastores.add(datastore);
                }
            }
        }

        logger.exiting(CLASS_NAME, "getDatastoresForTarget", datastores.size());
        return datastores;
    }

    /**
     * Returns false for a null datastore, or when the datastore is mounted to exactly one host
     * and that host is in maintenance mode or the datastore is not accessible; true otherwise.
     */
    private boolean isHostAccessible(Datastore datastore) throws VMWareAPIClientException
    {
        // A datastore that could not be read is treated as not accessible, so callers drop it.
        if (datastore == null)
        {
            return false;
        }

        boolean isAccessible = true;

        List<DatastoreHostMount> hostMORs = datastore.getHostMORs();
        if (hostMORs != null && hostMORs.size() == 1)
        {

            DatastoreHostMount hostMOR = hostMORs.get(0);
            Host host = replicator.getHost(hostMOR.getKey());
            if (host.isInMaintenanceMode() || !datastore.isAccessible())
            {
                isAccessible = false;
            }
        }
        return isAccessible;
    }

    @Override
    public void resizeVMDisk(String uuid, long sizeInMB, String diskLabel) throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "resizeVMDisk", uuid);

        if (uuid == null)
        {
            processIllegalArgumentException("resizeVMDisk", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }

        // MB to KB, for example 10 MB becomes 10,240 KB. The multiplication is done in long
        // because sizeInMB is a long.
        long sizeInKB = sizeInMB * 1024;

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
        String vmName = replicator.getMorName(vmMOR);

        VirtualDisk disk = null;

        // Get Virtual machine's Virtual devices
        List<VirtualDevice> virtualDevices = replicator.getVmMorVirtualDevices(vmMOR);

        // Get disks in the device list
        List<VirtualDisk> virtualDisks = VMWareAPIClientUtils.getVirtualDiskFromDeviceList(virtualDevices);

        // Find the virtual disk based on label
        for (VirtualDisk virtualDisk : virtualDisks)
        {
            // Labels are compared without regard to case, and the first match wins. A null
            // diskLabel never matches, so it ends in the no-disk exception below.
            if (virtualDisk.getDeviceInfo().getLabel().equalsIgnoreCase(diskLabel))
            {
                disk = virtualDisk;
                break;
            }
        }

        if (disk == null)
        {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.disk.attached.to.virtualmachine", diskLabel,
                    vmName);
            logger.throwing(CLASS_NAME, "resizeVMDisk", ve);
            throw ve;
        }

        long oldSizeInKB = disk.getCapacityInKB();
        // Resizing can only grow a disk. An equal or smaller size is logged and the method returns
        // without a change. For example, a 20,971,520 KB disk with a request of 10240 MB
        // (10,485,760 KB) is left alone.
        if (oldSizeInKB >= sizeInKB)
        {
            logger.info(MESSAGES.getDetailedMessage("log.info.virtual.machine.resize.invalid",
                    new Object[] { Long.valueOf(oldSizeInKB), Long.valueOf(sizeInKB) }));
            return;
        }

        // The found device object is changed in place before the reconfiguration. The catch below
        // restores its capacity if the call fails.
        disk.setCapacityInKB(sizeInKB);

        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.EDIT);
        diskSpec.setDevice(disk);

        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
        vmConfigSpec.getDeviceChange().add(diskSpec);

        try
        {
            VMWareAPIClientUtils.reconfigVM(replicator, vmMOR, vmConfigSpec);
        }
        catch (VMWareAPIClientException e)
        {
            // Reset the original size if the re-config failed.
            disk.setCapacityInKB(oldSizeInKB);
            throw e;
        }

        logger.exiting(CLASS_NAME, "resizeVMDisk");
    }

    @Override
    public void createVMDisk(String uuid, VirtualDiskOptions virtualDiskOptions) throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "createVMDisk", uuid);
        logger.fine("Creating virtual disk with options: " + virtualDiskOptions);

        if (uuid == null)
        {
            processIllegalArgumentException("createVMDisk", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }

        if (virtualDiskOptions == null)
        {
            processIllegalArgumentException("createVMDisk", MESSAGES.getString("log.severe.virtual.disk.options.are.null"));
        }

        if (virtualDiskOptions.getDiskMode() == null)
        {
            processIllegalArgumentException("createVMDisk", MESSAGES.getString("log.severe.disk.mode.is.null"));
        }

        // For example, 2048 MB gives 2,097,152 KB. This value is used only when a new file is
        // created.
        long sizeInKB = virtualDiskOptions.getSizeInMB() * 1024;

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

        // Get Virtual machine's Virtual devices
        List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices(vmMOR);

        // lookup or expand a SCSI controller and set the key and unit number accordingly
        SCSILookup scsiLookup = SCSILookup.lookupSCSIValues(vDevices);

        Map<Integer, VirtualDevice> deviceKeyToVirtualDevice = new HashMap<Integer, VirtualDevice>();
        Map<VirtualSCSIController, List<Integer>> devicesOfControllers = new HashMap<VirtualSCSIController, List<Integer>>();
        Map<Integer, List<Integer>> devicesOfControllerkey = new HashMap<Integer, List<Integer>>();
        // This may return a controller that must be added along with the disk. It is null when no
        // new controller is needed.
        VirtualSCSIController expandSCSI = SCSILookup.expandSCSI(vDevices, deviceKeyToVirtualDevice, devicesOfControllers,
                devicesOfControllerkey);

        // location on which to create the drive
        ManagedObjectReference dsMOR = null;

        // If the datastore is specified in the virtual disk options, fetch the mor of the target datastore.
        // Otherwise, use the main disk's datastore
        String datastoreLocation = virtualDiskOptions.getDatastore();
        // A named datastore must be visible from the VM's current host. The name match is exact
        // and case-sensitive, and the error reports the host's name.
        if (datastoreLocation != null)
        {
            ManagedObjectReference hostMOR = replicator.getVmMorHost(vmMOR);

            List<ManagedObjectReference> dsMORs = replicator.getMorDatastores(hostMOR);
            for (ManagedObjectReference mor : dsMORs)
            {
                if (datastoreLocation.equals(replicator.getMorName(mor)))
                {
                    dsMOR = mor;
                    break;
                }
            }

            if (dsMOR == null)
            {
                VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.datastore.with.name", datastoreLocation,
                        replicator.getMorName(hostMOR));
                logger.throwing(CLASS_NAME, "createVMDisk", ve);
                throw ve;
            }
        }
        else
        {
            // Without a named datastore, the new disk goes on the same datastore as the VM's main
            // disk.
            dsMOR = getDatastoreMorOfMainDisk(uuid);
        }

        // The disk file name is the datastore name in square brackets, with the path appended
        // exactly as given and no separator added. For example, datastore "ds1" and path "
        // vm/a.vmdk" give "[ds1] vm/a.vmdk", while an empty path gives just "[ds1]".
        String diskFileName = new StringBuilder().append('[').append(replicator.getMorName(dsMOR)).append(']').toString();
        String path = virtualDiskOptions.getPath();
        if (path != null && path.length() > 0)
            diskFileName += path;

        // create the disk backing
        VirtualDiskFlatVer2BackingInfo vDiskBacking = new VirtualDiskFlatVer2BackingInfo();
        vDiskBacking.setSplit(new Boolean(false));
        vDiskBacking.setWriteThrough(new Boolean(false));
        vDiskBacking.setDiskMode(virtualDiskOptions.getDiskMode().getValue());
        // Thin provisioned disks get no EagerlyScrub setting.
        // Thick disks are eager zeroed with EagerlyScrub=true and lazy zeroed otherwise.
        vDiskBacking.setThinProvisioned(new Boolean(virtualDiskOptions.isThinProvisioned()));
        // The EagerlyScrub flag is never set for thin disks, so their backing leaves it unset
        // rather than false.
        if (!virtualDiskOptions.isThinProvisioned())
            vDiskBacking.setEagerlyScrub(new Boolean(virtualDiskOptions.isEagerlyScrub()));
        vDiskBacking.setDatastore(dsMOR);
        vDiskBacking.setFileName(diskFileName);

        // create the disk
        VirtualDisk vDisk = new VirtualDisk();
        // The negative key marks this as a device that is new in this spec. The server assigns the
        // real key.
        vDisk.setKey(-1);
        vDisk.setControllerKey(scsiLookup.getControllerKey());
        vDisk.setUnitNumber(scsiLookup.getUnitKey());
        vDisk.setBacking(vDiskBacking);
        // A capacity is set only when no path is given. With a path, the spec points at an
        // existing file and carries no size.
        if (path == null || path.length() == 0)
            vDisk.setCapacityInKB(sizeInKB);

        // disk spec
        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
        diskSpec.setDevice(vDisk);
        // The CREATE file operation is used only without a path. With a path, the ADD attaches the
        // named file instead of creating one.
        if (path == null || path.length() == 0)
            diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.CREATE);
        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);

        // vm config spec
        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();

        // add scsi controller to vm config spec
        if (expandSCSI != null)
        {
            VirtualDeviceConfigSpec scsiSpec = new VirtualDeviceConfigSpec();
            scsiSpec.setDevice(expandSCSI);
            scsiSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
            vmConfigSpec.getDeviceChange().add(scsiSpec);
        }

        vmConfigSpec.getDeviceChange().add(diskSpec);

        // Reconfigure the virtual machine
        VMWareAPIClientUtils.reconfigVM(replicator, vmMOR, vmConfigSpec);

        logger.exiting(CLASS_NAME, "createVMDisk");
    }

    @Override
    public Datastore getDatastoreOfVmByName(String vmUuid, String datastoreName) throws VMWareAPIClientException
    {
        List<Datastore> datastores = getDatastoreOfVm(vmUuid);
        for (Datastore ds : datastores)
        {
            String dsName = ds.getName();
            // Datastores without a name are skipped. The match is exact and case-sensitive, and
            // null is returned when nothing matches.
            if (dsName != null)
            {
                if (dsName.equals(datastoreName))
                {
                    return ds;
                }
            }
        }
        return null;
    }

    @Override
    public List<Datastore> getDatastoreOfVm(String vmUuid) throws VMWareAPIClientException
    {
        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
        ManagedObjectReference hostMOR = replicator.getVmMorHost(vmMOR);
        // Only datastores mounted on the VM's current host are listed.
        List<ManagedObjectReference> dataStoresMOR = replicator.getHostMorDataStores(hostMOR);
        List<Datastore> datastores = new ArrayList<Datastore>();
        for (ManagedObjectReference mor : dataStoresMOR)
        {
            Datastore datastore = replicator.getDatastore(mor);
            // Datastores that cannot be resolved are dropped rather than returned as null entries.
            if (datastore != null)
            {
                datastores.add(datastore);
            }
        }
        return datastores;
    }

    @Override
    public Datastore getDatastoreOfMainDisk(String vmUuid) throws VMWareAPIClientException
    {
        ManagedObjectReference dsMor = getDatastoreMorOfMainDisk(vmUuid);
        return replicator.getDatastore(dsMor);
    }

    /**
     * The main disk is the device at unit 0 on the controller found by SCSILookup, and its backing
     * must be file-based for the cast below. If no such device exists, the first datastore of the
     * VM is used. The result is null when the VM has no datastores.
     */
    private ManagedObjectReference getDatastoreMorOfMainDisk(String vmUuid) throws VMWareAPIClientException
    {
        ManagedObjectReference vmMor = replicator.getVmMorByUuid(vmUuid);
        List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices(vmMor);
        // look up the SCSI controller key
        SCSILookup scsiLookup = SCSILookup.lookupSCSIValues(vDevices);
        ManagedObjectReference dsMOR = null;
        for (VirtualDevice vDevice : vDevices)
        {
            if (vDevice.getControllerKey() != null && vDevice.getControllerKey().equals(scsiLookup.getControllerKey())
                    && vDevice.getUnitNumber() == 0)
            {
                VirtualDeviceFileBackingInfo vFileBackingInfo = (VirtualDeviceFileBackingInfo) vDevice.getBacking();
                dsMOR = vFileBackingInfo.getDatastore();
                break;
            }
        }

        if (dsMOR == null)
        {
            // fallback to the first datastore mounted to this vm
            List<ManagedObjectReference> dsOfVm = replicator.getMorDatastores(vmMor);
            if (dsOfVm != null && dsOfVm.size() > 0)
            {
                dsMOR = dsOfVm.get(0);
            }
        }
        return dsMOR;
    }

    /**
     * Attaches an existing disk file. There is no file operation and no capacity, so the file
     * named by filename must already exist.
     */
    @Override
    public void attachVMDisk(String uuid, String filename, DiskMode mode) throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "attachVMDisk", uuid);

        if (uuid == null)
        {
            processIllegalArgumentException("attachVMDisk", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }

        if (filename == null)
        {
            processIllegalArgumentException("attachVMDisk", MESSAGES.getString("log.severe.file.name.is.null"));
        }

        if (mode == null)
        {
            processIllegalArgumentException("attachVMDisk", MESSAGES.getString("log.severe.disk.mode.is.null"));
        }

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

        // Get Virtual machine's Virtual devices
        List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices(vmMOR);

        // look up the SCSI controller key and unit number for the new disk
        SCSILookup scsiLookup = SCSILookup.lookupSCSIValues(vDevices);

        // create the disk backing
        VirtualDiskFlatVer2BackingInfo vDiskBacking = new VirtualDiskFlatVer2BackingInfo();
        // Split and write-through are left unset here, unlike in createVMDisk.
        vDiskBacking.setDiskMode(mode.getValue());
        vDiskBacking.setFileName(filename);

        // create the disk
        VirtualDisk vDisk = new VirtualDisk();
        vDisk.setKey(-1);
        vDisk.setControllerKey(scsiLookup.getControllerKey());
        vDisk.setUnitNumber(scsiLookup.getUnitKey());
        vDisk.setBacking(vDiskBacking);

        // disk spec
        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
        diskSpec.setDevice(vDisk);
        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);

        // vm config spec
        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
        vmConfigSpec.getDeviceChange().add(diskSpec);

        // Reconfigure the virtual machine
        VMWareAPIClientUtils.reconfigVM(replicator, vmMOR, vmConfigSpec);

        logger.exiting(CLASS_NAME, "attachVMDisk");
    }

    @Override
    public void detachVMDisk(String uuid, String diskLabel, boolean deleteDisk) throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "detachVMDisk", uuid);

        if (uuid == null)
        {
            processIllegalArgumentException("detachVMDisk", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
        String vmName = replicator.getMorName(vmMOR);

        VirtualDisk disk = null;

        // Get Virtual machine's Virtual devices
        List<VirtualDevice> virtualDevices = replicator.getVmMorVirtualDevices(vmMOR);

        // Get disks in the device list
        List<VirtualDisk> virtualDisks = VMWareAPIClientUtils.getVirtualDiskFromDeviceList(virtualDevices);

        // Find the virtual disk based on label
        for (VirtualDisk virtualDisk : virtualDisks)
        {
            // Same lookup as in resizeVMDisk: case-insensitive, first match wins.
            if (virtualDisk.getDeviceInfo().getLabel().equalsIgnoreCase(diskLabel))
            {
                disk = virtualDisk;
                break;
            }
        }

        if (disk == null)
        {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.disk.attached.to.virtualmachine", diskLabel,
                    vmName);
            logger.throwing(CLASS_NAME, "detachVMDisk", ve);
            throw ve;
        }

        // disk spec
        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
        diskSpec.setDevice(disk);
        // With deleteDisk set, the backing file is destroyed along with the device. Otherwise the
        // disk is only detached and its file stays on the datastore.
        if (deleteDisk)
        {
            diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.DESTROY);
        }
        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.REMOVE);

        // vm config spec
        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
        vmConfigSpec.getDeviceChange().add(diskSpec);

        // Reconfigure the virtual machine
        VMWareAPIClientUtils.reconfigVM(replicator, vmMOR, vmConfigSpec);

        logger.exiting(CLASS_NAME, "detachVMDisk");
    }
	
	@Override
	public List<VMWareDisk> getVMDisk (String uuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME,"getVMDisk",uuid);
		if (uuid == null ) {
			processIllegalArgumentException("getVMDisk",MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		/** retrieve managed object reference (mor) of virtual machine in the vSphere infrastructure */
		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

		/** retrieve virtual devices of virtual machine */
		List<VirtualDevice> virtualDevices = replicator.getVmMorVirtualDevices(vmMOR);

		/** extract virtual disk devices from virtual devices of virtual machine */
		List<VirtualDisk> virtualDisks = VMWareAPIClientUtils.getVirtualDiskFromDeviceList(virtualDevices);		
		
		// The replicator converts the vim25 disks into the client's own VMWareDisk type.
		List<VMWareDisk> disks = replicator.getVirtualDisk(virtualDisks);
		logger.exiting(CLASS_NAME,"getVMDisk");
		return disks;
	}

	/**
	 * DNS servers are taken only for Linux. The DNS suffix list is split on commas and applied for
	 * every operating system type.
	 */
	private CustomizationGlobalIPSettings getGlobalIPSettings(Map<String,String> properties) {
		CustomizationGlobalIPSettings globalIpSettings = new CustomizationGlobalIPSettings();
		
		// the DNS servers tag is provided by the property list
		// operatingSystemType is the key to retrieve what type of the operaring system
		// only for Linux OS this is necessary to get 2 separate DNS servers
		String osType  = properties.get("operatingSystemType");
		if (osType.equals(VirtualMachine.OperatingSystemType.LINUX.toString())) {
			String dns1 = properties.get("linux.dns1");
			String dns2 = properties.get("linux.dns2");
			List<String> dnsServers = new ArrayList<String>();
			if ((dns1 != null) && (dns1.length()>0) ) {
				dnsServers.add(dns1);
				if ((dns2 != null) && (dns2.length()>0)) {
					dnsServers.add(dns2);
				}
				globalIpSettings.getDnsServerList().addAll(dnsServers);
			}
		}
		// set dns suffix list from property
		String dnsSuffixes  = 	properties.get("dnssuffixlist");
		// An absent or empty suffix list leaves the suffix list untouched.
		if (dnsSuffixes!=null && dnsSuffixes.length() >0){
			String[] suffixList = VMWareAPIClientUtils.listCommaSeperatedValues(dnsSuffixes);
			globalIpSettings.getDnsSuffixList().addAll(Arrays.asList(suffixList));
		}
		
		return globalIpSettings;
	}
	
	/**
	 * Builds the guest identity settings. Windows gets sysprep text or a built sysprep spec, and
	 * Linux gets a LinuxPrep spec. Any other operating system type returns null. License print
	 * data is added only when setLicenseData is true and sysprep text is not used.
	 */
	private CustomizationIdentitySettings getIdentitySettings(Map<String,String> properties, boolean setLicenseData) {
		CustomizationIdentitySettings identitySettings = null;
		
		String osType  = properties.get("operatingSystemType");
		if (osType.equals(VirtualMachine.OperatingSystemType.WINDOWS.toString())){
		    //check to see if using an image with sysprep data to clone
		    String sysprepData = properties.get("vmware.sysprep.data.for.clone");
		    if(sysprepData!=null){
		    	// Any non-null value, even an empty one, is used as the whole sysprep text, and
		    	// none of the other windows.* properties are read.
		    	logger.fine("try to set sysprep data in custom identity setting.");
		    	CustomizationSysprepText cSysPrepTxt = new CustomizationSysprepText();
		    	cSysPrepTxt.setValue(sysprepData);
		    	identitySettings = cSysPrepTxt;
		    } else {
				CustomizationSysprep cSysPrep = new CustomizationSysprep();
				
				// Options
				CustomizationGuiUnattended cGuiUnattended = new CustomizationGuiUnattended();
				cGuiUnattended.setAutoLogon(false);
				cGuiUnattended.setAutoLogonCount(0);

				// The password stays null when windows.admin.password is absent or empty, and null
				// is still set on the unattended options.
				CustomizationPassword customizationPassword = null;
				String password = properties.get("windows.admin.password");
				if ((password != null) && (password.length()>0)) {
					customizationPassword = new CustomizationPassword();
					customizationPassword.setPlainText(true);
					customizationPassword.setValue(password);
				} 
				cGuiUnattended.setPassword(customizationPassword);
				
				String timezone = properties.get("windows.timezone");
				if ((timezone != null) && (timezone.length()>0)) {
					try {
						cGuiUnattended.setTimeZone(Integer.valueOf(timezone));
					} catch (NumberFormatException e) {
						// An unparsable time zone falls back to 20. An absent or empty value
						// leaves the time zone unset.
						cGuiUnattended.setTimeZone(20);
					}
				}
				cSysPrep.setGuiUnattended(cGuiUnattended);

				// Identification
				CustomizationIdentification cIdent = new CustomizationIdentification();
				// windows.domain is the legacy property for the domain name
				String domain = properties.get("windows.domain"); 
				// A non-empty legacy windows.domain wins. windows.domain.name is read only when
				// windows.domain is absent or empty.
				if(domain != null && !domain.isEmpty()) {
					logger.fine("Using legacy windows domain customization.");
				} else {
					// check to see if new property windows.domain.name is provided for the domain name
					domain = properties.get("windows.domain.name");
				}
				String domainUser = properties.get("windows.domain.user");
				String domainPass = properties.get("windows.domain.password");
				// Joining a domain needs both a domain name and a domain user. Otherwise the
				// machine joins a workgroup, "WORKGROUP" when none is given.
				if ((domain != null) && (domain.length()>0) && (domainUser != null) && (domainUser.length()>0)) {
					cIdent.setJoinDomain(domain);
					cIdent.setDomainAdmin(domainUser);
					// The domain admin password may stay null when only the user is given.
					CustomizationPassword domainPassword = null;
					if ((domainPass != null) && (domainPass.length()>0)) {
						domainPassword = new CustomizationPassword();
						domainPassword.setPlainText(true);
						domainPassword.setValue(domainPass);
					}
					cIdent.setDomainAdminPassword(domainPassword);
				} else {
					String workgroup = properties.get("windows.workgroup");
					if ((workgroup == null) || (workgroup.length()==0)) {
						workgroup = "WORKGROUP";
					}
					cIdent.setJoinWorkgroup(workgroup);
				}
				cSysPrep.setIdentification(cIdent);

				// UserData
				CustomizationUserData cUserData = new CustomizationUserData();
				String computerName = properties.get("windows.computername");
				if ((computerName != null) && (computerName.length()>0)) {
					CustomizationFixedName cFixedName = new CustomizationFixedName();
					cFixedName.setName(computerName);
					cUserData.setComputerName(cFixedName);
				} else {
					CustomizationPrefixName prefixName = new CustomizationPrefixName();
					// Without a fixed name, the guest name is built from the prefix "skc-vm". The
					// Linux host name below follows the same rule.
					prefixName.setBase("skc-vm");
					cUserData.setComputerName(prefixName);
				}
				
				String productKey=null;
				String userName = properties.get("windows.username");
				String organization =properties.get("windows.organization");
				if (properties.get("windows.productkey")!=null){
					productKey = properties.get("windows.productkey"); 
				}					
				if ((userName != null) && (userName.length()>0)) {
					cUserData.setFullName(userName);
				} else {
					// An absent name or organization becomes a single space. An absent product key
					// becomes an empty string.
					cUserData.setFullName(" ");
				}
				if ((organization != null) && (organization.length()>0)) {
					cUserData.setOrgName(organization);
				} else {
					cUserData.setOrgName(" ");
				}
				if ((productKey != null) && (productKey.length()>0)) {
					cUserData.setProductId(productKey);
				} else {
					cUserData.setProductId("");
				}
				cSysPrep.setUserData(cUserData);
				
				if(setLicenseData) {
					CustomizationLicenseFilePrintData cLicenseFilePrintData = new CustomizationLicenseFilePrintData();
					String licenseMode =properties.get("windows.server.license.mode");
					CustomizationLicenseDataMode mode = CustomizationLicenseDataMode.PER_SEAT;
					// The mode stays PER_SEAT unless the mode is "perServer" (any case) and
					// windows.server.perserver.users is present.
					if(licenseMode!=null && licenseMode.equalsIgnoreCase("perServer")){						
						String licenseNumberOfUsers =properties.get("windows.server.perserver.users");
						Integer licenseNumberOfUsersInt = Customizations.WINDOWS_LICENSE_MODE_PERSERVER_NUMBER_OF_USERS_DEFAULT;
						if (licenseNumberOfUsers!=null){
							try {
								licenseNumberOfUsersInt = Integer.parseInt(licenseNumberOfUsers);
							} catch (NumberFormatException e){
								// An unparsable user count keeps the default count but still
								// switches to PER_SERVER.
								Log.getInstance().fine("Per Server number of users from vmware.properties file is not valid.");
							}
							cLicenseFilePrintData.setAutoUsers(licenseNumberOfUsersInt);
							mode = CustomizationLicenseDataMode.PER_SERVER;
							}						
					}
					cLicenseFilePrintData.setAutoMode(mode);
					cSysPrep.setLicenseFilePrintData(cLicenseFilePrintData);
				}				
				identitySettings = cSysPrep;
		    }

		} else if (osType.equals(VirtualMachine.OperatingSystemType.LINUX.toString())){
			CustomizationLinuxPrep linuxPrep = new CustomizationLinuxPrep();

			// set domain name information
			// the domain name is provided by the property list of the request
			String domain = properties.get("linux.domainname");
			if ((domain != null) && (domain.length()>0)) {
				linuxPrep.setDomain(domain);
			} else {
				// An absent domain becomes a single space, not an empty string.
				linuxPrep.setDomain(" ");
			}
			
			// set hostname information
			// the hostname is provided by the property list of the request
			String hostName = properties.get("linux.hostname");
			if ((hostName != null) && (hostName.length()>0)) {
				CustomizationFixedName custFixedName = new CustomizationFixedName();
				custFixedName.setName(hostName);
				linuxPrep.setHostName(custFixedName);
			} else {
				CustomizationPrefixName prefixName = new CustomizationPrefixName();
				prefixName.setBase("skc-vm");
				linuxPrep.setHostName(prefixName);
			}
			
			identitySettings = linuxPrep;
		}

		return identitySettings;
	}
	
	/**
	 * Builds the NIC settings for one adapter from properties named adapterPrefix + ".<key>".
	 * Gateway padding, DNS and WINS are added only for Windows.
	 */
	private CustomizationAdapterMapping createAdapterMapping(Map<String,String> properties, String adapterPrefix) {
		CustomizationAdapterMapping adapterMapping = new CustomizationAdapterMapping();
		CustomizationIPSettings ipSettings = new CustomizationIPSettings();


		// create key-value pairs for the property list
		Boolean isDhcp = false;
		String useDhcp = properties.get(adapterPrefix + ".usedhcp");
		String ipAddress = properties.get(adapterPrefix + ".ipaddress");
		String netmask = properties.get(adapterPrefix + ".netmask");
		String gateway1 = properties.get(adapterPrefix + ".gateway1");
		String gateway2 = properties.get(adapterPrefix + ".gateway2");
		String macAddress = properties.get(adapterPrefix + ".macaddress");

		// ipaddress is set up to disable the adapter
		if ("disable".equalsIgnoreCase(ipAddress)) {
			logger.finest("NIC is set diabled, use DHCP for NIC configuration");
			// use DHCP to disable the adapter
			useDhcp = "true";
		} 
		
		if ((useDhcp != null) && (useDhcp.equalsIgnoreCase("true"))) {
			ipSettings.setIp(new CustomizationDhcpIpGenerator());
			isDhcp = true;
		} else {
			// Without DHCP, ipaddress and netmask are used as given, so either may be null here.
			CustomizationFixedIp fixedIp = new CustomizationFixedIp();
			fixedIp.setIpAddress(ipAddress);
			ipSettings.setIp(fixedIp);
			ipSettings.setSubnetMask(netmask);
		}

		List<String> gatewayList = new ArrayList<String>();
		if ((gateway1 != null) && (gateway1.length()>0)) { 
			gatewayList.add(gateway1);
			if ((gateway2 != null) && (gateway2.length()>0)) {
				gatewayList.add(gateway2);
			}
			ipSettings.getGateway().addAll(gatewayList);
		}
		
		// An empty list becomes one empty string, so the Windows padding below yields two empty
		// entries.
		if(gatewayList.isEmpty()){
			gatewayList.add("");
		}

		String osType = properties.get("operatingSystemType");
		if (osType.equals(VirtualMachine.OperatingSystemType.WINDOWS.toString())){
			
			// WindowsOptions are gateway entries and DNS/WINS servers
			// pad the gateway list to two entries, empty strings filling the gaps
			if ((gatewayList.size()<2) && !isDhcp) {
				String[] gateways = gatewayList.toArray(new String[2]);
				for (int i=0;i<gateways.length;i++) {
					if (gateways[i]==null) {
						gateways[i]="";
					}
				}
				ipSettings.getGateway().addAll(Arrays.asList(gateways));
			}
			
			// only for Windows OS the DNS Servers have to be set in adapter mapping
			String dns1 = properties.get(adapterPrefix + ".dns1");
			String dns2 = properties.get(adapterPrefix + ".dns2");
			String primaryWins = properties.get(adapterPrefix + ".primaryWINS");
			String secondaryWins = properties.get(adapterPrefix + ".secondaryWINS");
		
			List<String> dnsServers = new ArrayList<String>();
			// dns2 is used only when dns1 is present. The same holds for gateway2 and for the
			// global DNS servers.
			if ((dns1 != null) && (dns1.length()>0) ) {
				dnsServers.add(dns1);
				if ((dns2 != null) && (dns2.length()>0)) {
					dnsServers.add(dns2);
				}
				ipSettings.getDnsServerList().addAll(dnsServers);
			}
			ipSettings.setPrimaryWINS(primaryWins);
			ipSettings.setSecondaryWINS(secondaryWins);
		}
		logger.finest("Start configuration ipv6 settings");
		// set to true when IPv6 parameters are provided by the request
		boolean isIPv6ConfigurationFound = false;
		boolean isStaticIPv6AddressFound = false;
		CustomizationIPSettingsIpV6AddressSpec ipv6Settings = new CustomizationIPSettingsIpV6AddressSpec();
		List<String> ipv6Gateways = ipv6Settings.getGateway();
		List<CustomizationIpV6Generator> ipv6Generators = ipv6Settings.getIp();

		String useDhcpV6 = properties.get(adapterPrefix + ".usedhcpv6");
		String ipv6Address = properties.get(adapterPrefix + ".ipv6address");
		String ipv6Gateway = properties.get(adapterPrefix + ".ipv6gateway");
		String ipv6PrefixLength = properties.get(adapterPrefix + ".ipv6prefixlength");
		
		if (logger.isLoggable(Level.FINEST)) {
			StringBuffer sb = new StringBuffer("Received the following properties for ipv6: ");
			sb.append("\n\tuseDhcpV6:\t").append(useDhcpV6).append("\n\tip6Address:\t").append(ipv6Address);
			sb.append("\n\tipv6gateway:\t").append(ipv6Gateway).append("\n\tipv6PrefixLength:\t").append(ipv6PrefixLength).append("\n");
			logger.finest(sb.toString());
		}
		if ((ipv6Gateway != null) && (!ipv6Gateway.isEmpty())) {
			logger.finest("Set ipv6 gateway: " + ipv6Gateway);
			ipv6Gateways.add(ipv6Gateway);
		}
		if ((ipv6Address != null) && (!ipv6Address.isEmpty())) {
			logger.finest("use static address for ipv6 address");
			logger.finest("ipv6 address: " + ipv6Address);
			logger.finest("prefix length: " + ipv6PrefixLength);
			isIPv6ConfigurationFound = true;
			isStaticIPv6AddressFound = true;
			CustomizationFixedIpV6 fixedGenerator = new CustomizationFixedIpV6();
			// A static IPv6 address needs a numeric ipv6prefixlength. parseInt throws
			// NumberFormatException when it is absent or not a number.
			fixedGenerator.setSubnetMask(Integer.parseInt(ipv6PrefixLength)); 
			fixedGenerator.setIpAddress(ipv6Address);
			ipv6Generators.add(fixedGenerator);
		} 
		// When both a static address and DHCPv6 are requested, the list holds the fixed entry and
		// then the DHCP entry, with no placeholder.
		if ((useDhcpV6 != null) && (useDhcpV6.equalsIgnoreCase("true"))) {
			logger.finest("use DHCP for ipv6 address");			
			isIPv6ConfigurationFound = true;
			CustomizationDhcpIpV6Generator dhcpGenerator = new CustomizationDhcpIpV6Generator();
			ipv6Generators.add(dhcpGenerator);
			// The placeholder is added only when no static IPv6 address was given. It uses prefix
			// length 64.
			if (!isStaticIPv6AddressFound) {
				logger.finest("add dummy static address.");
				// add a dummy static ipv6 address next to the DHCP generator
				CustomizationFixedIpV6 dummyGenerator = new CustomizationFixedIpV6();
				dummyGenerator.setIpAddress("2222::2222");
				dummyGenerator.setSubnetMask(64); 
				ipv6Generators.add(dummyGenerator);
			}
		} 
		// The IPv6 spec is attached only for a static address or usedhcpv6=true. A gateway alone
		// does not attach it.
		if (isIPv6ConfigurationFound) {
			ipSettings.setIpV6Spec(ipv6Settings);
		}
		
		adapterMapping.setAdapter(ipSettings);
		// The MAC address is set only when non-empty.
		if ((macAddress != null) && (macAddress.length()>0)) {
			adapterMapping.setMacAddress(macAddress);
		}
		return adapterMapping;
	}
	
	private List<CustomizationAdapterMapping> getNicSettingsMap(Map<String,String> properties) {
		// calculate the number of nics and the names of the network cards
		// this has to be set by properties
		String numberEthernetCards = properties.get("numberEthernetCards");
		int numberOfNics = 0;
		if ((numberEthernetCards != null) && (numberEthernetCards.length()>0)) {
			// A non-numeric numberEthernetCards throws NumberFormatException.
			numberOfNics = Integer.valueOf(numberEthernetCards);
		}

		String[] networkDevices = null;
		String networkDevicesList = properties.get("networkDeviceList");
		if ((networkDevicesList != null) && (networkDevicesList.length()>0)) {
			networkDevices = networkDevicesList.split(",");
		}

		CustomizationAdapterMapping[] adapterMapping = null;
		
		String adapterPrefix;
		// The result is null, not an empty list, when the count is zero or no device list is
		// given.
		if ((numberOfNics > 0) && (networkDevices != null)) {
			adapterMapping = new CustomizationAdapterMapping[numberOfNics];
			for (int index=0;index<numberOfNics;index++) {
				// Adapter i reads the i-th name in networkDeviceList, so that list must hold at
				// least numberOfNics names. For example, with list "a,b", adapter 0 reads keys
				// starting with "networkdevice.a".
				adapterPrefix = "networkdevice." + networkDevices[index];
				adapterMapping[index] = createAdapterMapping(properties,adapterPrefix);
			}
		}
		return (adapterMapping != null)? Arrays.asList(adapterMapping) : null ;
	}
	
	@Override	
	public List<NetworkDevice> getNetworkDevices (String uuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getNetworkDevices", uuid);
		if (uuid == null) {
			processIllegalArgumentException("getNetworkDevices", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
		List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices(vmMOR);
		List<NetworkDevice> list = replicator.getNetworkDevices(vDevices);
		logger.exiting(CLASS_NAME, "getNetworkDevices",list);
		return list;
	}

	@Override
	public List<Network> getHostNetworks(String hostId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHostNetworks", hostId);
		if (hostId == null) {
			processIllegalArgumentException("getHostNetworks", MESSAGES.getString("log.severe.host.identifier.is.null"));
		}

		Host host = replicator.getHost(hostId);
		// An unknown host id is logged through throwing and raised as a VMWareAPIClientException.
		if (host == null) {
			VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES,"exception.host.not.found");
			logger.throwing(CLASS_NAME, "getHostNetworks",e);
			throw e;
		}

		List<Network> networks = host.getNetworks();

		logger.exiting(CLASS_NAME, "getHostNetworks", networks);

		return networks;
	}
	

    /*
     * Returns the list of VMWare targets available to move the virtual machine onto.
     * @see com.ibm.cfs.vmware.client.VMWareAPIClient#getCompatibleVMWareTargets(java.lang.String)
     */
	@Override
	public List<VMWareTarget> getCompatibleVMWareTargets( String vmUuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME,"getCompatibleVMWareTargets", vmUuid);
		
		// A null id is passed to processIllegalArgumentException before the replicator is used.
		if( vmUuid == null ) {
			processIllegalArgumentException( "getCompatibleVMWareTargets",
					MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
		}
		
		List<VMWareTarget> compatibleTargets = this.replicator.getCompatibleVMWareTargets(vmUuid);
		
		logger.exiting(CLASS_NAME,"getCompatibleVMWareTargets", compatibleTargets);
		return compatibleTargets;
	}


	/**
	 * Changes the network and/or MAC address of an existing NIC.
	 *
	 * @param uuid the target virtual machine
	 * @param networkDevice the name or label of the existing nic
	 * @param newNetwork the network to connect the NIC to
	 * @param macAddress the optional static MAC address to assign
	 * @throws VMWareAPIClientException some error ocurred
	 */
    @Override
    public void changeNetworkDevice( String uuid, String networkDevice, String newNetwork, String macAddress) throws VMWareAPIClientException {
    	logger.entering(CLASS_NAME,"changeNetworkDevice", uuid);
    	
    	if( uuid == null ) {
			processIllegalArgumentException( "changeNetworkDevice",
					MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }
    	
    	ManagedObjectReference vmMOR = replicator.getVmMorByUuid( uuid);
    	String vmName = replicator.getMorName(vmMOR);
    	
    	VirtualEthernetCard vNic = null;
    	List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices( vmMOR);
    	for( VirtualDevice vDevice : vDevices) {
    		// Only the first device whose label equals networkDevice is used, and it must be a
    		// VirtualEthernetCard for the cast to succeed.
    		if( vDevice.getDeviceInfo().getLabel().equals(networkDevice) ) {
    			vNic = (VirtualEthernetCard) vDevice;
    			break;
    		}
    	}
    	
    	if( vNic == null) {
    		VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
        			"exception.no.device.with.name", networkDevice, vmName);
    		logger.throwing(CLASS_NAME,"changeNetworkDevice", ve);
            throw ve;
    	}
    	
    	// A null or empty MAC leaves the current address and address type as they are.
    	if( macAddress != null && macAddress.length() > 0 ) {
			// Six colon-separated hex pairs in either case, e.g. "00:50:56:Ab:cd:EF"; hyphens or a
			// missing pair are rejected.
			String expression = "^([A-Fa-f0-9]{2}[:]){5}([A-Fa-f0-9]{2})$";
			if( !macAddress.matches(expression)) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
						"exception.invalid.mac.address", macAddress);
				logger.throwing(CLASS_NAME,"changeNetworkDevice", ve);
	            throw ve;
			}
			vNic.setMacAddress(macAddress);
			// MANUAL makes the server keep the given address rather than generate one.
			vNic.setAddressType(VirtualEthernetCardMacType.MANUAL.toString());
        }

    	// change the network
    	if( newNetwork != null ) {
    		boolean found = false;
    		ManagedObjectReference hostMOR = replicator.getVmMorHost( vmMOR);
    		List<ManagedObjectReference> networks = this.replicator.getHostMorNetworks(hostMOR);
    		for( ManagedObjectReference netMOR : networks) {
    			String name = replicator.getMorName(netMOR);
    			if( !name.equals(newNetwork)) {
    				continue;
    			}
    			
    			// found the new network
    			found = true;
    			
    			// process depending on if a port group
    			if( netMOR.getType().equalsIgnoreCase("DistributedVirtualPortgroup")) {
	    			// a distributed switch port(group)
	    			VirtualEthernetCardDistributedVirtualPortBackingInfo vnicBacking =
							new VirtualEthernetCardDistributedVirtualPortBackingInfo();
	    			
	    			DistributedVirtualSwitchPortConnection port = new  DistributedVirtualSwitchPortConnection();
					// For a distributed port group the MOR value is the port group key; the
					// connection also needs the owning switch's uuid property.
					String portGroupKey = netMOR.getValue();
					
					ManagedObjectReference swMOR = replicator.getNetworkMorDistVirtSwitch( netMOR);
					String switchUuid = replicator.getMorStringProperty(swMOR, "uuid");
					
					port.setPortgroupKey(portGroupKey);
					port.setSwitchUuid(switchUuid);
					vnicBacking.setPort(port);
					vNic.setBacking(vnicBacking);
    			} else
    			if( netMOR.getType().equalsIgnoreCase("Network")) {
    				// A standard network backing names the network both by reference and by its
    				// name.
    				VirtualEthernetCardNetworkBackingInfo nicBacking = new VirtualEthernetCardNetworkBackingInfo();
					nicBacking.setNetwork( netMOR);
					nicBacking.setDeviceName(newNetwork);
	            	vNic.setBacking(nicBacking);
    			} else {
    				// The first network with a matching name decides the outcome; an unsupported
    				// type fails here instead of trying later matches.
    				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
		        			"exception.unsupported.network.name", newNetwork, netMOR.getType());
		    		logger.throwing(CLASS_NAME,"changeNetworkDevice", ve);
		            throw ve;
    			}
    			
    			break;
    		}
    		
    		// throw an error if network not found
    		if( !found) {
    			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
	        			"exception.no.network.with.name", newNetwork, vmName);
	    		logger.throwing(CLASS_NAME,"changeNetworkDevice", ve);
	            throw ve;
    		}
    	}
    	
    	// create the config spec
        VirtualDeviceConfigSpec nicSpec = new VirtualDeviceConfigSpec();
        // EDIT keeps the existing device key, so the same NIC is changed in place.
        nicSpec.setOperation(VirtualDeviceConfigSpecOperation.EDIT);
        nicSpec.setDevice( vNic);
    	
    	// create a virtual machine config spec
    	VirtualMachineConfigSpec vmcSpec = new VirtualMachineConfigSpec();
    	vmcSpec.getDeviceChange().add(nicSpec);
    	
    	// reconfigure the vm
        VMWareAPIClientUtils.reconfigVM( replicator, vmMOR, vmcSpec);
    	
    	logger.exiting(CLASS_NAME,"changeNetworkDevice");
    }

	/**
	 * Builds an ADD spec for a new NIC on the named network of the given host. Fails when the name
	 * matches no network, or matches one that is neither a distributed port group nor a standard
	 * network.
	 */
	private VirtualDeviceConfigSpec createNicSpec( ManagedObjectReference hostMOR, ManagedObjectReference vmMOR,
			String vmName, String newNetwork, String macAddress) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME,"createNicSpec", newNetwork);
		
		VirtualDeviceConfigSpec nicSpec = new VirtualDeviceConfigSpec();
		
		// get the type of virtual nic to create
		// assume virtual machine can support at least the default E1000
		VirtualEthernetCard vNic = new VirtualE1000();
		List<VirtualDevice> vDevices = this.replicator.getVmMorVirtualDevices(vmMOR);
		// With no device list, or no ethernet card in it, the new NIC stays an E1000.
		if (vDevices != null ) {
			for (VirtualDevice vDevice : vDevices) {
				if (VirtualEthernetCard.class.isInstance(vDevice)) {
					// use the same card type as the first existing NIC
					try {
						// Copies the type of the first existing NIC, not its settings, so the new
						// card matches the guest's hardware. If reflection fails, the warning is
						// logged and the E1000 default is kept.
						vNic = (VirtualEthernetCard) vDevice.getClass().newInstance();
					} catch (IllegalAccessException e) {
						logger.log(Level.WARNING, e.getLocalizedMessage(), e);
					} catch (InstantiationException e) {
						logger.log(Level.WARNING, e.getLocalizedMessage(), e);
					}
					break;
				}
			}
		}
		// A negative key marks the device as new within this spec; the server assigns the real key
		// when the ADD is applied.
		vNic.setKey(-100);
		
		// set the connect information
        VirtualDeviceConnectInfo vdci = new VirtualDeviceConnectInfo();
        // The NIC is connected now and at power-on, and the guest may toggle it.
        vdci.setAllowGuestControl(true);
        vdci.setStartConnected(true);
        vdci.setConnected(true);
        vNic.setConnectable(vdci);
        
        // set the mac address
        if( macAddress != null && macAddress.length() > 0 ) {
        	// set the MAC address
        	logger.fine("Setting MAC address to: " + macAddress);
			String expression = "^([A-Fa-f0-9]{2}[:]){5}([A-Fa-f0-9]{2})$";
			if( !macAddress.matches(expression)) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
						"exception.invalid.mac.address", macAddress);
				logger.throwing(CLASS_NAME,"createNicSpec", ve);
	            throw ve;
			}
        	vNic.setMacAddress(macAddress);
        	vNic.setAddressType(VirtualEthernetCardMacType.MANUAL.toString());
        }
        
        
        // get the backing for the new network
		boolean found = false;
       	List<ManagedObjectReference> networkMORs = this.replicator.getHostMorNetworks(hostMOR);
        // A null network list leaves found false, so it ends in the no-network error below.
        if( networkMORs != null ) {
			for( ManagedObjectReference networkMOR : networkMORs ) {
				String name = this.replicator.getMorName(networkMOR);
				if( name != null && name.equals(newNetwork)) {
					logger.finest("Creating new NIC for network " + newNetwork + " of type " + networkMOR.getType());
					if( networkMOR.getType().equalsIgnoreCase("DistributedVirtualPortgroup")) {
						// distributed port group
		    			VirtualEthernetCardDistributedVirtualPortBackingInfo vnicBacking =
								new VirtualEthernetCardDistributedVirtualPortBackingInfo();
		    			
		    			DistributedVirtualSwitchPortConnection port = new  DistributedVirtualSwitchPortConnection();
						String portGroupKey = networkMOR.getValue();
						
						ManagedObjectReference swMOR = this.replicator.getNetworkMorDistVirtSwitch( networkMOR);
						String switchUuid = this.replicator.getMorStringProperty(swMOR, "uuid");
						
						port.setPortgroupKey(portGroupKey);
						port.setSwitchUuid(switchUuid);
						vnicBacking.setPort(port);
						vNic.setBacking(vnicBacking);
		    			found = true;
					} else if( networkMOR.getType().equalsIgnoreCase("Network")) {
						// switch port group
						VirtualEthernetCardNetworkBackingInfo nicBacking = new VirtualEthernetCardNetworkBackingInfo();
						nicBacking.setNetwork( networkMOR);
						nicBacking.setDeviceName(newNetwork);
						vNic.setBacking(nicBacking);
		    			found = true;
					} else {
	    				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
			        			"exception.unsupported.network.name", newNetwork, networkMOR.getType());
			    		logger.throwing(CLASS_NAME,"createNicSpec", ve);
			            throw ve;
					}
					break;
				}
			}
        }
		
		// throw an error if network not found
		if( !found) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
        			"exception.no.network.with.name", newNetwork, vmName);
    		logger.throwing(CLASS_NAME,"createNicSpec", ve);
            throw ve;
		}
		
		nicSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
		nicSpec.setDevice(vNic);
		
		logger.exiting(CLASS_NAME,"createNicSpec",nicSpec);
		return nicSpec;
	}


	/**
	 * Changes the CPU and memory settings for a virtual machine.
	 *
	 * @param uuid the virtual machine to change
	 * @throws VMWareAPIClientException an error occurred while changing the settings
	 */
    @Override
    public void changeCPUandMemorySettings( String uuid, long memoryMB, int numOfCPUs) throws VMWareAPIClientException {
    	logger.entering(CLASS_NAME,"changeCPUandMemorySettings", uuid);
    	
    	if( uuid == null ) {
        	processIllegalArgumentException( "changeCPUandMemorySettings",
        			MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }
    	
    	// Zero or negative values mean leave that setting unchanged; if both are, the VM is not
    	// looked up or reconfigured.
    	if( memoryMB > 0 || numOfCPUs > 0) {
    		ManagedObjectReference vmMOR = this.replicator.getVmMorByUuid( uuid);
    		
    		// create a virtual machine config spec
        	VirtualMachineConfigSpec vmcSpec = new VirtualMachineConfigSpec();
        	if( memoryMB > 0 ) {
        		vmcSpec.setMemoryMB(memoryMB);
        	}
        	
        	if( numOfCPUs > 0 ) {
        		vmcSpec.setNumCPUs(numOfCPUs);
        	}
        	
        	// reconfigure the vm
            VMWareAPIClientUtils.reconfigVM( this.replicator, vmMOR, vmcSpec);
    	}
    	
    	logger.exiting(CLASS_NAME,"changeCPUandMemorySettings");
    }

	
	/**
	 * Saves the current virtual machine as a server image by cloning it.
	 *
	 * @param vmUuid the id of the virtual machine
	 * @param name the name to assign to the saved server image
	 * @param description the description of the saved server image
	 * @param datastoreToUse the datastore to use for the clone
	 * @return String the ID of the saved server image in the VMWare cloud
	 * @throws VMWareAPIClientException the VMWare client exception
	 */
	@Override
	public String saveServerImage( String vmUuid, String name, String description, String datastoreToUse) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME,"saveServerImage", vmUuid);
		
		// check vm id
		if( vmUuid == null ) {
			processIllegalArgumentException( "saveServerImage",
					MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
		}
		
		// check server image name
		if( name == null ) {
			processIllegalArgumentException( "saveServerImage",
					MESSAGES.getString("log.severe.save.server.image.name.is.null"));
		}
		
		String uuid = null;
		boolean registeredInProgress = false;
		
		// restoring and saving to the same virtual machine at the same time is not allowed
		try {
		
			// get the managed object reference and virtual machine object for the id
			ManagedObjectReference vmMOR = this.replicator.getVmMorByUuid(vmUuid);		
			VirtualMachine virtualMachine = this.replicator.getVirtualMachine( vmUuid);
			// The MOR is fetched before this null check, so the lookup order does not depend on
			// the VM existing.
			if( virtualMachine == null) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
	        			"exception.no.virtualmachine.with.uuid", vmUuid);
	    		logger.throwing(CLASS_NAME,"saveServerImage",ve);
	            throw ve;
	        }
			
			// check if save or restore operation already in progress
			if( this.saveRestoreInProgressList.contains( vmUuid)) {
				// the operation is already in progress
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
						"exception.save.backup.in.progres", virtualMachine.getName());
				logger.throwing(CLASS_NAME,"saveServerImage",ve);
				throw ve;
			}
			
			// put the vm id into the list
			this.saveRestoreInProgressList.add(vmUuid);
			registeredInProgress = true;
			
			// save the name to assign to the clone
			String backupName = virtualMachine.getName() + "_backup";
			
			// find a unique name to avoid conflicts
			backupName = this.findUniqueName( backupName);
			
			// determine the resource pool where this VM exists
			// set the resource pool or host
			VMWareTarget cloneTarget = this.getResourcePoolOfVirtualMachine( vmUuid);
			if( cloneTarget == null ) {
				// Without a resource pool the clone is placed on the VM's current host.
				cloneTarget = new Host(virtualMachine.getHostId());
			}
			
			// get the current virtual machine state
			VirtualMachine.PowerState sourceVMOriginalPowerState = virtualMachine.getPowerState();
			
			// cannot clone from a suspended state - throw error
			if( sourceVMOriginalPowerState == VirtualMachine.PowerState.SUSPENDED ) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
						"exception.save.image.suspend.state.not.supported", virtualMachine.getName());
				logger.throwing(CLASS_NAME,"saveServerImage",ve);
				throw ve;
			}
			
			
			// if virtual machine is on, shutdown and poweroff it
			if( sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON ) {
				String disableShutdown = VMWareAPIClientUtils.getStringPropertyValue("com.ibm.vmware.client.disable.save.image.shutdown", null);
				try {
					// Setting the property to "true" in any case skips the guest shutdown; the
					// power-off below still runs.
					if(!"true".equalsIgnoreCase(disableShutdown)){
						this.shutdownVirtualMachine(vmUuid);
					}
					
					// even if shutdown worked make sure virtual machine is powered off
					powerOffVirtualMachine(vmMOR);
				} catch( VMWareAPIClientException e ) {
					VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
		        			"exception.save.image.poweroff.failed", virtualMachine.getName(), e.getLocalizedMessage());
		    		logger.throwing(CLASS_NAME,"saveServerImage",ve);
		            throw ve;
				}
			}
			
			// create the clone
			try {
				ServerConnection sc = this.replicator.getServerConnection();
				// The clone's uuid is what this method returns as the saved image ID.
				uuid = this.cloneVM(vmUuid, vmMOR, backupName, cloneTarget, datastoreToUse, null, null, null, null, false, false, false);
				
				// set the server image name as the custom attribute
				ManagedObjectReference cloneMOR = this.replicator.getVmMorByUuid(uuid);
				// The image name and optional description are stored as custom fields on the
				// clone, not on the source VM.
				this.setCustomFieldValue(sc, cloneMOR, "SKC_SAVE_NAME", name);
				
				// set the description custom field (if provided)
				if( description != null ) {
					this.setCustomFieldValue(sc, cloneMOR, "SKC_SAVE_DESCRIPTION", description);
				}
				
	        } catch (VMWareAPIClientException e) {
	        	VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
	        			"exception.save.image.clone.failed", virtualMachine.getName(), e.getLocalizedMessage());
	    		logger.throwing(CLASS_NAME,"saveServerImage",ve);
	            throw ve;
			} catch(SOAPFaultException e) {
				VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "saveServerImage");
			} 
			
			// restore the state
			if( sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON ) {
				try {
					// power it on
					this.powerOnVirtualMachine(vmMOR);
				} catch ( VMWareAPIClientException e ) {
					// just warn the power on state was not restored
					logger.warning(MESSAGES.getDetailedMessage(
							"warning.save.image.poweron.failed", new Object[]{virtualMachine.getName(), e.getLocalizedMessage()}));
				}
			}
			
        } finally {
			// clean up in case of an error; a call rejected as a duplicate leaves the running
			// operation's marker in place
			if (registeredInProgress) {
				this.saveRestoreInProgressList.remove(vmUuid);
			}
        }
		
		logger.exiting(CLASS_NAME,"saveServerImage", uuid);
		return uuid;
	}
    
    @Override
    public String restoreServerImage(String vmUuid, String serverImageUuid, String datastoreToUse) 
    	throws VMWareAPIClientException {
    	
    	logger.entering(CLASS_NAME, "restoreServerImage", vmUuid);
    	
    	if (vmUuid == null) {
    		processIllegalArgumentException("restoreServerImage", MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
    	}
    	
    	if (serverImageUuid == null) {
    		processIllegalArgumentException("restoreServerImage", MESSAGES.getString("log.severe.saved.server.image.identifier.is.null"));
    	}
    	
    	String uuid = null;
    	// The UUID is chosen before cloning so events for the new virtual machine can be
    	// suppressed before it exists.
    	String newVmUuid = UUID.randomUUID().toString();
    	boolean registeredInProgress = false;
    	
    	logger.fine(new StringBuilder("New uuid for the VM will be:").append(newVmUuid).toString());
    	
    	try {
	    	//get the source virtual machine
	    	ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
	    	VirtualMachine sourceVirtualMachine = replicator.getVirtualMachine(vmUuid);
	    	
	    	//ensure the source virtual machine exists
			if (sourceVirtualMachine == null) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid);
				logger.throwing(CLASS_NAME, "restoreServerImage", ve);
				throw ve;
			}
			
	    	// Only one save or restore may run for a virtual machine at a time.
			if (saveRestoreInProgressList.contains(vmUuid)) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.restore.backup.in.progres", sourceVirtualMachine.getName());
				logger.throwing(CLASS_NAME, "restoreServerImage", ve);
				throw ve;
			}
			
			// The source UUID is registered here and removed in the finally block.
			saveRestoreInProgressList.add(vmUuid);
			registeredInProgress = true;
			
			// Suppress events for the new virtual machine while it is being cloned.
	    	replicator.disableEventsForUuid(newVmUuid);
			
	    	String originalVMName = sourceVirtualMachine.getName();
			// For example, "web01" becomes "web01_temp". String.valueOf turns a null name into
			// "null_temp".
			String tempName = new StringBuilder(String.valueOf(originalVMName)).append("_temp").toString();
			
			VMWareTarget restoreTarget = getResourcePoolOfVirtualMachine(vmUuid);
			
			//if not in a resource pool then use the host id
			if (restoreTarget == null) {
				// If the source is not in a resource pool, the clone goes to the source's host.
				restoreTarget = new Host(sourceVirtualMachine.getHostId());
			}
			
			// Cannot handle Suspended state.
			VirtualMachine.PowerState sourceVMOriginalPowerState = sourceVirtualMachine.getPowerState();
			// A suspended source is rejected before anything is changed, so there is nothing to
			// roll back.
			if (sourceVMOriginalPowerState == VirtualMachine.PowerState.SUSPENDED) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.restore.image.suspend.state.not.supported", originalVMName);
				logger.throwing(CLASS_NAME, "restoreServerImage", ve);
				throw ve;
			}		
	
			// If the source VM is currently powered on, the shut it down first
			if (sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON) {
				try {
					powerOffVirtualMachine(vmMOR);
				} catch (VMWareAPIClientException e) {
					VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.restore.image.poweroff.failed", originalVMName, e.getLocalizedMessage());
					logger.throwing(CLASS_NAME, "restoreServerImage", ve);
					throw ve;
				}
			}
			
			// Give the source VM a temporary name so that the clone can take the original name.
			try {
				renameVirtualMachine(vmMOR, tempName);
			} catch (VMWareAPIClientException e) {
				//failed, restart the original vm and exit
				try {
					if (sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON) {
						powerOnVirtualMachine(vmMOR);
					}
				} catch (VMWareAPIClientException e2) {
					logger.severe(e2.getDetailedMessage(Locale.getDefault()));
				}
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.restore.image.rename.failed", originalVMName, e.getLocalizedMessage());
				logger.throwing(CLASS_NAME, "restoreServerImage", ve);
				throw ve;
			}
	
			//clone the server image, renaming the new clone to the old server name
			try {
	    		Customizations cust = new Customizations();
	    		cust.addProperty("UUID", newVmUuid);
	            ManagedObjectReference serverImageMOR = replicator.getVmMorByUuid(serverImageUuid);
	            uuid = cloneVM(serverImageUuid, serverImageMOR, originalVMName, restoreTarget, datastoreToUse, null, null, cust, null, false, false, false);
			} catch (VMWareAPIClientException e) {
				//failed, rename the original vm and restart it and exit
				try {
					renameVirtualMachine(vmMOR, originalVMName);
					if (sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON) {
						powerOnVirtualMachine(vmMOR);
					}
				} catch (VMWareAPIClientException e2) {
					logger.severe(e2.getDetailedMessage(Locale.getDefault()));
				}
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.restore.image.clone.failed", originalVMName, e.getLocalizedMessage());
				logger.throwing(CLASS_NAME, "restoreServerImage", ve);
				throw ve;
			}
			
			// Start up the restored VM if the original VM was powered on
			try {
				ManagedObjectReference newVMMOR = replicator.getVmMorByUuid(uuid);
				if (sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON) {
					powerOnVirtualMachine(newVMMOR);
				}
			} catch (VMWareAPIClientException e) {
				logger.warning(MESSAGES.getDetailedMessage("warning.restore.image.poweron.failed", new Object[]{originalVMName, e.getLocalizedMessage()}));
			}
			
			// Remove the source VM.
			try {			
				destroyVirtualMachine(vmMOR);
			} catch (VMWareAPIClientException e) {
				logger.warning(MESSAGES.getDetailedMessage("warning.restore.image.cleanup.failed", new Object[]{originalVMName, tempName, e.getLocalizedMessage()}));
			}
    	} finally {
    		// Only the call that added vmUuid may remove it. A call rejected as a duplicate never
    		// sets the flag, so it leaves the running operation's marker in place.
    		if (registeredInProgress) {
    			saveRestoreInProgressList.remove(vmUuid);
    		}
    		// This runs on every exit path, so event suppression for the new UUID never outlives
    		// the call. If the method fails before suppression starts, this enables events that
    		// were never disabled.
    		replicator.enableEventsForUuid(newVmUuid);
    		
    		// uuid is non-null only once cloneVM has returned, so the update event is posted only
    		// when a new virtual machine exists, even if later steps failed.
    		if (uuid != null) {
	    		// generate an update event for the image since a new virtual machine was created
    			Set<VMWareEvent.UpdateType> updates = new LinkedHashSet<VMWareEvent.UpdateType>();
	        	updates.add(VMWareEvent.UpdateType.VIRTUAL_SERVER_PROPERTIES_UPDATE);
	
	        	VMWareEvent event = new VMWareEvent(VMWareEvent.EventType.UPDATE, uuid, updates);
	        	
	        	event.setDelayTime(2000L);

	        	try {
	        		replicator.postDeploymentEvent(event);
	        	} catch (InterruptedException ie) {
	        		//ignore since this is just posting an event
	        	}
    		}
    	}
    	
    	logger.exiting(CLASS_NAME, "restoreServerImage", uuid);
    	
    	return uuid;
    }

	/**
	 * Returns name if no virtual machine has it. Otherwise it returns the first free name_N,
	 * counting from 2. For example, if "db" and "db_2" exist, the result is "db_3". Names are
	 * compared exactly, so case matters.
	 */
	private String findUniqueName(String name) throws VMWareAPIClientException
	{
		List<String> names = new ArrayList<String>();
		for (VirtualMachine vm : getVirtualMachines()) {
			names.add(vm.getName());
		}
		
		if (!names.contains(name)) {
			return name;
		}
		
		int i = 2;
		while(names.contains(new StringBuilder(String.valueOf(name)).append('_').append(i).toString())) {
			i++;
		}
		
		return new StringBuilder(String.valueOf(name)).append('_').append(i).toString();
	}
	
    @Override
	public String createVMTemplate(String sourceUuid, 
								   String vmName,
								   String newVmUuid, 
								   String folderPath, 
								   String datastoresToUse, 
								   VMWareTarget destination) throws VMWareAPIClientException 
	{

		logger.entering(CLASS_NAME, "createVMTemplate", sourceUuid);
		
		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder();
			msg.append("Creating template ");
			msg.append(vmName);
			msg.append(" from the source VM ");
			msg.append(sourceUuid);
			msg.append(" in folder ");
			msg.append(folderPath);
			logger.finest(msg.toString());
		}

		if (sourceUuid == null) {
    		processIllegalArgumentException("createVMTemplate", MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
    	}
		
		if (vmName == null) {
    		processIllegalArgumentException("createVMTemplate", MESSAGES.getString("log.severe.virtual.machine.name.is.null"));
    	}
		
		if (newVmUuid == null) {
    		processIllegalArgumentException("createVMTemplate", MESSAGES.getString("log.severe.template.uuid.is.null"));
    	}		
		
    	//get the source virtual machine
		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(sourceUuid);
		VirtualMachine virtualMachine = replicator.getVirtualMachine(sourceUuid);
		
		//ensure the source virtual machine exists
		if (virtualMachine == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", sourceUuid);
			logger.throwing(CLASS_NAME, "createVMTemplate", ve);
			throw ve;
		}
		
		// A null destination falls back to the source's resource pool, then to its host.
		if (destination == null) {
			//get the resource pool where the VM is located, if not in a resource pool then use the host Id
			destination = getResourcePoolOfVirtualMachine(sourceUuid);
		
			if (destination == null) {
				Host host = new Host(virtualMachine.getHostId());
				host.setTimestamp(new Date());
				destination = host;
			}
		}
		
		// set the UUID of the clone
		Customizations cust = new Customizations();
		cust.addProperty("UUID", newVmUuid);
		
		String uuid = null;
		
		try {
			// Make note that this VM Template is in the process of being created.
			replicator.createVMTemplateInProgress(vmName);
			uuid = cloneVM(sourceUuid, vmMOR, vmName, destination, datastoresToUse, null, folderPath, cust, null, false, true, false);
		} finally {
			// The in-progress marker is always cleared, even when cloneVM throws, so a failed
			// clone does not leave vmName marked as in progress.
			replicator.createVMTemplateComplete(vmName);
		}
 	
 		logger.exiting(CLASS_NAME, "createVMTemplate", uuid);
 		return uuid;
 	}
    
	 @Override
	 public void resetVMTemplate(String uuid, Customizations customizations, String guestUsername, String guestPassword) throws VMWareAPIClientException
	 {
	 	logger.entering(CLASS_NAME, "resetVMTemplate", uuid);
	 	
 		if (logger.isLoggable(Level.FINEST)) {
 			StringBuilder msg = new StringBuilder();
 			msg.append("Resetting template ");
 			msg.append(uuid);
 			msg.append(" with customizations: ");
 			msg.append(customizations);
 			logger.finest(msg.toString());
 		}
	 	
	 	if (uuid == null) {
	 		processIllegalArgumentException("resetVMTemplate", MESSAGES.getString("log.severe.image.identifier.is.null"));
	 	}
 		
 	    // Get the server connection.
 		ServerConnection sc = replicator.getServerConnection();
	
	 	// Check if we need to clean up any of the newly captured settings from the template.
 		VirtualMachine image = getImageVirtualMachine(uuid);
 		ManagedObjectReference imageMOR = replicator.getVmMorByUuid(uuid);
	 	// Cleanup happens only for a Linux template with customizations. In every other case the
	 	// method does nothing beyond logging.
	 	if (image.isTemplate() &&
	 		VirtualMachine.OperatingSystemType.LINUX == image.getOperatingSystemType() &&
	 		customizations != null && customizations.getProperties() != null) {
	 		// A captured Linux image may contain SSH keys. If the image is a template,
	 		// it is turned back into a virtual machine so that the SSH keys can be removed.
	 		Map<String, String> properties = customizations.getProperties();
 			String rootUsername = properties.get("linux.root.username");
 			String rootPassword = properties.get("linux.root.password");
 			String sshUsername  = properties.get("ConfigSSH.username");
 			String sshKey       = properties.get("ConfigSSH.ssh_key");
 			
 			// Clean up if we have a root user password and SSH keypair already generated.
 			// In other words, if we have everything we need.
 			if ((rootUsername != null && !rootUsername.isEmpty()) &&
 				(rootPassword != null && !rootPassword.isEmpty()) &&
 				(sshUsername  != null && !sshUsername.isEmpty() ) &&
 				(sshKey       != null && !sshKey.isEmpty()      )) {
 				
 				/*
 				 * To remove the SSH keys, convert the template to a virtual machine,
 				 * power it on, remove the keys through guest operations, and then
 				 * convert the virtual machine back to a template.
 				 */
 			    boolean sshKeysRemoved = false;
 			    boolean imageCleanedUp = false;
 			    try {
 			    	// Issue a conversion tasks to convert from template to virtual machine.
 			    	// This is required to remove the VM keys
 					logger.finest(new StringBuilder("SSH keys must be removed from captured image ").append(image.getName()).toString());
					// The marker is set before the template is converted. The finally block below
					// always overwrites it with either an empty value or a failure value.
					setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "IMAGE_CAPTURE_RESET");
					convertTemplateToVirtualMachine(uuid);
					powerOnVirtualMachine(uuid);
					
					// Wait for guest operations to become ready, up to the configured timeout
					long guestOperationsTimeoutInSeconds = VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.GUEST_OPERATIONS_TIMEOUT_PROPERTY, Constants.DEFAULT_GUEST_OPERATIONS_TIMEOUT_IN_SECONDS);
					// A zero or negative configured timeout falls back to 300 seconds.
					if (0L >= guestOperationsTimeoutInSeconds) {
						guestOperationsTimeoutInSeconds = Constants.DEFAULT_GUEST_OPERATIONS_TIMEOUT_IN_SECONDS;
					}
									
					// The loop polls every 5 seconds. With 300 seconds that means at most 60
					// polls. Only sleeps that complete add to the count, and when the count
					// reaches the timeout, key removal is attempted whether or not guest
					// operations are ready.
					int currentGuestOpWaitTimeInSeconds = 0;
					while (!image.isGuestOperationsReady() && currentGuestOpWaitTimeInSeconds < guestOperationsTimeoutInSeconds) {
						
						try {					
							Thread.sleep(5 * 1000);
							currentGuestOpWaitTimeInSeconds += 5;
						} catch (InterruptedException e) {
						}
						
						// Get the virtual machine again to check the guest operations ready state
						image = getImageVirtualMachine(uuid);
					}					
					
					// If no guest credentials are supplied, the root credentials from the
					// customizations are used.
					if (guestUsername == null || guestUsername.isEmpty() || guestPassword == null || guestPassword.isEmpty()) {
						logger.finest("Using original guest credentials for captured virtual machine.");		
						guestUsername = rootUsername;
						guestPassword = rootPassword;
					}
					
			    	removeLinuxVMSSHKeys(uuid, sshUsername, guestUsername, guestPassword);
			    	sshKeysRemoved = true;
				} finally {
				    try {
				        // Re-get the image object and ensure that it is converted back
				        // into a template in case of failure.
				    	image = getImageVirtualMachine(uuid);
			            // The image is converted back only if it is no longer a template. If the
			            // failure happened before conversion, nothing is done here.
			            if (!image.isTemplate()) {
							powerOffVirtualMachine(uuid);
							convertVirtualMachineToTemplate(uuid);
			            }
		            	imageCleanedUp = true;
				    }
					finally {
					    // The marker is cleared only when the keys were removed and the image is a
					    // template again. If the restore-to-template step throws, imageCleanedUp
					    // stays false and the failure marker is written.
					    if (imageCleanedUp && sshKeysRemoved) {
							setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "");
					    }
					    else {
					        setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "IMAGE_CAPTURE_RESET_FAILURE");
					    }
					    if (!sshKeysRemoved) {
					    	logger.warning(MESSAGES.getString("log.warning.remove.ssh.keys.failed", new Object[]{sshUsername, image.getName()}));
					    }
					}
			    }			        			   
	 		}
	 	}
	 	
	 	logger.exiting(CLASS_NAME, "resetVMTemplate");
	 }
	 
	 @Override
	 public VMWareTarget getVMWareTargetByName(String targetName, VMWareTarget.TargetType targetType) throws VMWareAPIClientException {
		 logger.entering(CLASS_NAME, "getVMWareTargetByName", targetName);
		 VMWareTarget target = null;
		 // Any target type other than CLUSTER or RESOURCE_POOL, including null, is looked up as a
		 // host.
		 String propType = "HostSystem"; //default
		 if (VMWareTarget.TargetType.CLUSTER == targetType) {
			 propType = "ClusterComputeResource";
		 } else if (VMWareTarget.TargetType.RESOURCE_POOL == targetType) {
			 propType = "ResourcePool";
		 }
		 ManagedObjectReference mor = replicator.getMorByTypeName(propType, targetName);
		 if (mor != null) {
			 // The target id is the managed object reference value. If no object has that name,
			 // null is returned.
			 target = new VMWareTarget(mor.getValue(), targetType);
			 target.setName(targetName);
		 }
		 logger.exiting(CLASS_NAME, "getVMWareTargetByName", target);
		 return target;
	 }
	 
	public void reloadProperties() 
	{
		VMWareAPIClientUtils.reloadProperties();
	}

	/**
   	 * @see com.ibm.cfs.vmware.client.VMWareAPIClient#postDeploymentEvent(VMWareEvent)
     */
	@Override
	public void postDeploymentEvent(VMWareEvent deploymentEvent) throws InterruptedException {
		replicator.postDeploymentEvent(deploymentEvent);
	}

	/**
   	 * @see com.ibm.cfs.vmware.client.VMWareAPIClient#postImageEvent(VMWareEvent)
     */
	@Override
	public void postImageEvent(VMWareEvent imageEvent) throws InterruptedException {
		replicator.postImageEvent(imageEvent);
	}
	
	/**
   	 * @see com.ibm.cfs.vmware.client.VMWareAPIClient#waitForDeploymentEvent(long)
     */
	@Override
	public VMWareEvent waitForDeploymentEvent(long timeout) throws InterruptedException {
	    return replicator.waitForDeploymentEvent(timeout);
	}

	/**
   	 * @see com.ibm.cfs.vmware.client.VMWareAPIClient#waitForImageEvent(long)
     */
	@Override
	public VMWareEvent waitForImageEvent(long timeout) throws InterruptedException {
		return replicator.waitForImageEvent(timeout);
	}
	
    /**
   	 * @see com.ibm.cfs.vmware.client.VMWareAPIClient#isDeployedVMStarted(String, String, boolean)
     */
	@Override
	public boolean isDeployedVMStarted(String uuid, String expectedHostnamePrefix, boolean originalToolInstalled) throws VMWareAPIClientException{
		logger.entering(CLASS_NAME, "isDeployedVMStarted", uuid);

		if (uuid == null) {
			processIllegalArgumentException("isDeployedVMStarted", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		boolean vmStarted = false;
		VirtualMachine vm = getVirtualMachine(uuid);
		if (vm == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", uuid);
			logger.throwing(CLASS_NAME, "isDeployedVMStarted", ve);
			throw ve;
		}
		
		// A virtual machine that is not powered on is never counted as started.
		if (VirtualMachine.PowerState.POWERED_ON == vm.getPowerState()) {
			if (VMWareAPIClientUtils.isVMwareToolsInstalled(vm.getToolsVersionStatus())) {
				String actualHostname = vm.getHostname();
				List<String> ipAddresses = vm.getIpAddresses();
				// With Tools installed, a virtual machine counts as started only when it has a
				// non-empty hostname and a non-empty first IP address. The hostname prefix match
				// ignores case, and a null prefix accepts any hostname.
				if (actualHostname != null && actualHostname.length() > 0 && 
					ipAddresses != null && ipAddresses.size() > 0 && ipAddresses.get(0).length() > 0 &&
					(expectedHostnamePrefix == null || actualHostname.toUpperCase().startsWith(expectedHostnamePrefix.toUpperCase()))) {
					vmStarted = true;
				}
			} else if (originalToolInstalled) {
				// If original VM had VMware Tools installed and the new VM does not, the VM is not considered started
				vmStarted = false;
			} else {
				// Assume that VM is started
				vmStarted = true;
			}
		}
				
		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(256);
			msg.append(new StringBuilder("Virtual Machine ").append(vm.getName()).append(" started state: ").append(vmStarted).toString());
			msg.append(new StringBuilder(", power state: ").append(vm.getPowerState()).toString());
			msg.append(new StringBuilder(", tools version status: ").append(vm.getToolsVersionStatus()).toString());
			msg.append(new StringBuilder(", IP addresses: ").append(vm.getIpAddresses()).toString());
			msg.append(new StringBuilder(", actual hostname: ").append(vm.getHostname()).toString());
			msg.append(new StringBuilder(", expected hostname prefix: ").append(expectedHostnamePrefix).toString());
			logger.finest(msg.toString());
		}
		
        logger.exiting(CLASS_NAME, "isDeployedVMStarted", Boolean.valueOf(vmStarted));
		return vmStarted;
	}

	@Override
	public void setLinuxVMSSHKey(String vmUuid, String sshUsername, String sshKey, String guestUsername, String guestPassword)
			throws VMWareAPIClientException {
		final String METHOD_NAME = "setLinuxVMSSHKey";

		logger.entering(CLASS_NAME, METHOD_NAME, vmUuid);

		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(1024);
			msg.append("SSH username: ").append(sshUsername)
					.append(", SSH key: ").append(sshKey)
					.append(", guest username: ").append(guestUsername);
			logger.finest(msg.toString());
		}

		// Check the input to ensure that it is valid.

		if (vmUuid == null) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		if ((sshUsername == null) || sshUsername.isEmpty() ||
		    (sshKey == null) || sshKey.isEmpty() ||
		    (guestUsername == null) || guestUsername.isEmpty() ||
		    (guestPassword == null) || guestPassword.isEmpty()) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.guest.operations.invalid.input", new Object[] { METHOD_NAME }));
		}

		// Ensure that the virtual machine can complete the guest operation.

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
		VirtualMachine vm = getVirtualMachine(vmUuid);
		if (vm == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid);
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		if ((VirtualMachine.OperatingSystemType.LINUX != vm.getOperatingSystemType()) ||
		    !VMWareAPIClientUtils.isVMwareToolsInstalled(vm.getToolsVersionStatus()) ||
		    !vm.isGuestOperationsReady()) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.virtualmachine.guest.operations.error", vm.getName(), vm.toString());
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		// Create an VMWareGuestOperationsManager instance.

		String vmMORName = replicator.getMorName(vmMOR);
		VMWareGuestOperationsManager guestOpMgr = new VMWareGuestOperationsManager(
				replicator.getServerConnection(),
				vmMOR, vmMORName,
				guestUsername, guestPassword);

		// Create a temporary directory to copy the script file(s) inside the guest operating system.

		String guestTmpDirPrefix = METHOD_NAME;
		String guestTmpDirSuffix = new SimpleDateFormat("_MMddyyyy_HHmmss").format(new Date());
		String guestTmpDirName = guestOpMgr.createTemporaryDirectoryInGuest(guestTmpDirPrefix, guestTmpDirSuffix, null);

		// Generate a script file that checks the SSH user's home directory
		// and sets up the .ssh directory and the authorized_keys file.

		String scriptData =
			"SCE_SSH_USERNAME=\"$1\"\n" +
			"SCE_SSH_KEY=\"$2\"\n" +
			"id \"${SCE_SSH_USERNAME}\" > /dev/null\n" +
			"RC=$?\n" +
			"if [ $RC -ne 0 ]\n" +
			"then\n" +
			"  printf \"User %s not found.\\n\" \"${SCE_SSH_USERNAME}\"\n" +
			"  exit $RC\n" +
			"fi\n" +
			"SCE_SSH_HOME=$(eval echo \"~${SCE_SSH_USERNAME}\")\n" +
			"if [ ! -e \"${SCE_SSH_HOME}\" ]\n" +
			"then\n" +
			"  SCE_SSH_HOME=\"/home/${SCE_SSH_USERNAME}\"\n" +
			"fi\n" +
			"printf \"SCE_SSH_USERNAME: %s\\n\" \"${SCE_SSH_USERNAME}\"\n" +
			"printf \"SCE_SSH_KEY: %s\\n\" \"${SCE_SSH_KEY}\"\n" +
			"printf \"SCE_SSH_HOME: %s\\n\" \"${SCE_SSH_HOME}\"\n" +
			"if [ ! -e \"${SCE_SSH_HOME}\" ]\n" +
			"then\n" +
			"  printf \"Home directory %s not found.\\n\" \"${SCE_SSH_HOME}\"\n" +
			"  exit 1\n" +
			"fi\n" +
			"if [ ! -e \"${SCE_SSH_HOME}/.ssh\" ]\n" +
			"then\n" +
			"  mkdir \"${SCE_SSH_HOME}/.ssh\"\n" +
			"fi\n" +
			"if [ ! -e \"${SCE_SSH_HOME}/.ssh/authorized_keys\" ]\n" +
			"then\n" +
			"  touch \"${SCE_SSH_HOME}/.ssh/authorized_keys\"\n" +
			"fi\n" +
			"chmod 700 \"${SCE_SSH_HOME}/.ssh\"\n" +
			"chown \"${SCE_SSH_USERNAME}\" \"${SCE_SSH_HOME}/.ssh\"\n" +
			"chmod 600 \"${SCE_SSH_HOME}/.ssh/authorized_keys\"\n" +
			"chown \"${SCE_SSH_USERNAME}\" \"${SCE_SSH_HOME}/.ssh/authorized_keys\"\n" +
			"cat \"${SCE_SSH_KEY}\" >> \"${SCE_SSH_HOME}/.ssh/authorized_keys\"\n" +
			"exit $?\n";

		String guestScriptFileData = VMWareGuestOperationsManager.getGuestScriptFileData("com.ibm.vmware.client.set.ssh.key.script.file.name", scriptData);
		String guestScriptFileName = guestTmpDirName + "/" + "sceSetSSHKey.sh";

		GuestPosixFileAttributes guestScriptFileAttributes = new GuestPosixFileAttributes();
		guestScriptFileAttributes.setPermissions(FileUtils.S_IRUSR | FileUtils.S_IXUSR);

		guestOpMgr.transferFileToGuest(guestScriptFileName, guestScriptFileAttributes, guestScriptFileData, true);

		// Generate the file data to be used as input to the SSH key script.

		String keyFileData = "\n" + sshKey + "\n";

		// Generate the file name for the SSH key.

		String guestKeyFileName = guestTmpDirName + "/" + "sshKey.pub";
		GuestPosixFileAttributes guestKeyFileAttributes = new GuestPosixFileAttributes();
		guestKeyFileAttributes.setPermissions(FileUtils.S_IRUSR);

		guestOpMgr.transferFileToGuest(guestKeyFileName, guestKeyFileAttributes, keyFileData, true); 

		// Start the program in the guest and wait for it to complete.

		String guestScriptLogFileName = VMWareGuestOperationsManager.getDefaultGuestLogFileName(guestScriptFileName);
		String debugArgument = VMWareGuestOperationsManager.getDefaultDebugArgument(guestScriptLogFileName);

		GuestProgramSpec guestProgramSpec = new GuestProgramSpec();
		guestProgramSpec.setArguments(quoteShellArgument(sshUsername) + " " + quoteShellArgument(guestKeyFileName) + " " + debugArgument);
		guestProgramSpec.setProgramPath(guestScriptFileName);
		guestProgramSpec.setWorkingDirectory(guestTmpDirName);

		long guestProgramPid = guestOpMgr.startProgramInGuest(guestProgramSpec);

		int guestProgramExitCode = guestOpMgr.waitForProgramInGuest(guestProgramPid);
		if (guestProgramExitCode != 0) {
			guestOpMgr.processGuestProgramError(METHOD_NAME, guestProgramPid, guestProgramExitCode, guestProgramSpec, guestScriptLogFileName);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void removeLinuxVMSSHKeys(String vmUuid, String sshUsername, String guestUsername, String guestPassword)
			throws VMWareAPIClientException {
		final String METHOD_NAME = "removeLinuxVMSSHKeys";

		logger.entering(CLASS_NAME, METHOD_NAME, vmUuid);

		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(64);
			msg.append("SSH username: ").append(sshUsername)
					.append(", guest username: ").append(guestUsername);
			logger.finest(msg.toString());
		}

		// Check the input to ensure that it is valid.

		if (vmUuid == null) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		if ((sshUsername == null) || sshUsername.isEmpty() ||
		    (guestUsername == null) || guestUsername.isEmpty() ||
		    (guestPassword == null) || guestPassword.isEmpty()) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.guest.operations.invalid.input", new Object[] { METHOD_NAME }));
		}

		// Ensure that the virtual machine can complete the guest operation.

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
		VirtualMachine vm = getVirtualMachine(vmUuid);
		if (vm == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid);
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		if ((VirtualMachine.OperatingSystemType.LINUX != vm.getOperatingSystemType()) ||
		    !VMWareAPIClientUtils.isVMwareToolsInstalled(vm.getToolsVersionStatus()) ||
		    !vm.isGuestOperationsReady()) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.virtualmachine.guest.operations.error", vm.getName(), vm.toString());
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		// Create an VMWareGuestOperationsManager instance.

		String vmMORName = replicator.getMorName(vmMOR);
		VMWareGuestOperationsManager guestOpMgr = new VMWareGuestOperationsManager(
				replicator.getServerConnection(),
				vmMOR, vmMORName,
				guestUsername, guestPassword);

		// Create a temporary directory to copy the script file(s) inside the guest operating system.

		String guestTmpDirPrefix = METHOD_NAME;
		String guestTmpDirSuffix = new SimpleDateFormat("_MMddyyyy_HHmmss").format(new Date());
		String guestTmpDirName = guestOpMgr.createTemporaryDirectoryInGuest(guestTmpDirPrefix, guestTmpDirSuffix, null);

		// Generate a script file that gets the SSH user's home directory
		// and removes the authorized_keys file.

		StringBuilder guestScriptData = new StringBuilder();
		guestScriptData.append("SCE_SSH_USERNAME=\"$1\"\n");
		guestScriptData.append("SCE_SSH_HOME=$(eval echo \"~${SCE_SSH_USERNAME}\")\n");
		guestScriptData.append("if [ ! -e \"${SCE_SSH_HOME}\" ]\n");
		guestScriptData.append("then\n");
		guestScriptData.append("  SCE_SSH_HOME=\"/home/${SCE_SSH_USERNAME}\"\n");
		guestScriptData.append("fi\n");
		guestScriptData.append("printf \"SCE_SSH_USERNAME: %s\\n\" \"${SCE_SSH_USERNAME}\"\n");
		guestScriptData.append("printf \"SCE_SSH_HOME: %s\\n\" \"${SCE_SSH_HOME}\"\n");
		guestScriptData.append("rm -f \"${SCE_SSH_HOME}/.ssh/authorized_keys\"\n");
		guestScriptData.append("if [ -e \"${SCE_SSH_HOME}/.ssh/authorized_keys\" ]\n");
		guestScriptData.append("then\n");
		guestScriptData.append("  printf \"Failed to remove SSH keys for user %s.\\n\" \"${SCE_SSH_USERNAME}\"\n");
		guestScriptData.append("  exit 1\n");
		guestScriptData.append("fi\n");
		guestScriptData.append("exit 0\n");

		String guestScriptFileData = VMWareGuestOperationsManager.getGuestScriptFileData("com.ibm.vmware.client.remove.ssh.keys.script.file.name", guestScriptData.toString());
		String guestScriptFileName = guestTmpDirName + "/" + "sceRemoveSSHKeys.sh";

		GuestPosixFileAttributes guestScriptFileAttributes = new GuestPosixFileAttributes();
		guestScriptFileAttributes.setPermissions(FileUtils.S_IRUSR | FileUtils.S_IXUSR);

		guestOpMgr.transferFileToGuest(guestScriptFileName, guestScriptFileAttributes, guestScriptFileData, true);

		// Start the program in the guest and wait for it to complete.

		String guestScriptLogFileName = VMWareGuestOperationsManager.getDefaultGuestLogFileName(guestScriptFileName);
		String debugArgument = VMWareGuestOperationsManager.getDefaultDebugArgument(guestScriptLogFileName);

		GuestProgramSpec guestProgramSpec = new GuestProgramSpec();
		guestProgramSpec.setArguments(quoteShellArgument(sshUsername) + " " + debugArgument);
		guestProgramSpec.setProgramPath(guestScriptFileName);
		guestProgramSpec.setWorkingDirectory(guestTmpDirName);

		long guestProgramPid = guestOpMgr.startProgramInGuest(guestProgramSpec);

		int guestProgramExitCode = guestOpMgr.waitForProgramInGuest(guestProgramPid);
		if (guestProgramExitCode != 0) {
			guestOpMgr.processGuestProgramError(METHOD_NAME, guestProgramPid, guestProgramExitCode, guestProgramSpec, guestScriptLogFileName);
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	@Override
	public void changeLinuxVMPassword(String vmUuid, String pwdUsername, String pwdPassword, String guestUsername, String guestPassword)
			throws VMWareAPIClientException {
		final String METHOD_NAME = "changeLinuxVMPassword";

		logger.entering(CLASS_NAME, METHOD_NAME, vmUuid);

		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(128);
			msg.append("PWD username: ").append(pwdUsername)
					.append(", guest username: ").append(guestUsername);
			logger.finest(msg.toString());
		}

		// Check the input to ensure that it is valid.

		if (vmUuid == null) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		if ((pwdUsername == null) || pwdUsername.isEmpty() ||
		    (pwdPassword == null) || pwdPassword.isEmpty() ||
		    (guestUsername == null) || guestUsername.isEmpty() ||
		    (guestPassword == null) || guestPassword.isEmpty()) {
			processIllegalArgumentException(METHOD_NAME, MESSAGES.getString("log.severe.guest.operations.invalid.input", new Object[] { METHOD_NAME }));
		}

		// Ensure that the virtual machine can complete the guest operation.

		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
		VirtualMachine vm = getVirtualMachine(vmUuid);
		if (vm == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid);
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		if ((VirtualMachine.OperatingSystemType.LINUX != vm.getOperatingSystemType()) ||
		    !VMWareAPIClientUtils.isVMwareToolsInstalled(vm.getToolsVersionStatus()) ||
		    !vm.isGuestOperationsReady()) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.virtualmachine.guest.operations.error", vm.getName(), vm.toString());
			logger.throwing(CLASS_NAME, METHOD_NAME, ve);
			throw ve;
		}

		// Create an VMWareGuestOperationsManager instance.

		String vmMORName = replicator.getMorName(vmMOR);
		VMWareGuestOperationsManager guestOpMgr = new VMWareGuestOperationsManager(
				replicator.getServerConnection(),
				vmMOR, vmMORName,
				guestUsername, guestPassword);

		// Create a temporary directory to copy the script file(s) inside the guest operating system.

		String guestTmpDirPrefix = METHOD_NAME;
		String guestTmpDirSuffix = new SimpleDateFormat("_MMddyyyy_HHmmss").format(new Date());
		String guestTmpDirName = guestOpMgr.createTemporaryDirectoryInGuest(guestTmpDirPrefix, guestTmpDirSuffix, null);

		// Generate a script file that simply changes the Linux guest password.

		String scriptData =
			"printf \"Guest user name: %s\\n\" \"${1}\"\n" +
			"printf \"%s:%s\\n\" \"${1}\" \"${2}\" | chpasswd\n" +
			"exit $?\n";

		String guestScriptFileData = VMWareGuestOperationsManager.getGuestScriptFileData("com.ibm.vmware.client.change.password.script.file.name", scriptData);
		String guestScriptFileName = guestTmpDirName + "/" + "sceChangePassword.sh";

		GuestPosixFileAttributes guestScriptFileAttributes = new GuestPosixFileAttributes();
		guestScriptFileAttributes.setPermissions(FileUtils.S_IRUSR | FileUtils.S_IXUSR);

		guestOpMgr.transferFileToGuest(guestScriptFileName, guestScriptFileAttributes, guestScriptFileData, true);

		// Start the program in the guest and wait for it to complete.

		String guestScriptLogFileName = VMWareGuestOperationsManager.getDefaultGuestLogFileName(guestScriptFileName);
		String debugArgument = VMWareGuestOperationsManager.getDefaultDebugArgument(guestScriptLogFileName);

		GuestProgramSpec guestProgramSpec = new GuestProgramSpec();
		guestProgramSpec.setArguments(quoteShellArgument(pwdUsername) + " " + quoteShellArgument(pwdPassword) + " " + debugArgument);
		guestProgramSpec.setProgramPath(guestScriptFileName);
		guestProgramSpec.setWorkingDirectory(guestTmpDirName);

		guestOpMgr.changeGuestPassword(guestProgramSpec, guestScriptLogFileName, pwdUsername, pwdPassword);

		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Wraps a value in single quotes for use as one shell argument,
	 * writing any embedded single quote as '\''.
	 */
	private static String quoteShellArgument(String value) {
		return "'" + value.replace("'", "'\\''") + "'";
	}

    @Override
    public void prepareImageForLinkedClones(String imageUuid) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "prepareImageForLinkedClones", imageUuid);
        /*
         * This method requires an image to be a template during the phase that it supports
         * a linked clone. So, we'll first create a snapshot from a virtual machine image,
         * and then convert that virtual machine image to a template.
         * Templates can't have snapshots taken.
         */
        if (imageUuid == null) {
            String msg = MESSAGES.getString("log.severe.image.identifier.is.null");
            processIllegalArgumentException("prepareImageForLinkedClones", msg);
        }

// ************ Begin snapshot create
        
        // Serialize work on the same image
        synchronized (getImageIdSyncLockObject(imageUuid)) {
        	// The reference is resolved once under the lock and reused for every SKC_CURRENT_OP
        	// write below.
        	ManagedObjectReference imageMOR = replicator.getVmMorByUuid(imageUuid);
            // Throws instead of returning null when the uuid is unknown, so image is never null
            // after this line.
            VirtualMachine image = getImageVirtualMachine(imageUuid);
            String op = image.getCustomValue("SKC_CURRENT_OP");
            // Wait while another snapshot creation on this image is still running
            if ("IMAGE_CREATE_SNAPSHOT".equals(op)) {
            	// Polls once a minute. With the default of 30, the loop sleeps at most 30 times,
            	// about 30 minutes. On timeout only a warning is logged, and the method carries on
            	// with whatever state the image is in.
            	long timeoutInMinutes = VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.SNAPSHOT_TIMEOUT_PROPERTY, Constants.DEFAULT_SNAPSHOT_TIMEOUT_IN_MINUTES);
            	long elapsedMinutes = 0;
            	// do-while, so at least one full sleep happens before the field is re-read. An
            	// interrupted sleep does not advance elapsedMinutes and is not counted toward the
            	// timeout.
            	do {
	            	try {
	            		Thread.sleep(60 * 1000);
	            		elapsedMinutes = elapsedMinutes + 1;
	            	} catch ( InterruptedException x ) {
	            	}
	            	image = getImageVirtualMachine(imageUuid);
	            	op = image.getCustomValue("SKC_CURRENT_OP");
            	} while ( "IMAGE_CREATE_SNAPSHOT".equals(op) && elapsedMinutes < timeoutInMinutes );
            	if ( elapsedMinutes >= timeoutInMinutes ){
	                String warningMessage = MESSAGES.getString("exception.operation.timeout", new Object[] { "Snapshot", timeoutInMinutes } );
            		logger.warning( warningMessage );			            		
            	}
            } // end IMAGE_CREATE_SNAPSHOT
            
            ServerConnection sc = replicator.getServerConnection();
            
            // These flags choose, in the finally blocks, between clearing SKC_CURRENT_OP and
            // writing IMAGE_CREATE_SNAPSHOT_FAILURE.
            boolean stage1Completed = false;
            boolean stage2Completed = false;
            try {       
                // An image that already has a snapshot skips creation and only goes through the
                // template conversion below.
                if ( !image.isSnapshotPresent() ) {
	                // No snapshot exists yet, so create a brand new snapshot
            		setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "IMAGE_CREATE_SNAPSHOT");
	            	// A template is turned back into a virtual machine because templates cannot
	            	// take snapshots. A virtual machine is powered off instead.
	            	if ( image.isTemplate() ) {
	            		convertTemplateToVirtualMachine(imageUuid);
	            	} else {
	            		powerOffVirtualMachine(imageUuid);
	            	}
                    // In order for a newly created snapshot to support linked clones, 
                    // it requires a quiescent hard disk file that nobody else is updating.  
                    // Therefore, we will need to create it when the guest operating system 
                    // is not powered on.
		            createSnapshot(imageUuid, MESSAGES.getString("default.snapshot.name"), MESSAGES.getString("default.snapshot.description"), false, false);

	            }

	        } catch ( Throwable t ) {
	            // On any failure in the snapshot stage, the image is still put back into template
	            // form before the error is recorded and rethrown.
	            try {       
				    image = getImageVirtualMachine(imageUuid);
		            if ( !image.isTemplate() ) {
	            		convertVirtualMachineToTemplate(imageUuid);
		            }
		            // stage1Completed is still false on this path, so this finally block always
		            // writes IMAGE_CREATE_SNAPSHOT_FAILURE.
		            stage2Completed = true;
				} finally {
					// Record the outcome in the custom field
					if ( stage1Completed && stage2Completed ) {
						op = image.getCustomValue("SKC_CURRENT_OP");
						if ( op != null && !"".equals(op) ) {
							setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "");
						}
					} else {
						setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "IMAGE_CREATE_SNAPSHOT_FAILURE");
					}
				}
				logger.exiting(CLASS_NAME, "prepareImageForLinkedClones");
				// Rethrows the original failure unchanged. If the conversion above throws instead,
				// that exception propagates and this line is not reached.
				throw t;
            }

            // Convert the image to the type of entity required to support the linked clones environment
            try {
            
            	// Reached only when the snapshot stage returned normally, including when no
            	// snapshot had to be created.
            	stage1Completed = true;
            	
	            // The image is re-read because the previous stage may have changed it from
	            // template to virtual machine.
	            image = getImageVirtualMachine(imageUuid);
	            if ( !image.isTemplate() ) {
            		convertVirtualMachineToTemplate(imageUuid);
	            }
	            stage2Completed = true;
            } finally {
            	// Clear the custom field on success, otherwise mark the failure
            	if ( stage1Completed && stage2Completed ) {
					// The field is written back to empty only when it holds something. This skips
					// a needless write and its replicator wait.
					op = image.getCustomValue("SKC_CURRENT_OP");
					if ( op != null && !"".equals(op) ) {
	                    setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "");
					}
			    } else {
	                // The wait loop above only blocks on IMAGE_CREATE_SNAPSHOT, so this failure
	                // marker does not hold up the next caller for the same image.
	                setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "IMAGE_CREATE_SNAPSHOT_FAILURE");
			    }

            }
        }
        logger.exiting(CLASS_NAME, "prepareImageForLinkedClones");
    }

    @Override
    public void setVmCustomFieldValue(String vmUuid, String field, String value) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "setVmCustomFieldValue");
        // All three arguments are required. value in particular must be non-null because
        // setCustomFieldValue calls value.equals.
        if (vmUuid == null) {
            processIllegalArgumentException("setVmCustomFieldValue", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }
        if (field == null) {
            processIllegalArgumentException("setVmCustomFieldValue", MESSAGES.getString("log.severe.virtual.machine.custom.field.name.is.null") );
        }
        if (value == null) {
            processIllegalArgumentException("setVmCustomFieldValue", MESSAGES.getString("log.severe.virtual.machine.custom.field.value.is.null"));
        }
        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
        setCustomFieldValue(replicator.getServerConnection(), vmMOR, field, value);
        logger.exiting(CLASS_NAME, "setVmCustomFieldValue");
    }
    
    /**
     * @param field String naming the custom field.
     * @param value String that represents the value you wish to store in that custom field.
     */
    private void setCustomFieldValue(ServerConnection sc, ManagedObjectReference vmMOR, String field, String value){
        // After the write, polls the replicator cache every 2 seconds until it shows the new value
        // or the replicator timeout passes. For a 60 second timeout that is at most 30 polls.
        // Faults from the service are only logged, so callers get no exception when the write
        // fails.
        try {

			sc.getService().setCustomValue(vmMOR, field, value );

            long currentWaitTimeInSeconds = 0;
            long maxWaitTimeInSeconds = VMWareReplicator.getWaitForReplicatorTimeoutInSeconds();

            // Wait for this change to get reflected in the server cache
            while ( value.equals(replicator.getVmMorCustomFieldStringValue(vmMOR, field)) == false
                      && currentWaitTimeInSeconds < maxWaitTimeInSeconds) {
                try {
                    // An interrupted sleep does not advance the counter, so it does not count
                    // toward the timeout.
                    Thread.sleep( 2000 );
                    currentWaitTimeInSeconds += 2;
                } catch ( InterruptedException x ) {
                } 
            }
            
            // A timeout only logs a warning. The caller proceeds even though the cache may still
            // show the old value.
            if ( currentWaitTimeInSeconds >= maxWaitTimeInSeconds ) {
                logger.warning( MESSAGES.getString("log.warning.replicator.wait.timeout", new Object[] { "setCustomFieldValue", maxWaitTimeInSeconds } ));                  
            }

		} catch (RuntimeFaultFaultMsg e) {
            logger.log(Level.WARNING, e.getLocalizedMessage(), e );
		} catch (SOAPFaultException e) {
            VMWareAPIClientUtils.logSOAPFaultException( Level.WARNING, e );
		} 
    }
    
	/**
	 * Turns an unknown uuid into a VMWareAPIClientException so callers never have to check for
	 * null.
	 */
	private VirtualMachine getImageVirtualMachine(String imageId ) throws VMWareAPIClientException {
		VirtualMachine image = getVirtualMachine(imageId);
        if (image == null) {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", imageId);
            logger.throwing(CLASS_NAME, "getImageVirtualMachine", ve);
            throw ve;
        }
        return image;
	}

	// Synch lock object for image creation methods
    private Object getImageIdSyncLockObject(String imageId) {
        // putIfAbsent followed by get means two threads racing on a new uuid both get the object
        // that won the insert, so they really do synchronize on the same monitor.
        imageIdSyncLockObjectMap.putIfAbsent(imageId, new Object() );
        return imageIdSyncLockObjectMap.get( imageId );
    }

    @Override
    public String createSnapshot(String sourceUuid, String snapshotName, String snapshotDescription, boolean snapshotMemory, boolean quiesceGuestFileSystem) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "createSnapshot", sourceUuid);
        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder msg = new StringBuilder();
            msg.append("Creating a snapshot with name '");
            msg.append(snapshotName);
            msg.append("', and description '");
            msg.append(snapshotDescription);
            msg.append("' from the source VM or template ");
            msg.append( sourceUuid );
            logger.finest(msg.toString());
        }
        if (sourceUuid == null) {
            String msg = MESSAGES.getString("log.severe.virtual.machine.identifier.is.null");
            processIllegalArgumentException("createSnapshot", msg);
        }
        if (snapshotName == null) {
            String msg = MESSAGES.getString("log.severe.snapshot.name.is.null");
            processIllegalArgumentException("createSnapshot", msg);
        }

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(sourceUuid);
        ServerConnection sc = replicator.getServerConnection();
        String snapshotId = null;
        try {
            ManagedObjectReference taskMOR = sc.getService().createSnapshotTask( vmMOR, snapshotName, snapshotDescription, snapshotMemory, quiesceGuestFileSystem );
            if ( taskMOR != null ) {
                // Uses the same timeout property and 30 minute default as the wait loop in
                // prepareImageForLinkedClones.
                TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask( replicator, taskMOR, Constants.SNAPSHOT_OPERATION, Constants.SNAPSHOT_TIMEOUT_PROPERTY, Constants.DEFAULT_SNAPSHOT_TIMEOUT_IN_MINUTES );
                if ( taskInfo != null ) {
                	if ( taskInfo.getState() == TaskInfoState.ERROR ) {
		                // The literal text "null" keeps the message argument filled when the task
		                // error carries no fault detail.
		                String errorMessage = "null";
		            	LocalizedMethodFault mf = taskInfo.getError();
		            	if ( mf != null ) {
		            		errorMessage = mf.getLocalizedMessage();
		            		logger.severe(errorMessage);
		            	}
		            	VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.createsnapshot.failure.has.occurred", errorMessage, snapshotName);
		            	logger.throwing(CLASS_NAME, "createSnapshot", ve);
		            	throw ve;
                	}
	                // If no task, no task info, or a non-reference result comes back, the method
	                // returns null instead of an id.
	                Object result = taskInfo.getResult();
	                if ( result instanceof ManagedObjectReference ) {
	                    ManagedObjectReference snapshotMor = (ManagedObjectReference) result;
	                    // Only the reference value is returned. deleteSnapshot and
	                    // revertToSnapshot rebuild the reference from it with type
	                    // VirtualMachineSnapshot.
	                    snapshotId = snapshotMor.getValue();
	                }
                }
            }
        } catch ( FileFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.file.fault.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( InvalidNameFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.createsnapshot.name.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( InvalidStateFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.invalid.state.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( RuntimeFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( SnapshotFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.snapshot.fault.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( TaskInProgressFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch ( VmConfigFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.vm.config.fault.createsnapshot.error", snapshotName, message);
	        logger.throwing(CLASS_NAME, "createSnapshot", ve);
	        throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "createSnapshot");
		}

        logger.exiting(CLASS_NAME, "createSnapshot", snapshotId);
        return snapshotId;
    }

    @Override
    public void deleteSnapshot( String snapshotId ) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "deleteSnapshot", snapshotId);
        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder msg = new StringBuilder();
            msg.append("Deleting a snapshot with identifier '");
            msg.append(snapshotId);
            msg.append("'");
            logger.finest(msg.toString());
        }
        if (snapshotId == null) {
            String msg = MESSAGES.getString("log.severe.virtual.machine.snapshot.identifier.is.null");
            processIllegalArgumentException("deleteSnapshot", msg);
        }
        // The type must be VirtualMachineSnapshot for the server to resolve the id returned by
        // createSnapshot.
        ManagedObjectReference sMOR = new ManagedObjectReference();
        sMOR.setType("VirtualMachineSnapshot");
        sMOR.setValue(snapshotId);
        ServerConnection sc = replicator.getServerConnection();
        try {
            // removeChildren is false, so only this snapshot is removed and any child snapshots
            // stay. A null consolidate leaves that choice to the server.
            ManagedObjectReference taskMOR = sc.getService().removeSnapshotTask(sMOR, false, null);
            if ( taskMOR != null ) {
                TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask( replicator, taskMOR, Constants.SNAPSHOT_OPERATION, Constants.SNAPSHOT_TIMEOUT_PROPERTY, Constants.DEFAULT_SNAPSHOT_TIMEOUT_IN_MINUTES );
                if ( taskInfo != null ) {
                	if ( taskInfo.getState() == TaskInfoState.ERROR ) {
		                // The literal text "null" keeps the message argument filled when the task
		                // error carries no fault detail.
		                String errorMessage = "null";
		            	LocalizedMethodFault mf = taskInfo.getError();
		            	if ( mf != null ) {
		            		errorMessage = mf.getLocalizedMessage();
		            		logger.severe(errorMessage);
		            	}
		            	VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.deletesnapshot.failure.has.occurred", errorMessage, snapshotId);
		            	logger.throwing(CLASS_NAME, "deleteSnapshot", ve);
		            	throw ve;
                	}
                }

            }
        } catch ( RuntimeFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.deletesnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "deleteSnapshot", ve);
	        throw ve;
		} catch ( TaskInProgressFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.deletesnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "deleteSnapshot", ve);
	        throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "deleteSnapshot");
		}
        logger.exiting(CLASS_NAME, "deleteSnapshot", snapshotId);
    }

	@Override
	public void revertToSnapshot( String snapshotId ) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "revertToSnapshot", snapshotId);
        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder msg = new StringBuilder();
            msg.append("Reverting to a snapshot with identifier '");
            msg.append(snapshotId);
            msg.append("'");
            logger.finest(msg.toString());
        }
        if (snapshotId == null) {
            String msg = MESSAGES.getString("log.severe.virtual.machine.snapshot.identifier.is.null");
            processIllegalArgumentException("revertToSnapshot", msg);
        }
        ManagedObjectReference sMOR = new ManagedObjectReference();
        sMOR.setType("VirtualMachineSnapshot");
        sMOR.setValue(snapshotId);
        ServerConnection sc = replicator.getServerConnection();
        try {
            // Passing null for host and suppressPowerOn leaves both to the server's defaults.
            ManagedObjectReference taskMOR = sc.getService().revertToSnapshotTask(sMOR, null, null );
            if ( taskMOR != null ) {
                TaskInfo taskInfo = VMWareAPIClientUtils.waitForTask( replicator, taskMOR, Constants.SNAPSHOT_OPERATION, Constants.SNAPSHOT_TIMEOUT_PROPERTY, Constants.DEFAULT_SNAPSHOT_TIMEOUT_IN_MINUTES );
                if ( taskInfo != null ) {
                	if ( taskInfo.getState() == TaskInfoState.ERROR ) {
		                // The literal text "null" keeps the message argument filled when the task
		                // error carries no fault detail.
		                String errorMessage = "null";
		            	LocalizedMethodFault mf = taskInfo.getError();
		            	if ( mf != null ) {
		            		errorMessage = mf.getLocalizedMessage();
		            		logger.severe(errorMessage);
		            	}
		            	VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.deletesnapshot.failure.has.occurred", errorMessage, snapshotId);
		            	logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
		            	throw ve;
                	}
                }
            }
        } catch ( FileFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.file.fault.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch ( InsufficientResourcesFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.insufficient.resources.fault.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch ( InvalidStateFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.invalid.state.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch ( RuntimeFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.runtime.fault.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch ( TaskInProgressFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.task.in.progress.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch ( VmConfigFaultFaultMsg e ) {
			String message = e.getLocalizedMessage();
	        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.vm.config.fault.revertsnapshot.error", snapshotId, message);
	        logger.throwing(CLASS_NAME, "revertToSnapshot", ve);
	        throw ve;
		} catch (SOAPFaultException e) {
			VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "revertToSnapshot");
		}
        logger.exiting(CLASS_NAME, "revertToSnapshot", snapshotId);
	}

    /**
     * Convert the specified virtual machine to template
     *
     * @param uuid
     *            The virtual machine UUID
     *
     * @throws VMWareAPIClientException
     */
    @Override
    public void convertVirtualMachineToTemplate(String uuid) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "convertVirtualMachineToTemplate", uuid);

        if (uuid == null) {
            processIllegalArgumentException("convertVirtualMachineToTemplate",
                    MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
        }

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
        VirtualMachine image = this.getImageVirtualMachine(uuid);

        // This makes the call idempotent. An image that is already a template is left alone, and
        // nothing waits on the replicator.
        if (!image.isTemplate()) {
            ServerConnection sc = replicator.getServerConnection();

            try {
                // Each vim25 fault is wrapped in a VMWareAPIClientException. The exception carries
                // the image name and the fault's own message, under a message key specific to the
                // fault type.
                sc.getService().markAsTemplate(vmMOR);
            } catch (FileFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.file.fault.vm.to.template.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertVirtualMachineToTemplate", ve);
                throw ve;
            } catch (InvalidStateFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.invalid.state.vm.to.template.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertVirtualMachineToTemplate", ve);
                throw ve;
            } catch (RuntimeFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.runtime.fault.vm.to.template.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertVirtualMachineToTemplate", ve);
                throw ve;
            } catch (VmConfigFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.vm.config.fault.vm.to.template.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertVirtualMachineToTemplate", ve);
                throw ve;
            } catch (SOAPFaultException e) {
                VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "convertVirtualMachineToTemplate");
            }

            long currentWaitTimeInSeconds = 0;
            final long maxWaitTimeInSeconds = VMWareReplicator.getWaitForReplicatorTimeoutInSeconds();

            // This polls every 2 seconds until the replicator sees the object as a template. The
            // counter only advances after a full sleep, so an interrupted sleep adds time beyond
            // maxWaitTimeInSeconds. For example, a 60 second limit allows at most 30 counted
            // polls.
            while (!replicator.isVmMorTemplate(vmMOR) && currentWaitTimeInSeconds < maxWaitTimeInSeconds) {
                try {
                    Thread.sleep(2000L);

                    currentWaitTimeInSeconds = currentWaitTimeInSeconds + 2L;
                } catch (InterruptedException e) {
                    // Ignore the interrupt and continue waiting for up to maxWaitTimeInSeconds.
                }
            }

            // Reaching the limit only logs a warning. The method still returns normally, so
            // callers may see the replicator's old state.
            if (currentWaitTimeInSeconds >= maxWaitTimeInSeconds) {
                logger.warning(MESSAGES.getString("log.warning.replicator.wait.timeout",
                        new Object[] { "convertVirtualMachineToTemplate", maxWaitTimeInSeconds }));
            }
        }

        logger.exiting(CLASS_NAME, "convertVirtualMachineToTemplate");
    }

    /**
     * Convert the specified template to virtual machine
     *
     * @param uuid
     *            The virtual machine UUID
     *
     * @throws VMWareAPIClientException
     */
    @Override
    public void convertTemplateToVirtualMachine(String uuid) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "convertTemplateToVirtualMachine", uuid);

        if (uuid == null) {
            processIllegalArgumentException("convertTemplateToVirtualMachine",
                    MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
        }

        ManagedObjectReference imageMOR = replicator.getVmMorByUuid(uuid);
        VirtualMachine image = this.getImageVirtualMachine(uuid);

        // This makes the call idempotent. An image that is not a template is left alone.
        if (image.isTemplate()) {
            String hostId = image.getHostId();

            ManagedObjectReference hostMOR = replicator.getMorByTypeId("HostSystem", hostId);

            // A template whose host is not in the replicator's view cannot be turned back into a
            // VM, because markAsVirtualMachine needs both a host and a pool.
            if (hostMOR == null) {
                VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.host.not.found", hostId);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", e);
                throw e;
            }

            // The resource pool comes from the parent of the host, that is, from its compute
            // resource. This keeps the pool and the host passed to markAsVirtualMachine
            // consistent.
            ManagedObjectReference crMOR = replicator.getMorParent(hostMOR);
            ManagedObjectReference poolMOR = replicator.getMorResourcePool(crMOR);

            ServerConnection sc = replicator.getServerConnection();

            try {
                sc.getService().markAsVirtualMachine(imageMOR, poolMOR, hostMOR);
            } catch (FileFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.file.fault.template.to.vm.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", ve);
                throw ve;
            } catch (InvalidDatastoreFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.invalid.datastore.template.to.vm.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", ve);
                throw ve;
            } catch (InvalidStateFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.invalid.state.template.to.vm.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", ve);
                throw ve;
            } catch (RuntimeFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.runtime.fault.template.to.vm.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", ve);
                throw ve;
            } catch (VmConfigFaultFaultMsg e) {
                String message = e.getLocalizedMessage();
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.vm.config.fault.template.to.vm.error", image.getName(), message);
                logger.throwing(CLASS_NAME, "convertTemplateToVirtualMachine", ve);
                throw ve;
            } catch (SOAPFaultException e) {
                VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "convertTemplateToVirtualMachine");
            }

            long currentWaitTimeInSeconds = 0;
            final long maxWaitTimeInSeconds = VMWareReplicator.getWaitForReplicatorTimeoutInSeconds();

            // This mirrors the wait in convertVirtualMachineToTemplate. Here it polls every 2
            // seconds until the replicator no longer reports the object as a template.
            while (replicator.isVmMorTemplate(imageMOR) && currentWaitTimeInSeconds < maxWaitTimeInSeconds) {
                try {
                    Thread.sleep(2000L);

                    currentWaitTimeInSeconds = currentWaitTimeInSeconds + 2L;
                } catch (InterruptedException e) {
                    // Ignore the interrupt and continue waiting for up to maxWaitTimeInSeconds.
                }
            }

            if (currentWaitTimeInSeconds >= maxWaitTimeInSeconds) {
                logger.warning(MESSAGES.getString("log.warning.replicator.wait.timeout",
                        new Object[] { "convertTemplateToVirtualMachine", maxWaitTimeInSeconds }));
            }
        }

        logger.exiting(CLASS_NAME, "convertTemplateToVirtualMachine");
    }

    /**
     * Attach the specified user data file to the virtual machine
     *
     * @param vmUuid
     *            The UUID of the virtual machine
     * @param userDataIso
     *            The user data file
     *
     * @throws VMWareAPIClientException
     */
    @Override
    public void attachVMUserData(String vmUuid, File userDataIso) throws VMWareAPIClientException {
        logger.entering(CLASS_NAME, "attachVMUserData", vmUuid);

        if (vmUuid == null) {
            processIllegalArgumentException("attachVMUserData",
                    MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }

        if (userDataIso == null) {
            processIllegalArgumentException("attachVMUserData",
                    MESSAGES.getString("log.severe.user.data.iso.is.null"));
        }

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);

        VirtualMachine vm = this.getVirtualMachine(vmUuid);

        if (vm == null) {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                    "exception.no.virtualmachine.with.uuid", vmUuid);
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        }

        // Obtain the name of the datacenter that contains the virtual machine
        String datacenterName = null;
        ManagedObjectReference dcMOR = VMWareAPIClientUtils
                .findDatacenterMorByChildMor(replicator.getServerConnection(), vmMOR);
        if (dcMOR != null) {
            datacenterName = replicator.getMorName(dcMOR);
        }

        String vmFileFolderName = vm.getVmFileFolderName();
        String datastoreName = vm.getVmFileFolderDatastoreName();
        String folderName = vm.getVmFileFolderFolderName();

        // Find the datastore that the virtual machine lives on
        ManagedObjectReference dsMOR = replicator.getMorDatastoreByName(vmMOR, datastoreName);

        // The message is built only when FINEST is enabled, which avoids the string work on normal
        // runs.
        if (logger.isLoggable(Level.FINEST)) {
            StringBuilder msg = new StringBuilder(256);
            msg.append("datacenterName: '");
            msg.append(datacenterName);
            msg.append("', vmFileFolderName: '");
            msg.append(vmFileFolderName);
            msg.append("', datastoreName: '");
            msg.append(datastoreName);
            msg.append("', folderName: '");
            msg.append(folderName);
            msg.append("', dsMOR: ");
            msg.append(dsMOR);
            logger.finest(msg.toString());
        }

        // A missing datacenter, datastore, folder or datastore reference means there is nowhere to
        // upload the ISO, so the method fails before any HTTP transfer. vmFileFolderName is not
        // part of this check.
        if (datacenterName == null || datastoreName == null || folderName == null || dsMOR == null) {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                    "exception.no.file.transfer.target.error", vm.getName());
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        }

        // HTTP PUT the user data ISO to the datastore
        try {

            VMWareHostClientByHttp httpClient = VMWareHostClientByHttp
                    .createInstance(replicator.getServerConnection(), null, -1);

            // The ISO is uploaded before the VM is reconfigured, so the CD-ROM backing points at a
            // file that already exists on the datastore.
            Response response = httpClient.putFileToDatastore(userDataIso, datacenterName, datastoreName, folderName);

            // Fail on any unsuccessful response other than 401
            if (!response.isSuccessful() && (response.getStatus() != 401)) {
                VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                        "exception.transfer.file.to.datastore.response.error",
                        vm.getName(), response.getStatus(), response.getEntity());
                logger.throwing(CLASS_NAME, "attachVMUserData", ve);
                throw ve;
            }

            // On a 401 response, retry the upload with increasing delays
            if (!response.isSuccessful() && (response.getStatus() == 401)) {

                // This allows at most four retries after the first 401, with 91 seconds of sleep
                // in total. Each attempt builds a new HTTP client from the server connection
                // instead of reusing the one that failed.
                long[] retryDelay = new long[] { 1000, 10000, 20000, 60000 };
                boolean successfulResponse = false;
                for (int i = 0; i < retryDelay.length; i++) {
                    try {
                        Thread.sleep(retryDelay[i]);
                    } catch (InterruptedException ignore) {
                    }
                    logger.fine("Retying failed request with " + retryDelay[i] + "ms delay");
                    httpClient = VMWareHostClientByHttp.createInstance(replicator.getServerConnection(), null, -1);

                    response = httpClient.putFileToDatastore(userDataIso, datacenterName, datastoreName, folderName);
                    if (!response.isSuccessful()) {
                        // Within the retries, only another 401 moves on to the next delay. Any
                        // other failure throws at once, and a success breaks out of the loop.
                        if (!response.isSuccessful() && (response.getStatus() == 401)) {
                            continue;
                        } else {
                            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                                    "exception.transfer.file.to.datastore.response.error",
                                    vm.getName(), response.getStatus(), response.getEntity());
                            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
                            throw ve;
                        }
                    }
                    successfulResponse = true;
                    break;
                }
                // This is reached only after all four retries returned 401. The exception reports
                // the status and entity of the last response.
                if (!successfulResponse) {
                    logger.fine("Userdata failed to upload after retry.");
                    VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                            "exception.transfer.file.to.datastore.response.error",
                            vm.getName(), response.getStatus(), response.getEntity());
                    logger.throwing(CLASS_NAME, "attachVMUserData", ve);
                    throw ve;
                }

            }

        } catch (RESTClientException e) {
            String message = e.getLocalizedMessage();
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                    "exception.transfer.file.to.datastore.error", datacenterName, datastoreName, folderName,
                    vm.getName(), message);
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        } catch (ConnectionFailureException e) {
            String message = e.getLocalizedMessage();
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                    "exception.transfer.file.to.datastore.error", datacenterName, datastoreName, folderName,
                    vm.getName(), message);
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        } catch (URISyntaxException e) {
            String message = e.getLocalizedMessage();
            VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                    "exception.transfer.file.to.datastore.error", datacenterName, datastoreName, folderName,
                    vm.getName(), message);
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        }

        // Check if we have to reserve a CD-ROM for the vApp
        boolean reserveVirtualCdromForVapp = false;

        // A vApp whose OVF environment uses the "iso" transport needs one free CD-ROM of its own
        // for that environment.
        VmConfigInfo vAppConfig = replicator.getVmMorVAppConfig(vmMOR);

        if (vAppConfig != null) {
            List<String> ovfEnvironmentTransports = vAppConfig.getOvfEnvironmentTransport();

            if (ovfEnvironmentTransports != null) {
                for (String ovfEnvironmentTransport : ovfEnvironmentTransports) {
                    if ("iso".equals(ovfEnvironmentTransport)) {
                        reserveVirtualCdromForVapp = true;

                        logger.fine(new StringBuilder("Reserving virtual CD-ROM for vApp virtual machine ")
                                .append(vm.getName()).toString());

                        break;
                    }
                }
            }
        }

        // Iterate through all of the virtual machine devices to find a virtual CDROM device that we can use
        VirtualCdrom vCdrom = null;

        List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices(vmMOR);

        if (vDevices != null) {
            for (VirtualDevice vDevice : vDevices) {
                if (vDevice instanceof VirtualCdrom) {
                    VirtualCdrom tmpVirtualCdrom = (VirtualCdrom) vDevice;

                    VirtualDeviceConnectInfo vDeviceConnectInfo = tmpVirtualCdrom.getConnectable();

                    // A drive counts as free only if it is not set to connect at power-on. When
                    // the vApp uses the ISO transport, the first free drive is skipped and left
                    // for the OVF environment, so a second free drive is needed.
                    if (vDeviceConnectInfo == null || vDeviceConnectInfo.isStartConnected() == false) {
                        if (reserveVirtualCdromForVapp) {
                            reserveVirtualCdromForVapp = false;
                        } else {
                            vCdrom = tmpVirtualCdrom;

                            break;
                        }
                    }
                }
            }
        }

        // Should we create a virtual CD-ROM for the virtual machine?
        boolean createVirtualCdrom = false;

        // Only when no free drive exists does the method try to add one on an IDE controller with
        // a free slot.
        if (vCdrom == null) {
            logger.fine(new StringBuilder("No available virtual CD-ROMs for virtual machine ")
                    .append(vm.getName()).toString());

            VirtualIDEController vIDEController = IDELookup.getAvailableIDEController(vDevices);

            if (vIDEController != null) {
                // Create a virtual CD-ROM device using a negative access key.
                vCdrom = new VirtualCdrom();
                // The negative key marks a device that does not exist yet in this config spec. The
                // unit number is left unset so that only the controller key places the drive.
                vCdrom.setKey(-1);

                vCdrom.setControllerKey(vIDEController.getKey());
                vCdrom.setUnitNumber(null);

                createVirtualCdrom = true;
            }
        }

        // This fails when there is neither a free drive nor an IDE controller that can take a new
        // one.
        if (vCdrom == null) {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
                    "exception.no.virtual.cdrom.device", vm.getName());
            logger.throwing(CLASS_NAME, "attachVMUserData", ve);
            throw ve;
        }

        // Create a virtual CD-ROM device backing info for the user data ISO
        VirtualCdromIsoBackingInfo vCdromIsoBackingInfo = new VirtualCdromIsoBackingInfo();

        vCdromIsoBackingInfo.setDatastore(dsMOR);
        // The folder name is used as a prefix as it stands, with no separator added. For example,
        // "[ds1] vm1/" and "user.iso" give "[ds1] vm1/user.iso". It must name the folder the ISO
        // was uploaded to.
        vCdromIsoBackingInfo.setFileName(new StringBuilder(String.valueOf(vmFileFolderName))
                .append(userDataIso.getName()).toString());

        // Create a virtual CD-ROM device connect info for the user data ISO
        VirtualDeviceConnectInfo vDeviceConnectInfo = new VirtualDeviceConnectInfo();

        // The drive is connected now and again at every power-on, and the guest may eject it.
        vDeviceConnectInfo.setAllowGuestControl(true);
        vDeviceConnectInfo.setStartConnected(true);
        vDeviceConnectInfo.setConnected(true);

        // Update the virtual CD-ROM
        vCdrom.setBacking(vCdromIsoBackingInfo);
        vCdrom.setConnectable(vDeviceConnectInfo);

        // Create a device changes array and add a new change for the ISO
        VirtualDeviceConfigSpec cdromSpec = new VirtualDeviceConfigSpec();

        // A drive found on the VM is edited in place and keeps its key. A drive built above must
        // be added.
        if (createVirtualCdrom) {
            cdromSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
        } else {
            cdromSpec.setOperation(VirtualDeviceConfigSpecOperation.EDIT);
        }

        cdromSpec.setDevice(vCdrom);

        // Reconfigure the virtual machine with the changed device
        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();

        vmConfigSpec.getDeviceChange().add(cdromSpec);

        // The spec carries only the CD-ROM change, so no other VM settings are touched.
        VMWareAPIClientUtils.reconfigVM(replicator, vmMOR, vmConfigSpec);

        logger.exiting(CLASS_NAME, "attachVMUserData");
    }
	
	/**
	 * Deletes the ISO file that stores the user data of a virtual machine from its datastore folder.
	 * @param vmUuid the uuid of the virtual machine
	 * @param userDataIso the name of the user data ISO file
	 * @throws VMWareAPIClientException
	 */
	@Override
	public void deleteVMUserData(String vmUuid, String userDataIso) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "deleteVMUserData", vmUuid);
		if(vmUuid == null) {
			processIllegalArgumentException("deleteVMUserData", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));   //$NON-NLS-1$ //$NON-NLS-2$
		}
		if(userDataIso == null) {
			processIllegalArgumentException("deleteVMUserData", MESSAGES.getString("log.severe.user.data.iso.is.null"));   //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// The VM reference is looked up before the VM existence check. It is used only to find the
		// datacenter.
		ManagedObjectReference vmMOR = this.replicator.getVmMorByUuid(vmUuid);
		VirtualMachine vm = this.getVirtualMachine(vmUuid);
		if(vm == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
			throw ve;
		}
		
		String datacenterName = null;
		ManagedObjectReference dcMOR = VMWareAPIClientUtils.findDatacenterMorByChildMor(this.replicator.getServerConnection(), vmMOR);
		if(dcMOR != null) {
			datacenterName = this.replicator.getMorName(dcMOR);
		}
		String deleteFileName = new StringBuilder(String.valueOf(vm.getVmFileFolderName())).append(userDataIso).toString();
		String datastoreName = vm.getVmFileFolderDatastoreName();
		String folderName = vm.getVmFileFolderFolderName();
		
		logger.fine(new StringBuilder("Deleting file ").append(deleteFileName).append(" for virtual machine ").append(vm.getName()).append(" on datacenter ").append(datacenterName).toString());
		
		// The datastore path needs all three parts. A VM with no datacenter ancestor (dcMOR null)
		// ends here with an exception.
		if(datacenterName == null || datastoreName == null || folderName == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.file.transfer.target.error", vm.getName()); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
			throw ve;
		}
		
		try {
			VMWareHostClientByHttp httpClient = VMWareHostClientByHttp.createInstance(this.replicator.getServerConnection(), null, -1);
			
			Response response = httpClient.checkFileOnDatastore(userDataIso, datacenterName, datastoreName, folderName);
			
			// A file that is absent is not an error. The method logs it and returns normally.
			if(response.isNotFound()) {
				logger.fine(new StringBuilder("File ").append(deleteFileName).append(" not found for virtual machine ").append(vm.getName()).append(" on datacenter ").append(datacenterName).toString());
			}
			else if (response.isSuccessful() || response.getStatus() == 401) {
				response = httpClient.deleteFileOnDatastore(userDataIso, datacenterName, datastoreName, folderName);
				// A not-found answer to the delete counts as success, since the file is gone
				// either way.
				if(!response.isSuccessful() && !response.isNotFound()) {
					VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, 
																			   "exception.delete.file.from.datastore.response.error", deleteFileName, vm.getName(), //$NON-NLS-1$
																			   response.getStatus(), response.getEntity());
					logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
					throw ve;
				}
				// The datastore call is retried only while it answers 401. Waits are 1, 10, 20 and
				// 60 seconds, so up to four more attempts over about 91 seconds. Each attempt
				// builds a fresh HTTP client from the server connection. Any other failure status
				// throws at once.
				if (!response.isSuccessful() && response.getStatus() == 401) {
					/*
					 * Retry with increasing delays, recreating the HTTP client before each attempt.
					 */
					final long[] retryDelay = new long[]{ 1 * 1000, 10 * 1000, 20 * 1000, 60 * 1000 };
					boolean successfulResponse = false;
					for(int i = 0; i < retryDelay.length; i++) {
						// An interrupt only cuts the wait short and the attempt still runs.
						// Catching InterruptedException clears the thread's interrupted flag.
						try {
							Thread.sleep(retryDelay[i]);
						} 
						catch (InterruptedException e) {
							// Ignore
						}
						logger.fine(new StringBuilder("Retying failed request with ").append(retryDelay[i]).append("ms delay").toString());
						
						httpClient = VMWareHostClientByHttp.createInstance(this.replicator.getServerConnection(), null, -1);
						
						response = httpClient.deleteFileOnDatastore(userDataIso, datacenterName, datastoreName, folderName);
						if(!response.isSuccessful()) {
							if(!response.isSuccessful() && response.getStatus() == 401) {
								continue; // try again with the next timeout value
							}
							else {
								VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, 
																						   "exception.delete.file.from.datastore.response.error", deleteFileName, vm.getName(), //$NON-NLS-1$
																						   response.getStatus(), response.getEntity());
								logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
								throw ve;
							}
						}
						else {
							successfulResponse = true; // break out of the loop
							break;								
						}
					}
					// Reached only when every retry returned 401. The exception reports the status
					// and entity of the last response.
					if(!successfulResponse) {
						logger.fine("Userdata failed to delete after retry.");  //$NON-NLS-1$
						VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, 
								   											   "exception.delete.file.from.datastore.response.error", deleteFileName, vm.getName(), //$NON-NLS-1$
								   											   response.getStatus(), response.getEntity());
						logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
						throw ve;
					}
				}
			}
		}
		catch(RESTClientException e) {
			// All three transport failures map to the same message key and keep the original
			// exception as the cause.
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve =  new VMWareAPIClientException(e, MESSAGES, "exception.delete.file.from.datastore.error", deleteFileName, vm.getName(), message); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
			throw ve;
		}
		catch (ConnectionFailureException e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve =  new VMWareAPIClientException(e, MESSAGES, "exception.delete.file.from.datastore.error", deleteFileName, vm.getName(), message); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
			throw ve;
		} catch (URISyntaxException e) {
			String message = e.getLocalizedMessage();
			VMWareAPIClientException ve =  new VMWareAPIClientException(e, MESSAGES, "exception.delete.file.from.datastore.error", deleteFileName, vm.getName(), message); //$NON-NLS-1$
			logger.throwing(CLASS_NAME, "deleteVMUserData", ve);  //$NON-NLS-1$
			throw ve;
		}
		
		logger.exiting(CLASS_NAME, "deleteVMUserData");  //$NON-NLS-1$
	}
	
	/**
	 * Arguments come in groups of three: server host name, user id, password. Each group is
	 * connected and timed in turn.
	 */
	public static void main(String[] args) {
		if(args.length < 3) {
			System.out.println("Pass in the server hostname, userId, and password as args!"); //$NON-NLS-1$
			return;
		}
		// Only a warning. The run continues without a truststore property.
		if (System.getProperty("javax.net.ssl.trustStore") == null) { //$NON-NLS-1$
			System.out.println("Set the truststore file location as a VM arg: -Djavax.net.ssl.trustStore=\"${system_property:user.home}/.cfs/vmware.keystore\""); //$NON-NLS-1$
		}
		
		// Leftover arguments are ignored. For example, 7 arguments give 2 clients and the last one
		// is dropped.
		int numClients = args.length / 3;
		String[] users = new String[numClients];
		String[] vcenters = new String[numClients];
		String[] passwords = new String[numClients];
		
		int argIndex = 0;
		for(int clientIndex = 0; clientIndex < numClients && argIndex < args.length && (args.length - argIndex) >= 3; clientIndex++) {
			vcenters[clientIndex] = args[argIndex++];
			users[clientIndex] = args[argIndex++];
			passwords[clientIndex] = args[argIndex++];
		}
		
		for(int clientIndex = 0; clientIndex < numClients; clientIndex++) {
			System.out.println("--------------------------------------------------------------------"); //$NON-NLS-1$
			System.out.println(new StringBuilder("Creating connection to vCenter server ").append(vcenters[clientIndex]).append("....").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			Date start = new Date();
			try {
				VMWareAPIClientByVim25 client = new VMWareAPIClientByVim25(new VMWareAPIClientConfiguration(vcenters[clientIndex], users[clientIndex], passwords[clientIndex], null));
				Date end = new Date();
				System.out.println(new StringBuilder("Connection to vCenter server ").append(vcenters[clientIndex]).append(" established.").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				// Whole seconds by integer division. For example, 2500 ms prints 2.
				System.out.println(new StringBuilder("Connection took = ").append((end.getTime() - start.getTime()) / 1000).append(" seconds.\n").toString()); //$NON-NLS-1$ //$NON-NLS-2$
				
				System.out.println(new StringBuilder("Pinging server ").append(vcenters[clientIndex]).toString());//$NON-NLS-1$
				client.pingCloud();
				System.out.println("Done");//$NON-NLS-1$
				int count = 10;
				long hostsTotalMs = 0, vmsTotalMs = 0;
				for(int i = 0; i < count; i++){
					System.out.print(new StringBuilder().append(i+1).append(")\t").toString());//$NON-NLS-1$
					start = new Date();
					client.getHosts();
					end = new Date();
					long elapsed = end.getTime() - start.getTime();
					System.out.print(new StringBuilder().append(elapsed).append("\t").toString());//$NON-NLS-1$
					hostsTotalMs += elapsed;
					
					start = new Date();
					client.getVirtualMachines();
					end = new Date();
					elapsed = end.getTime() - start.getTime();
					System.out.print(new StringBuilder().append(elapsed).append("\t").toString());//$NON-NLS-1$
					vmsTotalMs += elapsed;
					// Running average of the gap between the getHosts and getVirtualMachines
					// timings, in milliseconds.
					System.out.println((hostsTotalMs-vmsTotalMs)/(i+1));
				}
				// Averages over the fixed count of 10 rounds, truncated to whole milliseconds.
				System.out.println(new StringBuilder().append("avg:\t").append(hostsTotalMs/count).append("\t").append(vmsTotalMs/count).toString());//$NON-NLS-1$
			}
			catch(VMWareAPIClientException e) {
				System.out.println(new StringBuilder("Error occurred testing VMWare API Client: ").append(e.getLocalizedMessage()).toString()); //$NON-NLS-1$
				e.printStackTrace();
			}
		}
	}

	@Override
	public String getHyperVisorVersion() throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHyperVisorVersion");  //$NON-NLS-1$
		String hypervisorVersion = this.replicator.getHypervisorVersion();
		if (hypervisorVersion == null) {
			logger.fine("the hypervisorversion got from cloud is null");
		}

		return hypervisorVersion;
	}

	/**
	 * Never returns null. Targets other than a cluster, resource pool or host give an empty list,
	 * so every total below is then 0.
	 */
	private List<String> getHostIds(VMWareTarget target) {
		logger.entering(CLASS_NAME, "getHostIds");
		List<String> hostIds = null;
		if (target instanceof Cluster) {
			hostIds = ((Cluster) target).getHostIds();
		} else if (target instanceof ResourcePool) {
			hostIds = ((ResourcePool) target).getHostIds();
		} else if (target instanceof Host) {
			hostIds = new ArrayList<String>();
			hostIds.add(((Host) target).getId());
		}
		if (hostIds == null) {
			hostIds = new ArrayList<String>();
		}
		logger.exiting(CLASS_NAME, "getHostIds");
		return hostIds;
	}

	/**
	 * this method supports resource pool, cluster and host targets
	 */
	@Override
	public float getFreeCPU(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getFreeCPU");
		List<String> hostIds = this.getHostIds(target);
		float freeCPU = 0;
		for (String hostId : hostIds) {
			// Host ids that no longer resolve are skipped rather than failing the sum.
			Host host = this.getHost(hostId);
			if (host != null) {
				float usedCPU = host.getUsedCPU();
				// Free CPU per host is its CPU count minus the used CPU. For example, 8 CPUs with
				// 2.5 used adds 5.5.
				freeCPU += host.getNumerOfCpu() - usedCPU;
			}
		}
		return freeCPU;
	}
	/**
	 * this method supports resource pool, cluster and host targets
	 */
	@Override
	public float getFreeMEM(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getFreeMEM");
		List<String> hostIds = this.getHostIds(target);
		float freeMem = 0;
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				freeMem += host.getFreeMEM();
			}
		}
		return freeMem;
	}
	/**
	 * this method supports resource pool, cluster and host targets
	 */
	@Override
	public float getFreeDISK(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getFreeDISK");
		List<String> hostIds = this.getHostIds(target);
		float freeDisk = 0;
		// A set, so a datastore reached through several hosts is summed once, as far as Datastore
		// equality matches them.
		Set<Datastore> dataStoreSet = new HashSet<Datastore>();
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				dataStoreSet.addAll(host.getDatastores());
			}
		}
		for (Datastore datastore : dataStoreSet) {
			freeDisk += datastore.getFreeSpace();
		}
		return freeDisk;
	}
	/**
	 * this method supports resource pool, cluster and host targets
	 */
	@Override
	public float getTotalCPU(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getTotalCPU");
		List<String> hostIds = this.getHostIds(target);
		float totalCpu = 0;
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				totalCpu = FloatCalculateUtils.add(totalCpu, host.getNumerOfCpu());
			}
		}
		return totalCpu;
	}

	@Override
	public long getTotalCPUCycle(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getTotalCPUCycle");
		List<String> hostIds = this.getHostIds(target);
		long totalCpuCycles = 0;
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				// Summed as a long, in the units Host reports, so totals are not rounded the way
				// the float totals are.
				totalCpuCycles += host.getTotalCpuCycles();
			}
		}
		return totalCpuCycles;
	}
	/**
	 * this method supports resource pool, cluster and host targets
	 */
	@Override
	public float getTotalMEM(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getTotalMEM");
		List<String> hostIds = this.getHostIds(target);
		float totalMem = 0;
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				totalMem = FloatCalculateUtils.add(host.getMemorySize(), totalMem);
			}
		}
		return totalMem;
	}

	@Override
	public float getTotalDISK(VMWareTarget target) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getTotalDISK");
		List<String> hostIds = this.getHostIds(target);
		// Same deduplication as getFreeDISK: capacity is summed per distinct datastore, not per
		// host.
		Set<Datastore> dataStoreSet = new HashSet<Datastore>();
		float totalDisk = 0;
		for (String hostId : hostIds) {
			Host host = this.getHost(hostId);
			if (host != null) {
				dataStoreSet.addAll(host.getDatastores());
			}
		}
		for (Datastore datastore : dataStoreSet) {
			totalDisk += datastore.getCapacity();
		}
		return totalDisk;
	}

	@Override
	public String getVMTarget(VirtualMachine vm) throws VMWareAPIClientException {
		if (vm == null) {
			return null;
		}
		ResourcePool rp = this.getResourcePoolOfVirtualMachine(vm.getUuid());
		if (rp == null) {
			return null;
		}
		return this.getRootTargetOfResourcePool(rp.getId());
	}

	private String getRootTargetOfResourcePool(String resourcePoolId) throws VMWareAPIClientException {
		// Climbs the parent chain until it reaches a cluster or a standalone compute resource. Any
		// other parent is treated as a further resource pool id and looked up again. If the
		// cluster is not found, the compute-resource check is skipped and the climb continues.
		ManagedObjectReference subMOR = this.replicator.getMorByTypeId("ResourcePool", resourcePoolId);
		ManagedObjectReference parMOR = this.replicator.getMorParent(subMOR);
		if ("ClusterComputeResource".equals(parMOR.getType())) {
			Cluster cluster = this.getCluster(parMOR.getValue());
			if (cluster != null) {
				return cluster.getId();
			}
		}
		if ("ComputeResource".equals(parMOR.getType())) {
			ManagedObjectReference hostMOR = this.replicator.getMorHost(parMOR);
			Host host = this.getHost(hostMOR.getValue());
			if (host != null) {
				return host.getId();
			}
		}
		// Each call goes one level up, so the depth equals the number of nested resource pools.
		return this.getRootTargetOfResourcePool(parMOR.getValue());
	}

	@Override
	public List<String> getHostVMs(String hostId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHostVMs");
		List<String> vms = this.replicator.getHostVms(hostId);
		logger.exiting(CLASS_NAME, "getHostVMs", vms.size());
		return vms;
	}

	@Override
	public String getUuidByVmId(String vmId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getUuidByVmId");
		ManagedObjectReference mor = this.replicator.getMorByTypeId("VirtualMachine", vmId);
		logger.exiting(CLASS_NAME, "getUuidByVmId");
		return this.replicator.getVmMorUuid(mor);
	}

	@Override
	public List<String> getResoucePoolVMs(String rpId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getResourcePoolVMs");
		List<String> vms = this.replicator.getResourcePoolVms(rpId);
		logger.exiting(CLASS_NAME, "getResourcePoolVMs", vms.size());
		return vms;
	}

	@Override
	public Host getHostByVsCloudID(String vsCloudID) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getHostByVsCloudID");
		Host host = null;
		// Returns null when no VM has this uuid.
		ManagedObjectReference vmMor = this.replicator.getVmMorByUuid(vsCloudID);
		if(vmMor!=null){
		ManagedObjectReference hostMor = this.replicator.getVmMorHost(vmMor);
		host = this.replicator.getHost(hostMor.getValue());
		}
		logger.exiting(CLASS_NAME, "getHostByVsCloudID");
		return host;
	}
	
	@Override
	public boolean isHostInMantenance(String hostId) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "isHostInMantenance");
		boolean isMaintenance = this.replicator.isHostInMaintenance(hostId);
		logger.exiting(CLASS_NAME, "isHostInMantenance");
		return isMaintenance;
	}

}
