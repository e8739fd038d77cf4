// Stand-in for the vSphere SDK type com.vmware.vim25.VirtualMachineConfigSpec (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VirtualMachineConfigSpec extends DynamicData {
	protected String name;
	protected String uuid;
	protected Integer numCPUs;
	protected Long memoryMB;
	protected List<VirtualDeviceConfigSpec> deviceChange;
	protected VmConfigSpec vAppConfig;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String value) {
		uuid = value;
	}

	public Integer getNumCPUs() {
		return numCPUs;
	}

	public void setNumCPUs(Integer value) {
		numCPUs = value;
	}

	public Long getMemoryMB() {
		return memoryMB;
	}

	public void setMemoryMB(Long value) {
		memoryMB = value;
	}

	public List<VirtualDeviceConfigSpec> getDeviceChange() {
		if (deviceChange == null) {
			deviceChange = new ArrayList<VirtualDeviceConfigSpec>();
		}
		return deviceChange;
	}

	public VmConfigSpec getVAppConfig() {
		return vAppConfig;
	}

	public void setVAppConfig(VmConfigSpec value) {
		vAppConfig = value;
	}
}
