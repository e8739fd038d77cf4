// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo (only the members this project calls).
package com.vmware.vim25;

public class VirtualEthernetCardDistributedVirtualPortBackingInfo extends VirtualDeviceBackingInfo {
	protected DistributedVirtualSwitchPortConnection port;

	public DistributedVirtualSwitchPortConnection getPort() {
		return port;
	}

	public void setPort(DistributedVirtualSwitchPortConnection value) {
		port = value;
	}
}
