package com.ibm.cfs.cloud;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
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
import com.ibm.cfs.util.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * An interface that defines a Cloud.  Implementations of this interface deal with
 * managing the resources of the Cloud.
 */
public interface Cloud {
	
	/**
	 * Returns the cloud identifier. These identifiers are used to uniquely name
	 * clouds entities (images and deployments) managed by more than cloud.
	 * A rule of thumb is that those identifiers are registered into the Data Store
	 * to manage several clouds at the same time.
	 * @return the cloud identifier
	 */
	public String getId() ;
	
	/**
	 * Returns a list of Images the cloud contains.
	 * @return a List of Images
	 */
	public List<Image> getImages();
	
	/**
	 * Returns the Image with the given identifier.
	 *
	 * @return an Image
	 */
	public Image getImage(String imageId);

	/**
	 * Declares no checked exception, unlike renameImage, so any failure to delete reaches the
	 * caller only as an unchecked exception.
	 */
	public void deleteImage(String imageId);

	/**
	 * Reports failure two ways: a false result and a checked CloudException. Callers need to
	 * handle both.
	 */
	boolean renameImage(String imageId, String newName) throws CloudException;

	/**
	 * Returns the Virtualization settings the Image can expose so that values can be accuratly set before the Image is deployed
	 * @return the Virtualization settings
	 */
	public DeploymentDefinition getVirtualizationProperties(String imageId, String locationId);

	/**
	 * Returns the Virtualization settings the Image can expose so that values can be accuratly set before the Image is deployed
	 *
	 * @param imageId   The Image identifier.
	 * @param locationId
	 * @param inputLocale - Indicates the locale in which the Virtualization Properties will be returned.
	 *
	 * @return the Virtualization settings
	 */
	public DeploymentDefinition getVirtualizationProperties(String imageId, String locationId, Locale inputLocale);

	/**
	 * Returns the Virtualization settings the Image can expose so that values can be accurately set before the Image is deployed
	 * @return the Virtualization settings
	 */
	public DeploymentDefinition getVirtualizationProperties(String imageId);
	
	/**
	 * Returns the Virtualization settings the Image can expose so that values can be accurately set before the Image is deployed
	 * @param inputLocale locale to be used to interpretate the property
	 * @return the Virtualization settings
	 */
	public DeploymentDefinition getVirtualizationProperties(String imageId, Locale inputLocale);

	/**
	 * Returns the Virtualization settings the Image can expose so that values can be accurately set before the Image is deployed using the given properties
	 * @return the Virtualization settings
	 */
	public DeploymentDefinition getVirtualizationProperties(String imageId, String locationId, Properties props);
	
	/**
	 * Takes an image UUID and a locale but no location or Properties, unlike the fuller
	 * getVirtualizationProperties overloads.
	 */
	public DeploymentDefinition getTargetlessVirtuallizationProperties(String imageUUID, Locale locale);
	
	/**
	 * Returns a List of Storage available to the virtual server.
	 * @return a List of Storage
	 */
	public List<Storage> getAvailableStorages(String virtualServerId, String deploymentId);
	
	/**
	 * Attaches a Storage to the virtual server.
	 */
	public String attachStorage(String virtualServerId, Storage storage);
	
	/**
	 * Detaches a volume from the virtual server.
	 */
	public void detachStorage(String virtualServerId, String volumeId, boolean deleteVolume);
	
	/**
	 * Deploys the Image described within the Deployment.
	 * @param deployment the Deployment to be deployed 
	 */
	public String deployImage(Deployment deployment);
	
	/**
	 * Deploys a multi node Deployment.
	 * @param deployments representing the multi-node Deployment to be deployed 
	 */
	public String[] deployMultiDeployment(Deployment[] deployments);

	/**
	 * Returns a List of Deployments the cloud contains.
	 * @return a List of Deployments
	 */
	public List<Deployment> getDeployments();
		
	/**
	 * Returns the Deployment associated with the uuid 
	 * @param uuid the identifier of the Deployment to be retrieved
	 * @return A Deployment with the associated uuid
	 */
	public Deployment getDeployment(String uuid);
	
	/**
	 * Returns a Deployment containing only basic information such as the Deployment UUID
	 * and its current state (i.e. started, stopped, etc.). This method provides
	 * an efficient way to retrieve the state without having to take the hit
	 * of retrieving all the Deployment details.
	 * <p>
	 * If the cloud is unable to retrieve the Deployment state, then this method
	 * will return the same information as the getDeployment() method. 
	 * </p>
	 * @param uuid - the identifier of the Deployment to be retrieved
	 * @return A Deployment with basic information such as the Deployment UUID and its current state.
	 */
	public Deployment getSimpleDeployment(String uuid);
	
	/**
	 * Returns a new TargetSelectionStrategyFactory.
	 * 
	 * @param strategyName - Name of the requested target selection strategy instance.
	 * @return a new TargetSelectionStrategyFactory instance.
	 */
	public TargetSelectionStrategyFactory getTargetSelectionStrategyFactory(String strategyName);

	/**
	 * Returns whether the Cloud is currently online or not.
	 * 
	 * @return Whether the Cloud is currently online or not
	 */
	public PingResults ping();
	
	/**
	 * Retrieves a {@link VirtualServer} that matches with the provided Id. If there 
	 * is no match, a <code>null</code> reference will be returned. 
	 *  
	 * @param id - VirtualServer identifier. 
	 * @return Virtual server that matches with the provided Id. If there is no 
	 * match, a <code>null</code> reference will be returned.
	 */
	public VirtualServer getVirtualServer(String id);

	/**
	 * Works on a single virtual server by its UUID; startDeployment and stopDeployment are the
	 * deployment-level counterparts.
	 */
	public void powerOffVirtualServer(String virtualServerUUID);
	
	/**
	 * Expects a virtual server UUID, the same kind powerOffVirtualServer takes, not a deployment
	 * UUID.
	 */
	public void powerOnVirtualServer(String virtualServerUUID);

	/**
	 * Takes the whole VirtualServer; a hostname-only change has its own method,
	 * updateVirtualServerHostname.
	 */
	public void updateVirtualServer(VirtualServer virtualServer);
	
	/**
	 * Suspend a deployment.
	 * Note that the suspend operation is different that a stop operation.
	 * Suspending a deployment will not free the consumed resources
	 * from the cloud and a pssume or resume will allow to pick-up the
	 * deployment at the place it was stopped.
	 * @param deploymentUUID the deployment to suspend
	 */
	public void suspendDeployment(String deploymentUUID);
	
	/**
	 * Resume a deployment.
	 * @param deploymentUUID the deployment to resume
	 */
	public void resumeDeployment(String deploymentUUID);
	
	/**
	 * Pauses a deployment.
	 * @param deploymentUUID the deployment to pause
	 */
	public void pauseDeployment(String deploymentUUID);
	
	/**
	 * Unpauses a deployment.
	 * @param deploymentUUID the deployment to unpause
	 */
	public void unpauseDeployment(String deploymentUUID);
	
	/**
	 * Starts a Deployment.
	 * @param uuid the identifier of the Deployment to be Started
	 */
	public void startDeployment(String uuid);
	
	/**
	 * Stops a Deployment.
	 * @param uuid the identifier of the Deployment to be stopped
	 */
	public void stopDeployment(String uuid);
	
	/**
	 * Undeploys a Deployment. Delete the Deployment from the cloud.
	 * @param uuid the identifier of the Deployment to be undeployed
	 */
	public String undeploy(String uuid);
	
	/**
	 * Captures a Deployment to an Image and names the image to be snapshotName.
	 * 
	 * @param deployment the Deployment to be captured
	 * @param snapshotName the name to be given to the captured snapshot Image.
	 * @return the UID of the Image that is being captured
	 */
	public String captureSnapshot(Deployment deployment, String snapshotName, String description) throws CloudException;

	/**
	 * Captures a Deployment to an Image and names the image to be snapshotName.
	 * 
	 * @param deployment the Deployment to be captured
	 * @param snapshotName the name to be given to the captured snapshot Image.
	 * @param props properties to be used for the snapshot creation
	 * @param repositoryPath
	 * @param description
	 * @param locale to use for logging
	 * @return the UID of the Image that is being captured
	 */
	public String  captureSnapshot(Deployment deployment, String snapshotName, DeploymentDefinition props, String repositoryPath, String description, Locale locale) throws CloudException;
	
	/**
	 * Confirms that a deployment can be captured.
	 * 
	 * @param deployment the deployment that would be captured
	 * @param inputLocale - Defines the locale to be used for the response message.
	 * 
	 * @return whether a deployment can be captured
	 */
	public boolean doCapturePrerequisite(Deployment deployment, Locale inputLocale) throws CloudException;

	/**
	 * Keyed by the deployment uuid, the same identifier that getDeployment and getSimpleDeployment
	 * accept.
	 */
	public DeploymentTimestamps getDeploymentTimestamps(String uuid);

	/**
	 * Returns whether this instance represents an active cloud.
	 * 
	 * @return whether this instance represents an active cloud.
	 */
	public boolean isActive();

	/**
	 * Returns statistics about the current cloud.
	 * 
	 * @param inputLocale - Indicates the locale in which the statistics will be returned.
	 * 
	 * @return  a CloudStats instance representing statistics about the cloud.
	 */
	public CloudStats getCloudStats(Locale inputLocale);
	
	/**
	 * Returns information about the current cloud.
	 * 
	 * @return a CloudGroup instance representing information about the cloud.
	 */
	public CloudGroup getCloudInfo();

	/**
	 * Takes the virtual server UUID together with its Deployment, plus the repository and name for
	 * the backup. Its String result is the only backup reference this interface returns.
	 */
	public String backupVirtualServer(String virtualServerUUID, String backupRepo, String backupName, Deployment deployment);

	/**
	 * Restores the backup named by backupUUID to the given destination location, on behalf of the
	 * given Deployment.
	 */
	public String restoreBackup(String backupUUID, String destinationLocation, Deployment deployment);

	/**
	 * Takes only the backup uuid, with no Deployment or virtual server, unlike the backup and
	 * restore calls.
	 */
	public void deleteBackup(String uuid);

	/**
	 * Registers an EventListener<DeploymentEvent> that is to be notified 
	 * of Deployment specific instances. 
	 * <p>
	 * Calls to the EventListener's eventReceived() method will be made on
	 * the same thread generating the event. 
	 * </p>
	 * @param listener - the EventListener<DeploymentEvent> to be 
	 * registered for DeploymentEvent instances.
	 */
	public void registerDeploymentEventListener(EventListener<DeploymentEvent> listener);

	/**
	 * Registers an EventListener<ImageEvent> that is to be notified
	 * of Image specific instances.
	 * <p>
	 * Calls to the EventListener's eventReceived() method will be made on
	 * the same thread generating the event.
	 * </p>
	 * @param listener - the EventListener<ImageEvent> to be
	 * registered for ImageEvent instances.
	 */
	public void registerImageEventListener(EventListener<ImageEvent> listener);

	/**
	 * Registers an EventListener<VolumeEvent> that is to be notified 
	 * of Volume specific instances. 
	 * <p>
	 * Calls to the EventListener's eventReceived() method will be made on
	 * the same thread generating the event. 
	 * </p>
	 * @param listener - the EventListener<VolumeEvent> to be 
	 * registered for VolumeEvent instances.
	 */
	public void registerVolumeEventListener(EventListener<VolumeEvent> listener);
	
	/**
	 * Registers an EventListener<VolumeSnapshotEvent> that is to be notified 
	 * of Volume specific instances. 
	 * <p>
	 * Calls to the EventListener's eventReceived() method will be made on
	 * the same thread generating the event. 
	 * </p>
	 * @param listener - the EventListener<VolumeSnapshotEvent> to be 
	 * registered for VolumeSnapshotEvent instances.
	 */
	public void registerVolumeSnapshotEventListener(EventListener<VolumeSnapshotEvent> listener);
	
	/**
	 * Returns all of the private networks that are supported by the cloud.
	 * @return Map of private networks supported by the cloud instance
	 */
	public Map<String, String> getNetworks();

	/**
	 * cloud management system name  openstack, ovirt...
	 * @return String of system name
	 */
	public String getCloudManagementSystemName();
	
	/**
	 * Returns the security Certificate associated with secured communications
	 * with the cloud.
	 * 
	 * @return the security Certificate associated with secured communications
	 * with the cloud (or <code>null</code> if it can't be retrieved).
	 */
	public Certificate getCertificate();
	
	/**
	 * Returns the security Certificate associated with secured communications
	 * with the cloud.
	 * 
	 * @param options - A map with optional configuration settings (e.g. timeouts,...). 
	 * @return the security Certificate associated with secured communications
	 * with the cloud (or <code>null</code> if it can't be retrieved).
	 */
	public Certificate getCertificate(Map<String, Object> options);

	/**
	 * Indicates whether the cloud's Certificate is trusted.
	 * 
	 * @return a boolean indicating whether the cloud's Certificate is trusted.
	 */
	public boolean isCertificateTrusted();
	
	/**
	 * Indicates whether the cloud's Certificate is trusted.
	 * 
	 * @param options - A map with optional configuration settings (e.g. timeouts,...). 
	 * @return a boolean indicating whether the cloud's Certificate is trusted.
	 */
	public boolean isCertificateTrusted(Map<String, Object> options);
	
	/**
	 * Set whether the cloud's Certificate is to be trusted or not.
	 * 
	 * @param options - A map with optional configuration settings (e.g. timeouts,...). 
	 * @param trusted - (input) indicates whether the Certificate is to be trusted
	 */
	public void setCertificateTrust(Map<String, Object> options, boolean trusted);
	
	/**
	 * Issue a shutdown command to this cloud instance.
	 */
	public void shutdown();

	/**
	 * Notify the cloud instance that its underlying CloudConfiguration has been updated.
	 * 
	 * @param updatedCloudConfig CloudConfiguration instance with the updated properties.  
	 */
	void update(CloudConfiguration updatedCloudConfig);

	/**
	 * Hostname-only update; other VirtualServer changes go through updateVirtualServer.
	 */
	void updateVirtualServerHostname(VirtualServer virtualServer);

	/**
	 * Takes both the Deployment and one VirtualServer; unpinDeployment takes the same pair of
	 * arguments.
	 */
	void pinDeployment(Deployment deployment, VirtualServer virtualServer);

	/**
	 * Mirror of pinDeployment, with the same Deployment and VirtualServer argument pair.
	 */
	void unpinDeployment(Deployment deployment, VirtualServer virtualServer);

	/**
	 * Returns a LocalizedMessages object that allows retrieval of 
	 * localized values for various message keys and data objects.
	 * 
	 * @return a LocalizedMessages object that can be used to retrieve
	 * various localized values.
	 */
	public LocalizedMessages getLocalizedMessages(String locale);

	
	/**
	 * Updates the priority of the deployment.
	 * @param deploymentUUID UUID of the source deployment
	 * @param Priority new priority
	 */
	void updateDeploymentPriority(String deploymentUUID, String Priority);

	/**
	 * Rename a given deployment.
	 * @param deploymentUUID UUID of the source deployment
	 * @param name new name
	 */
	void renameDeployment(String deploymentUUID, String name) throws CloudException;

	/**
	 * get system pool resilience
	 * @return true for support, false for unsupport
	 */
	boolean isSystemPoolResilience(String systemPoolName);

	/**
	 * get system pool resilience
	 * @param deploymentUUID the deployment to be checked
	 * @return true for support, false for unsupport
	 */
	boolean isDeploymentSystemPoolResilience(String deploymentUUID);

	/**
	 *
	 * @return workloads per system pool
	 */
	Map<String, String> getSystemPoolsWorkloads();

	/**
	 * Returns the error message for deleting the given deployment.
	 */
	String getErrorMessageOnDeleteDeployment(String deploymentUUID, String context);
	
	/**
	 * Take a snapshot of a virtual server.
	 * @param virtualServerID UUID of the source virtual server
	 * @param snapshotName name of the new snapshot 
	 * @param description description for the new snapshot 
	 * @param props properties to be used
	 * @return the snapshot id for the snapshot created (can be null if asynchronous)
	 */
	String takeVirtualServerSnapshot(String virtualServerID, String snapshotName, String description, Map<String, String> props);

	/**
	 *
	 * @param virtualServerId UUID of the source virtual server
	 * @param snapshotId snapshot id to be deleted
	 */
	void deleteVirtualServerSnapshot(String virtualServerId, String snapshotId);

	/**
	 * Revert to a specific snapshot 
	 * @param virtualServerId UUID of the source virtual server
	 * @param snapshotId the snapshot id for the snapshot to revert to
	 */
	void revertToVirtualServerSnapshot(String virtualServerId, String snapshotId);

	/**
     * 
     * @param deploymentId
     */
	String getOriginatingImage(String deploymentId);

	/**
	 * 
	 * @param deploymentID
	 * @param virtualServerID
	 * @param ethAddress
	 */
	void updateResilientForDeployment(String deploymentID, String virtualServerID, String ethAddress);
	
	/**
	 * Retrieves a {@link List} of {@link CloudStorage} that matches with the provided targetId. If there 
	 * is no match, a empty reference will be returned. 
	 *  
	 * @param targetId - target identifier. 
	 * @return Storages that match with the provided Id. If there is no 
	 * match, an empty reference will be returned.
	 */
	List<CloudStorage> getStorages(String targetId);
	
	/**
	 * Retrieves a {@link List} of {@link TargetNetwork} that matches with the provided targetId. If there 
	 * is no match, a empty reference will be returned. 
	 *  
	 * @param targetId - target identifier. 
	 * @return Networks that match with the provided Id. If there is no 
	 * match, an empty reference will be returned.
	 */
	List<TargetNetwork> getNetworks(String targetId);
	
	/**
	 *
	 * @param targetId identifier of the target
	 */
	List<Repository> getVirtualServerRepositories(String targetId);

	/**
	 *
	 * @param targetId identifier of the target
	 * @param imagePath path of the image
	 */
	DeploymentDefinition getVirtualServerRepositoryDefinition(String targetId, String imagePath);
	
	/**
	 * Keypairs are addressed by name: getKeypair and deleteKeypair take the name, and
	 * createKeypair returns a Keypair object rather than an id.
	 */
	public List<Keypair> getKeypairs();
	
	public Keypair createKeypair(Keypair kp);
	
	public Keypair getKeypair(String name);
	
	public void deleteKeypair(String name);
	
	/**
	 * Entry point for projects, users, domains and roles; CloudAccessService.isEnabled reports
	 * whether that service is enabled.
	 */
	public CloudAccessService getAccessService();
	
	/**
	 * Entry point for network configurations and for updating a deployment's IP address.
	 */
	public CloudNetworkService getNetworkService();
	
	/**
	 * Entry point for deployment target lookups by cloud, target, virtual server or deployment id.
	 */
	public CloudTargetService getTargetService();
	
	public String generateSnapShotName(String deploymentId, String snapShotName);
	
	/**
	 * Returns the logs of one virtual server, looked up by its ID, as a single String rather than
	 * a list of lines.
	 */
	public String getVirtualServerLogs(String virtualServerID);
	
	/**
     * Retrieves a voulme snapshot by its Id.
     * 
     * @param snapshotId - The volume snapshot Id.
     * 
     * @return the volume snapshot corresponding to the specified identifier.
     * Returns a null value if no matches were found.
     */
	public VolumeSnapshot getVolumeSnapshotById(String snapshotId);
	
	/**
     * Retrieves all of the volume snapshots available to the cloud instance.
     * 
     * @return all of the volumes available List to the cloud instance.
     * Returns an empty list if no matches were found.
     */
	public List<VolumeSnapshot> getVolumeSnapshots();
	
	/**
     * Retrieves a voulme by its Id.
     * 
     * @param volumeId - The volume Id.
     * 
     * @return the volume corresponding to the specified identifier.
     * Returns a null value if no matches were found.
     */
	public Volume getVolumeById(String volumeId);
	
	/**
     * Retrieves all of the volumes available to the cloud instance.
     * 
     * @return all of the volumes available List to the cloud instance.
     * Returns an empty list if no matches were found.
     */
	public List<Volume> getVolumes();
	
	/**
	 * Update volume properties.
	 * 
     * @param volume - Volume with new properties.
     * 
     * @throws CloudException  if the operation fails.
     */
	public void updateVolume(Volume volume);
	
	/**
	 * Create a new volume.
	 * 
     * @param volume - Volume to create.
     * 
     * @return A String containing the id of the new volume.
     * 
     * @throws CloudException  if the operation fails.
     */
	public String createVolume(Volume volume);
	
	/**
     * Delete specified volume.
     * 
     * @param volumeId - A String containing the id of the volume.
     * 
     * @throws CloudException  if the operation fails.
     */
	public void deleteVolume(String volumeId);
	
	/**
	 * Migrate a deployment, i.e. take image associated with it, and migrate to new target.
	 * @param deploymentId id of deployment to migrate
	 * @param targetId id of target to migrate to
	 */
	public void migrate(String deploymentId, String targetId);
	
	/**
     * Attach a volume to a virtual serve.
     * 
     * @param virtualServerId - A String containing the id of the virtual server.
     * @param attachedTargetId - A String containing the id of the target the volume is currently attached to (if there is one).
     * @param volume - volume to be attached to virtual server.
     * 
     * @throws CloudException  if the operation fails.
     */
	public void attachVirtualServerVolume(String virtualServerId, String attachedTargetId, Volume volume);
	
	/**
     * Detact a volume to a virtual serve.
     * 
     * @param virtualServerId - A String containing the id of the virtual server.
     * @param attachedTargetId - A String containing the id of the target server the volume is currently attached to.
     * @param volumeId - A String containing the id of the volume.
     * 
     * @throws CloudException  if the operation fails.
     */
	public void detachVirtualServerVolume(String virtualServerId, String attachedTargetId, String volumeId);
	
	/**
     * Get Cloud Endpoints.
     * 
     * @throws ParserException  if the operation fails.
     */
	public String getEndpoints(String id) throws ParserException;
	
	/**
     * Get Cloud Services.
     * 
     * @throws CloudException  if the operation fails.
     */
	public String getServices(String id);
	
	/**
	 * Request helpers: each takes an endpoint, an id and an authToken from the caller, and returns
	 * a String.
	 */
	public String sendGetRequest(String endpoint, String id, String authToken);
	
	/**
	 * Put and post take the request body as inputSnippet, placed before the endpoint argument.
	 */
	public String sendPutRequest(String inputSnippet, String endpoint, String id, String authToken);
	
	/**
	 * Only post accepts extra headers, as a map from header name to a list of values, so one
	 * header can carry several values.
	 */
	public String sendPostRequest(String inputSnippet, String endpoint, String id, String authToken, Map<String, List<String>> headers);
	
	/**
	 * Same argument order as sendGetRequest; it has no body parameter, so no body is passed.
	 */
	public String sendDeleteRequest(String endpoint, String id, String authToken);
	
	/**
     * add image to project.
     * 
     * @throws CloudException  if the operation fails.
     */
	public void addImageToProject(String imageId, String projectId);
	
	/**
     * add deployment to project.
     * 
     * @throws CloudException  if the operation fails.
     */
	public void addDeploymentToProject(String deploymentId, String projectId);

}
