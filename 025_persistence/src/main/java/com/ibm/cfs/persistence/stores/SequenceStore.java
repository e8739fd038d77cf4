package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.Sequence;

import java.util.List;

/**
 * Sequence store for dealing with persistent sequences.
 *
 */
public interface SequenceStore extends Store {
	
	/**
	 * Gets the next number in the primary sequence.
	 * 
	 * @return the next number in the primary sequence.
	 * @throws DatabaseException if problem occurs while getting next sequence number.
	 */
	public Long nextNumber();

	/**
	 * Gets the next number in the given sequence.
	 * 
	 * @param name name of the sequence, which may be anything
	 * @return the next number in the given sequence.
	 * @throws DatabaseException if problem occurs while getting next sequence number.
	 */
	public Long nextNumber(String name);
	
	/**
	 * Returns a list of all the sequences in the persistent storage.
	 * 
	 * @return list of all the sequences in the persistent storage.
	 * @throws DatabaseException if problem occurs while getting the sequences.
	 */
	public List<Sequence> getAllSequences();
	
	/**
	 * Saves the sequence to the persistent store.
	 * 
	 * @param sequence sequence to persist.
	 * @throws DatabaseException if problem occurs while saving sequence to the persistent storage.
	 */
	public void save(Sequence sequence);

	
}
