package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VMwarePropertyInfo;
import com.ibm.cfs.vmware.client.resources.VirtualDiskOptions;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.ArrayUpdateOperation;
import com.vmware.vim25.CustomizationAdapterMapping;
import com.vmware.vim25.CustomizationSpec;
import com.vmware.vim25.DynamicData;
import com.vmware.vim25.LocalizedMethodFault;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.TaskInfo;
import com.vmware.vim25.TaskInfoState;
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
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VmConfigInfo;
import com.vmware.vim25.VmConfigSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.soap.SOAPFaultException;

/**
 * Implements VMWareAPIClient with vim25 calls made through the replicator.
 */
public class VMWareAPIClientByVim25 implements VMWareAPIClient {

	private static final com.ibm.cfs.util.nls.LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
	
	private static Logger logger = Log.getInstance();
	
	/**
	 * Every method that uses replicator needs it set to a non-null instance first.
	 */
	private VMWareReplicator replicator = null;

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
				TaskInfo taskInfo =	VMWareAPIClientUtils.waitForTask(replicator, taskMOR, "Delete", 
						 "com.ibm.vmware.client.delete.timeout.in.minutes", 240L);
			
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
}
