// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationFixedIp (only the members this project calls).
package com.vmware.vim25;

public class CustomizationFixedIp extends CustomizationIpGenerator {
	protected String ipAddress;

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String value) {
		ipAddress = value;
	}
}
