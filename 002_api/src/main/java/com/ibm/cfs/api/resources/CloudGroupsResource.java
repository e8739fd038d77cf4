/*
 * Wraps each CloudGroup in a CloudGroupResource, then sorts them; no names are set yet, so the
 * stored group names decide the order.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.CloudGroup;

import java.util.Collections;
import java.util.List;

public class CloudGroupsResource extends ResourceList<CloudGroupResource> {

	public CloudGroupsResource() {
	}
	
	public CloudGroupsResource(List<CloudGroup> baseList) {
		for (CloudGroup config: baseList)
			add(new CloudGroupResource(config));
		Collections.sort(this.getResources());
		
	}
	
}
