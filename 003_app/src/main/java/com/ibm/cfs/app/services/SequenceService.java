package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.SequenceException;

/**
 * Returns boxed Long values, from a default sequence or from a named one.
 */
public interface SequenceService {
	

	/**
	 * Retrieves the next number from the sequence table
	 * @return The next number of the sequence
	 * @throws SequenceException
	 */
		public Long nextNumber() throws SequenceException;

	/**
	 * Retrieves the next number from the sequence table
	 * @param name The name of the sequence
	 * @return The next number of the sequence
	 * @throws SequenceException
	 */
	public Long nextNumber(String name) throws SequenceException;

}
