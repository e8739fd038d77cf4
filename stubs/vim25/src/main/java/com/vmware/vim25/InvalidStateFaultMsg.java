// Stand-in for the vSphere SDK type com.vmware.vim25.InvalidStateFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class InvalidStateFaultMsg extends Exception {
	public InvalidStateFaultMsg(String message) {
		super(message);
	}
}
