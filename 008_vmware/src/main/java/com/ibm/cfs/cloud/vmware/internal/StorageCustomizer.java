package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.DatastoreBase;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VirtualDiskOptions;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * StorageCustomizer provides convenience methods for generating deployment
 * properties which represents the storage properties (ie. disk size of VMWare
 * disk) or adding disks to Virtual Machines.
 */
public class StorageCustomizer {

	/** Fully qualified class name used for logging purposes. */
	private static final String CLASS_NAME = StorageCustomizer.class.getName();

	/** Internationalized message provider. */
	protected static final LocalizedMessages messages = Messages.getInstance();

	/**
	 * The key for getting the "storage" category name from the
	 * internationalized message provider.
	 */
	private static final String NLS_CATEGORY_STORAGE = "category.storage";

	/** A constant that represents a linear increment type. */
	private static final String LINEAR_RULE = "LINEAR";

	/** The key for the maximum number of disks property. */
	private static String MAX_DISKS_PROPERTY = "com.ibm.cfs.vs.max.disks";

	/** The key for the maximum disk size property. */
	private static String MAX_DISK_SIZE_PROPERTY = "com.ibm.cfs.vs.max.disksize";

	/** The default maximum number of disks property value. */
	private static long MAX_DISKS_DEFAULT = 3;

	/** The default maximum disk size valiue in MB. */
	private static long MAX_DISK_SIZE_DEFAULT = 1024000;

	/** Logger to use for trace, error, exception messages. */
	private static Logger logger = Log.getInstance();

	/**
	 * Generates a list of DeploymentProperty objects on the basis of retrieved
	 * Disk Properties to be used as storage allocation rules to the user while
	 * resizing an existing VM.
	 * 
	 * @param vmwareApiClient
	 *            the VMWareAPIClient used to obtain the information needed for
	 *            the deployment properties
	 * @param vsId
	 *            the entity ID of the deployed virtual server
	 * @param locale
	 *            the locale to use for internationalization
	 * @return the list of Deployment Property containing disk rule for user
	 */
	public static List<DeploymentProperty> getPrimaryDiskDeploymentProperty(
			VMWareAPIClient vmwareApiClient, String vsId, Locale locale) {
		LogUtils.entering(logger, CLASS_NAME, "getPrimaryDiskDeploymentProperty", new Object[] {vmwareApiClient,vsId});
		List<DeploymentProperty> disksDP = new ArrayList<DeploymentProperty>();
		try {
			List<VMWareDisk> disks = vmwareApiClient.getVMDisk(vsId);
			disksDP = generateDiskPropertiesOnResize(disks, locale);
		} catch (VMWareAPIClientException e) {
			// Client errors are logged and an empty list is returned instead of throwing, so the
			// caller simply sees no disk properties.
			Log.getInstance().severe(e.getLocalizedMessage());
			// As this exception has no effect on the UI, we should not throw
			// this exception.
			return disksDP;
		}
		finally {
			// Runs on both the normal and the error path, so the exit is always traced with the
			// list actually returned.
			logger.exiting(CLASS_NAME, "getPrimaryDiskDeploymentProperty", disksDP);
		}
		return disksDP;
	}

	/**
	 * Generates a list of DeploymentProperty objects on the basis of retrieved
	 * VMWareDisk information to be used as storage allocation rules to the user
	 * while deploying a new VM.
	 * 
	 * @return the list of Deployment Property containing disk rule for user
	 */
	public static List<DeploymentProperty> getPrimaryDiskDeploymentProperty(
			VirtualMachine vm, Locale locale) {

		logger.entering(CLASS_NAME, "getPrimaryDiskDeploymentProperty", vm);
		List<VMWareDisk> disks = vm.getVMWareDisks();
		List<DeploymentProperty> disksDP = generateDiskPropertiesOnDeploy(
				disks, locale);
		logger.exiting(CLASS_NAME, "getPrimaryDiskDeploymentProperty", disksDP);
		return disksDP;

	}

	/**
	 * Generates a list of DeploymentProperty objects on the basis of retrieved
	 * VMWareDisk information to be used as storage allocation rules to the user
	 * while deploying a new VM.
	 * 
	 * @param disks
	 *            the list of VMWareDisk objects to use to generate the
	 *            disk properties
	 * @param locale
	 *            the locale to use for internationalization
	 * @return the list of Deployment Property containing disk rule for user
	 */
	private static List<DeploymentProperty> generateDiskPropertiesOnDeploy(
			List<VMWareDisk> disks, Locale locale) {
		logger.entering(CLASS_NAME, "generateDiskPropertiesOnDeploy", disks);
		List<DeploymentProperty> disksDP = new ArrayList<DeploymentProperty>();
		// A null disk list yields an empty property list.
		if (disks != null) {
			for (VMWareDisk disk : disks) {
				String diskLabel = disk.getLabel();
				// On deploy the ceiling is only the disk's max file size, not added to the current
				// size as in generateDiskPropertiesOnResize.
				String diskSize = String.valueOf(disk.getSizeInMB());
				String maxFileSize = String.valueOf(disk.getMaxFileSizeInMB());

				DeploymentProperty diskDP = generateCommonDiskProperties(diskLabel,
						diskSize, maxFileSize, false, locale);
				disksDP.add(diskDP);
			}
		}
		logger.exiting(CLASS_NAME, "generateDiskPropertiesOnDeploy", disksDP);
		return disksDP;
	}
	
	/**
	 * Generates a list of DeploymentProperty objects on the basis of retrieved
	 * VMWareDisk information to be used as storage allocation rules to the user
	 * while resizing an existing VM.
	 * 
	 * @param disks
	 *            the list of VMWareDisk objects to use to generate the
	 *            disk properties
	 * @param locale
	 *            the locale to use for internationalization
	 * @return the list of Deployment Property containing disk rule for user
	 */
	private static List<DeploymentProperty> generateDiskPropertiesOnResize(
			List<VMWareDisk> disks, Locale locale) {
		logger.entering(CLASS_NAME, "generateDiskPropertiesOnResize", disks);
		List<DeploymentProperty> disksDP = new ArrayList<DeploymentProperty>();
		if (disks != null) {
			for (VMWareDisk disk : disks) {
				String diskLabel = disk.getLabel();
				String diskSize = String.valueOf(disk.getSizeInMB());
				// On resize the ceiling is the current size plus the disk's remaining growth
				// allowance, e.g. 20480 MB current and 10240 MB allowance gives a maximum of 30720
				// MB. On deploy, the allowance alone is used as the ceiling.
				String maxFileSize = String.valueOf(disk.getSizeInMB() + disk.getMaxFileSizeInMB());

				DeploymentProperty diskDP = generateCommonDiskProperties(diskLabel,
						diskSize, maxFileSize, disk.isLinked(), locale);
				disksDP.add(diskDP);
			}
		}
		logger.exiting(CLASS_NAME, "generateDiskPropertiesOnResize", disksDP);
		return disksDP;
	}

	/**
	 * Generates a DeploymentProperty for a single disk to be used as storage
	 * allocation rule to the user while resizing an existing VM or new VM.
	 * 
	 * @param diskLabel
	 *            the label of the disk
	 * @param diskSize
	 *            the current disk size in MB, used as the minimum
	 * @param maxFileSize
	 *            the maximum disk size in MB
	 * @param linked
	 *            whether the disk is linked and therefore cannot be resized
	 * @param locale
	 *            the locale to use for internationalization
	 * @return the Deployment Property containing the disk rule for user
	 */
	private static DeploymentProperty generateCommonDiskProperties(
			String diskLabel, String diskSize, String maxFileSize, boolean linked, Locale locale) {
		
		logger.entering(CLASS_NAME, "generateCommonDiskProperties");
		DeploymentProperty diskDP = new DeploymentProperty();
		// The "DiskSize." prefix is what both resizeDisks methods strip to find the disk by label,
		// so the two must stay in step.
		diskDP.setName("DiskSize." + diskLabel);
		diskDP.setValue(diskSize);
		DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
		
		// The current size is always the minimum, so a disk can never be offered for shrinking.
		rules.setMin(diskSize);

		// A linked disk gets min == max == current size and no increment rule, so it can only be
		// submitted at its existing size.
		if (linked) {
			diskDP.setDescription(messages.getString(locale, "linked.disk.size.propery.description", diskLabel));
			rules.setMax(diskSize);

		} else {
			diskDP.setDescription(messages.getString(locale, "disk.size.propery.description", diskLabel));
			rules.setMax(diskSize);

			try {
				// The maximum is raised only when the ceiling parses and is strictly larger than
				// the current size. Otherwise min and max stay equal, so the value is effectively
				// fixed.
				if (Long.parseLong(maxFileSize) > Long.parseLong(diskSize)) {
					rules.setMax(maxFileSize);
				}
			} catch (NumberFormatException e) {
				//We should never hit this code path.  However, if we do we should only log a warning
				//but continue as this should not impact the processing.
				logger.log(Level.WARNING, e.getLocalizedMessage(), e);
			}
			rules.setIncrementType(LINEAR_RULE);
			// Sizes are adjusted in linear steps of 1 MB between min and max.
			rules.setIncrement("1");
		}
		diskDP.setRules(rules);
		diskDP.setType(DeploymentProperty.PropertyType.LONG);
		diskDP.setCategory(messages.getString(locale, NLS_CATEGORY_STORAGE));
		diskDP.setClassification(DeploymentProperty.Classification.STORAGE);
		logger.exiting(CLASS_NAME, "generateCommonDiskProperties", diskDP);
		return diskDP;
	}
	
	/**
	 * Validates that the specified primary disk size lies within the allowed
	 * range.
	 *  
	 * @param specifiedSize The disk size to validate in MB.
	 * @param minimumSize The minimum allowed disk size in MB.
	 * @param maxSize The maximum allowed disk size in MB.
	 * @param driveLabel The label of the disk to be validated.
	 * 
	 * @throws CloudException If the requested primary disk size is not valid.
	 */
	public static void validatePrimaryDiskRules(String specifiedSize,
			long minimumSize, long maxSize, String driveLabel) throws CloudException {
		LogUtils.entering(logger, CLASS_NAME, "validatePrimaryDiskRules", new Object[] {specifiedSize,minimumSize,maxSize,driveLabel});
		try {
			// Parsing uses int, so a size above Integer.MAX_VALUE MB fails to parse and is
			// reported with the same message as non-numeric input.
			int _currentSize = Integer.parseInt(specifiedSize);
			// Both bounds are inclusive; a size equal to the minimum or maximum passes.
			if (_currentSize < minimumSize || _currentSize > maxSize) {
				CloudException ce = new CloudException(messages, "invalid.primary.disk.size.specified",
						specifiedSize, driveLabel, minimumSize, maxSize);
				logger.throwing(CLASS_NAME, "validatePrimaryDiskRules", ce);
				throw ce;
			}
		} catch (NumberFormatException e) {
			CloudException ce = new CloudException(e, messages, "invalid.primary.disk.size.specified",
					specifiedSize, driveLabel, minimumSize, maxSize);
			logger.throwing(CLASS_NAME, "validatePrimaryDiskRules", ce);
			throw ce;
		}
		finally {
			// Runs whether validation passes or throws.
			logger.exiting(CLASS_NAME, "validatePrimaryDiskRules");
		}
	}
	
	/**
	 * Requests for resizing a linked disk of the target image for the clone 
	 * image operation are not allowed.
	 * This method will just return without an exception if the disk is not a 
	 * linked disk of the image.
	 * 
     * @param vmwareApiClient  the VMWareAPIClient to use to retrieve the VM Disks
	 * @param imageUuid The unique ID of the VM image.
	 * @param diskLabel The label of the disk to be validated.
	 * @param specifiedSize The requested size for the disk to be validated in MB.
	 * @throws CloudException If the requested size is not valid.
	 */
	public static void validateTargetLinkedDiskNotResized(VMWareAPIClient vmwareApiClient, String imageUuid, 
			String diskLabel, String specifiedSize) throws CloudException {
		LogUtils.entering(logger, CLASS_NAME, "validateTargetLinkedDiskNotResized", new Object[] {imageUuid,diskLabel,specifiedSize});
		try {
			VirtualMachine image = vmwareApiClient.getVirtualMachine(imageUuid);
			
			// Only an image with a snapshot can have linked disks. A disk counts as linked here
			// when it appears in the current snapshot's disk list.
			if (image != null &&
					image.isSnapshotPresent() == true) {
					
				VMWareDisk imageDisk = image.getVMWareDiskByLabel(diskLabel);
				if (imageDisk != null) {
					List<VMWareDisk> snapshotDisks = image.getCurrentSnapshot().getVMWareDisks();
					
					if (snapshotDisks != null &&
							snapshotDisks.contains(imageDisk) == true) {
						
						/* since this is a linked disk, we should not allow any 
						 * type of resizing no matter what we think the effect of 
						 * the resizing on the underlying disk will be */
						long requestedSize = Long.parseLong(specifiedSize);
						// Any change counts, larger or smaller; only the exact current size
						// passes.
						if (imageDisk.getSizeInMB() != requestedSize) {
							CloudException ce = new CloudException(messages, "target.linked.disk.cannot.be.resized",
									diskLabel);
							logger.throwing(CLASS_NAME, "validateTargetLinkedDiskNotResized", ce);
							throw ce;
						}
					}
				}
			}
		} catch (NumberFormatException e) {
			//We should never hit this code path.  However, if we do we should only log a warning
			//but continue as this should not impact the processing.
			logger.log(Level.WARNING, e.getLocalizedMessage(), e);
			// A non-numeric size or a client failure is logged and the method returns normally, so
			// the request is not rejected on these paths.
			return;
		}
		catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
			return;
		}
		finally {
			logger.exiting(CLASS_NAME, "validateTargetLinkedDiskNotResized");
		}
	}

	/**
	 * Resizes the disks of a Virtual Machine.
	 * 
	 * @param vmwareApiClient
	 *            The VMWareApiClient used to execute the resize of the disks.
	 * @param vsId
	 *            The ID of the VM for which disks will be resized.
	 * @param propertyList
	 *            The property list from the request.
	 * @throws VMWareAPIClientException
	 *             If an error occurs resizing the disks.
	 */
	public static void resizeDisks(VMWareAPIClient vmwareApiClient,
			String vsId, List<DeploymentProperty> propertyList) throws VMWareAPIClientException {

		LogUtils.entering(logger, CLASS_NAME, "resizeDisks", new Object[] {vmwareApiClient,vsId,propertyList});
		/*
		 * Iterate across the property list performing simple validation against
		 * existing disks.
		 */
		for (DeploymentProperty prop : propertyList) {
			/*
			 * Handle touched properties referring to disks. If disk is linked,
			 * simply log and ignore.
			 */
			if (prop.getName().startsWith("DiskSize.") && prop.isTouched()) {

				String key = prop.getName();
				String diskLabel = key.substring("DiskSize.".length());
				// Only the first value of the property is used. A non-numeric value throws
				// NumberFormatException out of this method before any disk is looked up.
				String sSize = prop.getValues().get(0);
				long sizeInMB = Long.parseLong(sSize);
				
				// The disk list is fetched again for every touched disk property rather than once
				// per call.
				List<VMWareDisk> disks = vmwareApiClient.getVMDisk(vsId);
				
				if (disks != null) {
					// only the first disk with a matching label is considered
					for (VMWareDisk disk : disks) {
						// After the first disk whose label matches, the loop always breaks,
						// whether it resized, skipped or failed validation.
						if (disk != null && disk.getLabel().equals(diskLabel)) {
							//but do not resize linked disks
							if(disk.isLinked()) {
								// Linked disks are skipped quietly at FINE level rather than
								// reported as an error.
								logger.log(Level.FINE, "Cannot resize linked disk " + disk.getLabel()  + " of virtual machine " + vsId); 
								break;
							}
							// A validation failure here is only logged, so the remaining
							// properties are still processed.
							try {
								StorageCustomizer.validatePrimaryDiskRules(sSize, disk.getSizeInMB(), disk.getSizeInMB() + disk.getMaxFileSizeInMB(), disk.getLabel());
							} catch (CloudException ce) {
								logger.log(Level.WARNING, ce.getLocalizedMessage(), ce);
								break;
							}
							vmwareApiClient.resizeVMDisk(vsId, sizeInMB, diskLabel);
							break;
						}
						
					}	
				}
				
			}
		}
		
		logger.exiting(CLASS_NAME, "resizeDisks");
	}

	/**
	 * Resizes the disks of a Virtual Machine.
	 * 
	 * @param vmwareApiClient
	 *            The VMWareApiClient used to execute the resize of the disks.
	 * @param vsId
	 *            The ID of the VM for which disks will be resized.
	 * @param map
	 *            The property map from the request.
	 * @throws VMWareAPIClientException
	 *             If an error occurs resizing the disks.
	 */
	public static void resizeDisks(VMWareAPIClient vmwareApiClient,
			String vsId, Map<String, String> map) throws VMWareAPIClientException {
		
		LogUtils.entering(logger, CLASS_NAME, "resizeDisks", new Object[] {vmwareApiClient,vsId,map});
		// Only keys with the "DiskSize." prefix are acted on; all other keys are ignored.
		Set<String> keys = map.keySet();
		
		for (String key : keys) {
			if (key.startsWith("DiskSize.")) {
				String diskLabel = key.substring("DiskSize.".length());
				String sSize = map.get(key);
				List<VMWareDisk> disks = vmwareApiClient.getVMDisk(vsId);
				// only the first disk with a matching label is considered
				for (VMWareDisk disk : disks) {
					if (disk != null && (disk.getLabel().equals(diskLabel))) {
						
						//but do not resize linked disks
						if(disk.isLinked()) {
							logger.log(Level.FINE, "Cannot resize linked disk " + disk.getLabel()  + " of virtual machine " + vsId); 
							break;
						}

						// Unlike the list-based overload, a validation failure is not caught. It
						// ends the loop and leaves later keys unprocessed.
						StorageCustomizer.validatePrimaryDiskRules(sSize, disk.getSizeInMB(), disk.getSizeInMB() + disk.getMaxFileSizeInMB(), disk.getLabel());
						
						// Validation above already parsed the same string as an int, so this parse
						// cannot fail once reached.
						int sizeInMB = Integer.parseInt(sSize);
						vmwareApiClient.resizeVMDisk(vsId, sizeInMB, diskLabel);
						break;
					}					
				}
			}
		}
		logger.exiting(CLASS_NAME, "resizeDisks");
	}

	/**
	 * Retrieves the datastore deployment properties for the virtual machine to
	 * deploy.
	 * 
	 * @param vmwareApiClient
	 *            the VMWareAPIClient to use to retrieve the datastores
	 * @param target
	 *            the DeploymentTarget that contains the datastores to get
	 * @param locale
	 *            the locale to use for internationalization
	 * @return a DeploymentProperty that contains the names of the available
	 *         datastores
	 * @throws VMWareAPIClientException
	 *             if an error occurs generating the target storage deployment
	 *             property
	 */
	public static DeploymentProperty getTargetStorageProperty(
			VMWareAPIClient vmwareApiClient, DeploymentTarget target,
			Locale locale) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "getTargetStorageProperty");

		DeploymentProperty targetStorageDP = new DeploymentProperty();
		targetStorageDP.setName("target.storage");
		// The default value must match the key of the default option added below, or no option
		// would be preselected.
		targetStorageDP.setValue("skc.default.storage");
		targetStorageDP.setDescription(messages
				.getString(locale, "description.target.storage"));
		targetStorageDP.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);
		targetStorageDP.setCategory(messages.getString(locale,
				NLS_CATEGORY_STORAGE));
		targetStorageDP.setClassification(DeploymentProperty.Classification.STORAGE);

		// Add the default option
		targetStorageDP.addOption("skc.default.storage",
				messages.getString(locale, "target.storage.default"));

		// Add the remaining options - the existing datastores
		VMWareTarget vmwTarget = new VMWareTarget(target.getId(),
				VMWareTargetType.convertToClientType(target.getType()));
		List<DatastoreBase> datastores = vmwareApiClient
				.getDatastoresForTarget(vmwTarget);
		// Datastore names serve as both the option key and the displayed label.
		for (DatastoreBase dsb : datastores) {
			targetStorageDP.addOption(dsb.getName(), dsb.getName());
		}

		logger.exiting(CLASS_NAME, "getTargetStorageProperty", targetStorageDP);
		return targetStorageDP;
	}

	/**
	 * Returns a deployment property definition that can be used by the user to
	 * indicate the addition of disks after the virtual server has been
	 * deployed.
	 * 
	 * @param locale
	 *            The locale values are localized against.
	 * @return A deployment property describing the add disk request.
	 */
	public static DeploymentProperty getAddDisksDeploymentProperty(Locale locale) {
		logger.entering(CLASS_NAME, "getAddDisksDeploymentProperty", locale);

		DeploymentProperty addDisksDP = new DeploymentProperty();
		addDisksDP.setName("AddDisks");
		// Both values are empty placeholders. validateAddDisksRequest and addDisks skip empty
		// values, so they request no disks by themselves.
		addDisksDP.addValue("");
		addDisksDP.addValue("");
		addDisksDP.setDescription(messages.getString(locale,
				"description.add.disks"));
		addDisksDP.setType(DeploymentProperty.PropertyType.STRING);
		addDisksDP.setCategory(messages.getString(locale,
				NLS_CATEGORY_STORAGE));
		addDisksDP.setClassification(DeploymentProperty.Classification.STORAGE);
		addDisksDP.setBasic(false);
		addDisksDP.setHidden(false);
		addDisksDP.setRequired(false);

		logger.exiting(CLASS_NAME, "getAddDisksDeploymentProperty", addDisksDP);
		return addDisksDP;
	}

	/**
	 * Ensures that the add disk request is valid.
	 * 
	 * @param vmwareApiClient
	 *            The VMWare API client used to perform introspection against
	 *            existing disks.
	 * @param imageUuid
	 *            The ID of the virtual machine for which the disk is being
	 *            added.
	 * @param deploymentProperties
	 *            Deployment properties of request, used to identify add disk
	 *            request(s).
	 * @throws CloudException
	 *             If an add disk request is malformed or exceeds the limits.
	 */
	public static void validateAddDisksRequest(VMWareAPIClient vmwareApiClient,
			String imageUuid,
			DeploymentProperties deploymentProperties) throws CloudException {

		LogUtils.entering(logger, CLASS_NAME, "validateAddDisksRequest", new Object[]{vmwareApiClient, imageUuid, deploymentProperties});

		// Defaults: 3 disks total, sizes from 1 to 1024000 MB. The count starts at 1 in case the
		// image cannot be read.
		long numberOfDisks = 1;
        long maxDisks      = MAX_DISKS_DEFAULT;
        long minDiskSizeInMB = 1;
        long maxDiskSizeInMB = MAX_DISK_SIZE_DEFAULT;

        try {
            Properties deploymentProps = ConfigFileManager.getInstance().deploymentConfig();

            if (deploymentProps != null) {
                // Each limit can be overridden from the deployment config. If only the second
                // value fails to parse, the first keeps its parsed value and the second keeps its
                // default.
                String maxDisksString         = deploymentProps.getProperty(MAX_DISKS_PROPERTY, Long.toString(MAX_DISKS_DEFAULT)).trim();
                String maxDiskSizeString      = deploymentProps.getProperty(MAX_DISK_SIZE_PROPERTY, Long.toString(MAX_DISK_SIZE_DEFAULT)).trim();

                maxDisks         = Long.parseLong(maxDisksString);
                maxDiskSizeInMB  = Long.parseLong(maxDiskSizeString);
            }
        } catch(Exception e) {
            //We don't want a failure to retrieve from properties to interfere
            //with proper processing, so here we keep our defaults and move on.
            logger.log(Level.WARNING, e.getLocalizedMessage(), e);
        }

		//Start our disk count.  We must consider disks that have been defined
		//in the template in addition to those that might have already been
		//added in any previous add disks request.
		try {
			//Before we start checking for adds, let's get the total number of disks
			VirtualMachine image = vmwareApiClient.getVirtualMachine(imageUuid);
			if (image != null) {
				List<VMWareDisk> vmwareDisks = image.getVMWareDisks();
				// Existing disks of the image count toward the limit; a null disk list counts as
				// 1.
				numberOfDisks = vmwareDisks != null ? vmwareDisks.size() : 1;
			}
		} catch (VMWareAPIClientException e) {
			//We should never hit this path.  However, if we do, doing more
			//can only result in more significant errors.  We should log the
			//error and continue with our default count of 1.
			logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
		}
		
		//Validate all of the requests to add disks
		DeploymentProperty addDisksDeploymentProperty =
			deploymentProperties.findByName("AddDisks");
		// A missing property or an empty value list means nothing is validated and the method
		// returns normally.
		if (addDisksDeploymentProperty != null
				&& addDisksDeploymentProperty.getValues() != null
				&& addDisksDeploymentProperty.getValues().size() > 0) {
			for (String addDiskOptions : addDisksDeploymentProperty.getValues()) {
				if (addDiskOptions != null
						&& !addDiskOptions.isEmpty()) {
					// The count is raised before the check, so the limit includes the disk being
					// added. For example, with 2 existing disks and a limit of 3, the first add
					// makes 3 and passes, and the second makes 4 and is rejected.
					numberOfDisks += 1;
					VirtualDiskOptions virtualDiskOptions = null;
					try {
						// Any failure to parse the options string, of whatever type, is reported
						// as an invalid request.
						virtualDiskOptions = new VirtualDiskOptions(addDiskOptions);
					} catch (Exception e) {
						CloudException ce = new CloudException(e, messages,
								"invalid.add.disks.request",
								addDiskOptions);
						logger.throwing(CLASS_NAME, "validateAddDisksRequest", ce);
						throw ce;
					}
					long sizeInMB = virtualDiskOptions.getSizeInMB();
					// Size bounds are inclusive. One exception covers size and count violations
					// alike, and processing stops at the first bad entry.
					if (sizeInMB < minDiskSizeInMB || sizeInMB > maxDiskSizeInMB || numberOfDisks > maxDisks) {
						CloudException ce = new CloudException(messages, "bad.add.disks.request",
								addDiskOptions, minDiskSizeInMB, maxDiskSizeInMB, maxDisks);
						logger.throwing(CLASS_NAME, "validateAddDisksRequest", ce);
						throw ce;
					}
				}
			}
		}
		 
		logger.exiting(CLASS_NAME, "validateAddDisksRequest");
	}

	/**
	 * Add disk(s) to the VM.
	 * 
	 * @param vmwareApiClient
	 *            The VMWare API client.
	 * @param vmUuid
	 *            The virtual machine's ID.
	 * @param deploymentProperties
	 *            The deployment properties that identify the disks to add to
	 *            the VM.
	 * @throws VMWareAPIClientException
	 *             If an error occurs creating a disk.
	 */
	public static void addDisks(VMWareAPIClient vmwareApiClient, String vmUuid,
			DeploymentProperties deploymentProperties)
				throws VMWareAPIClientException {

		LogUtils.entering(logger, CLASS_NAME, "addDisks", new Object[] {vmwareApiClient,vmUuid,deploymentProperties});
		
		DeploymentProperty deploymentProperty =
			deploymentProperties.findByName("AddDisks");
		// A missing property or an empty value list means no disks are added.
		if (deploymentProperty != null
				&& deploymentProperty.getValues() != null
				&& deploymentProperty.getValues().size() > 0) {
			// No size or count limits are checked here; those are enforced only in
			// validateAddDisksRequest. Disks are created in the order the values appear.
			for (String addDiskOptions : deploymentProperty.getValues()) {
				if (addDiskOptions != null
						&& !addDiskOptions.isEmpty()) {
					logger.fine("Adding disk for virtual machine " + vmUuid
							+ " using the following virtual disk options: " + addDiskOptions);
					VirtualDiskOptions virtualDiskOptions =
						new VirtualDiskOptions(addDiskOptions);
					// A failure creating one disk throws and leaves any disks already created in
					// place.
					vmwareApiClient.createVMDisk(vmUuid, virtualDiskOptions);
				}
			}
		}

		logger.exiting(CLASS_NAME, "addDisks");
	}
}
