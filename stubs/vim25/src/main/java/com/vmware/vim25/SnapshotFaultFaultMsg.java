// Stand-in for the vSphere SDK type com.vmware.vim25.SnapshotFaultFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class SnapshotFaultFaultMsg extends Exception {
	public SnapshotFaultFaultMsg(String message) {
		super(message);
	}
}
