// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualMachineRelocateSpecDiskLocator (only the members this project calls).
package com.vmware.vim25;

public class VirtualMachineRelocateSpecDiskLocator extends DynamicData {
	protected int diskId;
	protected ManagedObjectReference datastore;
	protected String diskMoveType;

	public int getDiskId() {
		return diskId;
	}

	public void setDiskId(int value) {
		diskId = value;
	}

	public ManagedObjectReference getDatastore() {
		return datastore;
	}

	public void setDatastore(ManagedObjectReference value) {
		datastore = value;
	}

	public String getDiskMoveType() {
		return diskMoveType;
	}

	public void setDiskMoveType(String value) {
		diskMoveType = value;
	}
}
