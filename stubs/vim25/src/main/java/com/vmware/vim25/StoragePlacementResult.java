// Stand-in for the vSphere SDK type com.vmware.vim25.StoragePlacementResult (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class StoragePlacementResult extends DynamicData {
	protected List<ClusterRecommendation> recommendations;
	protected ManagedObjectReference task;

	public List<ClusterRecommendation> getRecommendations() {
		if (recommendations == null) {
			recommendations = new ArrayList<ClusterRecommendation>();
		}
		return recommendations;
	}

	public ManagedObjectReference getTask() {
		return task;
	}

	public void setTask(ManagedObjectReference value) {
		task = value;
	}
}
