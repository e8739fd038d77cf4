// Stand-in for the vSphere SDK type com.vmware.vim25.ObjectUpdateKind (only the members this project calls).
package com.vmware.vim25;

public enum ObjectUpdateKind {
	ENTER("enter"),
	LEAVE("leave"),
	MODIFY("modify");

	private final String value;

	ObjectUpdateKind(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
