package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToCloudGroupConverter;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.CloudGroupStore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class CloudGroupStoreImpl extends AbstractStoreImpl implements CloudGroupStore {

    private EntityToCloudGroupConverter entityToCloudGroupConverter;
    
    /**
     * Parameterless public constructor.
     */
    public CloudGroupStoreImpl(){
	super();
	entityToCloudGroupConverter = new EntityToCloudGroupConverter();
    }
    
    /**
     * Database path based public constructor.
     * 
     * @param databasePath database path.
     */
    public CloudGroupStoreImpl(String databasePath) {
	super(databasePath);
	entityToCloudGroupConverter = new EntityToCloudGroupConverter();
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public List<CloudGroup> getCloudGroups() {
	// Log retrieval...
	log.finest("Retrieving cloud groups...");
	
	// Create the list of cloud groups...
	List<CloudGroup> cloudGroups = new ArrayList<CloudGroup>();
	
	// Ensure that at all times...
	EntityManager em = null;
	try {
	    // Get around the barrel and begin.
	    em = acquire();

	    // Create the query...
	    Query query = em.createQuery("SELECT cg FROM CloudGroupEntity cg");
	    
	    // Execute the query...
	    // - and get the result as list
	    List<CloudGroupEntity> rows = query.getResultList();
	    
	    // Check and load lazily initialized data...
	    for(Object row : rows)
		cloudGroups.add(load((CloudGroupEntity) row));
	} finally {
	    // Close the connection.
	    release(em);
	}
	
	// Log retrieval...
	log.finest("Found " + cloudGroups.size() + " cloud group" + (cloudGroups.size() == 1 ? "." : "s."));
	
	return cloudGroups;
    }    
 
    /**
     * {@inheritDoc}
     */
    public CloudGroup getCloudGroup(String cloudGroupName) {
        // Log retrieval...
        log.finest("Retrieving cloudGroup [" + cloudGroupName + "]...");
	
	// Log and return null if id is null.
	if (null == cloudGroupName){
	    log.finest("CloudGroup [" + cloudGroupName + "] does not exist.");
	    return null;
	}
	
	EntityManager em = null;
	try {
	    em = acquire();
	    // Retrieve...
	    CloudGroupEntity cloudGroup = em.find(CloudGroupEntity.class, cloudGroupName);
	    if (null == cloudGroup){
		log.finest("CloudGroup [" + cloudGroupName + "] does not exist.");
		return null;
	    }
	    // Otherwise log & return the result.
	    log.finest("Found cloud group [" + cloudGroupName + "]");
	    // Enrich (with lazily loaded data structures).
	    return load(cloudGroup);
	} catch (Exception e){
	    logError(e); 
	    throw new DatabaseException(Messages.getInstance(), "exception.database.get.user", new Object[]{e.getMessage(), cloudGroupName});
	} finally {
	    release(em);
	}	
    }
    
	/**
	 * Returns the specified cloud password as is.
	 * 
	 * @param cloudPassword cloud password.
	 * 
	 * @return the unchanged cloud password.
	 */
	private String maskPassword(String cloudPassword){
		// In this migration implementation the password is passed through unchanged.
		return cloudPassword;
	}

    /**
     * {@inheritDoc}
     */
    public String addCloudGroup(CloudGroup cloudGroup) {
	return null;
    }

    /**
     * {@inheritDoc}
     */
    public boolean updateCloudGroup(CloudGroup cloudGroup) {

	// Account for null values...
	if (null == cloudGroup)
	    return false;
	
	// Log progress...
	log.finest("Updating cloud group: " + cloudGroup.getCloudGroupName());	

	EntityManager em = null;
	try {
	    // Locate...
	    em = acquire();
	    CloudGroupEntity managedCloudGroup = em.find(CloudGroupEntity.class, cloudGroup.getId());
	    
	    // Lookup (fail) and return.
	    if (null == managedCloudGroup){
		log.fine("CloudGroup '" + cloudGroup.getId() + "' does not exist.");
		return false;
	    }
	
	    // Update...
	    em.getTransaction().begin();
	    
	    // Updateable details.
	    if (cloudGroup.getCloudGroupName() != null) managedCloudGroup.setCloudGroupName(cloudGroup.getCloudGroupName());
	    if (cloudGroup.getCloudGroupDescription() != null) managedCloudGroup.setCloudGroupDescription(cloudGroup.getCloudGroupDescription());
	    if (cloudGroup.getHostname() != null) managedCloudGroup.setHostname(cloudGroup.getHostname());
	    if (cloudGroup.getUsername() != null) managedCloudGroup.setUsername(cloudGroup.getUsername());
	    if (cloudGroup.getPassword() != null) managedCloudGroup.setPassword(maskPassword(cloudGroup.getPassword()));
	    if (cloudGroup.getTimeout() != null) managedCloudGroup.setTimeout(cloudGroup.getTimeout());
	    if (cloudGroup.getVersion() != null) managedCloudGroup.setVersion(cloudGroup.getVersion());
	    // The cloud port is always overwritten.
	    managedCloudGroup.setCloudPort(cloudGroup.getCloudPort());
	    if (cloudGroup.getJmsPort() != null) managedCloudGroup.setJmsPort(cloudGroup.getJmsPort());
	    if (cloudGroup.isJmsSslEnable() != null) managedCloudGroup.setJmsSSLEnable(cloudGroup.isJmsSslEnable());
	    if (cloudGroup.getDeploymentSyncDone() != null) managedCloudGroup.setDeploymentSyncDone(cloudGroup.getDeploymentSyncDone());
	    if (cloudGroup.getApplianceSyncDone() != null) managedCloudGroup.setApplianceSyncDone(cloudGroup.getApplianceSyncDone());
	 
	    // Partial update and persist.
	    em.getTransaction().commit();

	    return true;	
	} catch (Exception e) {
	    logError(e);
	    throw getException(e);
	} finally  {
	    release(em);
	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean deleteCloudGroup(String cloudId){
	// Log progress...
	log.finest("Deleting cloud group [" + cloudId + "]...");
	
	EntityManager em = null;
	try {
	    // Locate...
	    em = acquire();
	    // Try to delete from expiration related to cloudgroup to delete
	    em.getTransaction().begin();
	    Query deletepolicy = em.createQuery("Delete FROM ExpirationPolicyEntity a WHERE a.ownerId = :ownerId and a.ownerType = :ownerType");
	    deletepolicy.setParameter("ownerId",cloudId);
	    deletepolicy.setParameter("ownerType","cloudGroup");
	    int policyDeleted = deletepolicy.executeUpdate();
	    log.finest("Deleting " + policyDeleted+ " expiration policy");
	    CloudGroupEntity cloudGroupEntity = em.find(CloudGroupEntity.class, cloudId);  
	    if (null == cloudGroupEntity) return false;
	    // Delete and commit.
	    em.remove(cloudGroupEntity);
	    em.getTransaction().commit();	
	    entityToCloudGroupConverter.invalidate(cloudGroupEntity);
	} catch (Exception e) {
	    logError(e);
	    throw getException(e);
	} finally {
	    release(em);
	}

	// Log progress...
	log.finest("Deleted cloud group [" + cloudId + "]");
	
	return true;
    }

    /**
     * Encapsulates further from the converter logic and complete entity to pojo conversion.
     *  
     * @param cloudGroupEntity cloud group entity that may comprise lazily initialized data structures. 
     */
    private CloudGroup load(CloudGroupEntity cloudGroupEntity){
	if (null == cloudGroupEntity)
	    return null;
	// Pass the password through maskPassword...
	cloudGroupEntity.setPassword(maskPassword(cloudGroupEntity.getPassword()));
	
	// Enrich...
	return entityToCloudGroupConverter.convert(cloudGroupEntity);
    }

    /**
     * {@inheritDoc}
     */
    public CloudGroup getCloudGroupByHostName(String hostName) {
	EntityManager em = null;
	try {
	    em = acquire();
	    
	    // Create query...
	    Query query = em.createQuery("SELECT c FROM CloudGroupEntity c WHERE c.hostname = :hostname");
	    query.setParameter("hostname",hostName);
	    
	    // Get single result and convert...
	    CloudGroupEntity cloudGroupEntity = (CloudGroupEntity) query.getSingleResult();
	    
	    // Enrich...
	    return load(cloudGroupEntity);
	} catch (NoResultException e){
	    log.finest("CloudGroup named [" + hostName + "] does not exist.");
	    
	    // ...otherwise, return null.
	    return null;
	} catch (Exception exc) {
	    // Log error message.
	    logError(exc);

	    // ...throw diagnostical exception.
	    throw getException(exc);
	} finally {
	    release(em);
	}
    }
}
