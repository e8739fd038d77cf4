// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo (only the members this project calls).
package com.vmware.vim25;

public class VirtualEthernetCardNetworkBackingInfo extends VirtualDeviceBackingInfo {
	protected String deviceName;
	protected ManagedObjectReference network;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String value) {
		deviceName = value;
	}

	public ManagedObjectReference getNetwork() {
		return network;
	}

	public void setNetwork(ManagedObjectReference value) {
		network = value;
	}
}
