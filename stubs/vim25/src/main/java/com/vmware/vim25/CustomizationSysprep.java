// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationSysprep (only the members this project calls).
package com.vmware.vim25;

public class CustomizationSysprep extends CustomizationIdentitySettings {
	protected CustomizationGuiUnattended guiUnattended;
	protected CustomizationUserData userData;
	protected CustomizationIdentification identification;
	protected CustomizationLicenseFilePrintData licenseFilePrintData;

	public CustomizationGuiUnattended getGuiUnattended() {
		return guiUnattended;
	}

	public void setGuiUnattended(CustomizationGuiUnattended value) {
		guiUnattended = value;
	}

	public CustomizationUserData getUserData() {
		return userData;
	}

	public void setUserData(CustomizationUserData value) {
		userData = value;
	}

	public CustomizationIdentification getIdentification() {
		return identification;
	}

	public void setIdentification(CustomizationIdentification value) {
		identification = value;
	}

	public CustomizationLicenseFilePrintData getLicenseFilePrintData() {
		return licenseFilePrintData;
	}

	public void setLicenseFilePrintData(CustomizationLicenseFilePrintData value) {
		licenseFilePrintData = value;
	}
}
