/*
 * Lists three deployment target kinds. Each kind gives a fixed-prefixed type name and a display
 * string looked up in localized messages by its constant name.
 */
package com.ibm.cfs.cloud.vmc;

import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentTargetType;

import java.util.Locale;

/**
 * Different types of targets to deploy images to within VMControl.
 */
public enum VMControlTargetType implements DeploymentTargetType {
    HOST,
    SYSTEM_POOL,
    VIRTUAL_SERVER;

    public String typeName() {
        // For example, HOST yields the fixed prefix followed by "-HOST".
        return "VMControl-" + name(); //$NON-NLS-1$
    }
    
    @Override
    public String toString() {
        // Passes a null locale, which leaves the choice of locale to Messages.
        return toLocalizedString(null);
    }

    public String toLocalizedString(final Locale locale) {
        // The key is the simple class name, a dot and the constant name, so each constant needs
        // its own message entry.
        final String key = this.getClass().getSimpleName() + "." + name(); //$NON-NLS-1$
        return Messages.getInstance().getString(locale, key);
    }
}
