// Stand-in for the vSphere SDK type com.vmware.vim25.ApplyStorageRecommendationResult (only the members this project calls).
package com.vmware.vim25;

public class ApplyStorageRecommendationResult extends DynamicData {
	protected ManagedObjectReference vm;

	public ManagedObjectReference getVm() {
		return vm;
	}

	public void setVm(ManagedObjectReference value) {
		vm = value;
	}
}
