/*
 * A page widget that can hold child pages, forming a tree under a module. Children are appended
 * under a lock on semaphore and read back as a snapshot taken under the same lock, so adding and
 * reading can run from different threads.
 */
package com.ibm.cfs.web.widget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Page extends AbstractWidget {
    protected List<Page> pages = new ArrayList<Page>();
    protected Object semaphore = new Object();
    protected String className;
    protected Module module;
    protected boolean adminOnly = false;
    protected boolean domainAdminOnly = false;
    
    public Page(Module module, String className) {
        this(module, className, false);
    }

    /**
     * Unlike Tab and Pod, these arguments are not checked for null.
     */
    public Page(Module module, String className, boolean adminOnly) {
        this.module = module;
        this.className = className;
        this.adminOnly = adminOnly;
    }
    
    public Page(Module module, String className, boolean adminOnly, boolean domainAdminOnly) {
        this(module, className, adminOnly);
        this.domainAdminOnly = domainAdminOnly;
    }

    /**
     * Null pages are ignored; duplicates are kept, since the list is appended to as is.
     */
    public void addChildPage(Page page) {
        if (page != null) {
            synchronized(semaphore) {
                pages.add(page);
            }
        }
    }

    public List<Page> getPages() {
        List<Page> copiedList = null;
        if (pages == null)
            return copiedList;

        synchronized (semaphore) {
            // The copy is made inside the lock so it is consistent; later adds do not appear in
            // it, and callers cannot modify it.
            copiedList = Collections.unmodifiableList(new ArrayList<Page>(pages));
        }
        return copiedList;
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
