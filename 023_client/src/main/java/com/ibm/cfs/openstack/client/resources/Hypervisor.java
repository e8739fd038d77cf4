/*
 * Holds the data of one OpenStack hypervisor: identity, type, version, architecture, its owning
 * service, and total, used and free CPU, memory and disk counts. The nested HypervisorType enum
 * turns type strings from the REST data into constants, with UNKNOWN for null or unmatched text.
 * It also maps those constants onto the core VirtualServer.Architecture and Deployable.Hypervisor
 * values. The copy constructor gives the copy its own Service, so later edits to one object's
 * service do not reach the other.
 */
package com.ibm.cfs.openstack.client.resources;

import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.VirtualServer;

public class Hypervisor extends OpenStackRESTResource {
	
	private String id = null;
	private String hypervisorHostname = null;
	private HypervisorType hypervisorType = null;
	private String architecture = null;
	private String hypervisorVersion = null;
	private Service service = null;
	/**
	 * Capacity counts are primitives, so any count never set reads as 0 rather than null, unlike
	 * in HypervisorStats.
	 */
	private long numCPUs;
	private long usedNumCPUs;
	private long memorySizeMB;
	private long usedMemorySizeMB;
	private long freeMemorySizeMB;
	private long diskSizeGB;
	private long usedDiskSizeGB;
	private long freeDiskSizeGB;
	
	public Hypervisor() {
		super();
	}
	
	/**
	 * Strings and the enum are immutable and can be shared; only the mutable Service needs a new
	 * instance.
	 */
	public Hypervisor(Hypervisor hypervisor) {
		super(hypervisor);
		this.id = hypervisor.id;
		this.hypervisorHostname = hypervisor.hypervisorHostname;
		this.hypervisorType = hypervisor.hypervisorType;
		this.hypervisorVersion = hypervisor.hypervisorVersion;
		// Stays null when the source has no service, so the Service copy constructor is never
		// called with null.
		this.service = null;
		if (hypervisor.service != null) {
			this.service = new Service(hypervisor.service);
		}
		this.numCPUs = hypervisor.numCPUs;
		this.usedNumCPUs = hypervisor.usedNumCPUs;
		this.memorySizeMB = hypervisor.memorySizeMB;
		this.usedMemorySizeMB = hypervisor.usedMemorySizeMB;
		this.freeMemorySizeMB = hypervisor.freeMemorySizeMB;
		this.diskSizeGB = hypervisor.diskSizeGB;
		this.usedDiskSizeGB = hypervisor.usedDiskSizeGB;
		this.freeDiskSizeGB = hypervisor.freeDiskSizeGB;
		this.architecture = hypervisor.architecture;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHypervisorHostname() {
		return hypervisorHostname;
	}

	public void setHypervisorHostname(String hypervisorHostname) {
		this.hypervisorHostname = hypervisorHostname;
	}
	
	/**
	 * A non-static inner class, so every Service is tied to an enclosing Hypervisor instance; code
	 * outside this class builds one through createService or an outer-instance expression.
	 */
	public class Service {
	
		private String id;
		private String host;
		
		public Service(String id, String host) {
			this.id = id;
			this.host = host;
		}
		
		public Service(Service service) {
			super();
			this.id = service.id;
			this.host = service.host;
		}
	
		public String getId() {
			return id;
		}
		
		public void setId(String id) {
			this.id = id;
		}
			
		public String getHost() {
			return host;
		}
		
		public void setHost(String host) {
			this.host = host;
		}
	
		@Override
		public String toString() {
			return "Service [host=" + host + ", id=" + id + "]";
		}	
	}
	
	/**
	 * Lets callers get a Service bound to this hypervisor without writing hypervisor.new
	 * Service(...); the result is not stored until setService is called.
	 */
	public Service createService(String id, String host) {
		return new Service(id,host);
	}
	
	public void setService(Service service) {
	    this.service = service;
}
	
	public Service getService() {
		return this.service;
	}

	public Hypervisor.HypervisorType getHypervisorType() {
		return hypervisorType;
	}

	public void setHypervisorType(HypervisorType hypervisorType) {
		this.hypervisorType = hypervisorType;
	}
	
	public String getArchitecture() {
		return architecture;
	}

	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}

	/**
	 * Parses through getEnumValueFromString, so null or an unmatched name such as "docker" sets
	 * UNKNOWN instead of throwing.
	 */
	public void setHypervisorType(String hypervisorType) {
	    setHypervisorType(HypervisorType.getEnumValueFromString(hypervisorType));
	}

	public String getHypervisorVersion() {
		return hypervisorVersion;
	}

	public void setHypervisorVersion(String hypervisorVersion) {
		this.hypervisorVersion = hypervisorVersion;
	}

	public long getNumCPUs() {
		return numCPUs;
	}

	public void setNumCPUs(long numCPUs) {
		this.numCPUs = numCPUs;
	}



	public long getUsedNumCPUs() {
		return usedNumCPUs;
	}

	public void setUsedNumCPUs(long usedNumCPUs) {
		this.usedNumCPUs = usedNumCPUs;
	}

	public long getMemorySizeMB() {
		return memorySizeMB;
	}

	public void setMemorySizeMB(long memorySizeMB) {
		this.memorySizeMB = memorySizeMB;
	}



	public long getUsedMemorySizeMB() {
		return usedMemorySizeMB;
	}

	public void setUsedMemorySizeMB(long usedMemorySizeMB) {
		this.usedMemorySizeMB = usedMemorySizeMB;
	}

	public long getFreeMemorySizeMB() {
		return freeMemorySizeMB;
	}

	public void setFreeMemorySizeMB(long freeMemorySizeMB) {
		this.freeMemorySizeMB = freeMemorySizeMB;
	}

	public long getDiskSizeGB() {
		return diskSizeGB;
	}

	public void setDiskSizeGB(long diskSizeGB) {
		this.diskSizeGB = diskSizeGB;
	}

	public long getUsedDiskSizeGB() {
		return usedDiskSizeGB;
	}

	public void setUsedDiskSizeGB(long usedDiskSizeGB) {
		this.usedDiskSizeGB = usedDiskSizeGB;
	}

	public long getFreeDiskSizeGB() {
		return freeDiskSizeGB;
	}

	public void setFreeDiskSizeGB(long freeDiskSizeGB) {
		this.freeDiskSizeGB = freeDiskSizeGB;
	}
	
    /**
     * The service line uses Service.toString, or prints "null" when no service is set.
     */
    public String toString() {
		StringBuilder buffer = new StringBuilder(512);
		buffer.append("[Hypervisor (" + getId() + ")\n");
		buffer.append("service: " + getService() + "\n");
		buffer.append("architecture: " + getArchitecture() + "\n");
		buffer.append("hypervisorHostName:" + getHypervisorHostname() + "\n");
		buffer.append("hypervisorType:" + getHypervisorType() + "\n");
		buffer.append("hypervisorVersion:" + getHypervisorVersion() + "\n");
		buffer.append("number of total vCPUs:" + getNumCPUs() + "\n");
		buffer.append("total memory size in MB:" + getMemorySizeMB() + "\n");
		buffer.append("total disk size in GB:" + getDiskSizeGB() + "\n");
		buffer.append("number of used vCPUs:" + getUsedNumCPUs() + "\n");
		buffer.append("used memory size in MB:" + getUsedMemorySizeMB() + "\n");
		buffer.append("used disk size in GB:" + getUsedDiskSizeGB() + "\n");
		buffer.append("free memory size in MB:" + getFreeMemorySizeMB() + "\n");
		buffer.append("free disk size in GB:" + getFreeDiskSizeGB() + "]\n");
		return buffer.toString();
	}
    
    public enum HypervisorType {
    	
    	HYPERV,
    	KVM,
    	QEMU,
    	XEN,
    	LXC,
    	UML,
    	VMWARE,
    	POWERVM,
    	ZVM,
    	UNKNOWN;
    	
    	// lower-case name, as used in the OpenStack REST data
    	@Override
    	public String toString() {
    		return super.toString().toLowerCase();
    	}
    	
    	/**
    	 * An overload, not an override of equals(Object): it compares against the lower-case name,
    	 * so KVM.equals("kvm") is true and KVM.equals("KVM") is false.
    	 */
    	public boolean equals(String hypervisorTypeString) {
    		return toString().equals(hypervisorTypeString);
    	}
    	
    	/**
    	 * POWERVM maps to Power, ZVM to z and UNKNOWN to unknown; every other constant, and null,
    	 * keeps the x86 default because each == test fails.
    	 */
    	public static VirtualServer.Architecture getVirtualServerArchitecture(HypervisorType hypervisorType) {
    	    VirtualServer.Architecture architecture = VirtualServer.Architecture.x86;
    	    if(POWERVM == hypervisorType){
    	        architecture = VirtualServer.Architecture.Power;
    	    }
    	    else if (ZVM == hypervisorType){
    	        architecture = VirtualServer.Architecture.z;
    	    }
    	    else if (UNKNOWN == hypervisorType){
    	        architecture = VirtualServer.Architecture.unknown;
    	    }
    	    return architecture;
    	}
    	
    	/**
    	 * Because the string is parsed first, null or unmatched text yields UNKNOWN and therefore
    	 * Architecture.unknown, not the x86 that a null enum argument would give.
    	 */
    	public static VirtualServer.Architecture getVirtualServerArchitecture(String hypervisorTypeStr) {
    	    return getVirtualServerArchitecture(getEnumValueFromString(hypervisorTypeStr));
    	}
    	
    	/**
    	 * Returns the name of the core Deployable.Hypervisor value: null gives UNKNOWN, QEMU and
    	 * KVM both give KVM, and XEN, LXC, UML and VMWARE fall through to the generic OpenStack
    	 * value.
    	 */
    	public static String hypervisorRemapToCoreType(final HypervisorType hypervisorType) {
    	    if (hypervisorType == null) {
    	        return Deployable.Hypervisor.UNKNOWN.toString();
    	    }
    	    
    	    Deployable.Hypervisor remapValue = Deployable.Hypervisor.OpenStack;
    	    if(HYPERV == hypervisorType){
    	        remapValue = Deployable.Hypervisor.Hyper_V;
    	    }
    	    else if (KVM == hypervisorType){
    	        remapValue = Deployable.Hypervisor.KVM;
    	    }
    	    else if (QEMU == hypervisorType){
    	        remapValue = Deployable.Hypervisor.KVM;
    	    }
    	    else if (POWERVM == hypervisorType){
    	        remapValue = Deployable.Hypervisor.PowerVM;
    	    }
    	    else if (ZVM == hypervisorType){
    	        remapValue = Deployable.Hypervisor.ZVM;
    	    }
    	    else if (UNKNOWN == hypervisorType){
    	        remapValue = Deployable.Hypervisor.UNKNOWN;
    	    }
    	    
    	    return remapValue.toString();
    	}
    	
    	/**
    	 * Trims and upper-cases before the lookup, so " kvm " gives KVM and every lower-case
    	 * toString output parses back to its constant; "hyper-v" becomes "HYPER-V", which matches
    	 * no constant, so the caught exception yields UNKNOWN.
    	 */
    	public static HypervisorType getEnumValueFromString(String str) {
    		HypervisorType type = HypervisorType.UNKNOWN;
    		if(str != null){
	    		try {
	    			type = Enum.valueOf(HypervisorType.class, str.trim().toUpperCase());
	    		} catch(IllegalArgumentException e) {
	    			type = HypervisorType.UNKNOWN;
	    		}
    		}
    		return type;
    	}
    }
}
