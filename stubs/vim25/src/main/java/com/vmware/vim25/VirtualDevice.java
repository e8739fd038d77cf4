// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualDevice (only the members this project calls).
package com.vmware.vim25;

public class VirtualDevice extends DynamicData {
	protected int key;
	protected Description deviceInfo;
	protected VirtualDeviceBackingInfo backing;
	protected VirtualDeviceConnectInfo connectable;
	protected Integer controllerKey;
	protected Integer unitNumber;

	public int getKey() {
		return key;
	}

	public void setKey(int value) {
		key = value;
	}

	public Description getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(Description value) {
		deviceInfo = value;
	}

	public VirtualDeviceBackingInfo getBacking() {
		return backing;
	}

	public void setBacking(VirtualDeviceBackingInfo value) {
		backing = value;
	}

	public VirtualDeviceConnectInfo getConnectable() {
		return connectable;
	}

	public void setConnectable(VirtualDeviceConnectInfo value) {
		connectable = value;
	}

	public Integer getControllerKey() {
		return controllerKey;
	}

	public void setControllerKey(Integer value) {
		controllerKey = value;
	}

	public Integer getUnitNumber() {
		return unitNumber;
	}

	public void setUnitNumber(Integer value) {
		unitNumber = value;
	}
}
