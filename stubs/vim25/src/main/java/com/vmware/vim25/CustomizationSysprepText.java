// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationSysprepText (only the members this project calls).
package com.vmware.vim25;

public class CustomizationSysprepText extends CustomizationIdentitySettings {
	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		value = value;
	}
}
