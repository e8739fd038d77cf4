/*
 * Converts a list of VMware machines into deployments by passing each non-null, non-template entry
 * to a VirtualMachineConverter, keeping the input order.
 */
package com.ibm.cfs.cloud.vmware.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.util.ArrayList;
import java.util.List;

public class VirtualMachineListConverter implements
		Converter<List<VirtualMachine>, List<Deployment>> {

	private Converter<VirtualMachine, Deployment> converter = new VirtualMachineConverter();

	@Override
	public List<Deployment> convert(List<VirtualMachine> virtualMachines) {
		List<Deployment> deployments = new ArrayList<Deployment>();
		for (VirtualMachine virtualMachine : virtualMachines) {
			// Checking for templates here keeps the null that the single converter returns for
			// them out of the result.
			if (virtualMachine != null && !virtualMachine.isTemplate()) {
				deployments.add(converter.convert(virtualMachine));
			}
		}
		return deployments;
	}
}
