// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDiskFlatVer2BackingInfo (only the members this project calls).
package com.vmware.vim25;

public class VirtualDiskFlatVer2BackingInfo extends VirtualDeviceFileBackingInfo {
	protected String diskMode;
	protected Boolean split;
	protected Boolean writeThrough;
	protected Boolean thinProvisioned;
	protected Boolean eagerlyScrub;

	public String getDiskMode() {
		return diskMode;
	}

	public void setDiskMode(String value) {
		diskMode = value;
	}

	public Boolean isSplit() {
		return split;
	}

	public void setSplit(Boolean value) {
		split = value;
	}

	public Boolean isWriteThrough() {
		return writeThrough;
	}

	public void setWriteThrough(Boolean value) {
		writeThrough = value;
	}

	public Boolean isThinProvisioned() {
		return thinProvisioned;
	}

	public void setThinProvisioned(Boolean value) {
		thinProvisioned = value;
	}

	public Boolean isEagerlyScrub() {
		return eagerlyScrub;
	}

	public void setEagerlyScrub(Boolean value) {
		eagerlyScrub = value;
	}
}
