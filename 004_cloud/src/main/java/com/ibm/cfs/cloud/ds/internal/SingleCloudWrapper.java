/*
 * Presents one wrapped Cloud inside a multi-cloud namespace by translating identifiers at the
 * boundary. Incoming unified IDs are cut to their resource part with getResourceIdFromUid before
 * they reach the wrapped cloud. IDs coming back are rebuilt with UnifiedId.build from the wrapped
 * cloud's ID and the resource ID. Several methods rewrite the IDs of caller-supplied objects in
 * place: some restore the unified form after the call and others leave resource IDs behind, so
 * callers should not assume an argument keeps its IDs. Listeners registered through this class are
 * wrapped so they see translated IDs. The access and target services are built around this
 * wrapper.
 */
package com.ibm.cfs.cloud.ds.internal;

import static com.ibm.cfs.util.UIDUtil.getResourceIdFromUid;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.exceptions.BadCloudRequestException;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.impl.internal.MultiCloud.UnifiedId;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class SingleCloudWrapper implements Cloud {
	/**
	 * The wrapped cloud that the delegating calls reach with resource IDs; its getId() is the
	 * prefix for the unified IDs built by the catalogue, deployment and keypair methods.
	 */
	private Cloud cloud;
	/**
	 * Both services are created with this wrapper as their argument in each constructor and are
	 * handed out unchanged by getAccessService and getTargetService.
	 */
	private SingleCloudWrapperAccessService accessService;
	private final SingleCloudWrapperTargetService targetService;
    
	/**
	 * Prefix for the project and owner IDs of volume and volume snapshot events; it is set only by
	 * the two-argument constructor and stays null otherwise.
	 */
	private String iaasGatewayCloudId;

	/**
	 * Wraps a cloud without recording a gateway ID.
	 */
	public SingleCloudWrapper(Cloud cloud) {
		this.cloud = cloud;
		this.accessService = new SingleCloudWrapperAccessService(this);
		
		targetService = new SingleCloudWrapperTargetService(this);
	}

	/**
	 * Same as the one-argument form, but also records the gateway ID used for project and owner
	 * IDs in volume and volume snapshot events.
	 */
	public SingleCloudWrapper(Cloud cloud, String iaasGatewayId) {
		this.cloud = cloud;
		this.iaasGatewayCloudId = iaasGatewayId;
		this.accessService = new SingleCloudWrapperAccessService(this);
		
		targetService = new SingleCloudWrapperTargetService(this);
	}

	@Override
	public String getId() {
		return cloud.getId();
	}

	private String getIaasGatewayCloudId() {
		return iaasGatewayCloudId;
	}
	
	/*
	 * Image Catalog
	 */

	@Override
	public List<Image> getImages() {
		// images starts as an empty list, so when the fetch fails and is only logged, the loop
		// below runs zero times and an empty list is returned rather than null.
		List<Image> allImages = new ArrayList<Image>();
		List<Image> images = new ArrayList<Image>();

		// Each failure type is logged at severe level under its own message key, with the cloud ID
		// and the exception message; none of them is rethrown.
		try {
			images = cloud.getImages();
		} catch (CouldNotConnectToCloudException e) {
			Log.getInstance().severe(
					Messages.getInstance().getString(
							"log.cloud.not.connect.to.cloud.exception",
							new Object[] { cloud.getId(), e.getMessage() }));
		} catch (BadCloudRequestException e) {
			Log.getInstance().severe(
					Messages.getInstance().getString(
							"log.bad.cloud.request.excetpion",
							new Object[] { cloud.getId(), e.getMessage() }));
		} catch (CloudException e) {
			Log.getInstance().severe(
					Messages.getInstance().getString(
							"log.invoke.cloud.exception",
							new Object[] { cloud.getId(), e.getMessage() }));
		}

		for (Image image : images) {
			// Each image's cloud ID becomes the unified form built from the wrapped cloud's ID and
			// the image's resource ID. The image is also marked as master and given the wrapped
			// cloud's group info.
			image.setCloudId(UnifiedId.build(cloud.getId(), image.getCloudId()));
			image.setCloudInfo(cloud.getCloudInfo());// set default CloudGroup for EP
			image.setIsMaster(Boolean.TRUE);
			
			// when an image is within a project, GUI consumer should support
			// unified cloud ID
			// i.e. for a Image ima-123 under Cloud APC1, the id should be
			// APC1^ima-123
			Project project = image.getProject();
			if (project != null) {
				project.setCloudId(UnifiedId.build(cloud.getId(),
						project.getCloudId()));
			}

			allImages.add(image);
		}
		return allImages;
	}

	@Override
	public Image getImage(String imageId) {
		// Only the resource part of the caller's unified ID reaches the wrapped cloud. A found
		// image is rewritten the same way as in getImages, and a null result is passed back
		// untouched.
		Image image = cloud.getImage(getResourceIdFromUid(imageId));
		if (image != null) {
			image.setCloudId(UnifiedId.build(cloud.getId(), image.getCloudId()));

			image.setCloudInfo(cloud.getCloudInfo());// set default CloudGroup for EP
			image.setIsMaster(Boolean.TRUE);
			
			// For a Image ima-123 under Cloud APC1, its id will be APC1^ima-123
			// It is used for the namespace of Cloud Layer
			Project project = image.getProject();
			if (project != null) {
				project.setCloudId(UnifiedId.build(cloud.getId(),project.getCloudId()));
			}
			
		}
		return image;
	}

	@Override
	public boolean renameImage(String imageId, String newName)
			throws CloudException {
		boolean result = false;
		// A CloudException from the wrapped cloud is logged and turned into false, so a failed
		// rename reaches the caller only as the return value.
		try {
			result = cloud.renameImage(getResourceIdFromUid(imageId), newName);
		} catch (CloudException e) {
			Log.getInstance().severe(
					Messages.getInstance().getString(
							"log.invoke.cloud.exception",
							new Object[] { cloud.getId(), e.getMessage() }));
			result = false;
		}
		return result;
	}

	@Override
	public DeploymentDefinition getVirtualizationProperties(String imageId,
			String targetId) {
		// The overloads without a locale use the JVM default locale; every variant strips the
		// incoming IDs and unifies the image and target of a non-null result.
		return getVirtualizationProperties(imageId, targetId,
				Locale.getDefault());
	}

	@Override
	public DeploymentDefinition getVirtualizationProperties(String imageId,
			String targetId, Locale locale) {
		DeploymentDefinition deploymentDefinition = cloud
				.getVirtualizationProperties(getResourceIdFromUid(imageId),
						getResourceIdFromUid(targetId), locale);
		if (deploymentDefinition == null)
			return null;
		else
			return unifyIDs(cloud.getId(), deploymentDefinition);
	}

	/**
	 * Rewrites the definition in place and returns the same object; the image and the target are
	 * each optional here and are skipped when null.
	 */
	private DeploymentDefinition unifyIDs(String cloudId,
			DeploymentDefinition deploymentDefinition) {
		Image image = deploymentDefinition.getImage();
		if (image != null)
			image.setCloudId(UnifiedId.build(cloudId, image.getCloudId()));

		DeploymentTarget target = deploymentDefinition.getTarget();
		if (target != null)
			target.setId(UnifiedId.build(cloudId, target.getId()));

		return deploymentDefinition;
	}

	@Override
	public DeploymentDefinition getVirtualizationProperties(String vsId) {
		return getVirtualizationProperties(vsId, Locale.getDefault());
	}

	@Override
	public DeploymentDefinition getVirtualizationProperties(String vsId,
			Locale locale) {
		// Same translation as the image-and-target overload, but keyed by a virtual server ID; a
		// null definition is passed through as null.
		DeploymentDefinition deploymentDefinition = cloud
				.getVirtualizationProperties(getResourceIdFromUid(vsId), locale);
		if (deploymentDefinition == null) {
			return null;
		} else {
			return unifyIDs(cloud.getId(), deploymentDefinition);
		}
	}

	@Override
	public DeploymentDefinition getVirtualizationProperties(String imageId,
			String targetId, Properties parameterProps) {
		// parameterProps is forwarded unchanged; only the two IDs are stripped, and the result is
		// unified as in the other overloads.
		DeploymentDefinition deploymentDefinition = cloud
				.getVirtualizationProperties(getResourceIdFromUid(imageId),
						getResourceIdFromUid(targetId), parameterProps);
		if (deploymentDefinition == null)
			return null;
		else
			return unifyIDs(cloud.getId(), deploymentDefinition);
	}

	@Override
	public List<Storage> getAvailableStorages(String vsId, String hypervisorType) {
		// The list from the wrapped cloud is itself returned, with each storage's cloud ID
		// replaced by its unified form.
		List<Storage> storageList = cloud.getAvailableStorages(
				getResourceIdFromUid(vsId), hypervisorType);

		for (Storage storage : storageList) {
			String resourceId = storage.getCloudId();
			storage.setCloudId(UnifiedId.build(cloud.getId(), resourceId));
		}

		return storageList;
	}

	@Override
	public String attachStorage(String vsId, Storage storageToAttach) {
		// A storage without an ID is sent as it is; otherwise its unified ID is cut to the
		// resource part before the call.
		if (storageToAttach.getCloudId() != null)
			storageToAttach.setCloudId(getResourceIdFromUid(storageToAttach
					.getCloudId()));

		String resourceId = cloud.attachStorage(getResourceIdFromUid(vsId),
				storageToAttach);
		// The resource ID returned by the wrapped cloud is unified, written back onto
		// storageToAttach and also returned, so the caller's object ends up holding the new
		// unified ID.
		String cloudId = UnifiedId.build(cloud.getId(), resourceId);
		storageToAttach.setCloudId(cloudId);
		return cloudId;
	}

	@Override
	public void detachStorage(String vsId, String storageId, boolean detachOnly) {

		cloud.detachStorage(getResourceIdFromUid(vsId),
				getResourceIdFromUid(storageId), detachOnly);
	}

	/*
	 * Deployed Workloads Catalog
	 */
	@Override
	public String deployImage(Deployment workload) {
		// The definition inside the workload is converted to resource IDs in place and is not
		// converted back. A null deployment ID from the wrapped cloud comes back as null instead
		// of being prefixed.
		deunifyIDs(workload.getDeploymentDefinition());

		String deploymentId = cloud.deployImage(workload);
		if (deploymentId == null)
			return null;
		return UnifiedId.build(cloud.getId(), deploymentId);
	}

	/**
	 * Requires both an image and a target, since both are dereferenced without checks; strips
	 * their IDs in place and returns the same definition.
	 */
	private DeploymentDefinition deunifyIDs(
			DeploymentDefinition deploymentDefinition) {
		Image image = deploymentDefinition.getImage();
		image.setCloudId(getResourceIdFromUid(image.getCloudId()));

		DeploymentTarget target = deploymentDefinition.getTarget();
		target.setId(getResourceIdFromUid(target.getId()));
		return deploymentDefinition;
	}

	/**
	 * Turns a deployment and its nested virtual servers, backups, storages and snapshots back to
	 * resource IDs in place, reversing what unifyIDs applies to a deployment.
	 */
	private Deployment deunifyIDs(Deployment deployment) {
		deployment.setCloudId(getResourceIdFromUid(deployment.getCloudId()));

		Project project = deployment.getProject();
		// The project is converted only when it has an ID, by parsing that ID as a UnifiedId and
		// keeping its resource part.
		if(project !=null && project.getCloudId() !=null){
			UnifiedId projectUID = new UnifiedId(project.getCloudId());
			project.setCloudId(projectUID.getResourceId());
		}

		for (VirtualServer vs : deployment.getVirtualServers()) {
			vs.setCloudId(getResourceIdFromUid(vs.getCloudId()));

			for (Backup backup : vs.getBackups()) {
				backup.setCloudId(getResourceIdFromUid(backup.getCloudId()));
			}

			for (Storage storage : vs.getStorages()) {
				storage.setCloudId(getResourceIdFromUid(storage.getCloudId()));
			}

			// Snapshot entries may be null and are skipped; backups and storages get no null
			// check.
			for (Snapshot snapshot : vs.getSnapshots()) {
				if (snapshot != null) {
					snapshot.setCloudId(getResourceIdFromUid(snapshot
							.getCloudId()));
				}
			}

		}

		return deployment;
	}

	@Override
	public List<Deployment> getDeployments() {
		List<Deployment> allDeployments = new ArrayList<Deployment>();
		List<Deployment> deployments = new ArrayList<Deployment>();
		// Failures are handled as in getImages: each type is logged and the result is an empty
		// list.
		try {
			deployments = cloud.getDeployments();
		} catch (CouldNotConnectToCloudException e) {
			Log.getInstance().severe(
					Messages.getInstance().getString(
							"log.cloud.not.connect.to.cloud.exception",
							new Object[] { cloud.getId(), e.getMessage() }));
		} catch (BadCloudRequestException e) {
			Log.getInstance().severe(
					Messages.getInstance().getString(
							"log.bad.cloud.request.excetpion",
							new Object[] { cloud.getId(), e.getMessage() }));
		} catch (CloudException e) {
			Log.getInstance().severe(
					Messages.getInstance().getString(
							"log.invoke.cloud.exception",
							new Object[] { cloud.getId(), e.getMessage() }));
		}

		// Each deployment gets a unified ID and the wrapped cloud's group info; its project ID is
		// unified only when both the project and its ID exist.
		for (Deployment deployment : deployments) {
			deployment
					.setCloudId(UnifiedId.build(cloud.getId(), deployment.getCloudId()));
			deployment.setCloudInfo(cloud.getCloudInfo());
			
			// When a deployment is within a project, GUI consumer should support
			// unified cloud ID
			// i.e. for a Deployment tm-af0dffd6-b10b-4120-87ec-c5be354a96c9 under Cloud APC1, the id should be
			// APC1^tm-af0dffd6-b10b-4120-87ec-c5be354a96c9
			Project project = deployment.getProject();
			if (project != null && project.getCloudId() != null) {
				project.setCloudId(UnifiedId.build(cloud.getId(),
						project.getCloudId()));
			}
			
			allDeployments.add(deployment);
		}
		return allDeployments;
	}

	@Override
	public Deployment getDeployment(String id) {
		// Looks up by the resource part of id. A missing deployment yields null; otherwise cloud
		// info is attached and unifyIDs rewrites the nested IDs.
		Deployment deployment = cloud.getDeployment(getResourceIdFromUid(id));
		if (deployment == null)
			return null;

		deployment.setCloudInfo(cloud.getCloudInfo());
		return unifyIDs(cloud.getId(), deployment);

	}

	@Override
	public Deployment getSimpleDeployment(String id) {
		// Same translation as getDeployment, applied to the wrapped cloud's simple lookup.
		Deployment deployment = cloud.getSimpleDeployment(getResourceIdFromUid(id));
		if (deployment == null)
			return null;

		deployment.setCloudInfo(cloud.getCloudInfo());
		return unifyIDs(cloud.getId(), deployment);
	}

	/**
	 * The cloudId argument is used as the prefix: the lookups pass the wrapped cloud's ID, while
	 * the deployment event listener passes the event's cloud ID. Works in place on the deployment,
	 * its project, and each virtual server's backups, storages and snapshots, skipping null
	 * snapshots.
	 */
	private Deployment unifyIDs(String cloudId, Deployment deployment) {
		deployment.setCloudId(UnifiedId.build(cloudId, deployment.getCloudId()));

		// For a Deployment tm-af0dffd6-b10b-4120-87ec-c5be354a96c9 under Cloud APC1, its id will be APC1^tm-af0dffd6-b10b-4120-87ec-c5be354a96c9
		// It is used for the namespace of Cloud Layer
		Project project = deployment.getProject();
		if (project != null && project.getCloudId() != null) {
			project.setCloudId(UnifiedId.build(cloudId, project.getCloudId()));
		}
		
		for (VirtualServer vs : deployment.getVirtualServers()) {
			vs.setCloudId(UnifiedId.build(cloudId, vs.getCloudId()));

			for (Backup backup : vs.getBackups()) {
				backup.setCloudId(UnifiedId.build(cloudId, backup.getCloudId()));
			}

			for (Storage storage : vs.getStorages()) {
				storage.setCloudId(UnifiedId.build(cloudId, storage
						.getCloudId()));
			}

			for (Snapshot snapshot : vs.getSnapshots()) {
				if (snapshot != null) {
					snapshot.setCloudId(UnifiedId.build(cloudId, snapshot
							.getCloudId()));
				}
			}

		}

		return deployment;
	}

	@Override
	public TargetSelectionStrategyFactory getTargetSelectionStrategyFactory(
			String cloudId) {
		// The cloudId argument is forwarded unchanged, not stripped to a resource ID.
		return cloud.getTargetSelectionStrategyFactory(cloudId);
	}

	/*
	 * Virtual Servers Catalog
	 */

	@Override
	public PingResults ping() {
		return cloud.ping();
	}

	@Override
	public VirtualServer getVirtualServer(String id) {
		// The server is fetched by the resource part of id and returned without its IDs being
		// unified.
		return cloud.getVirtualServer(getResourceIdFromUid(id));
	}

	@Override
	public void powerOffVirtualServer(String vsId) {
		cloud.powerOffVirtualServer(getResourceIdFromUid(vsId));
	}

	@Override
	public void powerOnVirtualServer(String vsId) {
		cloud.powerOnVirtualServer(getResourceIdFromUid(vsId));
	}

	@Override
	public void updateVirtualServer(VirtualServer updatedVS) {
		// The wrapped cloud sees only the resource ID, while the original unified value is held in
		// cloudId for the write-back after the call.
		String cloudId = updatedVS.getCloudId();
		updatedVS.setCloudId(getResourceIdFromUid(cloudId));

		cloud.updateVirtualServer(updatedVS);

		// put back the fully qualified ID
		updatedVS.setCloudId(cloudId);
	}

	@Override
	public void startDeployment(String deploymentId) {
		cloud.startDeployment(getResourceIdFromUid(deploymentId));
	}

	@Override
	public void stopDeployment(String deploymentId) {
		cloud.stopDeployment(getResourceIdFromUid(deploymentId));
	}

	@Override
	public String undeploy(String deploymentId) {
		return cloud.undeploy(getResourceIdFromUid(deploymentId));
	}

	@Override
	public String captureSnapshot(Deployment deployment, String snapshotName,
			String snapshotDescription) throws CloudException {
		// Delegates with no repository, no definition and the JVM default locale.
		return captureSnapshot(deployment, null, null, snapshotName,
				snapshotDescription, Locale.getDefault());
	}

	@Override
	public String captureSnapshot(Deployment deployment, String repositoryId,
			DeploymentDefinition definition, String snapshotName,
			String snapshotDescription, Locale locale) throws CloudException {
		// The deployment is converted to resource IDs in place and left that way. A null snapshot
		// ID is returned as null; any other is unified.
		deunifyIDs(deployment);
		String snapshotId = cloud.captureSnapshot(deployment, repositoryId, definition, snapshotName,
				snapshotDescription, locale);
		if(snapshotId == null)
			return null;
		return UnifiedId.build(cloud.getId(), snapshotId);
	}

	@Override
	public boolean doCapturePrerequisite(Deployment deployment, Locale locale)
			throws CloudException {
		// The deployment is converted back to unified IDs once the wrapped cloud returns, so on a
		// normal return the caller's object is in the form it started in.
		deunifyIDs(deployment);
		boolean result = cloud.doCapturePrerequisite(deployment, locale);
		unifyIDs(cloud.getId(), deployment);
		return result;
	}

	@Override
	public DeploymentTimestamps getDeploymentTimestamps(String deploymentId) {
		return cloud.getDeploymentTimestamps(getResourceIdFromUid(deploymentId));
	}

	@Override
	public boolean isActive() {
		return cloud.isActive();
	}
	
	@Override
	public CloudStats getCloudStats(Locale locale) {
		return cloud.getCloudStats(locale);
	}
	
	@Override
	public CloudGroup getCloudInfo() {
		return cloud.getCloudInfo();
	}

	/*
	 * Backup, Restore, Snapshot, and VM Migration
	 */

	@Override
	public String backupVirtualServer(String vsId, String name,
			String description, Deployment deployment) {
		// The deployment is optional: when given, it is stripped before the call and unified again
		// after. The returned backup ID is unified in either case.
		if (deployment != null)
			deunifyIDs(deployment);
		
		String resourceId = cloud.backupVirtualServer(getResourceIdFromUid(vsId), name, description, deployment);

		if (deployment != null)
			unifyIDs(cloud.getId(), deployment);
		
		return UnifiedId.build(cloud.getId(), resourceId);
		
	}

	@Override
	public String restoreBackup(String vsId, String backupId,
			Deployment deployment) {
		// deployment must be non-null, because its definition is read directly. Only that
		// definition is converted to resource IDs, in place and without a restore, and the
		// deployment's own IDs are left as they are.
		DeploymentDefinition deploymentDefinition = deployment
				.getDeploymentDefinition();
		if (deploymentDefinition != null)
			deunifyIDs(deploymentDefinition);

		String resourceId = cloud.restoreBackup(getResourceIdFromUid(vsId),
				getResourceIdFromUid(backupId), deployment);
		
		return UnifiedId.build(cloud.getId(), resourceId);
	}

	@Override
	public void deleteBackup(String backupId) {
		cloud.deleteBackup(getResourceIdFromUid(backupId));
	}

	@Override
	public String takeVirtualServerSnapshot(String vsId, String name,
			String description, Map<String, String> properties) {
		
		// The properties map is forwarded unchanged; only the server ID is stripped, and the new
		// snapshot ID is unified.
		String resourceId = cloud.takeVirtualServerSnapshot(getResourceIdFromUid(vsId), name, description, properties);
		return UnifiedId.build(cloud.getId(), resourceId);
	}

	@Override
	public void deleteVirtualServerSnapshot(String vsId, String snapshotId) {
		cloud.deleteVirtualServerSnapshot(getResourceIdFromUid(vsId),
				getResourceIdFromUid(snapshotId));
	}

	@Override
	public void revertToVirtualServerSnapshot(String vsId, String snapshotId) {
		cloud.revertToVirtualServerSnapshot(getResourceIdFromUid(vsId),
				getResourceIdFromUid(snapshotId));
	}

	/*
	 * Event Listeners
	 */

	@Override
	public void registerDeploymentEventListener(
			final EventListener<DeploymentEvent> listener) {
		// A wrapper is registered instead of the caller's listener, so each event is translated
		// before the caller sees it.
		cloud.registerDeploymentEventListener(new EventListener<DeploymentEvent>() {

			@Override
			public void notify(DeploymentEvent event) {
				Deployment deployment = event.getEventSource();
				// IDs are prefixed with the event's own cloud ID. After notification, deunifyIDs
				// turns the same deployment object back to resource IDs for the wrapped cloud.
				unifyIDs(event.getCloudId(), deployment);
				listener.notify(event);

				// restore the resource IDs after the listener was notified
				deunifyIDs(deployment);
			}

			@Override
			public Class<DeploymentEvent> getEventClass() {
				return DeploymentEvent.class;
			}

		});
	}

	@Override
	public void registerImageEventListener(final EventListener<ImageEvent> listener) {
		cloud.registerImageEventListener(new EventListener<ImageEvent>() {

			@Override
			public void notify(ImageEvent event) {
				Image image = event.getEventSource();
				// The resource ID is saved first, so the image can be set back to exactly that
				// value once the caller has been notified.
				String resourceId = image.getCloudId();

				image.setCloudId(UnifiedId.build(event.getCloudId(), resourceId));
				listener.notify(event);

				// restore the resource ID after the listener was notified
				image.setCloudId(resourceId);
			}

			@Override
			public Class<ImageEvent> getEventClass() {
				return ImageEvent.class;
			}
			
		});
	}
	
	@Override
	public void registerVolumeEventListener(final EventListener<VolumeEvent> listener) {
		cloud.registerVolumeEventListener(new EventListener<VolumeEvent>() {

			@Override
			public void notify(VolumeEvent event) {
				Volume volume = event.getEventSource();
				String resourceId = volume.getCloudId();

				// Here the volume's ID uses the wrapped cloud's ID, the project and owner IDs use
				// the gateway ID, and nothing is set back after notification, unlike the
				// deployment and image listeners.
				volume.setCloudId(UnifiedId.build(cloud.getId(), resourceId));
				volume.setCloudInfo(cloud.getCloudInfo());
				if (volume.getProject() != null) {
					Project prj = volume.getProject();
					prj.setCloudId(UnifiedId.build(getIaasGatewayCloudId(), prj.getCloudId()));
					volume.setProject(prj);
				}
				
				if (volume.getOwner() != null) {
					User user = volume.getOwner();
					user.setCloudId(UnifiedId.build(getIaasGatewayCloudId(), user.getCloudId()));
				}
				
				listener.notify(event);
			}

			@Override
			public Class<VolumeEvent> getEventClass() {
				return VolumeEvent.class;
			}
			
		});
	}
	
	@Override
	public void registerVolumeSnapshotEventListener(final EventListener<VolumeSnapshotEvent> listener) {
		cloud.registerVolumeSnapshotEventListener(new EventListener<VolumeSnapshotEvent>() {

			@Override
			public void notify(VolumeSnapshotEvent event) {
				VolumeSnapshot snapshot = event.getEventSource();
				String resourceId = snapshot.getCloudId();

				// Volume snapshots are handled like volume events: the wrapped cloud's ID for the
				// snapshot, the gateway ID for the project and owner, and no restore afterwards.
				snapshot.setCloudId(UnifiedId.build(cloud.getId(), resourceId));
				snapshot.setCloudInfo(cloud.getCloudInfo());
				if (snapshot.getProject() != null) {
					Project prj = snapshot.getProject();
					prj.setCloudId(UnifiedId.build(getIaasGatewayCloudId(), prj.getCloudId()));
					snapshot.setProject(prj);
				}
				
				if (snapshot.getOwner() != null) {
					User user = snapshot.getOwner();
					user.setCloudId(UnifiedId.build(getIaasGatewayCloudId(), user.getCloudId()));
				}
				
				listener.notify(event);
			}

			@Override
			public Class<VolumeSnapshotEvent> getEventClass() {
				return VolumeSnapshotEvent.class;
			}
			
		});
	}


	@Override
	public Map<String, String> getNetworks() {
		return cloud.getNetworks();
	}

	
	@Override
	public String getCloudManagementSystemName() {
		return cloud.getCloudManagementSystemName();
	}
	
	@Override
	public Certificate getCertificate() {
		return cloud.getCertificate();
	}

	@Override
	public Certificate getCertificate(Map<String, Object> properties) {
		return cloud.getCertificate(properties);
	}

	@Override
	public boolean isCertificateTrusted() {
		return cloud.isCertificateTrusted();
	}

	@Override
	public boolean isCertificateTrusted(Map<String, Object> properties) {
		return cloud.isCertificateTrusted(properties);
	}

	@Override
	public void setCertificateTrust(Map<String, Object> properties,
			boolean trust) {
		cloud.setCertificateTrust(properties, trust);
	}

	@Override
	public void shutdown() {
		cloud.shutdown();
	}


	/**
	 * Update configuration parameters
	 * 
	 * @param config
	 *            configuration object
	 */
	@Override
	public void update(CloudConfiguration config) {
		cloud.update(config);
	}

	/*
	 * pass the resource ID to the cloud and put back the unified ID afterwards
	 */
	@Override
	public void updateVirtualServerHostname(VirtualServer updatedVS) {
		String cloudId = updatedVS.getCloudId();
		updatedVS.setCloudId(getResourceIdFromUid(cloudId));

		cloud.updateVirtualServerHostname(updatedVS);
		updatedVS.setCloudId(cloudId);
	}

	@Override
	public LocalizedMessages getLocalizedMessages(String resCloudId) {
		// Only resCloudId is stripped; the messages come back exactly as the wrapped cloud returns
		// them.
		return cloud.getLocalizedMessages(getResourceIdFromUid(resCloudId));
	}


	@Override
	public void suspendDeployment(String deploymentId) {
		cloud.suspendDeployment(getResourceIdFromUid(deploymentId));
	}


	@Override
	public void resumeDeployment(String deploymentId) {
		cloud.resumeDeployment(getResourceIdFromUid(deploymentId));
	}


	@Override
	public void pinDeployment(Deployment deployment, VirtualServer virtualServer) {
		// The caller's deployment and server are switched to resource IDs in place and are not
		// switched back after the call.
		deployment.setCloudId(getResourceIdFromUid(deployment.getCloudId()));
		virtualServer.setCloudId(getResourceIdFromUid(virtualServer.getCloudId()));
		
		cloud.pinDeployment(deployment, virtualServer);
	}


	@Override
	public void unpinDeployment(Deployment deployment, VirtualServer virtualServer) {
		// Same in-place conversion as pinDeployment, with no restore afterwards.
		deployment.setCloudId(getResourceIdFromUid(deployment.getCloudId()));
		virtualServer.setCloudId(getResourceIdFromUid(virtualServer.getCloudId()));

		cloud.unpinDeployment(deployment, virtualServer);		
	}


	@Override
	public String[] deployMultiDeployment(Deployment[] deployments) {
		// Only each deployment's definition is stripped in place; the IDs on the deployments
		// themselves are passed as they are.
		for(Deployment deployment: deployments) {
			 deunifyIDs(deployment.getDeploymentDefinition());
		}
		
		String[] deploymentIds = cloud.deployMultiDeployment(deployments);
		
		//add strict name space
		String[] returnIds = new String[deploymentIds.length];
		int index = 0;
		// The result array has the wrapped cloud's length and order, with each entry unified at
		// the same position.
		for(String deploymentId: deploymentIds) {
			returnIds[index] = UnifiedId.build(cloud.getId(), deploymentId);
			index ++;
		}
		
		return returnIds;
	}


	@Override
	public DeploymentDefinition getTargetlessVirtuallizationProperties(
			String imageCloudId, Locale locale) {
		// The image ID goes to the wrapped cloud's targetless call.
		DeploymentDefinition deploymentDefinition = cloud
				.getTargetlessVirtuallizationProperties(getResourceIdFromUid(imageCloudId), locale);
		// A null definition is passed on as null; otherwise its image and target IDs are unified
		// in place.
		if (deploymentDefinition == null) {
			return null;
		} else {
			return unifyIDs(cloud.getId(), deploymentDefinition);
		}
		
	}


	@Override
	public void updateDeploymentPriority(String deploymentId, String priority) {
		cloud.updateDeploymentPriority(getResourceIdFromUid(deploymentId), priority);
	}


	@Override
	public void renameDeployment(String deploymentId, String workloadName)
			throws CloudException {
		cloud.renameDeployment(getResourceIdFromUid(deploymentId), workloadName);
	}


	@Override
	public boolean isSystemPoolResilience(String poolId) {
		return cloud.isSystemPoolResilience(getResourceIdFromUid(poolId));
	}


	@Override
	public Map<String, String> getSystemPoolsWorkloads() {
		Map<String, String> workloadMap = new HashMap<String, String>();
		Map<String, String> workloads = cloud.getSystemPoolsWorkloads();
		// Keys and values of the wrapped cloud's map are both unified into a new map. With wrapped
		// ID C1, an entry p1 to w1 becomes UnifiedId.build(C1, p1) mapped to UnifiedId.build(C1,
		// w1).
		Iterator<Map.Entry<String, String>> iterator = workloads.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> next = iterator.next();
			workloadMap.put(
					UnifiedId.build(cloud.getId(), next.getKey()),
					UnifiedId.build(cloud.getId(), next.getValue())
					);
		}
		return workloadMap;
	}


	@Override
	public String getErrorMessageOnDeleteDeployment(String deploymentId, String jobUri) {
		return cloud.getErrorMessageOnDeleteDeployment(getResourceIdFromUid(deploymentId), jobUri);
	}


	@Override
	public String getOriginatingImage(String deploymentId) {
		// The originating image ID from the wrapped cloud is unified with the wrapped cloud's ID
		// before it is returned.
		String imageId = cloud.getOriginatingImage(getResourceIdFromUid(deploymentId));
		return UnifiedId.build(cloud.getId(), imageId);
	}


	@Override
	public void updateResilientForDeployment(String deploymentId,
			String resilient, String hypervisor) {
		cloud.updateResilientForDeployment(getResourceIdFromUid(deploymentId), resilient, hypervisor);		
	}


	@Override
	public boolean isDeploymentSystemPoolResilience(String deploymentId) {
		return cloud.isDeploymentSystemPoolResilience(getResourceIdFromUid(deploymentId));
	}


	@Override
	public List<CloudStorage> getStorages(String targetId) {
		return null;
	}


	@Override
	public List<TargetNetwork> getNetworks(String targetId) {
		return null;
	}


	@Override
	public List<Repository> getVirtualServerRepositories(String serverID) {
		return  cloud.getVirtualServerRepositories(getResourceIdFromUid(serverID));
	}


	@Override
	public DeploymentDefinition getVirtualServerRepositoryDefinition(
			String serverID, String repositoryCloudID) {
		// Only the server ID is stripped; repositoryCloudID goes to the wrapped cloud as given.
		return cloud.getVirtualServerRepositoryDefinition(getResourceIdFromUid(serverID), repositoryCloudID);
	}


	@Override
	public void deleteImage(String imageId) {
		cloud.deleteImage(getResourceIdFromUid(imageId));
	}

	@Override
	public List<Keypair> getKeypairs() {
		List<Keypair> keypairs = cloud.getKeypairs();
        for (Keypair keypair : keypairs) {
        	// A keypair's unified ID is built from its name. Its cloud ID is set to the wrapped
        	// cloud's plain ID rather than a unified one. The list is modified in place and
        	// returned.
        	keypair.setId(UnifiedId.build(cloud.getId(), keypair.getName()));
            keypair.setCloudId(cloud.getId());
            keypair.setCloudInfo(cloud.getCloudInfo());
        }
        return keypairs;
	}


	@Override
	public Keypair createKeypair(Keypair keypair) {
		Keypair kp = cloud.createKeypair(keypair);
		if(kp != null) {
			// The unified ID is built from the name of the keypair passed in, not from the
			// returned one; a null result is returned without changes.
			kp.setId(UnifiedId.build(cloud.getId(), keypair.getName()));	
			kp.setCloudId(cloud.getId());
			kp.setCloudInfo(cloud.getCloudInfo());			
		}
		return kp;
	}


	@Override
	public Keypair getKeypair(String id) {
		// Looks up by the resource part of id and rebuilds the same name-based unified ID on a
		// found keypair.
		Keypair keypair = cloud.getKeypair(getResourceIdFromUid(id));
		if (keypair != null) {			
	        keypair.setId(UnifiedId.build(cloud.getId(), keypair.getName()));
	        keypair.setCloudId(cloud.getId());
	        keypair.setCloudInfo(cloud.getCloudInfo());
		}
        return keypair;
	}


	@Override
	public void deleteKeypair(String id) {
		cloud.deleteKeypair(getResourceIdFromUid(id));
	}

	/**
	 * Package-private accessor that returns the wrapped cloud itself, bypassing the ID translation
	 * done by this class.
	 */
	Cloud getCloud() {
		return cloud;
	}
	
	@Override
	public CloudAccessService getAccessService () {
		return accessService;
	}

	@Override
	public CloudNetworkService getNetworkService() {
		return null;
	}

	@Override
	public String generateSnapShotName(String deploymentId, String deploymentName) {
		return cloud.generateSnapShotName(getResourceIdFromUid(deploymentId), deploymentName);
	}


	@Override
	public String getVirtualServerLogs(String vsId) {
		return cloud.getVirtualServerLogs(getResourceIdFromUid(vsId));
	}
	
	@Override
	public CloudTargetService getTargetService(){
		return targetService;
	}

	@Override
	public void migrate(String vsCloudId, String targetCloudId) {
		// A target ID that StringUtils.isEmpty reports as empty is sent as null instead of being
		// parsed; any other target is stripped to its resource ID, like the server ID.
		cloud.migrate(getResourceIdFromUid(vsCloudId), StringUtils.isEmpty(targetCloudId)?null:getResourceIdFromUid(targetCloudId));
	}
	
	@Override
    public Volume getVolumeById(String id) { return null; }
	
	@Override
    public List<Volume> getVolumes() { return null; }
	
    @Override
    public void updateVolume(Volume volume) {}

    @Override
    public String createVolume(Volume volume) { return null; }

    @Override
    public void deleteVolume(String id) {}
	
    @Override
    public void attachVirtualServerVolume(String cloudId, String serverId, Volume volume) {
        // Volume attach and detach are rejected with UnsupportedOperationException instead of
        // being forwarded.
        throw new UnsupportedOperationException();
    }

    @Override
    public void detachVirtualServerVolume(String cloudId, String serverId, String volume_attachmentId) {
        throw new UnsupportedOperationException();
    }
    
    @Override
	public void pauseDeployment(String deploymentId) {}

	@Override
	public void unpauseDeployment(String deploymentId) {}
	
	@Override
	public String getEndpoints(String cloudId) {return null;}
	
	@Override
	public String getServices(String cloudId) {return null;}

	@Override
	public String sendGetRequest(String cloudId, String endpointId, String resourceURI) {return null;}
	
	@Override
	public String sendPutRequest(String cloudId, String endpointId, String resourceURI, String requestBody) {return null;}

	@Override
	public String sendPostRequest(String cloudId, String endpointId, String resourceURI, String requestBody,
			Map<String, List<String>> requestHeaders) {return null;}

	@Override
	public String sendDeleteRequest(String cloudId, String endpointId, String resourceURI) {return null;}
	
	@Override
    public void addImageToProject(String imageId, String projectId) {
        // Both IDs are parsed as UnifiedId values, and only their resource parts are passed to the
        // wrapped cloud.
        UnifiedId imageUID = new UnifiedId(imageId);
        UnifiedId projectUID = new UnifiedId(projectId);
        cloud.addImageToProject(imageUID.getResourceId(), projectUID.getResourceId());
    }
	
	@Override
    public void addDeploymentToProject(String deploymentId, String projectId) {
        // Same translation as addImageToProject, applied to a deployment ID.
        UnifiedId deploymentUID = new UnifiedId(deploymentId);
        UnifiedId projectUID = new UnifiedId(projectId);
        cloud.addDeploymentToProject(deploymentUID.getResourceId(), projectUID.getResourceId());
    }
	
	@Override
    public VolumeSnapshot getVolumeSnapshotById(String id) { return null; }
	
	@Override
    public List<VolumeSnapshot> getVolumeSnapshots() { return null; }

}
