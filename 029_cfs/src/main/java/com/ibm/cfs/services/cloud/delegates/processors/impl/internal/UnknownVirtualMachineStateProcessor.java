/*
 * Builds a processor whose single registered step marks a virtual server's state as UNKNOWN
 * through a VirtualServerStateSetter.
 */
package com.ibm.cfs.services.cloud.delegates.processors.impl.internal;

import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.cloud.steps.common.VirtualServerStateSetter;

public class UnknownVirtualMachineStateProcessor extends AbstractProcessor {

	public UnknownVirtualMachineStateProcessor() {
		addProcessingStep(new VirtualServerStateSetter(VirtualServer.State.UNKNOWN));
	}
}
