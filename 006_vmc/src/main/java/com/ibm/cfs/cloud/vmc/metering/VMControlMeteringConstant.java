package com.ibm.cfs.cloud.vmc.metering;

import com.ibm.cfs.services.metering.MeteringConstant;

/**
 * Property keys read from host and virtual server properties, plus metric id suffixes for the
 * metrics service.
 */
public class VMControlMeteringConstant extends MeteringConstant {

	/** attributes for host begin **/
	public static final String TOTAL_CPU_POWER = "Processor.Capacity";
	/**
	 * Read by KVM collection, while TOTAL_CPU_POWER is the key read by Power collection.
	 */
	public static final String TOTAL_CPU_KVM = "Processor.ProcLimit";
	
	public static final String TOTAL_CPU_KVM_P1 = "Processor.CapacityInt";
	
	public static final String INSTALLED_MEM = "Memory.Limit";
	public static final String TOTAL_MEMORY_POWER = "Memory.Capacity";
	public static final String TOTAL_MEMORY_KVM = "Memory.MemCapacity";
	
	public static final String FREE_CPU = "Processor.MaximumAllocation";
	public static final String FREE_MEMORY = "Memory.MaximumAllocation";
	
	/** attributes for host end **/
	
	public static final String USAGE_CPU_RESERVATION = "Processor.Reservation";
	
	/** attributes for VS begin **/
	
	public static final String USAGE_CPU_VIRTUAL_QUANTITY = "Processor.VirtualQuantity";
	/** Processor Compute Model */
	public static final String PROCESSOR_COMSUMER_MODE = "Processor.ConsumerVisibility";
	/** Shared processor mode value */
	public static final String PROCESSOR_SHARED = "Shared";
	/** Dedicated processor mode value */
	public static final String PROCESSOR_DEDICATED = "Dedicated";
	
	public static final String USAGE_MEMORY = "Memory.VirtualQuantity";
	
	public static final String STORAGE_USAGE_KVM = "Disk.VirtualQuantity";
	
	/** attributes for VS end **/
	
	/** Hypervisor vendor attributes */
	
	public static final String HYPERVISOR_HOST_TYPE_KVM = "Vendorinfo.HostType";
	public static final String HYPERVISOR_VENDOR_NAME_KVM = "Vendorinfo.VendorName";
	public static final String HYPERVISOR_RESOURCE_TYPE_POWER = "Vendorinfo.ResourceType";
	
	/** attributes for host collection from Metrics Service begin **/
	public static final String MONITOR_DATA_ID_AVAILABLE_MEMORY = ";[com.ibm.director.vsm.services.VSMMetricProvider][VSMSystem,availablememory]";
	/**
	 * Both MONITOR_DATA_ID values are suffixes: getHostMetricsDataByMonitorID appends them to the
	 * host id to form the full metric id, so they must keep their leading ";".
	 */
	public static final String MONITOR_DATA_ID_CPU_UTILIZATION = ";[com.ibm.director.vsm.services.VSMMetricProvider][VSMSystem,cpupercentused]";
	/** attributes for host collection from Metrics Service end **/
	
}
