package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.Datastore;
import com.ibm.cfs.vmware.client.resources.DatastoreBase;
import com.ibm.cfs.vmware.client.resources.DatastoreCluster;
import com.ibm.cfs.vmware.client.resources.DatastoreFilter;
import com.ibm.cfs.vmware.client.resources.LinkedCloneSettings;
import com.ibm.cfs.vmware.client.resources.LinkedCloneSettings.LinkType;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualMachineCloneSpec;
import com.vmware.vim25.VirtualMachineRelocateDiskMoveOptions;
import com.vmware.vim25.VirtualMachineRelocateSpec;
import com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VMWareAPIClientByVim25 implements VMWareAPIClient {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
	private static Logger logger = Log.getInstance();
	
	private VMWareReplicator replicator = null;
	/**
	 * Maps a target id to the index of the datastore last chosen for it in that target's datastore
	 * list. -1 means none has been chosen yet. Entries are only added or updated under a lock on
	 * this map and are never removed here.
	 */
	private Map<String, Integer> targetDatastoreLastUsedIndex = new HashMap<String, Integer>();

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

}
