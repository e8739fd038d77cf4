// Stand-in for the vSphere SDK type com.vmware.vim25.ManagedObjectReference (only the members this project calls).
package com.vmware.vim25;

public class ManagedObjectReference {
	protected String type;
	protected String value;

	public String getType() {
		return type;
	}

	public void setType(String value) {
		type = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		value = value;
	}
}
