// Stand-in for the vSphere SDK type com.vmware.vim25.GuestOperationsFaultFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class GuestOperationsFaultFaultMsg extends Exception {
	public GuestOperationsFaultFaultMsg(String message) {
		super(message);
	}
}
