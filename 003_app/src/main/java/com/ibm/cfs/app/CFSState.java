/*
 * Each server state localizes itself: toString() and toLocalizedString() build a message key from
 * the enum's simple name and constant name.
 */
package com.ibm.cfs.app;

import com.ibm.cfs.app.impl.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;

import java.util.Locale;

/**
 * Various states of the CFS server
 *
 */
public enum CFSState implements Localizable {

    STOPPING, OFF, STARTING, ON;

    @Override
    public String toString() {
        return toLocalizedString(null);
    }

    @Override
    public String toLocalizedString(Locale locale) {
        // The key is "<enum simple name>.<constant>", for example "CFSState.ON" for ON.
        String key = new StringBuilder(getClass().getSimpleName()).append(".").append(name()).toString();
        return Messages.getInstance().getString(locale, key);
    }

}
