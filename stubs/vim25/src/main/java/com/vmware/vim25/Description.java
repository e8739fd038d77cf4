// Stand-in for the vSphere SDK type com.vmware.vim25.Description (only the members this project calls).
package com.vmware.vim25;

public class Description extends DynamicData {
	protected String label;

	public String getLabel() {
		return label;
	}

	public void setLabel(String value) {
		label = value;
	}
}
