// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualHardware (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualHardware extends DynamicData {
	protected List<VirtualDevice> device;

	public List<VirtualDevice> getDevice() {
		if (device == null) {
			device = new ArrayList<VirtualDevice>();
		}
		return device;
	}
}
