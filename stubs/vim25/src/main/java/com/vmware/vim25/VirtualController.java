// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualController (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualController extends VirtualDevice {
	protected int busNumber;
	protected List<Integer> device;

	public int getBusNumber() {
		return busNumber;
	}

	public void setBusNumber(int value) {
		busNumber = value;
	}

	public List<Integer> getDevice() {
		if (device == null) {
			device = new ArrayList<Integer>();
		}
		return device;
	}
}
