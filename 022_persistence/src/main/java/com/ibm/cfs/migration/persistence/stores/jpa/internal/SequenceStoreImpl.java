/*
 * Hands out increasing numbers per named type, each type backed by one SequenceEntity row holding
 * a counter. nextNumber looks up the row for the type, creating one at counter 0 if none exists,
 * increments the counter in memory, merges it back and returns the new value, all under a static
 * lock. Each read, persist and merge acquires its own EntityManager and releases it in finally.
 * getAllSequences converts every row to a Sequence through the shared converter.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Sequence;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToSequenceConverter;
import com.ibm.cfs.persistence.jpa.resources.SequenceEntity;
import com.ibm.cfs.persistence.stores.SequenceStore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class SequenceStoreImpl extends AbstractStoreImpl implements SequenceStore{
    /**
     * Base JPQL; getSequence appends a type filter, while getAllSequences uses it unfiltered.
     */
    private static final String SEQUENCE_SELECT =
        "SELECT a FROM SequenceEntity a ";
    /**
     * Type used by the no-argument nextNumber.
     */
    private static final String GENERAL_TYPE="general";
    /**
     * Static, so every instance in this JVM shares it; the read, increment and write in nextNumber
     * cannot interleave between threads here.
     */
    private static final Object SEQUENCE_LOCK = new Object();
    private EntityToSequenceConverter entityToSequenceConverter = new EntityToSequenceConverter();
    
    public SequenceStoreImpl() {
    }

    public SequenceStoreImpl(String databasePath) {
        super(databasePath);
    }
    
    public Long nextNumber(){
        return nextNumber(GENERAL_TYPE);
    }
    
    /**
     * Example: the first call for type "x" finds no row, saveSequence stores counter 0, the
     * increment makes it 1 and 1 is returned; the next call reads 1 and returns 2.
     */
    public Long nextNumber(String type) {
        log.finest("Getting new number...");
        synchronized (SEQUENCE_LOCK) {
            SequenceEntity entity = getSequence(type);
            entity.setCounter(entity.getCounter()+1L);
            // The increment exists only on the in-memory entity until this merge commits it.
            updateSequence(entity);
            log.finest("get new number: "+entity.getCounter());
            // Returns the in-memory counter just written, not a value reread from the database.
            return entity.getCounter();
        }
    }
    
    private SequenceEntity getSequence(String type) {
        log.finest("Getting counter...");
        EntityManager conn = null;
        SequenceEntity sequenceEntity=null;
        try {
            conn = acquire();
            Query q = conn.createQuery(SEQUENCE_SELECT+
                                               " WHERE a.type = :type");
            q.setParameter("type", type);
            List<?> results = q.getResultList();
            // With several rows for one type, the first in provider order is used.
            if(results!=null && results.size()>0){
                sequenceEntity = (SequenceEntity)results.get(0);
            }else {
                // saveSequence acquires its own manager while this one is still held; its
                // exceptions pass through this catch and getException a second time.
                sequenceEntity = saveSequence(type);
            }
        } catch (Exception e) {
            logError(e);     
            throw getException(e);
        } finally {
            release(conn);
        }
        log.finest("Counter number is: "+sequenceEntity.getCounter());
        return sequenceEntity;
    }
    
    private SequenceEntity saveSequence(String type){
        log.finest("Saving new sequence...");
        SequenceEntity entity = new SequenceEntity();
        // Starting at 0 makes the first nextNumber for a new type return 1.
        entity.setCounter(0L);
        entity.setType(type);
        EntityManager conn = null;
        try {
            conn = acquire();
            conn.getTransaction().begin();
            conn.persist(entity);
            conn.getTransaction().commit();
        } catch (Exception e) {
            logError(e);     
            throw getException(e);
        } finally {
            release(conn);
        }
        log.finest("Saved new sequence: "+entity.getId());
        return entity;
    }
    
    private SequenceEntity updateSequence(SequenceEntity entity){
        log.finest("Updating new sequence...");
        EntityManager conn = null;
        try {
            conn = acquire();
            conn.getTransaction().begin();
            // merge copies this entity's state into the persistent row; the managed copy it
            // returns is discarded and the argument is returned.
            conn.merge(entity);
            conn.getTransaction().commit();
        } catch (Exception e) {
            logError(e);     
            throw getException(e);
        } finally {
            release(conn);
        }
        log.finest("Updated new sequence: "+entity.getId());
        return entity;
    }
    
    public void save(Sequence sequence) {
    }
    /**
     * No catch block, so query or conversion failures propagate unchanged after the manager is
     * released.
     */
    public List<Sequence> getAllSequences() {
        log.finest("Retrieving all Sequences...");
        List<Sequence> sequences = new ArrayList<Sequence>();
        EntityManager conn = null;
        try {
            conn = acquire();
            Query q = conn.createQuery(SEQUENCE_SELECT);
            List<?> results = q.getResultList();
            for (Object object: results) {
                SequenceEntity entity = (SequenceEntity)object;
                sequences.add(load(entity));
            }
        } finally {
            release(conn);
        }
        log.finest("Found "+sequences.size()+" Sequences");
        return sequences;
    }
    private Sequence load(SequenceEntity entity) {
        // A null entity yields a null Sequence instead of reaching the converter.
        if (entity==null) return null;

        return entityToSequenceConverter.convert(entity);
    }

}
