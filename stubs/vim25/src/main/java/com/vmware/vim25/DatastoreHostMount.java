// Stand-in for the vSphere SDK type com.vmware.vim25.DatastoreHostMount (only the members this project calls).
package com.vmware.vim25;

public class DatastoreHostMount extends DynamicData {
	protected ManagedObjectReference key;

	public ManagedObjectReference getKey() {
		return key;
	}

	public void setKey(ManagedObjectReference value) {
		key = value;
	}
}
