/*
 * Defines string identifiers for nine metrics: the total, free and usage amounts of CPU, memory
 * and disk. Each is a public constant that other code refers to by name.
 */
package com.ibm.cfs.services.metering;

public class MeteringConstant {
    //Metric Identifiers
    public static final String TOTAL_CPU_ID="totalCPU";
    public static final String TOTAL_MEMORY_ID="totalMemory";
    public static final String TOTAL_DISK_ID="totalDisk";
    public static final String FREE_CPU_ID="freeCPU";
    public static final String FREE_MEMORY_ID="freeMemory";
    public static final String FREE_DISK_ID="freeDisk";
    public static final String USAGE_CPU_ID="usageCPU";
    public static final String USAGE_MEMORY_ID="usageMemory";
    public static final String USAGE_DISK_ID="usageDisk";
    
}
