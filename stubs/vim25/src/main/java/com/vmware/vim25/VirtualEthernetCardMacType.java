// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualEthernetCardMacType (only the members this project calls).
package com.vmware.vim25;

public enum VirtualEthernetCardMacType {
	MANUAL("manual");

	private final String value;

	VirtualEthernetCardMacType(String v) {
		value = v;
	}

	public String value() {
		return value;
	}
}
