// Stand-in for the vSphere SDK type com.vmware.vim25.FileFaultFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class FileFaultFaultMsg extends Exception {
	public FileFaultFaultMsg(String message) {
		super(message);
	}
}
