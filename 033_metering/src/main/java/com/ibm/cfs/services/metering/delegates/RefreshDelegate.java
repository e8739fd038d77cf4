/*
 * Declares a single no-argument callback that performs a refresh and returns nothing.
 */
package com.ibm.cfs.services.metering.delegates;

public interface RefreshDelegate {
	void refresh();
}
