package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.cloud.vmware.io.internal.CustomizationsToDeploymentPropertiesConverter;
import com.ibm.cfs.cloud.vmware.strategies.VMWareTargetSelectionStrategyFactory;
import com.ibm.cfs.cloud.vmware.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizableRuntimeException;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Cloud implementation that reads images and deployment definitions through a VMWareAPIClient. The
 * id field is the cloud identifier this instance answers to.
 */
public class VMWareCloud implements Cloud {
	private static final String CLASS_NAME = VMWareCloud.class.getName();
    protected static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    private static Logger logger = Log.getInstance();
    
    private VMWareAPIClient vmwareApiClient;
    private String id;
    
    /**
     * Static, so every instance shares one value.
     */
    private static Properties defaultPropertiesFromFile = null;

    /**
     * Returns an Image identified by the given image ID.
     * @param imageId The identifier for the image.
     * @return Returns an Image identified by the given image ID, or null if one cannot be found.
     * @exception CloudException Thrown if an error occurs.
     */
    public Image getImage(String imageId) {
        logger.entering(CLASS_NAME, "getImage", imageId);
        if (imageId == null) {
        	processIllegalArgumentException("getImage", "log.severe.image.id.is.null", Locale.getDefault());
        }
        VirtualMachine template = getPendingDeployment(imageId);
        try {
            // A pending-deployment record takes priority over the cloud. For PASSED or
            // DEPLOYING_ON_STARTUP the live VM is fetched, but it replaces the record only if it
            // exists and is still a template. FAILED only marks the record as persisted. Any other
            // pending state returns the record unchanged.
            if (template != null && template.isTemplate()) {
            	if (template.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.PASSED ||
            			template.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP) {
	            	VirtualMachine cloudVm = vmwareApiClient.getVirtualMachine(imageId);
	            	if (cloudVm != null && cloudVm.isTemplate()) {
	            		// replace with the cloud vm that has more information on it
	            		cloudVm.setVmLogMessages(template.getVmLogMessages());
	                	template = cloudVm;
	                }
	            } else if (template.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.FAILED) {
	            	template.setFailedPendingDeploymentPersisted(true);
	            }
            } else {
	            template = vmwareApiClient.getVirtualMachine(imageId);
	            if (template != null && !template.isTemplate()) {
	                template = null;
	            }
            }
        } catch (VMWareAPIClientException ve) {
            // Only API-client failures are wrapped into a CloudException carrying their localized
            // message. Other runtime exceptions pass through.
            CloudException ce = new CloudException(ve, MESSAGES, "exception.error.retrieving.images", new Object[]{ve.getLocalizedMessage()});
            logger.throwing(CLASS_NAME, "getImage", ce);
            throw ce;
        }
        
        Image result = createImage(template);
        logger.exiting(CLASS_NAME, "getImage", result);
        return result;
    }

    /**
     * Null in gives null out. Hypervisor and architecture are always fixed strings, and revision
     * fields are always empty.
     */
    private Image createImage(VirtualMachine template) {
        Image image = null;
        if (template != null){
            image = new Image();
            image.setCloudId(template.getUuid());
            image.setCloudName(template.getName());
            image.setCloudDescription(template.getDescription());
            image.setCloudInfo(getCloudInfo());
            image.setDescription(template.getDescription());
            image.setHypervisor("VMware");
            image.setArchitecture("x86");
            image.setSpecificationVersion(template.getVersion());
            image.setChangedDate(template.getTimestamp());
            Image.State state = Image.State.OK;
            VirtualMachine.ConnectionState connectionState = template.getConnectionState();
            VirtualMachine.PendingDeploymentState pendingDeploymentState = template.getPendingDeploymentState();
            // Pending state wins over connection state. DEPLOYING or DEPLOYING_ON_STARTUP gives
            // CAPTURING, FAILED gives FAILED, and INACCESSIBLE gives UNDEPLOYABLE only when
            // neither applies. Otherwise the state is OK.
            if (VirtualMachine.PendingDeploymentState.DEPLOYING == pendingDeploymentState || VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP == pendingDeploymentState) {
            	state = Image.State.CAPTURING;
            } else if (VirtualMachine.PendingDeploymentState.FAILED == pendingDeploymentState) {
            	state = Image.State.FAILED;
            } else if (connectionState == VirtualMachine.ConnectionState.INACCESSIBLE) {
        		state = Image.State.UNDEPLOYABLE;
        	}
        	image.setState(state);
            image.setRevision("");
            image.setRevisionComments("");
            Throwable error = template.getDeployFailure();
            // A recorded deploy failure forces FAILED whatever state was chosen above. Its text
            // then becomes the creation log, and the VM log messages are used only when there is
            // no failure.
            if (error != null) {
            	image.setState(Image.State.FAILED);
            	try {
		            String log = "";
		            if (error instanceof LocalizableException) {
		            	log = ((LocalizableException)error).getDetailedMessage(Locale.getDefault());
		            } else if (error instanceof LocalizableRuntimeException){
		            	LocalizableRuntimeException lre = (LocalizableRuntimeException)error;
		            	// The three parts are joined with no separator between them.
		            	log = lre.getLocalizedMessage() + lre.getExplanation() + lre.getResponse();
		            } else {
		            	log = error.getLocalizedMessage();
		            }
		            image.setCreationLogs(log);
            	} catch (Exception e) {
            		Log.getInstance().finest("Error setting the image failure logs: " + e.getLocalizedMessage());
            	}
            } else if (template.getVmLogMessages() != null) {
            	image.setCreationLogs(template.getVmLogMessages());
            }
        }
        return image;
    }
	
	/**
     * Returns the TargetSelectionStrategyFactory for this Cloud.
     * @param cloudId the Cloud identifier.
     * @return Returns the TargetSelectionStrategyFactory for this Cloud, or null if cloudId is unknown.
     */
    public TargetSelectionStrategyFactory getTargetSelectionStrategyFactory(String cloudId) {
    	// Any other cloud id returns null before entry is logged. A matching id gets a new factory
    	// on each call.
    	if( !id.equals(cloudId)) return null;
    	
        logger.entering(CLASS_NAME, "getTargetSelectionStrategyFactory");
        TargetSelectionStrategyFactory factory = new VMWareTargetSelectionStrategyFactory();
        
        logger.exiting(CLASS_NAME, "getTargetSelectionStrategyFactory", factory);
        return factory;
    }

	/**
     * Returns a DeploymentDefinition comprising an Image, Deployment Target, and Deployment Properties.
     * @param imageId The identifier for the image to include in the DeploymentDefinition. The image represents 
     * the base virtualization image for the DeploymentDefinition.
     * @param targetId targetId The identifier for the target to include in the DeploymentDefinition.
     * @param parameterProps Only logged; the returned Deployment Properties carry the default values of the cloud instance.
     * @return Returns a DeploymentDefinition, or null if it cannot be created.
     */
	@Override
	public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId, Properties parameterProps) {
		// The three-argument overload is called with the default locale.
		LogUtils.entering(logger, CLASS_NAME, "getVirtualizationProperties", new Object[]{imageId, targetId, parameterProps});
		// parameterProps is not applied to the returned properties
		DeploymentDefinition def = getVirtualizationProperties(imageId, targetId, Locale.getDefault());
		logger.exiting(CLASS_NAME, "getVirtualizationProperties");
		return def;
	}

	/**
     * Returns a DeploymentDefinition, which comprises an Image, Deployment Target, and Deployment Properties.
     * @param imageId The identifier for the image to include in the DeploymentDefinition. The image represents 
     * the base virtualization image for the DeploymentDefinition.
     * @param targetId targetId The identifier for the target to include in the DeploymentDefinition.
     * @return Returns a DeploymentDefinition, or null if it cannot be created.
	 */
	@Override
	public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId) {
		LogUtils.entering(logger, CLASS_NAME, "getVirtualizationProperties",  new Object[]{imageId, targetId});
		DeploymentDefinition def = getVirtualizationProperties(imageId, targetId, Locale.getDefault());
		logger.exiting(CLASS_NAME, "getVirtualizationProperties");
		return def;
	}

	/**
     * Returns a DeploymentDefinition comprising an Image, Deployment Target, and Deployment Properties.
     * @param imageId The identifier for the image to include in the DeploymentDefinition. The image represents 
     * the base virtualization image for the DeploymentDefinition.
     * @param targetId targetId The identifier for the target to include in the DeploymentDefinition.
     * @return Returns a DeploymentDefinition, or null if it cannot be created.
     * @exception CloudException Thrown if an error occurs.
     */
	@Override
	public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId, Locale locale) {
		LogUtils.entering(logger, CLASS_NAME, "getVirtualizationProperties",  new Object[]{imageId, targetId, locale});
		
		// A null locale falls back to the default before it is used for any message.
		if (locale == null) {
			locale = Locale.getDefault();
		}
		if (imageId == null) {
        	processIllegalArgumentException("getVirtualizationProperties", "log.severe.image.id.is.null", locale);
        }
        
		if (targetId == null) {
        	processIllegalArgumentException("getVirtualizationProperties", "log.severe.target.id.is.null", locale);
        }

        VirtualMachine vmTemplate = null;
        try{
        	// Unlike getImage, there is no isTemplate check here, so any VM with this id is
        	// accepted.
        	vmTemplate = vmwareApiClient.getVirtualMachine(imageId);
        }catch (VMWareAPIClientException ve) {
            CloudException ce = new CloudException(ve, MESSAGES, "exception.retrieving.image", 
            		new Object[]{ve.getLocalizedMessage(locale), imageId});
            logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
            throw ce;
        }
        
        // A missing image or a missing target yields null rather than an exception. The image is
        // looked up first, so the target service is not consulted when the image is unknown.
        if(vmTemplate == null) {
        	logger.exiting(CLASS_NAME, "getVirtualizationProperties", null);
            return null;
        }
        
        DeploymentTarget target = getTargetService().getDeploymentTarget(targetId);
        if (target == null){
        	logger.exiting(CLASS_NAME, "getVirtualizationProperties", null);
        	return null;
        }

        Customizations cust = vmwareApiClient.getVirtualMachineCustomizations(vmTemplate);
        // The static defaults are handed to the converter as they are, possibly null, and all
        // instances share them.
        Converter<Customizations, List<DeploymentProperty>> converter = new CustomizationsToDeploymentPropertiesConverter(defaultPropertiesFromFile, locale);
        List<DeploymentProperty> deploymentProperties = converter.convert(cust);
        
        // also need to add VAPP properties if the VM has a VAPP
        deploymentProperties.addAll(VAppCustomizer.getVAppDeploymentProperties(vmTemplate, locale));
    	
    	// update the properties according to the selected target
        NetworkCustomizer.updatePropertiesBasedOnTarget(deploymentProperties, target.getAvailableDeploymentProperties(), locale);
    	
    	// now lets do some storage customized properties
        deploymentProperties.addAll(StorageCustomizer.getPrimaryDiskDeploymentProperty(vmTemplate, locale));
        // Only this lookup's API failure is wrapped, with the property name "target.storage".
        // Exceptions from the other customizers propagate unchanged.
        try {
			deploymentProperties.add(StorageCustomizer.getTargetStorageProperty(vmwareApiClient, target, locale));
		} catch (VMWareAPIClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.retrieving.property", 
            		new Object[]{"target.storage", e.getLocalizedMessage(locale)});
            logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
            throw ce;
		}
        deploymentProperties.add(StorageCustomizer.getAddDisksDeploymentProperty(locale));
        
        // CPU and Memory customization properties 
        deploymentProperties.addAll(CPUandMemoryCustomizer.getDeploymentProperties(vmTemplate, target.getAvailableDeploymentProperties(), locale));

		// Mark the property appropriately
        // specify if an image should wait until the VM deployed from the image has been started.
        Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
        // Defaults when there is no VMware config or the key is absent: wait-for-start false,
        // snapshot-for-linked-clones true, linked clones false, clone-template properties off.
        // Configured values are passed through as raw strings without validation, even into
        // BOOLEAN properties.
        String waitDeployedVmStarted = Boolean.FALSE.toString();
        if ( vmwareProperties != null) {
        	waitDeployedVmStarted = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.default.deployed.vm.start.wait", Boolean.FALSE.toString());
        }
        DeploymentProperty waitVmStarted = new DeploymentProperty();
        waitVmStarted = new DeploymentProperty();
        waitVmStarted.setName("VMWareWaitVMStarted");
        waitVmStarted.setDescription(Messages.getInstance().getString(locale, "description.wait.deployed.vm.started"));
        waitVmStarted.setCategory(Messages.getInstance().getString(locale, "category.workload.deployment"));
        waitVmStarted.setType(DeploymentProperty.PropertyType.BOOLEAN);
        waitVmStarted.setBasic(Boolean.FALSE);
        waitVmStarted.setHidden(Boolean.FALSE);
        waitVmStarted.setRequired(Boolean.FALSE);
        waitVmStarted.setValue(waitDeployedVmStarted);

        deploymentProperties.add(waitVmStarted);

		// User-data property
        DeploymentProperty userDataContent = new DeploymentProperty();
        userDataContent.setName("VMWareUserData");
        userDataContent.setDescription(Messages.getInstance().getString(locale, "description.user.data"));
        userDataContent.setCategory(Messages.getInstance().getString(locale, "category.UserData"));
        userDataContent.setClassification(DeploymentProperty.Classification.SOFTWARE);
        userDataContent.setType(DeploymentProperty.PropertyType.STRING);
        userDataContent.setBasic(Boolean.FALSE);
        userDataContent.setHidden(Boolean.FALSE);
        userDataContent.setRequired(Boolean.FALSE);
        // User data always starts empty; no config key supplies a default.
        userDataContent.setValue("");

        DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
        // The maximum length is 64 * 1024 = 65536 characters, stored as the string "65536".
        rules.setMaxLen(Integer.toString(64 * 1024));
        userDataContent.setRules(rules);
        deploymentProperties.add(userDataContent);
        
        // add the property to auto-create snapshots for linked clones
        String addSnapshotForlinkedClones = Boolean.TRUE.toString();
        if (vmwareProperties != null) {
        	addSnapshotForlinkedClones = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.add.snapshot.for.linked.virtual.machines", Boolean.TRUE.toString());
        }
        DeploymentProperty autoCreateSnapshotForLinkedClones = new DeploymentProperty();
        autoCreateSnapshotForLinkedClones = new DeploymentProperty();
        autoCreateSnapshotForLinkedClones.setName("VMWareCreateSnapshotForLinkedClones");
        autoCreateSnapshotForLinkedClones.setDescription(Messages.getInstance().getString(locale,"description.add.snapshot.for.linked.clones"));
        autoCreateSnapshotForLinkedClones.setCategory(Messages.getInstance().getString(locale, "category.workload.deployment"));
        autoCreateSnapshotForLinkedClones.setType(DeploymentProperty.PropertyType.BOOLEAN);
        autoCreateSnapshotForLinkedClones.setBasic(Boolean.FALSE);
        autoCreateSnapshotForLinkedClones.setHidden(Boolean.FALSE);
        autoCreateSnapshotForLinkedClones.setRequired(Boolean.FALSE);
        autoCreateSnapshotForLinkedClones.setValue(addSnapshotForlinkedClones);
        deploymentProperties.add(autoCreateSnapshotForLinkedClones);

        String use_linked_clones_default_value = Boolean.FALSE.toString();
        if (vmwareProperties != null) {
        	use_linked_clones_default_value = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.default.link.virtual.machine.to.appliance", Boolean.FALSE.toString());
        }

        // Mark the property appropriately with linked clones enabled property
        DeploymentProperty doLinkedClones = new DeploymentProperty();
        doLinkedClones = new DeploymentProperty();
        doLinkedClones.setName("VMWareUseLinkedClones");
        doLinkedClones.setDescription(Messages.getInstance().getString(locale, "description.enable.linked.clones"));
        doLinkedClones.setCategory(Messages.getInstance().getString(locale, "category.workload.deployment"));
        doLinkedClones.setType(DeploymentProperty.PropertyType.BOOLEAN);
        doLinkedClones.setBasic(Boolean.FALSE);
        doLinkedClones.setHidden(Boolean.FALSE);
        doLinkedClones.setRequired(Boolean.FALSE);
        doLinkedClones.setValue(use_linked_clones_default_value);

        deploymentProperties.add(doLinkedClones);

        String enable_clone_props_default_value = Boolean.FALSE.toString();
        if (vmwareProperties != null) {
        	enable_clone_props_default_value = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.enable.clone.template.properties", Boolean.FALSE.toString());
        }
        // Only "true", in any case, enables the clone-template properties. Any other value,
        // including a misspelling, leaves them out.
        boolean enableCloneProps = Boolean.parseBoolean(enable_clone_props_default_value);
        // These five properties are added only when enabled. Each takes its configured value, or
        // "" when unset.
        if (enableCloneProps){

	        // Clone template properties, defaulting to the configured values
	        String vm_name_default_value = "";
	        if (vmwareProperties != null) {
	        	vm_name_default_value = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.virtual.machine.name", "");
	        }
	        DeploymentProperty vmNameProperty = new DeploymentProperty();
	        vmNameProperty.setName("VMWareVMName");
	        vmNameProperty.setDescription(Messages.getInstance().getString(locale, "vm.name.property.description"));
	        vmNameProperty.setCategory(Messages.getInstance().getString(locale, "clone.template.properties.category"));
	        vmNameProperty.setClassification(DeploymentProperty.Classification.STORAGE);
	        vmNameProperty.setType(DeploymentProperty.PropertyType.STRING);
	        vmNameProperty.setBasic(Boolean.FALSE);
	        vmNameProperty.setHidden(Boolean.FALSE);
	        vmNameProperty.setRequired(Boolean.FALSE);
	        vmNameProperty.setValue(vm_name_default_value);
	
	        deploymentProperties.add(vmNameProperty);
	
	        // Mark the property appropriately with datastore names
	        String datastore_names_default_value = "";
	        if (vmwareProperties != null) {
	        	datastore_names_default_value = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.target.datastore.names", "");
	        }
	        DeploymentProperty datastoreNamesProperty = new DeploymentProperty();
	        datastoreNamesProperty.setName("VMWareDatastoreNames");
	        datastoreNamesProperty.setDescription(Messages.getInstance().getString(locale, "datastore.names.property.description"));
	        datastoreNamesProperty.setCategory(Messages.getInstance().getString(locale, "clone.template.properties.category"));
	        datastoreNamesProperty.setClassification(DeploymentProperty.Classification.STORAGE);
	        datastoreNamesProperty.setType(DeploymentProperty.PropertyType.STRING);
	        datastoreNamesProperty.setBasic(Boolean.FALSE);
	        datastoreNamesProperty.setHidden(Boolean.FALSE);
	        datastoreNamesProperty.setRequired(Boolean.FALSE);
	        datastoreNamesProperty.setValue(datastore_names_default_value);
	
	        deploymentProperties.add(datastoreNamesProperty);
	
	        // Mark the property appropriately with the datastore include list
	        String datastore_include_list_default_value = "";
	        if (vmwareProperties != null) {
	        	datastore_include_list_default_value = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.datastore.include.list", "");
	        }
	        DeploymentProperty includeList = new DeploymentProperty();
	        includeList.setName("VMWareDatastoreIncludeList");
	        includeList.setDescription(Messages.getInstance().getString(locale, "datastore.include.list.property.description"));
	        includeList.setCategory(Messages.getInstance().getString(locale, "clone.template.properties.category"));
	        includeList.setClassification(DeploymentProperty.Classification.STORAGE);
	        includeList.setType(DeploymentProperty.PropertyType.STRING);
	        includeList.setBasic(Boolean.FALSE);
	        includeList.setHidden(Boolean.FALSE);
	        includeList.setRequired(Boolean.FALSE);
	        includeList.setValue(datastore_include_list_default_value);
	
	        deploymentProperties.add(includeList);
	
	        // Mark the property appropriately with the datastore exclude list
	        String datastore_exclude_list_default_value = "";
	        if (vmwareProperties != null) {
	        	datastore_exclude_list_default_value = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.datastore.exclude.list", "");
	        }
	        DeploymentProperty excludeList = new DeploymentProperty();
	        excludeList.setName("VMWareDatastoreExcludeList");
	        excludeList.setDescription(Messages.getInstance().getString(locale, "datastore.exclude.list.property.description"));
	        excludeList.setCategory(Messages.getInstance().getString(locale, "clone.template.properties.category"));
	        excludeList.setClassification(DeploymentProperty.Classification.STORAGE);
	        excludeList.setType(DeploymentProperty.PropertyType.STRING);
	        excludeList.setBasic(Boolean.FALSE);
	        excludeList.setHidden(Boolean.FALSE);
	        excludeList.setRequired(Boolean.FALSE);
	        excludeList.setValue(datastore_exclude_list_default_value);
	
	        deploymentProperties.add(excludeList);
	
	        // Mark the property appropriately with VM Folder Path
	        String vm_folder_path_default_value = "";
	        if (vmwareProperties != null) {
	        	vm_folder_path_default_value = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.target.vmfolder.path", "");
	        }
	        DeploymentProperty vmFolderPathProperty = new DeploymentProperty();
	        vmFolderPathProperty.setName("VMWareVMFolderPath");
	        vmFolderPathProperty.setDescription(Messages.getInstance().getString(locale, "vmfolder.path.property.description"));
	        vmFolderPathProperty.setCategory(Messages.getInstance().getString(locale, "clone.template.properties.category"));
	        vmFolderPathProperty.setClassification(DeploymentProperty.Classification.STORAGE);
	        vmFolderPathProperty.setType(DeploymentProperty.PropertyType.STRING);
	        vmFolderPathProperty.setBasic(Boolean.FALSE);
	        vmFolderPathProperty.setHidden(Boolean.FALSE);
	        vmFolderPathProperty.setRequired(Boolean.FALSE);
	        vmFolderPathProperty.setValue(vm_folder_path_default_value);
	
	        deploymentProperties.add(vmFolderPathProperty);        	
        }
		
        // This Image carries only the locale and the requested id, not the details createImage
        // would fill in.
        Image image = new Image(locale);
        image.setCloudId(imageId);
        // The target now holds the assembled list as its deployment properties.
        target.setDeploymentProperties(deploymentProperties);
        
        DeploymentDefinition def = new DeploymentDefinition(image, target);

        // clear the target's available deployment properties
        target.getAvailableDeploymentProperties().clear();
        
		logger.exiting(CLASS_NAME, "getVirtualizationProperties");
        return def;
	}
}
