/*
 * Holds aggregate hypervisor statistics for CPUs, memory and disk as boxed Longs that stay null
 * until their setter runs. Setters take primitive longs and box them, and getters return the boxed
 * value, so callers can tell an unreported figure (null) from a zero. toString prints totals, then
 * used, then free figures, and shows "null" for any figure that was not set.
 */
package com.ibm.cfs.openstack.client.resources;

public class HypervisorStats extends OpenStackRESTResource {

	/**
	 * Null means the value was not set; it is not treated as zero.
	 */
	private Long numCPUs = null; 
	private Long usedNumCPUs = null; 
	private Long memorySizeMB = null; 
	private Long usedMemorySizeMB = null; 
	private Long freedMemorySizeMB = null; 
	private Long diskSizeGB = null; 
	private Long usedDiskSizeGB = null; 
	private Long freeDiskSizeGB = null; 
	
    public HypervisorStats() {		
	}

	
	public void setNumCPUs(long numCPUs) {
		this.numCPUs = new Long(numCPUs); 
	}
	
    public Long getNumCPUs() { 
    	return numCPUs; 
    }
    
	public void setUsedNumCPUs(long used_numCPUs) {
		this.usedNumCPUs = new Long(used_numCPUs); 
	}

	public Long getUsedNumCPUs() { 
    	return usedNumCPUs; 
    }
	
	public void setMemorySizeMB(long memorySizeMB) {
		this.memorySizeMB = new Long(memorySizeMB); 
	}

	public Long getMemorySizeMB() { 
    	return memorySizeMB; 
    }
	
	public void setUsedMemorySizeMB(long usedMemorySizeMB) {
		this.usedMemorySizeMB = new Long(usedMemorySizeMB); 
	}

	public Long getUsedMemorySizeMB() { 
    	return usedMemorySizeMB; 
    }

    public void setFreeMemorySizeMB(long freeMemorySizeMB) {
		// The free memory figure is stored in the field freedMemorySizeMB, which this setter and
		// getFreeMemorySizeMB share.
		this.freedMemorySizeMB = new Long(freeMemorySizeMB); 
	}

    public Long getFreeMemorySizeMB() { 
    	return freedMemorySizeMB; 
    }

    
	public void setDiskSizeGB(long diskSizeGB) {
		// Autoboxing here yields a Long just as the explicit new Long calls in the other setters
		// do.
		this.diskSizeGB = diskSizeGB; 
	}

	public Long getDiskSizeGB() { 
    	return diskSizeGB; 
    }

	public void setUsedDiskSizeGB(long usedDiskSizeGB) {
		this.usedDiskSizeGB = new Long(usedDiskSizeGB); 
	}

	public Long getUsedDiskSizeGB() { 
    	return usedDiskSizeGB; 
    }
	

	public void setFreeDiskSizeGB(long freeDiskSizeGB) {
		this.freeDiskSizeGB = new Long(freeDiskSizeGB); 
	}

	public Long getFreeDiskSizeGB() { 
    	return freeDiskSizeGB; 
    }

	
	/**
	 * Unset figures are concatenated as the text "null" instead of causing an exception.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[hypervisor_statistics \n");
		buffer.append("number of total vCPUs:" + getNumCPUs() + "\n");
		buffer.append("total memory size in MB:" + getMemorySizeMB()  + "\n");
		buffer.append("total disk size in GB:" + getDiskSizeGB()  + "\n");
		buffer.append("number of used vCPUs:" + getUsedNumCPUs()  + "\n");
		buffer.append("used memory size in MB:" + getUsedMemorySizeMB()  + "\n");
		buffer.append("used disk size in GB:" + getUsedDiskSizeGB()  + "\n");
		buffer.append("free memory size in MB:" + getFreeMemorySizeMB()  + "\n");
		buffer.append("free disk size in GB:" + getFreeDiskSizeGB()  +"]\n");
		return buffer.toString();
	}

}
