/*
 * Keeps one replicator per client configuration behind a lazily created singleton; every method is
 * synchronized, so lookups, creation and teardown happen one at a time.
 */
package com.ibm.cfs.vmware.client.impl.internal;

import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;

import java.util.HashMap;
import java.util.Map;

public class VMWareReplicatorManager {

    private Map<VMWareAPIClientConfiguration, VMWareReplicator> replciatorMap = new HashMap<VMWareAPIClientConfiguration, VMWareReplicator>();
    private static VMWareReplicatorManager instance = null;

    private VMWareReplicatorManager() {
        // no one can create an instance of this singleton
    }

    public static synchronized VMWareReplicatorManager getInstance() {
        if (instance == null) {
            instance = new VMWareReplicatorManager();
        }

        return instance;
    }

    /**
     * Gets or creates under the lock, so two callers with equal configurations receive the same
     * replicator.
     */
    public synchronized VMWareReplicator getReplicator(VMWareAPIClientConfiguration config) throws VMWareAPIClientException {

        VMWareReplicator replicator = replciatorMap.get(config);
        if (replicator == null) {
            replicator = new VMWareReplicator(config);
            replciatorMap.put(config, replicator);
        }

        return replicator;
    }

    public synchronized void destroyReplicator(VMWareAPIClientConfiguration clientConfig) {
        // Removed before shutdown, so a later getReplicator for this configuration builds a new
        // replicator rather than returning the stopped one.
        VMWareReplicator replicator = replciatorMap.remove(clientConfig);
        if (replicator != null) {
            replicator.shutdown();
        }
    }

}
