package com.ibm.cfs.services.cloud.delegates;

/**
 * Interface that implements refresh behaviour for a specific resource
 *
 */
public interface RefreshDelegate {

    /**
     * Execute a refresh
     */
    public void refresh();

}
