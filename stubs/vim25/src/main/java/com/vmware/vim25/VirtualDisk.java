// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDisk (only the members this project calls).
package com.vmware.vim25;

public class VirtualDisk extends VirtualDevice {
	protected long capacityInKB;

	public long getCapacityInKB() {
		return capacityInKB;
	}

	public void setCapacityInKB(long value) {
		capacityInKB = value;
	}
}
