// Stand-in for the vSphere SDK type com.vmware.vim25.RuntimeFaultFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class RuntimeFaultFaultMsg extends Exception {
	public RuntimeFaultFaultMsg(String message) {
		super(message);
	}
}
