// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationLinuxPrep (only the members this project calls).
package com.vmware.vim25;

public class CustomizationLinuxPrep extends CustomizationIdentitySettings {
	protected CustomizationName hostName;
	protected String domain;

	public CustomizationName getHostName() {
		return hostName;
	}

	public void setHostName(CustomizationName value) {
		hostName = value;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String value) {
		domain = value;
	}
}
