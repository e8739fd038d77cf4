// Stand-in for the vSphere SDK type com.vmware.vim25.SelectionSpec (only the members this project calls).
package com.vmware.vim25;

public class SelectionSpec extends DynamicData {
	protected String name;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}
}
