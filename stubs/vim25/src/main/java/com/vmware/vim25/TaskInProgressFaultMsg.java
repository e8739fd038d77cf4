// Stand-in for the vSphere SDK type com.vmware.vim25.TaskInProgressFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class TaskInProgressFaultMsg extends Exception {
	public TaskInProgressFaultMsg(String message) {
		super(message);
	}
}
