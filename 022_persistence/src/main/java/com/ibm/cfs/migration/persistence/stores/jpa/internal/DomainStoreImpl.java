package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToDomainConverter;
import com.ibm.cfs.migration.persistence.jpa.derby.Database;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.DomainEntity;
import com.ibm.cfs.persistence.stores.DomainStore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class DomainStoreImpl extends AbstractStoreImpl implements DomainStore {
    private EntityToDomainConverter entityToDomainConverter;

    /**
     * Database path constructor.
     * 
     * @param databasePath database path.
     */
    public DomainStoreImpl(String databasePath) {
        super(databasePath);
        entityToDomainConverter = new EntityToDomainConverter();
    }
    
    /**
     * Parameterless public constructor.
     */
    public DomainStoreImpl(){
        super();
        entityToDomainConverter = new EntityToDomainConverter();
    }
    
	/**
    * Converts a domain entity into a domain object.
    * 
    * @param domainEntity domain entity; and optional parameter specifying whether to load lazily loaded 
    * data structures.
    */
    private Domain convertToPojo(DomainEntity domainEntity, boolean enrich){
	// Test enrichment...
	if (enrich) // Use full conversion logic; the one which triggers all lazily loaded collections, etc. to load...
	    return entityToDomainConverter.convert(domainEntity);
	
	// Otherwise, te minimalistic version of conversion logic...
	return (new EntityToDomainConverter(enrich)).convert(domainEntity);
    }
    
    /**
     * {@inheritDoc}
     */
    public String toString(){
	return Messages.getInstance().getString("domain.store.on") + Database.getDescription();
    }
    
    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public List<Domain> getDomains() {
	// Log progress...
	log.finest("Retrieving all domains...");
	
	// For result list.
	List<Domain> result = new ArrayList<Domain>();
	
	// Begin resolution...
	EntityManager em = null;
	try {
	    // Connect and retrieve all domains.
	    em = acquire();
	    
	    // Get all domain entity instances..
	    List<DomainEntity> rows = em.createQuery("SELECT p FROM DomainEntity p").getResultList();
	    
	    // Convert each...
	    // - and add element to list...
	    for (DomainEntity row : rows)
		result.add(convertToPojo(row, true));
	} finally {
	    // Close connection; same as release..
	    release(em);
	}
	
	// Log progress...
	log.finest("Found " + result.size() + " known domain" + (result.size() == 1 ? "." : "s."));
	
	return result;
    }

    /**
     * {@inheritDoc}
     */
    public Domain getDomainByName(String domainName) {
	// Log progress...
	log.finest("Retrieving a domain via domain name...");
	
	// Start query
	EntityManager em = null;
	try {
	    em = acquire();
	    Query qry = em.createQuery("SELECT p FROM DomainEntity p WHERE p.name = :domainName");
	    qry.setParameter("domainName", domainName);
	    return convertToPojo((DomainEntity) qry.getSingleResult(), true);
	} catch (NoResultException e) {
	    log.finest("Doman named ["+domainName+"] does not exist.");
	    // and return null.
	    return null;
	} catch (Exception e) {
	    logError(e);
	    throw getException(e);
	} finally {
	    release(em);
	}
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public List<Domain> getDomainsByStatus(boolean enabled) {
	// Log progress...
	log.finest("Retrieving all domains when its status is ..." + enabled);
	
	// For result list.
	List<Domain> result = new ArrayList<Domain>();
	EntityManager em = null;
	try {
	    em = acquire();
	    Query qry = em.createQuery("SELECT d from DomainEntity d WHERE d.enabled = :enabled ");
	    qry.setParameter("enabled", Boolean.valueOf(enabled));
	    List<DomainEntity> rows = qry.getResultList();
	    for (DomainEntity row : rows)
		result.add(convertToPojo(row, true));
	} catch (Exception e) {
	    logError(e);
	    throw getException(e);
	} finally {
	    // Close connection.
	    release(em);
	}
	
	// Log progress...
	log.finest("Found " + result.size() + " domain" + (result.size() == 1 ? "." : "s."));
	
	return result;
    }

    /**
     * {@inheritDoc}
     */
    public Domain getDomain(String domainId) {
	// Log retrieval...
	log.finest("Retrieving domain [" + domainId + "]...");
	
	// Log and return null if id is null.
	if (null == domainId){
	    log.finest("Domain ["+domainId+"] does not exist.");
	    return null;
	}
	
	EntityManager em = null;
	try {
	    // Connect to the database..
	    em = acquire();
	    // Lookup the domain within the database...
	    DomainEntity domain = em.find(DomainEntity.class, domainId);
	    // Evaluate...
	    if (null == domain){
		// Log and return null.
		log.finest("Domian ["+domainId+"] does not exist.");
		return null;
	    }
	    
	    // Otherwise, log and return result...
	    log.finest("Found Domain [" + domainId + "]");
	    // pull ...
	    return convertToPojo(domain, true);
	} catch (Exception e) {
	    // Log error message.
	    logError(e);
	    // Throw diagnostical exception.
	    throw getException(e);
	} finally {
	
	    release(em);
	}
    }

    /**
     * {@inheritDoc}
     */
    public boolean createDomain(Domain domain) {
	return true;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean updateDomain(Domain domain){
	// Log progress...
	log.finest("Updating domain [" + domain.getId() + "]...");
	
	EntityManager em = null;
	try {
	    // Connect...
	    em = acquire();
	    
	    // Locate and confirm entity, if located...
	    DomainEntity managedDomain = em.find(DomainEntity.class, domain.getId());
	    if (null == managedDomain){
		log.finest("Domain ["+domain.getId()+"] does not exist.");
		return false;
	    }
	    
	    // Otherwise, update entity..
	    // - begin transaction...
	    em.getTransaction().begin();
	    
	    	// Partial-update...
		    if (domain.getName() != null) managedDomain.setName(domain.getName());
		    managedDomain.setEnabled(domain.isEnabled());
		    managedDomain.setCloudId(domain.getCloudID());
		    // Check description, if not null...
		    if (domain.getDescription() != null) managedDomain.setDescription(domain.getDescription());
	    // Partial update and persist.
	    em.getTransaction().commit();	
	} catch (Exception e) {
	    logError(e);
	    throw getException(e);
	} finally {
	    release(em);
	}

	// Log progress...
	log.finest("domain[" + domain.getId() + "] updated.");
	return true;
    }

    /**
     * {@inheritDoc}
     */
    public boolean deleteDomain(String domainId){
	// Log progress...
	log.finest("Deleting domain [" + domainId + "]...");
		
	EntityManager em = null;
	try {
	    // Connect...
	    em = acquire();
	
	    // Confirm...
	    DomainEntity domain = em.find(DomainEntity.class, domainId);
	    if (null == domain)
	    	return false;
	    // Otherwise, delete, close and return.
	    em.getTransaction().begin();
	    em.remove(domain);	
	    em.getTransaction().commit();
	} catch (Exception e){
	    logError(e);
	    throw getException(e);
	} finally {
	    // Close connection.
	    release(em);
	}
	// Log progress..
	log.finest("Deleted domain [" + domainId + "]");
	
	return true;
    }

    /**
     * {@inheritDoc}
     */
    public Domain getDefaultDomain(){
	// Log progress...
	log.finest("Retrieving a domain via domain name...");
	
	// Start query
	EntityManager em = null;
	try {
	    em = acquire();
	    Query qry = em.createQuery("SELECT p FROM DomainEntity p WHERE p.defaultDomain = true");
	    return convertToPojo((DomainEntity) qry.getSingleResult(), true);
	} catch (NoResultException e) {
	    log.finest("Default domain does not exist.");
	    // and return null.
	    return null;
	} catch (Exception e) {
	    logError(e);
	    throw getException(e);
	} finally {
	    release(em);
	}
    }
    
    /**
     * {@inheritDoc}
     */
    public Domain getDomainByCloudId(String cloudId){
	// Log progress...
	log.finest("Retrieving a domain via cloud ID...");
	
	// Start query
	EntityManager em = null;
	try {
	    em = acquire();
	    Query qry = em.createQuery("SELECT p FROM DomainEntity p WHERE p.cloudId = :cloudId");
	    qry.setParameter("cloudId", cloudId);
	    return convertToPojo((DomainEntity) qry.getSingleResult(), true);
	} catch (NoResultException e) {
	    log.finest("Default domain does not exist.");
	    // and return null.
	    return null;
	} catch (Exception e) {
	    logError(e);
	    throw getException(e);
	} finally {
	    release(em);
	}
    }
}
