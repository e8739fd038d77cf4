package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.openstack.io.internal.CinderVolumeToVolumeConverter;
import com.ibm.cfs.cloud.openstack.io.internal.CinderVolumesToVolumeListConverter;
import com.ibm.cfs.cloud.openstack.io.internal.KeypairConverter;
import com.ibm.cfs.cloud.openstack.io.internal.SnapshotToVolumeSnapshotConverter;
import com.ibm.cfs.cloud.openstack.io.internal.SnapshotsToVolumeSnapshotListConverter;
import com.ibm.cfs.cloud.openstack.io.internal.VolumeToCinderVolumeConverter;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.IaaSGatewayClient;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;
import com.ibm.cfs.openstack.client.resources.ConsoleLog;
import com.ibm.cfs.openstack.client.resources.Keypairs;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.nls.LocalizedMessages;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cloud implementation backed by OpenStack through an OpenStackClient for the Nova and Cinder
 * calls, plus an IaaS gateway client used for the default tenant lookup.
 */
public class OpenStackCloud
		implements
		   Cloud {
	
	/** Random number generator. */
	private static final Random rand = new Random(); 
	/**
	 * Produces a 14-digit timestamp ordered from year down to seconds, used only inside generated
	 * snapshot names.
	 */
	private static final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    
    private static final String CLASS_NAME = OpenStackCloud.class.getName();
   
	/** Localized Messages */
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/** OpenStack Properties */
	public static final Properties OPENSTACK_PROPERTIES = PropertiesFileManager.getInstance().openStackConfig();
		
	/** Logger **/
	private static Logger logger = Log.getInstance();

	// The OpenStackClient supports calls to the OpenStack APIs. 
	private OpenStackClient openStackClient;
	
	// Client for the IaaS gateway, used here to look up the admin default tenant name.
	private IaaSGatewayClient iaasGatewayClient;
	/**
	 * Holds a reference back to this cloud, and the same instance is returned by every
	 * getNetworkService call.
	 */
	private OpenStackNetworkService openStackNetwork = new OpenStackNetworkService(this);
	private String id;
	private CloudTargetService targetService;

	/**
	 * Always null; callers must treat a null result as no storage information.
	 */
	public List<CloudStorage> getStorages(String targetId) {
		return null;
	}
	
	
	/**
	 * Always reports no pool resilience, whatever the deployment id.
	 */
	public boolean isDeploymentSystemPoolResilience(String deploymentId) {
		return false;
	}


	@Override
	public List<Repository> getVirtualServerRepositories(String serverID){
		// Always a new empty list, so callers may safely iterate over it.
		return new ArrayList<Repository>();
	}

	@Override
	public DeploymentDefinition getVirtualServerRepositoryDefinition(String serverID, String repositoryCloudID){
		// Always null for any server and repository id.
		return null;
	}

	/**
	 * Returns an empty list, never null, when the cloud sends no keypair resource or an empty one.
	 */
	@Override
	public List<Keypair> getKeypairs(){
		
		// Log the entry to this function.
		logger.entering(CLASS_NAME, "getKeypairs");

		// Define the return variable on function entry.
		List<Keypair> list = new ArrayList<Keypair>();
		
		try{		
			
			// Get the keypairs from the OpenStack cloud through the openStackClient REST client.
			Keypairs keypairs = openStackClient.getKeypairs();
				
			// Check for null on the response from the cloud.
			if (keypairs != null && keypairs.getKeypairs() != null){
				
				// Get a list of OpenStack Nova Keypairs from the Keypairs resource.
				List<com.ibm.cfs.openstack.client.resources.Keypair> keypairList = keypairs.getKeypairs();
				
				if(keypairList != null){
			
					KeypairConverter converter = new KeypairConverter();
					
					for(com.ibm.cfs.openstack.client.resources.Keypair openStackKeypair : keypairList){
						
						list.add(converter.convert(openStackKeypair));
					}
				}
			}
		}
		catch (OpenStackClientException e){
			// Every client call here follows the same mapping. OpenStackClientException becomes a
			// CloudException carrying the localized detail message, and ConnectionFailureException
			// becomes CouldNotConnectToCloudException. Both are logged with throwing() before
			// being rethrown.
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

	
	/**
	 * Returns null when the client returns no keypair. The parameter itself must be non-null
	 * because its name and public key are read first.
	 */
	@Override
	public Keypair createKeypair(Keypair parameter){
		
		// write to the trace log that the createKeypair method is being entered.
		logger.entering(CLASS_NAME, "createKeypair");

		String name = parameter.getName();
		String publicKey = parameter.getPublicKey();
		Keypair keypair = null;
		
		try{		
			// Create keypair through the OpenStack client REST API.
			com.ibm.cfs.openstack.client.resources.Keypair openstackKeypair = openStackClient.createKeypair(name, publicKey);

			// Convert the retrieved OpenStack keypair into a CFS keypair object.
			if(openstackKeypair != null){
				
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

	
	/**
	 * Returns null when the client returns nothing for this id, rather than throwing.
	 */
	@Override
	public Keypair getKeypair(String id){
		
		// write to the trace log that the getKeypair method is being entered.
		logger.entering(CLASS_NAME, "getKeypair");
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
		// Always null; there is no access service for this cloud.
		return null;
	}


	@Override
	public CloudNetworkService getNetworkService(){
		return openStackNetwork;
	}

	
	@Override
	public String generateSnapShotName(String deploymentId, String deploymentName) {
		// nextInt(9999) yields 0 to 9998 with no zero padding, so the suffix is one to four
		// digits. For deployment name "web" the result looks like "web_snapshot_" + 14 timestamp
		// digits + "_42". A null name becomes the text "null" through String.valueOf, and
		// deploymentId plays no part in the name.
		int randomInt = rand.nextInt(9999);
		String result = new StringBuilder(String.valueOf(deploymentName))
			.append("_")
			.append("snapshot")
			.append("_")
			.append(formatter.format(new Date()))
			.append("_")
			.append(randomInt)
			.toString();
			return result;
	}


	/**
	 * Returns null when the cloud returns no console log. Otherwise the log text is returned
	 * unchanged.
	 */
	@Override
	public String getVirtualServerLogs(String vsId) {
		
		logger.entering(CLASS_NAME, "getVirtualServerLogs", vsId);
		
		// A null identifier is reported through processIllegalArgumentException before any client
		// call is attempted.
		if(vsId == null){
			processIllegalArgumentException("getVirtualServerLogs", "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		}
		
		
		ConsoleLog consoleLog = null;
		
		// Execute an OpenStack call to get the console log of the virtual server by identifier.
		try{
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
			vsLog = consoleLog.getLogData();
		}
		
		logger.exiting(CLASS_NAME, "getVirtualServerLogs", vsLog);
		
		return vsLog;
	}
	
	public CloudTargetService getTargetService() {
		return targetService;
	}


	
	@Override
	public void migrate(String vsCloudId, String targetCloudId) {
		// The property defaults to true when absent. Any value other than a case-insensitive
		// "true" turns overcommit off.
		Boolean diskOverCommit = Boolean.parseBoolean(OPENSTACK_PROPERTIES.getProperty(
				"com.ibm.cfs.cloud.openstack.livemigration.diskovercommit", Boolean.TRUE.toString()));
		
		final Object[] params = {vsCloudId, targetCloudId, diskOverCommit};
		logger.entering(CLASS_NAME, "Migration", params);
		
		Assertions.assertNotNull(String.class, "vsCloudId", vsCloudId);
		
		// Migration reads targets through getTargetService, so the target service must be set
		// before migrate is called.
		DeploymentTarget currentCloud = this.getTargetService().getTargetByVsID(vsCloudId);
		
		String targetName = null;
		// With no target given, the loop only proves that some other suitable host exists.
		// targetName stays null and is passed on as is, so the found target is never named as the
		// destination.
		if (targetCloudId == null) {
			List<DeploymentTarget> targets = this.getTargetService().getTargets(this.id);
			boolean autoFound = false;
			
			for (DeploymentTarget dt : targets) {
				// A candidate must match the current hypervisor type, be a different target, be
				// deployable and be ACTIVE. The first match ends the search.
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
			// An explicit target must resolve through the target service. Its service host name,
			// not its cloud id, is what the client receives.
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
		String hypervisor = currentCloud.getHypervisorType().toString();
		 
		migrateOpenStackServer(vsCloudId, targetName, hypervisor, diskOverCommit);
		
		logger.exiting(CLASS_NAME, "Migration");		
	} 


	/**
	 * Only KVM, QEMU, Hyper-V, PowerVM and z/VM are accepted, compared case-insensitively against
	 * the enum's string form. Any other type, including null, is rejected before any OpenStack
	 * call is made.
	 */
	private void migrateOpenStackServer(String vsCloudId, String targetHostName, String hypervisor, boolean diskOverCommit){
		final Object[] params = {vsCloudId, targetHostName, hypervisor, diskOverCommit };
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
			
			// Block migration is never requested from this class.
			boolean blockMigration = Boolean.FALSE;
			
			// PowerVM always migrates with disk overcommit off, whatever the property says.
			if(Deployable.Hypervisor.PowerVM.toString().equalsIgnoreCase(hypervisor)){
				diskOverCommit = false;
			}
			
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

		// No null check here; the converter receives whatever the client returned for this id.
		VolumeSnapshot volSn = converter.convert(snapshot);
		
		return volSn;
	}


	@Override
	public List<VolumeSnapshot> getVolumeSnapshots() {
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
		// The converter receives the client's response unchecked, including a null response.
		List<VolumeSnapshot> sceSnapshotList = converter.convert(snapshots);
		return sceSnapshotList;
	}


	@Override
	public Volume getVolumeById(String id) {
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

		// No null check here; the converter receives whatever the client returned for this id.
		Volume sceVol = converter.convert(volume);
		
		return sceVol;
	}


	@Override
	public List<Volume> getVolumes() {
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
		// The converter receives the client's response unchecked, including a null response.
		List<Volume> sceVolList = converter.convert(volumes);
		return sceVolList;
	}


	@Override
	public void updateVolume(Volume volume) {
		try {
			this.openStackClient.updateCinderVolume(new VolumeToCinderVolumeConverter().convert(volume));
		} catch (OpenStackClientException e){
			// The error message reads the volume's cloud id, so the volume must be non-null even
			// on the failure path.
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
		String uuid = null;

		try {

			// The tenant is resolved in a fixed order: the project's deunified cloud id, then the
			// project name, then the admin default tenant. Creation fails only when all of them
			// give nothing.
			Project project = CFSContext.getThreadContext().getProject();
			if (project == null) {
				this.processIllegalArgumentException("createVolume", "log.severe.volume.project.is.null", Locale.getDefault());
			}
			// Check if project cloud ID is the OpenStack tenant ID
			String tenantId = this.getDeunifiedId(project.getCloudId());
			// Otherwise look the tenant up by the project name
			if (tenantId == null) {
				tenantId = this.getTenantIdByName(project.getName());
			} 
			if (tenantId == null) {
				// The admin default tenant fallback is skipped when simple token auth is enabled,
				// so the project must then resolve by itself.
				if (!openStackClient.isSimpleTokenAuthEnabled()) {
					// Cinder volumes must be added to a tenant, but since the project cannot be found in the cloud, 
					// we attempt to get the admin default tenant name to add the Cinder volume to instead.
					tenantId = this.getTenantIdByName(iaasGatewayClient.getDefaultTenantName());
					logger.fine("The project '" + project.getName() + "' cannot be found in the OpenStack cloud. "
							+ "Attempting to add volume to the admin default project '" + iaasGatewayClient.getDefaultTenantName() + "' instead.");
				}
				// If no tenant was found, then throw an exception.
				if (tenantId == null) {
					// The project has no tenant in the cloud. This failure is logged at SEVERE
					// with the branded OpenStack name, rather than through the trace-level
					// throwing() used elsewhere.
					CloudException ce = new CloudException(MESSAGES, "log.severe.project.not.found.in.cloud", new Object[]{project.getName(), BrandingInfo.getInstance().getOpenStackName()});
					logger.log(Level.SEVERE, ce.getLocalizedMessage(Locale.getDefault()), ce);
					throw ce;
				}
			}
			uuid = this.openStackClient.createCinderVolume(new VolumeToCinderVolumeConverter().convert(volume), tenantId);
		} catch (OpenStackClientException e){
			// The error message reads the volume's cloud id, so the volume must be non-null even
			// on the failure path.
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
		logger.entering(CLASS_NAME, "deleteVolume", id);

		try {
			this.openStackClient.deleteCinderVolumeById(id);
		} catch (OpenStackClientException e){
			// Unlike the other delete and retrieve messages, this one carries only the client
			// detail and not the volume id.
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
	

}
