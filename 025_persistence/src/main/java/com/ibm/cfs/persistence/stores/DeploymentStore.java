package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Stat;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;

import java.util.List;
import java.util.Map;

/**
 * Store for deployments.
 * 
 */
public interface DeploymentStore extends Store {

	/**
	 * Get a deployment by ID.
	 * 
	 * @param id ID of the deployment to fetch
	 * @return the deployment
	 */
	public Deployment getDeploymentByID(String id);

	/**
	 * Get a deployment by virtual server ID.
	 * 
	 * @param id ID of the virtual server whose deployment is fetched
	 * @param loadDefinition whether the deployment definition is loaded
	 * @return the deployment
	 */
	public Deployment getDeploymentByVirtualServerID(String id, boolean loadDefinition);

	/**
	 * Get a deployment by cloud ID. The deployment does not have definition of the associated computes.
	 * 
	 * @param id ID of the deployment to fetch in the cloud
	 * @return the deployment without definition of the associated computes
	 */
	public Deployment getDeploymentWithoutDefinition(String id);
	
	/**
	 * Get a deployment by the original cloud ID. The deployment has the cloud id equal to the input
	 * id or the deployment is copied from resource id that equals to the input id.
	 * @param id
	 * @return
	 */
	public Deployment getDeploymentByOriginalCloudID(String id);
	
	/**
	 * Get a deployment by the cloud ID. 
	 * 
	 * @param id ID of the deployment to fetch in the cloud
	 * @return the deployment without definition of the associated computes
	 */
	public Deployment getDeploymentByCloudID(String id);
	
	
	/**
	 * Get a list of owners for a given deployment list.
	 * It may filter out owners that have different domain id, and domain id of requester
	 * is not default domain
	 * 
	 * @param requester User requester
	 * @return List<User> a list of owners
	 */
	public List<User> getOwnersOfDeployments(User requester);
	
	/**
	 * Get a deployment by cloud ID. 
	 * 
	 * @param id ID of the deployment to fetch in the cloud
	 * @return the deployment
	 */
	public Deployment getDeploymentByCloudID(String id, boolean withDefinition);

	/**
	 * Get a list of all deployments. No attributes (e.g. volatile volumes, interfaces) are returned.
	 * 
	 * @return list of deployments
	 */
	public List<Deployment> getDeployments();
	
	/**
	 * Get a list of all deployments, optionally including attributes. The flag is to support paged scenarios where we
	 * fetch if pages are needed.
	 * 
	 * @return list of deployments
	 */
	public List<Deployment> getDeployments(boolean loadDefinition);
	
	/**
	 * Get a list of all deployments, optionally including definitions and virtual server relations.
	 * The flags are to support paged scenarios where we load them if pages are needed.
	 * 
	 * @return list of deployments
	 */
	public List<Deployment> getDeployments(boolean loadDefinition, boolean loadVirtualServerRelation);
	
	/**
	 * Gets all the deployments. 
	 * The results are filtered by the given pagination.
	 * 
	 * @param pagination
	 * @return
	 */
	public List<Deployment> getDeployments(Pagination pagination);

	/**
	 * Gets the deployments owned by user requester. 
	 * If the user is system user, all of deployments will be returned.
	 * Otherwise, system owned deployments will be removed from the list.
	 * The results are filtered by the given pagination.
	 * 
	 * @param requester User requester
	 * @param pagination Pagination
	 * @return
	 */
	public List<Deployment> getDeployments(User requester, Pagination pagination);
	
	/**
	 * get deployments which have a configured expiration date.
	 * 
	 * @param loadDefinition if true , load the deployment definitions.
	 * 
	 */
	public List<Deployment> getDeploymentsHasExpiratedDate(boolean loadDefinition);

	/**
	 * get multi deployments for one user, ignoring deleted deployment
	 * 
	 * @param userId the user Id
	 * 
	 */
	public List<MultiDeployment> getMultiDeployments(String userId);
	
	/**
	 * Save a deployment. If the ID for the deployment is unknown, it will be generated.
	 * 
	 * @param deployment the deployment to save
	 * @throws DatabaseException if there was a problem saving the deployment
	 */
	public void save(Deployment deployment);
	
	/**
	 * Save a (deleted) expired deployment. If the ID for the deployment is unknown, it will be generated.
	 * 
	 * @param deployment the deployment to save
	 * @return verify result
	 * @throws DatabaseException if there was a problem saving the deployment
	 */
	public boolean saveExpiredDeployment(Deployment deployment);
	
	/**
	 * Triggers a Orchestration instance for the execution
	 * of the deployment.
	 * 
	 * @param deploymentId
	 * @throws DatabaseException
	 */
	public void executeDeployment(String deploymentId);
	
	/**
	 * Merges the properties of the given deployment into the stored one.
	 * 
	 * @param deployment
	 * @throws DatabaseException
	 */
	public void mergeDeploymentProperties(Deployment deployment);
	
	/**
	 * Delete a deployment given its ID
	 * 
	 * @param id ID of the deployment to delete
	 * @throws DatabaseException if there was a problem removing the deployment
	 */
	public void deleteDeployment(String id);
	
	/**
	 * Ban a deployment.
	 * @param id
	 */
	public void banDeployment(String id);
	
	
	/**
	 * This method returns a list of stats keyed up by the provided attribute.
	 * For example, if the attribute is Attribute.STATE, the result will be a list of stats
	 * each of which specifies the number of deployments in a particular state.
	 * 
	 * @param attribute attribute to roll up
	 * @return list of stats reflecting deployments in the datastore
	 */
	public List<Stat> getDeploymentsStats(Deployment.Attribute attribute);
	
	/**
	 * This method returns a list of stats keyed up by the provided attribute 
	 * for a particular user. 
	 * For example, if the attribute is Attribute.STATE, the result will be a list of stats
	 * each of which specifies the number of deployments in a particular state.
	 * 
	 * When attribute is owner, the requester can be null to include all owner.
	 * 
	 * @param requester User requester
	 * @param attribute attribute to roll up
	 * @return list of stats reflecting deployments in the datastore for the particular user.
	 */
	public List<Stat> getDeploymentsStats(User requester, Deployment.Attribute attribute);

	/**
	 * This method returns a list of stats keyed up by the provided attribute 
	 * for a particular user. Filters are added through the provided pagination object.
	 * For example, if the attribute is Attribute.STATE, the result will be a list of stats
	 * each of which specifies the number of deployments in a particular state.
	 * 
	 * When attribute is owner, the requester can be null to include all owner.
	 * 
	 * @param requester User requester
	 * @param attribute attribute to roll up
	 * @param pagination object containing filters
	 * @return list of stats reflecting deployments in the datastore for the particular user.
	 */
	public List<Stat> getDeploymentsStats(User requester, Deployment.Attribute attribute, Pagination pagination);

	/**
	 * Get a backup given an ID
	 * 
	 * @param id ID of the backup to get
	 * @return the backup
	 */
	public Backup getBackupByID(String id);
	
	/**
	 * Get a snapshot given an ID
	 * 
	 * @param id ID of the snapshot to get
	 * @return the snapshot
	 */
	public Snapshot getSnapshotByID(String id);
	
	/**
	 * Get a virtual server given an ID. excluding virtual servers associated to a deleted deployment
	 * 
	 * @param cloudId ID of the virtual server in the cloud
	 * @return the virtual server
	 */
	public VirtualServer getVirtualServerByCloudID(String cloudId);

	/**
	 * Get virtual server by ID. 
	 */
	public VirtualServer getVirtualServerByID(String virtualServerId);
	
	/**
	 * Get a list of virtual server
	 * 
	 * @return a list of virtual servers
	 */
	public List<VirtualServer> getVirtualServers();
	
	/**
	 * update a virtual server. If the virtual server does not exist, one will be created
	 * @return true if successful, false if not
	 */
	public boolean updateVirtualServer(VirtualServer virtualServer);
	
	/**
	 * Get a storage given an ID. exclude storage which belongs to deleted deployment
	 * 
	 * @param cloudId ID of the storage in the cloud
	 * @return the storage
	 */
	public Storage getStorageByCloudID(String cloudId);
	
	/**
	 * update a storage. If the storage does not exist, one will be created
	 * @return true if successful, false if not
	 */
	public boolean updateStorage(Storage storage);
	
	/**
	 * delete a given storage
	 * @param storage
	 * @return
	 */
	public boolean deleteStorage(Storage storage);
	
	/**
	 * delete a given backup
	 * @param backup
	 * @return
	 */
	public boolean deleteBackup(Backup backup) ;
	
	/**
	 * delete a given snapshot
	 * @param snapshot
	 * @return
	 */
	public boolean deleteSnapshot(Snapshot snapshot);
	
	/**
	 * update a backup. If the backup does not exist, one will be created
	 * @return true if successful, false if not
	 */
	public boolean updateBackup(Backup backup);
	
	/**
	 * update a snapshot. If the snapshot does not exist, one will be created
	 * @return true if successful, false if not
	 */
	public boolean updateSnapshot(Snapshot snapshot);
	
	/**
	 * Remove related deployment, virtual server, interface, storage, backup, snapshot 
	 * if the related deployment is a deleted one.
	 * @param cloudId
	 */
	public void removeRelatedCloudArtifacts(String cloudId);
	
	/**
	 * Checks whether or not the user has any deployments that are
	 * currently being deployed or are queued to deploy.
	 * 
	 * @param user
	 * @return
	 */
	public boolean hasDeployingDeployments(User user);
	
	/**
	 * Get a list of deployments for a given cloud id.
	 * 
	 * @param cloudId Cloud Id
	 * @return List<Deployment> list of deployments
	 */
	public List<Deployment> getAllDeploymentsByCloudId(String cloudId);
	
	
	/**
	 * Get a list of deployment attributes for a given collect of attributes.
	 * The results are filtered by the given pagination.
	 * The attributes list can not be empty.
	 * 
	 * @param pagination
	 * @param attributes
	 * @return
	 */
	public List<Map<Deployment.Attribute, Object>> getDeploymentAttributes(Pagination pagination, Deployment.Attribute[] attributes);
	

	
	/**
	 * Gets a list of deployment for the given owner id.
	 * 
	 * @param userId
	 * @return
	 */
	public List<Deployment> getDeploymentsByOwnerID(String userId);

	/**
	 * Get SCE deployments in the Cloud
	 */
	public List<Deployment> getSCEDeploymentsByCloudId(String cloudId, boolean loadDefinition);
}
