/*
 * Builds the processing chain for a new virtual machine: back up the network configuration,
 * optionally create the machine, then create its password. IP pools, network patterns and a
 * sequence service are fetched from static proxies when the processor is constructed.
 */
package com.ibm.cfs.services.cloud.delegates.processors.impl.internal;

import com.ibm.cfs.app.services.SequenceService;
import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.services.cloud.ds.internal.DSBaseService;
import com.ibm.cfs.services.cloud.ds.internal.DSIPPoolProxy;
import com.ibm.cfs.services.cloud.ds.internal.DSNetworkPatternsProxy;
import com.ibm.cfs.services.cloud.steps.common.NetworkConfigurationBackup;
import com.ibm.cfs.services.cloud.steps.common.VirtualMachineCreator;
import com.ibm.cfs.services.cloud.steps.common.VirtualMachinePasswordCreator;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.List;

public class VirtualMachineProcessor extends AbstractProcessor {

	private ServiceProxy<List<NetworkConfiguration>> ipPoolsProxy= new DSIPPoolProxy();
	
	public VirtualMachineProcessor(boolean useCloudNetwork) {
		// The single-argument form turns automatic mode off.
		this(false, useCloudNetwork);
	}

	public VirtualMachineProcessor(boolean automaticMode, boolean useCloudNetwork) {
		List<NetworkConfiguration> ipPools = this.ipPoolsProxy.getService();
		
		NetworkPatterns networkPatterns = DSNetworkPatternsProxy.getNetworkPatterns(); 
		
		DSBaseService baseService = new DSBaseService();
		
		// Throws IllegalStateException when DSBaseService has no sequence service factory; this
		// happens even when useCloudNetwork is true and the creator step is skipped.
		SequenceService SequenceService = baseService.getSequenceService();
		
		// Backup the network configuration
		addProcessingStep(new NetworkConfigurationBackup(networkPatterns));

		// The virtual machine creator is only needed when the cloud network is not used
		if( !useCloudNetwork)
			addProcessingStep(new VirtualMachineCreator(automaticMode, networkPatterns, ipPools, SequenceService));

		// Added whatever useCloudNetwork is, so the chain has two steps with the cloud network and
		// three without it.
		addProcessingStep(new VirtualMachinePasswordCreator());
	}
}
