package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.Cloud;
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
import com.ibm.cfs.cloud.openstack.io.internal.UserdataCustomizer;
import com.ibm.cfs.cloud.openstack.utilities.internal.HypervisorCapabilityManager;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.CloudNetworkConfiguration;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.resources.Flavors;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Keypairs;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.openstack.client.resources.SecurityGroups;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.openstack.client.resources.Volumes;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Cloud implementation backed by an OpenStackClient. Client calls wrap OpenStackClientException in
 * a CloudException carrying a localized message and the detailed client message, and wrap
 * ConnectionFailureException in CouldNotConnectToCloudException; each is logged with throwing()
 * before being rethrown.
 */
public class OpenStackCloud implements Cloud {
	
    private static final String 			CLASS_NAME = OpenStackCloud.class.getName();
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	/**
	 * Loaded once when the class initializes and shared by every instance; lookups below read it
	 * with their own defaults.
	 */
	public static final Properties OPENSTACK_PROPERTIES = PropertiesFileManager.getInstance().openStackConfig();
	private static Logger logger = Log.getInstance();

	private OpenStackClient openStackClient;
	
	/**
	 * Built with a reference to this cloud, so it exists from construction onward, even before
	 * openStackClient is assigned.
	 */
	private OpenStackNetworkService openStackNetwork = new OpenStackNetworkService(this);

	/**
	 * Sets how many personality-file deployment properties are offered with each image deployment
	 * definition.
	 */
	private static int NUMBER_OF_PERSONALITY_FILES = 5;
    
	/**
	 * A resume request on a PAUSED server is sent as unpause; any other status is sent as resume.
	 * The capability check uses the server as fetched here, not a cached copy.
	 */
	private void resumeOpenStackServer(String uuid) {
		logger.entering(CLASS_NAME, "resumeOpenStackServer", uuid);
		try {
			Server server = openStackClient.getServer(uuid);
			if (!HypervisorCapabilityManager.getInstance().validateServerActionSupported(ServerAction.RESUME, server)) {
				this.processHypervisorUnsupportedActionException("resumeOpenStackServer", server.getHypervisorType().toString());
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
	 * Pause is sent as is, with no status branch. A client error is reported with the
	 * suspending-server message key.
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
	 * Same branching as resumeOpenStackServer: PAUSED servers are unpaused and all others are
	 * resumed. Errors use the resuming-server message key.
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
	 * Uses the JVM default locale for both lookups and messages.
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
		LogUtils.entering(logger, CLASS_NAME,
				"getVirtualizationProperties",
				new Object[] { imageId, targetId, locale });

		// Defaulted first, so the argument checks and all later messages always have a locale to
		// use.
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
		} catch (com.ibm.cfs.openstack.client.exceptions.OpenStackClientException ve) {
			CloudException ce = new CloudException(ve, MESSAGES,
					"exception.retrieving.image", new Object[] {
							ve.getDetailedMessage(locale), imageId });
			logger.throwing(CLASS_NAME,
					"getVirtualizationProperties", ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
			logger.throwing(CLASS_NAME, "getVirtualizationProperties", ce);
			throw ce;
		}
		
		// An unknown image id returns null rather than throwing, so callers must check for null.
		if (osImage == null) {
			// for invalid image id, which is possible
			logger.exiting(CLASS_NAME,
					"getVirtualizationProperties", null);
			return null;
		}
		
		DeploymentTarget target = getTargetService().getDeploymentTarget(targetId);
		// An unknown target id is handled the same way as an unknown image: the method returns
		// null.
		if (target == null) {
			// for invalid target id, which is possible
			logger.exiting(CLASS_NAME,
					"getVirtualizationProperties", null);
			return null;
		}
		
		// Properties are added in a fixed order: configuration strategy, networks, flavors,
		// security groups, config drive, placement (PowerVM only), key pairs, boot volume, user
		// data, personality files.
		List<DeploymentProperty> deploymentProperties = new ArrayList<DeploymentProperty>();

		// Configuration strategy deployment properties.
		deploymentProperties.addAll(ConfigurationStrategyCustomizer
				.getConfigurationStrategyDeploymentProperties(
						osImage.getConfigurationStrategy(), locale));

		// Networks deployment properties.
		Networks networks = null;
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
        // Hypervisor type comes from the image metadata, not from the target, and may be null.
        String hypervisor = osImage.getMetadataPropertyValue("hypervisor_type");
		deploymentProperties.addAll(NetworksCustomizer
				.getNetworksDeploymentProperties(listNetCfgs, networks, hypervisor, locale));

		// Flavors deployment property.
		Flavors flavors = null;
		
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
		String imageHypervisorType = osImage.getMetadataPropertyValue("hypervisor_type");

		// config drive deployment property
		boolean enableConfigDriveFromPropFile = Boolean.parseBoolean(OpenStackCloud.OPENSTACK_PROPERTIES.getProperty("com.ibm.openstack.cloud.config.drive.metadata.enabled", Boolean.TRUE.toString()));
		if (enableConfigDriveFromPropFile) {
			// PowerVM images get the config drive property with FALSE as its value; every other
			// image, including one with no hypervisor_type, gets TRUE.
			if ((imageHypervisorType != null) && (Hypervisor.HypervisorType.POWERVM.equals(Hypervisor.HypervisorType.getEnumValueFromString(imageHypervisorType)))) {
				deploymentProperties.add(ConfigDriveCustomizer
						.getConfigDriveDeploymentProperty(locale, Boolean.FALSE));
			} else {
				deploymentProperties.add(ConfigDriveCustomizer
						.getConfigDriveDeploymentProperty(locale, Boolean.TRUE));
			}
		}

		DeploymentProperty keypairDeploymentProperty = KeypairsCustomizer
				.getKeypairsDeploymentProperty(keypairs, locale); 
		
		// For PowerVM images the placement property is added before key pairs, and key pairs are
		// set as not basic. This is why the key pair property is built above but added only after
		// this check.
		if ((imageHypervisorType != null) && (Hypervisor.HypervisorType.POWERVM.equals(Hypervisor.HypervisorType.getEnumValueFromString(imageHypervisorType)))) {
			deploymentProperties.add(PlacementCustomizer.getPlacementDeploymentProperty(locale));
			keypairDeploymentProperty.setBasic(Boolean.FALSE);
		}
		deploymentProperties.add(keypairDeploymentProperty);

		// Boot volume deployment properties.
		Volumes volumes = null;
		try {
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
		// Volumes and snapshots are both fetched first because the boot volume properties are
		// built from the two lists together.
		deploymentProperties.addAll(BootVolumeCustomizer
				.getBootVolumeDeploymentProperties(volumes, snapshots, locale));

		// User data.
		deploymentProperties.add(UserdataCustomizer
				.getUserdataDeploymentProperty(locale));

		// Personalities.
		deploymentProperties.addAll(PersonalityCustomizer
				.getPersonalityFilesDeploymentProperties(NUMBER_OF_PERSONALITY_FILES, locale));


		Image image = new Image(locale);
		image.setCloudId(imageId);

		// The target is given the assembled list before the definition is built around it.
		target.setDeploymentProperties(deploymentProperties);
		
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
		// Uses the JVM default locale.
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
		
		logger.entering(CLASS_NAME, "getVirtualizationProperties", vsId);

		if (vsId == null) {
			processIllegalArgumentException("getVirtualizationProperties", "log.severe.virtual.server.identifier.is.null", locale);
		}
		
		// Flavors deployment property.
		Flavors flavors = null;
		
		// Flavors are fetched before the server. A failure in either lookup stops the method
		// before any property is added.
		flavors = this.getOpenStackFlavors();
		DeploymentDefinition definition = new DeploymentDefinition();
		
		DeploymentProperties deploymentProperties = definition.getDeploymentProperties();
		
		Server server = this.getOpenStackServer(vsId);

		// Only the flavors property is returned, built against the existing server instead of an
		// image.
		DeploymentProperty flavorsProp = FlavorsCustomizer
				.getFlavorsDetailsDeploymentProperty(flavors, server, locale);
		deploymentProperties.add(flavorsProp);

		logger.exiting(CLASS_NAME, "getVirtualizationProperties");
		return definition;
	}
	
	/**
	 * Delegates to the image/target overload with the JVM default locale.
	 */
	@Override
	public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId, Properties parameterProps) {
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
		logger.entering(CLASS_NAME,
				"getAvailableStorages", vsId);
		// A null id is checked first. A server that cannot be found yields an empty list, not an
		// error.
		if (vsId == null) {
			processIllegalArgumentException("getAvailableStorages", "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		}
		List<Storage> rtn = new ArrayList<Storage>();
		// Reads the server without the cache, so the attached-volume list reflects the cloud's
		// current state.
		VirtualServer vs = getVirtualServerNotUseCache(vsId);
		if (vs == null) {
			logger.finest("Cannot get storages because the virtual server does not exist on cloud, vsId: " + vsId);
		} else {
			Map<String, String> properties = vs.getVirtualizationProperties();
			// An empty string means no volumes are attached. Otherwise the value is a list
			// separated by a comma and a space, for example "v1, v2" gives ids v1 and v2.
			String attachedVolumes = properties.get("config.volumesAttached");
			if (!attachedVolumes.equals("")) {
				String[] volumeIds = attachedVolumes.split(", ");
				for (String volumeId : volumeIds) {
					Volume volume = getVolumeById(volumeId);
					// Only volumes in IN_USE status are reported as storages; attached ids in any
					// other status are skipped.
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
		// Attaching storage is routed to the unsupported-action handler for this cloud.
		processCloudUnsupportedActionException("attachStorage");
		return null;
	}

	@Override
	public void detachStorage(String vsId, String storageId, boolean detachOnly) {
		// Detaching storage is routed to the same unsupported-action handler, whatever detachOnly
		// is.
		processCloudUnsupportedActionException("detachStorage");
		
	}

}
