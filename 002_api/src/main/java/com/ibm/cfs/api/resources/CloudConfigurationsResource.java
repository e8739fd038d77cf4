/*
 * Wraps each CloudConfiguration of the given list in a CloudConfigurationResource, leaving ping
 * results unset on every element.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.CloudConfiguration;

import java.util.List;

public class CloudConfigurationsResource extends ResourceList<CloudConfigurationResource> {

	public CloudConfigurationsResource() {
	}
	
	public CloudConfigurationsResource(List<CloudConfiguration> baseList) {
		for (CloudConfiguration config: baseList)
			add(new CloudConfigurationResource(config));
		
	}
}
