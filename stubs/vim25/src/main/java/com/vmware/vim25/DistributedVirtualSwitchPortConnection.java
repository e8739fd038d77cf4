// Stand-in for the vSphere SDK type com.vmware.vim25.DistributedVirtualSwitchPortConnection (only the members this project calls).
package com.vmware.vim25;

public class DistributedVirtualSwitchPortConnection extends DynamicData {
	protected String switchUuid;
	protected String portgroupKey;

	public String getSwitchUuid() {
		return switchUuid;
	}

	public void setSwitchUuid(String value) {
		switchUuid = value;
	}

	public String getPortgroupKey() {
		return portgroupKey;
	}

	public void setPortgroupKey(String value) {
		portgroupKey = value;
	}
}
