/*
 * A pod widget identified by a required id, with a module, class name, a closed flag, an
 * admin-only flag and a refresh interval. The shorter constructors chain into the five-argument
 * one, which rejects a null module, className or id and fills in defaults. Pods count as equal
 * when their ids match.
 */
package com.ibm.cfs.web.widget;

public class Pod extends AbstractWidget {

    protected Object semaphore = new Object();
    protected String id;
    protected String className;
    protected boolean adminOnly = false;
    protected boolean domainAdminOnly = false;
    protected boolean closed = false;
    protected Module module;
    protected int refreshInterval;

    public Pod(Module module, String className, String id) throws InstantiationException {
        this(module, className, id, false);
    }

    public Pod(Module module, String className, String id, boolean closed) throws InstantiationException {
        this(module, className, id, closed, false);
    }

    public Pod(Module module, String className, String id, boolean closed, boolean adminOnly)
            throws InstantiationException {
        // A null in any of these three aborts construction, so each constructed pod starts with
        // all three set.
        if ((module == null) || (className == null) || (id == null))
            throw new InstantiationException("Pod's module or className or id is null!");

        this.module = module;
        this.id = id;
        this.className = className;
        this.closed = closed;
        this.adminOnly = adminOnly;
        // Starts at 30000 for every new pod; only setRefreshInterval changes it.
        this.refreshInterval = 30000;
    }
    
    public boolean equals(Pod pod) {
        if (pod == null)
            return false;
        // Compares ids only, so pods with different modules or class names but the same id are
        // equal.
        return getId().equals(pod.getId());
    }

    public String getId() {
        return id;
    }

    @Override
    public Module getModule() {
        return module;
    }

    @Override
    public String getClassName() {
        return className;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean getClosed() {
        return closed;
    }

    @Override
    public boolean getAdminOnly() {
        return adminOnly;
    }

    public void setRefreshInterval(int refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public int getRefreshInterval() {
        return this.refreshInterval;
    }

    @Override
    public boolean getDomainAdminOnly() {
        return domainAdminOnly;
    }
}
