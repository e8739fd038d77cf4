/*
 * Lists expiration policies from a JPA store: getAllExpirationPolicies takes an EntityManager from
 * acquire, runs one JPQL query over every ExpirationPolicyEntity, converts each row through load,
 * and hands the EntityManager back to release in a finally block.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToExpirationPolicyConverter;
import com.ibm.cfs.persistence.jpa.resources.ExpirationPolicyEntity;
import com.ibm.cfs.persistence.stores.ExpirationPolicyStore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * This is the jpa implementation of the expiration policy store
 */
public class ExpirationPolicyStoreImpl extends AbstractStoreImpl implements ExpirationPolicyStore {

	/**
	 * A single converter instance is shared by every load call on this store.
	 */
	private EntityToExpirationPolicyConverter entityToExpirationPolicyConverter = new EntityToExpirationPolicyConverter();

	public ExpirationPolicyStoreImpl() {
	}

	public ExpirationPolicyStoreImpl(String dbPath) {
		super(dbPath);
	}

	@Override
	public ExpirationPolicy saveExpirationPolicy(ExpirationPolicy policy) {
		return null;
	}

	@Override
	public ExpirationPolicy getExpirationPoliciesByOwner(String ownerId, String ownerType) {
		return null;
	}

	@Override
	public void updateExpirationPolicy(ExpirationPolicy policy) {
	}

	@Override
	public List<ExpirationPolicy> getAllExpirationPolicies() {
		log.finest("Retrieving all expiraton polices...");

		List<ExpirationPolicy> policies = new ArrayList<ExpirationPolicy>();

		EntityManager conn = null;
		// Release sits in finally so the EntityManager is returned even when the query or a
		// conversion throws.
		try {
			conn = acquire();
			Query q = conn.createQuery("SELECT ep FROM ExpirationPolicyEntity ep"); 
			
			// The query selects only ExpirationPolicyEntity, so each row can be cast directly; an
			// empty table yields an empty list.
			List<?> results = q.getResultList();
			for (Object r : results) {
				policies.add(load((ExpirationPolicyEntity) r));
			}
		} finally {
			release(conn);
		}

		log.finest("Found " + policies.size() + " expiratoin policies");
		return policies;
	}

	private ExpirationPolicy load(ExpirationPolicyEntity entity) {
		// A null entity maps to null without reaching the converter.
		if (entity == null)
			return null;
		return entityToExpirationPolicyConverter.convert(entity);
	}
}
