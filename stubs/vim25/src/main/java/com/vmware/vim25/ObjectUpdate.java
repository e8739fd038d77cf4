// Stand-in for the vSphere SDK type com.vmware.vim25.ObjectUpdate (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ObjectUpdate extends DynamicData {
	protected ObjectUpdateKind kind;
	protected ManagedObjectReference obj;
	/**
	 * Stub PropertyChangeOp has only REMOVE, while the SDK also has ADD, ASSIGN and
	 * INDIRECT_REMOVE.
	 */
	protected List<PropertyChange> changeSet;

	public ObjectUpdateKind getKind() {
		return kind;
	}

	public void setKind(ObjectUpdateKind value) {
		kind = value;
	}

	public ManagedObjectReference getObj() {
		return obj;
	}

	public void setObj(ManagedObjectReference value) {
		obj = value;
	}

	public List<PropertyChange> getChangeSet() {
		if (changeSet == null) {
			changeSet = new ArrayList<PropertyChange>();
		}
		return changeSet;
	}
}
