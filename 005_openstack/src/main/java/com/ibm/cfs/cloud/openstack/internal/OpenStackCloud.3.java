package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.openstack.io.internal.BootVolumeCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.ConfigDriveCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.ConfigurationStrategyCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.FlavorsCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.KeypairsCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.NetworksCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.PersonalityCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.PlacementCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.SecurityGroupsCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.ServerToDeploymentListConverter;
import com.ibm.cfs.cloud.openstack.io.internal.UserdataCustomizer;
import com.ibm.cfs.cloud.openstack.strategies.OpenStackTargetSelectionStrategyFactory;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerSettings;
import com.ibm.cfs.openstack.client.resources.Servers;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Tenant;
import com.ibm.cfs.openstack.client.resources.Tenants;
import com.ibm.cfs.openstack.client.resources.User;
import com.ibm.cfs.openstack.client.resources.Users;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents an OpenStack cloud.
 */
public class OpenStackCloud implements Cloud {

    private static final String CLASS_NAME = OpenStackCloud.class.getName();

    protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    /** The openstack properties files */
    public static final Properties OPENSTACK_PROPERTIES = PropertiesFileManager.getInstance().openStackConfig();

    private static Logger logger = Log.getInstance();

    private OpenStackClient openStackClient;
    private IaaSGatewayClient iaasGatewayClient;

    /** The OpenStack cloud Id */
    private String id;

    /**
     * Personality slots are numbered 1 to this value inclusive.
     */
    private static int NUMBER_OF_PERSONALITY_FILES = 5;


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
        Project project = CFSContext.getThreadContext().getProject();
        if (project == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.project.is.null", Locale.getDefault());
        }
        // Tenant lookup order: the project's cloud id with any unified-id wrapping removed, then
        // the project name, then the admin default project. The admin fallback is used only when
        // simple token auth is off. If all of these miss, a CloudException is thrown.
        String tenantId = getDeunifiedId(project.getCloudId()); // First, see if we can use the project's cloud id as the cloud id to deploy into
        if (tenantId == null) {
            tenantId = getTenantIdByName(project.getName()); // If not, try the project name
        }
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
            String identifier = null;
            boolean snapshot = false;
            if (selection != null) {
                // Only the first underscore splits the value, so "Snapshot_a_b" gives identifier
                // "a_b". With no underscore, or nothing after it (as in "Volume_"), identifier
                // stays null and the boot volume settings are rejected below.
                int idOffset = selection.indexOf("_");
                if (idOffset != -1 && selection.length() > (idOffset + 1)) {
                    identifier = selection.substring(idOffset + 1);
                }
                // The type is matched against the Snapshot class's simple name, so "Snapshot_abc"
                // marks a snapshot and any other prefix does not.
                snapshot = selection.startsWith(Snapshot.class.getSimpleName());
            }
            // Get the device name where we should present the new volume to the VM
            String deviceName = BootVolumeCustomizer.findBootVolumeDeviceName(props);
            // Get whether we should delete this volume when the VM is terminated
            boolean deleteOnTerminate = BootVolumeCustomizer.findBootVolumeDeleteOnTerminate(props);

            // A boot volume needs both a parsed identifier and a non-empty device name. Otherwise
            // the deployment fails here, before anything is sent to the cloud.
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

            String filePath = PersonalityCustomizer.findPersonalityTarget(i, props);
            String contents = PersonalityCustomizer.findPersonalitySource(i, props);
            // Each slot needs both a target path and contents to be added. If exactly one of the
            // two is set, the deployment fails. If both are null or empty, the slot is skipped.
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
        if (powervcEGOChosen != null) {
            // The chosen value is stored unchanged under the powervm:defer_placement metadata key.
            settings.addMetadataItem("powervm:defer_placement", powervcEGOChosen);
        }
        // Add a metadata item with a description of the VM
        settings.addMetadataItem("description", workload.getDescription());
        //Configuration strategy metadata
        Map<String, String> configurationMetadata = ConfigurationStrategyCustomizer.findConfigurationMetadata(props);
        if (configurationMetadata != null) {
            for (Map.Entry<String, String> metadata : configurationMetadata.entrySet()) {
                // Null entries in the configuration metadata are skipped.
                if (metadata != null) {
                    settings.addMetadataItem(metadata.getKey(), metadata.getValue());
                }
            }
        }
        // The properties file can disable the config drive altogether
        boolean enableConfigDriveFromPropFile = Boolean.parseBoolean(OPENSTACK_PROPERTIES.getProperty("com.ibm.openstack.cloud.config.drive.metadata.enabled", Boolean.TRUE.toString()));
        if (enableConfigDriveFromPropFile) {
            boolean enableConfigDriveInFromInterface = ConfigDriveCustomizer.isConfigDriveEnable(props);
            settings.setConfigDrive(enableConfigDriveInFromInterface);
        } else {
            settings.setConfigDrive(false);
        }

        // -- Deploy server
        Server server = null;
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

        // Returns the new server's id, or null when the client returned no server.
        return server != null ? server.getId() : null;
    }

    /**
     * Returns null for null input. An id that UIDUtil cannot parse (signalled by
     * ArrayIndexOutOfBoundsException) is returned unchanged.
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
     * Returns null when the name is null or when the tenants cache, its list, or a matching tenant
     * is missing. If several tenants share the name, the last one in the list wins, because the
     * loop keeps overwriting id.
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

    private boolean isPersonalityFileValid(String file) {
        if(file!=null && !file.isEmpty()){
            return true;
        }
        return false;
    }

    private boolean isPersonalityContentsValid(String contents) {
        if(contents!=null && !contents.isEmpty()){
            return true;
        }
        return false;
    }

    /**
     * Always returns a list, never null. It is empty when the cloud reports no servers.
     */
    @Override
    public List<Deployment> getDeployments() {
        final String METHOD_NAME = "getDeployments";
        logger.entering(CLASS_NAME, METHOD_NAME);

        List<Deployment> deployments = new ArrayList<Deployment>();

        // Get the list of servers first
        Servers servers = getOpenStackServers();
        // Flavors, tenants, images and users are fetched only when at least one server exists.
        // refreshTenantsCache reloads the tenant data used for the conversion.
        if (servers != null && servers.getServers() != null && !servers.getServers().isEmpty()) {
            ServerToDeploymentListConverter converter = new ServerToDeploymentListConverter(
                getOpenStackFlavors(), refreshTenantsCache(), getOpenStackImages(),
                filterOpenStackUser(getOpenStackUsers()));

            // Servers owned by service tenants are dropped before conversion, so they never appear
            // as deployments.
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
        List<User> users = allUsers.getUsers();
        List<User> filteredUsers = new ArrayList<User>();
        // filter user that is service user used within the openstack cloud integration
        Set<String> userNames = PropertiesFileManager.getConfiguredPropertyValues("com.ibm.cfs.cloud.openstack.service.users");

        for (User usr : users) {
            if (!userNames.contains(usr.getName())) filteredUsers.add(usr);
        }

        Users retUser = new Users();
        retUser.setUsers(filteredUsers);

        return retUser;

    }

    /**
     * Removes the servers that belong to service tenants.
     */
    private List<Server> filterServiceServers(List<Server> servers) {
        // With no service tenants configured, the same list instance is returned. Otherwise a new
        // filtered list is built.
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
        return getDeployment(id);
    }

    /**
     * Answers only for this cloud's own id and returns null for any other. Each call creates a new
     * factory.
     */
    @Override
    public TargetSelectionStrategyFactory getTargetSelectionStrategyFactory(String cloudId) {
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
        String OPENSTACK_NAME = BrandingInfo.getInstance().getOpenStackName();

        final String METHOD_NAME = "ping";
        logger.entering(CLASS_NAME, METHOD_NAME);

        LocalizablePingResults results = new LocalizablePingResults(Messages.getInstance());

        // An inactive cloud is reported as NOT_CONFIGURED without contacting it.
        if (!isActive()) {
            results.setCloudState(CloudConfiguration.CloudState.NOT_CONFIGURED);
            results.setCloudStatusKey("cloud.status.error.not.active");
        }
        else {
            try {
                // Ping the OpenStack server.  If this fails, we get an exception.
                openStackClient.pingCloud();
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
                results.setCloudStatusKey("cloud.status.error.connecting", message, OPENSTACK_NAME);
                logger.severe(MESSAGES.getString("cloud.status.error.connecting", new Object[] { message, OPENSTACK_NAME }));
            }
        }

        logger.exiting(CLASS_NAME, METHOD_NAME, results);
        return results;
    }

    @Override
    public VirtualServer getVirtualServer(String id) {
        // Returns the first virtual server of the deployment, or null when no deployment matches
        // the id.
        Deployment deployment = getDeployment(id);
        if (deployment != null) {
            return deployment.getVirtualServers().get(0);
        }
        return null;
    }

    @Override
    public void powerOffVirtualServer(String vsId) {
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
        final String METHOD_NAME = "updateVirtualServer";

        logger.entering(CLASS_NAME, METHOD_NAME, updatedVS);

        if (updatedVS == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.virtual.server.is.null", Locale.getDefault());
        }

        // Get the updated Flavors.
        Map<String, String> props = updatedVS.getVirtualizationProperties();
        String flavorId = (String) props.get("openstack.flavors");
        // An empty flavor id is rejected the same way as a missing one.
        if (flavorId == null || flavorId.equals("")) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.virtual.server.flavor.id.is.null", Locale.getDefault());
        }

        // Validation runs in its own try block before resizeServer, so a rejected flavor or a
        // failed lookup leaves the server untouched.
        try {
            // Check if we should be resizing to a smaller flavor
            Server cloudServer = openStackClient.getServer(updatedVS.getCloudId());
            String cloudFlavorId = cloudServer.getFlavorId();
            Flavor currentFlavor = openStackClient.getFlavor(cloudFlavorId);
            Flavor targetFlavor = openStackClient.getFlavor(flavorId);
            if (currentFlavor == null || targetFlavor == null) {
                CloudException ce = new CloudException(MESSAGES, "log.severe.resizing.virtual.server.flavor.not.found");
                throw ce;
            }
            // Resizing down is allowed on KVM and qemu only.
            Hypervisor.HypervisorType hypervisorType = cloudServer.getHypervisorType();
            // Only KVM and QEMU may shrink. On any other hypervisor, a target flavor with a
            // smaller disk is rejected. For example, a current disk of 40 GB and a target of 20 GB
            // fails, while 40 to 40 is allowed.
            if (!(Hypervisor.HypervisorType.KVM == hypervisorType || Hypervisor.HypervisorType.QEMU == hypervisorType)) {
                long currentDiskSizeGB = -1;
                if ((Hypervisor.HypervisorType.POWERVM == hypervisorType) && cloudServer.getExtraProperties() != null
                    && (cloudServer.getExtraProperties()).containsKey("ibm_pvm_root_gb")) {
                    // PowerVM keeps the root disk size as the extra server property ibm_pvm_root_gb
                    currentDiskSizeGB = Long.valueOf((String) (cloudServer.getExtraProperties()).get("ibm_pvm_root_gb"));
                } else {
                    currentDiskSizeGB = currentFlavor.getDiskSizeGB();
                }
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
        final String METHOD_NAME = "startDeployment";

        logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);

        if (deploymentId == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.id.is.null", Locale.getDefault());
        }

        // Starting a deployment is a power-on of the server with that id.
        powerOnOpenStackServer(deploymentId);

        logger.exiting(CLASS_NAME, METHOD_NAME);
    }

    @Override
    public void stopDeployment(String deploymentId) {
        final String METHOD_NAME = "stopDeployment";

        logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);

        if (deploymentId == null) {
            processIllegalArgumentException(METHOD_NAME, "log.severe.deployment.id.is.null", Locale.getDefault());
        }

        // Stopping a deployment is a power-off of the server with that id.
        powerOffOpenStackServer(deploymentId);

        logger.exiting(CLASS_NAME, METHOD_NAME);

    }

 }
