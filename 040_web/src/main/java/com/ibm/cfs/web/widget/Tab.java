/*
 * A tab widget identified by a required id that holds an ordered list of pages. Construction fails
 * on a null module, className or id; pages are added under a lock on semaphore and read back as an
 * unmodifiable snapshot. Tabs count as equal when their ids match.
 */
package com.ibm.cfs.web.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tab extends AbstractWidget {
    protected List<Page> pages = new ArrayList<Page>();
    protected Object semaphore = new Object();
    protected String id;
    protected String className;
    protected boolean adminOnly = false;
    protected boolean domainAdminOnly = false;
    protected Module module;

    public Tab(Module module, String className, String id) throws InstantiationException {
        this(module, className, id, false);
    }

    public Tab(Module module, String className, String id, boolean adminOnly) throws InstantiationException {
        if ((module == null) || (className == null) || (id == null))
            throw new InstantiationException("Tab's module or className or id is null!");

        this.module = module;
        this.id = id;
        this.className = className;
        this.adminOnly = adminOnly;
    }
    
    /**
     * Delegates first so the null checks run before domainAdminOnly is set.
     */
    public Tab(Module module, String className, String id, boolean adminOnly, boolean domainAdminOnly) throws InstantiationException {
        this(module, className, id, adminOnly);
        this.domainAdminOnly = domainAdminOnly;
    }

    public void addPage(Page page) {
        // Null pages are silently skipped; the same page may be added more than once.
        if (page != null) {
            synchronized (semaphore) {
                pages.add(page);
            }
        }
    }

    public List<Page> getPages() {
        List<Page> copiedList = null;
        if (pages == null)
            return copiedList;
        
        synchronized (semaphore) {
            // Copying under the lock gives a consistent view; pages added afterwards are not
            // reflected, and the result rejects modification.
            copiedList = Collections.unmodifiableList(new ArrayList<Page>(pages));
        }
        return copiedList;
    }

    public boolean equals(Tab tab) {
        if (tab == null)
            return false;
        // Only ids are compared; module, class name and pages are ignored.
        return getId().equals(tab.getId());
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

    @Override
    public boolean getAdminOnly() {
        return adminOnly;
    }

    @Override
    public boolean getDomainAdminOnly() {
        return domainAdminOnly;
    }
}
