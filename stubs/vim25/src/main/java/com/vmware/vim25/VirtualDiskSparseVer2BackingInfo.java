// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDiskSparseVer2BackingInfo (only the members this project calls).
package com.vmware.vim25;

public class VirtualDiskSparseVer2BackingInfo extends VirtualDeviceFileBackingInfo {
	protected String diskMode;

	public String getDiskMode() {
		return diskMode;
	}

	public void setDiskMode(String value) {
		diskMode = value;
	}
}
