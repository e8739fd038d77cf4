// Stand-in for the vSphere SDK type com.vmware.vim25.UpdateSet (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class UpdateSet extends DynamicData {
	protected String version;
	protected List<PropertyFilterUpdate> filterSet;

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		version = value;
	}

	public List<PropertyFilterUpdate> getFilterSet() {
		if (filterSet == null) {
			filterSet = new ArrayList<PropertyFilterUpdate>();
		}
		return filterSet;
	}
}
