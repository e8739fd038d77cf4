/*
 * Builds a processor whose single registered step sets a virtual server's state to FAILED through
 * a VirtualServerStateSetter.
 */
package com.ibm.cfs.services.cloud.delegates.processors.impl.internal;

import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.cloud.steps.common.VirtualServerStateSetter;

public class FailedVirtualMachineStateProcessor extends AbstractProcessor {

	public FailedVirtualMachineStateProcessor() {
		addProcessingStep(new VirtualServerStateSetter(VirtualServer.State.FAILED));
	}
}
