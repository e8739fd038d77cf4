package com.ibm.cfs.api.resources;

/**
 * The advanced features switch (com.ibm.cfs.util.AdvancedFeatures) as a REST resource.
 */
public class AdvancedFeaturesResource extends Resource<Boolean> {

	private boolean enabled;

	public AdvancedFeaturesResource() {
		super();
	}

	@Override
	public String getId() {
		return null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
