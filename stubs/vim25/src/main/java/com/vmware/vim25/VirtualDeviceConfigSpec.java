// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDeviceConfigSpec (only the members this project calls).
package com.vmware.vim25;

public class VirtualDeviceConfigSpec extends DynamicData {
	protected VirtualDeviceConfigSpecOperation operation;
	/**
	 * The stub enum allows only CREATE or DESTROY, while the SDK one also has REPLACE.
	 */
	protected VirtualDeviceConfigSpecFileOperation fileOperation;
	protected VirtualDevice device;

	public VirtualDeviceConfigSpecOperation getOperation() {
		return operation;
	}

	public void setOperation(VirtualDeviceConfigSpecOperation value) {
		operation = value;
	}

	public VirtualDeviceConfigSpecFileOperation getFileOperation() {
		return fileOperation;
	}

	public void setFileOperation(VirtualDeviceConfigSpecFileOperation value) {
		fileOperation = value;
	}

	public VirtualDevice getDevice() {
		return device;
	}

	public void setDevice(VirtualDevice value) {
		device = value;
	}
}
