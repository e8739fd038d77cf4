/*
 * Copies request handler settings and finished requests from the old database into the new one.
 * First, for each project and cloud group in the new store, every action id of the new default
 * domain's public project gets its enabled flag. The flag is looked up in the old store under the
 * matching old project or cloud group and saved under the new id. Then each old request outside
 * the pending, rejected and withdrawn states has its ids cleared. Its deployment, virtual server
 * and storage parameters are mapped to new ids by rewriting the cloud group part of their cloud
 * ids, and it is created in the new store.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.requests.Comment;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.RequestStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RequestsMigrationStep extends AbstractMigrationStep{
	
	public RequestsMigrationStep(StoresService storesService){
		super(storesService);
	}
	
	public RequestsMigrationStep(StoresService preStoresService, StoresService storesService){
		super(preStoresService, storesService);
	}

	@Override
	public void migrate() {

		// Only requests with a deployment parameter whose old deployment exists add an entry here,
		// and only the list's size is used, for the closing log message.
		List<String> requestIds = new ArrayList<String>();
		
		// Old-side stores are opened on databasePath to read the source database, while new-side
		// stores come from the target service without a path.
		RequestStore preRequestStore = (RequestStore) preStoresService.getStore(
				RequestStore.class, this.databasePath);
		
		CloudGroupStore preCloudGroupStore = (CloudGroupStore) preStoresService.getStore(
				CloudGroupStore.class, this.databasePath);
		
		ProjectStore preProjectStore = (ProjectStore) preStoresService.getStore(
				ProjectStore.class, this.databasePath);
		
		DomainStore preDomainStore = (DomainStore) preStoresService.getStore(
				DomainStore.class, this.databasePath);
		
		RequestStore newRequestStore = (RequestStore) storesService.getStore(
				RequestStore.class);
		
		DeploymentStore preDeploymentStore = (DeploymentStore) preStoresService.getStore(
				DeploymentStore.class, this.databasePath);
		
		DeploymentStore newDeploymentStore = (DeploymentStore) storesService.getStore(
				DeploymentStore.class);
		ProjectStore newProjectStore = (ProjectStore)this.storesService.getStore(
				ProjectStore.class);
		CloudGroupStore newCloudGroupStore = (CloudGroupStore)this.storesService.getStore(
				CloudGroupStore.class);
		
		DomainStore newDomainStore = (DomainStore) storesService.getStore(
				DomainStore.class);
		Domain defaultDomain = newDomainStore.getDefaultDomain();

		// The action ids are read once, from the new default domain's public project, and the same
		// list is used for every project and every cloud group below.
		Project publicProject = newProjectStore.getPublicProject(defaultDomain.getId());
		List<String> actions = newRequestStore.getAllActionIds("PROJECT", publicProject.getId());
		
		//migrate default handler setup for project
		for (Project project: newProjectStore.getProjects()) {
			
			// Projects are matched to old ones by name within their domain's name (each domain has
			// its own Public project). A project with no old match keeps an empty old id.
			Domain preDomain = (project.getDomain() == null) ? null : preDomainStore.getDomainByName(project.getDomain().getName());
			Project preProject = (preDomain == null) ? null : preProjectStore.getProjectByName(project.getName(), preDomain.getId());
			// With no old match the id stays empty, so the handler lookups below run with an empty
			// id and the handlers are normally saved as disabled.
			String preProjectId = "";
			if (preProject != null) {
				preProjectId = preProject.getId();
			}
			for (String actionId: actions) {
				boolean isEnabled = false;
				Map<String, Boolean> handlerMap = preRequestStore.isHandlerEnabledForProject(preProjectId, actionId);
				// The old flag is used only when the returned map has an entry keyed by the old
				// id; otherwise the handler is saved as disabled.
				if (handlerMap.containsKey(preProjectId)) {
					isEnabled = handlerMap.get(preProjectId);
				}
				newRequestStore.saveHanlderState("PROJECT", project.getId(), actionId, isEnabled);
			}
			
		}
		
		//migrate default handler setup for clouds
		for (CloudGroup cloudGroup: newCloudGroupStore.getCloudGroups()) {
			
			// Cloud groups are matched across the two databases by host name, because their ids
			// differ.
			CloudGroup preCloudGroup = preCloudGroupStore.getCloudGroupByHostName(cloudGroup.getHostname());
			String preCloudId = preCloudGroup.getId();
			for (String actionId: actions) {
				boolean isEnabled = false;
				Map<String, Boolean> handlerMap = preRequestStore.isHandlerEnabledForCloud(preCloudId, actionId);
				if (handlerMap.containsKey(preCloudId)) {
					isEnabled = handlerMap.get(preCloudId);
				}
				newRequestStore.saveHanlderState("CLOUDGROUP", cloudGroup.getId(), actionId, isEnabled);
			}
			
		}
		
		
		/*
		 * Skip pending, rejected and withdrawn requests; all others are migrated
		 * with their old resource ids mapped to the new ones.
		 */
		for (DefaultRequest request : preRequestStore.getRequests()) {		

			// Only the three listed states are skipped; requests in any other state fall to the
			// default branch and are migrated.
			switch (request.getState()) {

			case PENDING:
			case REJECTED:
			case WITHDRAWN:
				break;

			default:

				// Request and comment ids are cleared so that the new store assigns its own when
				// the request is created.
				request.setId(null);

				for (Comment comment : request.getComments()) {
					comment.setId(null);
				}
				
				// This becomes true only when the old deployment has no cloud id, and such a
				// request is not created.
				boolean isInvaildPendingReq = false;
				
				/*
				 * Replace the old deployment, virtual server and storage ids with
				 * the new ids of the same cloud before migrating.
				 */
				if (request.getRequestParameters() != null) {

					RequestParameters parameters = request.getRequestParameters();
					String paraName = ResourceType.DEPLOYMENT.toString();
					
					String cloudID = null;
					String oldCloudGroupID = null;
					String newCloudGroupID = null;
					String oldDeployID = parameters.getValue(paraName);
					
					if (oldDeployID != null){
						Deployment oldDeployment = preDeploymentStore.getDeploymentByID(oldDeployID);	
						//Skip requests whose old deployment no longer exists
						if (oldDeployment == null) {
							// This break leaves the switch, not the if, so the request is neither
							// counted nor created.
							break;
						}
						requestIds.add(request.getId());
						cloudID = oldDeployment.getCloudId();
						if (cloudID == null){
							isInvaildPendingReq = true;
						} else {
							oldCloudGroupID = oldDeployment.getCloudInfo().getId();	
							// The new group is the one whose host name matches the old
							// deployment's cloud group.
							newCloudGroupID = newCloudGroupStore.getCloudGroupByHostName(oldDeployment.getCloudInfo().getHostname()).getId();
							// The old group id right after "//" in the deployment's cloud id is
							// replaced. For example, with old group 3 and new group 7, "x//3/d"
							// becomes "x//7/d".
							String newCloudID = cloudID.replace("//" + oldDeployment.getCloudInfo().getId(), "//" + newCloudGroupID);
							isInvaildPendingReq = false;
							Deployment deployment = newDeploymentStore.getDeploymentByCloudID(newCloudID);
							// When no new deployment has the rewritten cloud id, the parameter
							// keeps its old deployment id.
							if (deployment != null) {
								String newDeployID = deployment.getId();	
								parameters.addParameter(paraName, newDeployID);
							}
						}
					}
					
					
					paraName = ResourceType.VIRTUAL_SERVER.toString();
					String oldVSID = parameters.getValue(paraName);
					
					VirtualServer oldVS = null;
					// The virtual server is mapped only when a deployment cloud id was found,
					// because that step sets the old and new group ids reused in the rewrite
					// below.
					if (cloudID != null && oldVSID != null){
						oldVS = preDeploymentStore.getVirtualServerByID(oldVSID);	
						String newCloudID = (oldVS == null) ? null : oldVS.getCloudId().replace("//" + oldCloudGroupID, "//" + newCloudGroupID);
						VirtualServer virtualServer = (newCloudID == null) ? null : newDeploymentStore.getVirtualServerByCloudID(newCloudID);
						if (virtualServer != null) {
							String newVSID = virtualServer.getId();	
							parameters.addParameter(paraName, newVSID);
						}
					}
					
					
					paraName = ResourceType.STORAGE.toString();
					String oldStorageID = parameters.getValue(paraName);
					
					// The old storage is located among the old virtual server's storages by id, so
					// no storage is mapped unless that server was found.
					if (cloudID != null && oldVS != null && oldStorageID != null){
						Storage oldStorage = null;
						for (Storage vsStorage: oldVS.getStorages()) {
							if (vsStorage.getId().equals(oldStorageID)) {
								oldStorage = vsStorage;
								break;
							}
						}
						if (oldStorage != null) {						
							Storage storage = newDeploymentStore.getStorageByCloudID(oldStorage.getCloudId().replace("//" + oldCloudGroupID, "//" + newCloudGroupID));
							if (storage != null) {
								String newStorageID = storage.getId();	
								parameters.addParameter(paraName, newStorageID);
							}
						}
					}
					
					// Parameter ids are cleared as well, so the new store assigns fresh ones.
					for(RequestParameters.RequestParameter requestParameter : parameters.asCollection()){
						requestParameter.setId(null);
					}
					
				}
				
				// Requests with no parameters, or no deployment parameter, are still created, with
				// only their ids cleared.
				if(!isInvaildPendingReq){
					newRequestStore.createRequest(request);
				}
							
			}
		}
		
		
		// The logged count is the number of requests that had an existing old deployment, which
		// can differ from the number created.
		Log.getInstance().info(
					Messages.getInstance().getString("migrate.service.database.migration.requestsInfo",
					requestIds.size()));

		
	}

}
