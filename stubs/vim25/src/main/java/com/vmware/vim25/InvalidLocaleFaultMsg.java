// Stand-in for the vSphere SDK type com.vmware.vim25.InvalidLocaleFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class InvalidLocaleFaultMsg extends Exception {
	public InvalidLocaleFaultMsg(String message) {
		super(message);
	}
}
