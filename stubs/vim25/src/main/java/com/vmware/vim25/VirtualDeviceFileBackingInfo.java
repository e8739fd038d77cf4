// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDeviceFileBackingInfo (only the members this project calls).
package com.vmware.vim25;

public class VirtualDeviceFileBackingInfo extends VirtualDeviceBackingInfo {
	protected String fileName;
	protected ManagedObjectReference datastore;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String value) {
		fileName = value;
	}

	public ManagedObjectReference getDatastore() {
		return datastore;
	}

	public void setDatastore(ManagedObjectReference value) {
		datastore = value;
	}
}
