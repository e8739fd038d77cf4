package com.ibm.cfs.cloud.vmc.internal;

/**
 * Interface for a cloud specific hypervisor finder.
 */

public interface HypervisorFinder
{
	/**
	 * Return the hypervisor type.
	 * If this method can not connect to VMControl director it would return 'UNKNOWN' hypervisor
	 * @return String hypervisor type
	 */
	public String getHypervisor(String resourceID);
}
