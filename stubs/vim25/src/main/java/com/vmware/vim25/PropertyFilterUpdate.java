// Stand-in for the vSphere SDK type com.vmware.vim25.PropertyFilterUpdate (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class PropertyFilterUpdate extends DynamicData {
	protected List<ObjectUpdate> objectSet;

	public List<ObjectUpdate> getObjectSet() {
		if (objectSet == null) {
			objectSet = new ArrayList<ObjectUpdate>();
		}
		return objectSet;
	}
}
