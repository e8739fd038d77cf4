/*
 * Serves keypair requests by handing each one to the Cloud given at construction, except the
 * listing by cloud id, which goes to the CloudManager. Return values and any exceptions pass back
 * unchanged, and the class keeps no state beyond these two references.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.services.KeypairServices;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.services.base.AbstractServices;

import java.util.List;

public class KeypairServicesImpl extends AbstractServices implements KeypairServices {
    private Cloud cloud;
    
    private CloudManager cloudManager;

    public KeypairServicesImpl(CFSContext context, Cloud cloud, CloudManager cloudManager) {
        super(context);
        this.cloud = cloud;
        this.cloudManager = cloudManager;
    }

    @Override
    public List<Keypair> getKeypairs() {
        return cloud.getKeypairs();
    }

    @Override
    public Keypair createKeypair(Keypair keypair) {
        return cloud.createKeypair(keypair);
    }

    @Override
    public Keypair getKeypair(String id) {
        return cloud.getKeypair(id);
    }

    @Override
    public void deleteKeypair(String id) {
        cloud.deleteKeypair(id);
    }

    @Override
    public List<Keypair> getKeypairsByCloudId(String cloudId) {
        // Uses the manager rather than the single cloud field, so the list comes from whichever
        // cloud the id names.
        return cloudManager.getCloudKeypairs(cloudId);
    }
}
