// Stand-in for the vSphere SDK type com.vmware.vim25.ConcurrentAccessFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class ConcurrentAccessFaultMsg extends Exception {
	public ConcurrentAccessFaultMsg(String message) {
		super(message);
	}
}
