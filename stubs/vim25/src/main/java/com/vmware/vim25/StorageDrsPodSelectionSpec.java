// Stand-in for the vSphere SDK type com.vmware.vim25.StorageDrsPodSelectionSpec (only the members this project calls).
package com.vmware.vim25;

public class StorageDrsPodSelectionSpec extends DynamicData {
	protected ManagedObjectReference storagePod;

	public ManagedObjectReference getStoragePod() {
		return storagePod;
	}

	public void setStoragePod(ManagedObjectReference value) {
		storagePod = value;
	}
}
