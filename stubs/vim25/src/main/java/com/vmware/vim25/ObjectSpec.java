// Stand-in for the vSphere SDK type com.vmware.vim25.ObjectSpec (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectSpec extends DynamicData {
	protected ManagedObjectReference obj;
	protected Boolean skip;
	protected List<SelectionSpec> selectSet;

	public ManagedObjectReference getObj() {
		return obj;
	}

	public void setObj(ManagedObjectReference value) {
		obj = value;
	}

	public Boolean isSkip() {
		return skip;
	}

	public void setSkip(Boolean value) {
		skip = value;
	}

	public List<SelectionSpec> getSelectSet() {
		if (selectSet == null) {
			selectSet = new ArrayList<SelectionSpec>();
		}
		return selectSet;
	}
}
