/*
 * Supplies the CloudProcessors lookup used to choose per-cloud lifecycle processors.
 */
package com.ibm.cfs.services.cloud.processors;

public interface CloudProcessorProvider {

	public CloudProcessors getCloudProcessors();
}
