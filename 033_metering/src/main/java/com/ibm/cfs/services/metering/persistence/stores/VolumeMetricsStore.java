/*
 * Volume counterpart of the server store: it saves a record per timestamp, creates a digest for
 * that timestamp's file, and reports success as a boolean.
 */
package com.ibm.cfs.services.metering.persistence.stores;

import java.util.Date;

public interface VolumeMetricsStore {
    public boolean save(Date timeStamp, UDRData udrData);
    
    public boolean createDigestForFile(Date timeStamp);
}
