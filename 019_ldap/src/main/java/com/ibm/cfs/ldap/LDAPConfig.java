package com.ibm.cfs.ldap;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Simple array implementation to store and further manipulate the bind steps.
 */
public class LDAPConfig extends ArrayList<LDAPBindStep> implements Cloneable {

    private static final long serialVersionUID = 1L;

    @Override
    public LDAPConfig clone() {
        LDAPConfig newConfig = new LDAPConfig();
        for (ListIterator<LDAPBindStep> steps = listIterator(); steps.hasNext();) {
            newConfig.add(steps.next().clone());
        }
        return newConfig;
    }

    /**
     * Returns the LDAP properties as defined by the steps.
     * @return LDAPProperties
     */
    public LdapAuthenticationProperties getProperties() {

        LdapAuthenticationProperties configFile = null;
        for (ListIterator<LDAPBindStep> steps = listIterator(); steps.hasNext();) {
            LDAPBindStep step = steps.next();
            configFile = step.getLdapPropertiesInstance();
            if (configFile.getPropertiesSet()) {
                break;
            }
        }
        return configFile;

    }

}
