/*
 * Adapts an OpenStack cloud to the generic Cloud interface: activate parses a property map into
 * connection fields, and initServices checks certificate trust and then builds an IaaS gateway
 * client and an OpenStackClient through the static OpenStackClientService. Every later image,
 * server, volume, keypair, network and proxy operation goes through those two clients. Each call
 * turns OpenStackClientException into CloudException and ConnectionFailureException into
 * CouldNotConnectToCloudException before rethrowing. setOpenStackClientService must run before
 * activate, and the operations need initServices to have created the client. Server backups detach
 * the volumes, hand them to a BackupVolumeThread that clones them into the backup image's metadata
 * and re-attaches the originals, and restoreBackup reverses that path.
 */
package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.openstack.io.internal.ImageConverter;
import com.ibm.cfs.cloud.openstack.utilities.internal.HypervisorCapabilityManager;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.OpenStackClientConfiguration;
import com.ibm.cfs.openstack.client.OpenStackClientService;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Images;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.openstack.client.resources.Servers;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.logging.Logger;
import com.ibm.cfs.cloud.openstack.io.internal.BootVolumeCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.ConfigDriveCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.ConfigurationStrategyCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.FlavorsCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.KeypairsCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.NetworksCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.PersonalityCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.PlacementCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.SecurityGroupsCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.UserdataCustomizer;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Keypairs;
import com.ibm.cfs.openstack.client.resources.SecurityGroups;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.openstack.client.resources.Volumes;
import com.ibm.cfs.util.LogUtils;
import java.util.Map;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.openstack.io.internal.ServerToDeploymentListConverter;
import com.ibm.cfs.cloud.openstack.strategies.OpenStackTargetSelectionStrategyFactory;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.ServerSettings;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.util.UIDUtil;
import java.util.logging.Level;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.cloud.exceptions.SnapshotPrerequisitesException;
import com.ibm.cfs.cloud.openstack.metering.internal.OpenStackCloudStats;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.rest.client.keystore.KeyStoreManager;
import com.ibm.cfs.rest.client.keystore.QpidSslKeyStore;
import com.ibm.cfs.util.FileUtils;
import java.io.File;
import java.util.Enumeration;
import com.ibm.cfs.cloud.exceptions.CloudOperationNotSupportedException;
import com.ibm.cfs.cloud.exceptions.CloudSecurityCertificateException;
import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.cloud.openstack.io.internal.ServerToDeploymentConverter;
import com.ibm.cfs.core.resources.DeploymentTargetTypeLookup;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.openstack.io.internal.CinderVolumeToVolumeConverter;
import com.ibm.cfs.cloud.openstack.io.internal.CinderVolumesToVolumeListConverter;
import com.ibm.cfs.cloud.openstack.io.internal.KeypairConverter;
import com.ibm.cfs.cloud.openstack.io.internal.SnapshotToVolumeSnapshotConverter;
import com.ibm.cfs.cloud.openstack.io.internal.SnapshotsToVolumeSnapshotListConverter;
import com.ibm.cfs.cloud.openstack.io.internal.VolumeToCinderVolumeConverter;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;
import com.ibm.cfs.openstack.client.resources.ConsoleLog;
import com.ibm.cfs.util.Assertions;
import java.util.Date;
import com.ibm.cfs.util.io.ParserException;
import java.io.IOException;

/**
 * One instance holds the connection settings of one configured cloud. Only listener registration
 * and shutdown lock on the instance; the other fields are read and written without
 * synchronization, and parseProperties may rewrite them at any time through the certificate
 * methods.
 */
public class OpenStackCloud implements Cloud {

    /**
     * Shared by all instances and used only by generateSnapShotName to add a random suffix, so
     * that two snapshot names made in the same second still differ.
     */
    private static final Random rand = new Random();

    /**
     * Exclusive upper bound passed to nextInt, so the random suffix is a whole number from 0 to
     * 9998.
     */
    private static final int MAX_RANDOM = 9999;

    /**
     * The pattern gives fourteen digits (year, month, day, hour, minute, second) with no
     * separators. SimpleDateFormat keeps internal state and is not thread-safe, so every use goes
     * through formatTimestamp.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Locks the shared formatter for the length of one format call, so that concurrent
     * snapshot-name requests cannot corrupt each other's output.
     */
    private static String formatTimestamp(Date date) {
        synchronized (formatter) {
            return formatter.format(date);
        }
    }

    /**
     * Key of the live-migration disk over-commit flag; migrate reads this same key and defaults
     * the flag to true when it is absent.
     */
    private static final String DEFAULT_DISK_OVER_COMMIT_PROPERTY = "com.ibm.cfs.cloud.openstack.livemigration.diskovercommit";

    /**
     * Passed to every logger.entering, exiting and throwing call so that trace records name this
     * class.
     */
    private static final String CLASS_NAME = OpenStackCloud.class.getName();

    /** The version of this cloud */
    public static final String CLOUD_VERSION = "0.0.1";

    /** The generic type of this cloud */
    public static final String CLOUD_TYPE = "OpenStack";

    /** The localized messages of this cloud */
    protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    /** The property file settings for this cloud */
    public static final Properties OPENSTACK_PROPERTIES = PropertiesFileManager.getInstance().openStackConfig();

    /** The suffix that is used to identify our mock openstack cloud */
    public static final String HOSTNAME_MOCK_SUFFIX = ".mock";

    /** Indicates that the mock cloud is being used */
    public static final String MEMORY_MOCK_MODE = "memory";

    /** The "default" backup type */
    public static final String BACKUP_TYPE = "daily";

    /** The default image rotation setting */
    public static final String DEFAULT_ROTATION = "3";

    /** The number of image rotations to set for backups */
    public static final String BACKUP_ROTATION = getConfigSetting(ConfigFileManager.getInstance().deploymentConfig(), "com.ibm.cfs.vs.max.backups", DEFAULT_ROTATION);

    /** Logger object */
    private static Logger logger = Log.getInstance();

    /** The OpenStack client service */
    public static OpenStackClientService openStackService;

    /** The OpenStackClient instance for interacting with the Mock cloud or REST client. */
    private OpenStackClient openStackClient;

    /** The client for the IaaS gateway, used for tenant and user queries. */
    private IaaSGatewayClient iaasGatewayClient;

    /** The clientConfig for connecting to the OpenStack Client. */
    private OpenStackClientConfiguration clientConfig;
    
    /** The OpenStackNetwork object for handling all network operations */
    private OpenStackNetworkService openStackNetwork = new OpenStackNetworkService(this);

    /** The CloudTarget hostname */
    private String hostname;

    /** The CloudTarget port number */
    private Integer port;

    /** The userid for accessing the CloudTarget */
    private String userId;

    /** The password for accessing the CloudTarget */
    private String password;

    /** The version of the cloud provider service */
    private String version;

    /** The name of the tenant to access in the cloud */
    private String tenantName;

    /** The domain name for this cloud */
    private String domainName;

    /** The qpid username for this cloud */
    private String qpidUsername;

    /** The qpid password for this cloud */
    private String qpidPassword;

    /** The name of this cloud */
    private String cloudName;

    /** The cloud operation timeout */
    private int timeout;

    /** The id of this cloud */
    private String id;

    /** The ssl-enabled property that indicates there is a secure connection to the cloud. */
    private boolean sslEnabled = false;
    
    /** The password used when managing the trust chain of a server in a given JKS */
    private String keystorePassword;

    /** The name of the region this cloud is running in */
    private String regionName;

    /** The maximum number of times to attempt keystore deletion */
    private static final int KEYSTORE_DELETE_ATTEMPTS = 60;
    
    /** If true, this cloud is using the mock service (as opposed to talking to OpenStack) */
    private boolean mock = false;

    /** The number of personality files that will be added to a server instance request */
    private static int NUMBER_OF_PERSONALITY_FILES = 5;

    /** The certificate for this cloud */
    private Certificate certificate = null;

    /** If true, the certificate received from the cloud is trusted. */
    private boolean certificateTrusted = false;

    /** The name of the mocked file that would contain the keystore information. */
    private static final String MOCK_KEYSTORE_FILE = "mock.keystore";
    
    /** The event listener that subscribes to image event messages. */
    private OpenStackImageEventListener imageEventListener = null;
    
    /** The event listener that subscribes to deployment event messages. */
    private OpenStackDeploymentEventListener deploymentEventListener = null;
    
    /** The event listener that subscribes to volume event messages. */
    private OpenStackVolumeEventListener volumeEventListener = null;
    
    /** The event listener that subscribes to snapshot event messages. */
    private OpenStackVolumeSnapshotEventListener snapshotEventListener = null;

    /**
     * The tenants cache contains all tenants available in the cloud. The tenants are cached to avoid invoking the REST
     * service again and again on tenants retrieval.
     */
    private Tenants tenantsCache;

    /**
     * Created at the very end of initServices, so it stays null when the configuration is
     * incomplete or the client cannot be built; getVirtualizationProperties and migrate
     * dereference it and therefore need a successful initServices.
     */
    private CloudTargetService targetService;

    /**
     * The unique ID of the cloud target.
     * @return the id
     */
    public String getId() {
        // Set by parseProperties from the com.ibm.cfs.cloud.id property on every parse, so it is
        // null before activate and may become null again if a later map lacks the key.
        return this.id;
    }

    /**
     * Returns an empty list, never null, when the cloud reports no images. Images owned by the
     * configured service tenants are already removed, and active private instance snapshots have
     * been made public as a side effect of the fetch.
     */
    @Override
    public List<Image> getImages() {
        logger.entering(CLASS_NAME, "getImages");
        ArrayList<Image> list = new ArrayList<Image>();

        // Null here means the listing itself came back empty or without an image list; in that
        // case the loop is skipped and the empty result list is returned.
        List<com.ibm.cfs.openstack.client.resources.Image> images = getFilteredImageList();

        if (images != null) {
            ImageConverter converter = new ImageConverter(this);
            for (com.ibm.cfs.openstack.client.resources.Image openStackImage : images) {
                Image image = converter.convert(openStackImage);
                list.add(image);
            }
        }

        logger.exiting(CLASS_NAME, "getImages", list);
        return list;
    }

    /**
     * Unlike getImages, returns null when the cloud returns no image list. Callers outside this
     * class receive the same filtered view that getImages converts.
     */
    public List<com.ibm.cfs.openstack.client.resources.Image> getFilteredImageList() {
        List<com.ibm.cfs.openstack.client.resources.Image> images = null;
        Images imageList = getOpenStackImages();

        // Both the wrapper and its inner list are checked because the client can return a wrapper
        // whose image list is null.
        if (imageList != null && imageList.getImages() != null) {
            images = filterServiceImages(imageList.getImages());
        }
        
        return images;
    }

    /**
     * Removes every image whose owner is one of the service tenant ids. When no service tenant is
     * configured or found, the same list object is handed back unfiltered, so callers must not
     * assume they hold a copy.
     */
    private List<com.ibm.cfs.openstack.client.resources.Image> filterServiceImages(
            List<com.ibm.cfs.openstack.client.resources.Image> images) {
    	
        // Each call resolves tenant ids afresh from the IaaS gateway rather than from
        // tenantsCache, so every image listing costs one extra tenant query when service projects
        // are configured.
        Set<String> serviceTenantIds = getServiceTenantIds();
        
        if (serviceTenantIds.isEmpty()) {
            return images;
        }
        
        List<com.ibm.cfs.openstack.client.resources.Image> retList = new ArrayList<com.ibm.cfs.openstack.client.resources.Image>();

        for (com.ibm.cfs.openstack.client.resources.Image image : images) {
            // For example, with service tenant ids {"t1"}, an image owned by "t1" is dropped and
            // one owned by "t2" is kept. An image with a null owner is kept, because the set
            // cannot contain null from the tenant loop below unless a tenant id is null.
            if (!serviceTenantIds.contains(image.getOwner())) {
                retList.add(image);
            }
        }

        return retList;
    }

    /**
     * Compile the list of internal tenant IDs from the configuration setting.
     * @return the IDs of the configured service tenants
     */
    protected Set<String> getServiceTenantIds() {
        // Configured project names are matched against the live tenant names and the matching
        // tenant ids are returned. Both early returns give an empty set and skip the exiting trace
        // record. The set is empty when nothing is configured, when the gateway returns no
        // tenants, or when no name matches.
        logger.entering(CLASS_NAME, "getServiceTenantIds");
        Set<String> tenantIdSet = new HashSet<String>();
        
        // The property may name several projects; the names are compared exactly, including case,
        // against tenant names below.
        Set<String> configuredServiceTenants = PropertiesFileManager
                .getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects");
        
        if (configuredServiceTenants.isEmpty()) {
            return tenantIdSet;
        }
        // Queries the gateway directly instead of tenantsCache, so a project created after the
        // cache was filled is still recognised here.
        Tenants tenantList = getOpenStackTenants();
        
        List<Tenant> tenants = (tenantList != null) ? tenantList.getTenants() : null;
        if (tenants == null) {
            return tenantIdSet;
        }

        // Null tenant entries are skipped; several tenants sharing a configured name each
        // contribute their id.
        for (Tenant tenant : tenants) {
            if ((tenant != null) && (configuredServiceTenants.contains(tenant.getName()))) {
                tenantIdSet.add(tenant.getId());
            }
        }

        logger.exiting(CLASS_NAME, "getServiceTenantIds", tenantIdSet);
        return tenantIdSet;
    }

    /**
     * Get a particular image from the list of available images.
     * 
     * @param imageId
     *            the ID of the image to get
     * @return the particular image, or {@code null} if it is not found
     */
    @Override
    public Image getImage(String imageId) {
        // Fetches a single image and applies the same public-making rule as getOpenStackImages, so
        // an image looks the same whether it is read alone or in a list. Returns null when the
        // client finds nothing.
        logger.entering(CLASS_NAME, "getImage", imageId);
        // Perform parameter validation.
        if (imageId == null) {
            // The helper always throws IllegalArgumentException, so execution never continues past
            // this point with a null id.
            processIllegalArgumentException("getImage", "log.severe.image.id.is.null", Locale.getDefault());
        }

        com.ibm.cfs.openstack.client.resources.Image openStackImage = null;
        Image image = null;
        try {
            openStackImage = openStackClient.getImage(imageId);
            if (openStackImage != null) {
                // An active instance snapshot that is not public is made public and then read
                // again, so the converted Image reflects the new visibility instead of the stale
                // object.
                if (openStackImage.isInstanceSnapshot() &&
                        openStackImage.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.ACTIVE &&
                        !openStackImage.isPublic()) {
                    openStackClient.updateImageIsPublc(imageId, true);
                    openStackImage = openStackClient.getImage(imageId);
                } 
                ImageConverter converter = new ImageConverter(this);
                image = converter.convert(openStackImage);
            }
        } catch (OpenStackClientException e) {
            // The detailed message of the client exception is carried into the localized
            // CloudException so that callers see the cloud's own explanation.
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.images",
                    new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getImage", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            // Connection failures are kept separate from API errors so callers can tell an
            // unreachable cloud from a rejected request.
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getImage", ce);
            throw ce;
        }

        logger.exiting(CLASS_NAME, "getImage", image);
        return image;
    }

    @Override
    public void deleteImage(String imageId) throws CloudException {
        // Deletes the image through the client; a null id is rejected before any REST call is
        // made.
        logger.entering(CLASS_NAME, "deleteImage", imageId);
        // Perform parameter validation.
        if (imageId == null) {
            processIllegalArgumentException("deleteImage", "log.severe.image.id.is.null", Locale.getDefault());
        }

        try {
            openStackClient.deleteImage(imageId);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.deleting.image",
                    new Object[] { e.getDetailedMessage(Locale.getDefault()), imageId });
            logger.throwing(CLASS_NAME, "deleteImage", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "deleteImage", ce);
            throw ce;
        }

        logger.exiting(CLASS_NAME, "deleteImage", imageId);
    }

    /**
     * {@inheritDoc}
     * @throws CloudException
     */
    @Override
    public boolean renameImage(String imageId, String newName) throws CloudException {
        // Unlike the other image operations, failures are not rethrown: both API and connection
        // errors are logged as warnings and reported only through the false return value.
        logger.entering(CLASS_NAME, "renameImage", new Object[] { imageId, newName });
        boolean renameSuccessful = true;
        CloudException ce = null;
        try {
            // Renaming is a single update call; there is no read-back, so true means only that the
            // client raised no exception.
            openStackClient.updateImageName(imageId, newName);
        } catch (OpenStackClientException e) {
            ce = new CloudException(e, MESSAGES, "exception.error.renaming.image",
                    new Object[] { imageId, e.getDetailedMessage(Locale.getDefault()) });
            logger.warning(ce.getLocalizedMessage(Locale.getDefault()));
            renameSuccessful = false;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ex = new CouldNotConnectToCloudException(e);
            logger.warning(ex.getLocalizedMessage(Locale.getDefault()));
            renameSuccessful = false;
        }

        logger.exiting(CLASS_NAME, "renameImage", renameSuccessful);
        return renameSuccessful;
    }

    /**
     * Refresh the tenants cache.
     * @return refreshed list of tenants
     */
    private Tenants refreshTenantsCache() {
        // Replaces the cache unconditionally, even with null; a null result makes the next
        // getTenantsCache call query the gateway again.
        tenantsCache = getOpenStackTenants();
        return tenantsCache;
    }

    /**
     * Get the cached tenants, loading them on first use.
     * 
     * @return the list of available tenants
     */
    private Tenants getTenantsCache() {
        // Lazy loading: the first lookup, or any lookup after a load that returned null, goes to
        // the gateway. Otherwise the stored Tenants object is reused until refreshTenantsCache
        // runs again, which getDeployments does on each call.
        if (tenantsCache == null) {
            return refreshTenantsCache();
        } else {
            return tenantsCache;
        }
    }

    /**
     * @return all tenants known to the IaaS gateway
     */
    Tenants getOpenStackTenants() {
        // Tenants come from the IaaS gateway client, not from openStackClient, so this needs
        // iaasGatewayClient to have been set by initServices.
        logger.entering(CLASS_NAME, "getOpenStackTenants");
        Tenants tenants = null;
        try {
            tenants = iaasGatewayClient.getAllTenants();
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.tenants",
                    new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getOpenStackTenants", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getOpenStackTenants", ce);
            throw ce;

        }
        logger.exiting(CLASS_NAME, "getOpenStackTenants", tenants);
        return tenants;
    }

    /**
     * @return the users known to the IaaS gateway
     */
    Users getOpenStackUsers() {
        // Users also come from the IaaS gateway; getDeployments and the single-server lookups pass
        // the result through filterOpenStackUser before conversion.
        logger.entering(CLASS_NAME, "getOpenStackUsers");
        Users users = null;
        try {
            users = iaasGatewayClient.getUsers();
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.users",
                    new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getOpenStackUsers", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getOpenStackUsers", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "getOpenStackUsers", users);
        return users;
    }

    /**
     * @return the user with the given id
     */
    User getOpenStackUser(String uuid) {
        // Looks a single user up by id through the gateway; errors name the id in the
        // CloudException parameters.
        logger.entering(CLASS_NAME, "getOpenStackUser", uuid);
        User user = null;
        try {
            user = iaasGatewayClient.getUser(uuid);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.user",
                    new Object[] { uuid, e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getOpenStackUser", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getOpenStackUser", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "getOpenStackUser", user);
        return user;
    }

    /**
     * Get the flavor options available for this cloud.
     * 
     * @return the list of available flavors.
     */
    public Flavors getOpenStackFlavors() {
        // Public because other classes call it as well; the flavor list feeds both the
        // deployment-property builders and the server-to-deployment converters.
        logger.entering(CLASS_NAME, "getOpenStackFlavors");
        Flavors flavors = null;
        try {
            flavors = openStackClient.getFlavors();
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.flavors",
                    new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getOpenStackFlavors", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getOpenStackFlavors", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "getOpenStackFlavors", flavors);
        return flavors;
    }

    /**
     * Get the list of images available in the cloud. This may include images owned by other users and may require subsequent queries to
     * narrow the list down to the ones specific to the authenticated user.
     * 
     * @return the list of available images.
     */
    private Images getOpenStackImages() {
        // Besides listing, this rewrites the list in place: every active instance snapshot that is
        // not public is made public and its list entry is replaced by a freshly fetched copy. An
        // index loop is used so that set(i) can swap the entry without disturbing iteration.
        logger.entering(CLASS_NAME, "getOpenStackImages");
        Images images = null;
        try {
            images = openStackClient.getImages();
            if (images != null && images.getImages() != null) {
                List<com.ibm.cfs.openstack.client.resources.Image> imageItems = images.getImages();
                for (int i = 0; i < imageItems.size(); i++) {
                    com.ibm.cfs.openstack.client.resources.Image openStackImage = imageItems.get(i);
                	// Active instance snapshots that are not public are made public
                	if (openStackImage != null) {
                		if (openStackImage.isInstanceSnapshot() &&
                            openStackImage.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.ACTIVE &&
                                !openStackImage.isPublic()) {
                            openStackClient.updateImageIsPublc(openStackImage.getId(), true);
                            // The element is re-read after the visibility update so later
                            // filtering and conversion see the updated image; if the re-read
                            // returns null, that null stays in the list.
                            imageItems.set(i, openStackClient.getImage(openStackImage.getId()));
                		} 
                	}
                }
            }
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.images",
                    new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getOpenStackImages", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getOpenStackImages", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "getOpenStackImages", images);
        return images;
    }

    /**
     * @return the networks available in the cloud
     */
    private Networks getOpenStackNetworks() {
        // Returns the raw client Networks; getNetworks turns it into an id-to-name map.
        logger.entering(CLASS_NAME, "getOpenStackNetworks");
        Networks networks = null;
        try {
            networks = openStackClient.getNetworks();
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.networks",
                    new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getOpenStackNetworks", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getOpenStackNetworks", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "getOpenStackNetworks", networks);
        return networks;
    }

    /**
     * Get the list of all servers available in the cloud.
     * 
     * @return the list of servers.
     */
    private Servers getOpenStackServers() {
        // Lists every server the client can see; filtering of service-tenant servers is done later
        // by filterServiceServers.
        logger.entering(CLASS_NAME, "getOpenStackServers");
        Servers servers = null;
        try {
            servers = openStackClient.getServers();
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.servers",
                    new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getOpenStackServers", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getOpenStackServers", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "getOpenStackServers", servers);
        return servers;
    }

    /**
     * Get the server with the supplied serverId.
     * 
     * @param serverId
     * @return the server, null if it could not be retrieved
     */
    private Server getOpenStackServer(String serverId) {
        // Client errors are logged at finest level and turned into a null return, which callers
        // treat as "no such server"; only connection failures propagate.
        logger.entering(CLASS_NAME, "getOpenStackServer", serverId);
        Server server = null;
        try {
            server = openStackClient.getServer(serverId);
        } catch (OpenStackClientException e) {

            logger.finest(new StringBuilder("Error getting server with id ").append(serverId)
                      .append(". Error: ").append(e.getLocalizedMessage()).append(", detailed message: ")
                      .append(e.getDetailedMessage((Locale.getDefault()))).toString());
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getOpenStackServer", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "getOpenStackServer", server);
        return server;
    }

    /**
     * Terminate a server with the supplied serverId.
     * 
     * @param serverId
     *            the id of the server to terminate.
     */
    private void terminateOpenStackServer(String serverId) {
        // Termination is requested and not awaited; undeploy and the restore rollback both rely on
        // this call.
        logger.entering(CLASS_NAME, "terminateOpenStackServer", serverId);
        try {
            openStackClient.terminateServer(serverId);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.terminating.server",
                    new Object[] { serverId, e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "terminateOpenStackServer", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "terminateOpenStackServer", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "terminateOpenStackServer");
    }

    /**
     * Power off a server with the supplied serverId.
     * 
     * @param serverId
     *            the id of the server to stop.
     */
    private void powerOffOpenStackServer(String serverId) {
        // Power off is a plain request; there is no hypervisor capability check, unlike suspend,
        // pause and resume.
        logger.entering(CLASS_NAME, "powerOffOpenStackServer", serverId);
        try {
            openStackClient.powerOffServer(serverId);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.stopping.server",
                    new Object[] { serverId, e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "powerOffOpenStackServer", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "powerOffOpenStackServer", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "powerOffOpenStackServer");
    }

    /**
     * Power on a server with the supplied serverId.
     * 
     * @param serverId
     *            the id of the server to call start on.
     */
    private void powerOnOpenStackServer(String serverId) {
        // Power on mirrors power off: one client call, errors wrapped with the server id.
        logger.entering(CLASS_NAME, "powerOnOpenStackServer", serverId);
        try {
            openStackClient.powerOnServer(serverId);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.starting.server",
                    new Object[] { serverId, e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "powerOnOpenStackServer", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "powerOnOpenStackServer", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "powerOnOpenStackServer");
    }

    /**
     * Suspend a server with the supplied serverId. If the server's hypervisor does not support suspending, as told
     * by {@link HypervisorCapabilityManager}, the unsupported action is processed before the suspend is sent.
     * 
     * @param serverId
     *            the id of the server to suspend.
     */
    private void suspendOpenStackServer(String serverId) {
        // The capability helper throws CloudOperationNotSupportedException, so the suspend request
        // is sent only for a hypervisor that supports it.
        logger.entering(CLASS_NAME, "suspendOpenStackServer", serverId);
        try {
            // The server is fetched first because the capability check needs its hypervisor type.
            Server server = openStackClient.getServer(serverId);
            if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.SUSPEND, server)) {
            	processHypervisorUnsupportedActionException("suspendOpenStackServer",
            			server.getHypervisorType().toString());
            }
            openStackClient.suspendServer(serverId);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.suspending.server",
                    new Object[] { serverId, e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "suspendOpenStackServer", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "suspendOpenStackServer", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME, "suspendOpenStackServer");
    }

	/**
	 * Resumes a server after the same capability check. A PAUSED server is unpaused instead of
	 * resumed, so one call restores either a paused or a suspended server.
	 */
	private void resumeOpenStackServer(String uuid) {
		logger.entering(CLASS_NAME, "resumeOpenStackServer", uuid);
		try {
			Server server = openStackClient.getServer(uuid);
			if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.RESUME, server)) {
				this.processHypervisorUnsupportedActionException("resumeOpenStackServer", server.getHypervisorType().toString());
			}
			// Status is taken from the server fetched above; it is not re-read before the action
			// is sent.
			if (Server.ServerStatus.PAUSED == server.getStatus()) {
				openStackClient.unpauseServer(uuid);
			} else {
				openStackClient.resumeServer(uuid);
			}				
		} catch (com.ibm.cfs.openstack.client.exceptions.OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES,
					"exception.error.resuming.server", new Object[] { uuid,
							e.getDetailedMessage(Locale.getDefault()) });
			logger.throwing(CLASS_NAME, "resumeOpenStackServer", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "resumeOpenStackServer", ce);
			throw ce;
		}
		logger.exiting(CLASS_NAME, "resumeOpenStackServer");
	}
	
	
	/**
	 * Checks PAUSE support for the server's hypervisor and then sends the pause request; errors
	 * reuse the suspend message key.
	 */
	private void pauseOpenStackServer(String uuid) {
		logger.entering(CLASS_NAME, "pauseOpenStackServer", uuid);
		
		try {
			Server server = openStackClient.getServer(uuid);
			if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.PAUSE, server)) {
				this.processHypervisorUnsupportedActionException("pauseOpenStackServer", server.getHypervisorType().toString());
			}
			openStackClient.pauseServer(uuid);
		} catch (com.ibm.cfs.openstack.client.exceptions.OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES,
					"exception.error.suspending.server", new Object[] { uuid,
							e.getDetailedMessage(Locale.getDefault()) });
			logger.throwing(CLASS_NAME, "pauseOpenStackServer", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "pauseOpenStackServer", ce);
			throw ce;
		}
		logger.exiting(CLASS_NAME, "pauseOpenStackServer");
	}
	
	/**
	 * Same logic as resumeOpenStackServer but validated against UNPAUSE: a PAUSED server is
	 * unpaused, any other status is resumed.
	 */
	private void unpauseOpenStackServer (String uuid){
		logger.entering(CLASS_NAME, "unpauseOpenStackServer", uuid);
		try {
			Server server = openStackClient.getServer(uuid);
			if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.UNPAUSE, server)) {
				this.processHypervisorUnsupportedActionException("unpauseOpenStackServer", server.getHypervisorType().toString());
			}
			if (Server.ServerStatus.PAUSED == server.getStatus()) {
				openStackClient.unpauseServer(uuid);
			} else {
				openStackClient.resumeServer(uuid);
			}		
		} catch (com.ibm.cfs.openstack.client.exceptions.OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES,
					"exception.error.resuming.server", new Object[] { uuid,
							e.getDetailedMessage(Locale.getDefault()) });
			logger.throwing(CLASS_NAME, "unpauseOpenStackServer", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "unpauseOpenStackServer", ce);
			throw ce;
		}
		logger.exiting(CLASS_NAME, "unpauseOpenStackServer");
	}
	
	/**
	 * Convenience overload that uses the JVM default locale for all messages and property labels.
	 */
	public DeploymentDefinition getVirtualizationProperties(
			String imageId, String targetId) {
		LogUtils.entering(logger, CLASS_NAME,
				"getVirtualizationProperties",
				new Object[] { imageId, targetId });
		
		DeploymentDefinition definition = getVirtualizationProperties(
				imageId, targetId, Locale.getDefault());
		
		logger.exiting(CLASS_NAME,
				"getVirtualizationProperties");
		
		return definition;
	}

	/**
	 * Get a list of valid deployment properties to display in the UI.
	 * @param   imageId  cloud ID of the image
	 * @param   targetId cloud ID of the deployment target
	 * @param   locale   locale being processed, can be null
	 * @return  DeploymentDefinition
	 *            deployment definition containing valid deployment properties
	 */
	public DeploymentDefinition getVirtualizationProperties(
			String imageId, String targetId, Locale locale) {
		// Builds the deployment-property list shown for an image on a target. Each category comes
		// from its customizer in a fixed order, so the order of properties in the result follows
		// the code below. Returns null instead of throwing when the image or the target is
		// unknown.
		LogUtils.entering(logger, CLASS_NAME,
				"getVirtualizationProperties",
				new Object[] { imageId, targetId, locale });

		// A null locale is allowed and replaced by the default, so the messages below never
		// receive null.
		if (locale == null) {
			locale = Locale.getDefault();
		}

		if (imageId == null) {
			processIllegalArgumentException("getVirtualizationProperties", "log.severe.image.id.is.null", locale);
		}
		if (targetId == null) {
			processIllegalArgumentException("getVirtualizationProperties", "log.severe.target.id.is.null", locale);
		}

		com.ibm.cfs.openstack.client.resources.Image osImage = null;
		try {
			osImage = this.openStackClient
					.getImage(imageId);
		} catch (com.ibm.cfs.openstack.client.exceptions.OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES,
					"exception.retrieving.image", new Object[] {
							e.getDetailedMessage(locale), imageId });
			logger.throwing(CLASS_NAME,
					"getVirtualizationProperties", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		}
		
		// The client returns null for an unknown image id; null is returned to the caller rather
		// than an exception.
		if (osImage == null) {
			// for invalid image id, which is possible
			logger.exiting(CLASS_NAME,
					"getVirtualizationProperties", null);
			return null;
		}
		
		// Needs targetService, which exists only after initServices succeeded.
		DeploymentTarget target = getTargetService().getDeploymentTarget(targetId);
		if (target == null) {
			// for invalid target id, which is possible
			logger.exiting(CLASS_NAME,
					"getVirtualizationProperties", null);
			return null;
		}
		
		List<DeploymentProperty> deploymentProperties = new ArrayList<DeploymentProperty>();

		// Configuration strategy deployment properties.
		deploymentProperties.addAll(ConfigurationStrategyCustomizer
				.getConfigurationStrategyDeploymentProperties(
						osImage.getConfigurationStrategy(), locale));

		// Networks deployment properties.
		Networks networks = null;
		// Both the valid networks and this cloud's network configurations are needed, because the
		// networks customizer combines them with the image's hypervisor type.
		List<CloudNetworkConfiguration> listNetCfgs = null;
		try {
			networks = this.openStackClient.getValidNetworks();
			listNetCfgs = this.openStackNetwork.getNetworkConfigurations();
		} catch (com.ibm.cfs.openstack.client.exceptions.OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES,
					"exception.error.retrieving.networks", new Object[] { e
							.getDetailedMessage(locale) });
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		}
        // The image's hypervisor_type metadata decides which network options are offered; it may
        // be null when the image lacks that key.
        String hypervisor = osImage.getMetadataPropertyValue("hypervisor_type");
		deploymentProperties.addAll(NetworksCustomizer
				.getNetworksDeploymentProperties(listNetCfgs, networks, hypervisor, locale));

		// Flavors deployment property.
		Flavors flavors = null;
		
		// Flavor lookup errors are already wrapped inside getOpenStackFlavors, so there is no
		// local catch here.
		flavors = this.getOpenStackFlavors();
		
		deploymentProperties.add(FlavorsCustomizer
				.getFlavorsDetailsDeploymentProperty(flavors, osImage, locale));

		// Security groups deployment property.
		SecurityGroups securityGroups = null;
		try {
			securityGroups = this.openStackClient
					.getSecurityGroups();
		} catch (com.ibm.cfs.openstack.client.exceptions.OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES,
					"exception.error.retrieving.security.groups",
					new Object[] { e.getDetailedMessage(locale) });
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		}
		deploymentProperties
				.add(SecurityGroupsCustomizer.getSecurityGroupsDeploymentProperty(
						securityGroups, locale));

		// Key pairs deployment property.
		Keypairs keypairs = null;
		try {
			keypairs = this.openStackClient
					.getKeypairs();
		} catch (com.ibm.cfs.openstack.client.exceptions.OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES,
					"exception.error.retrieving.keypairs", new Object[] { e
							.getDetailedMessage(locale) });
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		}
		// Read a second time for the config-drive and placement decisions below; a null value
		// takes the non-POWERVM branches.
		String imageHypervisorType = osImage.getMetadataPropertyValue("hypervisor_type");

		// config drive deployment property
		boolean enableConfigDriveFromPropFile = Boolean.parseBoolean(OpenStackCloud.OPENSTACK_PROPERTIES.getProperty("com.ibm.openstack.cloud.config.drive.metadata.enabled", Boolean.TRUE.toString()));
		// The config-drive property is offered only when the properties file enables it, which it
		// does by default. POWERVM images get the property with a FALSE default and all others
		// with TRUE.
		if (enableConfigDriveFromPropFile) {
			if ((imageHypervisorType != null) && (Hypervisor.HypervisorType.POWERVM.equals(Hypervisor.HypervisorType.getEnumValueFromString(imageHypervisorType)))) {
				deploymentProperties.add(ConfigDriveCustomizer
						.getConfigDriveDeploymentProperty(locale, Boolean.FALSE));
			} else {
				deploymentProperties.add(ConfigDriveCustomizer
						.getConfigDriveDeploymentProperty(locale, Boolean.TRUE));
			}
		}

		// Built before the placement decision because the POWERVM branch changes its basic flag.
		DeploymentProperty keypairDeploymentProperty = KeypairsCustomizer
				.getKeypairsDeploymentProperty(keypairs, locale); 
		
		// For POWERVM images a placement property is added and the keypair property is marked not
		// basic, which moves it out of the basic set of options.
		if ((imageHypervisorType != null) && (Hypervisor.HypervisorType.POWERVM.equals(Hypervisor.HypervisorType.getEnumValueFromString(imageHypervisorType)))) {
			deploymentProperties.add(PlacementCustomizer.getPlacementDeploymentProperty(locale));
			keypairDeploymentProperty.setBasic(Boolean.FALSE);
		}
		// Added after the optional placement property, so for POWERVM images placement comes
		// before keypairs in the list.
		deploymentProperties.add(keypairDeploymentProperty);

		// Boot volume deployment properties.
		Volumes volumes = null;
		try {
			// Volumes and volume snapshots are both fetched because the boot-volume customizer
			// offers either one as a boot source.
			volumes = this.openStackClient.getVolumes();
		} catch (com.ibm.cfs.openstack.client.exceptions.OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES,
					"exception.error.retrieving.volumes", new Object[] { e
							.getDetailedMessage(locale) });
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		}
		Snapshots snapshots = null;
		try {
			snapshots = this.openStackClient
					.getVolumeSnapshots();
		} catch (com.ibm.cfs.openstack.client.exceptions.OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES,
					"exception.error.retrieving.snapshots", new Object[] { e
							.getDetailedMessage(locale) });
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		}
		// Boot-volume properties; deployImage later reads the chosen option, selection, device
		// name and delete-on-terminate flag back out of these.
		deploymentProperties.addAll(BootVolumeCustomizer
				.getBootVolumeDeploymentProperties(volumes, snapshots, locale));

		// User data.
		deploymentProperties.add(UserdataCustomizer
				.getUserdataDeploymentProperty(locale));

		// Personalities.
		deploymentProperties.addAll(PersonalityCustomizer
				.getPersonalityFilesDeploymentProperties(NUMBER_OF_PERSONALITY_FILES, locale));


		// The image carries only its cloud id; the full image is not converted here.
		Image image = new Image(locale);
		image.setCloudId(imageId);

		// The built list is stored on the target, and the target is placed into the definition
		// together with the minimal image.
		target.setDeploymentProperties(deploymentProperties);
		
		// The available-properties list of the same target is emptied right after this, so the
		// definition exposes only the properties set above.
		DeploymentDefinition def = new DeploymentDefinition(image, target);
		// Don't return all available deployment properties of the target.
		target.getAvailableDeploymentProperties().clear();

		logger.exiting(CLASS_NAME,
				"getVirtualizationProperties");
		return def;
	}

	/**
	 * Get the flavors deployment property of a virtual server.
	 * @param   vsId     cloud ID of the virtual server
	 * @return  DeploymentDefinition
	 *            deployment definition containing the flavors deployment property
	 */
	public DeploymentDefinition getVirtualizationProperties(String vsId)
	{
		// Default-locale overload for the per-server flavor property.
		return getVirtualizationProperties(vsId, Locale.getDefault());
	}

	/**
	 * Get the flavors deployment property of a virtual server.
	 * @param   vsId     cloud ID of the virtual server
	 * @param   locale   locale being processed
	 * @return  DeploymentDefinition
	 *            deployment definition containing the flavors deployment property
	 */
	public DeploymentDefinition getVirtualizationProperties(String vsId, Locale locale) {
		
		// Offers only the flavors property for an existing server, as used for resizing. If the
		// server lookup fails, getOpenStackServer yields null and that null is passed on to the
		// flavors customizer.
		logger.entering(CLASS_NAME, "getVirtualizationProperties", vsId);

		if (vsId == null) {
			processIllegalArgumentException("getVirtualizationProperties", "log.severe.virtual.server.identifier.is.null", locale);
		}
		
		// Flavors deployment property.
		Flavors flavors = null;
		
		flavors = this.getOpenStackFlavors();
		DeploymentDefinition definition = new DeploymentDefinition();
		
		DeploymentProperties deploymentProperties = definition.getDeploymentProperties();
		
		// Reads through the client's normal path; client errors become a null server here instead
		// of an exception.
		Server server = this.getOpenStackServer(vsId);

		DeploymentProperty flavorsProp = FlavorsCustomizer
				.getFlavorsDetailsDeploymentProperty(flavors, server, locale);
		deploymentProperties.add(flavorsProp);

		logger.exiting(CLASS_NAME, "getVirtualizationProperties");
		return definition;
	}
	
	@Override
	public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId, Properties parameterProps) {
		// The parameter properties are logged but not otherwise consulted; the result equals the
		// two-argument call with the default locale.
		LogUtils.entering(logger, CLASS_NAME,
				"getVirtualizationProperties",
				new Object[] { imageId, targetId, parameterProps });
		
		DeploymentDefinition definition = getVirtualizationProperties(
				imageId, targetId, Locale.getDefault());
		
		logger.exiting(CLASS_NAME,
				"getVirtualizationProperties");
		
		return definition;
	}

	@Override
	public List<Storage> getAvailableStorages(String vsId, String hypervisorType) {
		// Lists the in-use volumes attached to a server as Storage objects. The server is read
		// without the cache, and its config.volumesAttached property holds the ids joined by ", ".
		logger.entering(CLASS_NAME,
				"getAvailableStorages", vsId);
		if (vsId == null) {
			processIllegalArgumentException("getAvailableStorages", "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		}
		List<Storage> rtn = new ArrayList<Storage>();
		// Uses the cache-bypassing lookup so that recently attached or detached volumes show up.
		VirtualServer vs = getVirtualServerNotUseCache(vsId);
		if (vs == null) {
			logger.finest("Cannot get storages because the virtual server does not exist on cloud, vsId: " + vsId);
		} else {
			Map<String, String> properties = vs.getVirtualizationProperties();
			String attachedVolumes = properties.get("config.volumesAttached");
			// An empty string means no volumes; the property must be present, since its value is
			// used without a null check.
			if (!attachedVolumes.equals("")) {
				// For example "v1, v2" splits into "v1" and "v2". Ids joined by a bare comma would
				// not split.
				String[] volumeIds = attachedVolumes.split(", ");
				for (String volumeId : volumeIds) {
					Volume volume = getVolumeById(volumeId);
					// Only IN_USE volumes are reported; a volume still attaching or detaching is
					// left out.
					if (volume.getVolumeStatus() == Volume.VolumeStatus.IN_USE) {
						Storage storage = new Storage();
						storage.setCloudId(volume.getCloudId());
						storage.setName(volume.getName());
						storage.setSize(volume.getSize());
						storage.setVirtualServer(volume.getVirtualServer());
						storage.setPath(volume.getPath());
						storage.setType(volume.getVolumeType());
						rtn.add(storage);
					}
				}
			} else {
				logger.finest("There is no attached volumes on virtual server, vsId: " + vsId);
			}
		}
		logger.exiting(CLASS_NAME,
				"getAvailableStorages", rtn);
		return rtn;
	}

	@Override
	public String attachStorage(String vsId, Storage storageToAttach) {
		// Always throws CloudOperationNotSupportedException; the return statement below is never
		// reached.
		processCloudUnsupportedActionException("attachStorage");
		return null;
	}

	@Override
	public void detachStorage(String vsId, String storageId, boolean detachOnly) {
		// Always throws CloudOperationNotSupportedException through the shared helper.
		processCloudUnsupportedActionException("detachStorage");
		
	}

   /**
    * Turns a Deployment into one server-create request. It resolves the target tenant from the
    * thread's project, reads every option from the deployment properties through the customizers,
    * and returns the new server id. It does not wait for the server to become active, as
    * restoreBackup's separate wait shows.
    */
   @Override
    public String deployImage(Deployment workload) {
        final String METHOD_NAME = "deployImage";
        logger.entering(CLASS_NAME, METHOD_NAME, workload);

        if (workload == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.workload.is.null", Locale.getDefault());
        }
        DeploymentDefinition deployment = workload.getDeploymentDefinition();
        if (deployment == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.definition.is.null", Locale.getDefault());
        }

        // -- Get the deployment target and image for which to create this virtual server
        DeploymentTarget target = deployment.getTarget();
        if (target == null) {
            processIllegalStateException(METHOD_NAME, "log.severe.deployment.target.is.null", Locale.getDefault(), null);
        }
        Image image = deployment.getImage();
        if (image == null) {
            processIllegalStateException(METHOD_NAME, "log.severe.deployment.image.is.null", Locale.getDefault(), null);
        }
        // The project comes from the thread-local context, so this must run on a thread whose
        // context has a project set.
        Project project = CFSContext.getThreadContext().getProject();
        if (project == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.project.is.null", Locale.getDefault());
        }
        // getDeunifiedId returns null only for a null input, so the name lookup below runs only
        // when the project has no cloud id at all.
        String tenantId = getDeunifiedId(project.getCloudId()); // First, see if we can use the project's cloud id as the cloud id to deploy into
        // Name lookup goes through tenantsCache, so a tenant created after the cache was filled is
        // not found until the cache is refreshed.
        if (tenantId == null) {
            tenantId = getTenantIdByName(project.getName()); // If not, try the project name
        }
        // The admin default project is tried only when simple token authentication is off. With it
        // on, an unresolved tenant goes straight to the exception below.
        if (tenantId == null) {
            if (!openStackClient.isSimpleTokenAuthEnabled()) {
                // Fall back to the admin default project
                tenantId = getTenantIdByName(iaasGatewayClient.getDefaultTenantName());
                logger.fine(new StringBuilder("The project '").append(project.getName())
                    .append("' cannot be found in the OpenStack cloud. Attempting to deploy to the admin default project '")
                    .append(iaasGatewayClient.getDefaultTenantName())
                    .append("' instead.")
                    .toString());
            }

            if (tenantId == null) {
                CloudException ce = new CloudException(MESSAGES, "log.severe.project.not.found.in.cloud", new Object[] {
                    project.getName(),
                    BrandingInfo.getInstance().getOpenStackName() });
                logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
                throw ce;
            }
        }

        DeploymentProperties props = deployment.getDeploymentProperties();
        if (props == null) {
            processIllegalStateException(METHOD_NAME, "log.severe.deployment.properties.are.null", Locale.getDefault(), null);
        }

        String name = workload.getName();

        String imageId = image.getCloudId();
        // Flavor id may be null if no flavor was chosen; it is passed to createServer as is.
        String flavorId = FlavorsCustomizer.findFlavorId(props);

        // -- Construct an OpenStack server settings
        ServerSettings settings = new ServerSettings();

        // Number of instances
        settings.setInstanceCount(Integer.valueOf("1"));

        // Keypair
        settings.setKeypair(KeypairsCustomizer.findKeypair(props));

        // Userdata
        settings.setUserdata(UserdataCustomizer.findUserdata(props));

        // Security Groups
        settings.setSecurityGroups(SecurityGroupsCustomizer.findSelectedSecurityGroups(props));

        // Networks
        settings.setNetworks(NetworksCustomizer.findRequestedNetworks(settings, props));

        // Boot volume
        if (BootVolumeCustomizer.findBootVolumeOption(props)) {
            // The selection is "<type>_<identifier>"; a type of Snapshot marks a snapshot
            String selection = BootVolumeCustomizer.findBootVolumeSelection(props);
            // The selection is split at the first underscore. For example "Snapshot_abc" gives
            // identifier "abc" and snapshot true; "Volume_" leaves the identifier null because
            // nothing follows the underscore, which leads to the exception below.
            String identifier = null;
            boolean snapshot = false;
            if (selection != null) {
                int idOffset = selection.indexOf("_");
                if (idOffset != -1 && selection.length() > (idOffset + 1)) {
                    identifier = selection.substring(idOffset + 1);
                }
                // The prefix is compared with the simple class name of Snapshot, that is
                // "Snapshot"; any other prefix is treated as a volume.
                snapshot = selection.startsWith(Snapshot.class.getSimpleName());
            }
            // Get the device name where we should present the new volume to the VM
            String deviceName = BootVolumeCustomizer.findBootVolumeDeviceName(props);
            // Get whether we should delete this volume when the VM is terminated
            boolean deleteOnTerminate = BootVolumeCustomizer.findBootVolumeDeleteOnTerminate(props);

            // A boot volume needs both an identifier and a non-empty device name; otherwise
            // deployment stops with an invalid-boot-volume error naming the workload.
            if (identifier != null && deviceName != null && deviceName.length() > 0) {
                ServerSettings.Volume volume = settings.createBootVolume(identifier, deviceName);
                volume.setSnapshot(snapshot);
                volume.setDeviceName(deviceName);
                volume.setDeleteOnTerminate(deleteOnTerminate);
                settings.setBootVolume(volume);
            } else {
                CloudException ce = new CloudException(MESSAGES, "exception.invalid.boot.volume.settings",
                    new Object[] { name });
                logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
                throw ce;
            }
        }

        // Personality files
        for (int i = 1; i <= NUMBER_OF_PERSONALITY_FILES; i++) {

            // Slots are numbered from 1 to NUMBER_OF_PERSONALITY_FILES. A slot with both a path
            // and contents becomes a personality file; a slot with neither is skipped.
            String filePath = PersonalityCustomizer.findPersonalityTarget(i, props);
            String contents = PersonalityCustomizer.findPersonalitySource(i, props);
            // Valid means non-null and non-empty; a value made only of spaces still counts as
            // valid.
            if (isPersonalityFileValid(filePath) && isPersonalityContentsValid(contents)) {
                ServerSettings.Personality personality = settings.createPersonality(filePath, contents);
                settings.addPersonality(personality);
            }
            else if (isPersonalityFileValid(filePath) || isPersonalityContentsValid(contents)) {
                CloudException ce = new CloudException(MESSAGES, "exception.invalid.personality.file.settings",
                    new Object[] { name });
                logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
                throw ce;
            }
        }

        //Placement custom property
        String powervcEGOChosen = PlacementCustomizer.isPowerVCEGOPlacementChosen(props);
        // Placement metadata is added only when the placement property was chosen, which
        // getVirtualizationProperties offers only for POWERVM images.
        if (powervcEGOChosen != null) {
            settings.addMetadataItem("powervm:defer_placement", powervcEGOChosen);
        }
        // Add a metadata item with a description of the VM
        settings.addMetadataItem("description", workload.getDescription());
        //Configuration strategy metadata
        Map<String, String> configurationMetadata = ConfigurationStrategyCustomizer.findConfigurationMetadata(props);
        // Every configuration-strategy entry becomes server metadata; null entries are skipped,
        // and a key reused here overwrites whatever addMetadataItem stored before.
        if (configurationMetadata != null) {
            for (Map.Entry<String, String> metadata : configurationMetadata.entrySet()) {
                if (metadata != null) {
                    settings.addMetadataItem(metadata.getKey(), metadata.getValue());
                }
            }
        }
        // The properties file can disable the config drive altogether
        boolean enableConfigDriveFromPropFile = Boolean.parseBoolean(OPENSTACK_PROPERTIES.getProperty("com.ibm.openstack.cloud.config.drive.metadata.enabled", Boolean.TRUE.toString()));
        // The properties file can turn the config drive off for every deployment; only when it is
        // enabled does the user's choice in the deployment properties decide.
        if (enableConfigDriveFromPropFile) {
            boolean enableConfigDriveInFromInterface = ConfigDriveCustomizer.isConfigDriveEnable(props);
            settings.setConfigDrive(enableConfigDriveInFromInterface);
        } else {
            settings.setConfigDrive(false);
        }

        // -- Deploy server
        Server server = null;
        // A single create call with the assembled settings; API failures are logged at SEVERE with
        // the localized message.
        try {
            server = openStackClient.createServer(name, imageId, flavorId, tenantId, settings);
        }
        catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.creating.server", new Object[] {
                e.getDetailedMessage(Locale.getDefault()) });
            logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
            throw ce;
        }
        catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, METHOD_NAME, ce);
            throw ce;
        }

        // The id is returned without waiting; a null server from the client yields a null id.
        return server != null ? server.getId() : null;
    }

    /**
     * Converts a unified id into the plain resource id. If UIDUtil throws
     * ArrayIndexOutOfBoundsException the input is not in unified form and is returned unchanged,
     * so only a null input yields null.
     */
    private String getDeunifiedId(String id) {
        if (id == null) {
            return null;
        }
        try {
            id = UIDUtil.getResourceIdFromUid(id);
        } catch (ArrayIndexOutOfBoundsException e) {
            // Ignore and use the cloudId as the tenant ID
            logger.finest(
                new StringBuilder("The id '").append(id).append("' is not a unified Id, so returning it as the cloudId.").toString());
        }
        return id;
    }

    /**
     * Searches tenantsCache for a tenant with exactly this name. The loop does not stop at the
     * first match, so if names repeat, the last matching tenant's id is returned; null means no
     * match, a null name or no tenant data.
     */
    private String getTenantIdByName(String name) {
        String id = null;
        if (name != null) {
            Tenants tenants = getTenantsCache();
            if (tenants != null) {
                // Assume the given name is unique
                List<Tenant> tenantList = tenants.getTenants();
                if (tenantList != null) {
                    for (Tenant tenant : tenantList) {
                        if (tenant != null && name.equals(tenant.getName())) {
                            id = tenant.getId();
                        }
                    }
                    return id;
                }
            }
        }
        return id;
    }

    /**
     * Non-null and non-empty path; deployImage pairs it with isPersonalityContentsValid to detect
     * half-filled slots.
     */
    private boolean isPersonalityFileValid(String file) {
        if(file!=null && !file.isEmpty()){
            return true;
        }
        return false;
    }

    /**
     * Same rule as for the path, applied to the file contents.
     */
    private boolean isPersonalityContentsValid(String contents) {
        if(contents!=null && !contents.isEmpty()){
            return true;
        }
        return false;
    }

    @Override
    public List<Deployment> getDeployments() {
        // Lists all deployments. The tenant cache is refreshed on every call, and flavors, images
        // and filtered users are fetched so the converter can resolve names. Servers of service
        // tenants are removed before conversion; with no servers the result is an empty list.
        final String METHOD_NAME = "getDeployments";
        logger.entering(CLASS_NAME, METHOD_NAME);

        List<Deployment> deployments = new ArrayList<Deployment>();

        // Get the list of servers first
        Servers servers = getOpenStackServers();
        // The converter and its lookups are built only when there is at least one server, which
        // avoids four extra REST calls on an empty cloud.
        if (servers != null && servers.getServers() != null && !servers.getServers().isEmpty()) {
            ServerToDeploymentListConverter converter = new ServerToDeploymentListConverter(
                getOpenStackFlavors(), refreshTenantsCache(), getOpenStackImages(),
                filterOpenStackUser(getOpenStackUsers()));

            List<Server> serverList = filterServiceServers(servers.getServers());
            deployments = converter.convert(serverList);
        }

        logger.exiting(CLASS_NAME, METHOD_NAME, deployments.size());
        return deployments;
    }

    /**
     * Removes the configured service users from the given users.
     */
    private Users filterOpenStackUser(Users allUsers) {
        // Drops users whose name appears in the configured service-user list, compared exactly.
        // allUsers and its user list must be non-null, since both are used without a check.
        List<User> users = allUsers.getUsers();
        List<User> filteredUsers = new ArrayList<User>();
        // filter user that is service user used within the openstack cloud integration
        Set<String> userNames = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.users");

        for (User usr : users) {
            if (!userNames.contains(usr.getName())) filteredUsers.add(usr);
        }

        // A new Users wrapper is returned, so the caller's original object keeps all users.
        Users retUser = new Users();
        retUser.setUsers(filteredUsers);

        return retUser;

    }

    /**
     * Removes the servers that belong to service tenants.
     */
    private List<Server> filterServiceServers(List<Server> servers) {
        // Same rule as filterServiceImages, applied to each server's tenant id; with no service
        // tenants the input list itself is returned.
        Set<String> serviceTenantIds = getServiceTenantIds();
        if (serviceTenantIds.isEmpty()) return servers;

        List<Server> retList = new ArrayList<Server>();
        for (Server server : servers) {
            if (!serviceTenantIds.contains(server.getTenantId())) retList.add(server);

        }

        return retList;
    }

    @Override
    public Deployment getSimpleDeployment(String id) {
        // No lighter lookup exists here, so the simple form does the full getDeployment
        // conversion.
        return getDeployment(id);
    }

    @Override
    public TargetSelectionStrategyFactory getTargetSelectionStrategyFactory(String cloudId) {
        // Returns null for any other cloud id, so callers can ask every cloud in turn. The id
        // field must already be set, because it is the receiver of equals.
        if (!id.equals(cloudId)) { // If the id isn't our id
            return null;
        }
        final String METHOD_NAME = "getTargetSelectionStrategyFactory";
        logger.entering(CLASS_NAME, METHOD_NAME);
        TargetSelectionStrategyFactory factory = new OpenStackTargetSelectionStrategyFactory();
        logger.exiting(CLASS_NAME, METHOD_NAME, factory);
        return factory;
    }

    @Override
    public PingResults ping() {
        // Reports one of four states: NOT_CONFIGURED when no client exists, OK when the ping
        // succeeds, ERROR on an API error and UNREACHABLE on a connection failure.
        String OPENSTACK_NAME = BrandingInfo.getInstance().getOpenStackName();

        final String METHOD_NAME = "ping";
        logger.entering(CLASS_NAME, METHOD_NAME);

        LocalizablePingResults results = new LocalizablePingResults(Messages.getInstance());

        // isActive is true only once initServices has created the client, so an incomplete
        // configuration reports not configured instead of attempting a connection.
        if (!isActive()) {
            results.setCloudState(CloudConfiguration.CloudState.NOT_CONFIGURED);
            results.setCloudStatusKey("cloud.status.error.not.active");
        }
        else {
            try {
                // Ping the OpenStack server.  If this fails, we get an exception.
                openStackClient.pingCloud();
                // Reached only if pingCloud returned without throwing.
                results.setCloudState(CloudConfiguration.CloudState.OK);
                results.setCloudStatusKey("cloud.state.ok");
                logger.finest(MESSAGES.getString("cloud.state.ok"));
            }
            catch (OpenStackClientException e) {
                results.setCloudState(CloudConfiguration.CloudState.ERROR);
                results.setCloudStatusKey("cloud.connection.not.initialized");
                logger.finest(MESSAGES.getString("cloud.connection.not.initialized"));
            }
            catch (ConnectionFailureException e) {
                results.setCloudState(CloudConfiguration.CloudState.UNREACHABLE);
                // Fall back to a generic key when the exception carries no message.
                String message = (e.getMessage() == null ? "connection.failure" : e.getMessage());
                // The status key carries the failure message and the branded name as parameters
                // for later localization.
                results.setCloudStatusKey("cloud.status.error.connecting", message, OPENSTACK_NAME);
                logger.severe(MESSAGES.getString("cloud.status.error.connecting", new Object[] { message, OPENSTACK_NAME }));
            }
        }

        logger.exiting(CLASS_NAME, METHOD_NAME, results);
        return results;
    }

    @Override
    public VirtualServer getVirtualServer(String id) {
        // Returns the first virtual server of the converted deployment; a deployment from
        // ServerToDeploymentConverter is expected to hold at least one.
        Deployment deployment = getDeployment(id);
        if (deployment != null) {
            return deployment.getVirtualServers().get(0);
        }
        return null;
    }

    @Override
    public void powerOffVirtualServer(String vsId) {
        // The virtual server id is used directly as the server id for the power-off request.
        final String METHOD_NAME = "powerOffVirtualServer";

        logger.entering(CLASS_NAME, METHOD_NAME, vsId);

        if (vsId == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
        }

        powerOffOpenStackServer(vsId);

        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void powerOnVirtualServer(String vsId) {
        // Same pattern as powerOffVirtualServer, calling the power-on request.
        final String METHOD_NAME = "powerOnVirtualServer";

        logger.entering(CLASS_NAME, METHOD_NAME, vsId);

        if (vsId == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
        }

        powerOnOpenStackServer(vsId);

        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void updateVirtualServer(VirtualServer updatedVS) {
        // Resizes a server to the flavor in the openstack.flavors property. A pre-check refuses a
        // smaller root disk on every hypervisor except KVM and QEMU; the resize itself is a
        // separate call afterwards.
        final String METHOD_NAME = "updateVirtualServer";

        logger.entering(CLASS_NAME, METHOD_NAME, updatedVS);

        if (updatedVS == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.virtual.server.is.null", Locale.getDefault());
        }

        // Get the updated Flavors.
        Map<String, String> props = updatedVS.getVirtualizationProperties();
        // A null or empty flavor id is rejected before any cloud call.
        String flavorId = props.get("openstack.flavors");
        if (flavorId == null || flavorId.equals("")) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.virtual.server.flavor.id.is.null", Locale.getDefault());
        }

        try {
            // Check if we should be resizing to a smaller flavor
            Server cloudServer = openStackClient.getServer(updatedVS.getCloudId());
            // The current flavor is resolved from the live server so that the disk sizes compared
            // are the cloud's own values, not the caller's.
            String cloudFlavorId = cloudServer.getFlavorId();
            Flavor currentFlavor = openStackClient.getFlavor(cloudFlavorId);
            Flavor targetFlavor = openStackClient.getFlavor(flavorId);
            // A missing current or target flavor is reported directly as a CloudException, not
            // wrapped as a client error.
            if (currentFlavor == null || targetFlavor == null) {
                CloudException ce = new CloudException(MESSAGES, "log.severe.resizing.virtual.server.flavor.not.found");
                throw ce;
            }
            // Resizing down is allowed on KVM and qemu only.
            Hypervisor.HypervisorType hypervisorType = cloudServer.getHypervisorType();
            // For example, a POWERVM server whose ibm_pvm_root_gb is "40" cannot move to a flavor
            // with a 20 GB disk, while a KVM server may. Disk sizes that grow or stay equal always
            // pass.
            if (!(Hypervisor.HypervisorType.KVM == hypervisorType || Hypervisor.HypervisorType.QEMU == hypervisorType)) {
                long currentDiskSizeGB = -1;
                if ((Hypervisor.HypervisorType.POWERVM == hypervisorType) && cloudServer.getExtraProperties() != null
                    && (cloudServer.getExtraProperties()).containsKey("ibm_pvm_root_gb")) {
                    // PowerVM keeps the root disk size as the extra server property ibm_pvm_root_gb
                    currentDiskSizeGB = Long.valueOf((String) (cloudServer.getExtraProperties()).get("ibm_pvm_root_gb"));
                } else {
                    // Without the PowerVM extra property, the disk size of the current flavor is
                    // used for comparison.
                    currentDiskSizeGB = currentFlavor.getDiskSizeGB();
                }
                // Strictly greater only: moving to a flavor with the same disk size is allowed.
                if (currentDiskSizeGB > targetFlavor.getDiskSizeGB()) {
                    CloudException ce = new CloudException(MESSAGES, "log.severe.cannot.resize.to.smaller.flavor");
                    throw ce;
                }
            }

        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.resizing.server", new Object[] {
                    updatedVS.getCloudId(), e.getDetailedMessage(Locale.getDefault()) });
            logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, METHOD_NAME, ce);
            throw ce;
        }

        try {
            // Sent only after the pre-check passed; the call requests the resize and does not wait
            // for it to finish.
            openStackClient.resizeServer(updatedVS.getCloudId(), flavorId);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.resizing.server", new Object[] {
                    updatedVS.getCloudId(), e.getDetailedMessage(Locale.getDefault()) });
            logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, METHOD_NAME, ce);
            throw ce;
        }

        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void suspendDeployment(String deploymentId) {
        // The deployment id is used directly as the server id, since each deployment here maps to
        // one server.
        final String METHOD_NAME = "suspendDeployment";

        logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);

        if (deploymentId == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.id.is.null", Locale.getDefault());
        }

        suspendOpenStackServer(deploymentId);

        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void resumeDeployment(String deploymentId) {
        // Delegates to resumeOpenStackServer, so a PAUSED server is unpaused instead of resumed.
        final String METHOD_NAME = "resumeDeployment";

        logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);

        if (deploymentId == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.id.is.null", Locale.getDefault());
        }

        resumeOpenStackServer(deploymentId);

        logger.exiting(CLASS_NAME, METHOD_NAME);

    }

    @Override
    public void pauseDeployment(String deploymentId) {
        // Delegates to pauseOpenStackServer after the null check, keeping the hypervisor
        // capability check in one place.
        final String METHOD_NAME = "pauseDeployment";

        logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);

        if (deploymentId == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.id.is.null", Locale.getDefault());
        }

        pauseOpenStackServer(deploymentId);

        logger.exiting(CLASS_NAME, METHOD_NAME);

    }

    @Override
    public void unpauseDeployment(String deploymentId) {
        // Delegates to unpauseOpenStackServer, which resumes a server that is not in PAUSED
        // status.
        final String METHOD_NAME = "unpauseDeployment";

        logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);

        if (deploymentId == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.id.is.null", Locale.getDefault());
        }

        unpauseOpenStackServer(deploymentId);

        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void startDeployment(String deploymentId) {
        // Starting a deployment is a power-on of its server; there is no capability check.
        final String METHOD_NAME = "startDeployment";

        logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);

        if (deploymentId == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.id.is.null", Locale.getDefault());
        }

        powerOnOpenStackServer(deploymentId);

        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void stopDeployment(String deploymentId) {
        // Stopping a deployment is a power-off of its server.
        final String METHOD_NAME = "stopDeployment";

        logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);

        if (deploymentId == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.id.is.null", Locale.getDefault());
        }

        powerOffOpenStackServer(deploymentId);

        logger.exiting(CLASS_NAME, METHOD_NAME);

    }

    @Override
    public String undeploy(String deploymentId) {
        // Requests termination of the server with this id and always returns null; no job or
        // tracking id is produced.
        logger.entering(CLASS_NAME, "undeploy", deploymentId);
        if (deploymentId == null)
            processIllegalArgumentException("undeploy", "log.severe.deployment.id.is.null", Locale.getDefault());

        terminateOpenStackServer(deploymentId);
        logger.exiting(CLASS_NAME, "undeploy");

        return null;
    }


    // Capture an Instance as an image.
    @Override
    public String captureSnapshot(Deployment deployment, String snapshotName, String snapshotDescription) throws CloudException {
        // Short form with no repository, no definition and the default locale.
        return captureSnapshot(deployment, null, null, snapshotName, snapshotDescription, Locale.getDefault());
    }

    @Override
    public String captureSnapshot(Deployment deployment, String repositoryId, DeploymentDefinition myDeploymentDefinition, String snapshotName,
            String snapshotDescription, Locale locale) throws CloudException {

        // Takes an instance snapshot of the deployment's server and returns the new image id. Only
        // the deployment's cloud id and the snapshot name reach the client, together with an empty
        // metadata map.
        LogUtils.entering(logger, CLASS_NAME, "captureSnapshot", new Object[] { deployment, snapshotName, snapshotDescription });
        if (deployment == null)
            processIllegalArgumentException("captureSnapshot", "log.severe.deployment.definition.is.null", locale);
        if (snapshotName == null)
            processIllegalArgumentException("captureSnapshot", "illegal.argument.exception.name.is.null", locale);
        if (!deployment.hasVirtualServers())
            processIllegalArgumentException("captureSnapshot", "log.severe.virtual.server.is.null", locale);
        // Converts the unified id without the fallback used by getDeunifiedId, so a cloud id that
        // is not in unified form makes UIDUtil throw here.
        String workloadId = UIDUtil.getResourceIdFromUid(deployment.getCloudId());
        Map<String, String> metadata = new HashMap<String, String>();
        String imageId = null;
        try {
            imageId = openStackClient.snapshot(workloadId, snapshotName, metadata);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.capture.image", new Object[] { deployment.getName(),
                    e.getDetailedMessage(Locale.getDefault()), e.getExplanation(Locale.getDefault()), e.getResponse(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "captureSnapshot", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "captureSnapshot", ce);
            throw ce;
        }
        return imageId;
    }

    @Override
    public boolean doCapturePrerequisite(Deployment deployment, Locale locale) throws CloudException {
        // Returns true when a snapshot can start; it never returns false. It throws instead when
        // the hypervisor does not allow snapshots or when the server still has a task in progress.
        Results results = new Results();
        try {
            Server server = openStackClient.getServer(UIDUtil.getResourceIdFromUid(deployment.getCloudId()));
            // A null task state is treated like NONE, meaning no operation is running.
            Server.ServerTaskState ServerTaskState = server.getTaskState();
            // The overload with the VM state adds the server status to the not-supported message.
            if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.SNAPSHOT, server)) {
                processHypervisorUnsupportedActionException("doCapturePrerequisite", server.getHypervisorType().toString(), server.getStatus()
                        .toString());
            }

            logger.fine(new StringBuilder().append("Instance {").append(deployment.getId()).append("}'s ServerTaskState is ").append(ServerTaskState)
                    .toString());

            // Any task state other than NONE, for example a running resize, blocks the capture.
            // The exception is marked not to persist the attempt, and the reason is logged into
            // the Results.
            if ((ServerTaskState != null) && (!ServerTaskState.equals(Server.ServerTaskState.NONE))) {
                results.setSuccess(false);
                results.log(MESSAGES.getString("exception.openstackcaptureprereqs.error.instance.status", new Object[] { deployment.getId(),
                        ServerTaskState.toString() }));
                SnapshotPrerequisitesException snapshotException = new SnapshotPrerequisitesException(MESSAGES,
                        "exception.openstackcaptureprereqs.error", results);
                snapshotException.setPersistAttempt(false);

                throw snapshotException;

            } else {
                return true;
            }
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.capture.image", new Object[] { deployment.getName(),
                    e.getDetailedMessage(Locale.getDefault()), e.getExplanation(Locale.getDefault()), e.getResponse(Locale.getDefault()) });
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            throw ce;
        }

    }

    /**
     * Gets the timestamps associated with specified deployment.
     * 
     * @param deploymentId
     *            the unique deployment identifier
     * @return com.ibm.cfs.core.resources.DeploymentTimestamps
     */
    @Override
    public DeploymentTimestamps getDeploymentTimestamps(String deploymentId) {
        // Timestamps are not available from this cloud, so null is always returned after the trace
        // records.
        logger.entering(CLASS_NAME, "getDeploymentTimestamps", deploymentId);
        logger.exiting(CLASS_NAME, "getDeploymentTimestamps", null);
        return null;
    }

    @Override
    public boolean isActive() {
        // True as soon as initServices has created the client; no connection check is made.
        if (openStackClient != null) {
            return true;
        }
        return false;
    }

    @Override
    public CloudStats getCloudStats(Locale locale) {
        CloudStats cloudStats = null;
        // A new stats object is built on every call around the current client and locale.
        cloudStats = new OpenStackCloudStats(openStackClient, locale);
        return cloudStats;
    }


    @Override
    public CloudGroup getCloudInfo() {
        // The type and version literals match CLOUD_TYPE and CLOUD_VERSION. Moving images between
        // projects and importing images are marked supported; moving deployments is not.
        CloudGroup cloudGroup = new CloudGroup(getId(), "OpenStack", "0.0.1");
        cloudGroup.setCloudGroupName(cloudName);
        cloudGroup.getCloudCapabilities().setSupportsMoveDeploymentsBetweenProjects(false);
        cloudGroup.getCloudCapabilities().setSupportsMoveDeploymentsBetweenProjectsLocal(false);
        cloudGroup.getCloudCapabilities().setSupportsMoveImagesBetweenProjects(true);
        cloudGroup.getCloudCapabilities().setSupportsImportImages(true);
        return cloudGroup;
    }


    // Perform a virtual server backup operation.

    public String backupVirtualServer(String vsId, String name, String description, Deployment deployment) {

        // Backs up a server together with its attached volumes. Each volume is tagged by a name
        // prefix, updated and detached, then polled until it is available. The server backup is
        // requested, and a BackupVolumeThread finishes the volume work asynchronously. The
        // returned backup id may therefore refer to a backup still in progress.
        String cloudId = null;
        boolean needReAttach = false;
        // A concurrent map lets entries be removed while its key set is being iterated in the wait
        // loop below.
        Map<String, CinderVolume> detachedVolMap = new ConcurrentHashMap<String, CinderVolume>();
        if (vsId == null)
            processIllegalArgumentException("backupVirtualServer", "log.severe.virtual.server.identifier.is.null", Locale.getDefault());

        if (name == null)
            processIllegalArgumentException("backupVirtualServer", "log.severe.virtual.backup.name.is.null", Locale.getDefault());

        try {
            Log.getInstance().finer("Requesting deployment backup to the Cloud...");

            Server server = openStackClient.getServer(vsId);

            // Unsupported hypervisors make the helper throw before any volume is touched.
            if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.BACKUP, server)) {
                processHypervisorUnsupportedActionException("backupVirtualServer", server.getHypervisorType().toString());
            }


            // The deployment must hold a virtual server; storages of the first one are the volumes
            // to process.
            List<Storage> storageList = deployment.getVirtualServers().get(0).getStorages();
            List<CinderVolume> backupVolList = new CopyOnWriteArrayList<CinderVolume>();

            if (storageList == null || storageList.isEmpty()) {
                // No need to operate on volumes because there aren't any.
            } else {
                for (Storage storage : storageList) {
                    String volCloudId = getDeunifiedId(storage.getCloudId());

                    // A volume that cannot be found is skipped, so it is neither detached nor
                    // re-attached later.
                    CinderVolume backupVol = openStackClient.getCinderVolumeById(volCloudId);
                    if (backupVol != null) {
                        // set vol. name
                        if (backupVol.getName() != null) {
                            // The prefix marks the volume as part of a running backup: for example
                            // "data" becomes "SCE_SERVER_BACKINGUP_VOLdata", and an unnamed volume
                            // gets the bare prefix. BackupVolumeThread and the rollback below
                            // strip it again.
                            backupVol.setName(new StringBuilder("SCE_SERVER_BACKINGUP_VOL").append(backupVol.getName()).toString());
                        } else {
                            backupVol.setName("SCE_SERVER_BACKINGUP_VOL");
                        }
                        openStackClient.updateCinderVolume(backupVol);
                        // add it in the list
                        backupVolList.add(backupVol);
                        // now, detach vol
                        openStackClient.detachVirtualServerVolume(vsId, backupVol.getId());
                        // Recorded by id so the wait loop and the rollback know which volumes are
                        // currently detached.
                        detachedVolMap.put(backupVol.getId(), backupVol);
                    }
                }
                // Wait until all the volumes detached.
                String detachTimeoutStr = OPENSTACK_PROPERTIES.getProperty("com.ibm.cfs.cloud.openstack.backup.server.timeout",
                        "3600000");
                // The timeout property is read in milliseconds; the default of 3600000 ms equals
                // 60 minutes.
                long startTime = System.currentTimeMillis();
                long endTime = startTime + Long.parseLong(detachTimeoutStr);
                // Each pass re-reads every pending volume, drops those that reached AVAILABLE and
                // fails on ERROR, UNKNOWN or ERROR_DETACHING; other statuses are polled again
                // after one second.
                while (true) {
                    Iterator<String> iterator = detachedVolMap.keySet().iterator();

                    while (iterator.hasNext()) {
                        String detachedVolId = iterator.next();
                        CinderVolume detachedVol = openStackClient.getCinderVolumeById(detachedVolId);
                        if (detachedVol.getStatus() == CinderVolume.VolumeStatus.AVAILABLE) {
                            // vol is detached, remove from map
                            detachedVolMap.remove(detachedVolId);
                        } else if (detachedVol.getStatus() == CinderVolume.VolumeStatus.ERROR
                                || detachedVol.getStatus() == CinderVolume.VolumeStatus.UNKNOWN
                                || detachedVol.getStatus() == CinderVolume.VolumeStatus.ERROR_DETACHING) {
                            // volume is in some error state, cannot recover
                            throw new OpenStackClientException(MESSAGES, "exception.detach.volume.failed", new Object[] { detachedVolId,
                                    detachedVol.getStatus() });
                        }
                    }

                    // Check the timeout
                    long currentTime = System.currentTimeMillis();
                    // If the map becomes empty, we should break from the loop and start backup immediately
                    if (detachedVolMap.isEmpty())
                        break;
                    // The empty-map check above runs first, so a pass that finishes the last
                    // detach breaks out even when the deadline has passed.
                    if (currentTime < endTime) {
                        Thread.sleep(1000);
                    } else {
                        throw new OpenStackClientException(MESSAGES, "exception.detach.volume.timeout", new Object[] { detachedVolMap,
                                detachTimeoutStr });
                    }

                }

            }


            // Backup VS
            cloudId = openStackClient.backupVirtualServer(vsId, name, "daily", BACKUP_ROTATION);
            // Start thread to handle volume attachments while the backup progresses
            if (storageList != null && !storageList.isEmpty()) {
                // The thread is started only when the server had storages; it waits for the backup
                // image and owns re-attaching the volumes, so this method does not do that on
                // success.
                new BackupVolumeThread(vsId, cloudId, backupVolList).start();
            }
        } catch (OpenStackClientException e) {
            // Set on every failure path so that the finally block re-attaches volumes still
            // recorded as detached.
            needReAttach = true;
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.backup.instance", new Object[] {
                    e.getDetailedMessage(Locale.getDefault()), vsId });
            logger.throwing(CLASS_NAME, "backupVirtualServer", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            needReAttach = true;
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "backupVirtualServer", ce);
            throw ce;
        } catch (InterruptedException ie) {
            // An interrupted wait is treated as a failure, so the volumes are re-attached instead
            // of being left detached.
            needReAttach = true;
            CloudException ce = new CloudException(ie, MESSAGES, "exception.error.backup.instance", new Object[] { ie.toString(), vsId });
            logger.throwing(CLASS_NAME, "backupVirtualServer", ce);
            throw ce;
        } finally {
            try {
                // After a failure, re-attach the volumes still recorded as detached and restore their names.
                if (needReAttach && !detachedVolMap.isEmpty()) {
                    // On success this block does nothing, because the wait loop leaves the map
                    // empty or no volumes were present; it acts only when needReAttach was set.
                    Iterator<String> iterator = detachedVolMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String detachedVolId = iterator.next();
                        CinderVolume detachedVol = detachedVolMap.get(detachedVolId);
                        String oldName = detachedVol.getName();
                        if (oldName != null) {
                            // The bare prefix goes back to an empty name, and a prefixed name
                            // loses the prefix: "SCE_SERVER_BACKINGUP_VOLdata" returns to "data".
                            if (oldName.equals("SCE_SERVER_BACKINGUP_VOL")) {
                                detachedVol.setName("");
                            } else if (oldName.startsWith("SCE_SERVER_BACKINGUP_VOL")) {
                                String newName = oldName.substring("SCE_SERVER_BACKINGUP_VOL".length(), oldName.length());
                                detachedVol.setName(newName);
                            }
                        }
                        // Attach it and update the name
                        openStackClient.attachVirtualServerVolume(vsId, detachedVolMap.get(detachedVolId));
                        // The name is written back after the volume is attached again, so the
                        // cloud's copy loses the backup marker too.
                        openStackClient.updateCinderVolume(detachedVol);
                    }
                }
            } catch (OpenStackClientException e) {
                CloudException ce = new CloudException(e, MESSAGES, "exception.error.backup.instance", new Object[] {
                        e.getDetailedMessage(Locale.getDefault()), vsId });
                logger.throwing(CLASS_NAME, "backupVirtualServer", ce);
                throw ce;
            }
        }

        // The backup image id is returned while BackupVolumeThread may still be cloning volumes
        // for it.
        return cloudId;
    }

	/**
	 * Restores a backup as a new server. Current volumes are detached, a new volume is created
	 * from each backup volume listed in the image metadata, the deployment is redeployed, and the
	 * method waits for the server and volumes before attaching each volume at its recorded device
	 * name. On failure the finally block undoes the completed steps; on success it deletes the
	 * volumes that were detached.
	 */
	@Override
	public String restoreBackup(String vsId, String backupId,
			Deployment deployment) {
		final String methodName = "restoreBackup";

		// Copy-on-write lists and a concurrent map are used because the wait helpers remove
		// entries while iterating.
		List<String> backupVolIds = new CopyOnWriteArrayList<String>();
		String newVsId = null;
		boolean isSucess = true;
		List<CinderVolume> attachedVolumes = new CopyOnWriteArrayList<CinderVolume>();
		// Maps each newly created volume id to the device name recorded at backup time, used when
		// attaching.
		Map<String, String> newVolumeIds = new ConcurrentHashMap<String, String>();

		Server server = null;
		try {
			server = openStackClient.getServer(vsId);

			// Verify the action is supported on the server hypervisor
			HypervisorCapabilityManager hypervisorCapabilityManager = HypervisorCapabilityManager
					.getInstance();
			// The hypervisor must support restoring backups; the helper throws before any volume
			// is detached otherwise.
			if (!hypervisorCapabilityManager
					.validateRestoreBackupSupported(server)) {
				processHypervisorUnsupportedActionException(methodName, server
						.getHypervisorType().toString());
			}

			// detach volumes
			List<Storage> storageList = deployment.getVirtualServers().get(0)
					.getStorages();
			if (storageList != null && !storageList.isEmpty()) {
				for (Storage storage : storageList) {
					String volId = getDeunifiedId(storage.getCloudId());
					CinderVolume vol = openStackClient
							.getCinderVolumeById(volId);
					// Kept so the rollback can re-attach these volumes to the original server, or
					// the success path can delete them.
					attachedVolumes.add(vol);
					openStackClient.detachVirtualServerVolume(vsId, volId);
				}
			}

			// Get back up image property to retrieve volume ids and device
			// names
			com.ibm.cfs.openstack.client.resources.Image openStackImage = openStackClient
					.getImage(backupId);
			// The backup image's metadata is where BackupVolumeThread recorded the cloned volume
			// ids.
			Properties metadata = openStackImage.getMetadata();
			Enumeration<?> keys = metadata.propertyNames();

			// get property key starting SCE_SERVER_BACKUP_VOL_ID_

			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// The prefix is compared in upper case, so keys stored in any letter case match.
				if (key.toUpperCase().startsWith(
						"SCE_SERVER_BACKUP_VOL_ID_".toUpperCase())) {
					backupVolIds.add(metadata.getProperty(key));
				}
			}

			// Create new Cinder volumes
			for (String volId : backupVolIds) {
				CinderVolume volume = openStackClient
						.getCinderVolumeById(volId);
				if (volume != null) {
					Properties volumeMetadata = volume.getMetadata();
					// The backup volume is recorded as the source of the volume created below.
					volume.setSourceVolid(volId);
					// retrieve original volume name and save it
					volume.setName(volumeMetadata
							.getProperty("SCE_SERVER_BACKUP_VOL_ORIGINAL_NAME"));
					// The backup markers are removed from the metadata copied to the new volume,
					// while the stored original name is applied as its name.
					volumeMetadata
							.remove("SCE_SERVER_BACKUP_VOL_ORIGINAL_NAME");
					volumeMetadata
							.remove("SCE_SERVER_BACKUP_IMAGE_ID");
					// Read before its key is removed, then kept in newVolumeIds for the attach
					// step.
					String deviceName = volumeMetadata
							.getProperty("SCE_SERVER_BACKUP_VOL_DEVICE_NAME");
					volumeMetadata
							.remove("SCE_SERVER_BACKUP_VOL_DEVICE_NAME");
					// The new volume is created in the backup volume's own tenant.
					String newVolumeId = openStackClient.createCinderVolume(
							volume, volume.getTenantId());
					newVolumeIds.put(newVolumeId, deviceName);
				}
			}

			// deploy virtual server
			newVsId = deployImage(deployment);

			// Timeout in seconds, because waitForServerOperation counts one pass per second.
			String serverCreationTimeOut = OPENSTACK_PROPERTIES
					.getProperty(
							Constants.WAIT_FOR_SERVER_DEPLOY_TIMEOUT_PROPERTY,
							String.valueOf(Constants.DEFAULT_WAIT_FOR_SERVER_DEPLOY_TIMEOUT_IN_SECONDS));
			// The restore waits for the new server to reach ACTIVE before creating attachments.
			waitForServerOperation(newVsId, ServerAction.CREATE,
					Server.ServerStatus.ACTIVE,
					Long.parseLong(serverCreationTimeOut));

			// get new volume ids
			List<String> newVolIds = new CopyOnWriteArrayList<String>();
			// The ids are copied into a separate list because waitForVolumesCreation removes
			// entries as volumes become available, while newVolumeIds must keep every id for the
			// attach step and the rollback.
			for (String volId : newVolumeIds.keySet()) {
				newVolIds.add(volId);
			}

			// wait for the volume creation
			String VolumeCreationTimeOut = OPENSTACK_PROPERTIES
					.getProperty(
							Constants.WAIT_FOR_VOLUME_CREATE_TIMEOUT_PROPERTY,
							String.valueOf(Constants.DEFAULT_WAIT_FOR_VOLUME_CREAT_TIMEOUT_IN_SECONDS));
			// Volume creation is awaited after the server wait, so the two timeouts add up.
			waitForVolumesCreation(newVolIds,
					Long.parseLong(VolumeCreationTimeOut));

			// attach Cinder volyumes to the new vs
			for (String volId : newVolumeIds.keySet()) {
				// Each volume is read again so its attachment list reflects its current state
				// before the new attachment is added.
				CinderVolume vol = openStackClient.getCinderVolumeById(volId);
				CinderVolume.Attachment attachment = vol.createAttachment();
				attachment.setDeviceName(newVolumeIds.get(volId));
				attachment.setServerId(newVsId);
				attachment.setVolumeId(volId);
				vol.getAttachments().add(attachment);
				openStackClient.attachVirtualServerVolume(newVsId, vol);
			}

		} catch (CloudException e) {
			// Every catch clears isSucess before rethrowing, so the finally block knows to roll
			// back.
			isSucess = false;
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.restoring.backup",
					new Object[] { e.getLocalizedMessage(Locale.getDefault()),
							backupId });
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} catch (OpenStackClientException e) {
			isSucess = false;
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.restoring.backup",
					new Object[] { e.getDetailedMessage(Locale.getDefault()),
							vsId });
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			isSucess = false;
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(
					e);
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} catch (Exception e) {
			isSucess = false;
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.restoring.backup",
					new Object[] { e.toString(), vsId });
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} finally {

			// roll back if operation is not successful
			if (!isSucess) {

				// undeploy a new vs if it crested
				if (newVsId != null) {
					// A server created by deployImage is terminated during rollback.
					undeploy(newVsId);
				}

				// delete restored volumes if were already created
				for (String volId : newVolumeIds.keySet()) {
					// New volumes created so far are deleted; deleteVolume throws CloudException
					// if a deletion fails.
					this.deleteVolume(volId);
				}

				// attach initial volumes
				for (CinderVolume vol : attachedVolumes) {
					// Re-attach failures during rollback are only logged, so one failing volume
					// does not stop the rest from being re-attached.
					try {
						openStackClient.attachVirtualServerVolume(vsId, vol);
					} catch (OpenStackClientException e) {
						logger.warning("Failed to attach the volume " + vol
								+ "to deployment id= " + vsId);
					} catch (ConnectionFailureException e) {
						logger.warning("Failed to attach the volume " + vol
								+ "to deployment id= " + vsId);
					}
				}
			} else {
				// Backup restore was successful.

				// Since attached volume were created just for backup
				// restore
				// purpose we don't need them anymore
				for (CinderVolume vol : attachedVolumes) {
					// After a successful restore, the volumes detached from the old server are
					// deleted.
					deleteVolume(vol.getId());
				}
			}
		}

		return newVsId;
	}

	/**
	 * Waits for volumes to be created
	 * 
	 * @param volIds
	 *            List of the new volume IDs to wait for
	 * @param timeout
	 *            Time in seconds to wait for the volumes to create
	 * @throws OpenStackClientException
	 */
	private void waitForVolumesCreation(List<String> volIds, long timeout)
			throws OpenStackClientException {
		// Polls once per pass until every id in volIds is AVAILABLE. Ids are removed from the
		// caller's list as they become available, so the list must be mutable and safe to modify
		// during iteration. ERROR or UNKNOWN fails at once; an interrupted sleep still counts as a
		// pass.
		final String methodName = "waitForVolumesCreation";
		long seconds = 0;
		// timeout counts passes of roughly one second each; a timeout of 3 allows at most 3
		// passes, and slow REST calls make the real wait longer.
		while (seconds < timeout) {
			try {
				for (String volId : volIds) {
					CinderVolume vol = openStackClient
							.getCinderVolumeById(volId);
					if (vol.getStatus() == CinderVolume.VolumeStatus.AVAILABLE) {
						volIds.remove(volId);
					} else if (vol.getStatus() == CinderVolume.VolumeStatus.ERROR
							|| vol.getStatus() == CinderVolume.VolumeStatus.UNKNOWN) {
						throw new OpenStackClientException(MESSAGES,
								"exception.backup.volume.failed",
								new Object[] { volId, vol.getStatus() });
					}
				}
				// Checked after the full pass, so the last volume found available returns without
				// sleeping.
				if (volIds == null || volIds.isEmpty()) {
					return;
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// do nothing, we just try again
			}
			seconds++;
		}
		// if we reach here, then the timeout was reached
		logger.fine("Timed out waiting for checking volume status");
		OpenStackClientException oe = new OpenStackClientException(MESSAGES,
				"restorebackup.severe.timeout.waiting.for.volume.creation",
				new Object[] { timeout });
		logger.throwing(CLASS_NAME, methodName, oe);
		throw oe;
	}

	/**
	 * Polls the server without the cache until its status equals expectedStatus, one pass per
	 * second, for at most timeout passes. Only the status is compared, so an ERROR server keeps
	 * polling until the timeout.
	 */
	private void waitForServerOperation(final String serverUuid,
			final ServerAction action, final Server.ServerStatus expectedStatus,
			final long timeout) throws OpenStackClientException {

		final String methodName = "waitForServerOperation";

		long seconds = 0;
		Server server = null;
		while (seconds < timeout) {

			try {
				// The cache is bypassed so each pass sees the server's current status.
				server = openStackClient.getServerNotUseCache(serverUuid);
				if (server.getStatus() == expectedStatus) {
					return;
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// do nothing, we just try again
			}

			seconds++;
		}
		// if we reach here, then the timeout was reached
		logger.fine("Timed out waiting for ["
				+ action
				+ "] to be finished for "
				+ serverUuid);
		OpenStackClientException oe = new OpenStackClientException(MESSAGES,
				"restorebackup.timeout.waiting.for.server.action", new Object[] {
						serverUuid, action, timeout, expectedStatus });
		logger.throwing(CLASS_NAME, methodName, oe);
		throw oe;

	}

	@Override
	public void deleteBackup(String backupId) {
		// Deletes a backup. The cloned volume ids are collected from the image metadata, each
		// volume is deleted and its image property cleared, and then the image itself is removed.
		final String methodName = "deleteBackup";
		try {
			Map<String, String> volumeIds = new HashMap<String, String>();
			// get Image metadata in order to del volume first
			com.ibm.cfs.openstack.client.resources.Image image = openStackClient
					.getImage(backupId);
			// Only keys starting with SCE_SERVER_BACKUP_VOL_ID_ are considered; device-name keys
			// are left untouched.
			Properties metadata = image.getMetadata();
			Enumeration<?> keys = metadata.propertyNames();

			// get property key starting SCE_SERVER_BACKUP_VOL_ID_
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// change key to upper case
				key = key.toUpperCase();
				// The key is upper-cased before the prefix test and stored upper-cased in
				// volumeIds, while its value is read from metadata using the lower-cased key.
				if (key.startsWith("SCE_SERVER_BACKUP_VOL_ID_")) {
					volumeIds.put(key, metadata.getProperty(key.toLowerCase()));
				}
			}

			// Deleting volume and its metadata property

			for (int i = 1; i <= volumeIds.size(); i++) {
				// Keys are rebuilt as _1 up to _n, matching the numbering BackupVolumeThread
				// writes from 1. With two volumes this visits SCE_SERVER_BACKUP_VOL_ID_1 and
				// SCE_SERVER_BACKUP_VOL_ID_2.
				String volumeKey = "SCE_SERVER_BACKUP_VOL_ID_" + i;
				deleteVolume(volumeIds.get(volumeKey));
				// release metadata property
				Map<String, String> attributes = new HashMap<String, String>();
				// An empty value is written back for the property after its volume is deleted.
				attributes.put(volumeKey, "");
				openStackClient.updateImageCustomizedProperty(backupId,
						attributes);
			}

			// delete the image
			deleteImage(backupId);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.deleting.backup",
					new Object[] { e.getDetailedMessage(Locale.getDefault()),
							backupId });
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(
					e);
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} catch (CloudException e) {
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.deleting.backup",
					new Object[] { e.getLocalizedMessage(Locale.getDefault()),
							backupId });
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		}
	}

	@Override
	public void registerDeploymentEventListener(EventListener<DeploymentEvent> listener) {
		// The listener is created and started only on the first registration; later registrations
		// join the running listener. The lock on this instance keeps two threads from starting two
		// listeners, and shutdown clears the field under the same lock.
		logger.entering(CLASS_NAME, "registerDeploymentEventListener", listener);
		synchronized (this) {
			if (deploymentEventListener == null) {
				deploymentEventListener = new OpenStackDeploymentEventListener(openStackClient, this);
				deploymentEventListener.addEventListener(listener);
				deploymentEventListener.start();
			} else {
				deploymentEventListener.addEventListener(listener);
			}
		}
		logger.exiting(CLASS_NAME, "registerDeploymentEventListener");
	}

	@Override
	public void registerImageEventListener(EventListener<ImageEvent> listener) {
		// Same lazy start-once pattern for image events.
		logger.entering(CLASS_NAME, "registerImageEventListener", listener);
		synchronized (this) {
			if (imageEventListener == null) {
				imageEventListener = new OpenStackImageEventListener(openStackClient, this);
				imageEventListener.addEventListener(listener);
				imageEventListener.start();
			} else {
				imageEventListener.addEventListener(listener);
			}
		}
		logger.exiting(CLASS_NAME, "registerImageEventListener");
	}

	@Override
	public void registerVolumeEventListener(EventListener<VolumeEvent> listener) {
		// Same lazy start-once pattern for volume events.
		logger.entering(CLASS_NAME, "registerVolumeEventListener", listener);

		synchronized(this) {
			if (volumeEventListener == null) {
				volumeEventListener = new OpenStackVolumeEventListener(openStackClient, this);
				volumeEventListener.addEventListener(listener);
				volumeEventListener.start();
			} else {
				volumeEventListener.addEventListener(listener);
			}
		}
		logger.exiting(CLASS_NAME, "registerVolumeEventListener");
	}

	@Override
	public void registerVolumeSnapshotEventListener(EventListener<VolumeSnapshotEvent> listener) {
		// Same lazy start-once pattern for volume snapshot events.
		logger.entering(CLASS_NAME, "registerVolumeSnapshotEventListener", listener);
		
		synchronized(this) {
			if (snapshotEventListener == null) {
				snapshotEventListener = new OpenStackVolumeSnapshotEventListener(openStackClient, this);
				snapshotEventListener.addEventListener(listener);
				snapshotEventListener.start();
			} else {
				snapshotEventListener.addEventListener(listener);
			}
		}
		logger.exiting(CLASS_NAME, "registerVolumeSnapshotEventListener");	
	}

	@Override
	public Map<String, String> getNetworks() {
		// Builds a map from network id to network name. If two entries share an id, the later one
		// overwrites the earlier; an empty map means no networks were returned.
		logger.entering(CLASS_NAME, "getNetworks");
		Map<String, String> allNetworks = new HashMap<String, String>();
		// Fetch the OpenStack networks
		Networks networks = getOpenStackNetworks();
		if (networks != null) {
			List<Network> networkList = networks.getNetworks();
			if (networkList != null) {
				for (Network network : networkList) {
					allNetworks.put(network.getId(), network.getName());
				}
			}
		}
		logger.exiting(CLASS_NAME, "getNetworks", allNetworks);
		return allNetworks;
	}
	
	@Override
	public List<TargetNetwork> getNetworks(String targetId){
		// Per-target networks are not provided here; callers receive null.
		return null;
	}

	@Override
	public String getCloudManagementSystemName() {
		return BrandingInfo.getInstance().getOpenStackName();
	}
	
	@Override
	public Certificate getCertificate() {
		// If secure connection is not enabled, return the CFS mock
		// mode certificate
		if (!sslEnabled) {
			// With SSL disabled the mock keystore's certificate is returned, which may be null
			// when the mock keystore is absent.
			return getMockCertificate();
		}

		// If the OpenStack certificate has not been retrieved yet or it exists
		// but is not trusted, (re)connect to OpenStack to obtain the
		// certificate.
		if ((this.certificate == null) || (!certificateTrusted)) {
			// A certificate is fetched again when none is held or when the last trust check found
			// it untrusted; a trusted certificate stays cached.
			try {
				// In mock mode, use the CFS mock mode certificate.
				if (mock) {

					// Mock mode reads the certificate from the local mock keystore instead of
					// contacting a server.
					this.certificate = getMockCertificate();
				}

				// Else retrieve the certificate from OpenStack.
				else {
					// The certificate is read from the server at the current hostname and port
					// using the keystore manager rooted at the CFS home directory.
					QpidSslKeyStore sslKeystoreManager = QpidSslKeyStore
							.getInstance(FileUtils.getCFSHome());
					this.certificate = sslKeystoreManager
							.getCertificate(hostname, port);
				}
			} catch (Exception e) {
				// Any failure is logged and rethrown as a CloudException about creating the secure
				// connection.
				Log.getInstance().log(Level.SEVERE,
						e.getLocalizedMessage(), e);
				CloudException ce = new CloudException(e,
						MESSAGES,
						"exception.failed.to.create.secure.cloud.connection",
						new Object[] { e, BrandingInfo.getInstance()
								.getOpenStackName() });
				throw ce;
			}
		}

		return certificate;

	}

	@Override
	public Certificate getCertificate(Map<String, Object> properties) {

		// Parsing updates this instance's connection fields, so checking a certificate for new
		// properties changes the live settings too.
		parseProperties(properties);

		// Adjust properties if running in mock mode.
		if (mock) {
			// Mock mode points the hostname at the mock server before the certificate is read.
			adjustPropertiesForMockMode();
		}

		return getCertificate();
	}

	/**
	 * Retrieves the CFS mock mode certificate from the mock keystore.
	 * 
	 * 
	 * @return The CFS mock mode certificate, or null if it cannot be read.
	 */
	private Certificate getMockCertificate() {
		// Opens the mock.keystore file in the CFS home directory and returns the certificate
		// stored under the first alias its map yields. Any failure is logged and gives null.
		Certificate mockCertificate = null;
		try {
			// Get the mock mode certificate from the keystore.
			KeyStoreManager keystoreManager = KeyStoreManager
					.getInstance(FileUtils.getCFSHome());
			// The file name is appended to the CFS home string directly, without adding a
			// separator.
			File mockKeystore = new File(
					FileUtils.getCFSHome() + "mock.keystore");
			if (mockKeystore.isFile()) {
				Map<String, Certificate> certMap = keystoreManager
						.getCertficatesFromKeyStore(mockKeystore,
								keystorePassword);
				Iterator<String> iterator = certMap.keySet().iterator();
				if (iterator.hasNext()) {
					String alias = iterator.next();
					mockCertificate = certMap.get(alias);
				}
			} else {
				Log.getInstance()
						.fine("Could not find the mock mode certificate keystore file "
								+ mockKeystore);
			}
		} catch (Exception e) {
			Log.getInstance().log(Level.SEVERE,
					e.getLocalizedMessage(), e);
		}

		return mockCertificate;
	}

	@Override
	public boolean isCertificateTrusted() {
		// If secure connection is disabled, consider the certificate trusted
		if (!sslEnabled) {
			// With SSL disabled no certificate is needed, so trust is reported as given.
			return true;
		}

		boolean trusted = false;
		QpidSslKeyStore keystoreManager = QpidSslKeyStore
				.getInstance(FileUtils.getCFSHome());
		File keystore = null;
		try {
			// A CertificateNotTrustedException here means no keystore exists for this host and
			// port, which leaves trusted false.
			keystore = keystoreManager.getKeystore(hostname, port);
		} catch (CertificateNotTrustedException e) {
			Log.getInstance().fine(
					"A keystore for " + hostname + " does not exist.");
		}
		if (keystore != null) {
			// A keystore exists, but is the cert marked trusted?
			Certificate localCert = keystoreManager.getKeyStoreCertificate(
					hostname, keystore, keystorePassword);
			// Trusted only when the stored certificate equals the one obtained from
			// getCertificate, which may contact the server. A server that changed its certificate
			// is therefore reported as untrusted.
			if (localCert != null) {
				trusted = localCert.equals(this.getCertificate());
			}
		}

		if (Log.getInstance().isLoggable(Level.FINE)) {
			StringBuilder msg = new StringBuilder();
			msg.append("The security certificate for OpenStack @");
			msg.append(hostname);
			msg.append(" is ");
			if (!trusted) {
				msg.append("not ");
			}
			msg.append("trusted.");
			Log.getInstance().fine(msg.toString());
		}
		// Stored because getCertificate refetches the certificate while this flag is false.
		certificateTrusted = trusted;
		return trusted;
	}

	@Override
	public boolean isCertificateTrusted(Map<String, Object> properties) {
		// Same parse-then-check pattern as getCertificate(Map); the parse changes the live
		// settings.
		parseProperties(properties);

		// Adjust properties if running in mock mode.
		if (mock) {
			adjustPropertiesForMockMode();
		}

		return this.isCertificateTrusted();
	}

	@Override
	public void setCertificateTrust(Map<String, Object> properties,
			boolean trust) {
		// With SSL disabled nothing is trusted or untrusted; only the parse has any effect.
		parseProperties(properties);
		if (sslEnabled) {
			// Adjust properties if running in mock mode.
			if (mock) {
				adjustPropertiesForMockMode();
			}

			if (trust) {
				// Trusting stores the server certificate in a keystore; untrusting deletes the
				// host's keystore file.
				trustSecurityCertificate();
			} else {
				untrustSecurityCertificate();
			}

			if (Log.getInstance().isLoggable(Level.FINE)) {
				StringBuilder msg = new StringBuilder();
				msg.append("The security certificate for OpenStack @");
				msg.append(hostname);
				msg.append(" has been marked as ");
				if (!trust) {
					msg.append("not ");
				}
				msg.append("trusted.");
				Log.getInstance().fine(msg.toString());
			}
		}
	}

    /**
     * Trust the security certificate by adding it to the QPID SSL keystore.
     *
     * @throws CloudException
     */
    private void trustSecurityCertificate() throws CloudException {
        // The flag is set before getCertificate so that a certificate already held is reused
        // instead of fetched again. It is reset on any failure so a failed trust is not reported
        // as trusted.
        certificateTrusted = true;
        QpidSslKeyStore keystoreManager = QpidSslKeyStore.getInstance(FileUtils.getCFSHome());
        try {
            // The keystore entry is keyed by hostname and port and protected with
            // keystorePassword.
            keystoreManager.trust(hostname, port, keystorePassword, getCertificate());
        } catch (CloudException e) {
            certificateTrusted = false;
            throw e;
        } catch (Exception e) {
            certificateTrusted = false;
            // Exceptions other than CloudException are wrapped with the cannot-set-trust message.
            throw new CloudException(e, MESSAGES, "exception.could.not.set.certiticate.trust", new Object[] { e });
        }
    }

    /**
     * Remove the matching certificate from the keystore.
     *
     * @throws CloudException
     */
    private void untrustSecurityCertificate() throws CloudException {
        // Deletes the host's keystore, retrying up to KEYSTORE_DELETE_ATTEMPTS calls one second
        // apart: 60 calls and 59 sleeps at most. A deletion that succeeds on the third call is
        // logged as done in 3 attempts.
        QpidSslKeyStore keystoreManager = QpidSslKeyStore.getInstance(FileUtils.getCFSHome());
        try {
            // A missing keystore throws CertificateNotTrustedException, which the empty catch
            // below treats as already untrusted.
            File keystore = keystoreManager.getKeystore(hostname, port);
            int sleepInterval = 1000; // One second
            int attempts = 0;
            // delete the matching keystore
            Log.getInstance().fine("Attempting to delete " + keystore + " in " + KEYSTORE_DELETE_ATTEMPTS + " attempts or less.");
            // The first attempt is made before the loop; the pre-increment in the loop condition
            // keeps attempts equal to the number of delete calls made.
            boolean success = keystoreManager.deleteKeystore(hostname, port);
            while (++attempts < KEYSTORE_DELETE_ATTEMPTS && success == false) {
                try {
                    // loop until the keystore is deleted
                    Thread.sleep(sleepInterval);
                } catch (InterruptedException e) {
                    // continue even if the thread was woken early
                }
                // Retried because the deletion can fail on one call and succeed on a later one.
                success = keystoreManager.deleteKeystore(hostname, port);
            }
            if (!success) {
                Log.getInstance().fine("Could not delete the keystore " + keystore + " in " + KEYSTORE_DELETE_ATTEMPTS + " attempts!");
                throw new CloudException(MESSAGES, "exception.could.not.remove.certiticate.trust", new Object[] { keystore });
            }
            Log.getInstance().fine("Deleted the keystore " + keystore + " in " + attempts + " attempts.");
        } catch (CertificateNotTrustedException e) {
        }
        // Reached both after a deletion and when no keystore existed.
        certificateTrusted = false;
    }

    /**
     * @return true if automatic trust of the security certificate is enabled.
     */
    private boolean isAutoCertificateTrust() {
        // Reads com.ibm.cfs.cloud.trust.security.certificate from the cloud configuration; a
        // missing file or property means false.
        boolean autoTrust = false;
        Properties properties = ConfigFileManager.getInstance().cloudConfig();
        if (properties != null) {
            autoTrust = Boolean.parseBoolean(properties.getProperty("com.ibm.cfs.cloud.trust.security.certificate", Boolean.FALSE.toString()));
        }
        return autoTrust;
    }

    /**
     * Shuts down the event listeners and the OpenStack client.
     */
    public void shutdown() {
        // Stops each running listener and clears its field under the instance lock, so a later
        // registration starts a fresh listener. Then shuts the client down and asks the shared
        // service to destroy the client built for clientConfig.
        logger.entering(CLASS_NAME,"shutdown");
        synchronized (this) {
            if (deploymentEventListener != null) {
                deploymentEventListener.shutdown();
                deploymentEventListener = null;
            }
            if (imageEventListener != null) {
                imageEventListener.shutdown();
                imageEventListener = null;
            }
            if (volumeEventListener != null) {
                volumeEventListener.shutdown();
                volumeEventListener = null;
            }
            if (snapshotEventListener != null) {
                snapshotEventListener.shutdown();
                snapshotEventListener = null;
            }
            // The client is not created when the configuration is incomplete
            if (openStackClient != null) {
                // Interruption during client shutdown is logged as a warning, and shutdown
                // continues with destroying the client.
                try {
                    openStackClient.shutdown();
                } catch (InterruptedException e) {
                    logger.log(Level.WARNING, e.getLocalizedMessage(), e);
                }
            }
            openStackService.destroyClient(clientConfig);
        }
        logger.exiting(CLASS_NAME,"shutdown");
    }

    static boolean isMockHostname(String hostname) {
        // Trailing spaces are trimmed first: "cloud.mock " counts as mock, and null never does.
        return hostname == null ? false : hostname.trim().endsWith(".mock");
    }

    /**
     * Parse the properties.
     */
    private void parseProperties(Map<String, Object> properties) {

        // A null map is treated as empty. Most fields change only when their key holds a String,
        // so earlier values survive a partial map; id, timeout and cloudName are reassigned on
        // every call. Port, timeout, id and mock values are cast to String, so other value types
        // throw ClassCastException.
        if (properties == null) {
            properties = new Hashtable<String, Object>();
        }

        Object cloudHostname = properties.get("com.ibm.cfs.cloud.hostname");
        if (cloudHostname instanceof String) {
            this.hostname = (String) cloudHostname;
        }
        Object cloudUserId = properties.get("com.ibm.cfs.cloud.username");
        if (cloudUserId instanceof String) {
            this.userId = (String) cloudUserId;
        }
        Object cloudSslEnabled = properties.get("com.ibm.cfs.cloud.ssl.enabled");
        if (cloudSslEnabled instanceof String) {
            this.sslEnabled = Boolean.valueOf((String)cloudSslEnabled);
        }
        Object cloudTenantName = properties.get("com.ibm.cfs.cloud.openstack.tenant.name");
        if (cloudTenantName instanceof String) {
            this.tenantName = (String) cloudTenantName;
        }
        Object cloudDomainName = properties.get("com.ibm.cfs.cloud.openstack.domain.name");
        if (cloudDomainName instanceof String) {
            this.domainName = (String) cloudDomainName;
        }
        Object cloudQpidUsername = properties.get("com.ibm.cfs.cloud.qpid.username");
        if (cloudQpidUsername instanceof String) {
            this.qpidUsername = (String) cloudQpidUsername;
        }
        Object cloudQpidPassword = properties.get("com.ibm.cfs.cloud.qpid.password");
        if (cloudQpidPassword instanceof String) {
            this.qpidPassword = (String) cloudQpidPassword;
        }
        Object cloudRegionName = properties.get("com.ibm.cfs.cloud.region");
        if (cloudRegionName instanceof String) {
            this.regionName = (String) cloudRegionName;
        }
        Object cloudCloudGroupName = properties.get("com.ibm.cfs.cloud.group.name");
        if (cloudCloudGroupName instanceof String) {
            this.cloudName = (String) cloudCloudGroupName;
        } else {
            // Without a group name the cloud is named after the hostname, or after the branded
            // name when the hostname is unset.
            if (hostname != null) {
                this.cloudName = hostname;
            } else {
                this.cloudName = BrandingInfo.getInstance().getOpenStackName();
            }
        }
        Object cloudPassword = properties.get("com.ibm.cfs.cloud.password");
        if (cloudPassword instanceof String) {
            this.password = (String) cloudPassword;
        }
        Object cloudsVersion = properties.get("com.ibm.cfs.cloud.version");
        if (cloudsVersion instanceof String) {
            this.version = (String) cloudsVersion;
        }
        String cloudsPort = (String) properties.get("com.ibm.cfs.cloud.port");
        if (cloudsPort != null) {
            try {
                // A non-numeric port is only logged, so the previous port, possibly null, is kept
                // and configComplete may then fail.
                this.port = Integer.valueOf(cloudsPort);
            }
            catch (NumberFormatException e) {
                Log.getInstance().fine("The Cloud Port number is not a valid port value.");
            }
        }
        String cloudTimeout = (String) properties.get("com.ibm.cfs.cloud.timeout");
        if (cloudTimeout != null) {
            try {
                // A non-numeric or missing timeout falls back to the default from
                // CloudConfiguration.
                this.timeout = Integer.valueOf(cloudTimeout);
            } catch (NumberFormatException e) {
                this.timeout = CloudConfiguration.getDefaultTimeout();
            }
        } else {
            this.timeout = CloudConfiguration.getDefaultTimeout();
        }

        // Overwritten on every parse, even with null when the key is missing.
        this.id = (String) properties.get("com.ibm.cfs.cloud.id");
        // fall back to the default keystore password
        if (keystorePassword == null) {
            // Set only when no password is held yet, so the first parse fixes the keystore
            // password for this instance.
            this.keystorePassword = "KEYSTORE_PASSWORD_PLACEHOLDER";
        }
        String mockProperty = (String) properties.get("com.ibm.cfs.cloud.mock");
        if (mockProperty != null) {
            // The mock flag changes only when the key is present; a string other than "true", in
            // any case, turns it off.
            this.mock = Boolean.valueOf(mockProperty);
        }
    }

    /**
     * Points the client at the mock server hostname.
     */
    private void adjustPropertiesForMockMode() {
        // Overwrites the parsed hostname with the mock server name, which ends with the mock
        // suffix.
        hostname = "openstack.server.mock";
    }

    /**
     * Initialize the OpenStack service.
     * When SSL is enabled outside mock mode and the certificate has not yet been trusted,
     * the certificate is trusted automatically if automatic trust is enabled.
     */
    public void initServices() {
        // Connects this cloud. An incomplete configuration returns quietly, leaving the client
        // null. An SSL certificate that is not trusted is trusted automatically if configured, or
        // else aborts. Then the gateway and client are built, and the target service is created
        // last.
        String OPENSTACK_NAME = BrandingInfo.getInstance().getOpenStackName();

        logger.entering(CLASS_NAME,"initServices");
        logger.fine(MESSAGES.getString("openstack.cloud.initializing", new Object[] { OPENSTACK_NAME } ));
        // Verify that there is enough configuration to initialize the service
        if (!configComplete()) {
            // Nothing is thrown for an incomplete configuration; isActive stays false and ping
            // reports NOT_CONFIGURED.
            logger.fine(MESSAGES.getDetailedMessage("log.configuration.error", new Object[] { OPENSTACK_NAME } ));
            logger.exiting(CLASS_NAME,"initServices");
            return;
        }
        // handle secureness
        if (sslEnabled && !mock) {
            // Trust is checked against the real hostname, because the mock hostname adjustment
            // happens further down.
            if (!isCertificateTrusted()) { // Not already trusted
                boolean trusted = false;
                if (isAutoCertificateTrust()) {
                    try {
                        // If automatic trust fails, the exception is logged and trusted stays
                        // false, which leads to the certificate exception below.
                        trustSecurityCertificate(); // Will set certificateTrusted
                        trusted = true;
                        Log.getInstance().fine("The security certificate was automatically trusted for " + getHostUrl());
                    } catch (CloudException e) {
                        Log.getInstance().fine("Could not automatically trust the security certificate for " + getHostUrl());
                        Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    }
                }
                if (!trusted) {
                    CloudSecurityCertificateException e = new CloudSecurityCertificateException(MESSAGES,
                            "exception.certificate.not.trusted.failed.create.secure.openstack.connect", new Object[] { getHostUrl(), OPENSTACK_NAME });
                    Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    throw e;
                }
            }
        }

        // Create an instance of the client so we can now invoke OpenStack methods.
        if (openStackService == null) {
            // The static service must have been set through setOpenStackClientService before this
            // point, or initialization stops with IllegalStateException.
            processIllegalStateException("initServices", "log.severe.openstack.client.service.not.available", Locale.getDefault(), OPENSTACK_NAME);
        }

        if (mock) {
            // From here on the mock hostname is used, both in the client configuration and in
            // later certificate lookups.
            adjustPropertiesForMockMode();
        }

        try {
            // getKeystoreFile can throw CertificateNotTrustedException when SSL is on and no
            // keystore exists; it is mapped to the certificate exception below.
            clientConfig = new OpenStackClientConfiguration(hostname, port, version, userId, password, tenantName, domainName, sslEnabled, qpidUsername, qpidPassword,
                    getKeystoreFile(), keystorePassword, timeout,
                    PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects"),
                    regionName);
            // A mock cloud gets the mock gateway of its own configuration, so it runs without an IaaS gateway cloud.
            iaasGatewayClient = mock ? openStackService.createIaaSGatewayClient(clientConfig) : openStackService.getIaaSGatewayClient();
            // A non-mock cloud reuses the service's shared gateway client, while the OpenStack
            // client is always created for this configuration.
            openStackClient = openStackService.createClient(iaasGatewayClient, clientConfig);
        } catch (CertificateNotTrustedException e) {
            throw new CloudSecurityCertificateException(MESSAGES, "exception.certificate.not.trusted.failed.create.secure.openstack.connect",
                    new Object[] { getHostUrl(), OPENSTACK_NAME });
        } catch (OpenStackClientException e) {
            // The localized message, explanation and response of the client exception are joined
            // with line breaks into one detail string.
            StringBuilder detailedErrorMessage = new StringBuilder();
            detailedErrorMessage.append(e.getLocalizedMessage(Locale.getDefault()));
            detailedErrorMessage.append(Constants.NEW_LINE);
            detailedErrorMessage.append(e.getExplanation(Locale.getDefault()));
            detailedErrorMessage.append(Constants.NEW_LINE);
            detailedErrorMessage.append(e.getResponse(Locale.getDefault()));

            CloudException ce = new CloudException(e, MESSAGES, "exception.unknow.error.failed.create.secure.openstack.connect",
                    new Object[] { detailedErrorMessage.toString(), OPENSTACK_NAME});

            logger.throwing(CLASS_NAME, "initServices", ce);
            throw ce;
        }

        // Created only after the client exists, since the target service works through this cloud.
        targetService = new OpenStackTargetService(this);

        logger.info(MESSAGES.getString("openstack.cloud.ready", new Object[] { OPENSTACK_NAME } ));
        logger.exiting(CLASS_NAME,"initServices");
    }

    /**
     * Get the localized messages of cloud.
     *
     * @param resCloudId
     * @return LocalizedMessages - localized Messages of cloud.
     */
    public LocalizedMessages getLocalizedMessages(String resCloudId) {
        // The same message bundle is returned for any id.
        return Messages.getInstance();
    }

    /**
     * Obtain the file to pass to the qpid client jar. Returns null in mock mode, or when SSL is
     * disabled and no keystore exists for this hostname. When SSL is enabled and no keystore yet
     * exists, the exception message will indicate the keystore required.
     * @return the keystore file
     */
    private File getKeystoreFile() throws CertificateNotTrustedException {
        // Mock mode doesn't need the security certificate
        if (mock) {
            // No keystore is used in mock mode, so the client configuration gets null.
            return null;
        }
        QpidSslKeyStore keystoreManager = QpidSslKeyStore.getInstance(FileUtils.getCFSHome());
        if (sslEnabled) {
            // With SSL enabled, a missing keystore propagates as CertificateNotTrustedException
            // and stops initServices.
            return keystoreManager.getKeystore(hostname, getPortNum()); // Will throw CertificateNotTrustedException if the cert is not trusted
        } else {
            File keystoreFile = null;
            try {
                keystoreFile = keystoreManager.getKeystore(hostname, getPortNum());
            } catch (CertificateNotTrustedException e) {
                // Don't fail if cert is not trusted and SSL is disabled.
            }
            // With SSL disabled a missing keystore is normal and gives null.
            return keystoreFile; // Will be null if there was no keystore
        }
    }

    /**
     * @param openStackService the service to set
     */
    public void setOpenStackClientService(OpenStackClientService openStackService) {
        logger.entering(CLASS_NAME,"setOpenStackClientService",openStackService);
        // Stored in a static field, so every instance of this class shares the last service set.
        OpenStackCloud.openStackService = openStackService;
        logger.exiting(CLASS_NAME,"setOpenStackClientService");
    }

    /**
     * Activates this cloud service with the given properties.
     * @param properties The properties passed into this cloud.
     */
    public void activate(Map<String, Object> properties) {
        // Registers the target types, parses the properties, then initializes. Parsing must come
        // before initServices, which reads the parsed fields.
        logger.entering(CLASS_NAME,"activate", properties);
        logger.finer("Activating OpenStack Cloud service...");

        // Register the cloud-payload mapping methods.
        DeploymentTargetTypeLookup.getInstance().registerAll(Arrays.asList(OpenStackTargetType.values()));

        parseProperties(properties);

        initServices();

        logger.exiting(CLASS_NAME,"activate");
    }

    /**
     * Unsupported; always throws.
     * @see com.ibm.cfs.cloud.Cloud#unpinDeployment(com.ibm.cfs.core.resources.Deployment, com.ibm.cfs.core.resources.VirtualServer)
     */
   public void unpinDeployment(Deployment deployment, VirtualServer virtualServer) {
       // Always throws CloudOperationNotSupportedException.
       processCloudUnsupportedActionException("unpinDeployment");
   }

   /**
    * Unsupported; always throws.
    * @see com.ibm.cfs.cloud.Cloud#pinDeployment(com.ibm.cfs.core.resources.Deployment, com.ibm.cfs.core.resources.VirtualServer)
    */
   public void pinDeployment(Deployment deployment, VirtualServer virtualServer) {
       // Always throws CloudOperationNotSupportedException.
       processCloudUnsupportedActionException("pinDeployment");
   }

   /**
    * Update the information to this Cloud Service.
    *
    * @param updateCloudConfig the updated data
    * @see com.ibm.cfs.cloud.Cloud#update(com.ibm.cfs.core.resources.CloudConfiguration)
    */
   public void update(CloudConfiguration updateCloudConfig) {
       // No-op
   }

    /**
     * Not supported; does nothing.
     * @param updatedVS The virtual server whose hostname has been updated.
     * @see com.ibm.cfs.cloud.Cloud#updateVirtualServerHostname(com.ibm.cfs.core.resources.VirtualServer)
     */
    public void updateVirtualServerHostname(VirtualServer updatedVS){
        // No-op
    }

   /**
    * Returns null for any input; no deployments are created.
    */
   public String[] deployMultiDeployment(Deployment[] deployments) {
       return null;
   }

    /**
     * Returns the port as an int.
     *
     * @return port integer value, or -1 if no port is set
     */
    private int getPortNum() {
        // Unboxes the port; -1 stands for no port, which java.net.URL treats as the protocol's
        // default port.
        if(port != null){
            return port;
        }
        return -1;
    }

    /**
     * Will be null if the URL is not well-formed.
     */
    private URL getHostUrl() {
        URL hostUrl = null;
        try {
            // Always builds an https URL, even when SSL is disabled; it is used only in log and
            // exception messages.
            hostUrl = new URL("https", hostname, getPortNum(), "");
        } catch (MalformedURLException e) {
            Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
        return hostUrl;
    }

    /**
     * Is the necessary configuration complete?  If not, initialization cannot occur.
     *
     * @return true if all of the necessary configuration can be found.
     */
    private boolean configComplete() {
        boolean isComplete = true;
        // Hostname, port, user id, password and version are required; tenant and domain names may
        // be null.
        if (hostname == null || port == null || userId == null || password == null || version == null) { // the tenant and domain name are not required
            isComplete = false;
        }
        if (!isComplete) {
            logger.fine("The hostname, port, userId, password, and version properties are all required to configure " + BrandingInfo.getInstance().getOpenStackName());
        }
        return isComplete;
    }

    /**
     * Logs the message in the default locale, throws IllegalArgumentException localized in the
     * given locale, and never returns normally. Package-private so other classes in the package
     * can use it.
     */
    void processIllegalArgumentException(String methodName, String msgKey, Locale local) {
        logger.severe(MESSAGES.getString(msgKey));
        IllegalArgumentException e = new IllegalArgumentException(MESSAGES.getString(local, msgKey));
        logger.throwing(CLASS_NAME, methodName, e);
        throw e;
    }

    /**
     * Like processIllegalArgumentException but throws IllegalStateException; a non-null branding
     * name is inserted as the single message parameter.
     */
    private void processIllegalStateException(String methodName, String msgKey, Locale local, String openStackBrandingName) {
        logger.severe(MESSAGES.getString(msgKey));
        IllegalStateException e = null;

        if (openStackBrandingName != null)
            e = new IllegalStateException(MESSAGES.getString(local, msgKey, new Object[] {openStackBrandingName}));
        else
            e = new IllegalStateException(MESSAGES.getString(local, msgKey));

        logger.throwing(CLASS_NAME, methodName, e);
        throw e;
    }

    /**
     * Always throws CloudOperationNotSupportedException carrying the branded cloud name.
     */
    private void processCloudUnsupportedActionException(String methodName) {
        CloudOperationNotSupportedException ce = new CloudOperationNotSupportedException(MESSAGES, "exception.error.cloud.unsupported.action", new Object[] { BrandingInfo.getInstance().getOpenStackName() });
        logger.throwing(CLASS_NAME, methodName, ce);
        throw ce;
    }

    /**
     * Always throws; the message names the hypervisor that lacks the action.
     */
    private void processHypervisorUnsupportedActionException(String methodName, String hypervisor) {
        CloudOperationNotSupportedException ce = new CloudOperationNotSupportedException(MESSAGES, "exception.error.hypervisor.unsupported.action", new Object[] { hypervisor, BrandingInfo.getInstance().getOpenStackName() });
        logger.throwing(CLASS_NAME, methodName, ce);
        throw ce;
    }

    /**
     * Always throws; the message also names the VM state that prevents the action.
     */
    private void processHypervisorUnsupportedActionException(String methodName, String hypervisor, String vmState) {
        CloudOperationNotSupportedException ce = new CloudOperationNotSupportedException(MESSAGES, "exception.error.hypervisor.unsupported.action.in.specific.vm.state", new Object[] { hypervisor, BrandingInfo.getInstance().getOpenStackName(), vmState });
        logger.throwing(CLASS_NAME, methodName, ce);
        throw ce;
    }

    @Override
    public DeploymentDefinition getTargetlessVirtuallizationProperties(String applianceName, Locale locale) {
        // Method not currently supported by OpenStack cloud
        processCloudUnsupportedActionException("getTargetlessVirtuallizationProperties");
        return null; // The processCloudUnsupportedActionException method will cause an exception to be thrown.
    }

    @Override
    public void updateDeploymentPriority(String deploymentId, String priority) {
        // Method not currently supported by OpenStack cloud
        processCloudUnsupportedActionException("updateDeploymentPriority");
    }

    @Override
    public void renameDeployment(String uuid, String name) throws CloudException
    {
        // Renames the server with the given id; failures name the id in the CloudException.
        logger.entering(CLASS_NAME,"renameDeployment", new Object[] {uuid, name});
        try {
            openStackClient.renameServer(uuid, name);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.renaming.server", new Object[] { uuid, e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "renameDeployment", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "renameDeployment", ce);
            throw ce;
        }
        logger.exiting(CLASS_NAME,"renameDeployment");
    }

    @Override
    public boolean isSystemPoolResilience(String deploymentId) {
        // Method not currently supported by OpenStack cloud
        return false;
    }

    @Override
    public Deployment getDeployment(String uuid) {
        // Looks up one server and converts it into a Deployment with cloud info attached, or
        // returns null when the server is not found. It uses the tenant cache as it stands, unlike
        // getDeployments, which refreshes it, and fetches flavors, images and users on every call.
        logger.entering(CLASS_NAME,"getDeployment",uuid);
        if (uuid == null)
            processIllegalArgumentException("getDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
        Deployment deployment = null;
        Server server = getOpenStackServer(uuid);
        if (server != null) {
            ServerToDeploymentConverter converter = new ServerToDeploymentConverter(getOpenStackFlavors(), getTenantsCache(), getOpenStackImages(), filterOpenStackUser(getOpenStackUsers()));
            deployment = converter.convert(server);
        }
        if (deployment != null) {
            deployment.setCloudInfo(getCloudInfo());
        }
        logger.exiting(CLASS_NAME,"getDeployment");
        return deployment;
    }

    /**
     * Always returns a new, empty map.
     */
    @Override
    public Map<String, String> getSystemPoolsWorkloads() {
        // Method currently not supported by OpenStack cloud
        return new HashMap<String, String>();
    }

    /**
     * Always returns null after the trace records.
     */
    @Override
    public String getErrorMessageOnDeleteDeployment(String deploymentId, String jobUri) {
        // Method not currently supported by OpenStack cloud
        Object[] params = {deploymentId, jobUri};
        logger.entering(CLASS_NAME,"getErrorMessageOnDeleteDeployment", params);
        logger.exiting(CLASS_NAME,"getErrorMessageOnDeleteDeployment", null);
        return null;
    }

    /**
     * Always throws a CloudException saying snapshot operations are not supported.
     */
    @Override
    public String takeVirtualServerSnapshot(String vsUuid, String name, String description, Map<String, String> properties) {
        // Snapshot operations are not supported
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", new Object[] { BrandingInfo.getInstance().getOpenStackName() });
    }

    /**
     * Always throws the same not-supported CloudException.
     */
    @Override
    public void deleteVirtualServerSnapshot(String vsUuid, String snapshotUuid) {
        // Snapshot operations are not supported
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", new Object[] { BrandingInfo.getInstance().getOpenStackName() });
    }

    /**
     * Always throws the same not-supported CloudException.
     */
    @Override
    public void revertToVirtualServerSnapshot(String vsUuid, String snapshotUuid) {
        // Snapshot operations are not supported
        throw new CloudException(MESSAGES, "exception.snapshot.operations.not.supported", new Object[] { BrandingInfo.getInstance().getOpenStackName() });
    }

    @Override
    public String getOriginatingImage(String instanceId) {
        // Returns the image id the server was created from, or null when the server is not found
        // or reports no image.
        logger.entering(CLASS_NAME,"getOriginatingImage", id);
        Server server = getOpenStackServer(instanceId);
        String imageId = null;
        if (server != null) {
            imageId = server.getImageId();
            if (imageId == null) {
                logger.info("Instance "+instanceId+" doesn't have originating image.");
            }
        }
        logger.exiting(CLASS_NAME,"getOriginatingImage");
        return imageId;
    }

    /**
     * Null until initServices has created the client.
     */
    public OpenStackClient getClient() {
        return openStackClient;
    }

    /**
     * Unsupported; always throws.
     * 
     * @param deploymentId the deployment id
     * @param resilient the resilient value
     * @param hypervisor the hypervisor
     */
    @Override
    public void updateResilientForDeployment(String deploymentId, String resilient, String hypervisor){
        // Always throws CloudOperationNotSupportedException.
        processCloudUnsupportedActionException("updateResilientForDeployment");
    }

	/**
	 * Always returns null.
	 */
	public List<CloudStorage> getStorages(String targetId) {
		return null;
	}
	
	
	/**
	 * Always false.
	 */
	public boolean isDeploymentSystemPoolResilience(String deploymentId) {
		return false;
	}


	/**
	 * Always returns a new, empty list.
	 */
	@Override
	public List<Repository> getVirtualServerRepositories(String serverID){
		return new ArrayList<Repository>();
	}

	/**
	 * Always returns null.
	 */
	@Override
	public DeploymentDefinition getVirtualServerRepositoryDefinition(String serverID, String repositoryCloudID){
		return null;
	}

	@Override
	public List<Keypair> getKeypairs(){
		
		// Log the entry to this function.
		logger.entering(CLASS_NAME, "getKeypairs");

		// Define the return variable on function entry.
		List<Keypair> list = new ArrayList<Keypair>();
		
		// Converts every keypair the client returns; the result is an empty list, never null, when
		// the cloud has none.
		try{		
			
			// Get the keypairs from the OpenStack cloud through the openStackClient REST client.
			Keypairs keypairs = openStackClient.getKeypairs();
				
			// Check for null on the response from the cloud.
			if (keypairs != null && keypairs.getKeypairs() != null){
				
				// Get a list of OpenStack Nova Keypairs from the Keypairs resource.
				List<com.ibm.cfs.openstack.client.resources.Keypair> keypairList = keypairs.getKeypairs();
				
				// Redundant with the check above, since keypairList is the same non-null list.
				if(keypairList != null){
			
					KeypairConverter converter = new KeypairConverter();
					
					for(com.ibm.cfs.openstack.client.resources.Keypair openStackKeypair : keypairList){
						
						list.add(converter.convert(openStackKeypair));
					}
				}
			}
		}
		catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.keypairs", new Object[]{e.getDetailedMessage(Locale.getDefault())});				
			logger.throwing(CLASS_NAME, "getKeypairs", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getKeypairs", ce);
				throw ce;
		}

        logger.exiting(CLASS_NAME, "getKeypairs", list);
		return list;	
	}

	
	@Override
	public Keypair createKeypair(Keypair parameter){
		
		// write to the trace log that the createKeypair method is being entered.
		logger.entering(CLASS_NAME, "createKeypair");

		// The parameter must be non-null; its name and public key are passed to the client.
		String name = parameter.getName();
		String publicKey = parameter.getPublicKey();
		Keypair keypair = null;
		
		try{		
			// Create keypair through the OpenStack client REST API.
			com.ibm.cfs.openstack.client.resources.Keypair openstackKeypair = openStackClient.createKeypair(name, publicKey);

			// Convert the retrieved OpenStack keypair into a CFS keypair object.
			if(openstackKeypair != null){
				
				// A null response from the client leaves the result null instead of throwing.
				KeypairConverter converter = new KeypairConverter();
				keypair = converter.convert(openstackKeypair);
			}
		}
		catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.creating.keypair", new Object[]{e.getDetailedMessage(Locale.getDefault())});			
			logger.throwing(CLASS_NAME, "createKeypair", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "createKeypair", ce);
			throw ce;
		}

		// write to the trace log as the createKeypair method is being exited.
		logger.exiting(CLASS_NAME, "createKeypair", keypair);
		return keypair;	
	}

	
	@Override
	public Keypair getKeypair(String id){
		
		// write to the trace log that the getKeypair method is being entered.
		logger.entering(CLASS_NAME, "getKeypair");
		// Stays null when the client returns no keypair for this id.
		Keypair keypair = null;
		
		try{		
			// Retrieve the requested keypair through the OpenStack client.
			com.ibm.cfs.openstack.client.resources.Keypair openstackKeypair = openStackClient.getKeypair(id);
			
			// Convert the retrieved OpenStack keypair into a CFS keypair object.
			if(openstackKeypair != null){
				
				KeypairConverter converter = new KeypairConverter();
				keypair = converter.convert(openstackKeypair);
			}
		}
		catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.getting.keypair", new Object[]{e.getDetailedMessage(Locale.getDefault())});			
			logger.throwing(CLASS_NAME, "getKeypair", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getKeypair", ce);
			throw ce;
		}

		// write to the trace log as the getKeypair method is being exited.
		logger.exiting(CLASS_NAME, "getKeypair", keypair);
		return keypair;	
	}


	@Override
	public void deleteKeypair(String id) {
		
		// Write to the trace log that the deleteKeypair method is being entered.
		logger.entering(CLASS_NAME, "deleteKeypair", id);

		// The keypair is deleted by its id through the client.
		try{		
			// Delete the requested keypair through the OpenStack client.
			 openStackClient.deleteKeypair(id);
		}
		catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.deleting.keypair", 
					new Object[]{id, e.getDetailedMessage(Locale.getDefault())});				
			logger.throwing(CLASS_NAME, "deleteKeypair", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "deleteKeypair", ce);
			throw ce;
		}

		// write to the trace log as the deleteKeypair method is being exited.
		logger.exiting(CLASS_NAME, "deleteKeypair", id);
	}


	@Override 
	public CloudAccessService getAccessService(){
		// Always returns null.
		return null;
	}


	@Override
	public CloudNetworkService getNetworkService(){
		// The network service is created with the field itself and holds a reference to this
		// cloud.
		return openStackNetwork;
	}

	
	@Override
	public String generateSnapShotName(String deploymentId, String deploymentName) {
		// Yields a name such as "web_snapshot_" plus 14 timestamp digits plus "_" and a number
		// from 0 to 9998. A null deployment name becomes "null" through String.valueOf.
		int randomInt = rand.nextInt(MAX_RANDOM);
		return new StringBuilder(String.valueOf(deploymentName))
			.append("_")
			.append("snapshot")
			.append("_")
			.append(formatTimestamp(new Date()))
			.append("_")
			.append(randomInt)
			.toString();
	}


	@Override
	public String getVirtualServerLogs(String vsId) {
		
		logger.entering(CLASS_NAME, "getVirtualServerLogs", vsId);
		
		// A null id is rejected before any cloud call.
		if(vsId == null){
			processIllegalArgumentException("getVirtualServerLogs", "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		}
		
		
		ConsoleLog consoleLog = null;
		
		// Execute an OpenStack call to get the console log of the virtual server by identifier.
		try{
			// The console log is read through the client.
			consoleLog = openStackClient.getConsoleLog(vsId);
		}
		catch(OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.getting.console.logs", new Object[]{vsId, e.getDetailedMessage(Locale.getDefault())});				
			logger.throwing(CLASS_NAME, "getVirtualServerLogs", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVirtualServerLogs", ce);
			throw ce;
		}
		
		String vsLog = null;
		
		if(consoleLog != null){
			// A null console log gives a null result rather than an empty string.
			vsLog = consoleLog.getLogData();
		}
		
		logger.exiting(CLASS_NAME, "getVirtualServerLogs", vsLog);
		
		return vsLog;
	}
	
	/**
	 * Null until initServices has completed successfully.
	 */
	public CloudTargetService getTargetService() {
		return targetService;
	}


	
	/**
	 * Live-migrates a server. With a null target, it only checks that some other deployable,
	 * active target with the same hypervisor type exists and leaves the host name null. With a
	 * target id, it resolves that target's service host name.
	 */
	@Override
	public void migrate(String vsCloudId, String targetCloudId) {
		// Disk over-commit defaults to true when the property is absent.
		Boolean diskOverCommit = Boolean.parseBoolean(OPENSTACK_PROPERTIES.getProperty(
				"com.ibm.cfs.cloud.openstack.livemigration.diskovercommit", Boolean.TRUE.toString()));
		
		final Object[] params = {vsCloudId, targetCloudId, diskOverCommit};
		logger.entering(CLASS_NAME, "Migration", params);
		
		// Assertions.assertNotNull rejects a null server id before any lookup.
		Assertions.assertNotNull(String.class, "vsCloudId", vsCloudId);
		
		// The current target must be found, because its hypervisor type is used in both branches.
		DeploymentTarget currentCloud = this.getTargetService().getTargetByVsID(vsCloudId);
		
		String targetName = null;
		if (targetCloudId == null) {
			List<DeploymentTarget> targets = this.getTargetService().getTargets(this.id);
			boolean autoFound = false;
			
			// A candidate must share the hypervisor type, differ from the current target, be
			// deployable and be ACTIVE; the first such target ends the search.
			for (DeploymentTarget dt : targets) {
				if (dt.getHypervisorType().equals(currentCloud.getHypervisorType()) && 
					(!currentCloud.getId().equals(dt.getId())) &&
					dt.isDeployable() &&
					dt.getState().equals(DeploymentTarget.ResourceState.ACTIVE)) {
					autoFound = true;
					break;
				}
			}
			if (!autoFound) {
				CloudException ce = new CloudException(MESSAGES, "exception.error.migrating.automatically", new Object[]{vsCloudId});
                logger.throwing(CLASS_NAME, "Migration", ce);
                throw ce;
			}
		} else {
			// An explicit target must exist, or migration is refused with a target-not-found
			// error.
			DeploymentTarget targetHost = this.getTargetService().getTargetByCloudId(targetCloudId);
			if(targetHost == null ){
				CloudException ce = new CloudException(MESSAGES, "exception.error.migrating.targethost.not.found", new Object[]{vsCloudId, targetCloudId});
                logger.throwing(CLASS_NAME, "Migration", ce);
                throw ce;
			}
		
			targetName = targetHost.getServiceHostName();
		}
		
		// the hypervisor type of the current target decides how the server is migrated
		Assertions.assertNotNull(Object.class, "hypervisorType", currentCloud.getHypervisorType());
		// The hypervisor type is passed on as a string and checked case-insensitively in
		// migrateOpenStackServer.
		String hypervisor = currentCloud.getHypervisorType().toString();
		 
		migrateOpenStackServer(vsCloudId, targetName, hypervisor, diskOverCommit);
		
		logger.exiting(CLASS_NAME, "Migration");		
	} 


	private void migrateOpenStackServer(String vsCloudId, String targetHostName, String hypervisor, boolean diskOverCommit){
		final Object[] params = {vsCloudId, targetHostName, hypervisor, diskOverCommit };
		// Only KVM, QEMU, Hyper_V, PowerVM and ZVM servers may migrate, compared
		// case-insensitively. PowerVM always migrates with disk over-commit off, and block
		// migration is never requested.
		logger.entering(CLASS_NAME, "migrateOpenStackServer", params);
		
		try {
			// check if the hypervisor is a KVM, QEMU, Hyper-V, PowerVM, or ZVM.
			
			if(!(Deployable.Hypervisor.KVM.toString().equalsIgnoreCase(hypervisor) ||
					Deployable.Hypervisor.QEMU.toString().equalsIgnoreCase(hypervisor) ||
					Deployable.Hypervisor.Hyper_V.toString().equalsIgnoreCase(hypervisor) ||
					Deployable.Hypervisor.PowerVM.toString().equalsIgnoreCase(hypervisor) ||
					Deployable.Hypervisor.ZVM.toString().equalsIgnoreCase(hypervisor))){
				CloudException ce = new CloudException(MESSAGES, "exception.hypervisor.migration.not.supported", new Object[]{hypervisor, vsCloudId});
                logger.throwing(CLASS_NAME, "migrateOpenStackServer", ce);
                throw ce;
				
			}
			
			boolean blockMigration = Boolean.FALSE;
			
			if(Deployable.Hypervisor.PowerVM.toString().equalsIgnoreCase(hypervisor)){
				// Overrides the configured flag for PowerVM regardless of the property value.
				diskOverCommit = false;
			}
			
			// A null target host name is passed through unchanged when the automatic branch was
			// taken.
			this.openStackClient.migrateOnServer(vsCloudId, targetHostName, blockMigration, diskOverCommit);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.migrating.server", new Object[]{vsCloudId, e.getDetailedMessage(Locale.getDefault())});				
			logger.throwing(CLASS_NAME, "migrateOpenStackServer", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "migrateOpenStackServer", ce);
			throw ce;
		}
		
		logger.exiting(CLASS_NAME, "migrateOpenStackServer");
	}


	@Override
	public VolumeSnapshot getVolumeSnapshotById(String id) {
		// Fetches one snapshot and converts it with a converter bound to this cloud; a null
		// snapshot is passed to the converter as is.
		Snapshot snapshot = null;
		try {
			snapshot = this.openStackClient.getVolumeSnapshotById(id);
		} catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.snapshot", new Object[]{id, e.getDetailedMessage(Locale.getDefault())});			
			logger.throwing(CLASS_NAME, "getVolumeById", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVolumeById", ce);
			throw ce;
		}

		SnapshotToVolumeSnapshotConverter converter = new SnapshotToVolumeSnapshotConverter(this);

		return converter.convert(snapshot);
	}


	@Override
	public List<VolumeSnapshot> getVolumeSnapshots() {
		// Lists all volume snapshots and converts the whole list at once.
		Snapshots snapshots = null;
		try {
			snapshots = this.openStackClient.getVolumeSnapshots();
		} catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.snapshots", new Object[]{e.getDetailedMessage(Locale.getDefault())});			
			logger.throwing(CLASS_NAME, "getVolumes", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVolumes", ce);
			throw ce;
		}

		SnapshotsToVolumeSnapshotListConverter converter = new SnapshotsToVolumeSnapshotListConverter();
		return converter.convert(snapshots);
	}


	@Override
	public Volume getVolumeById(String id) {
		// Fetches one volume and converts it with a converter bound to this cloud;
		// getAvailableStorages relies on this for each attached volume.
		CinderVolume volume = null;
		try {
			volume = this.openStackClient.getCinderVolumeById(id);
		} catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.volume", new Object[]{id, e.getDetailedMessage(Locale.getDefault())});			
			logger.throwing(CLASS_NAME, "getVolumeById", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVolumeById", ce);
			throw ce;
		}

		CinderVolumeToVolumeConverter converter = new CinderVolumeToVolumeConverter(this);

		return converter.convert(volume);
	}


	@Override
	public List<Volume> getVolumes() {
		// Lists all volumes and converts them in one step.
		CinderVolumes volumes = null;
		try {
			volumes = this.openStackClient.getCinderVolumes();
		} catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.volumes", new Object[]{e.getDetailedMessage(Locale.getDefault())});			
			logger.throwing(CLASS_NAME, "getVolumes", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVolumes", ce);
			throw ce;
		}

		CinderVolumesToVolumeListConverter converter = new CinderVolumesToVolumeListConverter();
		return converter.convert(volumes);
	}


	@Override
	public void updateVolume(Volume volume) {
		// The Volume is converted back into a CinderVolume before the update call.
		try {
			this.openStackClient.updateCinderVolume(new VolumeToCinderVolumeConverter().convert(volume));
		} catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.updating.volume", new Object[]{volume.getCloudId(), e.getDetailedMessage(Locale.getDefault())});			
			logger.throwing(CLASS_NAME, "updateVolume", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "updateVolume", ce);
			throw ce;
		}
	}


	@Override
	public String createVolume(Volume volume) {
		// Creates a volume in the tenant of the thread's project, resolved by the same steps as in
		// deployImage: the project cloud id, then the project name, then the admin default project
		// unless simple token auth is on.
		String uuid = null;

		try {

			Project project = CFSContext.getThreadContext().getProject();
			if (project == null) {
				this.processIllegalArgumentException("createVolume", "log.severe.volume.project.is.null", Locale.getDefault());
			}
			// Check if project cloud ID is the OpenStack tenant ID
			String tenantId = this.getDeunifiedId(project.getCloudId());
			// Otherwise look the tenant up by the project name
			if (tenantId == null) {
				// Reached only when the project has no cloud id, since getDeunifiedId returns null
				// only for null input.
				tenantId = this.getTenantIdByName(project.getName());
			} 
			if (tenantId == null) {
				if (!openStackClient.isSimpleTokenAuthEnabled()) {
					// Cinder volumes must be added to a tenant, but since the project cannot be found in the cloud, 
					// we attempt to get the admin default tenant name to add the Cinder volume to instead.
					tenantId = this.getTenantIdByName(iaasGatewayClient.getDefaultTenantName());
					// Falling back to the admin default tenant is logged at fine level, and the
					// volume is created there.
					logger.fine("The project '" + project.getName() + "' cannot be found in the OpenStack cloud. "
							+ "Attempting to add volume to the admin default project '" + iaasGatewayClient.getDefaultTenantName() + "' instead.");
				}
				// If no tenant was found, then throw an exception.
				if (tenantId == null) {
					CloudException ce = new CloudException(MESSAGES, "log.severe.project.not.found.in.cloud", new Object[]{project.getName(), BrandingInfo.getInstance().getOpenStackName()});
					logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
					throw ce;
				}
			}
			// Returns the new volume id from the client.
			uuid = this.openStackClient.createCinderVolume(new VolumeToCinderVolumeConverter().convert(volume), tenantId);
		} catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.creating.volume", new Object[]{volume.getCloudId(), e.getDetailedMessage(Locale.getDefault())});			
			logger.throwing(CLASS_NAME, "createVolume", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "createVolume", ce);
			throw ce;
		}
		
		return uuid;
	}


	@Override
	public void deleteVolume(String id) {
		// Deletes the volume by id; restoreBackup and BackupVolumeThread also use this for
		// cleanup.
		logger.entering(CLASS_NAME, "deleteVolume", id);

		try {
			this.openStackClient.deleteCinderVolumeById(id);
		} catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.deleting.volume", new Object[]{e.getDetailedMessage(Locale.getDefault())});			
			logger.throwing(CLASS_NAME, "deleteVolume", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "deleteVolume", ce);
			throw ce;
		}

		logger.exiting(CLASS_NAME, "deleteVolume", id);
	}


	@Override
	public void attachVirtualServerVolume(String cloudId, String serverId, Volume volume) {
		// The server id and the converted volume are passed to the client.
		logger.entering(CLASS_NAME, "attachVirtualServerVolume");

		try {
			this.openStackClient.attachVirtualServerVolume(serverId, new VolumeToCinderVolumeConverter().convert(volume));
		} catch (OpenStackClientException e){
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.attach.volume.attachment", new Object[]{e.getDetailedMessage(Locale.getDefault()), serverId});			
			logger.throwing(CLASS_NAME, "attachVirtualServerVolume", ce);
			throw ce;
		} catch (ConnectionFailureException e){
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "attachVirtualServerVolume", ce);
			throw ce;
		}

		logger.exiting(CLASS_NAME, "attachVirtualServerVolume");
	}

  @Override
  public void detachVirtualServerVolume( String cloudId,
      String serverId,
      String volume_attachmentId )
  {
    // Both ids are traced as two separate entering records.
    logger.entering( CLASS_NAME, "detachVirtualServerVolume", cloudId );
    logger.entering( CLASS_NAME, "detachVirtualServerVolume", serverId );
    try
    {
      // The server id and the attachment id identify the attachment to remove.
      openStackClient.detachVirtualServerVolume( serverId, volume_attachmentId );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.detach.volume.attachment",
              new Object[]
              {
                  serverId,
                  volume_attachmentId,
                  e.getDetailedMessage( Locale.getDefault() )
              } );
      logger.throwing( CLASS_NAME, "detachVirtualServerVolume", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "detachVirtualServerVolume", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "detachVirtualServerVolume" );
  }

  /*
   * Reads a property, falling back to the default value when it is missing or blank.
   */
  private static final String getConfigSetting( Properties properties, String propertyName,
      String defaultValue )
  {
    // A missing or blank value falls back to the default: for example "  " trims to "" and yields
    // the default "3" for BACKUP_ROTATION. properties must be non-null.
    String limitString = properties.getProperty( propertyName, String.valueOf( defaultValue ) ).trim();
    String limit = defaultValue;
    if( !limitString.equals( "" ) )
    {
      limit = limitString;
    }
    return limit;
  }

  /*
   * Gets the virtual server with the given id without reading it from the cache.
   */
  private VirtualServer getVirtualServerNotUseCache( String id )
  {
    // Like getVirtualServer but reads the server past the client's cache. Client errors are logged
    // and give null; connection failures throw.
    logger.entering( CLASS_NAME, "getVirtualServerNotUseCache", id );
    Server openstackServer = null;
    Deployment deployment = null;
    VirtualServer vs = null;
    try
    {
      openstackServer = openStackClient.getServerNotUseCache( id );
    }
    catch( OpenStackClientException e )
    {
      logger.finest( new StringBuilder().append( "Error getting server with id " ).append( id )
          .append( ". Error: " ).append( e.getLocalizedMessage() ).append( ", detailed message: " )
          .append( e.getDetailedMessage( Locale.getDefault() ) ).toString() );
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "getVirtualServerNotUseCache", ce );
      throw ce;
    }

    if( openstackServer != null )
    {
      // Conversion fetches flavors, images and users and uses the tenant cache, the same inputs as
      // getDeployment.
      ServerToDeploymentConverter converter =
          new ServerToDeploymentConverter( getOpenStackFlavors(), getTenantsCache(),
              getOpenStackImages(), filterOpenStackUser( getOpenStackUsers() ) );
      deployment = converter.convert( openstackServer );
    }

    if( deployment != null )
    {
      deployment.setCloudInfo( getCloudInfo() );
      // The first virtual server of the converted deployment is returned.
      vs = deployment.getVirtualServers().get( 0 );
    }
    logger.exiting( CLASS_NAME, "getVirtualServerNotUseCache", vs );
    return vs;
  }

  /**
   * Gets endpoints from the cloud
   * @param cloudId
   * @return the endpoints string
   * @throws ParserException 
   */
  @Override
  public String getEndpoints( String cloudId ) throws ParserException
  {
    // Endpoints come from the IaaS gateway for the given cloud id and are returned as the raw
    // response string.
    logger.entering( CLASS_NAME, "getEndpoints" );
    String response = null;
    try
    {
      response = iaasGatewayClient.getEndpoints( cloudId );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.getting.endpoints", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "getEndpoints", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "getEndpoints", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "getEndpoints" );
    return response;
  }

  /**
   * Gets services from the cloud
   * @param cloudId
   * @return the services string
   */
  @Override
  public String getServices( String cloudId )
  {
    // Services come from the IaaS gateway, returned as the raw response string.
    logger.entering( CLASS_NAME, "getServices" );
    String response = null;
    try
    {
      response = iaasGatewayClient.getServices( cloudId );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.getting.services", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "getServices", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "getServices", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "getServices" );
    return response;
  }

  @Override
  public String sendGetRequest( String cloudId, String endpointId, String resourceURI )
  {
    // Proxies a GET to the endpoint and resource URI through the OpenStack client and returns the
    // raw response.
    logger.entering( CLASS_NAME, "sendGetRequest" );
    String response = null;
    try
    {
      response = openStackClient.sendGetRequest( endpointId, resourceURI );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.proxy.getting", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "sendGetRequest", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "sendGetRequest", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "sendGetRequest" );
    return response;
  }

  @Override
  public String sendPutRequest( String cloudId, String endpointId, String resourceURI,
      String requestBody )
  {
    // Proxies a PUT with the given body; an IOException is wrapped with the same message key as
    // API errors.
    logger.entering( CLASS_NAME, "sendPutRequest" );
    String response = null;
    try
    {
      response = openStackClient.sendPutRequest( endpointId, resourceURI, requestBody );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.proxy.putting", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "sendPutRequest", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "sendPutRequest", ce );
      throw ce;
    }
    catch( IOException ie )
    {
      CloudException ce =
          new CloudException( ie, MESSAGES, "exception.error.proxy.putting", new Object[]
          {
              ie.toString()
          } );
      logger.throwing( CLASS_NAME, "sendPutRequest", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "sendPutRequest" );
    return response;
  }

  @Override
  public String sendPostRequest( String cloudId, String endpointId, String resourceURI,
      String requestBody, Map<String, List<String>> requestHeaders )
  {
    // Proxies a POST with body and headers; IOExceptions are wrapped like API errors.
    logger.entering( CLASS_NAME, "sendPostRequest" );
    String response = null;
    try
    {
      response =
          openStackClient.sendPostRequest( endpointId, resourceURI, requestBody, requestHeaders );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.proxy.posting", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "sendPostRequest", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "sendPostRequest", ce );
      throw ce;
    }
    catch( IOException ie )
    {
      CloudException ce =
          new CloudException( ie, MESSAGES, "exception.error.proxy.posting", new Object[]
          {
              ie.toString()
          } );
      logger.throwing( CLASS_NAME, "sendPostRequest", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "sendPostRequest" );
    return response;
  }

  @Override
  public String sendDeleteRequest( String cloudId, String endpointId, String resourceURI )
  {
    // Proxies a DELETE and returns the raw response.
    logger.entering( CLASS_NAME, "sendDeleteRequest" );
    String response = null;
    try
    {
      response = openStackClient.sendDeleteRequest( endpointId, resourceURI );
    }
    catch( OpenStackClientException e )
    {
      CloudException ce =
          new CloudException( e, MESSAGES, "exception.error.proxy.deleting", new Object[]
          {
              e.getDetailedMessage( Locale.getDefault() )
          } );
      logger.throwing( CLASS_NAME, "sendDeleteRequest", ce );
      throw ce;
    }
    catch( ConnectionFailureException e )
    {
      CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
      logger.throwing( CLASS_NAME, "sendDeleteRequest", ce );
      throw ce;
    }
    logger.exiting( CLASS_NAME, "sendDeleteRequest" );
    return response;
  }

  /**
   * Runs after a backup request. It polls the backup image until ACTIVE, records each volume's
   * original name, backup id and device name, clones each volume and writes the clone ids into the
   * image, then waits for the clones. On failure it deletes the backup and remaining clones; in
   * every case it re-attaches the original volumes and restores their names.
   */
  private class BackupVolumeThread extends Thread
  {
    /**
     * Server the original volumes are re-attached to.
     */
    private String vsId;
    /**
     * Id of the backup image being polled and annotated.
     */
    private String backupCloudId;
    /**
     * Volumes detached by backupVirtualServer, still carrying the backup name prefix.
     */
    private List<CinderVolume> backupVolList;

    public BackupVolumeThread( String vsId, String backupCloudId,
        List<CinderVolume> backupVolList )
    {
      this.vsId = vsId;
      this.backupCloudId = backupCloudId;
      this.backupVolList = backupVolList;
    }

    @Override
    public void run()
    {
      // Cleared by every catch so the finally block knows to roll back.
      boolean result = true;
      // Copy-on-write so ids can be removed while the list is iterated.
      List<String> rollbackVolIdList = new CopyOnWriteArrayList<String>();
      try
      {
        com.ibm.cfs.openstack.client.resources.Image backup = null;
        // Same timeout property and default as the detach wait, read in milliseconds.
        String backupTimeoutStr = OPENSTACK_PROPERTIES.getProperty(
            "com.ibm.cfs.cloud.openstack.backup.server.timeout", "3600000" );
        long startTime = System.currentTimeMillis();
        long endTime = startTime + Long.parseLong( backupTimeoutStr );
        while( true )
        {
          // Each poll re-reads the backup image to check its status.
          backup = openStackClient.getImage( backupCloudId );
          long currentTime = System.currentTimeMillis();
          if( backup.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.ACTIVE )
          {
            // With no volumes the thread is done once the image is ACTIVE.
            if( backupVolList == null || backupVolList.isEmpty() )
            {
              break;
            }
            else
            {
              for( CinderVolume backupVol : backupVolList )
              {
                // Each volume's own id is set as the source, so the create call below copies it.
                backupVol.setSourceVolid( backupVol.getId() );
                // The original name is the current name minus the marker added by
                // backupVirtualServer: "SCE_SERVER_BACKINGUP_VOLdata" stores "data".
                backupVol.getMetadata().put(
                    "SCE_SERVER_BACKUP_VOL_ORIGINAL_NAME",
                    backupVol.getName().substring(
                        "SCE_SERVER_BACKINGUP_VOL".length() ) );
                // Links the volume to the backup image it belongs to.
                backupVol.getMetadata().put(
                    "SCE_SERVER_BACKUP_IMAGE_ID", backupCloudId );

                // Renamed here so the clones created from this object carry the backup volume
                // name.
                backupVol.setName( "SCE_SERVER_BACKUP_VOL" );
                // A volume without attachment data has no device name to record, so the backup
                // fails.
                if( backupVol.getAttachments() == null || backupVol.getAttachments().isEmpty() )
                {
                  throw new OpenStackClientException( MESSAGES,
                      "exception.backup.volume.attachment.not.existed", new Object[]
                      {
                          backupVol.getId()
                      } );
                }
                else
                {
                  // The device name of the first attachment is stored so a restore can attach the
                  // volume at the same device.
                  backupVol.getMetadata().put(
                      "SCE_SERVER_BACKUP_VOL_DEVICE_NAME",
                      backupVol.getAttachments().get( 0 ).getDeviceName() );
                }
              }

              // Collects the image properties written in one update below.
              Map<String, String> attributes = new ConcurrentHashMap<String, String>();
              int count = 0;
              for( CinderVolume backupVol : backupVolList )
              {
                // Each clone is created in the source volume's tenant, and its id is kept for
                // rollback.
                String clonedVolId = openStackClient.createCinderVolume(
                    backupVol,backupVol.getTenantId());
                rollbackVolIdList.add( clonedVolId );
                count++;
                // Numbering starts at 1: two volumes produce SCE_SERVER_BACKUP_VOL_ID_1 and _2
                // plus DEVICE_NAME_1 and _2, the keys deleteBackup and restoreBackup read.
                attributes.put( new StringBuilder().append(
                    "SCE_SERVER_BACKUP_VOL_ID_" ).append( count ).toString(),
                    clonedVolId );
                attributes.put( new StringBuilder().append(
                    "SCE_SERVER_BACKUP_VOL_DEVICE_NAME_" ).append(
                    count ).toString(), backupVol.getAttachments().get( 0 ).getDeviceName() );
              }

              // All volume ids and device names are written to the backup image in one call.
              openStackClient.updateImageCustomizedProperty( backupCloudId, attributes );
              // The clone wait uses its own timeout property, again in milliseconds.
              backupTimeoutStr =
                  OPENSTACK_PROPERTIES.getProperty(
                      "com.ibm.cfs.cloud.openstack.backup.volume.timeout", "3600000" );
              startTime = System.currentTimeMillis();
              endTime = startTime + Long.parseLong( backupTimeoutStr );
              while( true )
              {
                // Clones that reach AVAILABLE leave the list; ERROR or UNKNOWN fails the backup.
                for( String rollbackVolId : rollbackVolIdList )
                {
                  CinderVolume rollbackVol = openStackClient.getCinderVolumeById( rollbackVolId );
                  if( rollbackVol.getStatus() == CinderVolume.VolumeStatus.AVAILABLE )
                  {
                    rollbackVolIdList.remove( rollbackVolId );
                    continue;
                  }
                  else if( rollbackVol.getStatus() == CinderVolume.VolumeStatus.ERROR
                      || rollbackVol.getStatus() == CinderVolume.VolumeStatus.UNKNOWN )
                  {
                    throw new OpenStackClientException( MESSAGES,
                        "exception.backup.volume.failed", new Object[]
                        {
                            rollbackVol,
                            rollbackVol.getStatus()
                        } );
                  }
                }
                // An empty list means every clone is ready.
                if( rollbackVolIdList == null || rollbackVolIdList.isEmpty() )
                {
                  break;
                }
                else
                {
                  currentTime = System.currentTimeMillis();
                  // Otherwise it sleeps one second until the deadline, then fails with a timeout.
                  if( currentTime < endTime )
                  {
                    Thread.sleep( 1000 );
                    continue;
                  }
                  else
                  {
                    throw new OpenStackClientException( MESSAGES,
                        "exception.backup.volume.timeout", new Object[]
                        {
                            backupCloudId,
                            backupTimeoutStr
                        } );
                  }
                }
              }
              // Leaves the outer polling loop once the clones are ready.
              break;
            }
          }
          else if( backup.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.ERROR
              || backup.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.KILLED
              || backup.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.UNKNOWN )
          {
            // ERROR, KILLED or UNKNOWN image status ends the backup as failed.
            throw new OpenStackClientException( MESSAGES, "exception.backup.instance.failed",
                new Object[]
                {
                    backupCloudId,
                    backup.getStatus()
                } );
          }
          else if( currentTime < endTime )
          {
            // Any other image status is polled again until the deadline.
            Thread.sleep( 1000 );
          }
          else
          {
            throw new OpenStackClientException( MESSAGES, "exception.backup.instance.timeout",
                new Object[]
                {
                    backupCloudId,
                    backupTimeoutStr
                } );
          }
        }
      }
      catch( OpenStackClientException e )
      {
        // Exceptions thrown from run end this thread only; they do not reach the caller of
        // backupVirtualServer.
        result = false;
        CloudException ce =
            new CloudException( e, MESSAGES, "exception.error.backup.instance", new Object[]
            {
                e.getDetailedMessage( Locale.getDefault() ), vsId
            } );
        throw ce;
      }
      catch( ConnectionFailureException e )
      {
        result = false;
        CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
        throw ce;
      }
      catch( Exception e )
      {
        result = false;
        CloudException ce =
            new CloudException( e, MESSAGES, "exception.error.backup.instance", new Object[]
            {
                e.toString(), vsId
            } );
        throw ce;
      }
      finally
      {
        if( !result )
        {
          // On failure the backup image is deleted, along with any clone ids still in
          // rollbackVolIdList.
          deleteBackup( backupCloudId );
          for( String rollBackVolId : rollbackVolIdList )
          {
            deleteVolume( rollBackVolId );
          }
        }
        // Runs after success and failure alike, so the original volumes go back to the server
        // either way.
        if( backupVolList != null && !backupVolList.isEmpty() )
        {
          try
          {
            for( CinderVolume backupVol : backupVolList )
            {
              // Prefers the original name stored in metadata; volumes that never got that far keep
              // their prefixed name.
              String originalName =backupVol.getMetadata().getProperty("SCE_SERVER_BACKUP_VOL_ORIGINAL_NAME");
              if ((originalName != null) && (originalName.length() > 0))
            	 backupVol.setName(originalName);                

              String oldName = backupVol.getName();                
              // The marker is stripped as in backupVirtualServer's rollback: the bare prefix
              // becomes empty and a prefixed name loses the prefix.
              if (oldName.equals("SCE_SERVER_BACKINGUP_VOL")) {                  
                  backupVol.setName("");                
              } else if (oldName.startsWith("SCE_SERVER_BACKINGUP_VOL")) {                  
                  String newName = oldName.substring("SCE_SERVER_BACKINGUP_VOL".length(), oldName.length());                    
                  backupVol.setName(newName);                
              }             
              // The volume is re-attached, then updated so the cloud holds the restored name.
              openStackClient.attachVirtualServerVolume(vsId, backupVol); 
              openStackClient.updateCinderVolume(backupVol);
            }
          }
          catch( OpenStackClientException e )
          {
            CloudException ce =
                new CloudException( e, MESSAGES, "exception.error.backup.instance", new Object[]
                {
                    e.getDetailedMessage( Locale.getDefault() ), vsId
                } );
            throw ce;
          }
        }
      }
    }
  }

	/**
	 * Adds the image to a project
	 */
	@Override
	public void addImageToProject( String imageId, String projectId )
	{
		// Sets the project id as the image's owner through the client.
		logger.entering( CLASS_NAME, "addImageToProject", new Object[] {
              imageId, projectId });
		  
		Assertions.assertNotNull( String.class, "imageId", imageId );  //$NON-NLS-1$
		Assertions.assertNotNull( String.class, "projectId", imageId );  //$NON-NLS-1$
		
		try {
		   // The image owner is changed to the given project id.
		   openStackClient.updateImageOwner(imageId, projectId);
		} catch (OpenStackClientException e) {
          CloudException ce = new CloudException( e, MESSAGES,
              "exception.error.adding.tenant.user", new Object[]//$NON-NLS-1$
              { e.getDetailedMessage(Locale.getDefault()), imageId,
                  projectId, BrandingInfo.getInstance()
                  .getOpenStackName() });
          OpenStackCloud.logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale
              .getDefault()), ce);
          throw ce;
        } catch ( ConnectionFailureException e )
        {
          CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException( e );
          logger.throwing( CLASS_NAME, "addImageToProject", ce );
          throw ce; 
        }
        logger.exiting( CLASS_NAME, "addImageToProject" );
	}
	
	/**
	 * Deliberately does nothing for this cloud.
	 */
	@Override
	public void addDeploymentToProject( String deploymentId, String projectId )
  {
  }
}
