/*
 * Hands out increasing numbers per sequence type from database rows, one row per type, each
 * holding a counter. nextNumber reads the row through getSequence, which creates it with counter 0
 * through saveSequence when it is absent. It then adds one and writes the row back through
 * updateSequence, all under one class-wide lock. Each step opens its own EntityManager from
 * acquire and hands it back through release in a finally block. getAllSequences and save read and
 * add rows as Sequence resources through the two converters.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Sequence;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.SequenceToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToSequenceConverter;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.SequenceEntity;
import com.ibm.cfs.persistence.stores.SequenceStore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * JPA based implementation of SequenceStore. 
 * 
 *
 */
public class SequenceStoreImpl extends AbstractStoreImpl implements SequenceStore {
	/**
	 * Select
	 */
	private static final String SEQUENCE_SELECT = "SELECT a FROM SequenceEntity a ";

	/**
	 * Type used by the no-argument nextNumber, so all callers that give no type share one counter.
	 */
	private static final String GENERAL_TYPE = "general";
	/**
	 * Shared by load for every entity; save builds its own inbound converter on each call.
	 */
	private EntityToSequenceConverter entityToSequenceConverter = new EntityToSequenceConverter();

	/**
	 * Constructor
	 */
	public SequenceStoreImpl() {
		super();
	}

	/**
	 * Constructor
	 * 
	 * @param databaseURL database URL
	 */
	public SequenceStoreImpl(final String databaseURL) {
		super(databaseURL);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.stores.SequenceStore#nextNumber()
	 */
	@Override
	public Long nextNumber() {
		return nextNumber(GENERAL_TYPE);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.stores.SequenceStore#nextNumber(java.lang.String)
	 */
	@Override
	public Long nextNumber(String type) {
		// The lock is on the class, not the instance, so the read, increment and write below run
		// one caller at a time across every SequenceStoreImpl in this class loader; without it two
		// callers could read the same counter and return the same number.
		synchronized (SequenceStoreImpl.class) {
			log.finest("Getting new number...");
			SequenceEntity sequenceEntity = getSequence(type);
			// Example: a stored counter of 4 becomes 5, is written back, and 5 is returned; a
			// newly created row starts at 0, so its first number is 1.
			sequenceEntity.setCounter(sequenceEntity.getCounter()+1L);
			
			// The entity came from a different EntityManager that has already been released, so
			// updateSequence must merge it rather than rely on change tracking.
			updateSequence(sequenceEntity);
			log.finest("get new number: " + sequenceEntity.getCounter());
			return sequenceEntity.getCounter();
		}
	}

	private SequenceEntity getSequence(String type) {
		log.finest("Getting counter...");

		EntityManager conn = null;
		SequenceEntity sequenceEntity = null;
		try {
			conn = acquire();
			// If several rows share a type, only the first one returned is used, and the query has
			// no ordering.
			Query q = conn.createQuery(SEQUENCE_SELECT + " WHERE a.type = :type");
			q.setParameter("type", type);
			List<?> results = q.getResultList();
			if (results != null && results.size() > 0) {
				sequenceEntity = (SequenceEntity)results.get(0);
			}else {
				// A missing type is created on first use rather than reported as an error.
				sequenceEntity = saveSequence(type);
			}
		} catch (Exception e) {
			logError(e);
			// Any failure, including one from saveSequence, is logged and rethrown as whatever
			// getException builds; the finally block still releases the connection.
			throw getException(e);
		} finally {
			release(conn);
		}
		
		log.finest("Counter number is: " + sequenceEntity.getCounter());
		return sequenceEntity;
	}

	private SequenceEntity saveSequence(String type) {
		log.finest("Saving new sequence...");
		SequenceEntity sequenceEntity = new SequenceEntity();
		sequenceEntity.setCounter(0L);
		sequenceEntity.setType(type);

		EntityManager conn = null;
		try {
			conn = acquire();
			conn.getTransaction().begin();
			conn.persist(sequenceEntity);
			conn.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(conn);
		}
		log.finest("Saved new sequence: " + sequenceEntity.getId());
		return sequenceEntity;
	}

	private SequenceEntity updateSequence(SequenceEntity sequenceEntity) {
		log.finest("Updating new sequence...");
		EntityManager conn = null;
		try {
			conn = acquire();
			conn.getTransaction().begin();
			// merge copies the state onto a managed instance that the commit writes; the method
			// returns the argument itself, not the managed copy that merge gives back.
			conn.merge(sequenceEntity);
			conn.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(conn);
		}
		log.finest("Updated new sequence: " + sequenceEntity.getId());
		return sequenceEntity;
	}

	@Override
	public List<Sequence> getAllSequences() {
		log.finest("Retrieving all Sequences...");
		List<Sequence> sequences = new ArrayList<Sequence>();
		EntityManager conn = null;
		try {
			conn = acquire();
			// There is no WHERE clause, so every row of every type is returned; failures here
			// propagate as thrown, without logging or wrapping.
			Query q = conn.createQuery(SEQUENCE_SELECT);
			List<?> results = q.getResultList();
			for (Object object : results) {
				sequences.add(load((SequenceEntity)object));
			}
		} finally {
			release(conn);
		}
		log.finest("Found " + sequences.size() + " Sequences");
		return sequences;
	}

	private Sequence load(SequenceEntity sequenceEntity) {
		// A null entity maps to null instead of being passed to the converter.
		if (sequenceEntity == null) {
			return null;
		}
		return entityToSequenceConverter.convert(sequenceEntity);
	}

	@Override
	public void save(Sequence sequence) {
		log.finest("Creating new sequence...");
		SequenceToEntityConverter toEntityConverter = new SequenceToEntityConverter();
		SequenceEntity sequenceEntity = toEntityConverter.convert(sequence);
		
		EntityManager conn = null;
		try {
			conn = acquire();
			conn.getTransaction().begin();
			conn.persist(sequenceEntity);
			conn.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			e.printStackTrace();
			// Failures are wrapped in a DatabaseException whose message arguments are the error
			// message and the sequence type.
			throw new DatabaseException(
					Messages.getInstance(),
					"exception.database.add.passwordreset",
					new Object[] { e.getMessage(), sequenceEntity.getType() });
		} finally {
			release(conn);
		}
	}



}
