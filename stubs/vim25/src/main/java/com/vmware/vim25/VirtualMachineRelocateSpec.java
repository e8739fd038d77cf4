// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualMachineRelocateSpec (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualMachineRelocateSpec extends DynamicData {
	protected ManagedObjectReference datastore;
	protected String diskMoveType;
	protected ManagedObjectReference pool;
	protected ManagedObjectReference host;
	protected List<VirtualMachineRelocateSpecDiskLocator> disk;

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

	public ManagedObjectReference getPool() {
		return pool;
	}

	public void setPool(ManagedObjectReference value) {
		pool = value;
	}

	public ManagedObjectReference getHost() {
		return host;
	}

	public void setHost(ManagedObjectReference value) {
		host = value;
	}

	public List<VirtualMachineRelocateSpecDiskLocator> getDisk() {
		if (disk == null) {
			disk = new ArrayList<VirtualMachineRelocateSpecDiskLocator>();
		}
		return disk;
	}
}
