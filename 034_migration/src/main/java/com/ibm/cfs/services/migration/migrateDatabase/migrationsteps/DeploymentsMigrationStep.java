/*
 * Copies deployments from the pre-migration database into the new one, pointing their cloud
 * groups, networks, images, projects and users at the matching records in the new stores. migrate
 * first maps old network ids to new ones by network name. It then saves every plain deployment
 * through migrateDeployment. Only after that does it rebuild each multi-deployment, because its
 * sub-deployments are found in the new store by their rewritten cloud ids. buildDefinition serves
 * both paths and rewrites a deployment definition in place; every cloud id rewrite swaps "//" plus
 * the old cloud group id for "//" plus the id of the new group with the same host name.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A migration step that migrates deployments including multi-deployment.
 */
public class DeploymentsMigrationStep extends AbstractMigrationStep {

    /**
     * Used with String.matches, so the whole value must be one brace-wrapped word-character id
     * such as "{42}"; "x{42}" or "{4-2}" do not match.
     */
    private static String KEY_REGEX = "\\{(\\w+)\\}"; 

	public DeploymentsMigrationStep(StoresService storesService) {
		super(storesService);
	}

	public DeploymentsMigrationStep(StoresService preStoresService,
			StoresService storesService) {
		super(preStoresService, storesService);
	}

	/**
	 * Migrate deployments in the pre-migrated CFS database.
	 * Log the number of deployments in the pre-migrated CFS database.
	 */
	@Override
	public void migrate() {
		// Gathers the id of every deployment read, multi-deployments included, only to report
		// their count at the end.
		List<String> deploymentIds = new ArrayList<String>();

		DeploymentStore preDeploymentStore = (DeploymentStore) preStoresService
				.getStore(DeploymentStore.class, databasePath);
		DeploymentStore newDeploymentStore = (DeploymentStore) storesService
				.getStore(DeploymentStore.class);
		CloudGroupStore cloudGroupStore = (CloudGroupStore) storesService
				.getStore(CloudGroupStore.class);
		UserStore newUserStore = (UserStore) storesService
				.getStore(UserStore.class);
		NetworkConfigurationStore preNetworkStore = (NetworkConfigurationStore) preStoresService
				.getStore(NetworkConfigurationStore.class, databasePath);
		NetworkConfigurationStore newNetworkStore = (NetworkConfigurationStore) storesService
				.getStore(NetworkConfigurationStore.class);
		List<NetworkConfiguration> networks = preNetworkStore.getNetworkConfigurations();
		// Old networks with no same-named network in the new store get no entry, so
		// buildDefinition cannot remap references to them.
		Map<String, String> networksMap = new HashMap<String, String>();  // <oldId,newId>
		for (NetworkConfiguration oldNetwork : networks) {
			String oldNetworkId = oldNetwork.getId();
			String newNetworkId = null;
			NetworkConfiguration newNetwork = newNetworkStore.getNetworkConfigurationByName(oldNetwork.getName());
			if ( newNetwork != null ) {
				newNetworkId = newNetwork.getId();
				networksMap.put(oldNetworkId, newNetworkId);
			}
		}

		// Migrate dependencies of multi-deployment
		List<Deployment> deployments = preDeploymentStore.getDeployments(true,
				true);
		// First pass: every id is counted, but only plain deployments are saved here.
		for (Deployment  deployment: deployments) {
			deploymentIds.add(deployment.getId());
			// Multi-deployments wait for the second loop, which looks their sub-deployments up in
			// the new store and so needs them saved first.
			if ( deployment instanceof MultiDeployment ) {
				// skip multi-deployment at this time
				continue;
			} else {
				migrateDeployment(deployment,networksMap);
			}
		}
		
		// Migrate multi-deployment
		for (Deployment deployment : deployments) {
			if (deployment instanceof MultiDeployment) {
				
				Log.getInstance()
						.fine("Migrating multi-Deployment,id="
								+ deployment.getId() + ",Name="
								+ deployment.getName());

				// A fresh object is built and the needed fields are copied over one by one, with
				// the id cleared, rather than saving the old multi-deployment.
				MultiDeployment newMultiDeployment = new MultiDeployment();

				newMultiDeployment.setDeploymentDefinition(deployment
						.getDeploymentDefinition());
				// Ids in the copied definition are remapped here from the old cloud info, before
				// cloud info is set from the sub-deployments.
				newMultiDeployment.setCloudInfo(deployment.getCloudInfo());
				buildDefinition(newMultiDeployment,networksMap);
				// Cleared so that a multi-deployment with no sub-deployments is saved without
				// cloud info; otherwise the sub-deployment loop sets it again.
				newMultiDeployment.setCloudInfo(null);
				
				newMultiDeployment.setArchitecture(deployment.getArchitecture());
				newMultiDeployment.setCloudDescription(deployment
						.getCloudDescription());
				newMultiDeployment.setDeploymentLogs(deployment
						.getDeploymentLogs());
				newMultiDeployment.setDescription(deployment.getDescription());
				newMultiDeployment.setDry(deployment.isDry());
				newMultiDeployment
						.setExecutionDate(deployment.getExecutionDate());
				newMultiDeployment.setExpiredAfter(deployment
						.getExpiredAfter());
				newMultiDeployment.setHidden(deployment.getHidden());
				newMultiDeployment.setHypervisor(deployment.getHypervisor());
				newMultiDeployment.setId(null);
				newMultiDeployment.setJobUri(deployment.getJobUri());
				newMultiDeployment.setName(deployment.getName());
				newMultiDeployment.setVisible(deployment.isVisible());
				newMultiDeployment.setTimestamps(deployment.getTimestamps());
				newMultiDeployment.setSuspendCapable(deployment
						.isSuspendCapable());
				newMultiDeployment.setState(deployment.getState());
				newMultiDeployment.setResilient(deployment.isResilient());
				newMultiDeployment.setPriority(deployment.getPriority());

				// The creator is set only when a same-named user exists in the new store;
				// otherwise the new object keeps no creator.
				User creator = deployment.getCreator();
				if (creator != null) {
					User creatorNew = newUserStore
							.getUser(creator.getUsername());
					if (creatorNew != null) {
						newMultiDeployment.setCreator(creatorNew);
					}
				}

				// set sub-deploy
				List<Deployment> newSubDeployments = newMultiDeployment
						.getDeployments();
				List<Deployment> subDeployments = ((MultiDeployment) deployment)
						.getDeployments();
				// Cloud info, project and original cloud id are overwritten on each pass, so the
				// values of the last sub-deployment in the list are the ones saved.
				for (Deployment aDeployment : subDeployments) {
					Log.getInstance().fine(
							"		Migrating sub-deployment,id="
									+ aDeployment.getId() + ",Name="
									+ aDeployment.getName());
					// The old cloud group id inside the sub-deployment cloud id is swapped for the
					// id of the new group with the same host name. With old id 7 and new id 12,
					// "x//7/vm1" becomes "x//12/vm1". The "//" prefix limits the swap to an id
					// right after a double slash.
					String newCloudGroupID = cloudGroupStore
							.getCloudGroupByHostName(
									aDeployment.getCloudInfo().getHostname())
							.getId();
					String newCloudID = aDeployment.getCloudId().replace(
							"//" + aDeployment.getCloudInfo().getId(), "//" + newCloudGroupID);

					// This finds the copy that migrateDeployment saved in the first loop under the
					// rewritten cloud id.
					Deployment newDeployment = newDeploymentStore
							.getDeploymentByCloudID(newCloudID);
					newMultiDeployment.setCloudInfo(newDeployment.getCloudInfo());
					newMultiDeployment.setProject(newDeployment.getProject());
					newMultiDeployment.setOriginalCloudId(newDeployment.getOriginalCloudId());

					newSubDeployments.add(newDeployment);
				}

				newDeploymentStore.save(newMultiDeployment);
			}
		}

		// The logged count is the number of deployments read, not the number saved.
		Log.getInstance().info(
				Messages.getInstance().getString(
						"migrate.service.database.migration.deploymentsInfo",
						deploymentIds.size()));
	}
	
	
	/**
	 * Rewrites one plain deployment in place and saves it: ids of the deployment and its servers,
	 * networks, storages, backups, snapshots and backup definition properties are cleared. Cloud
	 * ids are moved to the new cloud group, and project and creator are rebound to same-named
	 * records in the new store.
	 */
	private void migrateDeployment(Deployment  deployment,Map<String, String> networksMap) {
		DeploymentStore newDeploymentStore = (DeploymentStore) storesService
				.getStore(DeploymentStore.class);
		ProjectStore newProjectStore = (ProjectStore) storesService.getStore(ProjectStore.class);
		DomainStore newDomainStore = (DomainStore) storesService.getStore(DomainStore.class);
		Domain defaultDomain = newDomainStore.getDefaultDomain();
		CloudGroupStore cloudGroupStore = (CloudGroupStore) storesService
				.getStore(CloudGroupStore.class);
		UserStore newUserStore = (UserStore) storesService.getStore(UserStore.class);

		// Without cloud info or a cloud info id both stay null, and the replacements below then
		// search for the literal text "//null".
		String deploymentCloudGroupId = null;
		String oldCloudGroupId = null;	
		if ( ( deployment.getCloudInfo() != null ) && ( deployment.getCloudInfo().getId() != null ) ) {
			CloudGroup deployCp = cloudGroupStore
				.getCloudGroupByHostName(deployment.getCloudInfo().getHostname());
			deploymentCloudGroupId = deployCp.getId();
			oldCloudGroupId = deployment.getCloudInfo().getId();
		}
	
		// buildDefinition works out the same old and new group ids for itself, from the cloud info
		// the deployment still holds at this point.
		buildDefinition(deployment,networksMap);
	
		// enable live migration capability of virtual server
		for (VirtualServer server : deployment.getVirtualServers()) {
			// Live migration is enabled only for servers of deployments whose cloud type is
			// exactly "OpenStack" and whose state is OK.
			if (deployment.getCloudInfo() != null
					&& deployment.getCloudInfo().getCloudType().equals("OpenStack")
					&& deployment.getState().equals(Deployment.State.OK)) {
				server.enableCapability(VirtualServer.Capability.LIVE_MIGRATION);
			}

			server.setId(null);

			// set cloudID for server, storage, backup, snapshot
			String sCloudId = server.getCloudId();
			if ( sCloudId != null ) {
			    // With old group id 7 and new id 12, a server cloud id "h//7/vm1" becomes
			    // "h//12/vm1"; storages, backups and snapshots below follow the same rule.
			    server.setCloudId(sCloudId.replace("//" + oldCloudGroupId,
					"//" + deploymentCloudGroupId));
			}

			for (Network newWork : server.getNetworks()) {
				newWork.setId(null);
			}

			for (Storage storgae : server.getStorages()) {
				storgae.setId(null);

			    String stCloudId = storgae.getCloudId();
			    if ( stCloudId != null ) {
				    storgae.setCloudId(stCloudId.replace("//" + oldCloudGroupId,
						"//" + deploymentCloudGroupId));
				}
			}

						
			for (Backup backup : server.getBackups()) {
				backup.setId(null);
				
			    String bCloudId = backup.getCloudId();
			    if ( bCloudId != null ) {
				    backup.setCloudId(bCloudId.replace("//" + oldCloudGroupId,
						"//" + deploymentCloudGroupId));
				}
				// A backup's own definition gets its property ids cleared and its target id moved
				// to the new group, but its network values and image are left as they are.
				if (backup.getDeploymentDefinition() != null) {
					for ( DeploymentProperty dp : backup.getDeploymentDefinition().getDeploymentProperties() ) {
						dp.setId(null);
					}
					if (backup.getDeploymentDefinition().getTarget() != null) {
						String targetId = backup.getDeploymentDefinition().getTarget().getId();
						if (targetId != null) {
							targetId = targetId.replace("//"+oldCloudGroupId, "//"+deploymentCloudGroupId);
							backup.getDeploymentDefinition().getTarget().setId(targetId);
						}
					}
				}
			}
			
			for (Snapshot snapshot : server.getSnapshots()) {
				snapshot.setId(null);

			    String snapshotCloudId = snapshot.getCloudId();
			    if ( snapshotCloudId != null ) {
			    	snapshot.setCloudId(snapshotCloudId.replace("//" + oldCloudGroupId, "//" + deploymentCloudGroupId));
			    }
			}

		}

		// Rebinds the project by name in the new store.
		if (deployment.getProject() != null) {

			deployment.setProject(newProjectStore
					.getProjectByName(deployment.getProject().getName(),false));
		}

		// Banned deployments are hidden and moved to the default domain's public project,
		// overriding the project rebound just above.
		if (deployment.getState() == Deployment.State.BANNED) {
			deployment.setHidden(true);
			deployment.setProject(newProjectStore.getPublicProject(defaultDomain.getId()));

		}

		// The old group id was captured at the start, so the cloud id can still be rewritten here
		// before the cloud info is swapped for the new group.
		if (deployment.getCloudInfo() != null
				&& deployment.getCloudInfo().getId() != null) {
			CloudGroup newCloudGroup = cloudGroupStore
					.getCloudGroupByHostName(deployment.getCloudInfo()
							.getHostname());
			
			if ( deployment.getCloudId() != null ) {
			    deployment.setCloudId(deployment.getCloudId().replace(
				    	"//" + oldCloudGroupId, "//" + newCloudGroup.getId()));
			}			
			deployment.setCloudInfo(newCloudGroup);
		}

		User creator = deployment.getCreator();

		// The creator is rebound to the same-named user in the new store; with none it is cleared.
		if (creator != null) {
			deployment.setCreator(newUserStore.getUser(creator.getUsername()));
		}
		
		deployment.setId(null);
		
		
		newDeploymentStore.save(deployment);
	}
	
	
	
	/**
	 * Rewrites the deployment definition in place and does nothing when there is none. It moves
	 * the target id to the new cloud group, clears property ids, remaps network values through
	 * networksMap and swaps the image for the new store's image. Group ids come from the
	 * deployment's current cloud info, which is why migrate sets the old cloud info on a
	 * multi-deployment before calling this.
	 */
	private void buildDefinition(Deployment  deployment, Map<String, String> networksMap) {
		ImageStore newImageStore = (ImageStore) storesService
                .getStore(ImageStore.class);
		CloudGroupStore cloudGroupStore = (CloudGroupStore) storesService
				.getStore(CloudGroupStore.class);
		
		String deploymentCloudGroupId = null;
		String oldCloudGroupId = null;	
		if ( ( deployment.getCloudInfo() != null ) && ( deployment.getCloudInfo().getId() != null ) ) {
			CloudGroup deployCp = cloudGroupStore
				.getCloudGroupByHostName(deployment.getCloudInfo().getHostname());
			deploymentCloudGroupId = deployCp.getId();
			oldCloudGroupId = deployment.getCloudInfo().getId();
		}
		
		if (deployment.getDeploymentDefinition() != null) {
			
			if (deployment.getDeploymentDefinition().getTarget() != null) {
				String targetId = deployment.getDeploymentDefinition().getTarget().getId();
				if (targetId != null) {
					targetId = targetId.replace("//"+oldCloudGroupId, "//"+deploymentCloudGroupId);
					deployment.getDeploymentDefinition().getTarget().setId(targetId);
				}
			}

			for (DeploymentProperty deploymentProperty : deployment
					.getDeploymentDefinition().getDeploymentProperties()) {
				deploymentProperty.setId(null);
				// Classifications are compared by enum name; properties of any other
				// classification only get their id cleared.
				if ( ( deploymentProperty.getClassification() != null ) && DeploymentProperty.Classification.NETWORK.name().equals(deploymentProperty.getClassification().name()) ) {
					List<String> originValues = deploymentProperty.getOriginValues();
					List<String> values = deploymentProperty.getValues();
					List<String> newOriginValues = new ArrayList<String>();
					List<String> newValues = new ArrayList<String>();
					// With networksMap {"5"→"9"}, origin values ["{5}","{6}","eth0"] become
					// ["{9}"]: "{6}" has no mapping and "eth0" does not match the pattern, so both
					// are dropped.
					for ( String originValue : originValues ) {
						if ( originValue.matches(KEY_REGEX)) {
							String oldNetworkId = originValue.replace("{","").replace("}", "");
							String newNetworkId = networksMap.get(oldNetworkId);
							if ( newNetworkId != null ) {
								newNetworkId = "{"+newNetworkId+"}";
								newOriginValues.add(newNetworkId);
							}
						}
					}
					// When nothing could be mapped, the list is left untouched, so ["eth0"] or
					// ["{6}"] stays as it was.
					if ( newOriginValues.size() > 0 ) {
						deploymentProperty.clearOriginValues();
						for ( String newOriginValue : newOriginValues ) {
							deploymentProperty.addOriginValue(newOriginValue);
						}
					}
					
					// Values are remapped by the same rule as origin values, independently of
					// them.
					for ( String value : values ) {
						if ( value.matches(KEY_REGEX)) {
							String oldNetworkId = value.replace("{","").replace("}", "");
							String newNetworkId = networksMap.get(oldNetworkId);
							if ( newNetworkId != null ) {
								newNetworkId = "{"+newNetworkId+"}";
								newValues.add(newNetworkId);
							}
						}
					}
					if ( newValues.size() > 0 ) {
						deploymentProperty.clearValues();
						for ( String newValue : newValues ) {
							deploymentProperty.addValue(newValue);
						}
					}
				}
			}
			
			// The image cloud id is rewritten using the new group found from the image's own cloud
			// info host name, while the old group id comes from the deployment. The definition
			// then gets whatever image the new store holds under that cloud id.
			Image oldImgae = deployment.getDeploymentDefinition()
					.getImage();
			if ( oldImgae != null ) {
				String newImageCloudId = oldImgae.getCloudId();
				if ( newImageCloudId != null ) {
					CloudGroup newCloudGroup = cloudGroupStore.getCloudGroupByHostName(
							oldImgae.getCloudInfo().getHostname());
					newImageCloudId = oldImgae.getCloudId().replace("//" + oldCloudGroupId,
							"//" + newCloudGroup.getId());
				}

				deployment.getDeploymentDefinition().setImage(newImageStore
						.getImageByCloudID(newImageCloudId));
				
			} else {
				// A definition with no image is only logged; the deployment is still migrated.
				Log.getInstance().warning(
						String.format(
								"A appliance is not available to the workload: %s. This unavailable appliance probably has been deleted.",
								deployment.getName()));
			}
		}
	}

}
