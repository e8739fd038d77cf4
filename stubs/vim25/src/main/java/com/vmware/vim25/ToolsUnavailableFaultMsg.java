// Stand-in for the vSphere SDK type com.vmware.vim25.ToolsUnavailableFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class ToolsUnavailableFaultMsg extends Exception {
	public ToolsUnavailableFaultMsg(String message) {
		super(message);
	}
}
