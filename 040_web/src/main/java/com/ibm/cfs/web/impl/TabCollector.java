/*
 * Keeps the console's tab list. The constructor seeds seven built-in tabs from the cfs.tab module,
 * addTab appends more after them, and getTabById and getList read the list. After construction,
 * every access goes through one lock object. Readers get either a single matching tab or an
 * unmodifiable snapshot.
 */
package com.ibm.cfs.web.impl;

import com.ibm.cfs.web.widget.BaseTabs;
import com.ibm.cfs.web.widget.Module;
import com.ibm.cfs.web.widget.Page;
import com.ibm.cfs.web.widget.Tab;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Tab collector is responsible for managing tabs in the Console.
 */
public class TabCollector implements com.ibm.cfs.web.widget.TabCollector {

	private List<Tab> tabs = new ArrayList<Tab>();
	/**
	 * Lock for addTab, getTabById and getList; the constructor adds its tabs without taking it.
	 */
	private Object semaphore = new Object();

	/**
	 * The order of the adds here is the order getList returns. The Projects, RecentEvents and
	 * Cloud tabs also get pages, which are kept in the order they are added.
	 */
	public TabCollector() throws InstantiationException {
		Module m = new Module("cfs.tab", "/cloud/web/cfs/tab");
		
		Tab welcomeTab = new Tab(m, "Welcome", BaseTabs.WELCOME.getId());
		tabs.add(welcomeTab);
		
		Tab workloadTab = new Tab(m, "Deployments", BaseTabs.DEPLOYMENTS.getId());
		tabs.add(workloadTab);

		Tab volumesTab = new Tab(m, "Volumes",  BaseTabs.VOLUMES.getId(), true);
		tabs.add(volumesTab);
		
		Tab appliancesTab = new Tab(m, "Appliances",  BaseTabs.APPLIANCES.getId());
		tabs.add(appliancesTab);
		
		// Cloud, Projects, and Events tabs have pages
		Tab accessTab = new Tab(m, "Projects", BaseTabs.PROJECTS.getId());
		accessTab.addPage(new Page(m, "Users", true));
		accessTab.addPage(new Page(m, "Requests"));
		accessTab.addPage(new Page(m, "Accounts"));
		accessTab.addPage(new Page(m, "Keys"));
		tabs.add(accessTab);
		
		Tab eventsTab = new Tab(m, "RecentEvents", BaseTabs.EVENTS.getId());
		eventsTab.addPage(new Page(m, "Metering"));
		eventsTab.addPage(new Page(m, "Capacity", true));
		tabs.add(eventsTab); 
		
		Tab configTab = new Tab(m, "Cloud", BaseTabs.CLOUD.getId(), true);
		configTab.addPage(new Page(m, "Network", true, true));
		configTab.addPage(new Page(m, "Ldap", true));
		configTab.addPage(new Page(m, "LicenseKey", true));
		tabs.add(configTab); 
	}
	
	public void addTab(Tab tab) {
		synchronized(semaphore) {
			tabs.add(tab);
		}
	}
	
	/**
	 * Get a tab based on its ID.
	 * @param tabId - tab ID
	 * @return Tab - valid instance or null value means no such tab
	 */
	public Tab getTabById(String tabId) {
		// A linear search that returns the first tab whose id equals tabId, so a later tab with a
		// duplicate id is never returned. A null tabId or no match gives null.
		Tab found = null;
		if (tabId ==  null) {
			return found;
		}
		
		synchronized(semaphore) {
			// try to find by iterate the list in lock
			Iterator<Tab> iterator = tabs.iterator();
			while (iterator.hasNext()) {
				Tab t = iterator.next();
				if (t.getId().equals(tabId)) {
					found = t;
					break;
				}
			}
		}
		return found;
	}

	public List<Tab> getList() {
		List<Tab> copiedList = null;

		if (tabs == null) {
			return copiedList;
		}
		synchronized (semaphore) {
			// The list is copied under the lock, so later addTab calls do not change a list that
			// was already returned.
			copiedList = Collections.unmodifiableList(new ArrayList<>(this.tabs));
		}
		return copiedList;
	}
}
