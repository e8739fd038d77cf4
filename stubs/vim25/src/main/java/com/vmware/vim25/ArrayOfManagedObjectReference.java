// Stand-in for the vSphere SDK type com.vmware.vim25.ArrayOfManagedObjectReference (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ArrayOfManagedObjectReference {
	protected List<ManagedObjectReference> managedObjectReference;

	public List<ManagedObjectReference> getManagedObjectReference() {
		if (managedObjectReference == null) {
			managedObjectReference = new ArrayList<ManagedObjectReference>();
		}
		return managedObjectReference;
	}
}
