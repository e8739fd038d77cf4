// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationLicenseFilePrintData (only the members this project calls).
package com.vmware.vim25;

public class CustomizationLicenseFilePrintData extends DynamicData {
	protected CustomizationLicenseDataMode autoMode;
	protected Integer autoUsers;

	public CustomizationLicenseDataMode getAutoMode() {
		return autoMode;
	}

	public void setAutoMode(CustomizationLicenseDataMode value) {
		autoMode = value;
	}

	public Integer getAutoUsers() {
		return autoUsers;
	}

	public void setAutoUsers(Integer value) {
		autoUsers = value;
	}
}
