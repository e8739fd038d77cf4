/*
 * Collects tabs and looks up a stored tab by its id.
 */
package com.ibm.cfs.web.widget;

public interface TabCollector {
    void addTab(Tab tab);

    Tab getTabById(String tabId);
}
