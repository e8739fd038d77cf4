// Stand-in for the vSphere SDK type com.vmware.vim25.VmConfigInfo (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VmConfigInfo extends DynamicData {
	protected List<VAppPropertyInfo> property;
	protected List<String> ovfEnvironmentTransport;

	public List<VAppPropertyInfo> getProperty() {
		if (property == null) {
			property = new ArrayList<VAppPropertyInfo>();
		}
		return property;
	}

	public List<String> getOvfEnvironmentTransport() {
		if (ovfEnvironmentTransport == null) {
			ovfEnvironmentTransport = new ArrayList<String>();
		}
		return ovfEnvironmentTransport;
	}
}
