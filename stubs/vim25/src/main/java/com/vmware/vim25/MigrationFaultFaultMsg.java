// Stand-in for the vSphere SDK type com.vmware.vim25.MigrationFaultFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class MigrationFaultFaultMsg extends Exception {
	public MigrationFaultFaultMsg(String message) {
		super(message);
	}
}
