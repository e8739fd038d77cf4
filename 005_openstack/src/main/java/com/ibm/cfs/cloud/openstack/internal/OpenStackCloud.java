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

/**
 * Cloud implementation for an OpenStack target. Images, flavors, networks and servers go through
 * openStackClient, and tenants and users go through iaasGatewayClient. Most calls follow the same
 * error pattern. An OpenStackClientException becomes a CloudException built from a message key
 * plus the client's detailed message. A ConnectionFailureException becomes a
 * CouldNotConnectToCloudException. Both are logged with logger.throwing before they are rethrown.
 * renameImage and getOpenStackServer deliberately depart from this pattern.
 */
public class OpenStackCloud implements Cloud {

    /**
     * Shared by every instance of the class.
     */
    private static final Random rand = new Random();

    private static final int MAX_RANDOM = 9999;

    private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");

    private static final String DEFAULT_DISK_OVER_COMMIT_PROPERTY = "com.ibm.cfs.cloud.openstack.livemigration.diskovercommit";

    /**
     * Source class name passed to every logger entering, exiting and throwing call in this class.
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

    private CloudTargetService targetService;

    /**
     * The unique ID of the cloud target.
     * @return the id
     */
    public String getId() {
        // Returns the field as it is set, which may be null before the cloud is configured.
        return this.id;
    }

    /**
     * Always returns a list, never null; it is empty when the cloud reports no images. Listing
     * also makes active private instance snapshots public as a side effect, through
     * getOpenStackImages.
     */
    @Override
    public List<Image> getImages() {
        logger.entering(CLASS_NAME, "getImages");
        ArrayList<Image> list = new ArrayList<Image>();

        List<com.ibm.cfs.openstack.client.resources.Image> images = getFilteredImageList();

        // images is null when the client returned no Images object or no inner list.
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
     * Returns null rather than an empty list when the client supplied no image list. Callers must
     * handle both null and empty.
     */
    public List<com.ibm.cfs.openstack.client.resources.Image> getFilteredImageList() {
        List<com.ibm.cfs.openstack.client.resources.Image> images = null;
        Images imageList = getOpenStackImages();

        if (imageList != null && imageList.getImages() != null) {
            // Images owned by configured service tenants are removed here, so they never reach
            // getImages.
            images = filterServiceImages(imageList.getImages());
        }
        
        return images;
    }

    /**
     * When no service tenants are configured, the input list itself is returned, not a copy.
     * Otherwise a new list is built, preserving the original order.
     */
    private List<com.ibm.cfs.openstack.client.resources.Image> filterServiceImages(
            List<com.ibm.cfs.openstack.client.resources.Image> images) {
    	
        Set<String> serviceTenantIds = getServiceTenantIds();
        
        // An empty set also covers the case where service projects are configured but none of
        // their names matched a tenant.
        if (serviceTenantIds.isEmpty()) {
            return images;
        }
        
        List<com.ibm.cfs.openstack.client.resources.Image> retList = new ArrayList<com.ibm.cfs.openstack.client.resources.Image>();

        for (com.ibm.cfs.openstack.client.resources.Image image : images) {
            // Owners are compared against tenant IDs, not names. getServiceTenantIds does the
            // name-to-ID translation.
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
        logger.entering(CLASS_NAME, "getServiceTenantIds");
        Set<String> tenantIdSet = new HashSet<String>();
        
        // The configured values are matched against tenant names, not IDs.
        Set<String> configuredServiceTenants = PropertiesFileManager
                .getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.projects");
        
        // Return before querying the gateway, so no tenant lookup happens when no service projects
        // are configured.
        if (configuredServiceTenants.isEmpty()) {
            return tenantIdSet;
        }
        // This queries the gateway on every call rather than going through tenantsCache. Each
        // filtered image listing therefore costs one tenant query.
        Tenants tenantList = getOpenStackTenants();
        
        List<Tenant> tenants = tenantList.getTenants();
        if (tenants == null) {
            return tenantIdSet;
        }

        for (Tenant tenant : tenants) {
            // Null entries are skipped. If several tenants share a configured name, every one of
            // their IDs is collected.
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
        logger.entering(CLASS_NAME, "getImage", imageId);
        // Perform parameter validation.
        if (imageId == null) {
            // A null id is routed through processIllegalArgumentException before any client call.
            processIllegalArgumentException("getImage", "log.severe.image.id.is.null", Locale.getDefault());
        }

        com.ibm.cfs.openstack.client.resources.Image openStackImage = null;
        Image image = null;
        try {
            openStackImage = openStackClient.getImage(imageId);
            if (openStackImage != null) {
                // Reading an active, non-public instance snapshot makes it public on the cloud.
                // This is a write performed as part of a read.
                if (openStackImage.isInstanceSnapshot() &&
                        openStackImage.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.ACTIVE &&
                        !openStackImage.isPublic()) {
                    openStackClient.updateImageIsPublc(imageId, true);
                    // The image is fetched again so the converted Image reflects the updated
                    // visibility rather than the stale copy.
                    openStackImage = openStackClient.getImage(imageId);
                } 
                ImageConverter converter = new ImageConverter(this);
                image = converter.convert(openStackImage);
            }
        } catch (OpenStackClientException e) {
            // The visibility update and the re-fetch share this handler. A failure in either is
            // reported as an image retrieval error.
            CloudException ce = new CloudException(e, MESSAGES, "exception.error.retrieving.images",
                    new Object[] { e.getDetailedMessage(Locale.getDefault()) });
            logger.throwing(CLASS_NAME, "getImage", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "getImage", ce);
            throw ce;
        }

        logger.exiting(CLASS_NAME, "getImage", image);
        return image;
    }

    @Override
    public void deleteImage(String imageId) throws CloudException {
        logger.entering(CLASS_NAME, "deleteImage", imageId);
        // Perform parameter validation.
        if (imageId == null) {
            processIllegalArgumentException("deleteImage", "log.severe.image.id.is.null", Locale.getDefault());
        }

        // A null id is routed through processIllegalArgumentException before the client call.
        try {
            openStackClient.deleteImage(imageId);
        } catch (OpenStackClientException e) {
            // The message arguments are ordered as detailed message, then imageId. This differs
            // from renameImage and the server calls, which put the id first. Each order must match
            // its message key.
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
        logger.entering(CLASS_NAME, "renameImage", new Object[] { imageId, newName });
        // Failures are not thrown. Both client and connection errors are logged as warnings, and
        // false is returned. Callers must check the result.
        boolean renameSuccessful = true;
        CloudException ce = null;
        try {
            openStackClient.updateImageName(imageId, newName);
        } catch (OpenStackClientException e) {
            // ce only carries the localized warning text and is never thrown.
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
        tenantsCache = getOpenStackTenants();
        return tenantsCache;
    }

    /**
     * Get the cached tenants, loading them on first use.
     * 
     * @return the list of available tenants
     */
    private Tenants getTenantsCache() {
        // If the gateway returned null, the cache stays null and the next call queries again.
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
        logger.entering(CLASS_NAME, "getOpenStackUsers");
        Users users = null;
        try {
            // Users come from the IaaS gateway, not from openStackClient.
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
        logger.entering(CLASS_NAME, "getOpenStackUser", uuid);
        User user = null;
        try {
            // The uuid is passed through unchecked. A failure reports it as the first message
            // argument.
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
        logger.entering(CLASS_NAME, "getOpenStackFlavors");
        Flavors flavors = null;
        try {
            // Public, unlike the other lookups, and uncached; every call goes to the cloud.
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
        logger.entering(CLASS_NAME, "getOpenStackImages");
        Images images = null;
        try {
            images = openStackClient.getImages();
            if (images != null && images.getImages() != null) {
                for (com.ibm.cfs.openstack.client.resources.Image openStackImage : images.getImages()) {
                	// Active instance snapshots that are not public are made public
                	if (openStackImage != null) {
                		if (openStackImage.isInstanceSnapshot() &&
                            openStackImage.getStatus() == com.ibm.cfs.openstack.client.resources.Image.ImageStatus.ACTIVE &&
                                !openStackImage.isPublic()) {
                            openStackClient.updateImageIsPublc(openStackImage.getId(), true);
                            openStackImage = openStackClient.getImage(openStackImage.getId());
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
        logger.entering(CLASS_NAME, "getOpenStackServers");
        Servers servers = null;
        try {
            // No filtering is applied; every server the client returns is included.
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
        logger.entering(CLASS_NAME, "getOpenStackServer", serverId);
        Server server = null;
        try {
            server = openStackClient.getServer(serverId);
        } catch (OpenStackClientException e) {

            // The message is built eagerly, even when FINEST logging is disabled.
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
        logger.entering(CLASS_NAME, "terminateOpenStackServer", serverId);
        try {
            openStackClient.terminateServer(serverId);
        } catch (OpenStackClientException e) {
            // Argument order serverId, then detail, must match the terminating-server message key.
            // The same order is used by the power-off, power-on and suspend handlers.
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
        logger.entering(CLASS_NAME, "powerOffOpenStackServer", serverId);
        try {
            // There is no hypervisor capability check here, unlike suspendOpenStackServer.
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
        logger.entering(CLASS_NAME, "suspendOpenStackServer", serverId);
        try {
            // The server must be fetched first because the capability check depends on its
            // hypervisor type.
            Server server = openStackClient.getServer(serverId);
            // The check has to run before suspendServer so that an unsupported hypervisor is
            // handled before the request reaches the cloud.
            if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.SUSPEND, server)) {
            	processHypervisorUnsupportedActionException("suspendOpenStackServer",
            			server.getHypervisorType().toString());
            }
            openStackClient.suspendServer(serverId);
        } catch (OpenStackClientException e) {
            // The handler also covers the initial getServer call. A failed lookup is reported as a
            // suspend error carrying serverId.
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

}
