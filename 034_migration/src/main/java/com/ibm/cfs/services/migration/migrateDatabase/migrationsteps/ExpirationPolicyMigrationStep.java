/*
 * Copies expiration policies from the pre-migration database, pointing each policy's owner at its
 * counterpart in the new stores. A cloud group owner is matched by host name and the policy is
 * always saved as new. A project owner is matched by name within the default domain, and the
 * policy either updates the one that project already owns in the new store or is saved as new.
 * Policies whose project is missing from either store are not saved, though every policy read is
 * counted in the logged total.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ExpirationPolicyStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.List;

/**
 * A migration step that migrates expiration policies.
 */
public class ExpirationPolicyMigrationStep extends AbstractMigrationStep {

	public ExpirationPolicyMigrationStep(StoresService storesService) {
		super(storesService);
	}

	public ExpirationPolicyMigrationStep(StoresService preStoresService,
			StoresService storesService) {
		super(preStoresService, storesService);
	}

	/**
	 * Migrate expiration policies in the pre-migrated CFS database.
	 * Log the number of expiration policies in the pre-migrated CFS database.
	 */
	@Override
	public void migrate() {
		int size = 0;

		ExpirationPolicyStore preExpirationPolicyStore = (ExpirationPolicyStore) preStoresService
				.getStore(ExpirationPolicyStore.class, databasePath);
		ProjectStore preProjectStore = (ProjectStore) preStoresService
				.getStore(ProjectStore.class, databasePath);
		CloudGroupStore preCloudGroupStore = (CloudGroupStore) preStoresService
				.getStore(CloudGroupStore.class, databasePath);
		ExpirationPolicyStore newExpirationPolicyStore = (ExpirationPolicyStore) storesService
				.getStore(ExpirationPolicyStore.class);
		ProjectStore newProjectStore = (ProjectStore) storesService
				.getStore(ProjectStore.class);
		CloudGroupStore cloudGroupStore = (CloudGroupStore) storesService
				.getStore(CloudGroupStore.class);
		DomainStore newDomainStore = (DomainStore) storesService
				.getStore(DomainStore.class);
		Domain defaultDomain = newDomainStore.getDefaultDomain();

		List<ExpirationPolicy> policies = preExpirationPolicyStore
				.getAllExpirationPolicies();

		for (ExpirationPolicy ep : policies) {
			// The owner type is compared ignoring case; any other owner type is treated as a
			// project id.
			if ("cloudGroup".equalsIgnoreCase(ep.getOwnerType())) {
				ep.setId(null);

				CloudGroup cloudGroup = preCloudGroupStore.getCloudGroup(ep
						.getOwnerId());
				// When the old cloud group is not found, the old owner id is kept and the policy
				// is still saved.
				if (cloudGroup != null) {
					CloudGroup newCloudGroup = cloudGroupStore
							.getCloudGroupByHostName(cloudGroup.getHostname());
					ep.setOwnerId(newCloudGroup.getId());
				}
				newExpirationPolicyStore.saveExpirationPolicy(ep);
			} else {
				Project project = preProjectStore.getProjectByID(
						ep.getOwnerId(), false);
				
				if (project != null) {		
					// Get the new project
					Project newProject = newProjectStore
							.getProjectByName(project.getName(),defaultDomain.getId());
					
					// Skip when the project no longer exists
					if ( newProject != null ) {
						// Reusing the id of the policy the new project already owns makes this an
						// update, so the project does not end up with a second policy.
						ExpirationPolicy newExpirationPolicy = newExpirationPolicyStore
								.getExpirationPoliciesByOwner(newProject.getId(),"project");
	
						ep.setOwnerId(newProject.getId());
						if (newExpirationPolicy != null) {
							ep.setId(newExpirationPolicy.getId());
							newExpirationPolicyStore.updateExpirationPolicy(ep);
						} else {
							ep.setId(null);
							newExpirationPolicyStore.saveExpirationPolicy(ep);
						}
					}
				}
			}
			// Counted for every policy read, including those skipped because their project is
			// missing.
			size++;
		}

		Log.getInstance()
				.info(Messages
						.getInstance()
						.getString(
								"migrate.service.database.migration.expirationPolicy",
								size));
	}

}
