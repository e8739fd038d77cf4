/*
 * Presents a CloudGroup as a cloud configuration resource, with a name and description that
 * callers may set. compareTo orders groups by the set name, or by the CloudGroup's stored name
 * when either side has none.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;

public class CloudGroupResource extends CloudConfigurationResource implements Comparable<CloudGroupResource>{

	private String cloudGroupName;

	private String cloudGroupDescription;

	public CloudGroupResource(CloudGroup cloudGroup) {
		super(cloudGroup);
	}

	public void setCloudGroupName(String cloudGroupName) {
		this.cloudGroupName = cloudGroupName;
	}

	public String getCloudGroupName() {
		return cloudGroupName;
	}

	public void setCloudGroupDescription(String cloudGroupDescription) {
		this.cloudGroupDescription = cloudGroupDescription;
	}

	public String getCloudGroupDescription() {
		return cloudGroupDescription;
	}

	@Override
	public CloudConfiguration getBaseObject() {
		return super.getBaseObject();
	}

	@Override
	public int compareTo(CloudGroupResource o) {
		// Both sides switch together, so a set name is never compared with a stored one; the casts
		// hold because the constructor wraps a CloudGroup.
		if (cloudGroupName == null || o.getCloudGroupName() == null) {
			String cloudName = ((CloudGroup) getBaseObject()).getCloudGroupName();
			String targetName = ((CloudGroup) o.getBaseObject()).getCloudGroupName();
			return cloudName.compareTo(targetName);
		}
		return this.cloudGroupName.compareTo(o.getCloudGroupName());
	}
	
}
