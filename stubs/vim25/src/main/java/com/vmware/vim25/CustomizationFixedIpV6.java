// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationFixedIpV6 (only the members this project calls).
package com.vmware.vim25;

public class CustomizationFixedIpV6 extends CustomizationIpV6Generator {
	protected String ipAddress;
	protected int subnetMask;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String value) {
		ipAddress = value;
	}

	public int getSubnetMask() {
		return subnetMask;
	}

	public void setSubnetMask(int value) {
		subnetMask = value;
	}
}
