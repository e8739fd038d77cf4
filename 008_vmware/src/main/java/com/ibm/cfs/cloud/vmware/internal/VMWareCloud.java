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
import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.cloud.vmware.io.internal.CustomizationsToDeploymentPropertiesConverter;
import com.ibm.cfs.cloud.vmware.strategies.VMWareTargetSelectionStrategyFactory;
import com.ibm.cfs.cloud.vmware.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizableRuntimeException;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.cloud.vmware.io.internal.DeploymentPropertiesToCustomizationsConverter;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentTargetType;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.resources.DatastoreFilter;
import com.ibm.cfs.vmware.client.resources.LinkedCloneSettings;
import com.ibm.cfs.vmware.client.resources.Snapshot;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.vmware.io.internal.VirtualMachineConverter;
import com.ibm.cfs.cloud.vmware.io.internal.VirtualMachineListConverter;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.util.IsoUtils;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientShutdownException;
import java.io.File;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.cloud.exceptions.CloudOperationFailedException;
import com.ibm.cfs.cloud.vmware.internal.metering.VMWareCloudStats;
import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.vmware.client.DiskMode;
import com.ibm.cfs.vmware.client.resources.Datastore;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.Network;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VirtualDiskOptions;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.vmware.VMWareServiceDependencies;
import com.ibm.cfs.core.conf.ConfigFileUtils;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.vmware.client.resources.VMWareEvent;
import com.ibm.cfs.vmware.client.resources.VirtualMachine.PendingDeploymentState;
import com.ibm.cfs.rest.client.keystore.KeyStoreManager;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.exceptions.CloudOperationNotSupportedException;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.vmware.client.resources.Cluster;
import com.ibm.cfs.vmware.client.resources.DatastoreBase;
import com.ibm.cfs.vmware.client.resources.ResourcePool;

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
			if (e.getCause() != null && e.getCause().toString().contains("java.net.UnknownHostException")) {
				throw new CloudException(e, MESSAGES, "exception.unknow.host.failed.create.secure.vmware.connect", new Object[] { hostname, VCENTER_NAME }); 
			}
			if (e.getCause() != null && e.getCause().toString().contains("java.net.ConnectException")) {
				throw new CloudException(e, MESSAGES, "exception.host.refuse.connect.failed.create.secure.vmware.connect", new Object[] { hostname, VCENTER_NAME }); 
			}
			if (e.getCause() != null && e.getCause().toString().contains("com.vmware.vim25.InvalidLoginFaultMsg")) {
				throw new CloudException(e.getCause(), MESSAGES, "exception.host.login.failed.create.secure.vmware.connect", new Object[] { hostname, VCENTER_NAME }); 
			}
			if (e.getCause() != null && e.getCause().toString().contains("java.security.NoSuchAlgorithmException")) {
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
    	if( id == null || !id.equals(cloudId)) return null;
    	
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

	
	/**
	 * Starts deploying a virtual machine for the specified deployment
	 * in the background.
	 * 
	 * @param workload The deployment information for the
	 *                 virtual machine to deploy.
	 * 
	 * @return The identifier of the pending deployment.
	 */
	@Override
	public String deployImage(Deployment workload) {
		
		DeploymentDefinition deployment = workload.getDeploymentDefinition();
		logger.entering(CLASS_NAME, "deployImage", deployment);
		
		// These checks run before the pending deployment is added, so any failure here leaves no
		// pending entry behind.
		if (deployment == null) {

			processIllegalArgumentException("deployImage", "log.severe.deployment.definition.is.null", Locale.getDefault());
		}
		
		DeploymentTarget target = deployment.getTarget();
		if (target == null) {
			
			processIllegalStateException("deployImage", "log.severe.deployment.target.is.null", Locale.getDefault(), null);
		}
		
		Image image = deployment.getImage();
		if (image == null) {
			
			processIllegalStateException("deployImage", "log.severe.deployment.image.is.null", Locale.getDefault(), null);
		}
		
		DeploymentProperties props = deployment.getDeploymentProperties();
		
		if (props == null) {
			
			processIllegalStateException("deployImage", "log.severe.deployment.properties.are.null", Locale.getDefault(), null);
		}
		
		DeploymentProperty virtualMachineNameDeploymentProperty = props.findByName("VMWareVMName");
		if (virtualMachineNameDeploymentProperty == null
				|| virtualMachineNameDeploymentProperty.getValues() == null 
				|| virtualMachineNameDeploymentProperty.getValues().size() == 0) {
			
			processIllegalStateException("deployImage", "log.severe.deployment.virtual.machine.name.property.not.found", Locale.getDefault(), null);
		}
		
		// Only the first value is used as the virtual machine name, and it must be a String.
		String vmName = virtualMachineNameDeploymentProperty.getValues().get(0);
		
		// This random id names the pending deployment and is what the caller gets back to query
		// its status.
		String uuid = UUID.randomUUID().toString();
				
		// add the pending deployment before deploying the new virtual machine so that
		// the deployment status can be queried as early as possible.
		
	    // Note: once added the pending deployment, don't throw any exceptions until the method returns, otherwise it would have to be removed in the event of an exception.
		
	    addPendingDeployment(createPendingDeployment(uuid, vmName, VirtualMachine.PendingDeploymentState.DEPLOYING, new Date().getTime(), false));

	    // start a new thread to create virtual machine in the background.
	    
	    DeployImageTask task = new DeployImageTask(deployment, uuid, vmName);
	    
	    // A new single-thread executor is made for each deployment. Calling shutdown right after
	    // execute lets the submitted task finish and then lets the thread end.
	    ExecutorService exec = Executors.newSingleThreadExecutor();
	    
	    try {
	    		    
	    	exec.execute(task);
	    	
	    	exec.shutdown();
	    	
	    } catch (Exception e) {
	    	
	    	// If the task cannot be started, the pending entry is marked FAILED instead of
	    	// removed. The caller still gets the uuid and sees the failure through the pending
	    	// state.
	    	VirtualMachine pd = getPendingDeployment(uuid);
	    	if (pd != null) {
	    	
	    		pd.setDeployFailure(e);
	    		pd.setPendingDeploymentState(VirtualMachine.PendingDeploymentState.FAILED);
	    		updatePendingDeployment(pd);
	    	}
	    	
	    	logger.severe(MESSAGES.getDetailedMessage("exception.error.deploying.virtual.machine.template", new Object[]{e.getLocalizedMessage()}));
    		// Following the rule above, this exception is only logged and never thrown.
    		CloudException ce = new CloudException(e,
    					MESSAGES, 
    					"exception.error.deploying.virtual.machine.template",
    					new Object[] {e.getLocalizedMessage()} );
    		
    		logger.throwing(CLASS_NAME, "deployImage", ce);
    		
    		return uuid;
	    	
	    } finally {
	    	
	    	logger.exiting(CLASS_NAME, "deployImage", uuid);
	    }
	    
	    return uuid;

	}


	/**
	 * Performs the clone and all follow-up customization on the background thread. Returns the id
	 * of the cloned virtual machine, which is not the pending-deployment uuid. An empty or absent
	 * optional property is treated as unset.
	 */
	private String deployImage(String uuid, String vmName, DeploymentDefinition deployment) {
		
		DeploymentTarget target = deployment.getTarget();
		Image image = deployment.getImage();
		DeploymentProperties props = deployment.getDeploymentProperties();
		
		boolean linkedClone = false;
		DeploymentProperty enableLinkedCloneDeploymentProperty = props.findByName("VMWareUseLinkedClones");
		if (enableLinkedCloneDeploymentProperty != null
				&& enableLinkedCloneDeploymentProperty.getValues() != null 
				&& enableLinkedCloneDeploymentProperty.getValues().size() > 0
				&& enableLinkedCloneDeploymentProperty.getValues().get(0).length() > 0) {
			// The comparison is case-sensitive, so only the exact value "true" turns on linked
			// clones.
			linkedClone = java.lang.Boolean.TRUE.toString().equals(enableLinkedCloneDeploymentProperty.getValues().get(0));
		}
		
		if (linkedClone) {

			boolean addSnapshotForlinkedClones = true;
			Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
			if (vmwareProperties != null) {
				// Adding a snapshot defaults to true when the setting or the whole config is
				// missing.
				addSnapshotForlinkedClones = java.lang.Boolean.parseBoolean(vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.add.snapshot.for.linked.virtual.machines", java.lang.Boolean.TRUE.toString()));
			}
			
			if (addSnapshotForlinkedClones) {
				try {					
					vmwareApiClient.prepareImageForLinkedClones(image.getCloudId());				
				} catch (Throwable t) {
					
					String errorMsg = t instanceof VMWareAPIClientException ? ((VMWareAPIClientException)t).getDetailedMessage(Locale.getDefault()) : t.getLocalizedMessage();
					logger.log(Level.WARNING, MESSAGES.getString("log.warning.could.not.link.vm.to.appliance", new Object[]{vmName, image.getCloudName(), errorMsg }), t);
					
					// If the source cannot be prepared, the deployment falls back to a full clone
					// instead of failing.
					linkedClone = false;
				}
			} else {
				// no linked clone when the clone source virtual machine has no snapshot.
				try {
					
					// If the lookup itself fails, linkedClone stays true and the clone is still
					// attempted as linked.
					VirtualMachine imageVm = vmwareApiClient.getVirtualMachine(image.getCloudId());
					if (imageVm != null && !imageVm.isSnapshotPresent()) {
						logger.warning(MESSAGES.getString("log.warning.vm.not.linked.to.appliance", new Object[]{ vmName, image.getCloudName() }));
						linkedClone = false;
					}
					
				} catch (Throwable t) {
					// do not stop deploying the image even cannot validate the snapshot is present.
					logger.log(Level.WARNING, t.getLocalizedMessage(), t);
				}

			}
		}
		
		for (DeploymentProperty prop : props.asList()) {
			
			// Only DiskSize.* properties the user touched are checked. The disk label is the
			// suffix, e.g. "DiskSize.Hard disk 1" gives "Hard disk 1".
			if (prop.getName().startsWith("DiskSize.") && prop.isTouched()) {
				
				String diskLabel = prop.getName().substring("DiskSize.".length());
				String specifiedSize = prop.getValues().get(0);
				DeploymentProperty.Rules rules = prop.getRules();
				

				StorageCustomizer.validatePrimaryDiskRules(specifiedSize, rules.getMin().longValue(), rules.getMax().longValue(), diskLabel);
								
				// disks of a linked clone cannot be resized
								
				if (linkedClone) {

					StorageCustomizer.validateTargetLinkedDiskNotResized(vmwareApiClient, image.getCloudId(), diskLabel, specifiedSize);
				}
			}
		}
		
		// validate the requested network adapters and disks before cloning
		
		NetworkCustomizer.validateAddNicsRequest(vmwareApiClient, image.getCloudId(), props);		
		// All of these validations run before cloneVM, so a bad disk or NIC request fails without
		// creating a virtual machine.
		StorageCustomizer.validateAddDisksRequest(vmwareApiClient, image.getCloudId(), props);
		
		// linked clone
		
		LinkedCloneSettings linkedCloneSettings = new LinkedCloneSettings();
		
		if (linkedClone) {

			boolean linkToCurrentSnapshot = true;
			Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
			if (vmwareProperties != null) {
				// Linking to the current snapshot defaults to true.
				linkToCurrentSnapshot = java.lang.Boolean.parseBoolean(vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.link.virtual.machine.to.appliance.current.snapshot", java.lang.Boolean.TRUE.toString()));
			}
			
			// link the clone to the current snapshot of the source.
			
			if (linkToCurrentSnapshot) {
				linkedCloneSettings.setLinkType(LinkedCloneSettings.LinkType.LINKED_TO_SNAPSHOT_OF_SOURCE);

				// A null source VM or a missing current snapshot raises an exception here and is
				// caught below, so the deployment falls back to linking to the source's current
				// state.
				try {
					
					VirtualMachine imageVm = vmwareApiClient.getVirtualMachine(image.getCloudId());
					Snapshot currentSnapshot = imageVm.getCurrentSnapshot();
					linkedCloneSettings.setSnapshotId(currentSnapshot.getId());
					
				} catch (Throwable t) {
					
					// do not stop deploying the image even cannot retrieve the current snapshot; however,
					// use the current state of the appliance as the linking source.
					
					logger.log(Level.WARNING, t.getLocalizedMessage(), t);
					logger.warning(MESSAGES.getString("log.warning.vm.linked.to.current.state.of.appliance", new Object[]{ vmName, image.getCloudName() }));
					linkedCloneSettings.setLinkType(LinkedCloneSettings.LinkType.LINKED_TO_CURRENT_STATE_OF_SOURCE);
				}
				
			} else {
				
				linkedCloneSettings.setLinkType(LinkedCloneSettings.LinkType.LINKED_TO_CURRENT_STATE_OF_SOURCE);
			}
		}
		
		// use the deployment property VMWareDatastoreNames when it is not empty.
		
		String datastoreNames = null;		
		DeploymentProperty datastoreNameDeploymentProperty = props.findByName("VMWareDatastoreNames");
		if (datastoreNameDeploymentProperty != null
				&& datastoreNameDeploymentProperty.getValues() != null 
				&& datastoreNameDeploymentProperty.getValues().size() > 0
				&& datastoreNameDeploymentProperty.getValues().get(0).length() > 0) {
			
			// All values are joined for the datastore names, while the folder path below takes
			// only the first value.
			datastoreNames = datastoreNameDeploymentProperty.getValuesString();
		}
		
		String datastoreExcludeList = null;		
		DeploymentProperty datastoreExcludeListDeploymentProperty = props.findByName("VMWareDatastoreExcludeList");
		if (datastoreExcludeListDeploymentProperty != null
				&& datastoreExcludeListDeploymentProperty.getValues() != null 
				&& datastoreExcludeListDeploymentProperty.getValues().size() > 0
				&& datastoreExcludeListDeploymentProperty.getValues().get(0).length() > 0) {
			
			datastoreExcludeList = datastoreExcludeListDeploymentProperty.getValuesString();
		}
		
		String datastoreIncludeList = null;		
		DeploymentProperty datastoreIncludeListDeploymentProperty = props.findByName("VMWareDatastoreIncludeList");
		if (datastoreIncludeListDeploymentProperty != null
				&& datastoreIncludeListDeploymentProperty.getValues() != null 
				&& datastoreIncludeListDeploymentProperty.getValues().size() > 0
				&& datastoreIncludeListDeploymentProperty.getValues().get(0).length() > 0) {
			
			datastoreIncludeList = datastoreIncludeListDeploymentProperty.getValuesString();
		}
		
		// Either list may be null when the property is unset.
		DatastoreFilter datastoreFilter = DatastoreFilter.createDatastoreFilter(datastoreIncludeList, datastoreExcludeList);
		
		logger.fine(new StringBuilder("Using datastore filter: ").append(datastoreFilter).toString());
		
		// use the deployment property VMWareVMFolderPath when it is not empty.
		
		String folderPath = null;
		DeploymentProperty vmFolderPathDeploymentProperty = props.findByName("VMWareVMFolderPath");
		if (vmFolderPathDeploymentProperty != null
				&& vmFolderPathDeploymentProperty.getValues() != null 
				&& vmFolderPathDeploymentProperty.getValues().size() > 0
				&& vmFolderPathDeploymentProperty.getValues().get(0).length() > 0) {
			
			folderPath = vmFolderPathDeploymentProperty.getValues().get(0);
		}
		
		Converter<List<DeploymentProperty>, Customizations> converter = new DeploymentPropertiesToCustomizationsConverter();
		Customizations cust = converter.convert(props.asList());
		
		cust.addProperty("UUID", uuid);
		
		// sysprep
		
		UserDataFactory userDataFactory = new UserDataFactory();
		UserData userData = userDataFactory.createUserData(props);
		
		// Customizations are applied during the clone only when the user data has no embedded OVF
		// environment XML.
		cust.addProperty("vmware.perform.customizations.during.clone", java.lang.Boolean.toString(!userData.containsEmbeddedOvfEnvXmlData()));
						
		String sysprepData = userData.getEmbeddedSysprepData();
		if (sysprepData != null) {
			
			SysprepHelper helper = new SysprepHelper();
			
			// The sysprep string is built from the customizations gathered so far, so this must
			// stay after the converter and the UUID property.
			String sysprepString = helper.buildSysprepString(sysprepData, cust);
			
			cust.addProperty("vmware.sysprep.data.for.clone", sysprepString);
		}
		
		// licensing
		
		Properties vmwareConfigProperties = PropertiesFileManager.getInstance().vmwareConfig();
		
		if (vmwareConfigProperties != null) {
			
			// The license mode defaults to perSeat. The per-server user count may be null.
			cust.addProperty("windows.server.license.mode", vmwareConfigProperties.getProperty("windows.server.license.mode", "perSeat"));
			cust.addProperty("windows.server.perserver.users", vmwareConfigProperties.getProperty("windows.server.perserver.users", null));
			
		} else {
			
			cust.addProperty("windows.server.license.mode", "perSeat");			
		}
		
		// target
		
		DeploymentTargetType type = target.getType();
		if (type == null){
			try {
				// A target without a type has its type looked up by id. A lookup failure aborts
				// the deployment with a CloudException.
				type = determineTargetTypeById(target.getId());
			} catch (VMWareAPIClientException e) {
				
				CloudException ce = new CloudException(e,
						 MESSAGES, 
						 "exception.error.deploying.virtual.machine.template",
						 new Object[] {e.getDetailedMessage(Locale.getDefault())} );
				 
				logger.throwing(CLASS_NAME, "deployImage", ce);
				throw ce;
			}
		}
		
		// datastore swapfile buffer
			
		boolean enableSwapfileBuffer = false;
		Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
		if (vmwareProperties != null) {
			// The swapfile buffer is off unless it is enabled in the config.
			enableSwapfileBuffer = java.lang.Boolean.parseBoolean(vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.enable.datastore.swapfile.buffer", java.lang.Boolean.FALSE.toString()));
		}

		VMWareTarget.TargetType targetType = VMWareTargetType.convertToClientType(type);
			
		// A type that cannot be mapped to a client target type ends in an unknown-target-type
		// CloudException.
		if (targetType != null) {
				
			boolean vmwareToolsInstalled = false;
			 	
			try {
					
				VMWareTarget vmwareTarget = new VMWareTarget(target.getId(), targetType);
			
				// From here on, uuid holds the cloned virtual machine's id. If cloneVM throws, it
				// still holds the pending-deployment uuid.
				uuid = vmwareApiClient.cloneVM(image.getCloudId(), vmName, vmwareTarget, datastoreNames, datastoreFilter, folderPath, cust, linkedCloneSettings, true, enableSwapfileBuffer);
				
				StorageCustomizer.resizeDisks(vmwareApiClient, uuid, props.asList());
				
				StorageCustomizer.addDisks(vmwareApiClient, uuid, props);	// this method will add the necessary storage to the virtual machine
								
				NetworkCustomizer.configureNetworkAdapters(vmwareApiClient, uuid, props.asList());
				
				attachUserData(uuid, vmName, userData);
								
				// Power-on problems are only logged. The deployment carries on and the virtual
				// machine is kept.
				try {
						
					// original tools installation status
					
					vmwareToolsInstalled = vmwareApiClient.isVMwareToolsInstalled(uuid);
					
					// power on the cloned virtual machine and wait until it reports being powered on
					
					vmwareApiClient.powerOnVirtualMachine(uuid);
					
						try {
							// The loop polls every 100 ms for at most 300 counted polls, 300 * 100
							// ms = 30 s, which matches the 30 in the timeout message. It also
							// stops if the virtual machine can no longer be found. An interrupted
							// sleep is not counted toward the limit.
							int timeOut = 0; // maximum 300*100 ms
							VirtualMachine newVm = vmwareApiClient.getVirtualMachine(uuid);
							while (newVm != null &&
									newVm.getPowerState() != VirtualMachine.PowerState.POWERED_ON &&
									timeOut < POWERON_WAIT_TIME_IN_TENTHS_OF_SECONDS) {
								try {
									Thread.sleep(100);
									timeOut++;
								}catch (InterruptedException e) { }
								newVm = vmwareApiClient.getVirtualMachine(uuid);
							}
							if (timeOut >= POWERON_WAIT_TIME_IN_TENTHS_OF_SECONDS) {
								logger.warning(MESSAGES.getDetailedMessage("log.warning.deploy.image.poweron.wait.timeout", new Object[]{vmName, Integer.valueOf(30)}));
							}else {
								Log.getInstance().finest(new StringBuilder("New virtual machine ").append(vmName).append(" powered on. Wait time=").append(timeOut*100).append(" milliseconds.").toString());
							}
						}catch (Exception e2) {
							String errorMessageExplanation = e2.getCause() != null ? e2.getCause().getLocalizedMessage() : null;
							logger.warning(MESSAGES.getDetailedMessage("log.warning.deploy.image.poweron.wait.exception", new Object[]{vmName, e2.getLocalizedMessage(), errorMessageExplanation}));
						}
		
				} catch (VMWareAPIClientException e2) {
						
					logger.warning(MESSAGES.getDetailedMessage("log.warning.deploy.image.poweron.failed", new Object[]{vmName, e2.getDetailedMessage(Locale.getDefault()), e2.getExplanation()}));
					
				} catch (Exception e2) {
						
					String errorMessageExplanation = e2.getCause() != null ? e2.getCause().getLocalizedMessage() : null;
					logger.warning(MESSAGES.getDetailedMessage("log.warning.deploy.image.poweron.failed", new Object[]{vmName, e2.getLocalizedMessage(), errorMessageExplanation}));					
				}
			
			} catch (VMWareAPIClientException e) {			
				
				// Any client failure from cloning through attaching user data deletes the virtual
				// machine before the error is rethrown.
				deleteFailedDeployedVM(vmName, uuid);
				
				logger.severe(MESSAGES.getDetailedMessage("exception.error.deploying.virtual.machine.template", new Object[]{e.getDetailedMessage(Locale.getDefault())}));
				CloudException ce = new CloudException(e,
						MESSAGES, 
						"exception.error.deploying.virtual.machine.template",
						new Object[] {e.getDetailedMessage(Locale.getDefault())} );
			
				logger.throwing(CLASS_NAME, "deployImage", ce);
				throw ce;
			}
			
			// customize the deployed virtual machine; if this fails, the virtual machine
			// is deleted unless configured otherwise.
			
			boolean deleteFailedCustomizedVMRequired = true;
			
			try {
				
				if (vmwareProperties != null) {
					// Deleting a virtual machine whose customization failed defaults to true.
					deleteFailedCustomizedVMRequired = java.lang.Boolean.parseBoolean(vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.delete.failed.customized.vm", java.lang.Boolean.TRUE.toString()));
				}
				
				String rootUsername = null;
				String rootPassword = null;
				String sshUsername = null;
				String sshKey = null;
				String pwdUsername = null;
				String pwdPassword = null;
				
				boolean setLinuxVMSSHKeyRequired = false;
				boolean changeLinuxVMPasswordRequired = false;
				
				VirtualMachine newVm = vmwareApiClient.getVirtualMachine(uuid);
				// An SSH key or password change is done only for Linux guests, and only when root
				// credentials are supplied along with both values of the pair.
				if (newVm != null && VirtualMachine.OperatingSystemType.LINUX == newVm.getOperatingSystemType()) {
					
					rootUsername = getDeploymentPropertyValue(props, "linux.root.username");
					rootPassword = getDeploymentPropertyValue(props, "linux.root.password");
					sshUsername = getDeploymentPropertyValue(props, "ConfigSSH.username");
					sshKey = getDeploymentPropertyValue(props, "ConfigSSH.ssh_key");
					pwdUsername = getDeploymentPropertyValue(props, "ConfigPWD_ROOT.username");
					pwdPassword = getDeploymentPropertyValue(props, "ConfigPWD_ROOT.password");
					
					if (rootUsername != null && rootPassword != null) {
						
						if (sshUsername != null && sshKey != null) {
							
							setLinuxVMSSHKeyRequired = true;
							logger.finest(new StringBuilder("Setting an SSH key in the deployed Linux virtual machine ").append(vmName).append(" is required.").toString());
						}
						
						if (pwdUsername != null && pwdPassword != null) {
							
							changeLinuxVMPasswordRequired = true;
							logger.finest(new StringBuilder("Changing a user password in the deployed Linux virtual machine ").append(vmName).append(" is required.").toString());
						}
					}
				}
				
				boolean waitVMStarted = false;
				DeploymentProperty waitVMStartedDeployementProperty = props.findByName("VMWareWaitVMStarted");
				if (waitVMStartedDeployementProperty != null
						&& waitVMStartedDeployementProperty.getValues() != null 
						&& waitVMStartedDeployementProperty.getValues().size() > 0
						&& waitVMStartedDeployementProperty.getValues().get(0).length() > 0) {
					 // Unlike the linked-clone flag, this parse ignores case, so "TRUE" also
					 // counts.
					 waitVMStarted = new Boolean(waitVMStartedDeployementProperty.getValues().get(0));
				}
				
				// The wait must come before the SSH key and password calls below. Those calls
				// always trigger the wait even when VMWareWaitVMStarted is false.
				if (waitVMStarted || setLinuxVMSSHKeyRequired || changeLinuxVMPasswordRequired) {
					this.waitDeployedVMStarted(uuid, vmName, cust, vmwareToolsInstalled);
				}
				
				if (setLinuxVMSSHKeyRequired) {
					vmwareApiClient.setLinuxVMSSHKey(uuid, sshUsername, sshKey, rootUsername, rootPassword);
				}
				
				if (changeLinuxVMPasswordRequired) {
					vmwareApiClient.changeLinuxVMPassword(uuid, pwdUsername, pwdPassword, rootUsername, rootPassword);
				}
				
			} catch (VMWareAPIClientException e) {
				if (deleteFailedCustomizedVMRequired) {
					deleteFailedDeployedVM(vmName, uuid);
				}
				
				logger.severe(MESSAGES.getDetailedMessage("exception.error.customize.deployed.vm", new Object [] {vmName, e.getDetailedMessage(Locale.getDefault()), e.getExplanation() }));
				CloudException ce = new CloudException( e,
						MESSAGES, 
						"exception.error.customize.deployed.vm",
						new Object [] {vmName, e.getDetailedMessage(Locale.getDefault()), e.getExplanation()	});
				logger.throwing(CLASS_NAME, "deployImage", ce);
				throw ce;

			} catch (CloudException ce) {
				if (deleteFailedCustomizedVMRequired) {
					deleteFailedDeployedVM(vmName, uuid);
				}
				throw ce;
			}
		}
		else {
			CloudException ce = new CloudException(MESSAGES, 
											"exception.error.unknown.target.type", 
											new Object [] {target.getId()});
			logger.throwing(CLASS_NAME, "deployImage", ce);
			throw ce;
		}
		
		return uuid;
	}
	
    
	/**
	 * Never throws: the VM is destroyed only if it still exists, and every failure is logged as a
	 * warning.
	 */
	private void deleteFailedDeployedVM(String vmName, String vmUuid) {
		logger.entering(CLASS_NAME, "deleteFailedDeployedVM", vmName);
		StringBuilder logMsg = null;
		try {
            final VirtualMachine newVm = vmwareApiClient.getVirtualMachine(vmUuid);
            if(newVm != null) {
                logMsg = new StringBuilder("Deleting virtual machine ").append(vmName).append(" since it failed to deploy."); 
                logger.fine(logMsg.toString());
                vmwareApiClient.destroyVirtualMachine(vmUuid);	
            }
       	} catch (VMWareAPIClientException e) {
               logger.warning(MESSAGES.getDetailedMessage("log.warning.could.not.delete.vm", 
            		   new Object[] {  vmName,
            		                   e.getDetailedMessage(Locale.getDefault()),
            		                   e.getExplanation() } ));
       	} catch (Exception e) {
            // The cause's message, when present, fills the explanation slot that
            // VMWareAPIClientException supplies directly.
            String errorMessageExplanation = (e.getCause() != null) ? e.getCause().getLocalizedMessage() : null;
            logger.warning(MESSAGES.getDetailedMessage("log.warning.could.not.delete.vm",
            		new Object[] { vmName,
            		               e.getLocalizedMessage(),
            		               errorMessageExplanation
            	                 }));
       	}
		logger.exiting(CLASS_NAME, "deleteFailedDeployedVM");
	}
	
	/**
	 * Returns null when the property is missing, has no values, or its first value is empty; only
	 * the first value is ever read.
	 */
	private static String getDeploymentPropertyValue(DeploymentProperties props, String propertyName) {
		String deploymentPropertyValue = null;
		DeploymentProperty deploymentProperty = props.findByName(propertyName);
		if(deploymentProperty != null && deploymentProperty.getValues() != null &&
				deploymentProperty.getValues().size() > 0 && deploymentProperty.getValues().get(0).length() > 0) {
			deploymentPropertyValue = deploymentProperty.getValues().get(0);
		}
		return deploymentPropertyValue;
	}
	
	/**
	 * Linked clones need a snapshot on the image VM. A missing image or a failed lookup yields
	 * false instead of an exception.
	 */
	public boolean isImageLinkedCloneCapable(String imageId) {
		boolean isLinkedCloneCapable = false;
		try {
			VirtualMachine imageVM = vmwareApiClient.getVirtualMachine(imageId);
			if(imageVM != null) {
				isLinkedCloneCapable = imageVM.isSnapshotPresent();
			}
		} catch(VMWareAPIClientException e) {
			logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
		}
		return isLinkedCloneCapable;
	}
	
	/**
	 * The first match wins in the order cluster, host, resource pool; null means the id names none
	 * of them.
	 */
	private DeploymentTargetType determineTargetTypeById(String targetId) throws VMWareAPIClientException {
		DeploymentTargetType type = null;
		if(vmwareApiClient.getCluster(targetId) != null) {
			type = VMWareTargetType.CLUSTER;
		} else if(vmwareApiClient.getHost(targetId) != null) {
			type = VMWareTargetType.HOST;
		} else if(vmwareApiClient.getResourcePool(targetId) != null) {
			type = VMWareTargetType.RESOURCE_POOL;
		}
		return type;
	}
	
	private void attachUserData(final String vmUuid, final String vmName, UserData userData) throws VMWareAPIClientException {
		LogUtils.entering(logger, CLASS_NAME, "attachUserData", new Object[] { vmUuid, vmName });
		File tmpUserDataTextFile = null;
	    File tmpUserDataTextDir = null;
	    File tmpUserDataIsoFile = null;
		File tmpUserDataOvfEnvFile = null;
		
		// User data contains sysprep data. In this case, we will not attach this to the VM.
		if (userData != null && userData.containsEmbeddedSysprepData()) {
			logger.fine("Userdata contains embedded sysprep data, so will not attach to virtual machine.");
			return;
		}
	    
		try {
			// Null user data or user data without raw content attaches nothing and raises nothing.
			if(userData != null && userData.containsRawData()) {
				try {
					String userDataBase64Decoded = userData.getBase64DecodedUserData();
					String userDataOvfEnvFile = userData.getEmbeddedOvfEnvFileFromUserData();
					
					// The VM uuid names both the temporary directory and the ISO, so attaches for
					// different VMs do not share files.
					final String USER_DATA_UNIQUIFIER = vmUuid.toString();
					String userDataFileName = "user-data";
					// These defaults apply when the VMware properties file is absent or lacks a
					// key.
					String userDataIsoTempPath = FileUtils.getCFSHome();
					String userDataIsoCygwinBinaryPath = FileUtils.getCFSHome();
					Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
					if(vmwareProperties != null) {
						userDataFileName = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.user.data.file.name", userDataFileName);
						userDataIsoTempPath = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.user.data.iso.temp.path", userDataIsoTempPath);
						userDataIsoCygwinBinaryPath = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.user.data.iso.cygwin.binary.path", userDataIsoCygwinBinaryPath);
					}
					
					tmpUserDataTextDir = new File(userDataIsoTempPath, USER_DATA_UNIQUIFIER);
					tmpUserDataTextFile = FileUtils.writeStringToFile(userDataBase64Decoded, userDataFileName, tmpUserDataTextDir.getAbsolutePath());
					
					if (userDataOvfEnvFile != null) {
						tmpUserDataOvfEnvFile = FileUtils.writeStringToFile(userDataOvfEnvFile, "ovf-env.xml", tmpUserDataTextDir.getAbsolutePath());
					}
					
					if(tmpUserDataTextFile != null) {
						String tmpUserDataIsoFilename = "sce-user-data_" + USER_DATA_UNIQUIFIER + ".iso";
						tmpUserDataIsoFile = IsoUtils.generateIsoFile(tmpUserDataTextDir, userDataIsoTempPath, tmpUserDataIsoFilename, userDataIsoCygwinBinaryPath);
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, e.getLocalizedMessage(), e);
				}
				
				if(tmpUserDataIsoFile == null) {
					VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.error.create.user.data.iso.file", new Object[] { vmName });
					logger.throwing(CLASS_NAME, "attachUserData", ve);
					throw ve;
				}
		        
		        vmwareApiClient.attachVMUserData(vmUuid, tmpUserDataIsoFile);
			}
		} finally {
			// Files are deleted before their directory because File.delete does not remove a
			// non-empty directory. The ISO is written to the temp path itself, not inside that
			// directory.
			try {
				if(tmpUserDataTextFile != null) {
		            tmpUserDataTextFile.delete();
		        }
				if (tmpUserDataOvfEnvFile != null) {
					tmpUserDataOvfEnvFile.delete();
				}
		        if(tmpUserDataTextDir != null) {
		        	tmpUserDataTextDir.delete();
		        }
		        if (tmpUserDataIsoFile != null) {
		        	tmpUserDataIsoFile.delete();
		        }
			} catch (Exception e) {
				logger.log(Level.WARNING, e.getLocalizedMessage(), e);
			}
			logger.exiting(CLASS_NAME, "attachUserData");
		}
	}
	
	/**
	 * Client failures are rethrown as CloudException; a null VM list gives an empty result.
	 */
	public List<Deployment> getDeployments() {
		logger.entering(CLASS_NAME, "getDeployments");
		List<Deployment> deployments = new ArrayList<Deployment>();
		
		// get the virtual machines from the VMware cloud
		List<VirtualMachine> vms = null;
		try {
			vms = vmwareApiClient.getVirtualMachines();
		} catch (VMWareAPIClientException ve) {
			CloudException ce = new CloudException(ve, MESSAGES, "exception.error.getting.virtual.machines", 
					new Object[] { ve.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, "getDeployments", ce);
			throw ce;
		}
		
		// Hidden VMs: names starting with "skc.vm." and VMs whose SKC_CURRENT_OP shows an image
		// snapshot or capture reset in progress.
		if(vms != null) {
			Map<String, VirtualMachine> deploys = new HashMap<String, VirtualMachine>();
			for (ListIterator<VirtualMachine> vmsIterator = vms.listIterator(); vmsIterator.hasNext();) {
				VirtualMachine vm = vmsIterator.next();
				if(vm != null && !vm.isTemplate() && vm.getName() != null) {
					if (vm.getName().startsWith("skc.vm.")) {
						// these VMs do not need to show up in our VM list
						vmsIterator.remove();
						continue;
					}
					else if(vm.getCustomValue("SKC_CURRENT_OP") != null && vm.getCustomValue("SKC_CURRENT_OP").startsWith("IMAGE_CREATE_SNAPSHOT")) {
						// SKC is in the middle of creating an image, so do not add the server to cfs yet
						if(!recoveredVmOperations && "IMAGE_CREATE_SNAPSHOT".equals(vm.getCustomValue("SKC_CURRENT_OP"))) {
							// Exact equality is deliberate: a VM already marked
							// IMAGE_CREATE_SNAPSHOT_RETRY still matches the prefix test above and
							// stays hidden, but is not recovered a second time.
							recoverImageSnapshotCreation(vm.getUuid());
						}
						vmsIterator.remove();
						continue;
					}
					else if(vm.getCustomValue("SKC_CURRENT_OP") != null && vm.getCustomValue("SKC_CURRENT_OP").startsWith("IMAGE_CAPTURE_RESET")) {
						// SKC is in the middle of an image capture reset, so do not add the server to cfs yet
						if(!recoveredVmOperations && "IMAGE_CAPTURE_RESET".equals(vm.getCustomValue("SKC_CURRENT_OP"))) {
							recoverImageCaptureReset(vm.getUuid());
						}
						vmsIterator.remove();
						continue;
					} else {
	            	    // Any operation here needs to be before/above this line.
						deploys.put(vm.getUuid(), vm);
					}
				}
			}
			recoveredVmOperations = true; // Only try to recover operations on our initial run
			// attach _backup VMs to the VM (or its _temp copy) they belong to
			for (ListIterator<VirtualMachine> it = vms.listIterator(); it.hasNext();) {
				// A backup is matched by the text before its first "_backup", e.g. "db_backup_1"
				// belongs to "db" or "db_temp". Unmatched backups stay in the list as ordinary
				// VMs.
				VirtualMachine vm = it.next();
				String basename = vm == null ? null : vm.getName();
				if(basename != null && basename.contains("_backup")) {
					basename = basename.substring(0, basename.indexOf("_backup"));
					boolean found = false;
					// The outer iterator stays valid because nothing is removed until this inner
					// loop has finished.
					for(VirtualMachine _vm : vms) {
						if(_vm != null && (basename.equals(_vm.getName()) || (basename + "_temp").equals(_vm.getName()))) {
							_vm.addBackup(vm);
							found = true;
							break;
						}
					}
					if(found) {
						it.remove();
					}
				}
			}

			// get the pending deployments
			List<VirtualMachine> pendingDeployments = getPendingDeployments();
			// This local list shadows the pendingDeployments field.
			for (VirtualMachine deployment : pendingDeployments) {			
				if (deployment != null && !deployment.isTemplate()) {

					String uuid = deployment.getUuid();
					VirtualMachine.PendingDeploymentState state = deployment.getPendingDeploymentState();
					// if the pending deployment succeeded or is DEPLOYING_ON_STARTUP, and the VM is listed in the
					// cloud, then use the VM in the cloud (which should be equivalent to the pending deployment)
					if ((state == VirtualMachine.PendingDeploymentState.PASSED || 
							state == VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP) && deploys.containsKey(uuid)) {
						//then mark it completed
						pendingDeploymentComplete(uuid);
					} 
					// failed deployments whose failure has already been persisted are done
					else if (state == VirtualMachine.PendingDeploymentState.FAILED && 
							deployment.isFailedPendingDeploymentPersisted()) {
						//then mark it completed
						pendingDeploymentComplete(uuid);
					}
					// otherwise, if the UUID for the deployment is listed in the VMs from the cloud, then remove it
					// from the cloud list, and add the pending deployment to our list instead.
					else {
						// deploys was filled only in the first pass, so backups moved out of vms
						// above can still be keys here. Removing the cloud entry keeps one list
						// entry per uuid, with the pending version winning.
						if (deploys.containsKey(uuid)) {
							deploys.remove(uuid);
							for (ListIterator<VirtualMachine> it = vms.listIterator(); it.hasNext();) {
								VirtualMachine vm = it.next();
								if(vm != null && !vm.isTemplate() && vm.getUuid() != null && vm.getUuid().equals(uuid)) {
									it.remove();
									break;
								}
							}
						}
						// if still deploying, check whether the pending deployment has expired
						if (state == VirtualMachine.PendingDeploymentState.DEPLOYING ||
								state == VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP) {
							checkForExpiredPendingDeployment(deployment);
						} 
						// add the deployment to the list
						vms.add(deployment);
					}
				}
			}

			Converter<List<VirtualMachine>, List<Deployment>> converter = new VirtualMachineListConverter();
			deployments = converter.convert(vms);
		}

		// Fetched once and shared by every returned deployment.
		CloudGroup cloudInfo = getCloudInfo();
		for(Deployment deployment : deployments) {
			if(deployment != null) {
				deployment.setCloudInfo(cloudInfo);
			}
		}
		logger.exiting(CLASS_NAME, "getDeployments");
		return deployments;
	}
	
	public Deployment getDeployment(String id) {
		logger.entering(CLASS_NAME, "getDeployment", id);
		
		if(id == null) {
			processIllegalArgumentException("getDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
		}
		Deployment deployment = null;
		try {
			VirtualMachineConverter converter = new VirtualMachineConverter();
			// first check the pending deployments for a pending deployment with the uuid
			VirtualMachine virtualMachine = getPendingDeployment(id);
			if(virtualMachine != null) {
				if (virtualMachine.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.PASSED) {
					//replaced by the actual VM
					VirtualMachine cloudVm = vmwareApiClient.getVirtualMachine(id);
					if(cloudVm == null ||cloudVm.isTemplate()) {
						// A PASSED pending deployment is shown from the cloud VM once that exists
						// and is not a template; until then the pending record stands in.
						deployment = converter.convert(virtualMachine);
					} else {
						deployment = converter.convert(cloudVm);
					}
				} else {
					// Setting this flag is what lets getDeployments later complete a FAILED
					// pending deployment, so a failure drops out of the list only after it has
					// been returned here once.
					if (virtualMachine.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.FAILED) {
						// the failure has now been reported, so the pending deployment can be completed
						virtualMachine.setFailedPendingDeploymentPersisted(true);
					}
					deployment = converter.convert(virtualMachine);
				}
			} else {
				// if no pending deployment is found, search the actual virtual machines
				virtualMachine = vmwareApiClient.getVirtualMachine(id);
				if(virtualMachine != null && !virtualMachine.isTemplate()) {
					deployment = converter.convert(virtualMachine);
				}
			}			
		} catch (VMWareAPIClientException ve) {
			CloudException ce = new CloudException(ve, MESSAGES, "exception.error.getting.workloads", 
					new Object[] { ve.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, "getDeployment", ce);
			throw ce;
		}
		
		if(deployment != null) {
			deployment.setCloudInfo(getCloudInfo());
		}
		logger.exiting(CLASS_NAME, "getDeployment");
		return deployment;
	}

	/**
	 * Returns the same full result as getDeployment.
	 */
	public Deployment getSimpleDeployment(String id) {
		return getDeployment(id);
	}
	
	private void recoverImageSnapshotCreation(String uuid) {
		logger.entering(CLASS_NAME, "recoverImageSnapshotCreation", uuid);
		try {
			// The retry marker is written before any wait, so a listing that runs meanwhile sees
			// the _RETRY value and does not start another recovery for this VM.
			final String operation = "IMAGE_CREATE_SNAPSHOT_RETRY";
			vmwareApiClient.setVmCustomFieldValue(uuid, "SKC_CURRENT_OP", operation);
			VirtualMachine vm = null;
			// Wait up to 120 seconds for the retry marker to show up on the VM
			int elapsedSeconds = 0;
			// Pre-increment allows at most 120 one-second sleeps. The loop also stops early if the
			// VM disappears or the marker is visible, and prepareImageForLinkedClones runs however
			// the loop ended.
			do {
				Thread.sleep(1000);
				vm = vmwareApiClient.getVirtualMachine(uuid);
			} while(vm != null && !operation.equals(vm.getCustomValue("SKC_CURRENT_OP")) && ++elapsedSeconds < 120);
			
			vmwareApiClient.prepareImageForLinkedClones(uuid);
		} catch (Exception e) {
			String errorMessage = null;
			if(e instanceof VMWareAPIClientException) {
				errorMessage = ((VMWareAPIClientException)e).getDetailedMessage(Locale.getDefault());
			} else {
				errorMessage = e.getLocalizedMessage();
			}
			logger.log(Level.SEVERE, MESSAGES.getDetailedMessage("exception.error.creating.template.snapshot", 
					new Object[] { errorMessage }), e);
		} finally {
			logger.exiting(CLASS_NAME, "recoverImageSnapshotCreation");
		}
	}
	
	public PingResults ping() {
		final String VCENTER_NAME = BrandingInfo.getInstance().getVCenterName();
		logger.entering(CLASS_NAME, "ping");
		String message = null;
		LocalizablePingResults results = new LocalizablePingResults(Messages.getInstance());
		if(!isActive()) {
			results.setCloudState(CloudConfiguration.CloudState.NOT_CONFIGURED);
			results.setCloudStatusKey("cloud.status.error.not.active");
		} else {
			try {
				vmwareApiClient.pingCloud();
				results.setCloudState(CloudConfiguration.CloudState.OK);
				results.setCloudStatusKey("cloud.state.ok");
				logger.finest(MESSAGES.getString("cloud.state.ok"));
			} catch (VMWareAPIClientShutdownException e) {
				// Defaults to true, so if the certificate check itself fails the status reads as
				// not initialized rather than untrusted.
				boolean trusted = true;
				try {
					trusted = isCertificateTrusted();
				} catch (Exception ee) {
					logger.log(Level.FINEST, ee.getLocalizedMessage(), ee);
				}  
				if ( !trusted ) {
					// the connection could not be made because the certificate is not trusted
					CloudSecurityCertificateException ce = new CloudSecurityCertificateException(MESSAGES, 
							"exception.certificate.not.trusted.failed.create.secure.vmware.connect", 
							new Object[] { getHostUrl(), VCENTER_NAME });
					results.setCloudState(CloudConfiguration.CloudState.UNREACHABLE);
					results.setCloudStatusKey("cloud.not.reachable.reason.explanation", ce.getExplanation(Locale.getDefault()));
					message = MESSAGES.getString("cloud.not.reachable.reason.explanation", new Object[] {  ce.getExplanation(Locale.getDefault()) });
					logger.warning(message);
				} else {
					results.setCloudState(CloudConfiguration.CloudState.ERROR);
					results.setCloudStatusKey("cloud.connection.not.initialized");
					logger.finest(MESSAGES.getString("cloud.connection.not.initialized"));
				}
			}
			catch (VMWareAPIClientException e) {
				// Only an initialized connection counts as unreachable; otherwise the cloud is
				// reported as not initialized.
				if(vmwareApiClient.isConnectionInitialized()) {
					results.setCloudState(CloudConfiguration.CloudState.UNREACHABLE);
					message = e.getMessage();
					// Keeps the status arguments non-null when the exception has no message.
					if ( message == null ) message = "connection.failure";
					results.setCloudStatusKey("cloud.status.error.connecting", message, VCENTER_NAME);
					logger.severe(MESSAGES.getString("cloud.status.error.connecting", new Object[] {  message, VCENTER_NAME }));
				} else {			
					results.setCloudState(CloudConfiguration.CloudState.ERROR);
					results.setCloudStatusKey("cloud.connection.not.initialized");
					logger.finest(MESSAGES.getString("cloud.connection.not.initialized"));
				}
			}
		}
		logger.exiting(CLASS_NAME, "ping", results);
		return results;
	}
	
	public void startDeployment(String deploymentId) {
		logger.entering(CLASS_NAME, "startDeployment", deploymentId);
		if(deploymentId == null) {
			processIllegalArgumentException("startDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
		}
		try {
			vmwareApiClient.powerOnVirtualMachine(deploymentId);
		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.starting.deployment", 
					new Object[] { e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, "startDeployment", ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, "startDeployment");
		}
	}
	
	public void stopDeployment(String deploymentId) {
		logger.entering(CLASS_NAME, "stopDeployment", deploymentId);
		if(deploymentId == null) {
			processIllegalArgumentException("stopDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
		}
		try {
			// The same client call as powerOffVirtualServer, wrapped with a different message key.
			vmwareApiClient.powerOffVirtualMachine(deploymentId);
		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.stopping.deployment", 
					new Object[] { e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, "stopDeployment", ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, "stopDeployment");
		}
	}
	
	public void powerOffVirtualServer(String vsId) {
		logger.entering(CLASS_NAME, "powerOffVirtualServer", vsId);
		if(vsId == null) {
			processIllegalArgumentException("powerOffVirtualServer", "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		}
		try {
			vmwareApiClient.powerOffVirtualMachine(vsId);
		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.powering.off.virtual.machine", 
					new Object[] { e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, "powerOffVirtualServer", ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, "powerOffVirtualServer");
		}
	}

	/**
	 * Overriding the inherited #powerOnVirtualServer(String) for VMware.
	 * 
	 * @param vsId
	 *            the cloud ID of the target virtual machine. It must not be {@code null}.
	 * 
	 * @throws CloudException
	 *             if the operation fails for any reason.
	 * @throws IllegalArgumentException
	 *             if {@code vsId} is {@code null}.
	 * 
	 * @see Cloud#powerOnVirtualServer(String)
	 */
	@Override
	public void powerOnVirtualServer(final String vsId) {

		final String METHOD_NAME = "powerOnVirtualServer";
		logger.entering(CLASS_NAME, METHOD_NAME, vsId);

		if (vsId == null)
			processIllegalArgumentException(METHOD_NAME,
					"log.severe.virtual.server.identifier.is.null", Locale.getDefault());

		try {
			vmwareApiClient.powerOnVirtualMachine(vsId);

		} catch (VMWareAPIClientException e) {
			// Client failures surface as CloudException with the client's localized message as the
			// only argument.
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.powering.on.virtual.machine",
					new Object[] { e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, METHOD_NAME, ce);
			throw ce;

		} finally {
			logger.exiting( CLASS_NAME, METHOD_NAME );
		}
	}

	/**
	 * Undeploys the specified deployment.
	 * 
	 * @param deploymentId
	 *            the deployment ID of the target deployment. It must map to an existing deployment.
	 *            
	 * @return always {@code null}; the undeploy runs asynchronously.
	 * 
	 * @throws CloudException
	 *             if this operation fails for any reason.
	 * @throws IllegalArgumentException
	 *             if {@code deploymentId} is {@code null}.
	 */
	@Override
	public String undeploy(String deploymentId) {

		final String METHOD_NAME = "undeploy";
		logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);

		if (deploymentId == null)
			processIllegalArgumentException(METHOD_NAME,
					"log.severe.deployment.id.is.null", Locale.getDefault());

		// complete any pending deployment with this ID
		pendingDeploymentComplete(deploymentId);

		UndeployTask task = new UndeployTask(deploymentId);
		// As with capture, a fresh executor is made per call. The undeploy runs after this method
		// has returned, so its failures are not reported to the caller. The catch only covers
		// submitting the task.
		ExecutorService exec = Executors.newSingleThreadExecutor(); // only one at a time
		try {
			exec.execute(task);
			exec.shutdown();
		}  catch (Exception e) {
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.destroying.virtual.machine",
					new Object[] { e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME,
					METHOD_NAME,
					ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
		return null;
	}


	/**
	 * Returns the virtualization properties of the specified virtual server.
	 * The virtualization properties represent the initialization parameters used to create the
	 * virtual server.
	 * 
	 * <p>The returned value is a {@code DeploymentDefinition} object that holds a list of
	 * {@code DeploymentProperty} objects that contain the virtualization properties.
	 * 
	 * <p class='note'>
	 * This method uses the default {@code Locale} for processing.
	 * 
	 * @param vsId
	 *            the cloud instance ID of the target virtual server. The {@code vsId} must map to
	 *            an existing virtual server.
	 * 
	 * @return the virtualization properties of the specified virtual server.
	 *			The result is wrapped in a {@code DeploymentDefinition} object.
	 *         
	 * @throws CloudException
	 *             if this operation fails for any reason.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code vsId} is {@code null}.
	 *             
	 */
	@Override
	public DeploymentDefinition getVirtualizationProperties(final String vsId) {
		return getVirtualizationProperties(vsId, Locale.getDefault());
	}


	/**
	 * Returns the virtualization properties of the specified virtual server.
	 * The virtualization properties represent the initialization parameters used to create the
	 * virtual server.
	 * 
	 * <p>The returned value is a {@code DeploymentDefinition} object that holds a list of
	 * {@code DeploymentProperty} objects that contain the virtualization properties.
	 * 
	 * @param vsId
	 *            the cloud instance ID of the target virtual server. The {@code vsId} must map to
	 *            an existing virtual server.
	 * @param locale
	 *            the caller's locale for resource processing.
	 * 
	 * @return the virtualization properties of the specified virtual server.
	 *			The result is wrapped in a {@code DeploymentDefinition} object.
	 *         
	 * @throws CloudException
	 *             if this operation fails for any reason.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code vsId} is {@code null}.
	 *             
	 * @see Cloud#getVirtualizationProperties(String, Locale) 
	 */
	@Override
	public DeploymentDefinition getVirtualizationProperties( final String vsId,
															 final Locale    locale) {
		final String METHOD_NAME = "getVirtualizationProperties";	
		logger.entering(CLASS_NAME, METHOD_NAME, vsId);

		if (vsId == null)
			processIllegalArgumentException(METHOD_NAME,
					"log.severe.virtual.server.identifier.is.null", locale);

		DeploymentDefinition definition = new DeploymentDefinition();
		
		// CPU and memory properties come first in the list, followed by the primary disk
		// properties.
		definition.getDeploymentProperties()
			.addAll(CPUandMemoryCustomizer.getDeploymentProperties(vmwareApiClient, vsId, locale));
		
		definition.getDeploymentProperties()
		.addAll(StorageCustomizer.getPrimaryDiskDeploymentProperty(vmwareApiClient, vsId, locale));
		
		logger.exiting(CLASS_NAME, METHOD_NAME);
		return definition;
	}

	@Override
	public VirtualServer getVirtualServer(String id) {

		final String METHOD_NAME = "getVirtualServer";
		logger.entering(CLASS_NAME, METHOD_NAME, id);
		VirtualServer rtn = null;
		// Null, empty or whitespace-only IDs return null without a lookup. The deployment is
		// looked up with the same ID as the server.
		if (id != null && id.trim().length() > 0) {
			Deployment deployment = getDeployment(id);
			if (deployment != null && deployment.getVirtualServers() != null) {
				// The loop does not break, so if several servers share the cloud ID, the last one
				// wins.
				for (VirtualServer vs : deployment.getVirtualServers()) {
					if (id.equals(vs.getCloudId())) {
						rtn = vs;
					}
				}
			}
		}

		logger.exiting(CLASS_NAME, METHOD_NAME, rtn);
		return rtn;
	}

	/**
	 * Updates the vm based on the input from the userinterface.
	 * Resizes disks and changes CPU and Memory settings.
	 * @param updatedVS
	 *            the virtual server object to update
	 * @throws CloudException
	 *             if this operation fails for any reason.
	 * @throws IllegalArgumentException
	 *             if {@code updatedVS} is {@code null}.
	 * 
	 * @see Cloud#updateVirtualServer(VirtualServer)
	 */
	@Override
	public void updateVirtualServer(final VirtualServer updatedVS) {

		String METHOD_NAME = "updateVirtualServer";
		logger.entering(CLASS_NAME, METHOD_NAME, updatedVS);

		if (updatedVS == null) {
			processIllegalArgumentException(METHOD_NAME,
					"log.severe.virtual.server.is.null",  Locale.getDefault());
		}
		String vsId = updatedVS.getCloudId();
		Map<String, String> map = updatedVS.getVirtualizationProperties();
		try {
			// Disks are resized before CPU and memory. If resizing throws, the CPU and memory
			// settings are left untouched.
			StorageCustomizer.resizeDisks(vmwareApiClient, vsId, map);		
			CPUandMemoryCustomizer.changeCPUandMemorySettings(vmwareApiClient, vsId, map);

		} catch (VMWareAPIClientException e) {
			// The message arguments are the server name and the client's message.
			CloudException ce = new CloudException(e,
												   MESSAGES,
												   "exception.error.resizing.virtual.machine",
												   new Object[] { updatedVS.getName(), e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, METHOD_NAME, ce);
			throw ce;
		}

		finally {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	@Override
	public String captureSnapshot(Deployment deployment, final String snapshotName, final String snapshotDescription)
			throws CloudException {
		return captureSnapshot(deployment, null, null, snapshotName, snapshotDescription, Locale.getDefault());
	}

	/**
	 * Captures a snapshot of the running virtual machine. The snapshot contains
	 * everything about the virtual server including all the contents of
	 * persistent storage. The new snapshot will be identified by the specified
	 * name and detailed by the specified description.
	 *
	 * @param deployment
	 *            the deployment to capture.
	 * @param repositoryId
	 *            the repository ID.
	 * @param deploymentDefinition
	 *            the deployment definition.
	 * @param snapshotName
	 *            the name of new snapshot. The {@code snapshotName} must not be
	 *            in use by another snapshot of the virtual server.
	 * @param snapshotDescription
	 *            a detailed abstract of the snapshot purpose.
	 * @param locale
	 *            the caller's locale for resource processing.
	 *
	 * @return the identification of the new snapshot.
	 *
	 * @throws CloudException
	 *             if this operation fails for any reason.
	 *
	 * @throws IllegalArgumentException
	 *             if {@code snapshotName} is {@code null}.
	 *
	 */
	@Override
	public String captureSnapshot(final Deployment deployment, final String repositoryId, final DeploymentDefinition deploymentDefinition,
			final String snapshotName, final String snapshotDescription,
			Locale locale) throws CloudException {
		LogUtils.entering(logger, CLASS_NAME, "captureSnapshot",
				new Object[] { deployment, snapshotName, snapshotDescription });

		// Parameter validation
		if (deployment == null) {
			processIllegalArgumentException("captureSnapshot",
					"log.severe.deployment.definition.is.null", locale); 
		}
		if (snapshotName == null) {
			processIllegalArgumentException("captureSnapshot",
					"illegal.argument.exception.name.is.null", locale); 
		}
		// Evaluated after the null checks above; a deployment with no virtual servers is rejected.
		if (!deployment.hasVirtualServers()) {
			processIllegalArgumentException("captureSnapshot",
					"log.severe.virtual.server.is.null", locale); 
		}

		String imageDatastores = null;
		String destinationType = null;
		String destinationName = null;
		String folder = null;

		// All four capture settings stay null if the VMware config is missing or lacks the key.
		Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
		if (vmwareProperties != null) {
			imageDatastores = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.capture.image.datastore.names");
			destinationType = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.capture.image.destination.type");
			destinationName = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.capture.image.destination.name");
			folder = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.capture.image.folder");
		}

		String uuid = null;

		try {
			VMWareTarget target = null;

			// A target is looked up only when a destination name is configured; otherwise the task
			// gets a null target. Any type other than CLUSTER, compared case-insensitively, is
			// treated as HOST.
			if (destinationName != null) {
				VMWareTarget.TargetType targetType = VMWareTarget.TargetType.HOST;
				if (destinationType != null) {
					//If any other than CLUSTER, we'll assume HOST as default
					if (destinationType.equalsIgnoreCase(VMWareTarget.TargetType.CLUSTER.name())) {
						targetType = VMWareTarget.TargetType.CLUSTER;
					}
				}

				target = vmwareApiClient.getVMWareTargetByName(destinationName, targetType);
			}

			//Generate a random UUID and register a pending deployment for it.
			uuid = UUID.randomUUID().toString();
			// The pending deployment is registered before the task starts, so callers can poll its
			// state by the returned UUID as soon as this returns.
			addPendingDeployment(createPendingDeployment(uuid, snapshotName, VirtualMachine.PendingDeploymentState.DEPLOYING, new Date().getTime(), true));

			// Create a task object and run it in a new thread
			CaptureSnapshotTask task = new CaptureSnapshotTask(deployment, snapshotName, uuid, folder, imageDatastores, target);
			// Each call creates its own executor, so captures from separate calls can run at the
			// same time. shutdown() still lets the submitted task finish, and afterwards the
			// thread ends.
			ExecutorService exec = Executors.newSingleThreadExecutor(); //technically only one at a time
			exec.execute(task);
			exec.shutdown();
		} catch (Exception e) {
			// Check to see if the pending deployment exists and FAIL it if it
			// does exist. If it doesn't exist, just throw the exception back.
			VirtualMachine pd = getPendingDeployment(uuid);
			if (pd != null) {
				pd.setDeployFailure(e);
				pd.setPendingDeploymentState(VirtualMachine.PendingDeploymentState.FAILED);
				updatePendingDeployment(pd);
				logger.log(Level.SEVERE, "Exception caught attempting async capture: ", e);
				// Once the pending deployment exists, an error is recorded on it as FAILED and the
				// UUID is returned rather than thrown. A successful return therefore does not mean
				// the capture was started.
				return uuid; // the pending deployment records the failure
			} else {
				CloudException ce;
				if (e instanceof LocalizableException) {
					LocalizableException le = (LocalizableException) e;
					ce = new CloudException(le,
							MESSAGES,
							"exception.error.capture.image",
							new Object[] { deployment.getName(),
									le.getLocalizedMessage(locale),
									le.getExplanation(locale),
									le.getResponse(locale) });
				} else {
					ce = new CloudException(e,
							MESSAGES,
							"exception.error.capture.image",
							new Object[] { deployment.getName(),	
									e.getLocalizedMessage(),
									"",
									"" });
				}
				logger.throwing(CLASS_NAME, "captureSnapshot", ce);
				throw ce;
			}
		} finally {
			logger.exiting(CLASS_NAME, "captureSnapshot", uuid);
		}

		return uuid;
	}

	@Override
	public DeploymentTimestamps getDeploymentTimestamps(String deploymentId) {
		
		final String METHOD_NAME = "getDeploymentTimestamps";
		logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);
		
		DeploymentTimestamps timestamps = null;
		
		logger.exiting(CLASS_NAME, METHOD_NAME, timestamps);
		
		return timestamps;
	}
	
	/**
	 * Gets the networks which can be specified at deploy time.
	 * 
	 * @return A map of networks from the VMWare Cloud. Each entry in the map is:
	 *             network name, network name
	 *             
	 * @throws CloudException
	 *             if an error occurs attempting to retrieve the networks from the hosts.
	 */
	@Override
	public Map<String, String> getNetworks() {
		final String METHOD_NAME = "getNetworks";
		logger.entering(CLASS_NAME, METHOD_NAME);

		List<Host> hosts = new ArrayList<Host>();
		Map<String, String> allNetworks = new HashMap<String, String>();

		try {
			hosts = vmwareApiClient.getHosts();
		}
		catch (VMWareAPIClientException ve) {
			CloudException ce = new CloudException(ve,
					MESSAGES,
					"exception.error.retrieving.hosts",
					new Object[] { ve.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, 
					METHOD_NAME, 
					ce);
			throw ce;	
		}

		for (Host host : hosts) {
			try {
				List<Network> networks = vmwareApiClient.getHostNetworks(host.getId());
				for (Network network : networks) {
					// The map is keyed by name, so a network seen on several hosts appears once. A
					// failure on any single host aborts the whole call.
					allNetworks.put(network.getName(), network.getName());
				}
			} catch (VMWareAPIClientException ve) {
				CloudException ce = new CloudException(ve,
						MESSAGES,
						"exception.error.retrieving.networks",
						new Object[] { host.getName(), 
						ve.getLocalizedMessage() });
				logger.throwing(CLASS_NAME, 
						METHOD_NAME, 
						ce);
				throw ce;
			}
		}

		logger.exiting(CLASS_NAME, METHOD_NAME, allNetworks);
		return allNetworks;
	}

	/**
	 * @see Cloud#toString()
	 */
	@Override
	public String toString() {
		String vCenterBrandingName = BrandingInfo.getInstance().getVCenterName();
		final String METHOD_NAME = "toString";	
		logger.entering(CLASS_NAME, METHOD_NAME);

		String string = MESSAGES.getString( "vmware.cloud.active", //$NON-NLS-1$
											new Object[] { vCenterBrandingName });

		logger.exiting(CLASS_NAME, METHOD_NAME, string);
		return string;
	}

	/**
	 * @see Cloud#isActive()
	 */
	@Override
	public boolean isActive() {
		// Only checks that a client has been set; no call is made to vCenter.
		return vmwareApiClient != null;
	}

	/**
	 * Sets the VMware API Client Service.
	 */
	public void setVMWareAPIClientService(VMWareAPIClientService vmwareService) {
		
		final String METHOD_NAME = "setVMWareAPIClientService";
		logger.entering(CLASS_NAME, METHOD_NAME, vmwareService);

		// Writes a static field, so the service is shared by every VMWareCloud instance.
		VMWareCloud.vmwareService = vmwareService;	
		
		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Gets the CloudStats object which can be used to get metering information from the cloud.
	 * @param locale the locale to use for NLS messages
	 * @see Cloud#getCloudStats(Locale)
	 * @return a CloudStats object
	 */
	@Override
	public CloudStats getCloudStats(Locale locale) {
		// A new stats object is built on every call around the current client.
		return new VMWareCloudStats( vmwareApiClient, locale );
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cfs.cloud.Cloud#getId()
	 */
	@Override
	public String getId() {
		return this.id;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.Cloud#getCloudInfo()
	 */
	@Override
	public CloudGroup getCloudInfo() {
		CloudGroup cloudInfo = new CloudGroup(getId(), "VMware", "0.0.1");
		cloudInfo.setCloudPort(port);
		cloudInfo.setHostname(hostname);
		cloudInfo.setUsername(userId);
		
		// Deployments can be moved between projects only locally; image moves and imports are
		// reported as unsupported.
		cloudInfo.getCloudCapabilities().setSupportsMoveDeploymentsBetweenProjects(false);
		cloudInfo.getCloudCapabilities().setSupportsMoveDeploymentsBetweenProjectsLocal(true);
		cloudInfo.getCloudCapabilities().setSupportsMoveImagesBetweenProjects(false);
		cloudInfo.getCloudCapabilities().setSupportsImportImages(false);
		

		return cloudInfo;
	}	
	
	/**
	 * Get the available storages associated with the target virtual server.
	 * 
	 * @param vsId
	 *            the cloud ID of the target virtual server.
	 * @param hypervisorType
	 *            the hypervisor type (not used).
	 *        
	 * @return A List of available storages for the target virtual server, or an empty list
	 *             if the virtual server does not exist.
	 * 
	 * @throws CloudException
	 */
	@Override
	public List<Storage> getAvailableStorages(String vsId, String hypervisorType) {

		final String METHOD_NAME = "getAvailableStorages";
		logger.entering(CLASS_NAME, METHOD_NAME, vsId);

		// Validate that the virtual server identifier is not null
		if (vsId == null)
			processIllegalArgumentException(METHOD_NAME, "log.severe.virtual.server.identifier.is.null", Locale.getDefault());

		List<Storage> rtn = null;
		
		VirtualServer vs = getVirtualServer(vsId);
		// An unknown server yields an empty list, not null or an exception.
		if (vs == null) {	
			logger.finest("Cannot get storages because the virtual server does not exist on cloud, vsId: " + vsId);
			rtn = new ArrayList<Storage>();
		} else {
			rtn =  vs.getStorages();
		}

		logger.exiting(CLASS_NAME, METHOD_NAME, rtn);
		return rtn;

	}

	/**
	 * Attach storage to the virtual server.  Return the storage name once the
	 * disk has been created.
	 * 
	 * @param vsId
	 *            cloud ID of the target virtual server.
	 * @param storageToAttach
	 *            The virtual storage to be attached
	 * 
	 * @return the name of the attached storage
	 * 
	 * @throws CloudException
	 * @throws IllegalArgumentException
	 */
	@Override
	public String attachStorage(String vsId, final Storage storageToAttach) {

		final String METHOD_NAME = "attachStorage";
		LogUtils.entering(logger, CLASS_NAME, METHOD_NAME, new Object[] { vsId, storageToAttach });
		String SAME_DATASTORE_AS_MAIN_DISK = null;

		// Validate the input
		if (vsId == null)
			processIllegalArgumentException(METHOD_NAME, "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		if (storageToAttach == null)
			processIllegalArgumentException(METHOD_NAME, "log.severe.storage.attach.storage.is.null", Locale.getDefault());
		
		// Get the object lock for the given virtual server
		Object vmLock = obtainLock(vsId);

		// Synchronize on the lock
		synchronized(vmLock) {

			String dataStoreStr = SAME_DATASTORE_AS_MAIN_DISK;
			
			// Use the requested datastore, if any
			if(storageToAttach.getDataStore() != null && !storageToAttach.getDataStore().isEmpty())
				dataStoreStr = storageToAttach.getDataStore();
				
			String path = storageToAttach.getPath();
			boolean isAttach = false;
			// A non-empty path means an existing disk file is attached. Datastore selection is
			// then skipped, and dataStoreStr stays the requested name or null.
			if(path != null && path.length() > 0)
				isAttach = true;
				
			if(!isAttach){
				
				Datastore datastore = null;
				
				try{
					
					// if SAME_DATASTORE_AS_MAIN_DISK
					if(SAME_DATASTORE_AS_MAIN_DISK == dataStoreStr){
						
						// Get the datastore of the main VM drive (disk 0)
						datastore = vmwareApiClient.getDatastoreOfMainDisk(vsId);
						
						// Get the datastore max file size
						long maxDiskSize = (datastore.getMaxFileSize() > datastore.getFreeSpace()) ? datastore.getFreeSpace() : datastore.getMaxFileSize();
						
						// Get the minimum datastore size 
						long minDiskSize = Math.round(0);
				
						// Make sure the storage disk is larger than the min size and smaller than the max size of the datastore
						if(storageToAttach.getSize()<=minDiskSize || 1L * 1024 * 1024 * storageToAttach.getSize() > maxDiskSize){
							
							// Get all possible datastores
							List<Datastore> datastores = vmwareApiClient.getDatastoreOfVm(vsId);
							
							if(datastores != null)
								datastore = findAvailableDataStore(datastores, storageToAttach);
							
							if(datastores == null || datastore == null)
								throw new IllegalStateException(MESSAGES.getString(Locale.getDefault(), "log.severe.storage.datastore.get.failed"));
							
						}
						
					// else if a datastore name has been specified
					}else{

						// Get the datastore associated with the given name
						datastore = vmwareApiClient.getDatastoreOfVmByName(vsId, dataStoreStr);
						if(datastore == null)
							throw new IllegalStateException(MESSAGES.getString(Locale.getDefault(), "log.severe.storage.datastore.get.failed"));
						
						// Validate that the disk size falls within the range of the available datastores
						validateDiskSize(datastore, storageToAttach);
						
					}
					
					// Use the name of the chosen datastore
					dataStoreStr = datastore.getName();
					
				}catch(VMWareAPIClientException e){		
					// Client errors during datastore lookup are routed through
					// processIllegalStateException. IllegalStateException and
					// IllegalArgumentException are logged and rethrown unchanged.
					processIllegalStateException(METHOD_NAME, "log.severe.storage.datastore.get.failed", Locale.getDefault(), null);
				}catch(IllegalStateException e){		
					logger.throwing(CLASS_NAME, METHOD_NAME, e);
					throw e;
				}catch(IllegalArgumentException e){		
					logger.throwing(CLASS_NAME, METHOD_NAME, e);
					throw e;
				}
			}

			try {

				VirtualDiskOptions virtualDiskOptions = new VirtualDiskOptions();
				virtualDiskOptions.setSizeInMB(storageToAttach.getSize());
				virtualDiskOptions.setThinProvisioned(storageToAttach.getThinProvisioned());
				virtualDiskOptions.setEagerlyScrub(false);
				virtualDiskOptions.setDatastore(dataStoreStr);
				virtualDiskOptions.setPath(path);
				virtualDiskOptions.setDiskMode(DiskMode.PERSISTENT);

				// create the disk to attach 
				vmwareApiClient.createVMDisk(vsId, virtualDiskOptions);  

			} catch (VMWareAPIClientException e) {
				// A disk creation failure is reported as a CloudOperationFailedException whose
				// Results carry the client message in the logs, not as a CloudException.
				Results updateResults = new Results();
				updateResults.setSuccess(false);
				updateResults.getLogs().add(e.getLocalizedMessage());
				CloudOperationFailedException opException = new CloudOperationFailedException(updateResults);
				logger.throwing(CLASS_NAME, 
								METHOD_NAME,
								opException);
				throw opException;
			} finally {
				logger.exiting(CLASS_NAME, METHOD_NAME, null);
			}
		}

		// return the storage name
		return storageToAttach.getName();
	}
	
	private Datastore findAvailableDataStore(List<Datastore> datastores, Storage storage){
		
		// For each datastore
		for(Datastore datastore: datastores){
			
			// Get the datastore max file size and the min size 
			long maxDiskSize = (datastore.getMaxFileSize() > datastore.getFreeSpace()) ? datastore.getFreeSpace() : datastore.getMaxFileSize();
			long minDiskSize = Math.round(0);
			
			// Make sure the attached disk is larger than the min size and smaller than the max size of this datastore
			if(storage.getSize() > minDiskSize && 1L * 1024 * 1024 * storage.getSize() <= maxDiskSize)
				return datastore;
							
		}
			
		return null;
	}
			
	private void validateDiskSize(Datastore datastore, Storage storage) throws IllegalArgumentException{
		
		// Get the datastore max file size and the min size
		long maxDiskSize = (datastore.getMaxFileSize() > datastore.getFreeSpace()) ? datastore.getFreeSpace() : datastore.getMaxFileSize();
		long minDiskSize = Math.round(0);

		// Validate that the disk size falls within the range of the datastore
		if((storage.getSize() <= minDiskSize) || (storage.getSize() * 1L * 1024 * 1024 > maxDiskSize)){
			String msgKey = "invalid.secondary.disk.size.specified";
			logger.severe(MESSAGES.getString(msgKey));
			IllegalArgumentException e = new IllegalArgumentException(MESSAGES.getString(Locale.getDefault(),
					msgKey,
					new Object[] { storage.getSize(), storage.getName(), minDiskSize, maxDiskSize }));
			logger.throwing(CLASS_NAME, "validateDiskSize", e);
			throw e;
		}
		
	}
	
	/**
	 * Synchronized on this instance because it guards a plain HashMap. For a given VM ID it always
	 * hands out the same lock object, so attach calls on one VM run one after another. Entries are
	 * never removed, so the map holds one lock per VM ID ever seen.
	 */
	private synchronized Object obtainLock(String vmCloudId) {

		Object lock = virtualMachineLocks.get(vmCloudId);
		if (lock == null) {
			lock = new Object();
			virtualMachineLocks.put(vmCloudId, lock);
		}
		return lock;
	}

	/**
	 * Detach storage from the virtual server.
	 * 
	 * @param vsId
	 *            cloud ID of the target virtual server.
	 * @param storageId
	 *            storage cloud ID
	 * @param detachOnly
	 *            {@code true} to only detach the disk
	 * 
	 * @throws CloudException
	 * @throws IllegalArgumentException
	 * 
	 * @see Cloud#detachStorage(String, String, boolean)
	 */
	@Override
	public void detachStorage(String vsId, String storageId, boolean detachOnly) {

		final String METHOD_NAME = "detachStorage";
		LogUtils.entering(logger, CLASS_NAME, METHOD_NAME, new Object[] { vsId, storageId });

		// Validate the input
		if (vsId == null || vsId.length() <= 0) {
			processIllegalArgumentException(METHOD_NAME,
					"log.severe.virtual.server.identifier.is.null",
					Locale.getDefault());

		}
		if (storageId == null || storageId.length() <= 0) {
			processIllegalArgumentException(METHOD_NAME, 
					"log.severe.storage.identifier.is.null", 
					Locale.getDefault());
		}

		try {
			// Get the VM object
			VirtualMachine vm = vmwareApiClient.getVirtualMachine(vsId);
			
			if (vm == null) {
				CloudException ce = new CloudException(MESSAGES, 
						"exception.error.disk.detach", 
						new Object[] { vsId });
				logger.throwing(CLASS_NAME, METHOD_NAME, ce);
				throw ce;
			}

			// Get the VM's disk list
			List<VMWareDisk> diskList = vm.getVMWareDisks();
			String storageLabel = null;
			// The disk is matched by UUID, the first match wins, and the detach itself is done by
			// the disk's label.
			for (VMWareDisk disk : diskList) {
				if (disk.getUuid().equals(storageId)) {
					storageLabel = disk.getLabel();
					break;
				}
			}

			// If this disk is found in the system, detach it
			if (storageLabel != null) { 
				// The client receives the inverse of detachOnly. detachOnly true passes false, and
				// false passes true.
				vmwareApiClient.detachVMDisk(vsId,
						storageLabel,
						!detachOnly);
			} else {
				// A UUID that matches no disk on the VM is reported as an illegal argument, not as
				// a CloudException.
				processIllegalArgumentException(METHOD_NAME, 
						"log.severe.storage.label.is.null", 
						Locale.getDefault());
			}

		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, 
					MESSAGES, 
					"exception.error.disk.detach", 
					new Object[] { vsId });
			logger.throwing(CLASS_NAME, 
					METHOD_NAME,
					ce );
			throw ce;
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
		return;

	}

    @Override
    public String backupVirtualServer(String vsId, String name, String description, Deployment deployment) {
        LogUtils.entering(logger, CLASS_NAME, "backupVirtualServer", new Object[]{vsId, name, description});
        if (vsId == null)
            processIllegalArgumentException("backupVirtualServer", "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
        if (name == null)
            processIllegalArgumentException("backupVirtualServer", "log.severe.saved.server.image.information.is.null", Locale.getDefault());
        String saveImageDatastore = null;
        // With no VMware config, the datastore names stay null and are passed on as null.
        Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
        if (vmwareProperties != null)
            saveImageDatastore = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.save.image.datastore.names");
        String id = null;
        try {
            id = vmwareApiClient.saveServerImage(vsId, name, description, saveImageDatastore);
        } catch (VMWareAPIClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.save.image");
            logger.throwing(CLASS_NAME, "backupVirtualServer", ce);
            throw ce;
        } finally {
            // The exit is logged even when saving fails, and the id is then null.
            logger.exiting(CLASS_NAME, "backupVirtualServer", id);
        }
        return id;
    }

    @Override
    public String restoreBackup(String vsId, String backupId, Deployment newDeployment) {
        LogUtils.entering(logger, CLASS_NAME, "restoreBackup", new Object[]{vsId, backupId});
        String restoreImageDatastore = null;
        Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
        if (vmwareProperties != null)
            restoreImageDatastore = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.target.datastore.names");
        String id = null;
        try {
            // Unlike backupVirtualServer, this method makes no null checks on its arguments. The
            // restore uses the target datastore names, not the save datastore names.
            id = vmwareApiClient.restoreServerImage(vsId, backupId, restoreImageDatastore);
        } catch (VMWareAPIClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.restore.image",
                    new Object[]{e.getLocalizedMessage()});
            logger.throwing(CLASS_NAME, "restoreBackup", ce);
            throw ce;
        } finally {
            logger.exiting(CLASS_NAME, "restoreBackup", id);
        }
        return id;
    }

    @Override
    public void deleteBackup(String backupId) {
        logger.entering(CLASS_NAME, "deleteBackup", backupId);
        try {
            // A backup is a virtual machine, so deleting it destroys that machine.
            vmwareApiClient.destroyVirtualMachine(backupId);
        } catch (VMWareAPIClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.delete.image");
            logger.throwing(CLASS_NAME, "deleteBackup", ce);
            throw ce;
        } finally {
            logger.exiting(CLASS_NAME, "deleteBackup", backupId);
        }
    }

    @Override
    public void registerDeploymentEventListener(EventListener<DeploymentEvent> deploymentEventListener) {
        logger.entering(CLASS_NAME, "registerDeploymentEventListener", deploymentEventListener);
        // One VMware listener is created and started on the first registration. Later
        // registrations only add to it, and the lock keeps it from being created or started twice.
        synchronized (this) {
            if (this.deploymentEventListener == null) {
                this.deploymentEventListener = new VMWareDeploymentEventListener(vmwareApiClient, this);
                this.deploymentEventListener.addEventListener(deploymentEventListener);
                this.deploymentEventListener.start();
            } else {
                this.deploymentEventListener.addEventListener(deploymentEventListener);
            }
        }
        logger.exiting(CLASS_NAME, "registerDeploymentEventListener");
    }

    @Override
    public void registerImageEventListener(EventListener<ImageEvent> imageEventListener) {
        logger.entering(CLASS_NAME, "registerImageEventListener", imageEventListener);
        // One image listener is created and started on the first registration. Later registrations
        // only add to it.
        synchronized (this) {
            if (this.imageEventListener == null) {
                this.imageEventListener = new VMWareImageEventListener(vmwareApiClient, this);
                this.imageEventListener.addEventListener(imageEventListener);
                this.imageEventListener.start();
            } else {
                this.imageEventListener.addEventListener(imageEventListener);
            }
        }
        logger.exiting(CLASS_NAME, "registerImageEventListener");
    }

    /**
     * The result is a new list filled from the map, and it is empty when nothing is pending.
     */
    List<VirtualMachine> getPendingDeployments() {
        List<VirtualMachine> listOfPendingDeployments = new ArrayList<VirtualMachine>();

        restorePendingDeployments();
        if (pendingDeployments != null) {
            synchronized (pendingDeployments) {
                for (String uuid : pendingDeployments.keySet()) {
                    listOfPendingDeployments.add(pendingDeployments.get(uuid));
                }
            }
            return listOfPendingDeployments;
        }
        return listOfPendingDeployments;
    }

    /**
     * This returns null when no entry exists for the uuid.
     */
    VirtualMachine getPendingDeployment(String uuid) {
        restorePendingDeployments();
        if (pendingDeployments != null)
            return pendingDeployments.get(uuid);

        return null;
    }

    /**
     * The deploymentId is used as the map key, so it has to be the workload uuid. An unknown id is
     * a no-op.
     */
    void pendingDeploymentComplete(String deploymentId) {
        restorePendingDeployments();
        if (pendingDeployments != null) {
            pendingDeployments.remove(deploymentId);
        }
    }

    /**
     * A null entry is ignored.
     */
    private void addPendingDeployment(VirtualMachine pd) {
        // make sure the list has been initialized before attempting to add the element
        restorePendingDeployments();

        if (pendingDeployments != null) {
            if (pd != null)
                pendingDeployments.put(pd.getUuid(), pd);
        }
    }

    /**
     * A put replaces the stored entry for the same uuid, so this behaves the same as
     * addPendingDeployment.
     */
    private void updatePendingDeployment(VirtualMachine pd) {
        // make sure the list has been initialized
        restorePendingDeployments();

        if (pendingDeployments != null) {
            if (pd != null)
                pendingDeployments.put(pd.getUuid(), pd);
        }
    }

    /**
     * Check if a pending deployment has failed due to exceeding an expiration date.
     * If has expired, set an failure exception.
     *
     * @param pd the pending deployment to check
     */
    void checkForExpiredPendingDeployment(VirtualMachine pd) {
        long expirationInHours = new Long(DEFAULT_PENDING_DEPLOYMENT_TIMEOUT_IN_HOURS);
        Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();

        if (vmwareProperties != null) {
            try {
                // A value that does not parse logs a warning and keeps the default of 4 hours.
                expirationInHours = new Long(vmwareProperties.getProperty(PENDING_DEPLOYMENT_TIMEOUT_IN_HOURS_KEY, DEFAULT_PENDING_DEPLOYMENT_TIMEOUT_IN_HOURS));
            } catch (NumberFormatException e) {
                Log.getInstance().warning((Messages.getInstance().getDetailedMessage("log.warning.invalid.pending.deployment.timeout.value",
                        new Object[]{PropertiesFileManager.Config.VMWARE.getFileName(), vmwareProperties.getProperty(PENDING_DEPLOYMENT_TIMEOUT_IN_HOURS_KEY), DEFAULT_PENDING_DEPLOYMENT_TIMEOUT_IN_HOURS})));
            }
        }

        // A timeout of zero or less turns expiry off, so a pending entry then never fails by age.
        if (expirationInHours > 0) {
            Date currentTime = new Date();
            // Expiry is measured from the stored timestamp in milliseconds; with the default of 4
            // hours the limit is 4 * 60 * 60 * 1000 = 14,400,000 ms. The product is computed in
            // long, so large hour values do not wrap at the int range.
            if ((currentTime.getTime() - pd.getTimestamp()) > expirationInHours * MILLISECONDS_PER_HOUR) {
                pd.setPendingDeploymentState(PendingDeploymentState.FAILED);
                String name = pd.getName();
                String msgId;
                if (pd.isTemplate()) {
                    msgId = "exception.pending.capture.timeout";
                } else {
                    msgId = "exception.pending.deployment.timeout";
                }

                // The message names the machine, or its uuid when the name is null or empty, plus
                // the timeout in hours.
                pd.setDeployFailure(new CloudException(MESSAGES, msgId,
                        new Object[]{(name != null && name.length() > 0) ? name : pd.getUuid(),
                                Long.valueOf(expirationInHours)}));
            }
        }
    }

    /**
     * Build an in memory representation of a virtual machine existing in a pending deployment state
     * <p/>
     * e.g. from a persisted deployment in EXECUTING state or a template in a CAPTURING state
     *
     * @param isTemplate true if the pending deployment is a template
     * @return An initialized pending deployment
     */
    private VirtualMachine createPendingDeployment(String uuid, String name, PendingDeploymentState state,
                                                   long timestamp, boolean isTemplate) {
        // The id and the uuid are both set to the workload uuid, because the pending map is keyed
        // by getUuid.
        VirtualMachine pd = new VirtualMachine();
        pd.setId(uuid);
        pd.setTemplate(isTemplate);
        pd.setTimestamp(timestamp);
        pd.setUuid(uuid);
        pd.setName(name);
        pd.setPendingDeploymentState(state);
        return pd;
    }

    private void restorePendingDeployments() {
        if (pendingDeployments == null) {
            // The map is assigned before the scan because addPendingDeployment calls back into
            // this method; the non-null map makes that nested call return at once instead of
            // recursing. The scan runs only once per instance, and if it stops on an exception the
            // map is kept as far as it got and is never refilled.
            pendingDeployments = Collections.synchronizedMap(new HashMap<String, VirtualMachine>());
        } else {
            return;
        }

        try {
            // Check if there are any deployments still executing
            List<Deployment> deployments = VMWareServiceDependencies.getDeploymentServices().getDeployments(null);
            for (Deployment deployment : deployments) {

                // Only VMware deployments that have a cloud id are considered. Of those, line 273
                // keeps the ones whose uid names this cloud.
                if (deployment != null && "VMware".equals(deployment.getHypervisor())
                        && deployment.getCloudId() != null) {
                    try {
                        String cloudId = UIDUtil.getCloudIdFromUid(deployment.getCloudId());
                        if (cloudId.equals(this.id)) {
                            String workloadId = UIDUtil.getResourceIdFromUid(deployment.getCloudId());
                            Long executionDate = deployment.getExecutionDate();
                            // With no execution date, the timeout counts from the time of this
                            // restore.
                            long timestamp = executionDate != null ? executionDate : new Date().getTime();
                            // Only deployments still EXECUTING are treated as pending; a
                            // deployment in any other state is skipped.
                            if (deployment.getState() == Deployment.State.EXECUTING) {
                                addPendingDeployment(createPendingDeployment(workloadId, deployment.getName(),
                                        PendingDeploymentState.DEPLOYING_ON_STARTUP, timestamp, false));
                            }
                        }
                    } catch (Exception e) {
                        // A bad uid skips just this deployment, and the error is logged only at
                        // FINEST.
                        logger.finest("Error getting pending deployment information: " + e.getLocalizedMessage());
                    }
                }
            }

            // also check if any images are being captured
            List<Image> images = VMWareServiceDependencies.getImageServices().getImages();
            for (Image image : images) {
                // Only images in CAPTURING state are restored, and they are entered as templates.
                if (image != null && "VMware".equals(image.getHypervisor())
                        && image.getState() == Image.State.CAPTURING
                        && image.getCloudId() != null) {
                    try {
                        String cloudId = UIDUtil.getCloudIdFromUid(image.getCloudId());
                        if (cloudId.equals(this.id)) {
                            String workloadId = UIDUtil.getResourceIdFromUid(image.getCloudId());
                            Long timestamp = image.getChangedDate();
                            // With no changed date, the capture timeout counts from the time of
                            // this restore.
                            if (timestamp == null)
                                timestamp = new Date().getTime();

                            // Captures share the same map, keyed by the uuid of the new template.
                            addPendingDeployment(createPendingDeployment(workloadId, image.getName(),
                                    PendingDeploymentState.DEPLOYING_ON_STARTUP, timestamp, true));
                        }
                    } catch (Exception e) {
                        logger.finest("Error getting pending snapshot information: " + e.getLocalizedMessage());
                    }
                }
            }
        } catch (IllegalStateException e) {
            logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        } catch (ImageLibraryException e) {
            logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
    }

    /**
     * Runs a single deployment off the caller's thread and then settles its pending entry.
     */
    private class DeployImageTask implements Runnable {
        private DeploymentDefinition deployment;
        private String uuid;
        private String vmName;

        public DeployImageTask(DeploymentDefinition deployment, String uuid, String vmName) {
            this.deployment = deployment;
            this.uuid = uuid;
            this.vmName = vmName;
        }

        @Override
        public void run() {
            Throwable error = null;

            // Every Throwable is caught so the pending entry always ends in PASSED or FAILED.
            try {
                deployImage(uuid, vmName, deployment);
            } catch (Throwable t) {
                error = t;
                logger.log(Level.SEVERE, MESSAGES.getDetailedMessage("exception.error.deploying.virtual.machine.template",
                        new Object[]{t.getLocalizedMessage()}), t);
            }

            VirtualMachine pd = getPendingDeployment(uuid);
            if (pd != null) {
                if (error != null) {
                    pd.setDeployFailure(error);
                    pd.setPendingDeploymentState(PendingDeploymentState.FAILED);
                } else {
                    pd.setPendingDeploymentState(PendingDeploymentState.PASSED);
                }
                updatePendingDeployment(pd);

                // notify the registered listener
                if (deploymentEventListener != null) {
                    // The deployment is looked up before its pending entry is removed. Without a
                    // registered listener the entry stays in the map as PASSED or FAILED.
                    Deployment deployment = getDeployment(uuid);
                    pendingDeploymentComplete(uuid);
                    if (error != null) {
                        try {
                            // Failure notices are sent two seconds late. An interrupt only cuts
                            // the wait short, and the interrupt status is not restored.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                        deploymentEventListener.sendNotification(deployment, DeploymentEvent.Action.DEPLOYMENT_FAIL);
                    } else {
                        deploymentEventListener.sendNotification(deployment, DeploymentEvent.Action.DEPLOYMENT_EXECUTION_SUCCESSFUL);
                    }
                }
            }
        }
    }

    private class UndeployTask implements Runnable {

        private String deploymentId;

        public UndeployTask(String deploymentId) {
            this.deploymentId = deploymentId;
        }

        @Override
        public void run() {
            try {
                vmwareApiClient.destroyVirtualMachine(deploymentId);
            } catch (Throwable t) {
                logger.log(Level.SEVERE, MESSAGES.getDetailedMessage("exception.error.destroying.virtual.machine",
                        new Object[]{t.getLocalizedMessage()}), t);

                // In push sync mode the failure is reported with a status reset event;
                // otherwise the deployment is remembered as failing to delete.
                if (ConfigFileUtils.isPushCloudSyncMode()) {
                    // In push sync mode the failed delete is reported as a STATUS_RESET event. An
                    // interrupt while posting the event drops it silently.
                    VMWareEvent event = new VMWareEvent(VMWareEvent.EventType.STATUS_RESET, deploymentId);
                    try {
                        vmwareApiClient.postDeploymentEvent(event);
                    } catch (InterruptedException e1) {

                    }
                } else {
                    // Outside push sync mode the id is kept in deletingErrorWorkloadSet, and
                    // nothing here reports it further.
                    synchronized (deletingErrorWorkloadSet) {
                        deletingErrorWorkloadSet.add(deploymentId);
                    }
                }
            }
        }
    }

    /**
     * Creates a template from a deployment, resets it, and then settles the pending entry of the
     * new template.
     */
    private class CaptureSnapshotTask implements Runnable {
        private static final String DEFAULT_CAPTURE_NAME_SUFFIX = "snapshot";

        private Deployment sourceDeployment;
        private String newVmName;
        private String newVmUuid;
        private String folderPath;
        private String dataStoresToUse;
        private VMWareTarget destination;

        public CaptureSnapshotTask(Deployment sourceDeployment, String newVmName, String newVmUuid, String folderPath, String dataStoresToUse, VMWareTarget destination) {
            this.sourceDeployment = sourceDeployment;
            this.newVmName = newVmName;
            this.newVmUuid = newVmUuid;
            this.folderPath = folderPath;
            this.dataStoresToUse = dataStoresToUse;
            this.destination = destination;
        }

        @Override
        public void run() {
            Throwable error = null;
            String warningMessage = null;

            try {
                // The default name is the source name with "snapshot" appended and no separator,
                // e.g. "web01" becomes "web01snapshot".
                if (newVmName == null)
                    newVmName = sourceDeployment.getName() + DEFAULT_CAPTURE_NAME_SUFFIX;

                // Only the first virtual server of the source deployment is captured. An empty
                // list throws here, and the outer catch records that as a capture failure.
                VirtualServer virtualServer = sourceDeployment.getVirtualServers().get(0);
                vmwareApiClient.createVMTemplate(virtualServer.getCloudId(), newVmName, newVmUuid,
                        folderPath, dataStoresToUse, destination);
                try {
                    //Reset the vm
                    Customizations customizations = null;
                    String guestUsername = null;
                    String guestPassword = null;

                    DeploymentDefinition deploymentDefinition = sourceDeployment.getDeploymentDefinition();
                    if (deploymentDefinition != null
                            && deploymentDefinition.getDeploymentProperties() != null) {
                        Converter<List<DeploymentProperty>, Customizations> converter = new DeploymentPropertiesToCustomizationsConverter();
                        customizations = converter.convert(deploymentDefinition.getDeploymentProperties().asList());
                    }

                    Credentials guestCredentials = virtualServer.getCredentials();
                    if (guestCredentials != null) {
                        guestUsername = guestCredentials.getUsername();
                        guestPassword = guestCredentials.getPassword();
                    }
                    vmwareApiClient.resetVMTemplate(newVmUuid, customizations, guestUsername, guestPassword);
                } catch (Exception e) {
                    // A failed reset of the new template does not fail the capture. The warning is
                    // stored as the machine's log messages and the capture still counts as PASSED.
                    warningMessage = MESSAGES.getDetailedMessage("log.warning.reset.captured.appliance",
                            new Object[]{newVmName, sourceDeployment.getName(), e.getLocalizedMessage()});
                    logger.log(Level.WARNING, warningMessage, e);
                }
            } catch (Throwable e) {
                error = e;
                logger.log(Level.SEVERE, MESSAGES.getDetailedMessage("exception.error.capturing.virtual.server",
                        new Object[]{e.getLocalizedMessage()}), e);
            }

            VirtualMachine pd = getPendingDeployment(newVmUuid);
            if (pd != null) {
                if (error != null) {
                    pd.setDeployFailure(error);
                    pd.setPendingDeploymentState(PendingDeploymentState.FAILED);
                } else {
                    pd.setVmLogMessages(warningMessage);
                    pd.setPendingDeploymentState(PendingDeploymentState.PASSED);
                }
                updatePendingDeployment(pd);

                // notify the registered listener
                if (imageEventListener != null) {
                    Image image = createImage(pd);
                    if (error != null) {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                        }
                        imageEventListener.sendNotification(image, ImageEvent.Action.IMAGE_SNAPSHOT_FAIL);
                    } else {
                        // Only a successful capture removes the pending entry. A failed one stays
                        // in the map as FAILED with its error attached.
                        pendingDeploymentComplete(newVmUuid);
                        imageEventListener.sendNotification(image, ImageEvent.Action.IMAGE_SNAPSHOT_COMPLETE);
                    }
                }
            }
        }
    }

    private void recoverImageCaptureReset(String uuid) {
        logger.entering(CLASS_NAME, "recoverImageCaptureReset", uuid);
        boolean recoveryCompleted = false;
        String vmName = null;
        try {
            // The marker is set before any change, so a recovery that stops midway can be seen on
            // the machine itself.
            vmwareApiClient.setVmCustomFieldValue(uuid, "SKC_CURRENT_OP", "IMAGE_CAPTURE_RESET_RECOVER");
            VirtualMachine vm = vmwareApiClient.getVirtualMachine(uuid);
            if (vm != null) {
                vmName = vm.getName();
                // A machine that is still running is powered off first, because vSphere converts
                // only powered-off machines to templates. A machine that is already a template
                // needs no change.
                if (!vm.isTemplate()) {
                    vmwareApiClient.powerOffVirtualMachine(uuid);
                    vmwareApiClient.convertVirtualMachineToTemplate(uuid);
                }
            }
            // A machine that no longer exists also counts as recovered.
            recoveryCompleted = true;
        } catch (Exception e) {
            String errorMessage;
            if (e instanceof VMWareAPIClientException) {
                errorMessage = ((VMWareAPIClientException) e).getDetailedMessage(Locale.getDefault());
            } else {
                errorMessage = e.getLocalizedMessage();
            }

            logger.log(Level.SEVERE, errorMessage, e);
        } finally {
            try {
                if (recoveryCompleted) {
                    // On success the marker is cleared and listeners get an IMAGE_UPDATE for the
                    // template. On failure the marker is left as IMAGE_CAPTURE_RESET_FAILURE.
                    vmwareApiClient.setVmCustomFieldValue(uuid, "SKC_CURRENT_OP", "");
                    if (imageEventListener != null) {
                        VirtualMachine template = vmwareApiClient.getVirtualMachine(uuid);
                        Image image = createImage(template);
                        if (image != null) {
                            imageEventListener.sendNotification(image, ImageEvent.Action.IMAGE_UPDATE);
                        }
                    }
                } else {
                    vmwareApiClient.setVmCustomFieldValue(uuid, "SKC_CURRENT_OP", "IMAGE_CAPTURE_RESET_FAILURE");
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
            }
            // This warning is logged whether the recovery worked or not.
            logger.warning(MESSAGES.getDetailedMessage("log.warning.reset.captured.appliance.interuptted",
                    new Object[]{vmName}));
            logger.exiting(CLASS_NAME, "recoverImageCaptureReset");
        }
    }

    @Override
    public String getCloudManagementSystemName() {
        return BrandingInfo.getInstance().getVCenterName();
    }

    @Override
    public boolean renameImage(String uuid, String newName) {
        // A client failure returns false instead of throwing.
        try {
            vmwareApiClient.renameVirtualMachine(uuid, newName);
        } catch (VMWareAPIClientException e) {
            logger.throwing(CLASS_NAME, "renameImage", e);
            return false;
        }
        return true;
    }

	/**
	 * A null port becomes -1. The https URL built from it then uses the protocol's default port.
	 */
	private int getPortNum() {
		if ( port != null ) return port.intValue();
		return -1;
	}
	
	/**
	 * Returns null after logging when the host name cannot form a URL.
	 */
	private URL getHostUrl() {
		URL hostUrl = null;
		try {
			hostUrl = new URL("https", hostname, getPortNum(), "");
		} catch (MalformedURLException e) {
			Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
		}	
		return hostUrl;
	}
	
	private File getKeystoreFile() throws CertificateNotTrustedException {
		if ( mock ) {
			// mock mode has no per-host keystore file
			return null;
		}
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		return keystoreManager.getKeystore(hostname, getPortNum());
	}
	
	/*
	 * Get mock mode certificate from the mock keystore file.
	 */
	private Certificate getMockCertificate() {
		// Stays null when the mock keystore file is missing or cannot be read. Errors are logged,
		// not thrown.
		Certificate mockCertificate = null;
		try {
			KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
			File mockKeystore = new File(FileUtils.getCFSHome()+ "mock.keystore"); //$NON-NLS-1$ 
			if ( mockKeystore.isFile() ) {
				Map<String,Certificate> certMap = keystoreManager.getCertficatesFromKeyStore(mockKeystore, keystorePassword);
				for ( Iterator<String> iterator = certMap.keySet().iterator(); iterator.hasNext(); ) {
					// only the first certificate is used
					String alias = iterator.next();
					mockCertificate = certMap.get(alias);
					break;
				}
			} else {
				logger.fine("Could not find the mock mode certificate keystore file "+mockKeystore);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		return mockCertificate;
	}
	
	/*
	 * Get the server's certificate.
	 */
	public Certificate getCertificate() {
		// Any read failure is wrapped in a CloudException carrying the vCenter name. The cached
		// certificate is left as it was.
		logger.entering(CLASS_NAME, "getCertificate");
		if ( certificate == null || !certificateTrusted) {
			try {
				if ( mock ) {
					certificate = getMockCertificate();
				} else {
					certificate = KeyStoreManager.getInstance(FileUtils.getCFSHome()).getCertificate(hostname,getPortNum());
				}
			} catch (Exception e) {
				Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
				throw new CloudException(e,
										 MESSAGES, 
										 "exception.unknown.error.failed.create.secure.vmware.connect",  //$NON-NLS-1$
										 new Object[]{e, BrandingInfo.getInstance().getVCenterName()});  
			}
		}
		logger.exiting(CLASS_NAME, "getCertificate", certificate);
		return certificate;
	}
	
	public Certificate getCertificate(Map<String, Object> properties) {
		// The account properties are applied before the mock check, so the certificate read below
		// uses the new settings.
		parseProperties(properties);
		if ( mock ) {
			adjustPropertiesForMockMode();
		}
		return getCertificate();
	}
	
	/*
	 * Create the migrated keystore file in the CFS home directory and
	 * seed it with the certificates accepted by the default trust manager.
	 */
	private void createBackedUpDefaultTrustStore() throws Exception {
		// Runs the migration only while the migrated keystore file is absent. The file is created
		// even when no default trust store exists, so later calls skip this step.
		List<Certificate> certificates = new ArrayList<Certificate>();
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		File backedupDefaultTrustStore = new File(FileUtils.getCFSHome()+ "migrated.keystore"); //$NON-NLS-1$
		if ( ! backedupDefaultTrustStore.isFile() ) {			
			keystoreManager.createKeyStore(backedupDefaultTrustStore, keystorePassword);
			// does an existing trust store exist?
			String defaultTrustStore = System.getProperty("javax.net.ssl.trustStore"); //$NON-NLS-1$
			if ( defaultTrustStore != null && new File(defaultTrustStore).isFile() ) {
				TrustManagerFactory trustManagerFactory = null;
				try {
					trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// A null keystore makes the factory load the JVM default trust store.
					trustManagerFactory.init((KeyStore) null);
					X509TrustManager trustManager = null;
					for(TrustManager tm : trustManagerFactory.getTrustManagers()) {
						if (tm instanceof X509TrustManager) {
							trustManager = (X509TrustManager) tm; break;
						}
					}
					if( trustManager != null ){
						certificates.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
					}
				} catch (NoSuchAlgorithmException e) {
					logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
				} catch (KeyStoreException e) {
					logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
				}       
				// Accepted issuers carry no alias, so each gets a random UUID as its alias. This
				// also keeps duplicates from overwriting each other.
				Map<String,Certificate> certMap = new HashMap<String,Certificate>();
				for ( Certificate cert : certificates ) {
					certMap.put(UUID.randomUUID().toString(), cert);
				}			
				keystoreManager.addCertficatesToKeyStore(backedupDefaultTrustStore, certMap, keystorePassword);
			}
		}
	}
	
	/*
	 * Get the certificates held in the migrated keystore file,
	 * creating that file first when it does not exist.
	 */
	private List<Certificate> getBackedUpDefaultTrustStoreCertificates() {
		// Any failure is logged and yields an empty list, which isCertificateTrusted treats as not
		// trusted.
		List<Certificate> certificates = new ArrayList<Certificate>();
		try {
			KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
			File backedupDefaultTrustStore = new File(FileUtils.getCFSHome()+ "migrated.keystore"); //$NON-NLS-1$ 
			if ( ! backedupDefaultTrustStore.isFile() ) {			
				createBackedUpDefaultTrustStore();
			}
			Map<String,Certificate> certMap = keystoreManager.getCertficatesFromKeyStore(backedupDefaultTrustStore, keystorePassword);
			for ( Iterator<String> iterator = certMap.keySet().iterator(); iterator.hasNext(); ) {
				String alias = iterator.next();
				certificates.add(certMap.get(alias));
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		return certificates;
	}
	
	/*
	 * Remove a certificate from the migrated keystore file.
	 */
	private void removeBackedUpDefaultTrustStoreCertificate(Certificate cert) {
		try {
			KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
			File backedupDefaultTrustStore = new File(FileUtils.getCFSHome()+ "migrated.keystore"); //$NON-NLS-1$ 
			List<Certificate> certificates = new ArrayList<Certificate>();
			certificates.add(cert);
			keystoreManager.removeCertficatesFromKeyStore(backedupDefaultTrustStore, certificates, keystorePassword);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		return;
	}
	
	/*
	 * Is the server's certificate trusted, i.e. does it match the
	 * certificate stored in the server's keystore file?
	 */
	public boolean isCertificateTrusted() {
		logger.entering(CLASS_NAME,"isCertificateTrusted");

		// assume the certificate from the server is not trusted
		boolean trusted = false;
		
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		File keystore = null;
		int portNum = getPortNum();
		try {
			// A missing per-host keystore is signalled by CertificateNotTrustedException. That
			// sends the check to the migrated certificates instead.
			keystore = keystoreManager.getKeystore(hostname, portNum);
		} catch (CertificateNotTrustedException e) {
			Log.getInstance().fine("A keystore for "+hostname+" does not exist.");
		}
		
		if ( keystore != null ) {
			Certificate localCert = keystoreManager.getKeyStoreCertificate(keystore, hostname, keystorePassword);
			if ( localCert != null ) {
				// compare the stored copy with the server's certificate
				trusted = localCert.equals(getCertificate());
			}
		} else {
			// look for the server's certificate among the migrated certificates
			List<Certificate> localCerts = getBackedUpDefaultTrustStoreCertificates();
			if ( localCerts.size() > 0 ) {
				Certificate serverCert = getCertificate();
				for ( Iterator<Certificate> iteratorCerts = localCerts.iterator(); iteratorCerts.hasNext(); ) {
					Certificate cert = iteratorCerts.next();
					if ( cert != null ) {
						if ( cert.equals(serverCert) ) {
							// store the trust in the server's own keystore file
							trustSecurityCertificate();
							trusted = true;
							// The match is moved out of the migrated store, so each migrated
							// certificate is promoted to a per-host keystore at most once.
							removeBackedUpDefaultTrustStoreCertificate(cert);
							break;
						}
					}
				}
			}
		}
		if ( Log.getInstance().isLoggable(Level.FINE) ) {
			StringBuilder msg = new StringBuilder();
			msg.append("The security certificate for vCenter server ");
			msg.append(hostname);
			msg.append(" is ");
			if ( ! trusted ) msg.append("not "); 
			msg.append("trusted."); 
			Log.getInstance().fine(msg.toString());
		}
		// This flag also decides whether getCertificate uses its cache on later calls.
		certificateTrusted = trusted;
		logger.exiting(CLASS_NAME,"isCertificateTrusted",trusted);
		return trusted;
	}

	/*
	 * Is the server's certificate trusted for the provided account's properties?
	 */
	public boolean isCertificateTrusted(Map<String, Object> properties) {
		parseProperties(properties);
		if ( mock ) {
			adjustPropertiesForMockMode();
		}
		return isCertificateTrusted();
	}
	
	/*
	 * Store the server's security certificate into the
	 * [hostname]:[portnumber] keystore file.
	 */
	private void trustSecurityCertificate() throws CloudException {
		// The flag is set before getCertificate is called. A non-null cached certificate is
		// therefore the one stored, with no re-read. On failure the flag is rolled back.
		certificateTrusted = true;
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		try {
			keystoreManager.trust(hostname,getPortNum(),keystorePassword,getCertificate());
		} catch (CloudException e) {
			certificateTrusted = false;
			throw e;
		} catch (Exception e) {
			certificateTrusted = false;
			throw new CloudException(e,
									 MESSAGES, 
									 "exception.could.not.set.certiticate.trust",  //$NON-NLS-1$
									 new Object[]{e});
		}
	}
	
	/*
	 * Remove the trust to the server's security certificate
	 * by deleting its keystore file.
	 */
	private void untrustSecurityCertificate() throws CloudException {
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		int portNum = getPortNum();
		try {
			// When no keystore exists, this throws CertificateNotTrustedException and the delete
			// is skipped. The flag is still cleared.
			File keystore = keystoreManager.getKeystore(hostname,portNum);
			// retry the delete about once a second
			Log.getInstance().fine("Attempting to delete "+
								   keystore+
								   " in "+KEYSTORE_DELETE_ATTEMPTS+" attempts or less.");
			int remainingAttempts = KEYSTORE_DELETE_ATTEMPTS;
			boolean deleted = keystoreManager.deleteKeystore(hostname,portNum);
			// One attempt before the loop plus 59 inside makes 60, with 1 s sleeps in between. The
			// decrement runs even after a success, so the count logged below is right. Success on
			// the first try logs 1; success on the second logs 2.
			while ( --remainingAttempts > 0 && ! deleted ) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ie) {
					// Nothing
				}
				deleted = keystoreManager.deleteKeystore(hostname,portNum);				
			}
			// When the delete fails, the exception leaves certificateTrusted unchanged.
			if ( ! deleted ) {
				Log.getInstance().fine("Could not delete the keystore "+keystore+" in "+KEYSTORE_DELETE_ATTEMPTS+" attempts!");
				throw new CloudException(MESSAGES, 
						 "exception.could.not.remove.certiticate.trust",    //$NON-NLS-1$
						 new Object[]{keystore});
			} else {
				Log.getInstance().fine("Deleted the keystore "+keystore+" in "+(KEYSTORE_DELETE_ATTEMPTS-remainingAttempts)+" attempts.");
			}
		} catch (CertificateNotTrustedException e) {
			// no keystore file exists, so there is nothing to delete
		}
		certificateTrusted = false;
	}
	
	/*
	 * Set or remove the trust to the server's security certificate.
	 */
	public void setCertificateTrust(Map<String, Object> properties, boolean trust) {
		logger.entering(CLASS_NAME,"setCertificateTrusted",trust);
		parseProperties(properties);
		if ( mock ) {
			adjustPropertiesForMockMode();
		}
		if ( trust ) {
			trustSecurityCertificate();
		} else {
			// If this throws, the client below is not destroyed.
			untrustSecurityCertificate();
			// drop any client connected to this vCenter
			if ( vmwareService != null ) {
				// The configuration is built from the same host, user, password and port, so it
				// matches the client connected to this vCenter.
				vmwareService.destroyClient(new VMWareAPIClientConfiguration(hostname, 
						  													 userId, 
						  													 password, 
						  													 port));
			}
		}
		if ( Log.getInstance().isLoggable(Level.FINE) ) {
			StringBuilder msg = new StringBuilder();
			msg.append("The security certificate for vCenter server ");
			msg.append(hostname);
			msg.append(" has been marked as ");
			if ( ! trust ) msg.append("not ");; 
			msg.append("trusted."); 
			Log.getInstance().fine(msg.toString());
		}
		logger.exiting(CLASS_NAME,"setCertificateTrusted");
	}
	
	/*
	 * Should server SSL certificates be automatically trusted or not?
	 * 
	 * The property is re-read on each call.
	 */
	private boolean isAutoCertificateTrust() {
		boolean autoTrust = false;
		// A missing cloud configuration, or a missing property, means no automatic trust.
		Properties properties = ConfigFileManager.getInstance().cloudConfig();
		if ( properties != null ) {
			autoTrust = Boolean.parseBoolean(properties.getProperty("com.ibm.cfs.cloud.trust.security.certificate","false"));
		}
		return autoTrust;
	}
	
	/**
     * Stop any event listeners and release any resources used by the cloud implementation
     */
	public void shutdown() {
		if( deploymentEventListener != null ) {
			deploymentEventListener.clearDeploymentEventListeners();
			// Clearing the references makes a second shutdown call a no-op.
			deploymentEventListener = null;
		}
		if( imageEventListener != null ) {
			imageEventListener.clearImageEventListeners();
			imageEventListener = null;
		}
	}

	/**
     * Tells the cloud that it's configuration has been changed, allowing it to do any specific
     * processing it needs to do to react to the updates
     */
	public void update(CloudConfiguration config) {
		// Nothing to do for this provider.
    }

	public void updateVirtualServerHostname(VirtualServer updatedVS) {
		// Nothing to do for this provider.
    }
	
	public boolean doCapturePrerequisite(Deployment deployment, Locale locale) throws CloudException {
		return true;
	}

	public LocalizedMessages getLocalizedMessages(String resCloudId) {
		return Messages.getInstance();
	}
	
	@Override
	public void suspendDeployment(String deploymentId) {
		logger.entering(CLASS_NAME, "suspendDeployment", deploymentId);
		if ( deploymentId == null ) {
			processIllegalArgumentException("suspendDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
		}
		try {
			// Only client errors are translated into CloudException. The finally block logs the
			// exit on every path.
			vmwareApiClient.suspendVirtualMachine(deploymentId);
		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.suspending.deployment", new Object[] {e.getLocalizedMessage()});
			logger.throwing(CLASS_NAME, "suspendDeployment", ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, "suspendDeployment");
		}
	}

	@Override
	public void resumeDeployment(String deploymentId) {
		logger.entering(CLASS_NAME, "resumeDeployment", deploymentId);
		if ( deploymentId == null ) {
			processIllegalArgumentException("resumeDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
		}
		try {
			vmwareApiClient.resumeVirtualMachine(deploymentId);
		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.resuming.deployment", new Object[] {e.getLocalizedMessage()});
			logger.throwing(CLASS_NAME, "resumeDeployment", ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, "resumeDeployment");
		}
	}
	
	@Override
	public void pinDeployment(Deployment deployment, VirtualServer virtualServer) {
		// No-op
	}

	@Override
	public void unpinDeployment(Deployment deployment, VirtualServer virtualServer) {
		// No-op
	}

	@Override
	public String[] deployMultiDeployment(Deployment[] deployments) {
		// A null or empty array is rejected before any deployment starts.
		if (null == deployments || 0 == deployments.length) {
			throw new CloudException(MESSAGES, "multi.deployment.empty.definition.vmware"); //$NON-NLS-1$
		}
		
		String[] cloudIds = new String[deployments.length];
		String cloudId;
		int index = 0;
		
		//If there is a failure, record it and keep going. Only if all of them fail is an exception thrown.
		int failedNum = 0;
		
		for (Deployment deployment : deployments) {
			try {
				// Any exception marks only this entry as failed, and its cause is discarded.
				cloudId = deployImage(deployment);
			} catch (Exception e) {
				cloudId = null;
				failedNum++;
			}
			// Result entries keep the input order, and null marks a failed deployment. For 3
			// deployments where the second fails, the result is [id, null, id].
			cloudIds[index++] = cloudId;
		}
		// The method throws only when every deployment failed. In that case index equals the array
		// length.
		if (failedNum == index) {
			throw new CloudException(MESSAGES, "multi.deployment.all.failed"); //$NON-NLS-1$			
		}
		
		return cloudIds;
	}

	@Override
	public DeploymentDefinition getTargetlessVirtuallizationProperties(
			String imageId, Locale locale) {
		// No-op
		return null;
	}
	
	/*
	 * Return the VM's hostname prefix from the customization definition
	 */
	private String getVMHostnamePrefixFromCustomizations (Customizations customizations) {
		String hostnamePrefix = null;
		
		// The customizations must be non-null. An empty host name counts as unset, and operating
		// system types other than Windows and Linux fall through to the default.
		Map<String, String> properties = customizations.getProperties();
		if (properties != null) {
			String osType = properties.get("operatingSystemType");
			if (osType != null) {
				if(osType.equals(VirtualMachine.OperatingSystemType.WINDOWS.toString())) {
					String winComputerName = properties.get("windows.computername");
					if (winComputerName != null && winComputerName.length() > 0) {
						hostnamePrefix = winComputerName;
					}
				}
				else if (osType.equals(VirtualMachine.OperatingSystemType.LINUX.toString())) {
					String linuxHostName = properties.get("linux.hostname");
					if (linuxHostName != null && linuxHostName.length() > 0) {
						hostnamePrefix = linuxHostName;
					}
				}
			}
		}
		
		// If hostnamePrefix is not specified, use the default.
		if (hostnamePrefix == null) {
			hostnamePrefix = "skc-vm";
		}
		
		return hostnamePrefix;
	}
	
	/*
	 * Wait for virtual machine started
	 */
	private void waitDeployedVMStarted(String uuid,
									   String vmName,
									   Customizations cust,
									   boolean originalToolInstalled) throws CloudException {
		
		// default max seconds for wait image deployed started
        int maxStartWaitTimeInSeconds = START_WAIT_TIME_IN_SECONDS; // 45 minutes (ie: 2700 seconds)
		int currentStartWaitTimeInSeconds = 0;// current wait time for started
		try {
			Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
			if (vmwareProperties != null) {
				String startWaitTimePropString = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.deployed.vm.start.wait.time");
				logger.finest("The deploy image start wait time: " + startWaitTimePropString);
				if (startWaitTimePropString != null && startWaitTimePropString.length() > 0) {
					try {
						int startWaitTimePropInt = Integer.valueOf(startWaitTimePropString).intValue();
						if (startWaitTimePropInt > 0) {
							// Zero, negative and non-integer values keep the default of 2700 s.
							maxStartWaitTimeInSeconds = startWaitTimePropInt;
						}
					} catch (NumberFormatException e) {
						logger.fine("The deploy image start wait time is not a valid integer value.");
					}
				}
			}
			String vmHostnamePrefix = getVMHostnamePrefixFromCustomizations(cust);
			// Polls every 5 s, so the default limit allows 540 polls. Only sleep time is counted,
			// not the time the status calls take, so the real wait can be longer. A limit of 7 s
			// ends once the counter reaches 10.
			while (!vmwareApiClient.isDeployedVMStarted(uuid, vmHostnamePrefix, originalToolInstalled) && currentStartWaitTimeInSeconds < maxStartWaitTimeInSeconds) {
				try {
					Thread.sleep(START_SLEEP_TIME_IN_SECONDS * 1000L);
					// An interrupted sleep adds nothing to the counter, so interrupts lengthen the
					// wait.
					currentStartWaitTimeInSeconds += START_SLEEP_TIME_IN_SECONDS;
				} catch (InterruptedException ie) {
					// Nothing
				}
			}
		} catch (VMWareAPIClientException e) {
			// Exception for check deployed VM started
			logger.severe(MESSAGES.getDetailedMessage("exception.error.wait.deployed.vm.started", //$NON-NLS-1$
					  								  new Object[] {
														  vmName,
														  e.getDetailedMessage(Locale.getDefault()),
														  e.getExplanation()}));
			CloudException ce = new CloudException(e,
												   MESSAGES,
				  								   "exception.error.wait.deployed.vm.started", //$NON-NLS-1$
				  								   new Object[] {
													   vmName,
													   e.getDetailedMessage(Locale.getDefault()),
													   e.getExplanation()});
			throw ce;
		} catch (Exception e) {
			// Some other exception for check deployed VM started
			String errorMessageExplanation = (e.getCause() != null) ? e.getCause().getLocalizedMessage() : null;
			logger.severe(MESSAGES.getDetailedMessage("exception.error.wait.deployed.vm.started", //$NON-NLS-1$
					  								  new Object[] {
														  vmName,
														  e.getLocalizedMessage(),
														  errorMessageExplanation}));
			CloudException ce = new CloudException(e,
												   MESSAGES,
				  								   "exception.error.wait.deployed.vm.started", //$NON-NLS-1$
				  								   new Object[] {
													   vmName,
													   e.getLocalizedMessage(),
													   errorMessageExplanation});
			throw ce;
		}

		// The timeout is judged from the counter, not from a final status call.
		if (currentStartWaitTimeInSeconds >= maxStartWaitTimeInSeconds) {
			// The deployed VM has not been started in max wait time
			logger.severe(MESSAGES.getDetailedMessage("log.severe.wait.deployed.vm.started",  //$NON-NLS-1$
					  								  new Object[] {vmName,Integer.valueOf(maxStartWaitTimeInSeconds)}));
			CloudException ce = new CloudException(MESSAGES, 
												   "log.severe.wait.deployed.vm.started", //$NON-NLS-1$
												   new Object[] {vmName,Integer.valueOf(maxStartWaitTimeInSeconds)});
			throw ce;
		} else {
			// The new deployed VM has been started
			logger.finest("New virtual machine " + vmName + " started. Wait time=" + currentStartWaitTimeInSeconds + " seconds.");
		}
	}

	@Override
	public void updateDeploymentPriority(String deploymentId, String priority) {
		// No-op
	}

	/**
	 * A client failure is wrapped in a CloudException that carries the message, the explanation
	 * and the response.
	 */
	@Override
	public void renameDeployment(String deploymentId, String workloadName) throws CloudException {
		try {
			vmwareApiClient.renameVirtualMachine(deploymentId, workloadName);
		} catch (VMWareAPIClientException e) {
			logger.throwing(CLASS_NAME, "renameDeployment", e);
			throw new CloudException(
					e,
					MESSAGES,
					"exception.workload.rename.fail",
					new Object[] { e.getLocalizedMessage(),
							e.getExplanation(),
							e.getResponse() });
		}
		
	}
	
	@Override
	public boolean isSystemPoolResilience(String poolId) {
		return false;
	}
	
	@Override
	public Map<String, String> getSystemPoolsWorkloads() {
		return new HashMap<String, String>();
	}
	@Override
	public String getErrorMessageOnDeleteDeployment(String deploymentId, String jobUri) {
		// The check and the removal run under the set's lock, so each id is consumed at most once.
		// Only the first call after an id is added returns a message, and later calls return null.
		synchronized (deletingErrorWorkloadSet) {
			boolean result = deletingErrorWorkloadSet.contains(deploymentId);
			deletingErrorWorkloadSet.remove(deploymentId);
			
			String logs = MESSAGES.getString(
			        "log.info.workload.status.error.for.cloud.side.can.delete.it",
			        new Object[] { deploymentId });
			Log.getInstance().info(
			        logs);
			
			// A flagged id gets the localized text, or "" if the lookup returned null, so a
			// non-null result always means the id was flagged.
			if (result) {
				if (logs == null) {
					logs = "";
				}
				return logs;
			} else {
				return null;
			}
		}
	}
	
	@Override
	public String takeVirtualServerSnapshot(String vsId, String name,
			String description, Map<String, String> properties) {
		logger.entering(CLASS_NAME, "takeVirtualServerSnapshot", name);
		if (vsId == null)
			processIllegalArgumentException("takeVirtualServerSnapshot",
					"log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		if (name == null)
			processIllegalArgumentException("takeVirtualServerSnapshot",
					"log.severe.snapshot.name.is.null", Locale.getDefault());

		VirtualServer vs = getVirtualServer(vsId);

		if (vs == null) {
			processIllegalStateException("takeVirtualServerSnapshot",
					"exception.error.virtual.server.not.found", Locale.getDefault(), null);
		}
		
		boolean snapshotMemory = false;
		boolean quiesceGuestFileSystem = false;
		// Both flags default to false. A missing key or any value other than "true", ignoring
		// case, also parses to false.
		if (properties != null ){
			snapshotMemory = Boolean.parseBoolean(properties.get("vmware.snapshot.memory"));
			quiesceGuestFileSystem = Boolean.parseBoolean(properties.get("vmware.quiesce.guest.file.system"));
		}
		String snapshotId = null;
		try {
			snapshotId = vmwareApiClient.createSnapshot(vs.getCloudId(), name, description, snapshotMemory, quiesceGuestFileSystem);
		} catch (VMWareAPIClientException e) {
		    // notifier for created snapshot failed
		    if(deploymentEventListener!=null){
    			Deployment deployment = getDeployment(vs.getCloudId());
    			deploymentEventListener.sendNotification(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_SNAPSHOT_FAIL);
		    }
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.creating.snapshot", new Object[] {name, vs.getName(), 
					e.getDetailedMessage(Locale.getDefault()), e.getExplanation() });
			logger.throwing(CLASS_NAME, "takeVirtualServerSnapshot", ce);
			throw ce;
		}
		logger.exiting(CLASS_NAME, "takeVirtualServerSnapshot", snapshotId);
		return snapshotId;
	}

	@Override
	public void deleteVirtualServerSnapshot(String vsId, String snapshotId) {
		logger.entering(CLASS_NAME, "deleteVirtualServerSnapshot", snapshotId);
		if (vsId == null)
			processIllegalArgumentException("deleteVirtualServerSnapshot",
					"log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		if (snapshotId == null)
			processIllegalArgumentException("deleteVirtualServerSnapshot",
					"log.severe.snapshot.identifier.is.null", Locale.getDefault());

		VirtualServer vs = getVirtualServer(vsId);
		
		if (vs == null) {
			processIllegalStateException("deleteVirtualServerSnapshot",
					"exception.error.virtual.server.not.found", Locale.getDefault(), null);
		}

		// The snapshot name is used only in the log and error text and falls back to the id when
		// no snapshot of the server matches. The API call always uses the id.
		String snapshotName = snapshotId;
		List<com.ibm.cfs.core.resources.Snapshot> snapshots = vs
				.getSnapshots();
		for (com.ibm.cfs.core.resources.Snapshot snapshot : snapshots) {
			if ((snapshot != null) && (snapshotId.equals(snapshot.getCloudId()))) {
				snapshotName = snapshot.getName();
				break;
			}
		}
		try {
			vmwareApiClient.deleteSnapshot(snapshotId);
		} catch (VMWareAPIClientException e) {
            // notifier for deleted snapshot failed
            if(deploymentEventListener!=null){
    			Deployment deployment = getDeployment(vs.getCloudId());
    			deploymentEventListener.sendNotification(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_SNAPSHOT_FAIL);
            }
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.deleting.snapshot", new Object[] {snapshotName, vs.getName(), 
					e.getDetailedMessage(Locale.getDefault()), e.getExplanation() });
			logger.throwing(CLASS_NAME, "deleteVirtualServerSnapshot", ce);
			throw ce;
		}
		logger.exiting(CLASS_NAME, "deleteVirtualServerSnapshot", snapshotName);
	}

	@Override
	public void revertToVirtualServerSnapshot(String vsId, String snapshotId) {
		logger.entering(CLASS_NAME, "revertToVirtualServerSnapshot", snapshotId);
		if (vsId == null)
			processIllegalArgumentException("revertToVirtualServerSnapshot",
					"log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		if (snapshotId == null)
			processIllegalArgumentException("revertToVirtualServerSnapshot",
					"log.severe.snapshot.identifier.is.null", Locale.getDefault());

		VirtualServer vs = getVirtualServer(vsId);
		
		if (vs == null) {
			processIllegalStateException("revertToVirtualServerSnapshot",
					"exception.error.virtual.server.not.found", Locale.getDefault(), null);
		}
		
		// Same fallback as in deleteVirtualServerSnapshot: the name is used only for messages, and
		// the revert is done by id.
		String snapshotName = snapshotId;
		
		List<com.ibm.cfs.core.resources.Snapshot> snapshots = vs
				.getSnapshots();
		for (com.ibm.cfs.core.resources.Snapshot snapshot : snapshots) {
			if ((snapshot != null) && (snapshotId.equals(snapshot.getCloudId()))) {
				snapshotName = snapshot.getName();
				break;
			}
		}
		try {
			vmwareApiClient.revertToSnapshot(snapshotId);
		} catch (VMWareAPIClientException e) {
            // notifier for reverted to snapshot has failed
            if(deploymentEventListener!=null){
    			Deployment deployment = getDeployment(vs.getCloudId());
    			deploymentEventListener.sendNotification(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_REVERT_TO_SNAPSHOT_FAIL);
            }
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.reverting.to.snapshot", new Object[] {snapshotName, vs.getName(), 
					e.getDetailedMessage(Locale.getDefault()), e.getExplanation() });
			logger.throwing(CLASS_NAME, "revertToVirtualServerSnapshot", ce);
			throw ce;
		}
		logger.exiting(CLASS_NAME, "revertToVirtualServerSnapshot", snapshotName);
	}

	@Override
	public String getOriginatingImage(String deploymentId) {
		return null;
	}

	@Override
	public void updateResilientForDeployment(String deploymentId, String resilient, String hypervisor) {
    }

    @Override
    public boolean isDeploymentSystemPoolResilience(String deploymentId) {
        return false;
    }

	/**
	 * Every element is cast to DatastoreBase, so a list holding any other type throws
	 * ClassCastException. The datastore capacity is reported as available disk.
	 */
	private <T> List<CloudStorage> dataStores2Storages(List<T> datastores) {
		List<CloudStorage> storages = new ArrayList<CloudStorage>();
		for (T dataStore : datastores) {
			CloudStorage storage = new CloudStorage();
			storage.setHypervisorType(BrandingInfo.getInstance().getVCenterName());
			storage.setName(((DatastoreBase) dataStore).getName());
			storage.setAvailableDisk(((DatastoreBase) dataStore).getCapacity());
			storage.setFreeDisk(((DatastoreBase) dataStore).getFreeSpace());
			storages.add(storage);
		}
		return storages;
	}
	/**
	 * Looks the id up as a cluster first, then as a resource pool, then as a host. The first match
	 * with a non-null id wins. A lookup that throws is logged as a warning and the next kind is
	 * tried. Returns null when none matches.
	 */
	private VMWareTarget getVMWareTarget(String targetId) {
		VMWareTarget target = null;
		
		Cluster cluster = null;
		try {
			cluster = vmwareApiClient
					.getCluster(targetId);
		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING,"can not get cluster from remote cloud(vmware).", e);
		}
		if (cluster != null && cluster.getId() != null) 
		{
			target = cluster;
			return target;
		}
		
		ResourcePool resourcePool = null;
		try {
			resourcePool = vmwareApiClient
					.getResourcePool(targetId);
		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING,"can not get resourcePool from remote cloud(vmware).", e);
		}
		if (resourcePool != null && resourcePool.getId() != null) 
		{
			target = resourcePool;
			return target;
		}
		
		Host host = null;
		try {
			host = vmwareApiClient
					.getHost(targetId);
		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING,"can not get host from remote cloud(vmware).", e);
		}
		if (host != null && host.getId() != null) 
		{
			target = host;
			return target;
			
		} 
		
		return target;
	}

	@Override
	public List<CloudStorage> getStorages(String targetId) {
		List<CloudStorage> storages = new ArrayList<CloudStorage>();
		try {
			VMWareTarget target = this.getVMWareTarget(targetId);
			// Callers can tell the two failures apart: null means the target id was not found,
			// while an empty list means the datastore query threw.
			if (target == null)
			{
				//return null when the target (cluster, resource pool or host) does not exist.
				return null;
			}
			List<DatastoreBase> dataStores = vmwareApiClient
					.getDatastoresForTarget(target);

			storages = dataStores2Storages(dataStores);

		} catch (VMWareAPIClientException e) {
			logger.log(Level.WARNING," can not get datastores for a target id", e);
		}
		return storages;
	}

	@Override
	public List<TargetNetwork> getNetworks(String targetId) {
		List<TargetNetwork> targetNetworks = new ArrayList<TargetNetwork>();
		VMWareTarget target = this.getVMWareTarget(targetId);
		if (target == null)
			//return null when the target (cluster, resource pool or host) does not exist.
			return null;
		
		List<Network> networks = null;
		List<String> hostIds = new ArrayList<String>();
		// A host contributes only its own id. A cluster or resource pool contributes all of its
		// host ids, so the result is the set of networks shared by those hosts.
		if(target instanceof Host && target.getId() != null) 
		{
			hostIds.add(target.getId());
		}
		else if (target instanceof Cluster && target.getId() != null) 
		{
			hostIds.addAll(((Cluster)target).getHostIds());
		} 
		else  if (target instanceof ResourcePool && target.getId() != null)
		{
			hostIds.addAll(((ResourcePool)target).getHostIds());
		}
		else
			logger.log(Level.WARNING,"there is no such type of vmwareTarget :getNetworks");
		
		networks = getTargetNetworks(hostIds);
		if (networks != null){
			targetNetworks = network2TargetNetwork(networks);
		}
		return targetNetworks;
	}
	
	private List<TargetNetwork> network2TargetNetwork(List<Network> inputNetworks) {
		List<TargetNetwork> networks = new ArrayList<TargetNetwork>();
		for ( Network nw : inputNetworks){
			TargetNetwork network = new TargetNetwork();
			// The resource type is the string form of the network's type, so a network with a null
			// type throws NullPointerException here.
			network.setResourceType(nw.getType().toString());
			network.setName(nw.getName());
			networks.add(network);
		}
		return networks;
	}
	
	//The ArrayList<Object> is used to calculate how many times the network is used by hosts.
	private List<Network> getTargetNetworks(List<String> hostIds){
		List<Network> networks = new ArrayList<Network>();
		Map<String, ArrayList<Object>> networkMap = new HashMap<String, ArrayList<Object>>();
		
		int effectiveHostNum = hostIds.size();
		
		
		if (hostIds != null && hostIds.size()>0){
			for (String hostId : hostIds) {
				List<Network> networksInHost = new ArrayList<Network>();
				try {
				    // A host in maintenance is skipped and no longer counted, so it cannot veto a
				    // network. If every host is in maintenance, the map stays empty and the result
				    // is empty.
				    if (vmwareApiClient.isHostInMantenance(hostId)){
				        effectiveHostNum--;
				        continue;
				    }   
					networksInHost = vmwareApiClient.getHostNetworks(hostId);
				} catch (VMWareAPIClientException e) {
					CloudException ce = new CloudException(e, MESSAGES, "exception.error.getting.deployment.targets", 
							new Object[] { e.getLocalizedMessage() });
					logger.throwing(CLASS_NAME, "getTargetNetworks", ce);
					throw ce;
				}
				
				for (Network net: networksInHost){
					if (!networkMap.containsKey(net.getName())){
						ArrayList<Object> nc = new ArrayList<Object>();
						nc.add(0,new Integer(1));
						nc.add(1,net);
						networkMap.put(net.getName(), nc);
					}
					else{
						ArrayList<Object> nc = networkMap.get(net.getName());
						Integer times = (Integer) nc.get(0);
						times = times + 1;
						nc.set(0, times);
						networkMap.put(net.getName(), nc);
					}
				}
			}
		}
		// Exact equality with effectiveHostNum is the rule. A name seen on fewer hosts is left
		// out, and so is an empty hostIds list, which yields an empty result.
		for (ArrayList<Object> nc : networkMap.values() ){
			if (((Integer) nc.get(0)).intValue() == effectiveHostNum)
				networks.add((Network)nc.get(1));
		}
		
		return networks;
	}



	@Override
	public List<Repository> getVirtualServerRepositories(String serverID) {
		return null;
	}
	
	@Override
	public DeploymentDefinition getVirtualServerRepositoryDefinition(
			String serverID, String repositoryCloudID) {
		return null;
	}

	/**
	 * Always throws; images cannot be deleted through this cloud.
	 */
	@Override
	public void deleteImage(String imageId) {
		throw new CloudOperationNotSupportedException(MESSAGES, "exception.delete.image.operation.not.supported", new Object[] {BrandingInfo.getInstance().getVCenterName()});
	}

	@Override
	public List<Keypair> getKeypairs() {
		return null;
	}

	@Override
	public Keypair createKeypair(Keypair keypair) {
		return null;
	}

	@Override
	public Keypair getKeypair(String id) {
		return null;
	}

	@Override
	public void deleteKeypair(String id) {
	}

	@Override
	public CloudAccessService getAccessService() {
		return null;
	}

	@Override
	public CloudNetworkService getNetworkService() {
		return null;
	}

	@Override
	public String getVirtualServerLogs(String vsId) {
		return null;
	}

	@Override
	public Volume getVolumeById(String id) {
		return null;
	}

	@Override
	public List<Volume> getVolumes() {

		return null;
	}

	@Override
	public void updateVolume(Volume volume) {
	}

	/**
	 * Always throws a CloudException with the "not supported" message, so callers see it as a
	 * cloud error and not an UnsupportedOperationException.
	 */
	@Override
	public String createVolume(Volume volume) {
		throw new CloudException(MESSAGES, "exception.create.volume.operation.not.supported", new Object[] {BrandingInfo.getInstance().getVCenterName()});
	}

	@Override
	public void deleteVolume(String id) {
	}

	public String generateSnapShotName(String deploymentId,
			String deploymentName) {

		// nextInt(9999) gives 0 to 9998, so the random suffix is one to four digits.
		int randomInt = rand.nextInt(MAX_RANDOM);
		String timestamp;
		synchronized (formatter) {
			timestamp = formatter.format(new Date());
		}
		String result = deploymentName + " " + "snapshot" + "_"
				+ timestamp + "_" + randomInt;

		// The part after the deployment name, " snapshot_" plus the 14-digit timestamp, "_" and up
		// to four digits, is at most 29 characters. Any deployment name up to 51 characters
		// therefore fits within 80.
		int len = result.length();
		// snapShot name only max 80;
		if (len > 80) {
			result = StringUtils.left(result, 40)
					+ StringUtils.right(result, 40);
		}
		return result;
	}

	@Override
	public CloudTargetService getTargetService() {
		return targetService;
	}

    /**
     * Always throws; migration is reported as not supported, using the vCenter brand name.
     */
    @Override
    public void migrate(String vsCloudId, String targetCloudId) {
        throw new CloudException(MESSAGES, "exception.vs.migrate.operation.not.supported", new Object[] {BrandingInfo.getInstance().getVCenterName()});
    }

    @Override
    public void attachVirtualServerVolume(String cloudId, String serverId,
            Volume volume) {
        throw new UnsupportedOperationException(); 
    }

    @Override
    public void detachVirtualServerVolume(String cloudId, String serverId,
            String volume_attachmentId) {
        throw new UnsupportedOperationException(); 
    }

    @Override
    public void pauseDeployment(String deploymentId)
    {
    }

    @Override
    public void unpauseDeployment(String deploymentId)
    {
    }

    @Override
    public void registerVolumeEventListener(EventListener<VolumeEvent> listener) {
    }

    @Override
    public String getEndpoints(String cloudId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getServices(String cloudId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendGetRequest(String cloudId, String endpointId,  String resourceURI){
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendPutRequest(String cloudId, String endpointId,  String resourceURI, String requestBody){
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendPostRequest(String cloudId, String endpointId, String resourceURI, String requestBody, Map<String,List<String>> requestHeaders){
        throw new UnsupportedOperationException();
    }

    @Override
    public String sendDeleteRequest(String cloudId, String endpointId, String resourceURI){
        throw new UnsupportedOperationException();
    }

    @Override
    public void addImageToProject(String imageId, String projectId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addDeploymentToProject(String deploymentId, String projectId) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void registerVolumeSnapshotEventListener(EventListener<VolumeSnapshotEvent> listener) {
    }

    @Override
    public VolumeSnapshot getVolumeSnapshotById(String id) {
        return null;
    }

    @Override
    public List<VolumeSnapshot> getVolumeSnapshots() {
        return null;
    }
}
