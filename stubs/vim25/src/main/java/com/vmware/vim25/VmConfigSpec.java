// Stand-in for the vSphere SDK type com.vmware.vim25.VmConfigSpec (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class VmConfigSpec extends DynamicData {
	protected List<VAppPropertySpec> property;

	public List<VAppPropertySpec> getProperty() {
		if (property == null) {
			property = new ArrayList<VAppPropertySpec>();
		}
		return property;
	}
}
