// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualMachineRelocateDiskMoveOptions (only the members this project calls).
package com.vmware.vim25;

public enum VirtualMachineRelocateDiskMoveOptions {
	CREATE_NEW_CHILD_DISK_BACKING("createNewChildDiskBacking"),
	MOVE_ALL_DISK_BACKINGS_AND_DISALLOW_SHARING("moveAllDiskBackingsAndDisallowSharing"),
	MOVE_CHILD_MOST_DISK_BACKING("moveChildMostDiskBacking");

	private final String value;

	VirtualMachineRelocateDiskMoveOptions(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
