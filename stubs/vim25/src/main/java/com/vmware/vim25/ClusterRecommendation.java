// Stand-in for the vSphere SDK type com.vmware.vim25.ClusterRecommendation (only the members this project calls).
package com.vmware.vim25;

import java.util.ArrayList;
import java.util.List;

public class ClusterRecommendation extends DynamicData {
	protected String key;
	protected int rating;
	protected ManagedObjectReference target;
	protected List<String> prerequisite;

	public String getKey() {
		return key;
	}

	public void setKey(String value) {
		key = value;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int value) {
		rating = value;
	}

	public ManagedObjectReference getTarget() {
		return target;
	}

	public void setTarget(ManagedObjectReference value) {
		target = value;
	}

	public List<String> getPrerequisite() {
		if (prerequisite == null) {
			prerequisite = new ArrayList<String>();
		}
		return prerequisite;
	}
}
