// Stand-in for the vSphere SDK type com.vmware.vim25.WaitOptions (only the members this project calls).
package com.vmware.vim25;

public class WaitOptions extends DynamicData {
	protected Integer maxWaitSeconds;

	public Integer getMaxWaitSeconds() {
		return maxWaitSeconds;
	}

	public void setMaxWaitSeconds(Integer value) {
		maxWaitSeconds = value;
	}
}
