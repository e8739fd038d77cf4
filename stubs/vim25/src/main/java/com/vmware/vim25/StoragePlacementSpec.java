// Stand-in for the vSphere SDK type com.vmware.vim25.StoragePlacementSpec (only the members this project calls).
package com.vmware.vim25;

public class StoragePlacementSpec extends DynamicData {
	protected String type;
	protected StorageDrsPodSelectionSpec podSelectionSpec;
	protected ManagedObjectReference vm;
	protected VirtualMachineCloneSpec cloneSpec;
	protected String cloneName;
	protected ManagedObjectReference folder;
	protected Integer resourceLeaseDurationSec;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		type = value;
	}

	public StorageDrsPodSelectionSpec getPodSelectionSpec() {
		return podSelectionSpec;
	}

	public void setPodSelectionSpec(StorageDrsPodSelectionSpec value) {
		podSelectionSpec = value;
	}

	public ManagedObjectReference getVm() {
		return vm;
	}

	public void setVm(ManagedObjectReference value) {
		vm = value;
	}

	public VirtualMachineCloneSpec getCloneSpec() {
		return cloneSpec;
	}

	public void setCloneSpec(VirtualMachineCloneSpec value) {
		cloneSpec = value;
	}

	public String getCloneName() {
		return cloneName;
	}

	public void setCloneName(String value) {
		cloneName = value;
	}

	public ManagedObjectReference getFolder() {
		return folder;
	}

	public void setFolder(ManagedObjectReference value) {
		folder = value;
	}

	public Integer getResourceLeaseDurationSec() {
		return resourceLeaseDurationSec;
	}

	public void setResourceLeaseDurationSec(Integer value) {
		resourceLeaseDurationSec = value;
	}
}
