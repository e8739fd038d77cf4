// Stand-in for the vSphere SDK type com.vmware.vim25.TaskInfoState (only the members this project calls).
package com.vmware.vim25;

public enum TaskInfoState {
	SUCCESS("success"),
	ERROR("error");

	private final String value;

	TaskInfoState(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
