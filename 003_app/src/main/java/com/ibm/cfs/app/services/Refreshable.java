package com.ibm.cfs.app.services;

/**
 * Represents an object that has caches and can be refreshed
 *
 */
public interface Refreshable {

	/**
	 * Refreshes all the caches managed by this object and produces a message
	 * each time and object is refreshed
	 */
	public abstract void refresh();

}
