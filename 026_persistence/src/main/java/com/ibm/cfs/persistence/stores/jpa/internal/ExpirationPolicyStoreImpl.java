/*
 * Stores and reads expiration policies through JPA, converting between the core ExpirationPolicy
 * resource and ExpirationPolicyEntity in both directions with two converters held per instance.
 * Each method acquires an EntityManager from the base class and releases it in a finally block, so
 * the connection is returned on success and on failure. Writes run in their own transaction, and
 * their failures are logged and rethrown as DatabaseException. Reads let exceptions pass through
 * unchanged.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.ExpirationPolicyToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToExpirationPolicyConverter;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.ExpirationPolicyEntity;
import com.ibm.cfs.persistence.stores.ExpirationPolicyStore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

public class ExpirationPolicyStoreImpl extends AbstractStoreImpl implements
		ExpirationPolicyStore {

	private EntityToExpirationPolicyConverter entityToExpirationPolicyConverter = new EntityToExpirationPolicyConverter();
	private ExpirationPolicyToEntityConverter expirationPolicyToEntityConverter = new ExpirationPolicyToEntityConverter();
	
	public ExpirationPolicyStoreImpl() {
	}

	public ExpirationPolicyStoreImpl(String dbPath) {
		super(dbPath);
	}

	public List<ExpirationPolicy> getAllExpirationPolicies() {
		log.finest("Retrieving all expiraton polices...");
		List<ExpirationPolicy> policies = new ArrayList<ExpirationPolicy>();
		EntityManager conn = null;
		try {
			// open the database
			conn = acquire();
			Query q = conn.createQuery("SELECT ep FROM ExpirationPolicyEntity ep");
			List<?> results = q.getResultList();
			// The JPQL query has no ORDER BY, so the list follows whatever order the database
			// returns.
			for (Object object : results) {
				policies.add(load((ExpirationPolicyEntity) object));
			}
		} finally {
			release(conn);
		}
		log.finest("Found " + policies.size() + " expiratoin policies");
		return policies;
	}

	/**
	 * Maps a null entity to null so callers can pass a missing lookup result straight through.
	 */
	private ExpirationPolicy load(ExpirationPolicyEntity entity) {
		if (entity == null) {
			return null;
		} else {
			return entityToExpirationPolicyConverter.convert(entity);
		}
	}

	/**
	 * The caller's own instance is returned. After commit it is passed with the persisted entity
	 * to the two-argument convert, so the result reflects the stored entity.
	 */
	public ExpirationPolicy saveExpirationPolicy(ExpirationPolicy policy) {
		log.finest("Creating a new expiration policy...");
		// Conversion runs before the try, so an exception thrown here escapes without being
		// wrapped in DatabaseException.
		ExpirationPolicyEntity entity = expirationPolicyToEntityConverter.convert(policy);
		EntityManager connection = null;
		try {
			connection = acquire();
			EntityTransaction tx = connection.getTransaction();
			tx.begin();
			connection.persist(entity);
			tx.commit();
			entityToExpirationPolicyConverter.convert(entity, policy);
			return policy;
		} catch (Exception e) {
			logError(e);			
			throw new DatabaseException(Messages.getInstance(), "exception.database.save.expiration.policy",new Object[] {e.getMessage()}); 
		} finally {
			release(connection);
		}
	}

	public void updateExpirationPolicy(ExpirationPolicy policy) {
		ExpirationPolicyEntity entity = expirationPolicyToEntityConverter.convert(policy);
		EntityManager connection = null;
		try {
			connection = acquire();
			EntityTransaction tx = connection.getTransaction();
			tx.begin();
			// merge inserts or updates depending on the entity's identity. The caller's policy is
			// not refreshed afterwards, unlike in saveExpirationPolicy.
			connection.merge(entity);
			tx.commit();
		} catch (Exception e) {
			logError(e);			
			throw new DatabaseException(Messages.getInstance(), "exception.database.update.expiration.policy",new Object[] {e.getMessage()}); 
		} finally {
			release(connection);
		}		
	}
	
	public ExpirationPolicy getExpirationPoliciesByOwner(String ownerId, String ownerType) {
		log.finest("Retrieving the expiration policy by owner id: "+ownerId+" owner type: "+ownerType);
		ExpirationPolicy policy = null;
		EntityManager conn = null;
		try {
			// open the database
			conn = acquire();
			Query q = conn.createQuery("SELECT ep FROM ExpirationPolicyEntity ep where ep.ownerId = :ownerId and ep.ownerType=:ownerType");
			q.setParameter("ownerId",ownerId);
			q.setParameter("ownerType",ownerType);
			List<?> results = q.getResultList();
			// When several policies share the owner id and type, only the first row is used. With
			// no ORDER BY, which row that is depends on the database. No match leaves the result
			// null.
			if (results!=null && !results.isEmpty()) {
				ExpirationPolicyEntity entity = (ExpirationPolicyEntity) results.get(0);
				policy = load(entity);
			}
		} finally {
			release(conn);
		}
		return policy;		
	}

}
