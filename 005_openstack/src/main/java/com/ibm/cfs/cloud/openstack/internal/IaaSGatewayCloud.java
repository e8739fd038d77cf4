/*
 * Connects the cloud framework to an OpenStack-style gateway. First, activate parses a property
 * map into connection fields. Then initServices checks that the configuration is complete, settles
 * certificate trust when SSL is on, and asks the shared static client service for a gateway
 * client. Once that client exists, isActive reports true, and ping and the tenant and user lookups
 * go through it, with client and connection failures turned into the framework's cloud exceptions.
 * The certificate methods read and write per-host keystores through KeyStoreManager and cache the
 * trust result in fields that initServices also reads. Mock mode swaps in a fixed hostname and
 * takes its certificate from a local keystore file.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CloudOperationNotSupportedException;
import com.ibm.cfs.cloud.exceptions.CloudSecurityCertificateException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTargetTypeLookup;
import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.OpenStackClientService;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.keystore.KeyStoreManager;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each instance holds the connection settings of one cloud. parseProperties fills them and
 * initServices and the certificate methods read them. The client service, random generator and
 * date formatter are static, so every instance shares them.
 */
public class IaaSGatewayCloud implements Cloud {
    /**
     * Shared generator for the numeric suffix of snapshot names; nextInt(MAX_RANDOM) gives values
     * from 0 to 9998.
     */
    private static final Random rand = new Random();
    private static final int MAX_RANDOM = 9999;
    /**
     * SimpleDateFormat is not thread-safe, so generateSnapShotName synchronizes on this shared
     * instance before formatting. The pattern yields a 14-digit timestamp.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss"); //$NON-NLS-1$

	private static final String CLASS_NAME = IaaSGatewayCloud.class.getName();

	/** The current released version of this cloud connector */
	public static final String CLOUD_VERSION = "0.0.1"; //$NON-NLS-1$

	/** The cloud type for this cloud connector */
	public static final String CLOUD_TYPE = "IaaSGateway"; //$NON-NLS-1$

	/** The localized messages */
	 protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Loaded once at class initialization and shared by every instance.
     */
    public static final Properties OPENSTACK_PROPERTIES = PropertiesFileManager.getInstance().openStackConfig();

    public static final String HOSTNAME_MOCK_SUFFIX = ".mock"; //$NON-NLS-1$
    public static final String MEMORY_MOCK_MODE = "memory"; //$NON-NLS-1$

    /** The Daily backup type */
    public static final String BACKUP_TYPE = "daily"; //$NON-NLS-1$

    /** The default number of backups to keep. */
    public static final String DEFAULT_ROTATION = "3"; //$NON-NLS-1$
    /**
     * Resolved once when the class loads, through getConfigSetting, and kept for the life of the
     * class. An absent or blank setting falls back to DEFAULT_ROTATION.
     */
    public static final String BACKUP_ROTATION = getConfigSetting(ConfigFileManager.getInstance()
        .deploymentConfig(),
        "com.ibm.cfs.vs.max.backups", DEFAULT_ROTATION); //$NON-NLS-1$

	/** The Logger */
    private static Logger logger = Log.getInstance();


    /**
     * Static and public, so one client service set through setIaaSGatewayClientService serves
     * every instance. initServices throws IllegalStateException if it is still null when a
     * complete configuration is initialized.
     */
    public static OpenStackClientService openStackService;
    /**
     * Null until initServices succeeds. isActive, ping, getClient and the tenant and user lookups
     * all depend on it.
     */
    private IaaSGatewayClient iaasGatewayClient;
    /**
     * Kept so shutdown can hand the same configuration back to the client service when destroying
     * the client.
     */
    private OpenStackClientConfiguration clientConfig;
    private String hostname;
    /**
     * Boxed so that an absent port can be told apart from a real value. getPortNum maps null to
     * -1, and configComplete requires it to be non-null.
     */
    private Integer port;
    private String userId;
    private String password;
    private String version;
    private String tenantName;
    private String domainName;
    private String qpidUsername;
    private String qpidPassword;
    private String cloudName;
    /**
     * Set on every parseProperties call. It falls back to CloudConfiguration's default when the
     * value is missing or not an integer.
     */
    private int timeout;
    /**
     * Overwritten on every parseProperties call, so it becomes null whenever the map lacks the id
     * key.
     */
    private String id;
	/**
	 * When false, getCertificate returns the mock keystore certificate, isCertificateTrusted
	 * always reports true, and setCertificateTrust changes nothing.
	 */
	private boolean sslEnabled = false;
	/**
	 * parseProperties fills this with a fixed default while it is still null. The value is passed
	 * to every keystore read, trust call and client configuration.
	 */
	private String keystorePassword;
	private String regionName;
	/**
	 * Total number of delete calls untrustSecurityCertificate makes, about one second apart,
	 * before it gives up.
	 */
	private static final int KEYSTORE_DELETE_ATTEMPTS = 60;
	/**
	 * Only changed when the mock property is present. When true, the hostname is replaced and no
	 * keystore file is passed to the client.
	 */
	private boolean mock = false;

    /**
     * Cached copy that getCertificate reuses while certificateTrusted is true.
     */
    private Certificate certificate = null; // The certificate from the server.
	/**
	 * Written by isCertificateTrusted, trustSecurityCertificate and untrustSecurityCertificate.
	 * While it is true, getCertificate skips fetching a fresh certificate.
	 */
	private boolean certificateTrusted = false; // used to cache the security certificate trust. Fine as long as result will not change.

	/** Name of the keystore file holding the mock mode certificate. */
	private static final String MOCK_KEYSTORE_FILE = "mock.keystore"; //$NON-NLS-1$

	/**
	 * Created only at the end of a successful initServices, so getAccessService returns null
	 * before that.
	 */
	private CloudAccessService accessService;

	@Override
	public String getId() {
		return id;
	}

    /**
	 * This returns the set of ids for the tenants that are configured as service projects.
	 *
	 * @return
	 */
	protected Set<String> getServiceTenantIds() {
		logger.entering(CLASS_NAME, "getServiceTenantIds"); //$NON-NLS-1$
		Set<String> tenantIdSet = new HashSet<String>();
		Set<String> configuredServiceTenants =
				PropertiesFileManager.getConfiguredPropertyValues(
						"com.ibm.cfs.cloud.openstack.service.projects"); //$NON-NLS-1$
		// An empty configured list returns the empty set without contacting the gateway, so the
		// remote call and its exceptions are avoided.
		if (configuredServiceTenants.isEmpty()) {
			return tenantIdSet;
		}

		// Gateway failures propagate from getOpenStackTenants as CloudException or
		// CouldNotConnectToCloudException; they are not caught here.
		Tenants tenantList = getOpenStackTenants();

		List<Tenant> tenants = tenantList.getTenants();
		if (tenants==null) return tenantIdSet;

		// Build up the set of service tenant ids
		for (Tenant tenant : tenants) {
			if (tenant==null) continue;
			// Matching uses the exact tenant name but the set collects ids. For example,
			// configuring name A when two tenants are both named A adds both of their ids.
			if (configuredServiceTenants.contains(tenant.getName())) {
				tenantIdSet.add(tenant.getId());
			}
		}

		logger.exiting(CLASS_NAME, "getServiceTenantIds", tenantIdSet); //$NON-NLS-1$
		return tenantIdSet;

	}

    @Override
    public List<Image> getImages() {
		return new ArrayList<Image>();
	}

    /**
     * Retrieves a list of all images in the cloud, filtered.
     *
     * @return A list of filtered images in the cloud.
     */
    public List<com.ibm.cfs.openstack.client.resources.Image> getFilteredImageList() {
         return null;
    }

	@Override
	public Image getImage(String imageId) {
		return null;
	}

    @Override
    public void deleteImage(String imageId) throws CloudException {
    }


    /**
     * Renames an image.
     *
     * @param imageId
     *            The image id.
     * @param newName
     *            The new name of the image.
     * @return true if the image was renamed, otherwise false.
     * @throws CloudException
     *             Thrown if there is a problem renaming the image.
     */
    public boolean renameImage(String imageId, String newName) throws CloudException {
        return false;
    }

	/**
	 * Client errors become a CloudException carrying the default-locale detailed message, and
	 * connection failures become CouldNotConnectToCloudException. Each is logged with
	 * logger.throwing before it is rethrown. The method declares no throws clause, so both
	 * exception types must be unchecked.
	 */
	Tenants getOpenStackTenants() {
		logger.entering(CLASS_NAME, "getOpenStackTenants"); //$NON-NLS-1$
		Tenants tenants = null;
		try {
			tenants = iaasGatewayClient.getAllTenants();
		} catch (OpenStackClientException e) {
		    CloudException ce = new CloudException(e,
			    MESSAGES, "exception.error.retrieving.tenants", e.getDetailedMessage(Locale.getDefault())); //$NON-NLS-1$
		    logger.throwing(CLASS_NAME, "getOpenStackTenants", ce); //$NON-NLS-1$
		    throw ce;
		} catch (ConnectionFailureException e) {
		    CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
		    logger.throwing(CLASS_NAME, "getOpenStackTenants", ce); //$NON-NLS-1$
		    throw ce;
		}

		logger.exiting(CLASS_NAME, "getOpenStackTenants", tenants); //$NON-NLS-1$
		return tenants;
	}

	/**
	 * Same exception translation as getOpenStackTenants, using the users message key.
	 */
	Users getOpenStackUsers() {
		logger.entering(CLASS_NAME, "getOpenStackUsers");  //$NON-NLS-1$
		Users users = null;
		try {
			users = iaasGatewayClient.getUsers();
		} catch (OpenStackClientException e) {
		    CloudException ce = new CloudException(e,
			    MESSAGES, "exception.error.retrieving.users", e.getDetailedMessage(Locale.getDefault())); //$NON-NLS-1$
		    logger.throwing(CLASS_NAME, "getOpenStackUsers", ce); //$NON-NLS-1$
		    throw ce;
		} catch (ConnectionFailureException e) {
		    CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
		    logger.throwing(CLASS_NAME, "getOpenStackUsers", ce); //$NON-NLS-1$
		    throw ce;
		}

		logger.exiting(CLASS_NAME, "getOpenStackUsers", users); //$NON-NLS-1$
		return users;
	}

	/**
	 * Same translation again, with the uuid also passed into the error message so the failing user
	 * can be identified.
	 */
	User getOpenStackUser(String uuid) {
		logger.entering(CLASS_NAME, "getOpenStackUser", uuid); //$NON-NLS-1$
		User user = null;
		try {
			user = iaasGatewayClient.getUser(uuid);
		} catch (OpenStackClientException e) {
		    CloudException ce = new CloudException(e,
			    MESSAGES, "exception.error.retrieving.user", uuid, e.getDetailedMessage(Locale.getDefault())); //$NON-NLS-1$
		    logger.throwing(CLASS_NAME, "getOpenStackUser", ce); //$NON-NLS-1$
		    throw ce;
		} catch (ConnectionFailureException e) {
		    CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
		    logger.throwing(CLASS_NAME, "getOpenStackUser", ce); //$NON-NLS-1$
		    throw ce;
		}

		logger.exiting(CLASS_NAME, "getOpenStackUser", user); //$NON-NLS-1$
		return user;
	}

    public Flavors getOpenStackFlavors() {
        return null;
    }

    @Override
    public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId) {
        return null;
    }

    @Override
    public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId, Locale locale) {
        return null;
    }

    @Override
    public DeploymentDefinition getVirtualizationProperties(String vsId) {
        return null;
    }

    @Override
    public DeploymentDefinition getVirtualizationProperties(String vsId, Locale locale) {
        return null;
    }

    @Override
    public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId, Properties parameterProps) {
        return null;
    }

    @Override
    public List<Storage> getAvailableStorages(String vsId, String hypervisorType) {
        return null;
    }

    @Override
    public String attachStorage(String vsId, Storage storageToAttach) {
        return null;
    }

    @Override
    public void detachStorage(String vsId, String storageId, boolean detachOnly) {
    }

	@Override
	public String deployImage(Deployment workload) {
		return null;
	}

	@Override
	public List<Deployment> getDeployments() {
        return new ArrayList<Deployment>();
	}

	@Override
	public Deployment getSimpleDeployment(String id) {
		return null;
	}

	@Override
	public TargetSelectionStrategyFactory getTargetSelectionStrategyFactory(
			String cloudId) {
		// Not yet implemented in provider
		return null;
	}

	@Override
	public PingResults ping() {
        String OPENSTACK_NAME = BrandingInfo.getInstance().getOpenStackName();
		logger.entering(CLASS_NAME, "ping"); //$NON-NLS-1$
		LocalizablePingResults results = new LocalizablePingResults(Messages.getInstance());

		// A missing client means initServices has not completed. That case is reported as
		// NOT_CONFIGURED without any network call.
		if (!isActive()) {
			// Openstack connection not active or complete
			results.setCloudState(CloudConfiguration.CloudState.NOT_CONFIGURED);
			results.setCloudStatusKey("cloud.status.error.not.active"); //$NON-NLS-1$
		} else {
		    // Are we connected and authenticated?
		    try {
		        // pingCloud checks connection and authentication. A client-side error maps to
		        // ERROR and a connection failure to UNREACHABLE; any other runtime exception
		        // passes through to the caller.
		        iaasGatewayClient.pingCloud();
		        results.setCloudState(CloudConfiguration.CloudState.OK);
		        results.setCloudStatusKey("cloud.state.ok"); //$NON-NLS-1$
		        logger.finest(MESSAGES.getString("cloud.state.ok")); //$NON-NLS-1$
		    } catch (OpenStackClientException e) {
                results.setCloudState(CloudConfiguration.CloudState.ERROR);
                results.setCloudStatusKey("cloud.connection.not.initialized"); //$NON-NLS-1$
                logger.finest(MESSAGES.getString("cloud.connection.not.initialized")); //$NON-NLS-1$
            } catch (ConnectionFailureException e) {
                results.setCloudState(CloudConfiguration.CloudState.UNREACHABLE);
                // A connection failure without a message uses the fixed key text instead, so the
                // status message never receives a null argument.
                String message = e.getMessage() == null ? "connection.failure" : e.getMessage(); //$NON-NLS-1$
                // The cloud's connection is not working or there is a network connection issue to the cloud.
                results.setCloudStatusKey("cloud.status.error.connecting", message, OPENSTACK_NAME); //$NON-NLS-1$
                logger.severe(MESSAGES.getString("cloud.status.error.connecting", message, OPENSTACK_NAME)); //$NON-NLS-1$
            }
		}
		logger.exiting(CLASS_NAME, "ping", results); //$NON-NLS-1$
		return results;
	}

	@Override
	public VirtualServer getVirtualServer(String id) {
		return null;
	}

	@Override
	public void powerOffVirtualServer(String vsId) {
		// TODO Code for powerOffVirtualServer
	}

	@Override
	public void powerOnVirtualServer(String vsId) {
		// TODO Code for powerOnVirtualServer
	}

	@Override
	public void updateVirtualServer(VirtualServer updatedVS) {
		// TODO Code for updateVirtualServer
	}

	@Override
	public void suspendDeployment(String deploymentId) {
		// TODO Code for suspendDeployment
	}

	@Override
	public void resumeDeployment(String deploymentId) {
		// TODO Code for resumeDeployment
	}

	@Override
	public void pauseDeployment(String deploymentId) {
		// TODO Code for pauseDeployment
	}

	@Override
	public void unpauseDeployment(String deploymentId) {
		// TODO Code for unpauseDeployment
	}

	@Override
	public void startDeployment(String deploymentId) {
		// TODO Code for startDeployment
	}

	@Override
	public void stopDeployment(String deploymentId) {
		// TODO Code for stopDeployment
	}

	@Override
	public String undeploy(String deploymentId) {
	    return null;
	}

	@Override
	public String captureSnapshot(Deployment deployment, String snapshotName, String snapshotDescription)
			throws CloudException {
		return null;
	}

	@Override
	public String captureSnapshot(Deployment deployment, String repositoryId,
			DeploymentDefinition definition, String snapshotName,
			String snapshotDescription, Locale locale) throws CloudException {
		return null;
	}

	@Override
	public boolean doCapturePrerequisite(Deployment deployment, Locale locale)
			throws CloudException {
	    return false;
	}

	@Override
	public DeploymentTimestamps getDeploymentTimestamps(String deploymentId) {
		return null;
	}

	@Override
	public boolean isActive()
	{
		// True from the moment initServices stores a client.
		if (iaasGatewayClient!=null) return true;
		return false;
	}

	@Override
	public CloudStats getCloudStats(Locale locale) {
		return null;
	}

	@Override
	public CloudGroup getCloudInfo() {
		// The capability flags are fixed. Moving deployments between projects, local or not, is
		// reported as unsupported, while moving images between projects and importing images are
		// reported as supported.
		CloudGroup cloudGroup = new CloudGroup(getId(), CLOUD_TYPE, CLOUD_VERSION);
		cloudGroup.setCloudGroupName(cloudName);
		cloudGroup.getCloudCapabilities().setSupportsMoveDeploymentsBetweenProjects(false);
		cloudGroup.getCloudCapabilities().setSupportsMoveDeploymentsBetweenProjectsLocal(false);
		cloudGroup.getCloudCapabilities().setSupportsMoveImagesBetweenProjects(true);
		cloudGroup.getCloudCapabilities().setSupportsImportImages(true);
		return cloudGroup;
	}

	@Override
    public String backupVirtualServer(String vsId, String name, String description, Deployment deployment) {
        return null;
    }

	@Override
    public String restoreBackup(String vsId, String backupId, Deployment deployment) {
        return null;
    }

    @Override
    public void deleteBackup(String backupId) {
    }

	@Override
	public void registerDeploymentEventListener(
			EventListener<DeploymentEvent> listener) {
	}

	@Override
	public void registerImageEventListener(EventListener<ImageEvent> listener) {
	}

	@Override
	public Map<String, String> getNetworks() {
		// TODO Code for getNetworks
		return null;
	}

	@Override
	public List<TargetNetwork> getNetworks(String targetId) {
		// TODO Code for getNetworks
		return null;
	}

    @Override
    public String getCloudManagementSystemName() {
        return BrandingInfo.getInstance().getOpenStackName();
    }

    @Override
	public Certificate getCertificate() {
        // Without SSL no server certificate is fetched. The certificate from the local mock
        // keystore is returned, and it is null if that file is absent or unreadable.
        if (!sslEnabled) {
            return getMockCertificate();
        }
		// A fresh fetch happens only when nothing is cached or trust has not been confirmed. A
		// trusted certificate is reused, while an untrusted one is read again on every call.
		if (certificate == null || !certificateTrusted) {
			try {
				if (mock) {
			        certificate = getMockCertificate();
				} else {
					// KeyStoreManager reads the certificate the server presents at hostname and
					// port. Any failure is logged and rethrown as a CloudException naming the
					// branding.
					KeyStoreManager km = KeyStoreManager.getInstance(FileUtils.getCFSHome());
					certificate = km.getCertificate(hostname, port);
				}
			} catch (Exception ioe) {
                Log.getInstance().log(Level.SEVERE, ioe.getLocalizedMessage(), ioe);
                throw new CloudException(ioe, MESSAGES,
                    "exception.failed.to.create.secure.cloud.connection", //$NON-NLS-1$
                    ioe, BrandingInfo.getInstance().getOpenStackName());
			}

		}
		return certificate;
	}

	@Override
	public Certificate getCertificate(Map<String, Object> properties) {
		// The properties are written into the instance fields, so this call also changes the
		// settings that later calls use.
		parseProperties(properties);
        if (mock) {
            // Mock mode replaces the hostname before the lookup, and that replacement persists in
            // the field afterwards.
            adjustPropertiesForMockMode();
		}

		return getCertificate();
	}

    private Certificate getMockCertificate() {
        Certificate mockCertificate = null;
        try {
            KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());

            // The path is built by plain string concatenation, so the CFS home value must already
            // end with a separator for the file to be found.
            File mockKeystore = new File(FileUtils.getCFSHome() + MOCK_KEYSTORE_FILE);
            if (mockKeystore.isFile()) {
                Map<String, Certificate> certMap = keystoreManager.getCertficatesFromKeyStore(mockKeystore, keystorePassword);
                // Only the first alias the map yields is used. With several certificates in the
                // keystore, which one is picked depends on the map's iteration order.
                for (Iterator<?> iterator = certMap.keySet().iterator(); iterator.hasNext();) {
                    String alias = (String) iterator.next();
                    mockCertificate = certMap.get(alias);
                    break;
                }
            } else {
                Log.getInstance().fine("Could not find the mock mode certificate keystore file " + mockKeystore); //$NON-NLS-1$
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, which leaves the result null instead of throwing.
            Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return mockCertificate;
    }

	@Override
	public boolean isCertificateTrusted() {
        if (!sslEnabled) {
            return true; // SSL not enabled thus don't need to explicitly trust the fake certificate.
        }
		boolean trusted = false;
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());

		File keystore = null;
		try {
			// getKeystore throws CertificateNotTrustedException when no keystore exists for this
			// host and port. That leaves keystore null and the result false.
			keystore = keystoreManager.getKeystore(hostname, port);
		} catch (CertificateNotTrustedException cnte) {
            Log.getInstance().fine("A keystore for " + hostname + " does not exist.");  //$NON-NLS-1$//$NON-NLS-2$
		}

		if (keystore != null) {
			// Trust means the stored certificate equals what getCertificate returns now. Because
			// certificateTrusted may still be false, that call can fetch the server's current
			// certificate, so a changed server certificate makes the result false.
			Certificate localCert = keystoreManager.getKeyStoreCertificate(keystore, hostname, keystorePassword);
			if (localCert != null) {
				// certificate exists, verify it.
	               trusted =  localCert.equals(getCertificate());
			}
		}

        if (Log.getInstance().isLoggable(Level.FINE)) {
            StringBuilder msg = new StringBuilder();
            msg.append("The security certificate for OpenStack @"); //$NON-NLS-1$
            msg.append(hostname);
            msg.append(" is "); //$NON-NLS-1$
            if (!trusted) {
                msg.append("not "); //$NON-NLS-1$
            }
            msg.append("trusted."); //$NON-NLS-1$
            Log.getInstance().fine(msg.toString());
        }

        // Caching the result lets later getCertificate calls skip server fetches once trust is
        // confirmed.
        this.certificateTrusted = trusted;
		return trusted;
	}

	@Override
	public boolean isCertificateTrusted(Map<String, Object> properties) {
		parseProperties(properties);
		if (mock) {
	        adjustPropertiesForMockMode();
		}
		return isCertificateTrusted();
	}

	@Override
	public void setCertificateTrust(Map<String, Object> properties, boolean trust) {
		// The properties are parsed even when SSL is off, but trust changes happen only with SSL
		// enabled. With SSL disabled, this call only updates fields.
		parseProperties(properties);
		if (sslEnabled) {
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
                msg.append("The security certificate for OpenStack @"); //$NON-NLS-1$
                msg.append(hostname);
                msg.append(" has been marked as "); //$NON-NLS-1$
                if (!trust) {
                    msg.append("not "); //$NON-NLS-1$
                }
                msg.append("trusted."); //$NON-NLS-1$
                Log.getInstance().fine(msg.toString());
            }
		}
	}

	private void trustSecurityCertificate() throws CloudException {
		// The flag is set before the keystore call so that getCertificate returns the cached
		// certificate, if one exists, instead of fetching again. Both catch branches restore false
		// so a failed trust is not left cached.
		certificateTrusted = true;
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		try {
			keystoreManager.trust(hostname, port, keystorePassword, this.getCertificate());
		} catch (CloudException e){
			certificateTrusted = false;
			throw e;
		} catch (Exception e) {
			certificateTrusted = false;
			throw new CloudException(e, MESSAGES, "exception.could.not.set.certiticate.trust", e); //$NON-NLS-1$
		}
	}

	private void untrustSecurityCertificate() throws CloudException {
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		try {
		    // Looking up the keystore first means a missing keystore raises
		    // CertificateNotTrustedException. That skips deletion and goes straight to clearing
		    // the flag, so repeated untrust calls still succeed.
		    File keystore = keystoreManager.getKeystore(hostname, port);
	        Log.getInstance().fine("Attempting to delete " + keystore + " in " + KEYSTORE_DELETE_ATTEMPTS  //$NON-NLS-1$//$NON-NLS-2$
	        		+ " attempts or less."); //$NON-NLS-1$

			// Add delay and try up to 60 times before reporting a failure.
			boolean deleted = keystoreManager.deleteKeystore(hostname, port);
			// The loop pre-increments before testing. If the first delete succeeds, attempted
			// becomes 1 and the loop exits, so the log reports 1 attempt. If the third call
			// succeeds, attempted is 2 in the last loop body and 3 on exit. With no success,
			// retries run with attempted from 1 to 59, giving 60 delete calls in total.
			int attempted = 0;
			// try to delete the keystore file enough times.
			while (++attempted < KEYSTORE_DELETE_ATTEMPTS && !deleted) {
			    try {
			        Thread.sleep(1000);
			    } catch (InterruptedException e) {
			        // continue
			    }
			    deleted = keystoreManager.deleteKeystore(hostname, port);
			}

			// When every attempt fails, a CloudException naming the keystore is thrown and
			// certificateTrusted keeps its previous value.
			if (!deleted) {
	            Log.getInstance().fine("Could not delete the keystore " + keystore + " in " + KEYSTORE_DELETE_ATTEMPTS  //$NON-NLS-1$//$NON-NLS-2$
	            		+ " attempts!"); //$NON-NLS-1$
			    throw new CloudException(MESSAGES, "exception.could.not.remove.certiticate.trust", keystore); //$NON-NLS-1$
			}
            Log.getInstance().fine("Deleted the keystore " + keystore + " in " + attempted  //$NON-NLS-1$//$NON-NLS-2$
                + " attempts."); //$NON-NLS-1$
		} catch (CertificateNotTrustedException cnte) {
			// certificate did not exist and that is ok. Multiple calls should be reentrant.
		}
		// Reached after a successful deletion, or when no keystore existed.
		certificateTrusted = false;
	}

    /**
     * Automatic trust is on only when the property is "true", ignoring case; an absent property
     * or no cloud configuration at all leaves it off.
     */
    private boolean isAutoCertificateTrust() {
        boolean autoTrust = false;
        Properties properties = ConfigFileManager.getInstance().cloudConfig();
        if (properties != null) {
            autoTrust = Boolean
                .parseBoolean(properties.getProperty("com.ibm.cfs.cloud.trust.security.certificate", //$NON-NLS-1$
                    Boolean.FALSE.toString()));
        }
        return autoTrust;
    }

    @Override
	public void shutdown() {
		logger.entering(CLASS_NAME, "shutdown"); //$NON-NLS-1$

		// Synchronizing on the instance serializes concurrent shutdown calls for the same cloud.
		synchronized (this) {
		    if (iaasGatewayClient != null) {
		        try {
                    // An interrupt while the client shuts down is logged as a warning, and the
                    // client configuration is still destroyed afterwards.
                    iaasGatewayClient.shutdown();
                } catch (InterruptedException e) {
                    logger.log(Level.WARNING, e.getLocalizedMessage(), e);
                }
		    }

	        // Runs whether or not a client was created, using the configuration that initServices
	        // stored.
	        openStackService.destroyClient(clientConfig);
		}

		logger.exiting(CLASS_NAME, "shutdown"); //$NON-NLS-1$
	}

    // Start of Cloud API internal methods
    static boolean isMockHostname(String hostname) {
        // Null gives false, and surrounding whitespace is ignored, so " host.mock " counts as
        // mock. The hostname set by adjustPropertiesForMockMode also ends with this suffix.
        return (hostname == null) ? false : hostname.trim().endsWith(HOSTNAME_MOCK_SUFFIX);
    }

    /**
     * Only String values replace fields, and absent keys keep their earlier values, so repeated
     * calls from activate and the certificate methods build on previous state. cloudName, timeout
     * and id are the exceptions: they are reassigned on every call.
     */
    private void parseProperties(Map<String, Object> props) {
        // A null map is treated as empty, so every field keeps its value except the ones
        // reassigned unconditionally.
        if (props == null)
            props = new Hashtable<String, Object>();

        Object hostnameProperty = props.get("com.ibm.cfs.cloud.hostname");
        if (hostnameProperty instanceof String) {
            hostname = (String) hostnameProperty;
        }

        Object usernameProperty = props.get("com.ibm.cfs.cloud.username");
        if (usernameProperty instanceof String) {
            userId = (String) usernameProperty;
        }

        Object sslEnabledProperty = props.get("com.ibm.cfs.cloud.ssl.enabled");
        if (sslEnabledProperty instanceof String) {
            // Boolean.valueOf yields true only for "true" in any case. Any other string, such as
            // "yes", turns SSL off.
            sslEnabled = Boolean.valueOf((String) sslEnabledProperty).booleanValue();
        }

        Object tenantnameProperty = props.get("com.ibm.cfs.cloud.openstack.tenant.name");
        if (tenantnameProperty instanceof String) {
            tenantName = (String) tenantnameProperty;
        }

        Object domainNameProperty = props.get("com.ibm.cfs.cloud.openstack.domain.name");
        if (domainNameProperty instanceof String) {
            domainName = (String) domainNameProperty;
        }

        Object qpidUsernameProperty = props.get("com.ibm.cfs.cloud.qpid.username");
        if (qpidUsernameProperty instanceof String) {
            qpidUsername = (String) qpidUsernameProperty;
        }

        Object qpidPasswordProperty = props.get("com.ibm.cfs.cloud.qpid.password");
        if (qpidPasswordProperty instanceof String) {
            qpidPassword = (String) qpidPasswordProperty;
        }

        Object cloudGroupNameProperty = props.get("com.ibm.cfs.cloud.group.name");
        if (cloudGroupNameProperty instanceof String) {
            cloudName = (String) cloudGroupNameProperty;
        } else if (hostname != null) {
        	cloudName = hostname;
        } else {
        	cloudName = BrandingInfo.getInstance().getOpenStackName();
        }

        Object passwordProperty = props.get("com.ibm.cfs.cloud.password");
        if (passwordProperty instanceof String) {
            password = (String) passwordProperty;
        }

        Object versionProperty = props.get("com.ibm.cfs.cloud.version");
        if (versionProperty instanceof String) {
            version = (String) versionProperty;
        }

        // Port and timeout are cast directly, so a non-String value under these keys throws
        // ClassCastException. An unparsable port keeps the previous value; for example, "abc"
        // after 5000 leaves 5000.
        String portProperty = (String) props.get("com.ibm.cfs.cloud.port");
        if (portProperty != null) {
            try {
                port = Integer.valueOf(portProperty);
            } catch (NumberFormatException nfe) {
                Log.getInstance().fine("The Cloud Port number is not a valid port value.");
            }
        }

        String timeoutProperty = (String) props.get("com.ibm.cfs.cloud.timeout");
        if (timeoutProperty != null) {
            try {
                // Unlike the port, a missing or unparsable timeout resets to the default each
                // time.
                timeout = Integer.valueOf(timeoutProperty);
            } catch (NumberFormatException nfe) {
                timeout = CloudConfiguration.getDefaultTimeout(); // use default timeout from the
                                                                  // CloudConfiguration object
            }
        } else {
            timeout = CloudConfiguration.getDefaultTimeout(); // use default timeout from the
                                                              // CloudConfiguration object
        }

        id = (String) props.get("com.ibm.cfs.cloud.id");

        // Assigned only while unset, so a password is in place before any keystore or client call.
        if (keystorePassword == null) {
            keystorePassword = "CHANGE_ME"; //$NON-NLS-1$
        }

        Object regionNameProperty = props.get("com.ibm.cfs.cloud.region");
        if (regionNameProperty instanceof String) {
            regionName = (String) regionNameProperty;
        }

        // Cast like the port. A missing key keeps the previous mock setting.
        String mockProperty = (String) props.get("com.ibm.cfs.cloud.mock");
        if (mockProperty != null) {
            mock = Boolean.valueOf(mockProperty).booleanValue();
        }
    }


    private void adjustPropertiesForMockMode() {
        // Mock mode always points at this fixed host. The name ends with HOSTNAME_MOCK_SUFFIX, so
        // isMockHostname recognizes it.
        hostname = "openstack.server.mock";
    }

	/**
	 * This will initialize the OpenStackClient if the configuration values are set.
	 */
	public void initServices()  {
        String OPENSTACK_NAME = BrandingInfo.getInstance().getOpenStackName();
		logger.entering(CLASS_NAME, "initServices"); //$NON-NLS-1$
		logger.fine(MESSAGES.getString("openstack.cloud.initializing", OPENSTACK_NAME)); //$NON-NLS-1$

		// If the configuration fields are not set we are not ready yet.
		if (!configComplete())  {
			// Returning here leaves the client null, so isActive stays false and ping reports
			// NOT_CONFIGURED until a later call supplies the missing fields.
			logger.fine(MESSAGES.getDetailedMessage("log.configuration.error", OPENSTACK_NAME)); //$NON-NLS-1$
			logger.exiting(CLASS_NAME, "initServices"); //$NON-NLS-1$
			return;
		}

        // if using SSL, and not in mock mode, verify that the certificate is trusted
        if (sslEnabled && (!mock && !this.isCertificateTrusted())) {
        	// trust it automatically, if configured to.
        	boolean trusted = false;
        	// This branch runs only with SSL on, outside mock mode, and when isCertificateTrusted
        	// (which also refreshes certificateTrusted) reported false. A failed automatic trust
        	// is logged, not thrown, and the not-trusted exception below reports the outcome.
        	if (isAutoCertificateTrust()) {
            	try {
                   trustSecurityCertificate();
                   trusted = true;
                   Log.getInstance().fine("The security certificate was automatically trusted for " + this.getHostUrl());  //$NON-NLS-1$
            	} catch ( CloudException e) {
                    Log.getInstance().fine("Could not automatically trust the security certificate for " + this.getHostUrl());   //$NON-NLS-1$
                    Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
            	}
        	}

        	// still not trusted, then throw error.
        	if (!trusted) {
        		CloudSecurityCertificateException ex = new CloudSecurityCertificateException(MESSAGES, "exception.certificate.not.trusted.failed.create.secure.openstack.connect",  //$NON-NLS-1$
        		        this.getHostUrl(), OPENSTACK_NAME);
        		Log.getInstance().log(Level.SEVERE, ex.getLocalizedMessage(), ex);
        		throw ex;
        	}
        }

		// A missing client service throws IllegalStateException here, after the certificate checks
		// have already run.
		if (openStackService == null) {
		    processIllegalStateException("initServices", "log.severe.openstack.client.service.not.available", Locale.getDefault(), OPENSTACK_NAME); //$NON-NLS-1$
		}

		// Adjusted after the trust check, so only the client configuration uses the mock host.
		if (mock) {
            adjustPropertiesForMockMode();
		}

		try {
		    // The service project list is read again from the properties file. getKeystoreFile may
		    // throw CertificateNotTrustedException when SSL is on and no keystore exists, and the
		    // catch below turns that into CloudSecurityCertificateException.
		    clientConfig =  new OpenStackClientConfiguration(hostname, port, version, userId, password, tenantName, domainName, sslEnabled,
		            qpidUsername, qpidPassword, getKeystoreFile(), keystorePassword,
		    		this.timeout, PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects"), regionName); //$NON-NLS-1$
			this.iaasGatewayClient = openStackService.createIaaSGatewayClient(clientConfig);
		} catch (CertificateNotTrustedException e) {
            throw new CloudSecurityCertificateException(MESSAGES,
                "exception.certificate.not.trusted.failed.create.secure.openstack.connect", this.getHostUrl(), //$NON-NLS-1$
                OPENSTACK_NAME);
        } catch (OpenStackClientException e) {
            // The localized message, explanation and response are joined with line breaks into a
            // single detail argument for the CloudException.
            StringBuilder detailedErrorMessage = new StringBuilder();
            detailedErrorMessage.append(e.getLocalizedMessage(Locale.getDefault()));
            detailedErrorMessage.append(Constants.NEW_LINE);
            detailedErrorMessage.append(e.getExplanation(Locale.getDefault()));
            detailedErrorMessage.append(Constants.NEW_LINE);
            detailedErrorMessage.append(e.getResponse(Locale.getDefault()));
            CloudException ce = new CloudException(e,
                MESSAGES, "exception.unknow.error.failed.create.secure.openstack.connect", //$NON-NLS-1$
                detailedErrorMessage.toString(), OPENSTACK_NAME);
            logger.throwing(CLASS_NAME, "initServices", ce); //$NON-NLS-1$
            throw ce;
        }

        // Created only after the client exists, because it is given this fully initialized
        // instance.
        this.accessService = new OpenStackAccessService(this);

        logger.info(MESSAGES.getString("openstack.cloud.ready", OPENSTACK_NAME)); //$NON-NLS-1$
		logger.exiting(CLASS_NAME, "initServices"); //$NON-NLS-1$
	}

	/**
	 * Mock mode needs no keystore. With SSL, a missing keystore throws
	 * CertificateNotTrustedException to the caller. Without SSL, an existing keystore is still
	 * passed along, but its absence is ignored and null is returned.
	 */
	private File getKeystoreFile() throws CertificateNotTrustedException {
		if (mock) {
			return null; // Short-circuit if in mock mode
		}

		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());

		if (sslEnabled) {
		    return keystoreManager.getKeystore(hostname, getPortNum());
		}

		File keystoreFile = null;
		try {
            keystoreFile = keystoreManager.getKeystore(hostname, getPortNum());
        } catch (CertificateNotTrustedException e) {
            // Ignore. Keystore file is not required.
        }
		return keystoreFile;
	}

	/**
	 * Binds the OpenStack client service.
	 * @param openStackService the service to bind to
	 */
	public void setIaaSGatewayClientService(OpenStackClientService openStackService) {
		logger.entering(CLASS_NAME, "setOpenStackClientService", openStackService); //$NON-NLS-1$
		// Writes the static field, so binding a service through any instance affects all
		// instances. It must happen before a complete configuration reaches initServices.
		IaaSGatewayCloud.openStackService = openStackService;
		logger.exiting(CLASS_NAME, "setOpenStackClientService"); //$NON-NLS-1$
	}

	/**
	 * Registers the target types, parses the given properties and initializes the client.
	 */
	public void activate(Map<String, Object> properties) {
		logger.entering(CLASS_NAME, "activate", properties); //$NON-NLS-1$
		logger.finer("Activating OpenStack Cloud service..."); //$NON-NLS-1$
		// Registered before parsing, so the target types are available even when the configuration
		// is incomplete and initServices returns early.
		DeploymentTargetTypeLookup.getInstance().registerAll(Arrays.asList(OpenStackTargetType.values()));

		// Parsing must come first because initServices reads every field it sets.
		parseProperties(properties);
		initServices();
		logger.exiting(CLASS_NAME, "activate"); //$NON-NLS-1$
	}

	@Override
	public void update(CloudConfiguration config) {
		// not implemented
	}

	@Override
	public void updateVirtualServerHostname(VirtualServer updatedVS) {
		// TODO Code for updateVirtualServerHostname
	}

	@Override
	public void pinDeployment(Deployment deployment, VirtualServer virtualServer) {
		// Always throws CloudOperationNotSupportedException naming the branding.
		processCloudUnsupportedActionException("pinDeployment"); //$NON-NLS-1$
	}


	@Override
	public void unpinDeployment(Deployment deployment, VirtualServer virtualServer) {
		processCloudUnsupportedActionException("unpinDeployment"); //$NON-NLS-1$
	}

	@Override
	public LocalizedMessages getLocalizedMessages(String resCloudId) {
		return Messages.getInstance();
	}

    @Override
    public String[] deployMultiDeployment(Deployment[] deployments) {
        return null;
    }

    /**
    *
    * @return the port number, or -1 if it is not set.
    */
    private int getPortNum() {
        // -1 is java.net.URL's value for no explicit port, which getHostUrl passes on when the
        // port is unset.
        if (port != null)
                return port;
        else
                return -1;
    }

   /**
    * Builds an https URL from the host and port.
    *
    * @return A URL from the host and port (may be IPv4 or IPv6)
    */
    private URL getHostUrl() {
        URL hostUrl = null;

        try {
            // With port -1 the URL carries no port part. On failure the error is logged and null
            // is returned, so messages built from the result show null.
            hostUrl = new URL("https", hostname, getPortNum(), ""); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (MalformedURLException e) {
            Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
        }

        return hostUrl;
    }

    /**
     * Checks the required properties to determine if this class should attempt to connect to
     * OpenStack. Logs a fine messages if this method returns false.
     *
     * @return true if all the required configuration is set, otherwise false is returned.
     */
    private boolean configComplete() {
        // Tenant, domain, SSL, region and messaging settings are optional. Only these five fields
        // must be non-null.
        boolean isComplete = (hostname != null) && (port != null) && (userId != null)
                && (password != null) && (version != null);

        if (!isComplete)
            logger.fine("The hostname, port, userId, password, and version properties are all required to configure " + //$NON-NLS-1$
                    BrandingInfo.getInstance().getOpenStackName());

        return isComplete;
    }

    void processIllegalArgumentException(String methodName, String msgKey, Locale locale) {
        // The log line uses the default-locale message, while the exception text uses the caller's
        // locale.
        logger.severe(MESSAGES.getString(msgKey));
        IllegalArgumentException e = new IllegalArgumentException(MESSAGES.getString(locale, msgKey));
        logger.throwing(CLASS_NAME, methodName, e);
        throw e;
    }

    private void processIllegalStateException(String methodName, String msgKey, Locale locale, String openStackBrandingName) {
        logger.severe(MESSAGES.getString(msgKey));
        IllegalStateException e = null;
        // The branding name fills the message placeholder only when it is given. The log line
        // above never includes it.
        if(openStackBrandingName != null) {
            e = new IllegalStateException(MESSAGES.getString(locale, msgKey, openStackBrandingName));
        } else {
            e = new IllegalStateException(MESSAGES.getString(locale, msgKey));
        }

        logger.throwing(CLASS_NAME, methodName, e);
        throw e;
    }

    private void processCloudUnsupportedActionException(String methodName) {
        // Always throws, so callers with a return type still need a return statement after the
        // call to satisfy the compiler.
        CloudOperationNotSupportedException ce = new CloudOperationNotSupportedException(MESSAGES,"exception.error.cloud.unsupported.action", BrandingInfo.getInstance().getOpenStackName()); //$NON-NLS-1$
        logger.throwing(CLASS_NAME, methodName, ce);
        throw ce;
    }

    @Override
    public DeploymentDefinition getTargetlessVirtuallizationProperties(String imageId, Locale locale) {
        processCloudUnsupportedActionException("getTargetlessVirtuallizationProperties"); //$NON-NLS-1$
        return null;
    }

    @Override
    public void updateDeploymentPriority(String deploymentId, String priority) {
        processCloudUnsupportedActionException("updateDeploymentPriority"); //$NON-NLS-1$
    }

    @Override
    public void renameDeployment(String deploymentId, String workloadName) throws CloudException {
    }

    @Override
    public boolean isSystemPoolResilience(String poolId) {
        return false;
    }

    @Override
    public Deployment getDeployment(String id) {
        return null;
    }

    @Override
    public Map<String, String> getSystemPoolsWorkloads() {
        return new HashMap<>();
    }

    @Override
    public String getErrorMessageOnDeleteDeployment(String deploymentId, String jobUri) {
        return null;
    }

    @Override
    public String takeVirtualServerSnapshot(String vsId, String name,
                                             String description, Map<String, String> properties) {
        // Each of the three snapshot operations always throws a CloudException naming the
        // branding.
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", BrandingInfo.getInstance().getOpenStackName()); 
    }

    @Override
    public void deleteVirtualServerSnapshot(String vsId,
                                            String snapshotId) {
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", BrandingInfo.getInstance().getOpenStackName()); 
    }

    @Override
    public void revertToVirtualServerSnapshot(String vsId,
    		String snapshotId) {
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", BrandingInfo.getInstance().getOpenStackName()); 
    }

    @Override
    public String getOriginatingImage(String deploymentId) {
    	return null;
    }

	/**
	 * Returns null until initServices has created the client.
	 */
	public IaaSGatewayClient getClient() {
		return this.iaasGatewayClient;
	}

    @Override
    public void updateResilientForDeployment(String deploymentId, String resilient, String hypervisor) {
        processCloudUnsupportedActionException("updateResilientForDeployment"); //$NON-NLS-1$
    }

	@Override
	public List<CloudStorage> getStorages(String targetId) {
		return null;
	}

	@Override
	public boolean isDeploymentSystemPoolResilience(String deploymentId) {
		return false;
	}

	@Override
	public List<Repository> getVirtualServerRepositories(String serverID) {
		return new ArrayList<Repository>();
	}

    @Override
    public DeploymentDefinition getVirtualServerRepositoryDefinition(
            String serverID, String repositoryCloudID) {
        return null;
    }

	@Override
	public List<Keypair> getKeypairs() {
		return null;
	}

	@Override
	public Keypair createKeypair(Keypair parameter) {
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
		return this.accessService;
	}

	@Override
	public CloudNetworkService getNetworkService() {
		return null;
	}

	@Override
	/**
	 * Our format will be deploymentName + "_" + "snapshot" + "_" date/time + "_" + random# < 9999
	 *
	 * @param deploymentId the deployment id
	 * @param deploymentName the deployment name to be used with the format described above
	 *
	 * @return a generated name
	 */
	public String generateSnapShotName(String deploymentId,
			String deploymentName) {
        // For deployment name web and random value 42, the result is web_snapshot_ followed by the
        // 14-digit timestamp and _42. Two calls in the same second collide only if their random
        // values also match.
        int randomInt = rand.nextInt(MAX_RANDOM);
        String timestamp;
        // Formatting is done under the formatter's lock because the static SimpleDateFormat is
        // shared by all threads.
        synchronized (formatter) {
            timestamp = formatter.format(new Date());
        }
        return deploymentName + "_" + "snapshot" + "_" +
                timestamp + "_" + randomInt;
	}

	@Override
	public String getVirtualServerLogs(String vsId) {
		return null;
	}

	@Override
	public CloudTargetService getTargetService() {
		return null;
	}
	
	@Override
    public void migrate(String vsCloudId, String targetCloudId) {
    }

	public Volume getVolumeById(String id) {
		return null;
	}
	
	public List<Volume> getVolumes() {
		return null;
	}
	public void updateVolume(Volume volume) {
	}
	@Override
	public String createVolume(Volume volume) {
		return null;
	}
	
	@Override
	public void deleteVolume(String id) {

	}
	
	@Override
	public void attachVirtualServerVolume(String cloudId, String serverId,
			Volume volume) {

	}
	
	@Override
    public void detachVirtualServerVolume(String cloudId, String serverId, String volume_attachmentId) {
    }

    /**
     * This will retrieve a value from the given properties.
     *
     * @param configProps
     *            The config properties object
     * @param propertyName
     *            The name of the property to get the value for
     * @param defaultValue
     *            The default value to return if the config value is empty or not set
     * @return The value retrieved, or the defaultValue if not set
     */
    private static final String getConfigSetting(Properties configProps, String propertyName,
            String defaultValue) {

        String limit;
        // The default applies both when the key is absent and when the trimmed value is blank. For
        // example, " 5 " gives "5" and "   " gives the default.
        String limitString = configProps.getProperty(propertyName,
                String.valueOf(defaultValue)).trim();
        if (limitString.equals("")) //$NON-NLS-1$
        {
            limit = defaultValue;
        } else {
            limit = limitString;
        }
        return limit;
    }

    @Override
    public String getEndpoints(String cloudId) {
        return null;
    }

    @Override
    public String getServices(String cloudId) {
        return null;
    }

    @Override
    public String sendGetRequest(String cloudId, String endpointId,
            String resourceURI) {
        return null;
    }

    @Override
    public String sendPutRequest(String cloudId,
            String endpointId, String resourceURI, String requestBody) {
        return null;
    }

    @Override
    public String sendPostRequest(String cloudId,
            String endpointId, String resourceURI, String requestBody,
            Map<String, List<String>> requestHeaders) {
        return null;
    }

	@Override
	public String sendDeleteRequest(String cloudId,
			String endpointId, String resourceURI) {
		return null;
	}
	/**
	 * Always throws UnsupportedOperationException, as does addDeploymentToProject.
	 */
	@Override
	public void addImageToProject(String imageId, String projectId) {
		// Not supported yet
		throw new UnsupportedOperationException();
	}

	@Override
	public void addDeploymentToProject(String deploymentId, String projectId) {
		// Not supported yet
		throw new UnsupportedOperationException();
	}

	@Override
	public void registerVolumeEventListener(EventListener<VolumeEvent> listener) {
		// Not supported yet
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public VolumeSnapshot getVolumeSnapshotById(String id) {
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<VolumeSnapshot> getVolumeSnapshots() {
        return null;
    }
    
    @Override
    public void registerVolumeSnapshotEventListener(EventListener<VolumeSnapshotEvent> listener) {
    	// not implemented
    }
}
