package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeployPropertyInitiator;
import com.ibm.cfs.cloud.vmc.processors.steps.VMCConstants;
import com.ibm.cfs.core.resources.Deployable;

/**
 * The multi-disk property initiator of KVM images: the pools always come from "storagepools".
 */
public class KVMMultiDiskDeployPropertyInitiator extends MultiDiskDeployPropertyInitiator {

    @Override
    protected String getPoolTableName(Deployable deployable) {
        return VMCConstants.KVM_STORAGEPOOLS;
    }
}
