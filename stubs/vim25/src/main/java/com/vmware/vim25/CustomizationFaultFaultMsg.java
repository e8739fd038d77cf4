// Stand-in for the vSphere SDK type com.vmware.vim25.CustomizationFaultFaultMsg (only the members this project calls).
package com.vmware.vim25;

public class CustomizationFaultFaultMsg extends Exception {
	public CustomizationFaultFaultMsg(String message) {
		super(message);
	}
}
