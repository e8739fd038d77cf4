// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationFixedName (only the members this project calls).
package com.vmware.vim25;

public class CustomizationFixedName extends CustomizationName {
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}
}
