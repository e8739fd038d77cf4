// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationAdapterMapping (only the members this project calls).
package com.vmware.vim25;

public class CustomizationAdapterMapping extends DynamicData {
	protected String macAddress;
	protected CustomizationIPSettings adapter;

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String value) {
		macAddress = value;
	}

	public CustomizationIPSettings getAdapter() {
		return adapter;
	}

	public void setAdapter(CustomizationIPSettings value) {
		adapter = value;
	}
}
