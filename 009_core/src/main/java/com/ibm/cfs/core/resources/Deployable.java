package com.ibm.cfs.core.resources;

/**
 * Identify resources that may be used to deploy a virtual machine. 
 */
public interface Deployable extends CloudResource {

	/**
	 * Return the DeploymentDefinition associated with this resource. 
	 * 
	 * @return A DeploymentDefinition object
	 */
	public DeploymentDefinition getDeploymentDefinition();
	
	
	/**
	 * Return the hypervisor type.
	 * 
	 * @return The hypervisor type
	 */
	public String getHypervisor();
	
	public enum Hypervisor {
		PowerVM,
		VMware,
		KVM,
		QEMU,
		Hyper_V,
		ZVM,
		OpenStack,
		UNKNOWN;
		
		@Override
		public String toString() {
			// A hyphen is not allowed in an identifier, so Hyper_V prints as "Hyper-V". valueOf on
			// that text therefore fails, while the other constants round-trip.
			if (Hyper_V.equals(this)) {
				return "Hyper-V";
			} 
			return super.toString();
		}
	}
	
}
