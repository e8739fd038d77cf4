// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationPrefixName (only the members this project calls).
package com.vmware.vim25;

public class CustomizationPrefixName extends CustomizationName {
	protected String base;

	public String getBase() {
		return base;
	}

	public void setBase(String value) {
		base = value;
	}
}
