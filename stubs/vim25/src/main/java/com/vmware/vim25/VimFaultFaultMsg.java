// Stand-in for the vSphere SDK type com.vmware.vim25.VimFaultFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class VimFaultFaultMsg extends Exception {
	public VimFaultFaultMsg(String message) {
		super(message);
	}
}
