/*
 * Contract for saving a record under a timestamp and creating that timestamp's file digest, each
 * reporting success as a boolean.
 */
package com.ibm.cfs.services.metering.persistence.stores;

import java.util.Date;

public interface VirtualServerMetricsStore {

    public boolean save(Date timeStamp, UDRData udrData);

    public boolean createDigestForFile(Date timeStamp);
}
