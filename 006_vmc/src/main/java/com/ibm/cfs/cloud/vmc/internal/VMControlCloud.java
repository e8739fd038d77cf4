/*
 * Adapts a remote virtualization management server to the Cloud interface, turning its appliances,
 * workloads and virtual servers into core Image, Deployment and VirtualServer resources. Calls to
 * activate or update feed parseProperties, then initCloudClients checks certificate trust and
 * builds the vmcontrol client, from which the director and liveMetrics clients are derived; the
 * remote operations read those fields and so need that sequence first. Responses pass through
 * validateResponse or wasResourceFound, and long-running changes are followed by splitting a job
 * URI from the Location header and polling its activation. Many branches turn on the client's
 * VMControlVersion or the server's installed version, compared through normalisedVMCVersion.
 */
package com.ibm.cfs.cloud.vmc.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.cloud.SnapshotPrerequisites;
import com.ibm.cfs.cloud.exceptions.BadCloudRequestException;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CloudOperationFailedException;
import com.ibm.cfs.cloud.exceptions.CloudSecurityCertificateException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.exceptions.SnapshotPrerequisitesException;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.events.internal.VMControlDeploymentEventSource;
import com.ibm.cfs.cloud.vmc.events.internal.VMControlImageEventSource;
import com.ibm.cfs.cloud.vmc.events.internal.VMControlTopicSubscriber;
import com.ibm.cfs.cloud.vmc.finders.internal.DefaultVirtualServersFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.DeploymentArchitectureFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.DeploymentHypervisorFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.DeploymentImageRepositoryFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.ImageArchitectureFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.ImageHypervisorFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.ProgressFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.ProvisioningTypeFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.SharedStoragePoolFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.StorageVolumesFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.VirtualServerEncapsulatedFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.VirtualServerHypervisorFinder;
import com.ibm.cfs.cloud.vmc.internal.metering.VMControlCloudStats;
import com.ibm.cfs.cloud.vmc.io.internal.Converter;
import com.ibm.cfs.cloud.vmc.io.internal.CustomizationPropertiesConverter;
import com.ibm.cfs.cloud.vmc.io.internal.DeploymentDefinitionMarshaller;
import com.ibm.cfs.cloud.vmc.io.internal.DeploymentMarshaller;
import com.ibm.cfs.cloud.vmc.io.internal.JobActivationConverter;
import com.ibm.cfs.cloud.vmc.io.internal.ProgressConverter;
import com.ibm.cfs.cloud.vmc.io.internal.RepositoryConverter;
import com.ibm.cfs.cloud.vmc.io.internal.VirtualApplianceConverter;
import com.ibm.cfs.cloud.vmc.io.internal.VirtualServerConverter;
import com.ibm.cfs.cloud.vmc.io.internal.WorkloadConverter;
import com.ibm.cfs.cloud.vmc.io.internal.WorkloadListConverter;
import com.ibm.cfs.cloud.vmc.strategies.internal.VMControlTargetSelectionStrategyFactory;
import com.ibm.cfs.cloud.vmc.util.internal.CompatibilityChecker;
import com.ibm.cfs.cloud.vmc.util.internal.LocalizablePingResults;
import com.ibm.cfs.cloud.vmc.util.internal.Translator;
import com.ibm.cfs.cloud.vmc.util.internal.VMControlCapturePrereqs;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudConfiguration.CloudState;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Deployable.Hypervisor;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Deployment.State;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.DeploymentTargetTypeLookup;
import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.VirtualServer.Architecture;
import com.ibm.cfs.core.resources.VirtualServer.Capability;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.DirectorClient.DirectorVersion;
import com.ibm.cfs.director.base.client.DirectorClientService;
import com.ibm.cfs.director.base.client.resources.Compatibility;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.base.client.resources.Event;
import com.ibm.cfs.director.base.client.resources.RestCompatibilities;
import com.ibm.cfs.director.base.client.util.DirectorClientEventUtils;
import com.ibm.cfs.director.base.client.util.DirectorClientUtils;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.resources.JobActivation;
import com.ibm.cfs.director.client.common.resources.JobActivationLog;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.director.metrics.client.LiveMetricsClient;
import com.ibm.cfs.director.metrics.client.LiveMetricsClientService;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient.VMControlVersion;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.VMControlClientService;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyOption;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.ImageRepository;
import com.ibm.cfs.director.vmc.client.resources.Progress;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;
import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.rest.client.keystore.KeyStoreManager;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

public class VMControlCloud implements Cloud {
    
	/**
	 * Maps a numeric hypervisor id to a name by enum position, so declaration order is the id
	 * scheme: UNKNOWN is 0, OTHER is 1 and KVM is 7. Reordering or inserting constants changes
	 * every mapping.
	 */
	enum HyperVisorType {
		UNKNOWN, OTHER, VMwareESX, VMWAREESXI, VMWARECENTER, HYPERV, XEN, KVM, POWERHYPERVISOR, ZVM;
		
		/**
		 * Returns the name of the constant whose ordinal equals the parsed id, or NOEXIST when
		 * none matches; for example "7" gives KVM and "12" gives NOEXIST. A non-numeric id throws
		 * NumberFormatException from Integer.parseInt on the first iteration.
		 */
		public static String getTypeName(String id) {
			String name = new String("NOEXIST");
			for (HyperVisorType type : HyperVisorType.values()) {
				if (type.ordinal() == Integer.parseInt(id)) {
                    name = type.toString();
					break;
				}
			}
			return name;
		}
    }
	
	/**
	 * Shared generator for the numeric suffix of snapshot names; nextInt(MAX_RANDOM) yields values
	 * from 0 to 9998.
	 */
	private static final Random rand = new Random();
    private static final int MAX_RANDOM = 9999;
    /**
     * SimpleDateFormat is not thread-safe, so generateSnapShotName formats with a clone of this
     * shared instance rather than with the instance itself.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    private static final ProductInfo PRODUCT = ProductInfo.getInstance();
    private static final String CLOUD_TYPE = "VMControl";
    /**
     * Workload state id compared in undeploy; a workload reporting it makes undeploy return null
     * without sending a delete request.
     */
    private static final String FAILED_STATE_ID_IN_2311 = "23";

    /**
     * Port used when neither the current nor any earlier property map supplied a parsable port.
     */
    public static final int DEFAULT_HTTPS_PORT = 8422;
    /**
     * isMockHostname treats any hostname ending in this suffix as a mock host, and
     * adjustPropertiesForMockMode builds the mock hostname with it.
     */
    public static final String HOSTNAME_MOCK_SUFFIX = ".mock";
    /**
     * Mock types: parseMockType returns FILE_MOCK_TOKEN when the hostname contains it and
     * MEMORY_MOCK_TOKEN otherwise, and the chosen type becomes the first label of the mock
     * hostname.
     */
    public static final String MEMORY_MOCK_TOKEN = "memory";
    public static final String FILE_MOCK_TOKEN = "file";

    private static final String MOCK_KEYSTORE_FILE = "mock.keystore";

    /**
     * Poll interval passed with the attach timeout to waitForJobActivationCompletion while
     * attachStorage waits on the server update job.
     */
    public static final int ATTACH_STORAGE_INTERVAL = 30;

    /**
     * Keys looked up in the deployment configuration file; updateVirtualServer reads the resize
     * timeout and attachStorage reads the attach timeout.
     */
    public static final String RESIZE_DEPLOYMENT_TIMEOUT_PROPERTY = "com.ibm.cfs.deployments.resize.timeout";
    public static final String ATTACH_STORAGE_TIMEOUT_PROPERTY = "com.ibm.cfs.vs.attach.storage.timeout";
    public static final String PIN_UNPIN_DEPLOYMENT_TIMEOUT_PROPERTY = "com.ibm.cfs.deployments.pinunpin.timeout";

    /**
     * Default time to wait until the storage declared in the virtual server
     * attach request has been attached to the virtual server.
     */
    public static final int ATTACH_STORAGE_TIMEOUT_DEFAULT = 2 * 60;

    /**
     * Deployment-config keys whose non-empty values take precedence over repository discovery in
     * captureSnapshot, one for SCS-provisioned and one for NIM-provisioned deployments.
     */
    public static final String CAPTURE_NIM_REPO_OID_PROPERTY = "com.ibm.cfs.vmc.capture.repository.nim";
    public static final String CAPTURE_SCS_REPO_OID_PROPERTY = "com.ibm.cfs.vmc.capture.repository.scs";

    /**
     * When the deployment config sets this key to true, setNewCloudNameWithUUID appends the
     * appliance UUID to each image's cloud name; the default is false.
     */
    public static final String SHOW_IMAGE_UUID_PROPERTY = "com.ibm.cfs.vmc.show.image.uuid";
    public static final boolean SHOW_IMAGE_UUID_DEFAULT = false;

    /**
     * Customization property names looked up by name in the lists returned for an existing virtual
     * server; attachStorage chooses the pool table from one of these depending on architecture and
     * disk type.
     */
    public static final String ADDDISK_LOCATION_AND_SIZE = "disklocationandsize";
    public static final String ADDDISK_VSCSI_STORAGE_POOLS = "storagepools";
    public static final String ADDDISK_VSCSI_POOL_STORAGES = "poolstorages";
    public static final String ADDDISK_NPIV_STORAGE_POOLS = "npivstoragepools";
    public static final String ASSIGNED_DISKS = "assigneddisks";
    /**
     * Virtualization property rescaled by getVirtualServer: integer values from 100 to 1000 are
     * divided by 100 before the server is returned.
     */
    public static final String VIRTUALSERVER_MEMORY_AMEFACTOR = "Memory.AMEFactor";

    /**
     * The number of attempts to delete the keystore
     * during an untrust request for a cert.
     */
    private static final int KEYSTORE_DELETE_ATTEMPTS = 60;

    /*
     * Index of the available size column in the disk location table.
     */
    private static final int AVAISIZE_INDEX_IN_CUSTOMPROPERTIES = 4;
	
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    /**
     * Deployment-config key for the backup limit; setVirtualServerCapabilities disables BACKUP
     * when it parses to 0 and falls back to BACKUP_LIMIT_DEFAULT when it is missing or
     * non-numeric.
     */
    private static final String BACKUP_LIMIT_PROPERTY = "com.ibm.cfs.vs.max.backups";
    private static final int BACKUP_LIMIT_DEFAULT = 3;
    /**
     * Keys of the map that deleteBackup hands to dealwithJobResult to name the job and its
     * activation.
     */
    private static final String ACTIVATIONID = "activationId";
    private static final String JOBID = "jobId";
    
	/**
	 * Wait passed to waitForJobActivationCompletion for backup deletion, together with a poll
	 * interval of 3.
	 */
	private static final int DELETE_BACKUP_TIMEOUT = 60;

    /**
     * Client factories are injected through the set...Service methods and must be set before
     * initCloudClients or initMockClients, which use them directly to build the vmcontrol,
     * director and liveMetrics clients held in the fields below.
     */
    private VMControlClientService vmcService;
    private VMControlClient vmcontrol;
    private DirectorClientService directorService;
    private DirectorClient director;
    private LiveMetricsClientService liveMetricsService;
    private LiveMetricsClient liveMetrics;
    /**
     * Event sources are created lazily by the register...EventListener methods, reconnected by
     * update when the account changes, and released and set to null by shutdown.
     */
    private VMControlDeploymentEventSource deploymentEvtSrc;
	private VMControlImageEventSource imageEvtSrc;
    /**
     * Connection settings written by parseProperties; hostname is replaced in mock mode by
     * adjustPropertiesForMockMode before any mock client or certificate lookup uses it.
     */
    private String hostname;
    private String username;
    private String password;
    private String id;
    private String keystorePassword;
    private Integer port;
    private Integer timeout;
    private boolean mock;
    private String mockType;
    private String version;
    private Integer jmsSslPort;
    private Boolean jmsSslEnable;
    /**
     * Cache for getVMControlInstalledVersion; once set it is returned without another remote call,
     * including the empty value stored when the server has no matching compatibility entry.
     */
    private String vmControlInstalledVersion;

    private static Logger logger = Log.getInstance();
    /**
     * Server certificate cached by getCertificate; it is fetched again whenever certificate is
     * null or certificateTrusted is false, and certificateTrusted is rewritten by each trust check
     * or trust change.
     */
    private Certificate certificate = null;
    private boolean certificateTrusted = false;
    /**
     * Target service started by both client initialisers and returned by getTargetService; it
     * stays null until one of them succeeds.
     */
    private VMControlTargetService targetService;
    

    /**
     * Starts in non-mock mode with an empty mock type; parseProperties may change both from the
     * configuration.
     */
    public VMControlCloud() {
        mock = false;
        mockType = "";
    }

    /**
     * Registers every VMControlTargetType value with the shared lookup before reading properties,
     * then builds the clients; a CloudException from initCloudClients propagates to the caller and
     * leaves the cloud inactive.
     */
    public void activate(Map<String, Object> properties) {
    	Log.getInstance()
                .finer(new StringBuilder("Activating ").append(BrandingInfo.getInstance()
                        .getVMControlName())
                        .append(" Cloud service...")
                        .toString());
    	DeploymentTargetTypeLookup.getInstance()
                .registerAll(Arrays.asList(VMControlTargetType.values()));
        parseProperties(properties);
        initCloudClients();
    }

    /**
     * Reapplies a changed configuration: properties are re-read, clients rebuilt, and event
     * sources that already exist are reconnected when the credentials changed.
     */
    public void update(CloudConfiguration config) {
    	Log.getInstance()
                .finer(new StringBuilder("Updating ").append(BrandingInfo.getInstance()
                        .getVMControlName())
                        .append(" Cloud service...")
                        .toString());
        Map<String, Object> properties = CloudFactoryImpl.getCloudConfigurationMap(config);
        // Must run before parseProperties, because it compares the incoming username and password
        // with the values still held in the fields.
        boolean accountUpdated = cloudAccountUpdated(properties);
        parseProperties(properties);
        initCloudClients();
        // Only existing event sources are restarted; they are shut down first so reconnect opens
        // new connections with the new credentials.
        if (accountUpdated && deploymentEvtSrc != null) {
            deploymentEvtSrc.shutdown();
            imageEvtSrc.shutdown();
            if (jmsSslEnable) {
                KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
                try {
                    File keyStore = keystoreManager.getKeystore(hostname, port);
                    deploymentEvtSrc.reconnect(hostname, username, password, keyStore, keystorePassword, jmsSslPort, jmsSslEnable);
                    imageEvtSrc.reconnect(hostname, username, password, keyStore, keystorePassword, jmsSslPort, jmsSslEnable);
                } catch (CertificateNotTrustedException e) {
                    // Returning here leaves both event sources shut down and skips the
                    // update-complete log message.
                    Log.getInstance().fine("The Certificate can not be trusted, jms service start failed");
                    return;
                }
            } else {
                deploymentEvtSrc.reconnect(hostname, username, password, null, keystorePassword, jmsSslPort, jmsSslEnable);
                imageEvtSrc.reconnect(hostname, username, password, null, keystorePassword, jmsSslPort, jmsSslEnable);
            }
            // Both sources are started again only after one of the reconnect branches has
            // completed.
            deploymentEvtSrc.start();
            imageEvtSrc.start();
        }
        Log.getInstance()
                .fine(new StringBuilder(String.valueOf(BrandingInfo.getInstance().getVMControlName()))
                        .append("  Cloud service updated.")
                        .toString());
    }


	/**
	 * True for a non-null hostname whose trimmed text ends with HOSTNAME_MOCK_SUFFIX; null gives
	 * false.
	 */
	static boolean isMockHostname(String hostname) {
        return (hostname == null) ? false : hostname.trim().endsWith(HOSTNAME_MOCK_SUFFIX);
    }

    /**
     * Any hostname containing the file token selects file mode; null or any other hostname selects
     * memory mode.
     */
    static String parseMockType(String hostname) {
        if (hostname != null && hostname.contains(FILE_MOCK_TOKEN)) return FILE_MOCK_TOKEN;
        return MEMORY_MOCK_TOKEN;
    }

    /**
     * Copies connection settings from the property map into fields. Hostname, username, password,
     * version and the mock flag change only when their keys are present, so a partial map keeps
     * earlier values, while mock type, id and the event SSL settings are always overwritten.
     */
    @SuppressWarnings("unchecked")
    private void parseProperties(Map<String, Object> props) {
        // A null map is treated as empty, so only the defaults below apply.
        if (props == null) {
            props = new Hashtable<String, Object>();
        }
        Object hostnameProperty = props.get("com.ibm.cfs.cloud.hostname");
        if (null != hostnameProperty) {
            hostname = (String) hostnameProperty;
        }
        Object usernameProperty = props.get("com.ibm.cfs.cloud.username");
        if (null != usernameProperty) {
            username = (String) usernameProperty;
        }
        Object passwordProperty = props.get("com.ibm.cfs.cloud.password");
        if (null != passwordProperty) {
            password = (String) passwordProperty;
        }
        Object versionProperty = props.get("com.ibm.cfs.cloud.version");
        if (null != versionProperty) {
            version = (String) versionProperty;
        }
        // An unparsable port is logged and leaves the previous port in place; the default below
        // fills it only if it is still null.
        String portProperty = (String) props.get("com.ibm.cfs.cloud.port");
        if (null != portProperty) {
            try {
                port = Integer.valueOf(portProperty);
            } catch (NumberFormatException e) {
            	Log.getInstance()
                        .fine("The Cloud Port number is not a valid port value.");
            }
        }
        // Timeout falls back to the CloudConfiguration default both when the key is missing and
        // when its text is not an integer, so timeout is always set after this block.
        String timeoutProperty = (String) props.get("com.ibm.cfs.cloud.timeout");
        if (null != timeoutProperty) {
            try {
                timeout = Integer.valueOf(timeoutProperty);
            } catch (NumberFormatException e) {
                timeout = CloudConfiguration.getDefaultTimeout();
            }
        } else {
            timeout = CloudConfiguration.getDefaultTimeout();
        }

        String mockProperty = (String) props.get("com.ibm.cfs.cloud.mock");
        if (null != mockProperty) {
            mock = Boolean.valueOf(mockProperty);
        }

        if (null == keystorePassword) {
            keystorePassword = "KEYSTORE_PASSWORD_PLACEHOLDER";
        }
        // Applied after parsing, so DEFAULT_HTTPS_PORT is used only when no earlier or current
        // port exists.
        if (null == port) {
            port = DEFAULT_HTTPS_PORT;
        }
        // These four fields are replaced unconditionally, by null when absent. The event keys are
        // cast rather than parsed, so they must be stored as Boolean and Integer objects.
        mockType = (String) props.get("com.ibm.cfs.cloud.mock.type");
        id = (String) props.get("com.ibm.cfs.cloud.id");
        jmsSslEnable = (Boolean) props.get("com.ibm.cfs.cloud.events.ssl.enable");
        jmsSslPort = (Integer) props.get("com.ibm.cfs.cloud.events.port");

    }

    /**
     * True when the map carries a username or password that differs from the current field; a key
     * missing from the map counts as unchanged.
     */
    private boolean cloudAccountUpdated(Map<String, Object> props) {
        Object usernameProperty = props.get("com.ibm.cfs.cloud.username");
        Object passwordProperty = props.get("com.ibm.cfs.cloud.password");
        if (((usernameProperty != null) && (!username.equals(usernameProperty)))
                || ((passwordProperty != null) && (!password.equals(passwordProperty)))) {
            return true;
        }
        return false;
    }

    /**
     * Builds the live clients. Mock mode delegates to initMockClients; otherwise nothing is built
     * without hostname, username and password, the server certificate must already be trusted or
     * be auto-trusted, and the vmcontrol client is created with the per-host keystore. Throws
     * CloudSecurityCertificateException when trust cannot be established and CloudException for
     * other client failures.
     */
    public void initCloudClients() {
        if (mock) {
            initMockClients();
            return;

        }

        Log.getInstance()
                .fine(new StringBuilder("Initializing ").append(BrandingInfo.getInstance()
                        .getVMControlName()).append(" clients...").toString());

        // configComplete returns true when any of hostname, username or password is null, so this
        // branch handles an incomplete configuration by logging and returning.
        if (configComplete()) {
            Log.getInstance()
                    .fine(new StringBuilder(String.valueOf(BrandingInfo.getInstance()
                            .getVMControlName()))
                            .append("  Cloud won't be initialized since not all information needed is available.")
                            .toString());
            return;
        }

        // ensure the cert has been trusted
        if (!isCertificateTrusted()) {
            boolean trusted = false;
            // Auto-trust is attempted only when the cloud config enables it; a failure is logged
            // and falls through to the untrusted error below.
            if (isAutoCertificateTrust()) {
                try {
                    trustSecurityCertificate();
                    trusted = true;
                    Log.getInstance()
                            .fine(new StringBuilder("The security certificate was automatically trusted for ").append(
                                    getHostUrl()
                            ).toString());
                } catch (CloudException e) {
                    Log.getInstance()
                            .fine(new StringBuilder(
                                    "Could not automatically trust the security certificate for "
                            ).append(getHostUrl()).toString());
                    Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
                }
            }
            // Reached both when auto-trust is off and when it failed; the exception is logged and
            // thrown so no client is built.
            if (!trusted) {
            	CloudSecurityCertificateException e =  new CloudSecurityCertificateException(MESSAGES,
                        "exception.certificate.not.trusted.failed.create.secure.vmcontrol.connect",
                        new Object[] {getHostUrl(),BrandingInfo.getInstance().getVMControlName()});
            	Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
                throw e;
            }
        }

        // Timeouts are applied to all three factories before any client is created from them.
        vmcService.setTimeout(timeout);
        directorService.setTimeout(timeout);
        liveMetricsService.setTimeout(timeout);

        try {
        	// getKeystore throws CertificateNotTrustedException when it cannot provide a keystore
        	// for this host and port, which is mapped to the certificate exception below.
        	KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
            File keystoreFile = keystoreManager.getKeystore(hostname, port);
            vmcontrol = vmcService.createClient(version, hostname, port, username, password, keystoreFile, keystorePassword);
            
        } catch (CertificateNotTrustedException e ) {
            throw new CloudSecurityCertificateException(MESSAGES,
                    "exception.certificate.not.trusted.failed.create.secure.vmcontrol.connect",
                    new Object[] {getHostUrl(),BrandingInfo.getInstance().getVMControlName()});
        } catch (Exception e ) {
            throw new CloudException(e,MESSAGES,
            "exception.unknow.error.failed.create.secure.vmcontrol.connect",
            new Object[] {e,BrandingInfo.getInstance().getVMControlName()});
        }

        // The director and liveMetrics clients are derived from vmcontrol, so they can only be
        // created after it has been built successfully.
        director = directorService.createClient(vmcontrol);
        liveMetrics = liveMetricsService.createClient(vmcontrol);
        // Started last, after all three clients exist, since it receives this cloud and may call
        // back into it.
        targetService = new VMControlTargetService(this).start();

        Log.getInstance()
                .info(MESSAGES.getString(
                        "log.info.vmcontrol.cloud.ready",
                        new Object[] {BrandingInfo.getInstance()
                                .getVMControlName()}
                ));

    }

    /**
     * Returns the server's installed version from the REST compatibility list and caches it. When
     * the list is not found or lacks an entry for CLOUD_TYPE an empty value is cached. Connection
     * failures and parse errors throw and leave the cache unset, so a later call asks the server
     * again.
     */
    private String getVMControlInstalledVersion() {
        if (vmControlInstalledVersion != null) {
            return vmControlInstalledVersion;
        }

        RestCompatibilities compatibilities = null;
        try {
            compatibilities = director.getRestCompatibilities();
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "cloud.status.error.incompatibility");
        }
        // A not-found compatibility resource is not an error; it is cached as an empty version.
        if (compatibilities.getResponse()
                .isNotFound()) {
            vmControlInstalledVersion = "";
            return vmControlInstalledVersion;
        }

        Compatibility vmcontrolCompatibilities = compatibilities.find(CLOUD_TYPE);
        if (vmcontrolCompatibilities == null) {
            vmControlInstalledVersion = "";
            return vmControlInstalledVersion;
        }

        vmControlInstalledVersion = vmcontrolCompatibilities.getInstalledVersion();
        return vmControlInstalledVersion;
    }

    /**
     * Returns true when any of hostname, username or password is null, and false only when all
     * three are set.
     */
    private boolean configComplete() {
        if ((hostname == null) || (username == null) || (password == null)) {
            return true;
        }
        return false;
    }

    /**
     * Replaces the hostname with one built from the lower-cased mock type, fixed middle labels and
     * HOSTNAME_MOCK_SUFFIX, defaulting the type to memory; mock clients and certificate lookups
     * then use that hostname.
     */
    private void adjustPropertiesForMockMode() {
        if (null == mockType) {
            mockType = MEMORY_MOCK_TOKEN;
        }
        hostname = mockType.toLowerCase() + ".vmcontrol.server" + HOSTNAME_MOCK_SUFFIX;
    }

    /**
     * Mock counterpart of initCloudClients: no configuration check, no certificate trust and no
     * keystore, and the director client is created from a version parsed from the vmcontrol
     * client's API version. Any failure becomes a CloudException.
     */
    private void initMockClients() {
        Log.getInstance()
                .finer("Initializing Mock Cloud clients...");
        vmcService.setTimeout(timeout);
        directorService.setTimeout(timeout);
        liveMetricsService.setTimeout(timeout);
        // The hostname is rewritten before createClient, so mock clients always receive the mock
        // hostname whatever was configured.
        adjustPropertiesForMockMode();
        try {
            vmcontrol = vmcService.createClient(version, hostname, port, username, password, null, null);
            // The director version must be parsed from the vmcontrol client, so vmcontrol is
            // created first.
            DirectorVersion dversion = DirectorClient.DirectorVersion.parseFromISDAPIVersion(vmcontrol.getISDAPIVersion());
            director = directorService.createClient(dversion, hostname, username, password);
            liveMetrics = liveMetricsService.createClient(null, hostname, username, password);
        } catch (Exception e) {
        	throw new CloudException(e,MESSAGES,
                    "exception.unknow.error.failed.create.secure.vmcontrol.connect",
                    new Object[] {e,BrandingInfo.getInstance().getVMControlName()});
        }
        targetService = new VMControlTargetService(this).start();

        Log.getInstance()
                .info(MESSAGES.getString(
                        "log.info.mock.cloud.ready",
                        new Object[] {BrandingInfo.getInstance().getVMControlName()}
                ));
    }

    /**
     * Injection points for the client factories; both initialisers use all three without checking
     * them, so every setter must run before initialisation.
     */
    public void setVMControlService(VMControlClientService vmcService) {
        this.vmcService = vmcService;
    }

    public void setDirectorService(DirectorClientService directorService) {
        this.directorService = directorService;
    }

    public void setLiveMetricsService(LiveMetricsClientService liveMetricsService) {
        this.liveMetricsService = liveMetricsService;
    }

    /**
     * Lists appliance summaries, validates the listing response, then fetches each appliance in
     * full through getImage. Each appliance costs several remote calls.
     */
    public List<Image> getImages() throws CloudException {

        RESTResourceList<VirtualAppliance> virtualAppsSummary = null;
        try {
            virtualAppsSummary = vmcontrol.getVirtualAppliances();
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.vas");
        }
        validateResponse(virtualAppsSummary.getResponse());

        List<Image> imagesFull = new ArrayList<Image>();
        // Appliances that getImage reports as not found are skipped rather than failing the whole
        // list.
        for (VirtualAppliance va : virtualAppsSummary) {
            Image oneImage = getImage(va.getId());
            if (oneImage != null) {
                imagesFull.add(oneImage);
            }
        }

        return imagesFull;
    }

    /**
     * Builds one Image from the appliance, its progress and its hypervisor. Returns null when the
     * appliance is not found; other unsuccessful responses throw BadCloudRequestException from
     * wasResourceFound.
     */
    public Image getImage(String vaID) {
        VirtualAppliance va = null;
        try {
            va = vmcontrol.getVirtualAppliance(vaID);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.va");
        }
        // Only the appliance response decides existence; the progress response below is not
        // validated.
        if (!wasResourceFound(va.getResponse())) {
            return null;
        }

        //get progress
        Progress progress = null;
        try {
            progress = vmcontrol.getVirtualApplianceProgress(vaID);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.va.progress");
        }

        //get hypervisor
        HypervisorFinder hypervisorfinder = new ImageHypervisorFinder(this);
        String hypervisor = hypervisorfinder.getHypervisor(vaID);

        Converter<VirtualAppliance, Image> converter = new VirtualApplianceConverter();
        Image image = converter.convert(va);
        image.setHypervisor(hypervisor);
        // Must follow the conversion so it can read the converted cloud name.
        setNewCloudNameWithUUID(image, va.getApplianceID());

        ArchitectureFinder imageArchitectureFinder = new ImageArchitectureFinder();
        image.setArchitecture(imageArchitectureFinder.getArchitecture(image));

        // Creation logs are set only when the progress request succeeded; otherwise the image is
        // returned without them.
        if (progress.getResponse()
                .isSuccessful()) {
            Converter<Progress, String> progressConverter = new ProgressConverter();
            image.setCreationLogs(progressConverter.convert(progress));
        }
        // Each image carries a freshly built CloudGroup for this cloud.
        image.setCloudInfo(getCloudInfo());
        return image;
    }

    /**
     * Reads the show-UUID flag from the deployment config on every call, defaulting to false. When
     * set, the plain cloud name moves to the image name and the cloud name gains the UUID: cloud
     * name Base with appliance id 42 becomes name Base and cloud name Base (UUID=42).
     */
    private void setNewCloudNameWithUUID(Image image, String applianceID) {
        Properties deploymentProps = ConfigFileManager.getInstance()
                .deploymentConfig();
        String showUUIDStr = deploymentProps.getProperty(SHOW_IMAGE_UUID_PROPERTY, "false")
                .trim();
        boolean showUUID = false;
        showUUID = Boolean.parseBoolean(showUUIDStr);

        if (showUUID) {
            String newCloudName = new StringBuilder(String.valueOf(image.getCloudName())).append(" (UUID=")
                    .append(applianceID)
                    .append(")")
                    .toString();
            image.setName(image.getCloudName());
            image.setCloudName(newCloudName);
        }
    }

    /**
     * Public overloads default the locale to Locale.getDefault() and the extra properties to null,
     * and all end in the private four-argument form.
     */
    public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId) {
        return getVirtualizationProperties(imageId, targetId, Locale.getDefault());
    }

    public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId, Locale locale) {
        return getVirtualizationProperties(imageId, targetId, locale, null);
    }

    public DeploymentDefinition getVirtualizationProperties(
            String imageId,
            String targetId,
            Properties paramProps
    ) {
        return getVirtualizationProperties(imageId, targetId, Locale.getDefault(), paramProps);
    }

    /**
     * Builds a deployment definition for deploying an image onto one target. Returns null when the
     * customization is not found, when the server reports DNZEMW373E, or when targetId is not
     * among the image's deployment targets; otherwise properties are converted with the image
     * hypervisor, translated for other locales and adjusted for shared-storage-pool appliances.
     */
    private DeploymentDefinition getVirtualizationProperties(
            String imageId,
            String targetId,
            Locale locale,
            Properties paramProps
    ) {
        List<DeploymentProperty> deploymentProperties = null;
        try {
            CustomizationPropertyList customization = vmcontrol.getDeploymentCustomization(
                    imageId,
                    targetId,
                    locale,
                    paramProps
            );

            try {
                if (!wasResourceFound(customization.getResponse())) {
                    return null;
                }
            } catch (BadCloudRequestException e) {
                /*
                 * Error DNZEMW373E is treated like a resource that was not found.
                 */
                if (customization.getResponse()
                        .getEntity()
                        .contains("DNZEMW373E")) {
                    return null;
                }
                //Any other failure is rethrown.
                throw e;
            }
            //get hypervisor
            HypervisorFinder hypervisorfinder = new ImageHypervisorFinder(this);
            String hypervisor = hypervisorfinder.getHypervisor(imageId);
            // The hypervisor from ImageHypervisorFinder and the client version together decide how
            // customization entries are converted.
            Converter<CustomizationPropertyList, List<DeploymentProperty>> converter = new CustomizationPropertiesConverter(hypervisor, vmcontrol.getVMControlVersion());
            deploymentProperties = converter.convert(customization);

            // A second appliance fetch supplies the appliance id that Translator needs.
            String applianceId = vmcontrol.getVirtualAppliance(imageId)
                    .getApplianceID();

            // Translation runs only when the requested locale differs from the JVM default locale.
            if (!locale.equals(Locale.getDefault())) {
                Translator.translate(locale, deploymentProperties, applianceId);
            }
            SharedStoragePoolFinder sspFinder = new SharedStoragePoolFinder(vmcontrol, director);
            // From 2.4.2.x clients on, shared-storage-pool appliances get suspendresume hidden and
            // not sent to the cloud, and storagemapping dropped entirely.
            if (!isVmcBeforeV242x() && sspFinder.isApplianceStorageTypeSSP(imageId)) {
                DeploymentProperty storagemappingProperty = null;
                for (DeploymentProperty dp : deploymentProperties) {
                    if ("suspendresume".equals(dp.getName())) {
                        dp.setHidden(true);
                        dp.setNeededInCloud(false);
                    }
                    if ("storagemapping".equals(dp.getName())) {
                        storagemappingProperty = dp;
                    }
                }
                // Removing after the loop avoids modifying the list while the for-each is
                // iterating it.
                if (storagemappingProperty != null) {
                    deploymentProperties.remove(storagemappingProperty);
                }
            }
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.customization", new Object[] {e.getLocalizedMessage(locale)});
        }

        Image image = new Image(locale);
        image.setCloudId(imageId);

        // Targets are taken from the target service with the boolean argument true; the one whose
        // id equals targetId receives the converted properties.
        List<DeploymentTarget> targets = getTargetService().getDeploymentTargets(imageId, true);
        DeploymentTarget target = null;
        for (DeploymentTarget deploymentTarget : targets) {
            if (deploymentTarget.getId()
                    .equals(targetId)) {
                target = deploymentTarget;
                break;
            }
        }
        if (target == null) {
            return null;
        }
        target.setDeploymentProperties(deploymentProperties);
        // The target's available deployment properties are cleared only after the definition has
        // been built from it.
        DeploymentDefinition def = new DeploymentDefinition(image, target);
        target.getAvailableDeploymentProperties()
                .clear();
        return def;
    }

    /**
     * Reads the runtime customization of an existing virtual server. A 500 on the customization
     * whose text contains DNZVMP005E throws a CloudException naming the server; any other 500 on
     * either call returns null.
     */
    public DeploymentDefinition getVirtualizationProperties(String vsId, Locale locale) {
        List<DeploymentProperty> deploymentProperties = null;
        try {
            CustomizationPropertyList customization = vmcontrol.getExistingVirtualServerCustomization(vsId, locale);
            VirtualServer vs = vmcontrol.getVirtualServer(vsId);
            Converter<CustomizationPropertyList, List<DeploymentProperty>> converter;
            // Both responses are checked for status 500 only; other failures reach the converter
            // unchanged.
            if ((customization.getResponse()
                    .getStatus() == 500) || (vs.getResponse()
                    .getStatus() == 500)) {
                if ((customization.getResponse()
                        .getStatus() == 500) && customization.getResponse()
                        .toString()
                        .contains("DNZVMP005E")) {
                    throw new CloudException(
                            MESSAGES,
                            "warning.get.vs.runtime.properties",
                            new Object[] {vsId}
                    );
                } else {
                    return null;
                }
            }
            // The converter takes the hypervisor from Vendorinfo.HostType when the server reports
            // it, and uses the version-only form otherwise.
            if (vs.getProperties()
                    .containsKey("Vendorinfo.HostType")) {
                String hypervisorT = vs.getProperties()
                        .get("Vendorinfo.HostType")
                        .toString();
                converter = new CustomizationPropertiesConverter(hypervisorT, vmcontrol.getVMControlVersion());
            } else {
                converter = new CustomizationPropertiesConverter(vmcontrol.getVMControlVersion());
            }
            deploymentProperties = converter.convert(customization);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.vs.runtime.properties");
        }
        DeploymentDefinition definition = new DeploymentDefinition();
        definition.getDeploymentProperties()
                .addAll(deploymentProperties);
        return definition;
    }

    /**
     * Defaults the locale to Locale.getDefault().
     */
    public DeploymentDefinition getVirtualizationProperties(String vsId) {
        return getVirtualizationProperties(vsId, Locale.getDefault());
    }

    /**
     * Like the image-and-target form but without a target: the customization response is not
     * checked for found or success, and the same shared-storage-pool adjustments are applied.
     * Returns a definition holding only the properties.
     */
    public DeploymentDefinition getTargetlessVirtuallizationProperties(String vaOID, Locale locale) {
        List<DeploymentProperty> df = null;
        try {
            CustomizationPropertyList propertyList = vmcontrol.getTargetlessDeploymentCustomization(vaOID, locale);

            //get hypervisor
            HypervisorFinder finder = new ImageHypervisorFinder(this);
            String hypervisor = finder.getHypervisor(vaOID);
            Converter<CustomizationPropertyList, List<DeploymentProperty>> converter = new CustomizationPropertiesConverter(hypervisor, vmcontrol.getVMControlVersion());
            df = converter.convert(propertyList);
            SharedStoragePoolFinder sspFinder = new SharedStoragePoolFinder(vmcontrol, director);
            if (!isVmcBeforeV242x() && sspFinder.isApplianceStorageTypeSSP(vaOID)) {
                DeploymentProperty storagemappingProperty = null;
                for (DeploymentProperty dp : df) {
                    if ("suspendresume".equals(dp.getName())) {
                        dp.setHidden(true);
                        dp.setNeededInCloud(false);
                    }
                    if ("storagemapping".equals(dp.getName())) {
                        storagemappingProperty = dp;
                    }
                }
                if (storagemappingProperty != null) {
                    df.remove(storagemappingProperty);
                }
            }
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.customization", new Object[] {e.getLocalizedMessage(locale)});
        }
        DeploymentDefinition dd = new DeploymentDefinition();
        dd.getDeploymentProperties()
                .addAll(df);
        return dd;
    }

    /**
     * Lists disks a virtual server can use. On V2301 and V231X clients each volume is read from
     * its raw properties and sized from NumberOfBlocks times BlockSize; on other versions
     * StorageVolumesFinder builds the Storage objects for the server's hypervisor.
     */
    public List<Storage> getAvailableStorages(String vsId, String hypervisorType) {
        List<Storage> storageList = new ArrayList<Storage>();
        StorageVolumesFinder storageFinder = new StorageVolumesFinder(director, vmcontrol);
        try {
        	VMControlVersion version = vmcontrol.getVMControlVersion();
        	// The raw-property path returns immediately; other versions fall through to the shared
        	// return below.
        	if (version == VMControlVersion.V2301 || version == VMControlVersion.V231X) {
        		List<DirectorResource> disks = storageFinder.getStorageVolumes(vsId,true);
        		for (DirectorResource disk : disks) {
        			if (disk != null) {
        				Properties storageProps = disk.getProperties();
        				Object numberOfBlocks = storageProps.get("NumberOfBlocks");
        				Object blockSize = storageProps.get("BlockSize");
        				Storage storage = new Storage();
        				storage.setName(disk.getName());
        				storage.setCloudId(disk.getId());
        				// Properties whose text is "null" leave the size unset. Otherwise bytes
        				// are divided by 2^20: 2097152 blocks of 512 bytes give 1073741824 bytes,
        				// stored as 1024.
        				if (!numberOfBlocks.toString().equalsIgnoreCase("null") && !blockSize.toString().equalsIgnoreCase("null")) {
        					float diskUsage = Float.parseFloat(numberOfBlocks.toString())* Float.parseFloat(blockSize.toString());
        					BigDecimal usage = new BigDecimal(diskUsage / Math.pow(2, 20));
        					storage.setSize(usage.intValue());
        				}
        				storageList.add(storage);
        			}
        		}
        		return storageList;
        	}else{
		        // A null hypervisor type is resolved from the virtual server itself before volumes
		        // are listed.
		        if (hypervisorType == null) {
			        VirtualServerHypervisorFinder hypervisorFinder = new VirtualServerHypervisorFinder(this);
				        if (hypervisorFinder != null) {
					        hypervisorType = hypervisorFinder.getHypervisor(vsId);
				        }
		        }
		
			List<Storage> storageVoluems = storageFinder.getAllStorageVolumes(vsId, hypervisorType);
			if (storageVoluems != null) {
				storageList.addAll(storageVoluems);
			}
        	}
        }catch (ConnectionFailureException e) {
        	throw new CouldNotConnectToCloudException(e);
        }catch (ParserException e) {
        	throw new CloudException(e, MESSAGES, "exception.get.storages.parse", new Object[] {e });
        }        
		return storageList;
	}

	/**
	 * Adds a disk to an existing virtual server and returns an id built as name_millis_size, for
	 * example disk1_<currentTimeMillis>_20. Returns null when the architecture is neither x86 nor
	 * Power or no pool is large enough; non-200 replies are followed through their job until it
	 * finishes, times out or fails.
	 */
	public String attachStorage(String vsId, Storage storageToAttach) {
    	Log.getInstance().info(MESSAGES.getString("log.info.attach.storage", new Object[] { vsId}));
    	
    	Properties properties = new Properties();
    	com.ibm.cfs.core.resources.VirtualServer vs = getVirtualServer(vsId);
    	CustomizationPropertyList propList = null;
    	try {
			propList = vmcontrol.getExistingVirtualServerCustomization(vsId);
		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		} catch (ParserException e) {
			throw new CloudException(e, MESSAGES, "exception.checking.vs.attachstorage", new Object[] { e });
		}
    	
    	
        // x86 servers take the pool from the disklocationandsize table, whose available-size
        // column is AVAISIZE_INDEX_IN_CUSTOMPROPERTIES, and are always requested as a virtio hard
        // disk on kvm.
        if (Architecture.x86.equals(vs.getArchitecture())) {
        	CustomizationProperty diskLocationAndSizeProp = null;
			diskLocationAndSizeProp = propList.getCustomizationPropertyByName(ADDDISK_LOCATION_AND_SIZE);
			/*need lookup the poolID by size offered
			 */
			String poolID = this.getAvailablePoolBySize(storageToAttach.getSize(),
					VMControlCloud.AVAISIZE_INDEX_IN_CUSTOMPROPERTIES, diskLocationAndSizeProp);
			// No pool with enough space means nothing is sent and null is returned.
			if (poolID == null) {
				return null;
			}
			properties.put("diskname", storageToAttach.getName());
			properties.put("disksize", Integer.toString(storageToAttach.getSize()));
			properties.put("adddisklocation", new StringBuilder(ADDDISK_LOCATION_AND_SIZE).append("[").append(poolID).append("]").toString());
			properties.put("virtualdiskemulation", "Hard Disk");
			properties.put("virtualbustype", "virtio");
			properties.put("hypervisor", "kvm");
		}else if(Architecture.Power.equals(vs.getArchitecture())) {
			// Before 2.4.2.x, Power servers only receive a disk name and size and no pool choice.
			if (this.isVmcBeforeV242x()) {
				properties.put("virtualDiskName", storageToAttach.getName());
				properties.put("virtualDiskSize", Integer.toString(storageToAttach.getSize()));
			} else {
				// In the Power pool tables the available size sits in column 3.
				int diskSizeIndex = 3;
				String storageConnection = null;
				CustomizationProperty storagePools = null;
				// With no type requested the disk follows the server's existing disks: NPIV when
				// any assigned disk is NPIV, VSCSI otherwise; the Storage argument is updated with
				// that type.
				if (storageToAttach.getType() == null) {
					CustomizationProperty assigneddisks = propList.getCustomizationPropertyByName(ASSIGNED_DISKS);
					if (this.checkIfNpiv(assigneddisks)) {
						storageToAttach.setType("NPIV");
					}else{
						storageToAttach.setType("VSCSI");
					}
				}
				// Type names are matched case-insensitively.
				if ("NPIV".equalsIgnoreCase(storageToAttach.getType()) ) {
					storagePools = propList.getCustomizationPropertyByName(ADDDISK_NPIV_STORAGE_POOLS);
					storageConnection = ADDDISK_NPIV_STORAGE_POOLS;
				} else if ("VSCSI".equalsIgnoreCase(storageToAttach.getType())) {
					/*check for both arrays: storage pools and pool storages
					 */
	        		storagePools = propList.getCustomizationPropertyByName(ADDDISK_VSCSI_STORAGE_POOLS);
	        		// VSCSI servers may expose pools under either storagepools or poolstorages;
	        		// both are sent with the storagepools prefix in adddisklocation.
	        		if (storagePools == null ) {
	        			storagePools = propList.getCustomizationPropertyByName(ADDDISK_VSCSI_POOL_STORAGES);
	        		}
	                storageConnection = ADDDISK_VSCSI_STORAGE_POOLS;
				}
				// A type other than NPIV or VSCSI leaves storagePools null, so the lookup returns
				// null and so does this method.
				String poolID = this.getAvailablePoolBySize(storageToAttach.getSize(), diskSizeIndex, storagePools);
				if (poolID == null) {
					return null;
				}
				properties.put("diskname", storageToAttach.getName());
				properties.put("disksize", Integer.toString(storageToAttach.getSize()));
				properties.put("adddisklocation", new StringBuilder(String.valueOf(storageConnection)).append("[").append(poolID).append("]").toString());
			}
        }else{
        	Log.getInstance().warning("Error:Invalid architecture!");
        	return null;
        }

    	
        // Sent for every architecture alongside the disk properties.
        properties.put("storage", "storage");
        Response response = vmcontrol.updateVirtualServer(vsId, properties);
        validateResponse(response);
        
        // Status 200 means the change finished within the request, so no job is followed.
        if (response.getStatus() == 200) {
        	return storageToAttach.getName() + "_" + Long.toString(System.currentTimeMillis()) + "_" + storageToAttach.getSize();
        }else {
        	String updateJobUri = response.getLocation();
        	// Without a Location header the attach is logged as a warning and treated as done.
        	if (updateJobUri == null) {
        		Log.getInstance().warning(MESSAGES.getDetailedMessage(
                        "log.warning.no.loacation.header",
                        new Object[] {response, BrandingInfo.getInstance()
                                .getVMControlName()}
                ));
        		return storageToAttach.getName() + "_"
                        + Long.toString(System.currentTimeMillis()) + "_"
                        + storageToAttach.getSize();
        	}
        	// The job URI ends with jobs/<jobId>/activations/<activationId>; for
        	// /jobs/123/activations/456 the tokens give activationId 456 and jobId 123.
        	String[] tokens = updateJobUri.split("/");

            String activationId = tokens[tokens.length - 1]; //last section contains activationId
            String jobId = tokens[tokens.length - 3]; //3rd to last contains jobId
            
            DirectorClientUtils utils = new DirectorClientUtils(director);
            JobActivation updateActivationResults;        	
            
        	try {
				Properties deploymentProps = ConfigFileManager.getInstance()
				        .deploymentConfig();
				// The timeout comes from the deployment config, with
				// ATTACH_STORAGE_TIMEOUT_DEFAULT used when missing and, after a warning, when not
				// an integer.
				String attachDiskTimeoutString = deploymentProps.getProperty(ATTACH_STORAGE_TIMEOUT_PROPERTY,
				        String.valueOf(ATTACH_STORAGE_TIMEOUT_DEFAULT)).trim();
				int attachDiskTimeout = ATTACH_STORAGE_TIMEOUT_DEFAULT;
				try {                	
				    attachDiskTimeout = Integer.parseInt(attachDiskTimeoutString);
				} catch (NumberFormatException e) {
				    Log.getInstance().warning(
				            MESSAGES.getString("log.warning.attach.storage.timeout.property.parse.error"));
				}
        		// Blocks the caller until the activation completes or the timeout passes.
        		updateActivationResults = utils.waitForJobActivationCompletion(jobId, activationId, attachDiskTimeout, ATTACH_STORAGE_INTERVAL); 
        	}catch (ConnectionFailureException e) {
				throw new CouldNotConnectToCloudException(e);
			} catch (ParserException e) {
				throw new CloudException(e, MESSAGES, "exception.checking.vs.attachstorage", new Object[] { e });
			}        	
        	
        	// A TimedOut activation is logged with its converted results and reported as a
        	// CloudException rather than as failure results.
        	if ("TimedOut".equals(updateActivationResults.getStatus())) {
                Converter<JobActivation, Results> converter = new JobActivationConverter();
                Results updateResults = converter.convert(updateActivationResults);
                Log.getInstance()
                        .warning(
                                MESSAGES.getString(
                                        "exception.timeout.attach.storage.warning",
                                        new Object[] {storageToAttach.getName(), vsId}
                                )
                        );

                Log.getInstance().info(updateResults.toString());
                throw new CloudException(
                        MESSAGES,
                        "exception.timeout.attach.storage.warning",
                        new Object[] {storageToAttach.getName(), vsId}
                );
            }

            Converter<JobActivation, Results> converter = new JobActivationConverter();
            Results updateResults = converter.convert(updateActivationResults);
            // Any other unsuccessful outcome throws CloudOperationFailedException carrying the job
            // results.
            if (updateResults.success()) {
                Log.getInstance()
                        .info(MESSAGES.getString("log.info.successfully.attachstorage.vs"));
                return storageToAttach.getName() + "_"
                        + Long.toString(System.currentTimeMillis()) + "_"
                        + storageToAttach.getSize();
            } else {
                 throw new CloudOperationFailedException(updateResults);
            }
        }
	}
	
	/**
	 * Chooses the table option with the largest available size that still fits the request. An
	 * option qualifies when its size column is typed long, its id is not default, and its value
	 * shifted left by 10 (times 1024) exceeds the requested size. Returns null for a missing or
	 * non-table property or when nothing qualifies.
	 */
	private String getAvailablePoolBySize(int attacheDiskSize, int diskSizeIndex, CustomizationProperty storagePools) {
		String poolID = null;
		
		if (storagePools == null || !storagePools.getType().equals("table")) {
			return poolID;
		}
		CustomizationPropertyOption selectedOption = null;
		String type = null;
		String value = null;
		int tmpValue = 0;
		List<CustomizationPropertyOption> storagePoolsOptions = storagePools.getOptions();
		for (CustomizationPropertyOption option : storagePoolsOptions) {
			if (option != null) {
				value =option.getProperties().get(diskSizeIndex).getValue();
				type = option.getProperties().get(diskSizeIndex).getType();
				poolID = option.getId();
				// Example for a request of 8000: values 5, 20 and 12 give 5120, 20480 and 12288; 5
				// fails the size test, 20 is picked, and 12 loses because 20 is already larger.
				if (type.equalsIgnoreCase("long") && !poolID.equalsIgnoreCase("default")
						&& ((tmpValue < Integer.parseInt(value)) && ((Integer.parseInt(value) << 10) > attacheDiskSize))) {
					selectedOption = option;
					tmpValue = Integer.parseInt(value);
				}
			}
		}
		// poolID holds the last option's id after the loop, so it is reset and only the selected
		// option's id is returned.
		poolID = null;
		if (selectedOption != null) {
			poolID = selectedOption.getId();
		} 
		return poolID;
	}
	
	/**
	 * True when the property is a table and column 4 of any option contains NPIV; a missing or
	 * non-table property means not NPIV.
	 */
	private boolean checkIfNpiv(CustomizationProperty assigneddisks) {
		if (assigneddisks == null || !assigneddisks.getType().equals("table")) {
			return false;
		}
	 
		String value = null;
		int diskTypeIndex = 4;
				
		List<CustomizationPropertyOption> assigneddisksOptions = assigneddisks.getOptions();
		for (CustomizationPropertyOption option : assigneddisksOptions) {
			if (option != null) {
				value = option.getProperties().get(diskTypeIndex).getValue();
				if (value != null && value.contains("NPIV")) 
						return true;
			}
		}
		return false;
	}

	/**
	 * Does nothing; callers get no error for a detach request.
	 */
	public void detachStorage(String vsId, String storageId, boolean detachOnly) {
		//not support in VMC cloud 
	}
 
    /**
     * Submits a deployment of the definition's image onto its target and returns the new
     * workload's numeric OID from the Location header. The marshalled body is only written to the
     * fine log; the request itself carries the customization built below.
     */
    public String deployImage(Deployment workload) {
        DeploymentDefinition deployment = workload.getDeploymentDefinition();

        String requestBody = null;
        // From 2.4.2.x the whole Deployment is marshalled; earlier versions marshal only its
        // definition. Marshalling errors abort before anything is sent.
        if (!isVmcBeforeV242x()) {
            Marshaller<Deployment> marshaller = new DeploymentMarshaller();
            try {
                requestBody = marshaller.marshal(workload);
            } catch (MarshallerException e) {
                throw new CloudException(e, MESSAGES, "exception.marshalling.deployment.info");
            }
        } else {
            Marshaller<DeploymentDefinition> marshaller = new DeploymentDefinitionMarshaller();
            try {
                requestBody = marshaller.marshal(deployment);
            } catch (MarshallerException e) {
                throw new CloudException(e, MESSAGES, "exception.marshalling.deployment.info");
            }
        }
        MultivaluedProperties customization = new MultivaluedProperties();

        for (DeploymentProperty deploymentProperty : deployment.getDeploymentProperties()) {
            // Properties flagged as not needed in the cloud are never sent.
            if (deploymentProperty.isNeededInCloud() == false) {
                continue;
            }
            // memminvu is rewritten in place with a unit prefix, so 2048 becomes
            // [MB]=vmemsize:2048; the deployment's own property keeps the prefixed value
            // afterwards.
            if ("memminvu".equals(deploymentProperty.getName())) {
                String value = deploymentProperty.getValuesString();
                value = new StringBuilder("[MB]=vmemsize:").append(value)
                        .toString();
                deploymentProperty.setValue(value);
            }
            List<String> values = deploymentProperty.getValues();
            // Each non-null value that is neither empty nor {} is added under the property name,
            // so multi-valued properties send several entries.
            for (String value : values) {
                if (value != null && !value.equals("") && !value.equals("{}"))
                    customization.put(deploymentProperty.getName(), value);
            }
        }

        // The image cloud id, target id and workload name travel as separate arguments beside the
        // customization.
        Response response = vmcontrol.deployVirtualAppliance(
                deployment.getImage()
                        .getCloudId(),
                deployment.getTarget()
                        .getId(),
                workload.getName(),
                customization
        );
        Log.getInstance()
                .info(MESSAGES.getString(
                        "log.info.deployment.request.for",
                        new Object[] {deployment.getImage()
                                .getName()}
                ));
        Log.getInstance()
                .fine(new StringBuilder("Deployment request sent to Cloud:\n")
                                .append(requestBody)
                                .toString()
                );

        // Validated after logging, so the request is logged even when the server rejects it.
        validateResponse(response);

        return extractOID(response);
    }

    /**
     * Converts the whole workload list and keeps only deployments with a name, tagging each with
     * this cloud's info; an unsuccessful listing throws.
     */
    public List<Deployment> getDeployments() {
        WorkloadList workloads;
        try {
            workloads = vmcontrol.getWorkloads();
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.workloads");
        }
        validateResponse(workloads.getResponse());
        Converter<RESTResourceList<Workload>, List<Deployment>> converter = new WorkloadListConverter();
        List<Deployment> deployments = converter.convert(workloads);
        List<Deployment> newDeployments = new ArrayList<Deployment>();
        for (Deployment deployment : deployments) {
            // Unnamed deployments are dropped rather than returned with a null name.
            if (deployment.getName() != null) {
                deployment.setCloudInfo(getCloudInfo());
                newDeployments.add(deployment);
            }
        }
        return newDeployments;
    }

    /**
     * Converts one workload without progress, virtual servers or cloud info; the state-changing
     * methods use it as a lighter existence and state check. Returns null when the workload is not
     * found or converts without a name.
     */
    public Deployment getSimpleDeployment(String id) {
        Workload workload;
        try {
            workload = vmcontrol.getWorkload(id);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.workload");
        }
        if (!wasResourceFound(workload.getResponse()))
            return null;
        Converter<Workload, Deployment> workloadConverter = new WorkloadConverter();
        Deployment deployment = workloadConverter.convert(workload);
        if (deployment.getName() == null) {
            return null;
        }
        return deployment;
    }

    /**
     * Full form of getSimpleDeployment: adds cloud info, progress logs, hypervisor, architecture,
     * the first virtual server and that server's capabilities.
     */
    public Deployment getDeployment(String id) {
        Workload workload;
        try {
            workload = vmcontrol.getWorkload(id);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.workload");
        }
        if (!wasResourceFound(workload.getResponse())) {
            return null;
        }
        Converter<Workload, Deployment> workloadConverter = new WorkloadConverter();
        Deployment deployment = workloadConverter.convert(workload);
        if (deployment.getName() == null) {
            return null;
        }
        deployment.setCloudInfo(getCloudInfo());

        //get progress
        ProgressFinder progressFinder = new ProgressFinder(this, deployment);
        // Progress is stored as deployment logs before the server lookup, so it is present even
        // when the server lookup ends early.
        String progress = progressFinder.getProgress(id);
        deployment.setDeploymentLogs(progress);

        VirtualServersFinder virtualSeversFinder = new DefaultVirtualServersFinder(vmcontrol);
        List<String> workloadVSs = virtualSeversFinder.getVirtualServers(id);
        // A workload without virtual servers is returned with only its progress and cloud info.
        if (workloadVSs.isEmpty()) {
            return deployment;
        }
        // Only the first listed virtual server is attached to the deployment.
        String workloadVS = workloadVSs.get(0);

        com.ibm.cfs.core.resources.VirtualServer virtualServer = new com.ibm.cfs.core.resources.VirtualServer();
        // A BadCloudRequestException from the lookup yields a server object with state UNKNOWN and
        // the workload's server id, so the deployment still lists a server.
        try {
            virtualServer = getVirtualServer(workloadVS);
        } catch (BadCloudRequestException e) {
        	Log.getInstance().fine("Exception caught getting cloud virtual server, setting virtual server state = UNKNOWN");
        	virtualServer.setState(com.ibm.cfs.core.resources.VirtualServer.State.UNKNOWN);
        	virtualServer.setCloudId(workloadVS);
        }
        // When the server no longer exists, removeVirtualServers is called for the workload and
        // the deployment is returned without a server.
        if (virtualServer == null) {
            virtualSeversFinder.removeVirtualServers(id);
            return deployment;
        }
        // The UNKNOWN server built above keeps its cloud id, so the hypervisor lookup still runs
        // for it.
        if (virtualServer.getCloudId() != null) {
            HypervisorFinder vsHypervisorFinder = new VirtualServerHypervisorFinder(this);
            String hypervisor = vsHypervisorFinder.getHypervisor(virtualServer.getCloudId());
            deployment.setHypervisor(hypervisor);
        }
        ArchitectureFinder architectureFinder = new DeploymentArchitectureFinder();
        deployment.setArchitecture(architectureFinder.getArchitecture(deployment));

        deployment.addVirtualServer(virtualServer);
        // Capabilities depend on the hypervisor and state already set on the deployment, so this
        // call comes last.
        setVirtualServerCapabilities(deployment, virtualServer, workload);
        return deployment;
    }

    /**
     * Recomputes the virtual server's capabilities from hypervisor, deployment state, storage type
     * and server version. CAPTURE, RESIZE, POWER_MANAGEMENT and SUSPEND_CAPABLE start disabled,
     * each hypervisor branch enables what applies, and the pin and backup-limit checks at the end
     * can override the result.
     */
    @SuppressWarnings("boxing")
    private void setVirtualServerCapabilities(
            Deployment deployment,
            com.ibm.cfs.core.resources.VirtualServer virtualServer, Workload workload
    ) {
    	virtualServer.disableCapability(Capability.CAPTURE);
    	virtualServer.disableCapability(Capability.RESIZE);
    	virtualServer.disableCapability(Capability.POWER_MANAGEMENT);
    	virtualServer.disableCapability(Capability.SUSPEND_CAPABLE);
        boolean isWorkloadSSP = false;
        SharedStoragePoolFinder sspFinder = new SharedStoragePoolFinder(vmcontrol, director);
        // Shared-storage-pool detection is only tried from 2.4.2.x on; earlier clients are treated
        // as not SSP.
        if (!isVmcBeforeV242x() && sspFinder.isVirtualServerStorageTypeSSP(virtualServer.getCloudId())) {
            isWorkloadSSP = true;
        }

    	// KVM: a STOPPED deployment can be captured, resized, powered and backed up, plus disk
    	// creation when not on a shared pool; an OK one only gets power management and loses
    	// backup.
    	if (Hypervisor.KVM.name().equals(deployment.getHypervisor())) {
            if (State.STOPPED.equals(deployment.getState())) {
                virtualServer.enableCapability(Capability.CAPTURE);
                virtualServer.enableCapability(Capability.RESIZE);
                virtualServer.enableCapability(Capability.POWER_MANAGEMENT);
                virtualServer.enableCapability(Capability.BACKUP);
                //disable createdisk capability for SSP storage type KVM instance, and enable it for SAN/NAS storage type KVM instamce.
                if (!isWorkloadSSP) {
                    virtualServer.enableCapability(Capability.CREATE_DISK);
                }
            } else if (State.OK.equals(deployment.getState())) {
                virtualServer.enableCapability(Capability.POWER_MANAGEMENT);
                virtualServer.disableCapability(Capability.BACKUP);
            }
            if (!isWorkloadSSP && deployment.isSuspendCapable() && isVMCSupportSuspend(vmcontrol.getVMControlVersion().toString())) {
                if (State.SUSPENDED.equals(deployment.getState())
                        || State.OK.equals(deployment.getState())) {
                    virtualServer.enableCapability(Capability.SUSPEND_CAPABLE);
                }
            }
            // A workload with no originating appliance URI cannot be backed up.
            if (workload.getVirtualApplianceUri() == null) {
                virtualServer.disableCapability(Capability.BACKUP);
            }
            virtualServer.setArchitecture(Architecture.x86);
        } else if (Hypervisor.PowerVM.name()
                .equals(deployment.getHypervisor())) {
            // PowerVM: capture and backup depend on whether the workload is SCS-provisioned, and
            // an unknown answer is treated as not SCS.
            ProvisioningTypeFinder provisioningTypeFinder = new ProvisioningTypeFinder(vmcontrol);
            Boolean isSCSStorage = provisioningTypeFinder.isSCSStorage(workload);
            if (isSCSStorage == null) {
                isSCSStorage = false;
            }

            if (Boolean.TRUE.equals(isSCSStorage)) {
                SnapshotPrerequisites prereqs = new VMControlCapturePrereqs(this);
                if ((null != getVMControlInstalledVersion()) && (!isOlderThan2411(getVMControlInstalledVersion()))) {
                    if (deployment.isRunning()) {
                        virtualServer.disableCapability(Capability.CAPTURE);
                        virtualServer.enableCapability(Capability.BACKUP);
                    } else {
                        virtualServer.enableCapability(Capability.CAPTURE);
                        virtualServer.enableCapability(Capability.BACKUP);
                    }
                } else {
                    // On older servers capture depends on the prerequisites: when complete only
                    // non-running workloads can be captured, otherwise only running ones.
                    if (prereqs.areComplete(deployment)) {
                        if (deployment.isRunning()) {
                            virtualServer.disableCapability(Capability.CAPTURE);
                        } else {
                            virtualServer.enableCapability(Capability.CAPTURE);
                        }
                    } else {
                        if (deployment.isRunning()) {
                            virtualServer.enableCapability(Capability.CAPTURE);
                        } else {
                            virtualServer.disableCapability(Capability.CAPTURE);
                        }
                    }
                }
            } else {
                // Non-SCS workloads always allow capture.
                virtualServer.enableCapability(Capability.CAPTURE);
            }
            // Resize is allowed while OK, and while STOPPED only from 2.4.2.x on; power management
            // is allowed in both states.
            if (State.OK.equals(deployment.getState())) {
                virtualServer.enableCapability(Capability.RESIZE);
                virtualServer.enableCapability(Capability.POWER_MANAGEMENT);
            } else if (State.STOPPED.equals(deployment.getState())) {
                virtualServer.enableCapability(Capability.POWER_MANAGEMENT);
                if (!isVmcBeforeV242x()) {
                    virtualServer.enableCapability(Capability.RESIZE);
                }
            }
            if (!isWorkloadSSP 
                    && deployment.isSuspendCapable()
                    && isVMCSupportSuspend(vmcontrol.getVMControlVersion().toString())) {
                if (State.SUSPENDED.equals(deployment.getState())
                        || State.OK.equals(deployment.getState())) {
                    virtualServer.enableCapability(Capability.SUSPEND_CAPABLE);
                }
            }
            if (!Boolean.TRUE.equals(isSCSStorage)
                    || (null != getVMControlInstalledVersion())
                    && (isOlderThan2411(getVMControlInstalledVersion()))) {
                SnapshotPrerequisites prereqBackup = new VMControlCapturePrereqs(this);
                if (prereqBackup.areComplete(deployment)) {
                    if (State.STOPPED.equals(deployment.getState())) {
                        virtualServer.enableCapability(Capability.BACKUP);
                    } else {
                        virtualServer.enableCapability(Capability.BACKUP);
                    }
                } else {
                    if (State.STOPPED.equals(deployment.getState())) {
                        virtualServer.disableCapability(Capability.BACKUP);
                    } else {
                        virtualServer.enableCapability(Capability.BACKUP);
                    }
                }
            }
            if ((null != getVMControlInstalledVersion()) && (isOlderThan2411(getVMControlInstalledVersion()))) {
                SnapshotPrerequisites prereqBackup = new VMControlCapturePrereqs(this);
                if (prereqBackup.areComplete(deployment)) {
                    if (State.STOPPED.equals(deployment.getState())) {
                        virtualServer.enableCapability(Capability.BACKUP);
                    } else {
                        virtualServer.enableCapability(Capability.BACKUP);
                    }
                } else {
                    if (State.STOPPED.equals(deployment.getState())) {
                        virtualServer.disableCapability(Capability.BACKUP);
                    } else {
                        virtualServer.enableCapability(Capability.BACKUP);
                    }
                }
            }
            //enable createdisk capability when workload encapsulated is true;and the storage type is NAS/SAN
            if (!isWorkloadSSP) {
                // Disk creation on PowerVM requires non-SSP storage and an Encapsulated
                // virtualization property of true, which getVirtualServer adds from
                // VirtualServerEncapsulatedFinder.
                if (!virtualServer.getVirtualizationProperties().isEmpty() && virtualServer
                        .getVirtualizationProperties()
                        .get(com.ibm.cfs.core.resources.VirtualServer.EncapsulatedPropertyName) != null && virtualServer
                        .getVirtualizationProperties()
                        .get(com.ibm.cfs.core.resources.VirtualServer.EncapsulatedPropertyName)
                        .equalsIgnoreCase("true")) {
                    virtualServer.enableCapability(Capability.CREATE_DISK);
                }
            }

            // As for KVM, no originating appliance URI means no backup, whatever was enabled
            // above.
            if (workload.getVirtualApplianceUri() == null) {
                virtualServer.disableCapability(Capability.BACKUP);
            }
            virtualServer.setArchitecture(Architecture.Power);
        } else if (Hypervisor.UNKNOWN.name()
                .equals(deployment.getHypervisor())) {
            // Unknown hypervisors only get an architecture; every capability disabled at the start
            // stays disabled.
            virtualServer.setArchitecture(Architecture.unknown);
        }
        
        // From V242X on, pin and unpin follow pool resilience: both off for non-resilient pools,
        // otherwise narrowed to one by the Pinned property.
        if (isNewOrEqualVersion(vmcontrol.getVMControlVersion().toString(), VMControlVersion.V242X.toString())) {
            if (isDeploymentSystemPoolResilience(deployment.getCloudId())) {
                virtualServer.enableCapability(Capability.PIN);
                virtualServer.enableCapability(Capability.UNPIN);
                setVirtualServerPinOrUnpin(virtualServer);
            } else {
                virtualServer.disableCapability(Capability.PIN);
                virtualServer.disableCapability(Capability.UNPIN);
            }            
        }
        
        // Runs last so a backup limit of 0 in the deployment config disables BACKUP whatever the
        // branches above decided.
        int maxLimit = getNumericProperty(
                ConfigFileManager.getInstance()
                        .deploymentConfig(),
                BACKUP_LIMIT_PROPERTY,
                BACKUP_LIMIT_DEFAULT
        );
        if (maxLimit == 0) {
            virtualServer.disableCapability(Capability.BACKUP);
        }
    }


    /**
     * Vendorinfo.Pinned of No, in any case, offers PIN only; any other value offers UNPIN only; an
     * empty property map or missing value offers neither.
     */
    private void setVirtualServerPinOrUnpin(com.ibm.cfs.core.resources.VirtualServer virtualServer) {
        if (!virtualServer.getVirtualizationProperties().isEmpty() && virtualServer
                .getVirtualizationProperties()
                .get("Vendorinfo.Pinned") != null) {
            if (virtualServer.getVirtualizationProperties()
                    .get("Vendorinfo.Pinned")
                    .equalsIgnoreCase("No")) {
                virtualServer.enableCapability(Capability.PIN);
                virtualServer.disableCapability(Capability.UNPIN);
            } else {
                virtualServer.enableCapability(Capability.UNPIN);
                virtualServer.disableCapability(Capability.PIN);
            }
        } else {
            virtualServer.disableCapability(Capability.PIN);
            virtualServer.disableCapability(Capability.UNPIN);
        }
    }

    /**
     * Reads an integer property, using defaultValue when it is absent and, after a warning, when
     * its trimmed text is not an integer.
     */
    private int getNumericProperty(
            Properties properties,
            String propertyName,
            int defaultValue
    ) {
        String limitString = properties.getProperty(propertyName, String.valueOf(defaultValue))
                .trim();
        int limit = defaultValue;
        try {
            limit = Integer.parseInt(limitString);
        } catch (NumberFormatException e) {
            Log.getInstance()
                    .warning(MESSAGES.getDetailedMessage(
                            "log.warning.numeric.property.parse.error",
                            new Object[] {propertyName}
                    ));
        }
        return limit;
    }

    /**
     * Uses the workload-started event's generated date as the execution end; returns null when
     * there is no such event or it has no date.
     */
    public DeploymentTimestamps getDeploymentTimestamps(String deploymentId) {

        DirectorClientEventUtils directorUtils = new DirectorClientEventUtils(director);

        Event event = null;
        try {
            event = directorUtils.findWorkloadStartedEvent(deploymentId);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.workload.event");
        }

        if (event != null && event.getGeneratedDate() != null) {
            DeploymentTimestamps timestamps = new DeploymentTimestamps();
            timestamps.setExecutionEnd(new Date(event.getGeneratedDate()));
            return timestamps;
        }

        return null;
    }

    /**
     * Throws CouldNotConnectToCloudException for a null response and a logged
     * BadCloudRequestException with status and entity for any unsuccessful one; returns normally
     * otherwise.
     */
    private void validateResponse(Response response) {

        if (null == response) {
            throw new CouldNotConnectToCloudException();
        }

        if (!response.isSuccessful()) {
            BadCloudRequestException badCloudRequestException = new BadCloudRequestException(
                    response.getStatus(),
                    response.getEntity()
            );
            Log.getInstance()
                    .severe(badCloudRequestException.getLocalizedMessage());
            throw badCloudRequestException;
        }
    }

    /**
     * Determines based on the response if a Cloud resource was found. This is
     * not to be used for resources that should always exist.
     *
     * @param response the response returned from the cloud.
     * @return <code>true</code> if the resource was found, <code>false</code>
     * otherwise.
     * @throws CloudException if the response is unsuccessful.
     */
    private boolean wasResourceFound(Response response) {

        if (null == response) {
            throw new CouldNotConnectToCloudException();
        }

        // Not found is the only unsuccessful case that returns rather than throws.
        if (response.isNotFound()) {
            return false;
        }

        if (!response.isSuccessful()) {
            Log.getInstance()
                    .fine(String.format(
                            "Cloud response was unsuccessful [%s, %s]",
                            response.getStatus(),
                            response.getEntity()
                    ));
            throw new BadCloudRequestException(response.getStatus(), response.getEntity());
        }

        return true;
    }


    /**
     * Reports connection state without throwing for remote failures. Inactive clouds are
     * NOT_CONFIGURED, connection failures UNREACHABLE and parse errors ERROR; then a version
     * mismatch adds an ERROR key, and the appliance listing status gives OFFLINE for 401 or a null
     * response and ERROR for 500, 503 or anything else. Only a state still OK at the end gets
     * cloud.status.ok.
     */
    public PingResults ping() {
        LocalizablePingResults results = new LocalizablePingResults(MESSAGES);

        if (!isActive()) {
            results.setCloudState(CloudState.NOT_CONFIGURED);
            results.setCloudStatusKey("cloud.status.error.not.active");
            return results;
        }

        results.setCloudState(CloudState.OK);

        RestCompatibilities compatibilities = null;
        RESTResourceList<VirtualAppliance> virtualAppliances = null;
        // Both requests run before either result is checked, so a failure in either ends the ping
        // in these catches.
        try {
            compatibilities = director.getRestCompatibilities();
            virtualAppliances = vmcontrol.getVirtualAppliances();
        } catch (ConnectionFailureException e) {
            results.setCloudState(CloudState.UNREACHABLE);
            // A connection failure without a message is reported with the fixed connection.failure
            // text.
            String message = (e.getMessage() == null) ? "connection.failure" : e.getMessage();
            results.setCloudStatusKey("cloud.status.error.connecting", message);
            return results;
        } catch (ParserException e) {
            Log.getInstance()
                    .severe(MESSAGES.getDetailedMessage(
                            "cloud.status.error.incompatibility",
                            new Object[] {
                                    e.getMessage(),
                                    BrandingInfo.getInstance()
                                            .getVMControlName()}
                    ));
            results.setCloudState(CloudState.ERROR);
            results.setCloudStatusKey(
                    "cloud.status.error.incompatibility", e.getMessage(), BrandingInfo.getInstance()
                            .getVMControlName()
            );
            return results;
        }

        // A missing compatibility resource skips the version check entirely rather than failing
        // the ping.
        if (!compatibilities.getResponse()
                .isNotFound()) {
            Compatibility vmcontrolCompatibilities = compatibilities.find(CLOUD_TYPE);
            if (vmcontrolCompatibilities == null) {
                results.setCloudState(CloudState.ERROR);
                results.addCloudStatusKey(
                        "compatiblity.error.vmcontrol",
                        BrandingInfo.getInstance()
                                .getVMControlName()
                );
            } else {
                String clientVersion = vmcontrol.getVMControlVersion()
                        .toString();
                String serverVersion = vmcontrolCompatibilities.getInstalledVersion();

                // Compares the client's version string with the installed version reported by the
                // server.
                boolean compatible = CompatibilityChecker.compatible(clientVersion, serverVersion);
                if (!compatible) {
                    results.setCloudState(CloudState.ERROR);
                    results.addCloudStatusKey(
                            "compatiblity.error.version",
                            PRODUCT.getShortname(),
                            clientVersion,
                            serverVersion,
                            BrandingInfo.getInstance()
                                    .getVMControlName()
                    );
                }
            }
        }

        // Version errors above only add keys and set ERROR, so the listing status below can still
        // overwrite the state.
        Response response = virtualAppliances.getResponse();
        try {
            validateResponse(response);
        } catch (CloudException e) {
            if (response == null) {
                results.addCloudStatusKey("cloud.status.error.unreachable");
                results.setCloudState(CloudState.OFFLINE);
            } else {
                // Only the status code decides the key here; the entity text is reported only for
                // unrecognised codes.
                if (response.getStatus() == 401) {
                    results.addCloudStatusKey("cloud.status.error.authentication");
                    results.setCloudState(CloudState.OFFLINE);
                } else if (response.getStatus() == 500) {
                    results.addCloudStatusKey("cloud.status.error.ping.error");
                    results.setCloudState(CloudState.ERROR);
                } else if (response.getStatus() == 503) {
                    results.addCloudStatusKey(
                            "cloud.status.error.director.starting",
                            BrandingInfo.getInstance()
                                    .getDirectorName()
                    );
                    results.setCloudState(CloudState.ERROR);
                } else {
                    results.addCloudStatusKey("cloud.status.error.unknown", response.getEntity());
                    results.setCloudState(CloudState.ERROR);
                }
            }
            return results;
        }

        // A state changed to ERROR by the version check keeps its keys and gets no OK key.
        if (results.getCloudState() == CloudState.OK) {
            results.setCloudStatusKey("cloud.status.ok");
        }

        return results;
    }

    /**
     * Does nothing for an unknown workload or one already OK; otherwise powers the workload on and
     * throws on a rejected request.
     */
    public void startDeployment(String deploymentId) {
        Deployment deployment = getSimpleDeployment(deploymentId);
        if (deployment == null) {
            return;
        }
        Log.getInstance()
                .info(MESSAGES.getString(
                        "log.info.starting.deployment",
                        new Object[] {deployment.getName()}
                ));
        // Checking state first avoids sending a power-on to a running workload.
        if (deployment.getState() == State.OK) {
            Log.getInstance()
                    .info(MESSAGES.getString(
                            "log.info.deployment.started",
                            new Object[] {deployment.getName()}
                    ));
            return;
        }
        Response startResponse = vmcontrol.powerOnWorkload(deploymentId);
        validateResponse(startResponse);
    }

    /**
     * Mirror of startDeployment: returns early when the workload is unknown or already STOPPED.
     */
    public void stopDeployment(String deploymentId) {
        Deployment deployment = getSimpleDeployment(deploymentId);
        if (deployment == null) {
            return;
        }
        Log.getInstance()
                .info(MESSAGES.getString(
                        "log.info.stopping.deployment",
                        new Object[] {deployment.getName()}
                ));
        if (deployment.getState() == State.STOPPED) {
            Log.getInstance()
                    .info(MESSAGES.getString(
                            "log.info.deployment.stopped",
                            new Object[] {deployment.getName()}
                    ));
            return;
        }
        Response stopResponse = vmcontrol.powerOffWorkload(deploymentId);
        validateResponse(stopResponse);
    }

    /**
     * Looks the server up first so a missing one is ignored and a STOPPED one is not sent a
     * power-off.
     */
    public void powerOffVirtualServer(String vsId) {
        com.ibm.cfs.core.resources.VirtualServer vs = getVirtualServer(vsId);
        if (vs == null) {
            return;
        }

        Log.getInstance()
                .info(MESSAGES.getString(
                        "log.info.powering.off.vs",
                        new Object[] {vs.getHostname()}
                ));
        if (vs.getState() == com.ibm.cfs.core.resources.VirtualServer.State.STOPPED) {
            Log.getInstance()
                    .info(MESSAGES.getString("log.info.powered.off.vs", new Object[] {vs.getHostname()}));
            return;
        }
        Response pwrOffRsp = vmcontrol.powerOffVirtualServer(vs.getCloudId());
        validateResponse(pwrOffRsp);
    }

    /**
     * Skipped when the server is missing or already RUNNING.
     */
    public void powerOnVirtualServer(String vsId) {
        com.ibm.cfs.core.resources.VirtualServer vs = getVirtualServer(vsId);
        if (vs == null) {
            return;
        }
        Log.getInstance()
                .info(MESSAGES.getString("log.info.powering.on.vs", new Object[] {vs.getHostname()}));
        if (vs.getState() == com.ibm.cfs.core.resources.VirtualServer.State.RUNNING) {
            Log.getInstance()
                    .info(MESSAGES.getString("log.info.powered.on.vs", new Object[] {vs.getHostname()}));
            return;
        }
        Response pwrOnRsp = vmcontrol.powerOnVirtualServer(vs.getCloudId());
        validateResponse(pwrOnRsp);
    }

    /**
     * Sends the server's virtualization properties as an update. x86 servers must be STOPPED and
     * have cpu renamed to cpumin and memminvu unit-prefixed; other architectures must be RUNNING
     * before 2.4.2.x. Non-200 replies with a job URI are waited on and fail with
     * CloudOperationFailedException.
     */
    public void updateVirtualServer(com.ibm.cfs.core.resources.VirtualServer updatedVS) {
        Log.getInstance()
                .info(MESSAGES.getString("log.info.updating.vs", new Object[] {updatedVS.getHostname()}));
        Properties properties = new Properties();
        properties.putAll(updatedVS.getVirtualizationProperties());

        if (updatedVS.getArchitecture()
                .equals(Architecture.x86)) {
            if (!com.ibm.cfs.core.resources.VirtualServer.State.STOPPED.equals(updatedVS.getState())) {
                throw new CloudException(
                        MESSAGES,
                        "exception.update.vs.not.stopped",
                        new Object[] {updatedVS.getName(), updatedVS.getState()}
                );
            }
            // The x86 update names the CPU count cpumin, so a cpu entry is moved under that key.
            if (properties.containsKey("cpu")) {
                String value = (String) properties.get("cpu");
                properties.remove("cpu");
                properties.setProperty("cpumin", value);
            }
            if (properties.containsKey("memminvu")) {
                String value = (String) properties.get("memminvu");
                value = new StringBuilder("[MB]=vmemsize:").append(value)
                        .toString();
                properties.setProperty("memminvu", value);
            }
        } else if (isVmcBeforeV242x() && !com.ibm.cfs.core.resources.VirtualServer.State.RUNNING.equals(updatedVS.getState())) {
            // From 2.4.2.x non-x86 servers may be updated in any state.
            throw new CloudException(
                    MESSAGES,
                    "exception.update.vs.not.running",
                    new Object[] {updatedVS.getName(), updatedVS.getState()}
            );
        }

        // changeperm is added only when the server's current customization offers it.
        if (isChangePermenetExisting(updatedVS)) {
            properties.setProperty("changeperm", "true");
        }

        Response response = vmcontrol.updateVirtualServer(updatedVS.getCloudId(), properties);
        validateResponse(response);

        // Status 200 means the update finished within the request.
        if (response.getStatus() == 200) {
            return;
        }

        String updateJobUri = response.getLocation();
        if (updateJobUri == null) {
            Log.getInstance().warning(MESSAGES.getDetailedMessage(
                    "log.warning.no.loacation.header",
                    new Object[] {response, BrandingInfo.getInstance().getVMControlName()}));
            return; 
        }

        // Same job URI layout as in attachStorage: activation id last, job id third from last.
        String[] tokens = updateJobUri.split("/");
        String activationId = tokens[tokens.length - 1]; //last section contains activationId
        String jobId = tokens[tokens.length - 3]; //3rd to last contains jobId

        DirectorClientUtils utils = new DirectorClientUtils(director);
        JobActivation updateActivationResults;
        Properties deploymentProps = ConfigFileManager.getInstance().deploymentConfig();
        // The resize timeout comes from the deployment config, defaults to 10 and is raised to 10
        // when lower; the job is polled with interval 3.
        int resizeTimeout = getNumericProperty(deploymentProps, RESIZE_DEPLOYMENT_TIMEOUT_PROPERTY, 10);
        if (resizeTimeout < 10) {
        	resizeTimeout = 10;
        }
        try {
            updateActivationResults = utils.waitForJobActivationCompletion(jobId, activationId, resizeTimeout, 3);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.checking.vs.update");
        }

        Converter<JobActivation, Results> converter = new JobActivationConverter();
        Results updateResults = converter.convert(updateActivationResults);
        if (updateResults.success()) {
           Log.getInstance()
                    .info(MESSAGES.getString(
                            "log.info.successfully.updated.vs",
                            new Object[] {updatedVS.getHostname()}
                    ));
        } else {
            throw new CloudOperationFailedException(updateResults);
        }
    }


    /**
     * Renames the server through the director client by sending its current hostname as
     * DisplayName.
     */
    public void updateVirtualServerHostname(com.ibm.cfs.core.resources.VirtualServer updatedVS) {
        Log.getInstance().info(MESSAGES.getString("log.info.updating.vs", new Object[] { 
                updatedVS.getHostname()  }));

        String discardedHostname = updatedVS.getHostname();

        Properties properties = new Properties();
        properties.setProperty("DisplayName", discardedHostname);

        Response response = director.updateVirtualServerHostname(updatedVS.getCloudId(), properties);
        
        validateResponse(response);
    }

    /**
     * Deletes a workload. V2301 clients power off and delete the workload and then its first
     * virtual server, returning null. Other versions return null for an unknown workload or one in
     * FAILED_STATE_ID_IN_2311, otherwise the delete job path, or true when the reply carries
     * DNZEMW489I.
     */
    public String undeploy(String deploymentId) {
        Deployment deployment = getDeployment(deploymentId);
        if (deployment == null) {
            return null;
        }

        Response re;
        // V2301 path: the virtual server is deleted only after the workload delete has been
        // validated.
        if(vmcontrol.getVMControlVersion() == VMControlVersion.V2301) {
        	com.ibm.cfs.core.resources.VirtualServer vs = null;
            if (deployment.hasVirtualServers()) {
                vs = deployment.getVirtualServers()
                        .get(0);
            }
            if (vs != null) {
                try {
                    powerOffVirtualServer(vs.getCloudId());
                } catch (ConnectionFailureException e) {
                    throw new CouldNotConnectToCloudException(e);
                }
            }

            Log.getInstance()
                    .info(MESSAGES.getString(
                            "log.info.deleting.workload",
                            new Object[] {deployment.getName()}
                    ));
            re = vmcontrol.deleteWorkload(deployment.getCloudId());
            validateResponse(re);
            if (vs != null) {
                deleteVirtualServer(vs.getCloudId());
            }
        	return null;
		}else{
			try {
				// A lookup failure here is ignored and the delete goes ahead.
				Workload workload = vmcontrol.getWorkload(deploymentId);
				String workloadStateId = workload.getStateId();
				if(FAILED_STATE_ID_IN_2311.equals(workloadStateId))
					return null;
			} catch (Exception e) {
				//it seems can not find the workload .we will continue to delete it.
			}
        Log.getInstance()
                .info(MESSAGES.getString("log.info.undployment", new Object[] {deployment.getName()}));
        // UNKNOWN workloads use the three-argument delete with both flags false.
        if (deployment.getState() == State.UNKNOWN) {			
			re = vmcontrol.deleteWorkload(deployment.getCloudId(), false, false);
        } else {
        	re = vmcontrol.deleteWorkload(deployment.getCloudId());
        }
			String deleteJobUri = re.getLocation();
			// A 202 with a Location header is rewritten as
			// /jobs/<jobId>/activations/<activationId>, the form getErrorMessageOnDeleteDeployment
			// splits again.
			if (re.getStatus() == 202 && deleteJobUri != null) {
				String[] tokens = deleteJobUri.split("/");
				String activationId = tokens[tokens.length - 1]; //last section contains activationId
				String jobId = tokens[tokens.length - 3]; //3rd to last contains jobId
				deleteJobUri = "/jobs/" + jobId + "/activations/" + activationId;
			}
			// Runs after the rewrite, so DNZEMW489I in a 202 reply replaces any job path with
			// true.
			if (re.getStatus() == 202 && re.getEntity().contains("DNZEMW489I")) {
				deleteJobUri = "true";
			}			

        // Validation comes after reading the reply, so a rejected delete throws instead of
        // returning the path.
        validateResponse(re);

			return deleteJobUri;
		}
	}

    /**
     * Converts one server and post-processes it: rescales the AME factor and adds the Encapsulated
     * property. Returns null when not found.
     */
    public com.ibm.cfs.core.resources.VirtualServer getVirtualServer(String id) throws CloudException {
        VirtualServer virtualServer = null;
        try {
            virtualServer = vmcontrol.getVirtualServer(id);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.vs");
        }
        if (!wasResourceFound(virtualServer.getResponse())) {
            return null;
        }

        Converter<VirtualServer, com.ibm.cfs.core.resources.VirtualServer> converter = new VirtualServerConverter();
        
        com.ibm.cfs.core.resources.VirtualServer vs = converter.convert(virtualServer);
        
        // An AME factor from 100 to 1000 is divided by 100, so 150 becomes 1.5; 0, out-of-range
        // and non-numeric values are left as they are.
        if (vs.getVirtualizationProperties().containsKey(VIRTUALSERVER_MEMORY_AMEFACTOR)) {
			String ameFactor = vs.getVirtualizationProperties().get(VIRTUALSERVER_MEMORY_AMEFACTOR);
			try {
				if (ameFactor != null && !ameFactor.isEmpty()) {
					int ameValue = Integer.parseInt(ameFactor);
					if (ameValue != 0) {
						if (ameValue >= 100 && ameValue <= 1000) {
							vs.getVirtualizationProperties().put(VIRTUALSERVER_MEMORY_AMEFACTOR, String.valueOf(ameValue/100.0));
						}
					}
				}
			} catch (NumberFormatException e) {
				//ignore ame value
			} 
        }
        try {
            // The Encapsulated property is added only when the finder returns a value;
            // setVirtualServerCapabilities reads it for disk creation.
            VirtualServerEncapsulatedFinder finder = new VirtualServerEncapsulatedFinder(director);
            String encapsulatedProperty = finder.getEncapsulated(id);
            if (encapsulatedProperty != null) {
                vs.addVirtualizationProperty(com.ibm.cfs.core.resources.VirtualServer.EncapsulatedPropertyName, encapsulatedProperty);
            }
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } 
        return vs;
    }

    /**
     * Deletes a server through its host id; a server that is already gone is skipped silently.
     */
    private void deleteVirtualServer(String vsId) {
        VirtualServer virtualServer = null;
        try {
            virtualServer = vmcontrol.getVirtualServer(vsId);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.vs");
        }
        if (!wasResourceFound(virtualServer.getResponse()))
            return;
        Log.getInstance()
                .info(MESSAGES.getString(
                        "log.info.deleting.vs",
                        new Object[] {virtualServer.getName()}
                ));

        JobActivation job;
        try {
            // The host id read from the fetched server is passed with the delete, so the fetch
            // must come first.
            job = vmcontrol.deleteVirtualServer(vsId, virtualServer.getHostId(), true);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.vs");
        }
        validateResponse(job.getResponse());
    }

    /**
     * Captures with the default repository, no definition and the default locale.
     */
    public String captureSnapshot(Deployment deployment, String snapshotName,
            String snapshotDescription) throws CloudException {
        return captureSnapshot(deployment, null, null, snapshotName, snapshotDescription, Locale.getDefault());
    }
    
    /**
     * Prepares a deployment for capture and returns true when capture may proceed. Throws
     * SnapshotPrerequisitesException with persistAttempt false for states that block capture, and
     * CloudException when NIM prerequisites cannot be completed.
     */
    @Override
    public boolean doCapturePrerequisite(Deployment deployment, Locale locale) throws CloudException {
    	Log.getInstance().finer("Capture prerequisites are beginning.");
		// Gives vmc.clear.caches a new value before prerequisites are evaluated, and again before
		// the recheck below.
		System.setProperty("vmc.clear.caches", new Object().toString());
		SnapshotPrerequisites prereqs = new VMControlCapturePrereqs(this, locale);  
		Results results = new Results();
		
		// determine the provisioning type
        ProvisioningTypeFinder provisioningTypeFinder = new ProvisioningTypeFinder(vmcontrol);
        Boolean isSCSStorage = provisioningTypeFinder.isSCSStorage(deployment);
        Log.getInstance().finest("Determining provisioning type...");
        // An unknown provisioning type is treated as SCS here, unlike
        // setVirtualServerCapabilities, which treats it as not SCS.
        if (isSCSStorage == null) {
            isSCSStorage = true;
            Log.getInstance().warning(MESSAGES.getString("log.warning.deployment.image.type.unknown",
                                                         new Object[] {deployment.getName()}));
        }
        //when the VMControl version is newer than 2.4.1.1, the completion of prerequisites can be skipped
        if (!isOlderThan2411(getVMControlInstalledVersion()) && Boolean.TRUE.equals(isSCSStorage)) {
            Log.getInstance().fine("When the the VMControl version is newer than 2.4.1.1(including 2.4.1.1), the completion of prerequisites can be skipped");
            if (Hypervisor.PowerVM.name().equals(deployment.getHypervisor()) && deployment.isRunning()) {
                Log.getInstance().fine("Provisioning type is SCS. The appliance is running, an excption will be thrown which will be caught for stopping the vs.");
                results.setSuccess(true);
                SnapshotPrerequisitesException snapshotException = new SnapshotPrerequisitesException(MESSAGES, "info.scs.activation.steps", results);
                snapshotException.setPersistAttempt(false);
                snapshotException.setRepoistoryType("SCS");
                throw snapshotException;
            }
            return true;
        }

        Log.getInstance().finest("Checking snapshot prerequisites...");
        // NIM path: runs only for PowerVM non-SCS deployments whose prerequisites report complete
        // and whose client is not a mock connection.
        if (Hypervisor.PowerVM.name().equals(deployment.getHypervisor()) && Boolean.FALSE.equals(isSCSStorage) && prereqs.areComplete(deployment) && !vmcontrol.isMockConnection()) {
        	//execute prerequisite for nim workload
        	//if the NIM prerequisite is already met, skip completing the prerequisites.
        	if(prereqs.checkNIMPrerequisite(deployment)){
        		// When the NIM prerequisite already holds, only the state check runs.
        		checkVSStateForCapture(deployment, results);
        		return true;
        	}
        	// Otherwise the prerequisites are completed, caches cleared, and a fresh prerequisites
        	// object must confirm completion before capture may go on.
        	results = prereqs.complete(deployment);
            if (!results.success()) {
                Log.getInstance().finest("Prerequisites completed yet " + BrandingInfo.getInstance().getVMControlName() + " does not recognize the capturable, and capture will be canceled.");
                throw new SnapshotPrerequisitesException(results);
            }
            
            System.setProperty("vmc.clear.caches", new Object().toString());
            prereqs = new VMControlCapturePrereqs(this, locale);
            if (!prereqs.areComplete(deployment)) {
                Log.getInstance().finest("Prerequisites are not complete, and capture will be canceled.");
                results.log(MESSAGES.getString("exception.deployment.not.eligible.capture", new Object[]{BrandingInfo.getInstance().getVMControlName()}));
                throw new CloudException(MESSAGES, "exception.deployment.not.eligible.capture", new Object[]{BrandingInfo.getInstance().getVMControlName()});
            }
            
        	checkVSStateForCapture(deployment, results);
        	Log.getInstance().finer("Capture prerequisites are completed.");
        	return true;
        }
        
        // All other deployments only go through the state check.
        checkVSStateForCapture(deployment, results);
        return true;
    }
    
    /**
     * Blocks capture of a PowerVM deployment that is SCS and running, or NIM and not OK, by
     * throwing an exception marked successful and not persisted; other hypervisors always pass.
     * Unknown provisioning again counts as SCS.
     */
    private void checkVSStateForCapture(Deployment deployment, Results results) {
    	ProvisioningTypeFinder provisioningTypeFinder = new ProvisioningTypeFinder(vmcontrol);
    	Boolean isSCSStorage = provisioningTypeFinder.isSCSStorage(deployment);
    	Log.getInstance().finest("Determining provisioning type...");
    	if (isSCSStorage == null) {
            isSCSStorage = true;
            Log.getInstance().warning(MESSAGES.getString("log.warning.deployment.image.type.unknown",
    						new Object[] {deployment.getName()}));
        }
        if (Hypervisor.PowerVM.name().equals(deployment.getHypervisor())) {
            if (Boolean.TRUE.equals(isSCSStorage) && deployment.isRunning()) {
                Log.getInstance().finer("Provisioning type is SCS, and the pre-requisites are complete, but the appliance is running, the capture attempt will be stopped.");
                results.setSuccess(true);
                SnapshotPrerequisitesException snapshotException = new SnapshotPrerequisitesException(MESSAGES, "info.scs.activation.steps", results);
                snapshotException.setPersistAttempt(false);
                throw snapshotException;
            } else if(!Boolean.TRUE.equals(isSCSStorage) && !deployment.getState().equals(Deployment.State.OK)) {
            	 Log.getInstance().finer("Provisioning type is NIM, and the pre-requisites are complete, but the workload is not ok, the capture attempt will be stopped.");
            	 results.setSuccess(true);
                 SnapshotPrerequisitesException snapshotException = new SnapshotPrerequisitesException(MESSAGES, "info.scs.activation.steps", results);
                 snapshotException.setPersistAttempt(false);
                 throw snapshotException;
            }
        }
    }

    /**
     * Requests capture of the deployment's first virtual server into an image repository and
     * returns the new appliance OID. Without a repositoryId the repository comes from the SCS or
     * NIM config key and then from DeploymentImageRepositoryFinder, failing when neither yields
     * one or the provisioning type is unknown.
     */
    public String captureSnapshot(Deployment deployment, String repositoryId, DeploymentDefinition definition,
            String snapshotName, String snapshotDescription, Locale locale) throws CloudException {
        Log.getInstance().finer("Capturing deployment " + deployment.getCloudId() + " as " + "new image " + snapshotName + "...");
        
        // find the repository to use
        ProvisioningTypeFinder provisioningTypeFinder = new ProvisioningTypeFinder(vmcontrol);
        Boolean isSCSStorage = null;
        String repositoryOID = null;
        if (repositoryId == null) {
			isSCSStorage = provisioningTypeFinder.isSCSStorage(deployment);
			if (isSCSStorage == null) {
				throw new CloudException(MESSAGES,
						"exception.no.image.repositories.capture", new Object[] {
								deployment.getName(),
								BrandingInfo.getInstance().getVMControlName() });
			}
			Log.getInstance().finest("Finding capture repository...");
			Properties deploymentProps = ConfigFileManager.getInstance()
					.deploymentConfig();
			// The config key consulted depends on provisioning type; empty values are ignored.
			if (Boolean.TRUE.equals(isSCSStorage)) {
				String scsRepoOIDFromProps = deploymentProps
						.getProperty(CAPTURE_SCS_REPO_OID_PROPERTY);
				if (scsRepoOIDFromProps != null && !scsRepoOIDFromProps.isEmpty()) {
					repositoryOID = scsRepoOIDFromProps;
					Log.getInstance()
							.finer(new StringBuilder(
									"Provisioning type is SCS. Using repository with OID ")
									.append(repositoryOID)
									.append(" from configuration file.")
									.toString());
				}
			} else {
				String nimRepoOIDFromProps = deploymentProps
						.getProperty(CAPTURE_NIM_REPO_OID_PROPERTY);
				if (nimRepoOIDFromProps != null && !nimRepoOIDFromProps.isEmpty()) {
					repositoryOID = nimRepoOIDFromProps;
					Log.getInstance()
							.finer(new StringBuilder(
									"Provisioning type is NIM. Using repository with OID ")
									.append(repositoryOID)
									.append(" from configuration file.")
									.toString());
				}
			}
			if (repositoryOID == null) {
				DeploymentImageRepositoryFinder repositoryIdFinder = new DeploymentImageRepositoryFinder(
						vmcontrol);
				repositoryOID = repositoryIdFinder
						.getImageRepositoryID(deployment);
			}
			if (repositoryOID == null) {
				throw new CloudException(MESSAGES,
						"exception.no.image.repositories.capture", new Object[] {
								deployment.getName(),
								BrandingInfo.getInstance().getVMControlName() });
			}
		} else {
			// With an explicit repository, the SCS question is answered from the repository
			// instead of the deployment.
			isSCSStorage = provisioningTypeFinder.isSCSStorage(repositoryId);
			repositoryOID = repositoryId;
		}
        
        // Only the first virtual server is captured; a deployment without servers fails here.
        String capturableId = deployment.getVirtualServers().get(0).getCloudId();

        Properties properties = new Properties();
        // For V24, V241X and V242X clients capturing to SCS, each capturable disk whose column 5
        // is changeable is added as <id>=capturedisk:true;image:true.
        if ((vmcontrol.getVMControlVersion() == VMControlVersion.V24
                || vmcontrol.getVMControlVersion() == VMControlVersion.V241X
                || vmcontrol.getVMControlVersion() == VMControlVersion.V242X)
                && isSCSStorage) {
            try {
                CustomizationPropertyList customizationProperties = vmcontrol.getVirtualApplianceCandidateCustomization(capturableId, repositoryOID);
                if (customizationProperties == null || !customizationProperties.getResponse().isSuccessful()) {
                    throw new CloudException(MESSAGES,
                            "exception.getting.va.candidate.customization");
                }

                CustomizationProperty captureDisks = customizationProperties.getCustomizationPropertyByName("capturedisks");

                List<CustomizationPropertyOption> disks = captureDisks.getValues();

                for (CustomizationPropertyOption disk : disks) {
                    // Disks whose column 5 is not changeable are left out of the request.
                    if (disk.getProperties().get(5).geChangeble()) {
                        properties.put(
                                disk.getId(),
                                new StringBuilder(String.valueOf(disk.getId())).append("=capturedisk:true;image:true")
                                        .toString()
                        );
                    }
                }
            } catch (ConnectionFailureException e) {
                throw new CouldNotConnectToCloudException(e);
            } catch (ParserException e) {
            	throw new CloudException(e, MESSAGES, "exception.parsing.va.candidate.customization");
            }
        }
        // The OS type from the definition is sent as [<serverId>]=osType:<value> only when both
        // repositoryId and definition were given.
        if (repositoryId != null && definition != null) {
            String osType = definition.getDeploymentProperty("ostypecapture");
            if (osType != null) {
                properties.put("ostypecapture", new StringBuilder("[").append(capturableId).append("]=osType:").append(osType).toString());
            }
        }
        Log.getInstance().finest("Requesting capture for virtual server " + capturableId + " to " + BrandingInfo.getInstance().getVMControlName() + " ...");

        // The new appliance OID is read from the Location header by extractOID once the response
        // has been validated.
        Response response = vmcontrol.createVirtualAppliance(capturableId, repositoryOID, snapshotName, snapshotDescription, properties);
        validateResponse(response);
        Log.getInstance().finer("Sent capture request to  " + BrandingInfo.getInstance().getVMControlName() + " ..");
        return extractOID(response);
    }

    /**
     * Returns the last Location segment, which must parse as a long; for .../workloads/5678 that
     * is 5678. A missing header or a non-numeric segment throws.
     */
    private String extractOID(Response response) {
        String newResourceUri = response.getLocation();
        if (newResourceUri == null) {
            throw new CloudException(
                    MESSAGES,
                    "exception.not.repond.resource.oid",
                    new Object[] {BrandingInfo.getInstance()
                            .getVMControlName()}
            );
        }
        String[] uriSections = newResourceUri.split("/");
        String vmcontrolOID = uriSections[uriSections.length - 1]; // oid is the last token

        try {
            Long.valueOf(vmcontrolOID);
        } catch (NumberFormatException e) {
            throw new CloudException(
                    MESSAGES,
                    "exception.not.repond.resource.oid",
                    new Object[] {BrandingInfo.getInstance()
                            .getVMControlName()}
            );
        }

        return vmcontrolOID;
    }

    /**
     * Accessors for the clients; null until initCloudClients or initMockClients has run.
     */
    public VMControlClient getVMControlClient() {
        return vmcontrol;
    }

    public DirectorClient getDirectorClient() {
        return director;
    }

    public LiveMetricsClient getLiveMetricsClient() {
        return liveMetrics;
    }

    @Override
    public String toString() {
        return MESSAGES.getString(
                "vmcontrol.cloud.using.client",
                new Object[] {getVersion(), BrandingInfo.getInstance()
                        .getVMControlName()}
        );
    }

    /**
     * Client version string, or the localized unavailable text before a client exists.
     */
    private String getVersion() {
        if (vmcontrol == null) {
            return Messages.getInstance()
                    .getString("version.unavailable");
        }
        return vmcontrol.getVMControlVersion()
                .toString();
    }

    /**
     * Active means a vmcontrol client has been created.
     */
    public boolean isActive() {
        if (vmcontrol != null) {
            return true;
        }
        return false;
    }

    /**
     * Built fresh on each call; moving deployments is supported only locally, and moving or
     * importing images not at all.
     */
    public CloudGroup getCloudInfo() {
        CloudGroup cloudGroup = new CloudGroup(getId(), CLOUD_TYPE, getVersion());
        cloudGroup.getCloudCapabilities()
                .setSupportsMoveDeploymentsBetweenProjects(false);
        cloudGroup.getCloudCapabilities()
                .setSupportsMoveDeploymentsBetweenProjectsLocal(true);
        cloudGroup.getCloudCapabilities()
                .setSupportsMoveImagesBetweenProjects(false);
        cloudGroup.getCloudCapabilities()
                .setSupportsImportImages(false);
        return cloudGroup;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Each call builds a new stats object over the current clients and the metrics factory.
     */
    public CloudStats getCloudStats(Locale locale) {

        return new VMControlCloudStats(
                id,
                vmcontrol,
                director,
                liveMetricsService,
                locale
        );
    }

    /**
     * Returns a factory only for this cloud's own id, and null for any other id.
     */
    public TargetSelectionStrategyFactory getTargetSelectionStrategyFactory(String cloudId) {
        if (!id.equals(cloudId)) {
            return null;
        }
        return new VMControlTargetSelectionStrategyFactory();
    }

    /**
     * Backs up a deployment by capturing it to its default repository and returns the new
     * appliance id. A null vsId or name, and any capture failure, become the generic backup error.
     */
    public String backupVirtualServer(String vsId, String name,
            String description, Deployment deployment) {

        String snapshotCloudId = null;

        if (vsId == null) {
            throw new CloudException(Messages.getInstance(),
                    "exception.save.backup.capture.error",
                    new Object[] { BrandingInfo.getInstance()
                            .getVMControlName() });
        }

        if (name == null) {
            throw new CloudException(Messages.getInstance(),
                    "exception.save.backup.capture.error",
                    new Object[] { BrandingInfo.getInstance()
                            .getVMControlName() });
        }

        try {
            Log.getInstance().finer("Requesting deployment backup to the Cloud...");
            // Uses the three-argument captureSnapshot, so repository choice follows the
            // configuration and discovery rules there.
            snapshotCloudId = captureSnapshot(deployment, name, description);
            Log.getInstance()
            		.fine(new StringBuilder("Created new appliance on the Cloud with Cloud ID: ").append(snapshotCloudId).append("...").toString());

        } catch (CloudException e) {
            // Any CloudException from capture is rethrown as the generic backup error with the
            // server id.
            throw new CloudException(Messages.getInstance(),
                    "exception.save.backup.capture.error",
                    new Object[] { BrandingInfo.getInstance()
                            .getVMControlName(), vsId });
        }
        return snapshotCloudId;
    }

    /**
     * Restores by deploying the given deployment again through deployImage.
     */
    public String restoreBackup(String vsId, String backupId, Deployment deployment) {
        return deployImage(deployment);
    }
    

    /**
     * Deletes a backup appliance and waits for its job. Any CloudException from the request
     * becomes the generic backup error; only a 202 with a Location header succeeds, and the job
     * outcome is checked in dealwithJobResult.
     */
    public void deleteBackup(String backupId) {
        Response response;
        try {
            response = vmcontrol.deleteBackup(backupId);
            validateResponse(response);
        } catch (CloudException e) {
            throw new CloudException(Messages.getInstance(),
                    "exception.save.backup.capture.error");
        }
        
        String deleteJobUri = response.getLocation();
        Map<String, String> jobMap = new HashMap<String, String>();

        // A 202 without a Location header fails with a results object instead of being treated as
        // done.
        if (response.getStatus() == 202 ) {
        	if (deleteJobUri == null) {
        		Results result = new Results();
        		result.setSuccess(false);
            	result.log("exception.save.backup.capture.error");
        		Log.getInstance().warning(MESSAGES.getDetailedMessage(
        						"log.warning.no.loacation.header",
                                new Object[] {response, BrandingInfo.getInstance().getVMControlName()}
        		));
                throw new CloudOperationFailedException(result);
        	} 
        	String[] tokens = deleteJobUri.split("/");
            String activationId = tokens[tokens.length - 1]; //last section contains activationId
            String jobId = tokens[tokens.length - 3]; //3rd to last contains jobId
        	jobMap.put(ACTIVATIONID, activationId);
        	jobMap.put(JOBID, jobId); 
        	dealwithJobResult(jobMap);
        	return;
        }
        
        // Every status other than 202 is reported as the generic backup error.
        throw new CloudException(Messages.getInstance(),
                "exception.save.backup.capture.error");
    }

    /**
     * Creates and starts the deployment event source on first registration, with the host keystore
     * when event SSL is on. Mock mode registers nothing, and an untrusted certificate returns
     * quietly without registering.
     */
    public void registerDeploymentEventListener(EventListener<DeploymentEvent> listener) {
    	if (!mock) {
			if (deploymentEvtSrc == null) {
				// jmsSslEnable is unboxed here, so it must have been set by parseProperties.
				if (jmsSslEnable) {
					try {
						KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
						deploymentEvtSrc = new VMControlDeploymentEventSource(hostname, username, password, keystoreManager.getKeystore(hostname, port), keystorePassword, jmsSslPort, jmsSslEnable,this);
					} catch (CertificateNotTrustedException e) {
						Log.getInstance().fine("The Certificate can not be trusted, jms service start failed");
						return;
					}
				} else {
					deploymentEvtSrc = new VMControlDeploymentEventSource(hostname, username, password, null, keystorePassword, jmsSslPort, jmsSslEnable, this);
				}
				deploymentEvtSrc.start();
			}
        	deploymentEvtSrc.addEventListener(listener);
		}
    }
    
    /**
     * Listeners are cleared and sources set to null, so a later registration builds fresh sources.
     */
    public void shutdown() {
		if (deploymentEvtSrc != null) {
			deploymentEvtSrc.clearDeploymentEventListeners();
			deploymentEvtSrc.shutdown();
			deploymentEvtSrc.shutdownScheduleServices();
			deploymentEvtSrc = null;
		}
		if (imageEvtSrc != null) {
			imageEvtSrc.clearImageEventListeners();
			imageEvtSrc.shutdown();
			imageEvtSrc.shutdownScheduleServices();
			imageEvtSrc = null;
		}
	}


    /**
     * Image counterpart of registerDeploymentEventListener with the same mock and certificate
     * handling.
     */
    public void registerImageEventListener(EventListener<ImageEvent> listener) {
    	if (!mock) {
			if (imageEvtSrc == null) {
				if (jmsSslEnable) {
					try {
						KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
						imageEvtSrc = new VMControlImageEventSource(hostname, username, password, keystoreManager.getKeystore(hostname, port), keystorePassword, jmsSslPort, jmsSslEnable,this);
					} catch (CertificateNotTrustedException e) {
						Log.getInstance().fine("The Certificate can not be trusted, jms service start failed");
						return;
					}
				} else {
					imageEvtSrc = new VMControlImageEventSource(hostname, username, password, null, keystorePassword, jmsSslPort, jmsSslEnable, this);
				}
				imageEvtSrc.start();
	
			}
			// Later registrations reuse the running source and only add the listener.
			imageEvtSrc.addEventListener(listener);
		}
    }
    
    /**
     * Builds a new subscriber on each call; returns null in mock mode and rethrows
     * CertificateNotTrustedException when event SSL is on and the keystore lookup fails.
     */
    public VMControlTopicSubscriber getVMControlTopicSubscriber() throws CertificateNotTrustedException {
    	VMControlTopicSubscriber vmcSub = null;
    	if (!mock) {
        	if (jmsSslEnable) {
				try {
					KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
					vmcSub = new VMControlTopicSubscriber(hostname, username, password, keystoreManager.getKeystore(hostname, port), keystorePassword, jmsSslPort, jmsSslEnable);
				} catch (CertificateNotTrustedException e) {
					Log.getInstance().fine("The Certificate can not be trusted, jms service start failed");
					throw e;
				}
			} else {
				vmcSub = new VMControlTopicSubscriber(hostname, username, password, null, keystorePassword, jmsSslPort, jmsSslEnable);
			}    		
    	}
		return vmcSub;
    }

    /**
     * Delegates directly to the client.
     */
    public Map<String, String> getNetworks() {
		return vmcontrol.getNetworks();
	}

    public String getCloudManagementSystemName() {
        return BrandingInfo.getInstance()
                .getVMControlName();
    }

    /**
     * Always false; images keep their names.
     */
    public boolean renameImage(String imageId, String newName) throws CloudException {
        // Renaming images is not supported
        return false;
    }

    /**
     * https URL for the configured host and port, used in trust messages; null when the URL cannot
     * be formed.
     */
    @SuppressWarnings("static-method")
    private URL getHostUrl() {
        URL hostUrl = null;
        try {
            hostUrl = new URL("https", hostname, port, "");
        } catch (MalformedURLException e) {
            Log.getInstance()
                    .log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return hostUrl;
    }

    /**
     * Retrieves the certificate used for mock operation from a keystore that
     * was saved to the CFS home directory. It is assumed that the first
     * certificate found in the mock keystore is the one to use.
     *
     * @return the mock Cloud certificate for communication, or <code>null</code> if one could not be found.
     */
    @SuppressWarnings("static-method")
    private Certificate getMockCertificate() {

        Certificate mockCertificate = null;

        try {
        	KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
            File mockKeystore = new File(
                    new StringBuilder(String.valueOf(FileUtils.getCFSHome())).append(MOCK_KEYSTORE_FILE)
                            .toString()
            );
            if (mockKeystore.isFile()) {
                Map<String, Certificate> certMap = keystoreManager.getCertficatesFromKeyStore(
                		mockKeystore,
                        keystorePassword
                );
                Iterator<String> iterator = certMap.keySet()
                        .iterator();
                if (iterator.hasNext()) {
                    String alias = iterator.next();
                    mockCertificate = certMap.get(alias);
                }
            } else {
                Log.getInstance()
                        .fine(new StringBuilder("Could not find the mock mode certificate keystore file ").append(mockKeystore)
                                .toString());
            }
        } catch (Exception e) {
            Log.getInstance()
                    .log(Level.SEVERE, e.getLocalizedMessage(), e);
        }

        return mockCertificate;
    }

    /**
     * Returns the cached certificate while it is trusted; otherwise reads it again, from the mock
     * keystore in mock mode or from the host otherwise. Failures are logged and thrown as
     * CloudException.
     */
    public Certificate getCertificate() {
        if (certificate == null || !certificateTrusted) {
            try {
                if (mock) {
                    certificate = getMockCertificate();
                } else {
                    certificate = KeyStoreManager.getInstance(FileUtils.getCFSHome()).getCertificate(hostname, port);
                }
            } catch (Exception e) {
                Log.getInstance()
                        .log(Level.SEVERE, e.getLocalizedMessage(), e);
                throw new CloudException(e,MESSAGES,
                            "exception.unknow.error.failed.create.secure.vmcontrol.connect",
                            new Object[] {e,BrandingInfo.getInstance().getVMControlName()});
            }
        }
        return certificate;

    }

    /**
     * Applies the given properties first, and the mock hostname when in mock mode, so the
     * certificate returned is for the new settings.
     */
    public Certificate getCertificate(Map<String, Object> properties) {
        parseProperties(properties);
        if (mock) {
            adjustPropertiesForMockMode();
        }
        return getCertificate();
    }

    /**
     * Compares the certificate stored in the host keystore with the one getCertificate returns and
     * records the result in certificateTrusted. No keystore or no stored certificate means not
     * trusted.
     */
    public boolean isCertificateTrusted() {
        boolean trusted = false;
        KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
        File keystore = null; 
        try {
			keystore = keystoreManager.getKeystore(hostname, port);
		} catch (CertificateNotTrustedException e) {
			Log.getInstance().fine(
					new StringBuilder("A keystore for ").append(hostname)
							.append(" does not exist.").toString());
		}

        if (keystore != null) {
            Certificate localCert = keystoreManager.getKeyStoreCertificate(keystore, hostname,
                    keystorePassword);
            if (localCert != null) {
                // Because certificateTrusted is still false on this path, getCertificate reads the
                // current certificate rather than a cached one.
                trusted = localCert.equals(getCertificate());
            }
        }

        if (Log.getInstance().isLoggable(Level.FINE)) {
            StringBuilder msg = new StringBuilder();
            msg.append("The security certificate for VMControl @");
            msg.append(hostname);
            msg.append(" is ");
            if (!trusted) {
                msg.append("not ");
            }
            msg.append("trusted.");
            Log.getInstance()
                    .fine(msg.toString());
        }

        // Every check overwrites the flag, so a changed server certificate turns trust off.
        certificateTrusted = trusted;
        return trusted;
    }

    /**
     * Applies the given properties, and the mock hostname when in mock mode, before checking
     * trust.
     */
    public boolean isCertificateTrusted(Map<String, Object> properties) {
        parseProperties(properties);
        if (mock) {
            adjustPropertiesForMockMode();
        }
        return isCertificateTrusted();
    }

    /**
     * Stores the current certificate in the host keystore.
     */
    private void trustSecurityCertificate() throws CloudException {
        // Set before getCertificate so an already cached certificate is reused instead of fetched
        // again; reset to false when trusting fails.
        certificateTrusted = true;
        KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
        try {
            keystoreManager.trust(hostname, port, keystorePassword, getCertificate());
        } catch (CloudException e) {
            certificateTrusted = false;
            throw e;
        } catch (Exception e) {
            certificateTrusted = false;
            throw new CloudException(
                    e,
                    MESSAGES,
                    "exception.could.not.set.certiticate.trust",
                    new Object[] {e}
            );
        }
    }

    /**
     * Deletes the host keystore, retrying once a second for up to KEYSTORE_DELETE_ATTEMPTS tries
     * in total.
     */
    private void untrustSecurityCertificate() throws CloudException {
    	KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
        boolean deleted;
        int attempted;
		try {
			File keystore;
			keystore = keystoreManager.getKeystore(hostname, port);
			Log.getInstance().fine(new StringBuilder("Attempting to delete ")
					.append(keystore).append(" in ")
					.append(KEYSTORE_DELETE_ATTEMPTS).append(" attempts or less.").toString());
			
			deleted = keystoreManager.deleteKeystore(hostname, port);
			attempted = 0;
			// Pre-increment makes the first delete plus the loop total 60 tries with 59 one-second
			// pauses; an interrupted pause simply tries again.
			while (++attempted < KEYSTORE_DELETE_ATTEMPTS && !deleted) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// Nothing more to do here...
				}
				deleted = keystoreManager.deleteKeystore(hostname, port);
			}
			if (!deleted) {
				Log.getInstance()
						.fine(new StringBuilder(
								"Could not delete the keystore ").append(keystore)
								.append(" in ").append(KEYSTORE_DELETE_ATTEMPTS)
								.append(" attempts!").toString());
				throw new CloudException(
						MESSAGES,
						"exception.could.not.remove.certiticate.trust",
						new Object[] { keystore });
			}
			Log.getInstance()
					.fine(new StringBuilder("Deleted the keystore ")
							.append(keystore).append(" in ").append(attempted)
							.append(" attempts.").toString());
        } catch (CertificateNotTrustedException e) {
			// just ignore the exception as we will untrust
		}        

        // Also reached when no keystore existed, so the flag is cleared in both cases.
        certificateTrusted = false;
    }

    /**
     * Applies the properties, then trusts or untrusts; exceptions from either propagate and skip
     * the log.
     */
    public void setCertificateTrust(Map<String, Object> properties, boolean trust) {
        parseProperties(properties);
        if (mock) {
            adjustPropertiesForMockMode();
        }
        if (trust) {
            trustSecurityCertificate();
        } else {
            untrustSecurityCertificate();
        }
        if (Log.getInstance().isLoggable(Level.FINE)) {
            StringBuilder msg = new StringBuilder();
            msg.append("The security certificate for VMControl @");
            msg.append(hostname);
            msg.append(" has been marked as ");
            if (!trust) {
                msg.append("not ");
            }
            msg.append("trusted.");
            Log.getInstance()
                    .fine(msg.toString());
        }
    }

    /**
     * Determines if the security certificate for this host URL should be
     * automatically trusted.
     *
     * @return <code>true</code> if the security certificate should be
     * automatically trusted.
     */
    private boolean isAutoCertificateTrust() {
        boolean autoTrust = false;
        Properties properties = ConfigFileManager.getInstance()
                .cloudConfig();
        if (properties != null) {
            autoTrust = Boolean.parseBoolean(properties.getProperty(
                    "com.ibm.cfs.cloud.trust.security.certificate",
                    "false"
            ));
        }
        return autoTrust;
    }

    @Override
    public LocalizedMessages getLocalizedMessages(String resCloudId) {
        return Messages.getInstance();
    }
  
    /**
     * Waits on the job named in the map for DELETE_BACKUP_TIMEOUT with interval 3 and throws
     * CloudOperationFailedException when it does not succeed. Missing ids throw
     * CouldNotConnectToCloudException.
     */
    private void dealwithJobResult(Map<String, String> jobMap) {
    	String activationId = jobMap.get(ACTIVATIONID);
      	String jobId = jobMap.get(JOBID);
        DirectorClientUtils utils = new DirectorClientUtils(director);
        JobActivation activationResults;
        if (activationId == null) {
            throw new CouldNotConnectToCloudException();
        }
        if (jobId == null) {
            throw new CouldNotConnectToCloudException();
        }
        try {
            activationResults = utils.waitForJobActivationCompletion(jobId, activationId, DELETE_BACKUP_TIMEOUT, 3);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "Unable to trace job " + jobId + " ," + "trace job process failed");
        }
        Converter<JobActivation, Results> converter = new JobActivationConverter();
        Results deleteResults = converter.convert(activationResults);
        if (deleteResults.success()) {
            Log.getInstance()
            .info("Job " + activationResults.getId() + " has been complete successfully.");
        } else {
           throw new CloudOperationFailedException(deleteResults);
        }
    }
    
    /**
     * True when the server's current customization lists a changeperm property. A 500 whose text
     * contains DNZVMP005E throws instead.
     */
    private boolean isChangePermenetExisting(com.ibm.cfs.core.resources.VirtualServer updatedVS) {
        CustomizationPropertyList customization = null;
        try {
            customization = vmcontrol.getExistingVirtualServerCustomization(updatedVS.getCloudId());
            if ((customization.getResponse().getStatus() == 500) && (customization.getResponse().getStatus() == 500)) {
                if((customization.getResponse().getStatus() == 500)
                        && customization.getResponse()
                        .toString()
                        .contains("DNZVMP005E")) {
                    throw new CloudException(
                            MESSAGES,
                            "warning.get.vs.runtime.properties",
                            new Object[] {updatedVS.getId()}
                    );
                }
            }
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.vs.runtime.properties");
        }
        
        if (customization != null && customization.getCustomizationPropertyByName("changeperm") != null) {
           return true;
        }else{
            return false;
        }
    }

	@Override
	public void suspendDeployment(String deploymentId) {
		Deployment deployment = getSimpleDeployment(deploymentId);
		if (deployment == null) {
			return;
		}
		DeploymentHypervisorFinder hypervisorFinder = new DeploymentHypervisorFinder(this);
		String hypervisor = hypervisorFinder.getHypervisor(deploymentId);
		// The hypervisor check runs before the state check, so an unsuitable PowerVM deployment
		// fails with the not-supported error whatever its state.
		if (hypervisor.equalsIgnoreCase(Hypervisor.PowerVM.name()) && !deployment.isSuspendCapable()) {
			throw new CloudException(MESSAGES,
					"exception.suspendresume.deployment.not.support");
		}		
		Log.getInstance().info(
				MESSAGES.getString("log.info.suspending.deployment",
						new Object[] { deployment.getName() }));
		// Any state other than OK is refused before a request is sent.
		if (deployment.getState() != State.OK) {
			throw new CloudException(MESSAGES,
					"exception.suspending.deployment.state.not.ok");
		}
		Response startResponse = vmcontrol.suspendWorkload(deploymentId);
		validateResponse(startResponse);
		
	}

	@Override
	public void resumeDeployment(String deploymentId) {
		Deployment deployment = getSimpleDeployment(deploymentId);
		if (deployment == null) {
			return;
		}
		
		DeploymentHypervisorFinder hypervisorFinder = new DeploymentHypervisorFinder(this);
		String hypervisor = hypervisorFinder.getHypervisor(deploymentId);
		if (hypervisor.equalsIgnoreCase(Hypervisor.PowerVM.name()) && !deployment.isSuspendCapable()) {
			throw new CloudException(MESSAGES,
					"exception.suspendresume.deployment.not.support");
		}
		Log.getInstance().info(
				MESSAGES.getString("log.info.resuming.deployment",
						new Object[] { deployment.getName() }));
		if (deployment.getState() != State.SUSPENDED) {
			throw new CloudException(MESSAGES,
					"exception.resuming.deployment.state.not.suspend");
		}
		Response startResponse = vmcontrol.resumeWorkload(deploymentId);
		validateResponse(startResponse);
	}
	
	/**
	 * Pins the given server within the deployment; null arguments are ignored.
	 */
	public void pinDeployment(Deployment deployment, com.ibm.cfs.core.resources.VirtualServer virtualServer) {
	    if (deployment == null || virtualServer == null) {
	        return;
	    }
        Log.getInstance()
                .info(MESSAGES.getString("log.info.pinunpin.vs",
                        new Object[] {virtualServer.getHostname()}));
        Response response = vmcontrol.pinDeployment(deployment.getCloudId(), virtualServer.getCloudId());
        validateResponse(response);
	}
	
	public void unpinDeployment(Deployment deployment, com.ibm.cfs.core.resources.VirtualServer virtualServer) {
        if (deployment == null || virtualServer == null) {
            return;
        }
        // Unpins using the deployment's first virtual server rather than the virtualServer
        // argument.
        com.ibm.cfs.core.resources.VirtualServer vs = deployment.getVirtualServers()
                .get(0);
        Response response = vmcontrol.unpinDeployment(deployment.getCloudId(), vs.getCloudId());
        validateResponse(response);
	}

	/**
	 * Deploys several workloads in one request. Image, target, suspend flag and name come from the
	 * first deployment, and each deployment adds its own customization in array order. Returns the
	 * new ids from the comma-separated OID, trimmed, in reply order.
	 */
	@SuppressWarnings("boxing")
	@Override
	public String[] deployMultiDeployment(Deployment[] deployments) {
		if (deployments == null || deployments.length == 0) {
			throw new CloudException(MESSAGES,"multi.deployment.empty.definition");
		}
		// Only the first deployment's image and target are used, so all deployments go to the same
		// image and target.
		String imageId = deployments[0].getDeploymentDefinition().getImage().getCloudId();
		String targetId = deployments[0].getDeploymentDefinition().getTarget().getId();
		boolean isSuspendCapable = deployments[0].isSuspendCapable();
		
		String[] cloudIds = new String[deployments.length];
		
		List<MultivaluedProperties> customizationList = new ArrayList<MultivaluedProperties>();
		
		for (Deployment deployment : deployments) {
		
        String requestBody = null;
        if (!isVmcBeforeV242x()) {		
            Marshaller<Deployment> marshaller = new DeploymentMarshaller();
            try {
                requestBody = marshaller.marshal(deployment);
            } catch (MarshallerException e) {
                throw new CloudException(e, MESSAGES, "exception.marshalling.deployment.info");
            }
        } else {
            Marshaller<DeploymentDefinition> marshaller = new DeploymentDefinitionMarshaller();
            try {
                requestBody = marshaller.marshal(deployment.getDeploymentDefinition());
            } catch (MarshallerException e) {
                throw new CloudException(e, MESSAGES, "exception.marshalling.deployment.info");
            }
        }
        // A dry-run deployment aborts the whole batch with its marshalled body in the message,
        // before anything is sent.
        if (deployment.getDeploymentDefinition().isDry()) {
            Log.getInstance()
                    .severe(MESSAGES.getDetailedMessage("exception.not.execute", new Object[] {requestBody}));
            throw new CloudException(MESSAGES, "exception.not.execute", new Object[] {requestBody});
        }
        
        MultivaluedProperties customization = new MultivaluedProperties();
        DeploymentDefinition deploymentDef = deployment.getDeploymentDefinition();
        for (DeploymentProperty deploymentProperty : deploymentDef.getDeploymentProperties()) {
            if (deploymentProperty.isNeededInCloud() == false) {
                continue;
            }
            if ("memminvu".equals(deploymentProperty.getName())) {
                String value = deploymentProperty.getValuesString();
                value = new StringBuilder("[MB]=vmemsize:").append(value)
                        .toString();
                deploymentProperty.setValue(value);            
            }
            List<String> values = deploymentProperty.getValues();
            for (String value : values) {
                if (value != null && !value.equals("") && !value.equals("{}"))
                    customization.put(deploymentProperty.getName(), value);
            }
        }
        // Customizations are appended in array order, matching the order of the deployments array.
        customizationList.add(customization);
		}
	
        // Only the first deployment's name is sent for the whole batch.
        Response response = vmcontrol.deployMultiDeployment(
        		imageId,
                targetId,
                deployments[0].getName(),
                isSuspendCapable,
                customizationList);
        validateResponse(response);
        
        // Ids are placed into slots by position; slots beyond the number of ids returned stay
        // null.
        String cloudIdStr = extractOID(response);        
        String[] cloudIdArr = cloudIdStr.split(",");
        int index = 0;
        for (String newCloudId : cloudIdArr) {
        	cloudIds[index] = newCloudId.trim();
        	index ++;
        }
        
		return cloudIds;
	}

	@Override
	public void updateDeploymentPriority(String deploymentId, String priority) {
		Deployment deployment = getSimpleDeployment(deploymentId);
		if (deployment == null) {
			return;
		}
		Log.getInstance().info(
				MESSAGES.getString("log.info.update.deployment.priority",
						new Object[] { deployment.getName() }));
		if (!deployment.isResilient()) {
			throw new CloudException(MESSAGES,
					"exception.updating.deployment.priority.not.support",
					new Object[] {deployment.getName()});
		}
		Response updateResponse = vmcontrol.updateWorkloadPriority(deploymentId, priority);
		validateResponse(updateResponse);
	}
	
	/**
	 * True for V22, V2301, V231X, V24 and V241X clients; every other version counts as 2.4.2.x or
	 * later.
	 */
	private boolean isVmcBeforeV242x() {
	     if (!vmcontrol.getVMControlVersion().equals(VMControlVersion.V22) && !vmcontrol.getVMControlVersion().equals(VMControlVersion.V2301) && !vmcontrol.getVMControlVersion().equals(VMControlVersion.V231X) && !vmcontrol.getVMControlVersion().equals(VMControlVersion.V24) && !vmcontrol.getVMControlVersion().equals(VMControlVersion.V241X)) {
	         return false;
	     }
	     return true;
	}

	@Override
	public void renameDeployment(String deploymentId, String workloadName)
			throws CloudException {
		Deployment deployment = getSimpleDeployment(deploymentId);
		if (deployment == null) {
			return;
		}
		Response startResponse = vmcontrol.renameWorkload(deploymentId, workloadName);
		validateResponse(startResponse);
	}
	
    @Override
    public boolean isSystemPoolResilience(String poolId) {
        boolean isResilience = false;
        try {
            SystemPool systemPool = vmcontrol.getSystemPool(poolId);
            isResilience = systemPool.isResilience();
        } catch (ParserException e) {
            Log.getInstance()
                    .warning(Messages.getInstance()
                            .getDetailedMessage("log.warning.error.parsing.systempool", 
                                    new Object[] {poolId, e.getLocalizedMessage()}));
        }
        return isResilience;
    }
	
	private boolean isOlderThan2411(String checkedVersion) {
		String checkedString = normalisedVMCVersion(checkedVersion);
		String targetString = normalisedVMCVersion("2.4.1.1");
		
		if (targetString.compareTo(checkedString) > 0)
			return true;
		return false;
	}
	
	private boolean isVMCSupportSuspend(String checkedVersion) {
		String checkedString = normalisedVMCVersion(checkedVersion);
		String targetString = normalisedVMCVersion("2.4.2.0");
		
		if (targetString.compareTo(checkedString) < 0)
			return true;
		return false;
	}
	
	/**
	 * True when checkedVersion is equal to or later than targetVersion in normalised string order.
	 */
	private boolean isNewOrEqualVersion(String checkedVersion, String targetVersion) {
	    String checkedString = normalisedVMCVersion(checkedVersion);
	    String targetString = normalisedVMCVersion(targetVersion);
	    if (targetString.compareTo(checkedString) <= 0) {
            return true;
        }
        return false;
	}
	
	/**
	 * Splits on literal dots and right-aligns each part in a 10-character field, so string
	 * comparison orders numeric parts by value: in 2.4.10 against 2.4.9, ten becomes eight spaces
	 * then 10, which sorts after nine spaces then 9. The ordering holds for numeric parts of up to
	 * 10 digits.
	 */
	private String normalisedVMCVersion(String version) {
		int maxWidth = 10;
		String[] versionInArray = Pattern.compile(".", Pattern.LITERAL)
				.split(version);
		StringBuilder sb = new StringBuilder();
		for (String element : versionInArray) {
			sb.append(String.format("%"+maxWidth+'s', element));
		}
		return sb.toString();
	}
	
	@Override
	public Map<String, String> getSystemPoolsWorkloads() {
	    Map<String, String> workloadMap = new HashMap<String, String>();
	    try {
	        RESTResourceList<SystemPool> systemPools = vmcontrol.getSystemPools();
	        RESTResourceList<Workload> workloads = null;
	        for (SystemPool sp : systemPools) {
	            String systemPoolOID = sp.getId();
	            workloads = vmcontrol.getWorkloadsInSystemPool(systemPoolOID);
	            for (Workload wl : workloads) {
	                String workloadOID = wl.getId();
	                workloadMap.put(workloadOID, systemPoolOID);
	            }
	        }
	    } catch (ConnectionFailureException e) {
	        throw new CouldNotConnectToCloudException(e);
	    } catch (ParserException e) {
	        Log.getInstance().info("Can not retrieve the system pool's workloads information from VMC, that may cause PIN and UNPIN function to dsiabled");
	    }
	    return workloadMap;
	}
	
	@Override
    public String getErrorMessageOnDeleteDeployment(String deploymentId, String jobUri) {
        String[] tokens = jobUri.split("/");

        String activationId = tokens[tokens.length - 1]; //last section contains activationId
        String jobId = tokens[tokens.length - 3]; //3rd to last contains jobId

        try {
            JobActivation jobAct = director.getJobActivation(jobId, activationId);
            if (jobAct == null) {
                Log.getInstance()
                        .severe(MESSAGES.getDetailedMessage("log.severe.directorclientutils.error.in.request",
                                new Object[] {BrandingInfo.getInstance()
                                        .getDirectorName()}));
                return null;
            }

            if (!jobAct.getResponse()
                    .isSuccessful()) {
                Log.getInstance()
                        .severe(
                                MESSAGES.getDetailedMessage(
                                        "log.severe.directorclientutils.jobactivate.failed",
                                        new Object[] {
                                                activationId, BrandingInfo.getInstance()
                                                        .getDirectorName()}
                                )
                        );
                return null;
            }

            // Any status containing CompleteWithErrors is normalised to exactly that text; an
            // empty log list still returns null.
            if (jobAct.getStatus()
                    .contains("CompleteWithErrors")) {
                jobAct.setStatus("CompleteWithErrors");
                Log.getInstance()
                        .warning(
                                new StringBuilder("JobActivation ").append(activationId)
                                        .append(" completed with status '")
                                        .append(jobAct.getStatus())
                                        .append("'.")
                                        .toString()
                        );
                List<JobActivationLog> logsList = jobAct.getLogs();
                String logs = "";

                for (JobActivationLog log : logsList) {
                    logs = logs + log.toStringlog();
                }
                if (!logs.isEmpty())
                    return logs;
            } else if (jobAct.getStatus()
                    .contains("Complete")) {
                Log.getInstance()
                        .fine(
                                new StringBuilder("JobActivation ").append(activationId)
                                        .append(" completed with status '")
                                        .append(jobAct.getStatus())
                                        .append("'.")
                                        .toString()
                        );
            }
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.vs");
        }
        return null;
    }

    /**
     * Server snapshots are not supported; all three snapshot methods throw.
     */
    @Override
    public String takeVirtualServerSnapshot(String vsId, String name, String description, Map<String, String> properties) {
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", new Object[] {BrandingInfo.getInstance()
                .getVMControlName()});
    }


    @Override
    public void deleteVirtualServerSnapshot(String vsId, String snapshotId) {
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", new Object[] {BrandingInfo.getInstance()
                .getVMControlName()});
    }

    @Override
    public void revertToVirtualServerSnapshot(String vsId, String snapshotId) {
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", new Object[] {BrandingInfo.getInstance()
                .getVMControlName()});
    }

	/**
	 * Vendorinfo.VendorName is checked first, so a host with both keys is KVM; a host with neither
	 * is Unknown.
	 */
	private String getTypeFromHost(Host host) {
    	String type = "Unknown";
    	if (host.getProperties().containsKey("Vendorinfo.VendorName")) {
    		type = "KVM";
    	}else if (host.getProperties().containsKey("Vendorinfo.ResourceType")) {
    		type = "Power";
    	}
    	return type;    	
    }

    @Override
    public String getOriginatingImage(String deploymentId) {
        Workload workload;
        try {
            workload = vmcontrol.getWorkload(deploymentId);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.workload");
        }
        String virtualApplianceURI = workload.getVirtualApplianceUri();
        String virtualApplianceID = null;
        if (virtualApplianceURI != null)
            virtualApplianceID = virtualApplianceURI.substring(virtualApplianceURI.lastIndexOf("/")
                    + 1);
        else
            logger.info("Workload " + deploymentId
                    + " doesn't have originating virtual appliance.");
        return virtualApplianceID;
    }

    @Override
    public void updateResilientForDeployment(String deploymentId, String resilient, String hypervisor) {
        boolean isKVM = false;
        if (hypervisor.equals("KVM")) {
            isKVM = true;
        }
        Response response = vmcontrol.updateResilientForDeployment(deploymentId, resilient, isKVM);
        validateResponse(response);
    }

    @Override
    public boolean isDeploymentSystemPoolResilience(String deploymentId) {
        boolean isResilience = false;
        try {            
            RESTResourceList<DirectorResource> systemPoolList = director.getRelatedResource(DirectorResourceType.WorkloadInstance, deploymentId,
                    DirectorResourceType.SystemPool);
            if (systemPoolList.isEmpty()) {
                return false;
            }
            DirectorResource sp = systemPoolList.get(0);
            String systemPoolOID = sp.getId();
            isResilience = isSystemPoolResilience(systemPoolOID);
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "log.severe.exception.parsing.systempool", new Object[] {"systempool of workoad" + deploymentId});
        }
        return isResilience;
    }
    
    /**
     * Maps each container to a CloudStorage: total storage becomes available disk and available
     * storage becomes free disk.
     */
    List<CloudStorage> storageContainer2Storages(List<StorageContainer> datastores) {
        List<CloudStorage> storages = new ArrayList<CloudStorage>();
        for (StorageContainer datastore : datastores) {
            CloudStorage storage = new CloudStorage();
            storage.setHypervisorType("VMControl");
            storage.setAvailableDisk(datastore.getTotalStorage().longValue());
            storage.setFreeDisk(datastore.getAvailableStorage().longValue());
            storage.setName(datastore.getName());
            storages.add(storage);
        }
        return storages;
    }
    
    @Override
    public List<CloudStorage> getStorages(String targetId) {
        logger.entering("VMControlCloud", "getStorages");
        List<StorageContainer> dataStores = new ArrayList<StorageContainer>();
        dataStores = vmcontrol.getStorages(targetId);
        if (dataStores == null) {
            logger.log(Level.WARNING, "can not get datastores from remote cloud(vmc).Or invalid targetId is issued.");
            return null;
        }
        List<CloudStorage> storages  = storageContainer2Storages(dataStores);
        
        logger.exiting("VMControlCloud", "getStorages");
        return storages;
    }
    
    /**
     * One TargetNetwork per entry, with the id from the key and the name from the value.
     */
    private List<TargetNetwork> map2Networks(Map<String, String> networkIdName) {
        List<TargetNetwork> networks = new ArrayList<TargetNetwork>();
        for (Map.Entry<String, String>item : networkIdName.entrySet()) {
            TargetNetwork network = new TargetNetwork();
            network.setName(item.getValue());
            network.setNetworkId(item.getKey());
            networks.add(network);
        }
        return networks;
    }

    @Override
    public List<TargetNetwork> getNetworks(String targetId) {
        logger.entering("VMControlCloud", "getNetworks");
        Map<String, String> networkIdName = new HashMap<String, String>(); 
        networkIdName = vmcontrol.getNetworks(targetId);
        if (networkIdName == null) {
            logger.log(Level.WARNING,"can not get networks from remote cloud(vmc). As the targetId is is invalid for the cloud");
            return null;
        }
        Map<String, String> validNetworkIdName = filterNetworkIdName(networkIdName);
        return map2Networks(validNetworkIdName);
    }

    private Map<String, String> filterNetworkIdName(Map<String, String> networkIdName) {
        Map<String,String> retNetworkIdName = new HashMap<String, String>();
        for (Map.Entry<String, String> idName: networkIdName.entrySet()) {
            String id = idName.getKey();
            String name = idName.getValue();
            if (valid(id) && valid(name)) {
                retNetworkIdName.put(id,name);
            }
        }
        return retNetworkIdName;
    }

    /**
     * Valid when splitting on slashes yields exactly four parts: a/b/c/d and /a/b/c pass, while
     * a/b/c/ gives three because trailing empty parts are dropped.
     */
    private boolean valid(String value) {
        boolean valid = false;
        int length = value.split("/").length;
        if (length == 4) {
            valid = true;
        }
        return valid;
    }

    /**
     * Before 2.4.2.x the list is empty; later each candidate repository is fetched in full and
     * converted.
     */
    public List<Repository> getVirtualServerRepositories(String serverID) {
        List<Repository> repos = new ArrayList<Repository>();
        if (!isVmcBeforeV242x()) {
            try {
                List<ImageRepository> imageRepos = vmcontrol.getCandidateRepositories(serverID );
                Converter<ImageRepository, Repository> repositoryConverter = new RepositoryConverter();
                ImageRepository fullRepos = null;
                for (ImageRepository imageRepo : imageRepos) {
                    fullRepos = vmcontrol.getRepository(imageRepo.getId());
                    repos.add(repositoryConverter.convert(fullRepos));
                }
            } catch (ConnectionFailureException e) {
                throw new CouldNotConnectToCloudException(e);
            } catch (ParserException e) {
                throw new CloudException(e, MESSAGES, "exception.parsing.imagerepository");
            } 
        }        
        
        return repos;
    }

    /**
     * Keeps only the ostypecapture property from the candidate customization; the definition is
     * empty when it is absent.
     */
    public DeploymentDefinition getVirtualServerRepositoryDefinition(String serverID, String repositoryCloudID) {
        List<DeploymentProperty> deploymentProperties = null;
        try {
            CustomizationPropertyList customizationProperties = vmcontrol.getVirtualApplianceCandidateCustomization(serverID,
                    repositoryCloudID);
            CustomizationPropertyList filterProperties = new CustomizationPropertyList();
            CustomizationProperty osTypeProperty = customizationProperties.getCustomizationPropertyByName("ostypecapture");
            if (osTypeProperty != null) {
                filterProperties.addCustomizationProperty(osTypeProperty);
                Converter<CustomizationPropertyList, List<DeploymentProperty>> converter = new CustomizationPropertiesConverter(
                        vmcontrol.getVMControlVersion());
                deploymentProperties = converter.convert(filterProperties);
            }
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.parsing.customization");
        }

        DeploymentDefinition def = new DeploymentDefinition();
        if (deploymentProperties != null) {
            for (DeploymentProperty dp : deploymentProperties) {
                def.setDeploymentProperty(dp);
            }
        }
        return def;
    }

    @Override
    public void deleteImage(String imageId) {
        throw new CloudException(MESSAGES, "exception.delete.image.operation.not.supported", new Object[] {BrandingInfo.getInstance()
                .getVMControlName()});
    }

	/**
	 * Key pairs are not provided: these return null and deleteKeypair does nothing.
	 */
	@Override
	public List<Keypair> getKeypairs() {
		//VMControl reserved
		return null;
	}

	@Override
	public Keypair createKeypair(Keypair keypair) {
		//VMControl reserved
		return null;
	}

	@Override
	public Keypair getKeypair(String id) {
		//VMControl reserved
		return null;
	}

	@Override
	public void deleteKeypair(String id) {
		//VMControl reserved
		
	}

	/**
	 * No access or network service is provided.
	 */
	@Override
	public CloudAccessService getAccessService() {
		//VMControl reserved
		return null;
	}
	
	@Override
	public CloudNetworkService getNetworkService() {
		return null;
	}

	@Override
	public String generateSnapShotName(String deploymentId, String deploymentName) {
        int randomInt = rand.nextInt(MAX_RANDOM);
        return new StringBuilder(String.valueOf(deploymentName)).append(" ").append("snapshot").append("_").append(((SimpleDateFormat) formatter.clone()).format(new Date())).append("_").append(randomInt).toString();
	}

	@Override
	public String getVirtualServerLogs(String vsId) {
		return null;
	}

	@Override
	public CloudTargetService getTargetService() {
		return targetService;
	}

	@Override
	public void migrate(String vsId, String targetId) {
		throw new CloudException(MESSAGES, "exception.vs.migrate.operation.not.supported",
				new Object[] {BrandingInfo.getInstance().getVMControlName()});
	}

	/**
	 * Volumes are not provided: getters return null, update and delete do nothing, and create
	 * throws.
	 */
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

	@Override
	public String createVolume(Volume volume) {
		throw new CloudException(MESSAGES, "exception.create.volume.operation.not.supported",
				new Object[] {BrandingInfo.getInstance().getVMControlName()});
	}

	@Override
	public void deleteVolume(String id) {

	}

	/**
	 * Volume attach and detach, raw endpoint requests and project moves throw
	 * UnsupportedOperationException.
	 */
	@Override
	public void attachVirtualServerVolume(String cloudId, String serverId, Volume volume) {
		throw new UnsupportedOperationException();

	}

	@Override
	public void detachVirtualServerVolume(String cloudId, String serverId, String volume_attachmentId) {
		throw new UnsupportedOperationException();

	}

	/**
	 * Pause and unpause do nothing.
	 */
	@Override
	public void pauseDeployment(String deploymentId) {

	}

	@Override
	public void unpauseDeployment(String deploymentId) {

	}

	/**
	 * Volume and volume snapshot listeners are ignored.
	 */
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
	public String sendGetRequest(String cloudId, String endpointId, String resourceURI) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String sendPutRequest(String cloudId, String endpointId, String resourceURI, String requestBody) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String sendPostRequest(String cloudId, String endpointId, String resourceURI, String requestBody,
			Map<String, List<String>> requestHeaders) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String sendDeleteRequest(String cloudId, String endpointId, String resourceURI) {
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
