// Stand-in for the vSphere SDK type com.vmware.vim25.PropertyChangeOp (only the members this project calls).
package com.vmware.vim25;

public enum PropertyChangeOp {
	REMOVE("remove");

	private final String value;

	PropertyChangeOp(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
