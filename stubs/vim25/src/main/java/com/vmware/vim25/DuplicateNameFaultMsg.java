// Stand-in for the vSphere SDK type com.vmware.vim25.DuplicateNameFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class DuplicateNameFaultMsg extends Exception {
	public DuplicateNameFaultMsg(String message) {
		super(message);
	}
}
