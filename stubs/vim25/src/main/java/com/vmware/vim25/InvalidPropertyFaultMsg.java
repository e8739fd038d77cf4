// Stand-in for the vSphere SDK type com.vmware.vim25.InvalidPropertyFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class InvalidPropertyFaultMsg extends Exception {
	public InvalidPropertyFaultMsg(String message) {
		super(message);
	}
}
