// Stand-in for the vSphere SDK type com.vmware.vim25.InvalidDatastoreFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class InvalidDatastoreFaultMsg extends Exception {
	public InvalidDatastoreFaultMsg(String message) {
		super(message);
	}
}
