// Stand-in for the vSphere SDK type com.vmware.vim25.InsufficientResourcesFaultFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class InsufficientResourcesFaultFaultMsg extends Exception {
	public InsufficientResourcesFaultFaultMsg(String message) {
		super(message);
	}
}
