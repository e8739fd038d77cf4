package com.ibm.cfs.app.services;

/**
 * Builds a SequenceService; takes no context.
 */
public interface SequenceServiceFactory {

	/**
	 * Creates a new instance of a Sequence Service
	 * 
	 * @return A new instance of a sequence service 
	 */
		public SequenceService newSequenceService();

}
