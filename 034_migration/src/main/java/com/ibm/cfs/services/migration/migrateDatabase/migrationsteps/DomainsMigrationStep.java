/*
 * Copies every domain from the pre-migration database into the new one. Each domain's cloud id is
 * moved from its old cloud group to the new group with the same host name, and its users and
 * projects are emptied. The default domain is written over the new store's existing default
 * domain; every other domain is created as a new record. The count logged at the end covers every
 * domain read.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.List;

/**
 * A migration step that migrates domains.
 */
public class DomainsMigrationStep extends AbstractMigrationStep {

	public DomainsMigrationStep(StoresService storesService) {
		super(storesService);
	}

	public DomainsMigrationStep(StoresService preStoresService,
			StoresService storesService) {
		super(preStoresService, storesService);
	}

	/**
	 * Migrate domains in the pre-migration database
	 * Log the number of domains in the pre-migrated CFS database.
	 */
	@Override
	public void migrate() {
		List<String> domainsIds = new ArrayList<String>();

		DomainStore preDomainStore = (DomainStore) preStoresService
				.getStore(DomainStore.class, databasePath);
		DomainStore newDomainStore = (DomainStore) storesService
				.getStore(DomainStore.class);
		CloudGroupStore preCloudGroupStore = (CloudGroupStore) preStoresService
				.getStore(CloudGroupStore.class, databasePath);
		CloudGroupStore cloudGroupStore = (CloudGroupStore) storesService
				.getStore(CloudGroupStore.class);

		for (Domain domain : preDomainStore.getDomains()) {
			domainsIds.add(domain.getId());

			String cloudId = domain.getCloudID();

			// {cloud_id}/projects/{project_id} - openstack
			// {cloud_id}/{resource-pool} - vmware
			if (cloudId != null) {
				// For "h//7/pool1", cutting at the last slash leaves "h//7", and the text after
				// the first "//" gives old group id "7"; with new group id 12 the cloud id becomes
				// "h//12/pool1".
				int lIndex = cloudId.lastIndexOf("/");
				String cloudIdStr = cloudId.substring(0, lIndex);
				int index = cloudIdStr.indexOf("//");
				String oldCloudGroupId = cloudIdStr.substring(index + 2,
						cloudIdStr.length());

				CloudGroup cloudGroup = preCloudGroupStore
						.getCloudGroup(oldCloudGroupId);
				// When the old group id is not in the old store, the cloud id is kept unchanged.
				if (cloudGroup != null) {
					CloudGroup newCloudGroup = cloudGroupStore
							.getCloudGroupByHostName(cloudGroup.getHostname());
					domain.setCloudID(cloudId.replace(
							"//" + oldCloudGroupId,
							"//" + newCloudGroup.getId()));
				}
			}

			// The domain goes over without its users and projects, which are not stored yet: the
			// users and projects steps link them to their domain by name.
			domain.setUsers(new ArrayList<>());
			domain.setProjects(new ArrayList<>());

			// The default domain takes the id of the new store's default domain and updates that
			// record, rather than creating a second one.
			if (domain.isDefaultDomain()) {
				domain.setId(newDomainStore.getDefaultDomain().getId());
				newDomainStore.updateDomain(domain);
			} else {
				domain.setId(null);
				newDomainStore.createDomain(domain);

			}
		}

		Log.getInstance().info(
				Messages.getInstance().getString(
						"migrate.service.database.migration.domainsInfo",
						domainsIds.size()));
	}

}
