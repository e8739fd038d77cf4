package com.ibm.cfs.persistence.factories;

import com.ibm.cfs.persistence.stores.SequenceStore;

/**
 * This interface implements factory pattern for SequenceStore implementation
 *
 */
public interface SequenceStoreFactory {

	/**
	 * Returns a new implementation of SequenceStore for the specific implementation
	 */
	public SequenceStore newSequenceStore();

}
