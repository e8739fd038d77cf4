// Stand-in for the vSphere SDK type com.vmware.vim25.ArrayUpdateOperation (only the members this project calls).
package com.vmware.vim25;

public enum ArrayUpdateOperation {
	EDIT("edit");

	private final String value;

	ArrayUpdateOperation(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
