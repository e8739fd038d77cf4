/*
 * Describes a UI widget by its module, class name and two admin-only visibility flags.
 */
package com.ibm.cfs.web.widget;

public abstract class AbstractWidget {
    public abstract Module getModule();

    public abstract String getClassName();

    public abstract boolean getAdminOnly();
    
    public abstract boolean getDomainAdminOnly();
    
    /**
     * Matches only when class names and modules are both equal; a null argument gives false.
     */
    public boolean equals(AbstractWidget w) {
        if (w == null)
            return false;
        if (!getClassName().equals(w.getClassName()))
            return false;
        return getModule().equals(w.getModule());
    }
}
