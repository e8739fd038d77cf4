// Stand-in for the vSphere SDK type com.vmware.vim25.ServiceContent (only the members this project calls).
package com.vmware.vim25;

/**
 * Every reference stays null until its setter runs, because the VimService port here throws on
 * retrieveServiceContent instead of returning a filled ServiceContent as vCenter does.
 */
public class ServiceContent extends DynamicData {
	protected ManagedObjectReference rootFolder;
	protected ManagedObjectReference propertyCollector;
	protected ManagedObjectReference viewManager;
	protected AboutInfo about;
	protected ManagedObjectReference sessionManager;
	protected ManagedObjectReference searchIndex;
	protected ManagedObjectReference storageResourceManager;
	protected ManagedObjectReference guestOperationsManager;

	public ManagedObjectReference getRootFolder() {
		return rootFolder;
	}

	public void setRootFolder(ManagedObjectReference value) {
		rootFolder = value;
	}

	public ManagedObjectReference getPropertyCollector() {
		return propertyCollector;
	}

	public void setPropertyCollector(ManagedObjectReference value) {
		propertyCollector = value;
	}

	public ManagedObjectReference getViewManager() {
		return viewManager;
	}

	public void setViewManager(ManagedObjectReference value) {
		viewManager = value;
	}

	public AboutInfo getAbout() {
		return about;
	}

	public void setAbout(AboutInfo value) {
		about = value;
	}

	public ManagedObjectReference getSessionManager() {
		return sessionManager;
	}

	public void setSessionManager(ManagedObjectReference value) {
		sessionManager = value;
	}

	public ManagedObjectReference getSearchIndex() {
		return searchIndex;
	}

	public void setSearchIndex(ManagedObjectReference value) {
		searchIndex = value;
	}

	public ManagedObjectReference getStorageResourceManager() {
		return storageResourceManager;
	}

	public void setStorageResourceManager(ManagedObjectReference value) {
		storageResourceManager = value;
	}

	public ManagedObjectReference getGuestOperationsManager() {
		return guestOperationsManager;
	}

	public void setGuestOperationsManager(ManagedObjectReference value) {
		guestOperationsManager = value;
	}
}
