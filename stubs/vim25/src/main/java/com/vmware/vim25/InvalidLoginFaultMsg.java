// Stand-in for the vSphere SDK type com.vmware.vim25.InvalidLoginFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class InvalidLoginFaultMsg extends Exception {
	public InvalidLoginFaultMsg(String message) {
		super(message);
	}
}
