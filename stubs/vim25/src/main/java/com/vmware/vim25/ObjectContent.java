// Stand-in for the vSphere SDK type com.vmware.vim25.ObjectContent (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectContent extends DynamicData {
	protected ManagedObjectReference obj;
	protected List<DynamicProperty> propSet;

	public ManagedObjectReference getObj() {
		return obj;
	}

	public void setObj(ManagedObjectReference value) {
		obj = value;
	}

	public List<DynamicProperty> getPropSet() {
		if (propSet == null) {
			propSet = new ArrayList<DynamicProperty>();
		}
		return propSet;
	}
}
