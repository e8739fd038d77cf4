// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualMachineConfigInfo (only the members this project calls).
package com.vmware.vim25;

public class VirtualMachineConfigInfo extends DynamicData {
	protected VirtualHardware hardware;

	public VirtualHardware getHardware() {
		return hardware;
	}

	public void setHardware(VirtualHardware value) {
		hardware = value;
	}
}
