// Stand-in for the vSphere SDK type com.vmware.vim25.InvalidNameFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class InvalidNameFaultMsg extends Exception {
	public InvalidNameFaultMsg(String message) {
		super(message);
	}
}
