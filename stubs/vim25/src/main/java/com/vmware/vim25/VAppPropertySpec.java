// Stand-in for the vSphere SDK type com.vmware.vim25.VAppPropertySpec (only the members this project calls).
package com.vmware.vim25;

public class VAppPropertySpec extends DynamicData {
	protected ArrayUpdateOperation operation;
	protected VAppPropertyInfo info;

	public ArrayUpdateOperation getOperation() {
		return operation;
	}

	public void setOperation(ArrayUpdateOperation value) {
		operation = value;
	}

	public VAppPropertyInfo getInfo() {
		return info;
	}

	public void setInfo(VAppPropertyInfo value) {
		info = value;
	}
}
