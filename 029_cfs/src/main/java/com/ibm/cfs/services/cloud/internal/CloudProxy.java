package com.ibm.cfs.services.cloud.internal;

import com.ibm.cfs.cloud.Cloud;

/**
 * Interface name:CloudProxy.java
 * Interface description :This is the cloud service interface. It provides the function to get the cloud.
 *
 */
public interface CloudProxy {
    /**
     * Get the cloud instance
     * @return the cloud instance
     */
    public Cloud getCloud();

}
