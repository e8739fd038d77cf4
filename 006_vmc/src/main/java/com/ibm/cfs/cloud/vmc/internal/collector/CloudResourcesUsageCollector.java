/*
 * Builds a collector of CPU, memory and storage usage for one virtual server. It registers one
 * step per resource, in that order, and all of them read the same server object.
 */
package com.ibm.cfs.cloud.vmc.internal.collector;

import com.ibm.cfs.cloud.vmc.internal.collector.steps.VSStorageUsage;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.VSUsageCPU;
import com.ibm.cfs.cloud.vmc.internal.collector.steps.VSUsageMem;
import com.ibm.cfs.cloud.vmc.metering.AbstractCollector;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;

import java.util.Locale;

/**
 * The collector which collect the resource usage of a single VirtualServer
 * @see AbstractCollector
 */
public class CloudResourcesUsageCollector extends AbstractCollector {

	public CloudResourcesUsageCollector(String cloudGroupId, VirtualServer vs,
			DirectorClient directorClient, Locale locale) {
		addCollectingStep(new VSUsageCPU(vs,locale));
		addCollectingStep(new VSUsageMem(vs,locale));
		// Only the storage step receives the cloud group id; the director client is not passed on
		// to any step.
		addCollectingStep(new VSStorageUsage(cloudGroupId,vs,locale));
	}
}
