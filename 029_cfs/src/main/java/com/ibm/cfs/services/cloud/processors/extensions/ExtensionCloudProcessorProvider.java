/*
 * Hands out a new CloudProcessorsByExtension on each call; all of them share the finder's single
 * registry scan.
 */
package com.ibm.cfs.services.cloud.processors.extensions;

import com.ibm.cfs.services.cloud.processors.CloudProcessorProvider;
import com.ibm.cfs.services.cloud.processors.CloudProcessors;

public class ExtensionCloudProcessorProvider implements CloudProcessorProvider {

	@Override
	public CloudProcessors getCloudProcessors() {
		return new CloudProcessorsByExtension();
	}

}
