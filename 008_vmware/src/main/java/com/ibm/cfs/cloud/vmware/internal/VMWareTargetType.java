/*
 * Defines the three kinds of VMware deployment target. Each constant maps to the client library's
 * target type, and its display text comes from the localized message bundle.
 */
package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.core.resources.DeploymentTargetType;
import com.ibm.cfs.vmware.client.VMWareTarget;

import java.util.Locale;

public enum VMWareTargetType implements DeploymentTargetType {

    HOST,
    RESOURCE_POOL,
    CLUSTER;

    public String typeName() {
        return new StringBuilder("VMware-").append(name()).toString();
    }

    /**
     * Always resolves the message with a null locale, so the bundle's own default locale decides
     * the text.
     */
    @Override
    public String toString() {
        return toLocalizedString(null);
    }

    /*
     *  Key is "VMWareTargetType."+enum.name()
     */
    public String toLocalizedString(Locale locale) {
        String key = new StringBuilder(getClass().getSimpleName()).append(".").append(name()).toString();
        return Messages.getInstance().getString(locale, key);
    }
    
    /**
     * Any value that is not one of these three constants, including null, yields null.
     */
    public static VMWareTarget.TargetType convertToClientType(DeploymentTargetType vmwareCloudTargetType) {
        VMWareTarget.TargetType clientTargetType = null;
        if (CLUSTER == vmwareCloudTargetType) {
            clientTargetType = VMWareTarget.TargetType.CLUSTER;
        } else if (HOST == vmwareCloudTargetType) {
            clientTargetType = VMWareTarget.TargetType.HOST;
        } else if (RESOURCE_POOL == vmwareCloudTargetType) {
            clientTargetType = VMWareTarget.TargetType.RESOURCE_POOL;
        }
        return clientTargetType;
    }
}
