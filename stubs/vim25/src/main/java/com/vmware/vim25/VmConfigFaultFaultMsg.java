// Stand-in for the vSphere SDK type com.vmware.vim25.VmConfigFaultFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class VmConfigFaultFaultMsg extends Exception {
	public VmConfigFaultFaultMsg(String message) {
		super(message);
	}
}
