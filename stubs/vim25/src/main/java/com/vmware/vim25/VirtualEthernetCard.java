// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualEthernetCard (only the members this project calls).
package com.vmware.vim25;

public class VirtualEthernetCard extends VirtualDevice {
	protected String addressType;
	protected String macAddress;

	public String getAddressType() {
		return addressType;
	}

	public void setAddressType(String value) {
		addressType = value;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String value) {
		macAddress = value;
	}
}
