package com.ibm.cfs.cloud.vmware.internal;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CloudSecurityCertificateException;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.DeploymentTargetTypeLookup;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.VMWareAPIClientService;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VMWareCloud implements Cloud {

	private static final Random rand = new Random();
	private static final int MAX_RANDOM = 9999;
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
	
	private static final String CLASS_NAME = VMWareCloud.class.getName();
    
	/* Version and type reported by the VMWareCloud */
	public static final String CLOUD_VERSION    = "0.0.1";
	public static final String CLOUD_TYPE       = "VMware";
	public static final String ARCHITECTURE_TYPE = "x86";
    protected final static LocalizedMessages MESSAGES = Messages.getInstance();

    /*
     * A hostname property value ending with this suffix selects a Mock connection 
     * to the VMWare server.
     */
    public static final String HOSTNAME_MOCK_SUFFIX = ".mock";
    /*
     * Mock property value for an in-memory Mock connection to the VMWare server.
     */
    public static final String MEMORY_MOCK_MODE = "memory";
  	
    /**
     * Property that controls cloning of template properties to deployed VMs.
     */
    public static final String VMWARE_ENABLE_CLONE_TEMPLATE_PROPERTIES = "com.ibm.cfs.cloud.vmware.enable.clone.template.properties";  //$NON-NLS-1$
	
	public static final String VMWARE_IMAGE_PROPERTY = "com.ibm.cfs.cloud.vmware.image.directory";
	
    /**
     * Datastore names for saved images.
     */
    public static final String VMWARE_SAVE_IMAGE_DATASTORE = "com.ibm.cfs.cloud.vmware.save.image.datastore.names";  //$NON-NLS-1$
	
    /**
     * Datastore names for captured images.
     */
    public static final String VMWARE_CAPTURE_IMAGE_DATASTORE = "com.ibm.cfs.cloud.vmware.capture.image.datastore.names";  //$NON-NLS-1$

    /**
     * Name of the destination (cluster or host) of a captured image.
     */
    public static final String VMWARE_CAPTURE_IMAGE_DESTINATION_NAME = "com.ibm.cfs.cloud.vmware.capture.image.destination.name";  //$NON-NLS-1$
    
    /**
     * Type of the destination (cluster or host) of a captured image.
     */
    public static final String VMWARE_CAPTURE_IMAGE_DESTINATION_TYPE = "com.ibm.cfs.cloud.vmware.capture.image.destination.type";  //$NON-NLS-1$

    /**
     * Folder to place captured images in.
     */
    public static final String VMWARE_CAPTURE_IMAGE_FOLDER = "com.ibm.cfs.cloud.vmware.capture.image.folder";  //$NON-NLS-1$

    /**
     * Wait time in seconds for the deployed VM to be started.
     */
    public static final String VMWARE_DEPLOYED_VM_START_WAIT_TIME = "com.ibm.cfs.cloud.vmware.deployed.vm.start.wait.time";  //$NON-NLS-1$

    /**
     * Whether to delete a customized VM that does not come up.
     */
    public static final String VMWARE_DELETE_FAILED_CUSTOMIZED_VM = "com.ibm.cfs.cloud.vmware.delete.failed.customized.vm";  //$NON-NLS-1$

    /**
     * Default value for the wait time until the deployed VM is started
     */
    public static final String VMWARE_DEFAULT_DEPLOYED_VM_START_WAIT = "com.ibm.cfs.cloud.vmware.default.deployed.vm.start.wait";

    /**
     * Whether deployed virtual machines are created as linked clones of the appliance.
     */
    public static final String VMWARE_DEFAULT_ENABLE_USE_OS_LINKED_CLONES_PROPERTY = "com.ibm.cfs.cloud.vmware.default.link.virtual.machine.to.appliance";  //$NON-NLS-1$

    /**
     * Default datastore names for new virtual machines, as a comma separated string.
     */
    public static final String VMWARE_DATASTORE_NAMES_PROPERTY = "com.ibm.cfs.cloud.vmware.target.datastore.names"; //$NON-NLS-1$

    /**
     * Include only those datastores that has the string specified as its part
     */
    public static final String VMWARE_DATASTORE_INCLUDE_LIST_PROPERTY = "com.ibm.cfs.cloud.vmware.datastore.include.list"; //$NON-NLS-1$

    /**
     * Exclude those datastores that has the string specified as its part
     */
    public static final String VMWARE_DATASTORE_EXCLUDE_LIST_PROPERTY = "com.ibm.cfs.cloud.vmware.datastore.exclude.list"; //$NON-NLS-1$

    /**
     * Default name for new virtual machines.
     */
    public static final String VMWARE_VIRTUAL_MACHINE_NAME_PROPERTY = "com.ibm.cfs.cloud.vmware.virtual.machine.name"; //$NON-NLS-1$

    /**
     * vSphere folder path where new virtual machines are created.
     */
    public static final String VMWARE_VMFOLDER_PATH_PROPERTY = "com.ibm.cfs.cloud.vmware.target.vmfolder.path"; //$NON-NLS-1$
    
    public static final String WAIT_VM_STARTED_DEPLOY_PROPERTY      = "VMWareWaitVMStarted";

    /**
     * Deploy property that indicates whether to create a snapshot for a linked vm.
     */
    public static final String CREATE_SNAPSHOT_FOR_LINKED_CLONES = "VMWareCreateSnapshotForLinkedClones";
    
    public static final String USE_LINKED_CLONES_DEPLOY_PROPERTY    = "VMWareUseLinkedClones";
    public static final String VM_NAME_DEPLOY_PROPERTY              = "VMWareVMName";
    public static final String DATASTORE_NAMES_DEPLOY_PROPERTY      = "VMWareDatastoreNames";
    public static final String DATASTORE_INCLUDE_LIST_DEPLOY_PROPERTY      = "VMWareDatastoreIncludeList";
    public static final String DATASTORE_EXCLUDE_LIST_DEPLOY_PROPERTY      = "VMWareDatastoreExcludeList";
    public static final String VMFOLDER_PATH_DEPLOY_PROPERTY        = "VMWareVMFolderPath";
    
    public static final String VMWARE_DEFAULT_ADD_SNAPSHOT_FOR_LINKED_CLONES_PROPERTY = "com.ibm.cfs.cloud.vmware.add.snapshot.for.linked.virtual.machines";
    
    /**
     * Whether linked clones are created from the current snapshot of the appliance.
     */
    public static final String VMWARE_DEFAULT_LINK_VIRTUAL_MACHINE_TO_APPLIANCE_CURRENT_SNAPSHOT_PROPERTY = "com.ibm.cfs.cloud.vmware.link.virtual.machine.to.appliance.current.snapshot";  //$NON-NLS-1$

    public static final String SNAPSHOT_MEMORY = "vmware.snapshot.memory";
    public static final String QUIESCE_GUEST_FILE_SYSTEM = "vmware.quiesce.guest.file.system";

    /**
     * Deploy property for the user data of deployed instances.
     */
    public static final String VMWARE_USER_DATA_DEPLOY_PROPERTY       = "VMWareUserData";
    /**
     * The default value for the users data deployment property
     */
    public static final String VMWARE_USER_DATA_DEPLOY_PROPERTY_DEFAULT = "";
    /**
     * Default value for the user-data file name
     */
    public static final String VMWARE_USER_DATA_FILE_NAME_DEFAULT         = "user-data";
    /**
     * Property for the user-data file name
     */
    public static final String VMWARE_USER_DATA_FILE_NAME               =  "com.ibm.cfs.cloud.vmware.user.data.file.name"; 
    /**
     * Property for the path where the user data ISO image is generated.
     */
    public static final String VMWARE_USER_DATA_ISO_TEMP_PATH           =  "com.ibm.cfs.cloud.vmware.user.data.iso.temp.path"; 
    /**
     * Property for the path to the cygwin binaries used to generate the ISO file on Windows.
     */
    public static final String VMWARE_USER_DATA_ISO_CYGWIN_BINARY_PATH =  "com.ibm.cfs.cloud.vmware.user.data.iso.cygwin.binary.path"; 
    
    /**
     * Property that specifies whether to enable the datastore swapfile buffer.
     */
    public static final String VMWARE_ENABLE_DATASTORE_SWAPFILE_BUFFER = "com.ibm.cfs.cloud.vmware.enable.datastore.swapfile.buffer"; //$NON-NLS-1$
            
    private static Logger logger = Log.getInstance();

    private static final String VMWARE_OVF_ENV_FILE_NAME = "ovf-env.xml";

    public static VMWareAPIClientService vmwareService;
    private VMWareAPIClient vmwareApiClient;
    
    private String hostname;
    private Integer port;
    private String userId;
    private String password;
    private String id;
    private String keystorePassword;
    private Map<String, VirtualMachine> pendingDeployments = null;
    private boolean recoveredVmOperations = false;
    private boolean recoveredImageOperations = false;
    
    /**
     * Property that will specify the timeout in hours for pending vm image deployments.
     */
    public static final String PENDING_DEPLOYMENT_TIMEOUT_IN_HOURS_KEY = "com.ibm.cfs.cloud.vmware.pending.deployment.timeout.in.hours";
    
    /**
     * Timeout value in hours for resetting pending vm deployments.
     */
    private static final String DEFAULT_PENDING_DEPLOYMENT_TIMEOUT_IN_HOURS = "4";
    /**
     * 60 min × 60 s × 1000 ms.
     */
    private static final long MILLISECONDS_PER_HOUR = 3600000;
    
    /**
     * Max wait time for poweron in tenths of seconds
     */
    private static final int POWERON_WAIT_TIME_IN_TENTHS_OF_SECONDS = 300; // 30 seconds
	
    /*
	 * Time in seconds to wait for the VM to start
	 */
	private static final int START_WAIT_TIME_IN_SECONDS = 2700; // 45 minutes
	/*
	 * Time in seconds to sleep between checks to see if the VM is started.
	 */
	private static final int START_SLEEP_TIME_IN_SECONDS = 5; // 5 seconds
	
	/*
	 * For auto trusting the cert - try this many times to remove the keystore lock file 
	 */
	private static final int KEYSTORE_DELETE_ATTEMPTS = 60;

    private boolean mock = false;   // Use the Mock VMWare client
    private Certificate certificate = null;
    private boolean certificateTrusted = false;
    private Map<String, Object> virtualMachineLocks = new HashMap<String, Object>();
    
    private static Properties defaultPropertiesFromFile;
    
	/*
	 * Private keystore file, used as trust store unless one is already set
	 */
	private static final String VMWARE_KEYSTORE_FILE = "vmware.keystore"; //$NON-NLS-1$
	private static final String BACKED_UP_DEFAULT_TRUSTSTORE_FILE = "migrated.keystore"; //$NON-NLS-1$
	// Mock Keystore file
	private static final String MOCK_KEYSTORE_FILE = "mock.keystore"; //$NON-NLS-1$
	// Javax Trust store property
	private static final String JAVAX_NET_SSL_TRUSTSTORE = "javax.net.ssl.trustStore"; //$NON-NLS-1$

    private VMWareImageEventListener imageEventListener = null;
    private VMWareDeploymentEventListener deploymentEventListener = null;
    /**
     * Synchronized wrapper so concurrent adds and removes do not corrupt the set.
     */
    private Set<String> deletingErrorWorkloadSet = Collections.synchronizedSet(new HashSet<String>());
    private VMWareTargetService targetService;

    /**
     * Constructs a new Cloud instance and loads the deployment configuration.
     */
    public VMWareCloud() {
    	logger.entering(CLASS_NAME, "VMWareCloud");
		// Static field: every construction reloads it, so all instances see the configuration read
		// most recently.
		defaultPropertiesFromFile = ConfigFileManager.getInstance().deploymentConfig();
    	logger.exiting(CLASS_NAME, "VMWareCloud");
    }

    /**
     * OSGi-style lifecycle entry point: target types are registered before the properties are
     * parsed, so they stay registered even when initServices returns early or throws.
     */
    public void activate(Map<String,Object> properties) {
    	logger.entering(CLASS_NAME, "activate", properties);
    	logger.finer("Activating VMware Cloud service...");
    	DeploymentTargetTypeLookup.getInstance().registerAll(Arrays.asList(VMWareTargetType.values()));
    	parseProperties(properties);
        initServices();
    	logger.exiting(CLASS_NAME, "activate");
    }

    public void update(Map<String,Object> properties) {
    	logger.entering(CLASS_NAME, "update", properties);
		StringBuilder msg = new StringBuilder();
    	msg.append("Updating VMware Cloud service with: ");
    	msg.append(properties);
    	logger.finer(msg.toString());
        // Each update reparses and fully reinitializes, which rechecks the certificate and creates
        // a new client.
        parseProperties(properties);
        initServices();
    	logger.exiting(CLASS_NAME, "update");
    }

    /**
     * Returns TRUE if the hostname selects the Mock VMWare client.
     * @param hostname
     * @return
     */
    static boolean isMockHostname(String hostname) {
    	// Null gives false; surrounding blanks are ignored, so " vc.mock " matches.
    	return hostname == null ? false : hostname.trim().endsWith(HOSTNAME_MOCK_SUFFIX);
    }
    
	private void parseProperties(Map<String, Object> props) {
		if (props == null) {
			props = new Hashtable<String,Object>();
		} 
		// Each connection property overwrites the stored value only when present, so an update
		// carrying a partial map keeps earlier values. The id is the exception: it is always
		// replaced and becomes null when absent.
		String hostnameProperty = (String)props.get("com.ibm.cfs.cloud.hostname");
		if (hostnameProperty != null) {
			hostname = hostnameProperty;
		}
		Object usernameProperty = props.get("com.ibm.cfs.cloud.username");
		if (usernameProperty != null) {
			userId = (String) usernameProperty;
		}
		Object passwordProperty = props.get("com.ibm.cfs.cloud.password");
		if (passwordProperty != null) {
			password = (String)passwordProperty;
		}
		String portProperty = (String)props.get("com.ibm.cfs.cloud.port");
		if (portProperty != null) {
        	try {
        		// An unparsable port is logged at fine level and the previously stored port is
        		// kept.
        		port = Integer.valueOf(portProperty);
        	} catch (NumberFormatException e) {
	            Log.getInstance().fine("The Cloud Port number is not a valid port value.");
	        }
		}
        id = (String)props.get("com.ibm.cfs.cloud.id");

        /*
         * Use the default keystore password if none is set yet.
         */
        if (keystorePassword == null) {
        	// Only filled when unset, so a later update never resets it.
        	keystorePassword = "<keystore-password>";
        }

		/*
		 * If the mock property is set, use the Mock VMWare client.
		 */
        String mockProperty = (String) props.get("com.ibm.cfs.cloud.mock");
		if (mockProperty != null) {
			// Boolean.valueOf yields true only for "true" in any case; any other value switches
			// mock mode off.
			mock = Boolean.valueOf(mockProperty);
		}
	}
	
	/**
	 * Adjust the properties to be compatible with the mocker.
	 * Sets a mock hostname.
	 */
	private void adjustPropertiesForMockMode() {
		hostname = "vmware.server.mock";
	}

	
    /**
     * Initialize services.
     * If no trust store is set, the private VMware keystore is used as trust store.
     */
    public void initServices() {    	 
    	String VCENTER_NAME = BrandingInfo.getInstance().getVCenterName();
    	
    	logger.entering(CLASS_NAME, "initServices");
        logger.fine(MESSAGES.getString("vmware.cloud.initializing", new Object[]{VCENTER_NAME}));
    
        // Without hostname, user and password no client is built; vmwareApiClient and
        // targetService keep whatever they held before.
        if (!configComplete()) {
            // If the configuration is not yet complete then just return.
        	String cfgErrorMsg = MESSAGES.getDetailedMessage("log.configuration.error", new Object[]{VCENTER_NAME});  //$NON-NLS-1$
            logger.fine(cfgErrorMsg);
        	logger.exiting(CLASS_NAME, "initServices");
            return;
        }
        
		/*
	     *  If no trust store is set, point it at the private VMware keystore.
	     */
		if (System.getProperty(JAVAX_NET_SSL_TRUSTSTORE) == null){
		    // Only applied when no trust store is configured. This is a JVM-wide system property,
		    // so it applies to the whole process, not just this cloud.
		    System.setProperty(JAVAX_NET_SSL_TRUSTSTORE, FileUtils.getCFSHome() + VMWARE_KEYSTORE_FILE);
		}
    	
		// Mock mode skips certificate checks. A failed automatic trust is logged and then falls
		// through, so the caller always gets CloudSecurityCertificateException for an untrusted
		// host.
		if (!mock && !isCertificateTrusted()) {
			boolean trusted = false;
			if (isAutoCertificateTrust()) {
				try {
					trustSecurityCertificate();
					trusted = true;
					Log.getInstance().fine("The security certificate was automatically trusted for " + getHostUrl());
				} catch (CloudException e) {
					Log.getInstance().fine("Could not automatically trust the security certificate for " + getHostUrl());
					Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
				}
			}
			if (!trusted) {
		    	CloudSecurityCertificateException e = new CloudSecurityCertificateException(
		    			MESSAGES, 
		    			"exception.certificate.not.trusted.failed.create.secure.vmware.connect", 
		    			new Object[] { getHostUrl(), VCENTER_NAME } );
		        Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
		        throw e;
			}
		}
		  		
        // processIllegalStateException always throws, so nothing below runs without a client
        // service.
        if (vmwareService == null) {
            processIllegalStateException("initServices", "log.severe.vmware.client.service.not.available", Locale.getDefault(), VCENTER_NAME); //$NON-NLS-1$
        }
        
        // The mock hostname replaces the configured one after the trust checks and stays in
        // effect. A later update that carries no hostname keeps it.
        if (mock) {
        	adjustPropertiesForMockMode();
        }
        
        try {
	        VMWareAPIClientConfiguration clientConfig = new VMWareAPIClientConfiguration(
	        		hostname, 
	        		userId, 
	        		password, 
	        		port,
	        		getKeystoreFile(),
	        		keystorePassword);
			vmwareApiClient = vmwareService.createClient(clientConfig);
		} catch (VMWareAPIClientException e) {
			// Map known causes to specific messages
			if (e.getCause().toString().contains("java.net.UnknownHostException")) {
				throw new CloudException(e, MESSAGES, "exception.unknow.host.failed.create.secure.vmware.connect", new Object[] { hostname, VCENTER_NAME }); 
			}
			if (e.getCause().toString().contains("java.net.ConnectException")) {
				throw new CloudException(e, MESSAGES, "exception.host.refuse.connect.failed.create.secure.vmware.connect", new Object[] { hostname, VCENTER_NAME }); 
			}
			if (e.getCause().toString().contains("com.vmware.vim25.InvalidLoginFaultMsg")) {
				throw new CloudException(e.getCause(), MESSAGES, "exception.host.login.failed.create.secure.vmware.connect", new Object[] { hostname, VCENTER_NAME }); 
			}
			if (e.getCause().toString().contains("java.security.NoSuchAlgorithmException")) {
				throw new CloudException(e.getCause(), MESSAGES, "exception.host.login.failed.keystore.lost", new Object[] { hostname, VCENTER_NAME }); 
			}
	        throw new CloudException(e, MESSAGES, "cloud.status.error.connecting", new Object[] { e, VCENTER_NAME });
		} catch (CertificateNotTrustedException e) {
			// Reported with the same message key as the pre-check above, so callers see one
			// exception type for an untrusted certificate. The original exception is not attached.
			throw new CloudSecurityCertificateException(
					MESSAGES, 
					"exception.certificate.not.trusted.failed.create.secure.vmware.connect", 
					new Object[] { getHostUrl(), VCENTER_NAME } );
		}
        
		// Replaced only after a client was created successfully.
		targetService = new VMWareTargetService(this);
        
        logger.info(MESSAGES.getString("vmware.cloud.ready", new Object[]{VCENTER_NAME}));
        logger.exiting(CLASS_NAME, "initServices");
    }
    
    public VMWareAPIClient getVMWareAPIClient() {
    	return vmwareApiClient;
    }
    
    /**
     * Always throws. The log uses the default-locale message, while the exception uses the given
     * locale; the branding name is inserted only when non-null.
     */
    private void processIllegalStateException(
    		String methodName, 
    		String msgKey, 
    		Locale locale,
    		String vCenterBrandingName) {
    	
		logger.severe(MESSAGES.getString(msgKey)); 	
		IllegalStateException e = null;
		if (vCenterBrandingName != null) {
			e = new IllegalStateException(MESSAGES.getString(locale, msgKey, new Object[] { vCenterBrandingName })); 
		} else { 
			e = new IllegalStateException(MESSAGES.getString(locale, msgKey));
		}
		logger.throwing(CLASS_NAME, methodName, e);
		throw e;
    }
    
    /**
     * Always throws; the message has no insert arguments.
     */
    private void processIllegalArgumentException(
    		String methodName, 
    		String msgKey, 
    		Locale locale) {
    	
		logger.severe(MESSAGES.getString(msgKey)); 	
		IllegalArgumentException e = new IllegalArgumentException(MESSAGES.getString(locale, msgKey));
  
		logger.throwing(CLASS_NAME, methodName, e);
		throw e;
    }
    

    private boolean configComplete() {
        
        // The port is not required; a null port is passed on to the client configuration as is.
        if ( hostname == null || userId == null || password == null) {
            return false;
        }
        return true;
    }
    
    /**
     * Returns the images on the cloud together with the pending deployments.
     * Null nodes returned by vCenter are skipped.
     * 
     * @see com.ibm.cfs.cloud.Cloud#getImages()
     */
    public List<Image> getImages() {
    	logger.entering(CLASS_NAME, "getImages");
        ArrayList<Image> list = new ArrayList<Image>();
        List<VirtualMachine> templates = null;
		
        try {    
        	templates = vmwareApiClient.getImages(null);

			/*
			 *  We need to loop through the templates and put all the templates that exist on vCenter
			 *  in a hash map under their UUID.  Then, when looping through the pending deployments,
			 *  we can easily remove pending deployments from the templates list if those images have
			 *  already been successfully deployed or have failed.
			 */
        	Map<String,VirtualMachine> templatesFromCloud = new HashMap<String,VirtualMachine>();
        	ListIterator<VirtualMachine> vmsIterator =	templates.listIterator();
        	while (vmsIterator.hasNext()) {
        		VirtualMachine vm = vmsIterator.next();
        		if ( vm != null && vm.isTemplate() ) {
        			// Recovery is keyed on the SKC_CURRENT_OP custom value and only runs during
        			// the first listing of this instance.
        			if (!recoveredImageOperations && "IMAGE_CREATE_SNAPSHOT".equals(vm.getCustomValue("SKC_CURRENT_OP"))) {
        				recoverImageSnapshotCreation(vm.getUuid());
        			}
        			
        			if (!recoveredImageOperations && "IMAGE_CAPTURE_RESET".equals(vm.getCustomValue("SKC_CURRENT_OP"))) {
        				recoverImageCaptureReset(vm.getUuid());
        			}
        			templatesFromCloud.put(vm.getUuid(), vm);
				}
        	}
        	// Set only after the whole first pass completes, so snapshot and capture-reset
        	// recovery runs once per instance. If the API call throws, the flag stays false and
        	// recovery is tried again on the next listing.
        	recoveredImageOperations = true;
        	
			// Add the pending images to the list except for those that are in the image list
        	List<VirtualMachine> pendingTemplates = getPendingDeployments();
			for (VirtualMachine template : pendingTemplates) {
				if ( template != null && template.isTemplate() ) {
					String uuid = template.getUuid();
					VirtualMachine.PendingDeploymentState state = template.getPendingDeploymentState();
					/*
					 * If the pending deployment has passed or was discovered during server startup, and it is inside
					 * the template list, we will call pendingDeploymentComplete, keep its log messages and continue.
					 */
					if ((state == VirtualMachine.PendingDeploymentState.PASSED  || state == VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP) && templatesFromCloud.containsKey(uuid)) {
						// The vCenter copy wins: it keeps the pending entry's log messages, and
						// the pending copy is not added to the list.
						pendingDeploymentComplete(uuid);
						templatesFromCloud.get(uuid).setVmLogMessages(template.getVmLogMessages());
						continue;
					}

					/*
					 * A failed pending deployment whose failure was already persisted is completed.
					 */
					if (state == VirtualMachine.PendingDeploymentState.FAILED && template.isFailedPendingDeploymentPersisted()) {
						// A failure already shown once is completed and left out of the result
						// entirely.
						pendingDeploymentComplete(uuid);
						continue;
					}
					
					/*
					 * Otherwise, if the template actually exists on the server
					 * we will remove it from our list so that we don't have
					 * a duplicate image entry.
					 */
					if (templatesFromCloud.containsKey(uuid)) {
						// find the entry in our list and remove it because the pending one is more current
						templatesFromCloud.remove(uuid);
						// The first pass has already used up the iterator, so a fresh one walks
						// the list again. It removes the vCenter copy with this UUID, so that only
						// the pending copy added below remains and the image is not listed twice.
						vmsIterator =	templates.listIterator();
						while (vmsIterator.hasNext()) {
							VirtualMachine vm = vmsIterator.next();
							if ( vm != null && vm.isTemplate() 
									&& vm.getUuid() != null && vm.getUuid().equals(uuid)) {
								vmsIterator.remove();
								break;
							}
						}
					}
					
					/*
					 * At this point, if the state is still deploying, then we can check for an expired pending deployment.
					 */
					if (state == VirtualMachine.PendingDeploymentState.DEPLOYING || state == VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP) {
						// Expiry is checked only while still deploying, after any duplicate
						// vCenter entry has been removed.
						checkForExpiredPendingDeployment(template);
					}
					
					
					/*
					 * A failed template is marked as persisted, so that it is completed
					 * the next time the images are listed.
					 */
					if (template.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.FAILED) {
						template.setFailedPendingDeploymentPersisted(true);
					}
					
					// Put the newest version of this image in the list
					templates.add(template);
				}
			}
        } catch (VMWareAPIClientException ve) {        
            // API errors abort the whole listing; no partial list is returned.
            CloudException ce = new CloudException(ve, MESSAGES, "exception.error.retrieving.images", new Object[]{ve.getLocalizedMessage()}); //$NON-NLS-1$
    		logger.throwing(CLASS_NAME, "getImages", ce);
    		throw ce;
        }
        
        if (templates != null) {
	        for (VirtualMachine template : templates) {
	        	// Pending entries added above are converted here too, alongside those from
	        	// vCenter.
	        	list.add(createImage(template));
	        }
        }

    	logger.exiting(CLASS_NAME, "getImages", list);
        return list;
    }
}
