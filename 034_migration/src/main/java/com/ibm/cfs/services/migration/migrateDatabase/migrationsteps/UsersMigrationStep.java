/*
 * Copies users from the old database into the new one, updating users whose username already
 * exists and adding the rest. A user's cloud id is rewritten so that its old cloud group id is
 * replaced by the id of the new group with the same host name. A user's domain is replaced by the
 * new domain of the same name or, when there is none, by the new default domain. The number of
 * users read is logged at the end.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.persistence.stores.UserStore;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.List;

public class UsersMigrationStep extends AbstractMigrationStep{
	
	public UsersMigrationStep(StoresService storesService){
		super(storesService);
	}
	
	public UsersMigrationStep(StoresService preStoresService, StoresService storesService){
		super(preStoresService, storesService);
	}

	@Override
	public void migrate() {
		
		List<String> userIds = new ArrayList<String>();
		
		UserStore preUserStore = (UserStore) preStoresService.getStore(
				UserStore.class, this.databasePath);
		
		UserStore newUserStore = (UserStore) storesService.getStore(
				UserStore.class);
		
		DomainStore newDomainStore = (DomainStore) storesService.getStore(
				DomainStore.class);
		
		CloudGroupStore preCloudGroupStore = (CloudGroupStore) preStoresService.getStore(
				CloudGroupStore.class, this.databasePath);
		
		CloudGroupStore cloudGroupStore = (CloudGroupStore) storesService.getStore(
				CloudGroupStore.class);
		
		Domain defaultDomain = newDomainStore.getDefaultDomain();
		// The default domain object is given empty project and user lists before it is assigned to
		// users whose domain has no match by name.
		defaultDomain.setProjects(new ArrayList<>());
		defaultDomain.setUsers(new ArrayList<>());
		
		for (User user : preUserStore.getUsers()) {		

			userIds.add(user.getUsername());
			
			String cloudId = user.getCloudId();
			if(cloudId != null){	
				//getting the old cloud group id
				int lIndex = cloudId.lastIndexOf("/");
				String cloudIdStr = cloudId.substring(0,lIndex);			
				int index = cloudIdStr.indexOf("//");
				String oldCloudGroupId = cloudIdStr.substring(index+2,cloudIdStr.length());
				
				CloudGroup cloudGroup = preCloudGroupStore.getCloudGroup(oldCloudGroupId);
				
				// When the old group is not found, the user's cloud id is left unchanged.
				if(cloudGroup != null){
					//getting the current cloud group
					CloudGroup newCloudGroup = cloudGroupStore.getCloudGroupByHostName(cloudGroup.getHostname());
					user.setCloudId(cloudId.replace("//"+oldCloudGroupId, "//"+newCloudGroup.getId()));
				}
												
			}
			
			Domain newDomain = user.getDomain();
			// A user with no domain keeps no domain.
			if (newDomain != null){
				Domain domain = newDomainStore.getDomainByName(newDomain.getName());
				if (domain != null) {
					user.setDomain(domain);
				} else {
					user.setDomain(defaultDomain);
				}
			}
			
			// A user whose username already exists in the new store is updated there rather than
			// added again.
			if(newUserStore.getUser(user.getUsername()) != null){
				newUserStore.updateUser(user);
			} else {
				newUserStore.addUser(user);	
			}				
			
		}
		
		Log.getInstance().info(
					Messages.getInstance().getString("migrate.service.database.migration.usersInfo",
					userIds.size()));
	}

}
