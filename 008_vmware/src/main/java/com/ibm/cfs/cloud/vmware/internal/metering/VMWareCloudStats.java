/*
 * Gathers cloud-wide CPU, memory and disk figures from the VMware client and returns each query as
 * three x86-tagged MetricValues in the order CPU, memory, disk. total() and free() walk every host
 * and gather the hosts' datastores into a set before summing disk, then convert the disk bytes to
 * megabytes. The two usage methods instead sum what virtual machines are allocated, and their disk
 * sizes are already in megabytes. Any client exception is rethrown as a CloudException under one
 * message key.
 */
package com.ibm.cfs.cloud.vmware.internal.metering;

import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmware.internal.Log;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.resources.Metric.MetricsName;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Datastore;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

public class VMWareCloudStats implements CloudStats{
    
    private static final String CLASS_NAME = VMWareCloudStats.class.getName();
    private static final LocalizedMessages MESSAGES    = Messages.getInstance();
    private static Logger logger = Log.getInstance();

    private VMWareAPIClient vmwareAPIClient = null;
    /**
     * These hold the figures from the latest total() or free() call. Each call zeroes its own
     * three fields first, so repeated calls do not add onto earlier results.
     */
    private float totalCPU = 0;
    private float freeCPU = 0;
    private float totalMem  = 0;
    private float freeMem = 0;
    private float totalDisk = 0;
    private float freeDisk = 0;
    
    
    public VMWareCloudStats(VMWareAPIClient vmwareAPIClient, Locale locale) {
        this.vmwareAPIClient = vmwareAPIClient;
        
        this.totalCPU = 0;
        this.freeCPU  = 0;
        this.totalMem   = 0;
        this.freeMem    = 0;
        this.totalDisk  = 0;
        this.freeDisk   = 0;
    }
    
    public List<MetricValue> total() {
        logger.entering(CLASS_NAME, "total");
        totalCPU = 0;
        totalMem = 0;
        totalDisk = 0;

        // The HashSet uses Datastore's equals and hashCode, so a datastore that several hosts
        // return as equal adds its capacity only once.
        Set<Datastore> datastoreSet = new HashSet<Datastore>();
        
        try {
            List<Host> hosts = vmwareAPIClient.getHosts();
            for (Host host : hosts) {
                totalCPU += host.getNumerOfCpu();
                totalMem += host.getMemorySize();
                datastoreSet.addAll(host.getDatastores());
            }
        }catch (VMWareAPIClientException e) {
            throw new CloudException(e,MESSAGES, "exception.gathering.resource.metrics", new Object[]{e.getLocalizedMessage()});
        }
        
        for(Datastore datastore: datastoreSet) {
            totalDisk += datastore.getCapacity();
        }
        // Divides by 1048576 (2^20): 2147483648 bytes becomes 2048 MB. CPU and memory are reported
        // in the client's own units and are not converted.
        totalDisk = toMegaBytes(totalDisk);
        
        List<MetricValue> totalResources = new ArrayList<MetricValue>();
        
        totalResources.add(generateMetric(MetricsName.CPU.name(), totalCPU, "totalCPU"));
        totalResources.add(generateMetric(MetricsName.MEMORY.name(), totalMem, "totalMemory"));
        totalResources.add(generateMetric(MetricsName.DISK.name(), totalDisk, "totalDisk"));
        
        logger.exiting(CLASS_NAME, "total");
        return totalResources;
    }
    
    public List<MetricValue> free() {
        logger.entering(CLASS_NAME, "free");
        freeCPU = 0;
        freeMem = 0;
        freeDisk = 0;
        
        Set<Datastore> datastoreSet = new HashSet<Datastore>();

        try {
            List<Host> hosts = vmwareAPIClient.getHosts();
            for (Host host : hosts) {
                // Free memory per host is its size minus its used memory, summed over all hosts.
                freeMem += host.getMemorySize() - host.getUsedMemory();
                // Scales the used share of cycles by the CPU count: 3000 of 12000 cycles on 4 CPUs
                // gives 0.25 * 4 = 1.0 used CPU, so 3.0 free. Because this is float division, a
                // zero cycle total gives NaN or infinity instead of throwing.
                float usedCPU = ((float)host.getUsedCpuCycles() / (float)host.getTotalCpuCycles()) * host.getNumerOfCpu();
                freeCPU += host.getNumerOfCpu() - usedCPU;
                datastoreSet.addAll(host.getDatastores());
            }
        } catch (VMWareAPIClientException e) {
            throw new CloudException(e, MESSAGES, "exception.gathering.resource.metrics", new Object[]{e.getLocalizedMessage()});
        }
        
        for(Datastore datastore: datastoreSet) {
            // Sums free space over the deduplicated datastores, so shared storage is counted once,
            // just as in total().
            freeDisk += datastore.getFreeSpace();
        }
        freeDisk = toMegaBytes(freeDisk);
                
        List<MetricValue> freeResources = new ArrayList<MetricValue>();
        
        freeResources.add(generateMetric(MetricsName.CPU.name(), freeCPU, "freeCPU"));
        freeResources.add(generateMetric(MetricsName.MEMORY.name(), freeMem, "freeMemory"));
        freeResources.add(generateMetric(MetricsName.DISK.name(), freeDisk, "freeDisk"));
        
        logger.exiting(CLASS_NAME, "free");
        return freeResources;
    }
    
    private final float toMegaBytes(float bytes) {
        return (bytes / 1048576);
    }

    /**
     * Architecture is always set to x86. Float sums and long sizes both widen to the double
     * parameter.
     */
    private MetricValue generateMetric(String metricName, double value,String type){
        MetricValue metric = new MetricValue();
        metric.setMetricName(metricName);
        metric.setResourceValue(value);
        metric.setType(type);
        metric.setArchitecture(VirtualServer.Architecture.x86);
        
        return metric;
    }

    public List<MetricValue> usage(String vsId){
        logger.entering(CLASS_NAME, "usage", vsId);
        
        List<MetricValue> usageList = new ArrayList<MetricValue>();
        // A null or blank id returns an empty list without calling the client.
        if (vsId == null || vsId.trim().length() == 0){
            logger.finest("attempt to stat usage for an empty virtual sever id.");
            logger.exiting(CLASS_NAME, "usage", usageList);
            return usageList;
        }
        try {
            // The incoming id is a UID and is turned into a resource id before the lookup. An
            // unknown machine (null) also yields an empty list.
            vsId = UIDUtil.getResourceIdFromUid(vsId);
            VirtualMachine vs = vmwareAPIClient.getVirtualMachine(vsId);
            if(vs != null){
                usageList.add(generateMetric(MetricsName.CPU.name(), vs.getNumberOfCpu(), "usageCPU"));
                
                usageList.add(generateMetric(MetricsName.MEMORY.name(), vs.getMemory(), "usageMemory"));
                
                // Already in megabytes, so unlike total() no toMegaBytes conversion is applied.
                long storageInMB = storageSizeInUse(vs);
                usageList.add(generateMetric(MetricsName.DISK.name(), storageInMB, "usageDisk"));
            }
        } catch (VMWareAPIClientException e) {
            throw new CloudException(e, MESSAGES, "exception.gathering.resource.metrics", new Object[]{e.getLocalizedMessage()});
        }
        
        logger.exiting(CLASS_NAME, "usage", usageList);
        return usageList;
    }

    // sum of the sizes (in MB) of the virtual machine's disks
    private long storageSizeInUse(VirtualMachine vs) {

        // A null disk list gives 0 and null entries are skipped. For example, disks of 10240 and
        // 2048 MB plus a null entry give 12288.
        List<VMWareDisk> disks = vs.getVMWareDisks();
        long result = 0;
        if(disks == null) {
            return result;
        }
        
        for(VMWareDisk disk: disks){
            if(disk != null) {
                result = result + disk.getSizeInMB();
            }
        }
        return result;
    }

    /**
     * Sums allocated CPUs, memory and disk megabytes over every virtual machine the client
     * returns. This measures allocation, not live consumption.
     */
    public List<MetricValue> usage(){
        logger.entering(CLASS_NAME, "usage");
        
        float cpuAllocation    = 0;
        float memoryAllocation = 0;
        float diskAllocation   = 0;
        
        try {
            List<VirtualMachine> virtualMachines = vmwareAPIClient.getVirtualMachines();
            for (VirtualMachine virtualMachine : virtualMachines){
                cpuAllocation += virtualMachine.getNumberOfCpu();
                memoryAllocation += virtualMachine.getMemory();
                diskAllocation += storageSizeInUse(virtualMachine);
            }
        } catch (VMWareAPIClientException e) {
            throw new CloudException(e, MESSAGES,"exception.gathering.resource.metrics", new Object[]{e.getLocalizedMessage()});
        } 
        
        List<MetricValue> usageResources = new ArrayList<MetricValue>();
        usageResources.add(generateMetric(MetricsName.CPU.name(),cpuAllocation,"usageCPU"));
        usageResources.add(generateMetric(MetricsName.MEMORY.name(),memoryAllocation,"usageMemory"));
        usageResources.add(generateMetric(MetricsName.DISK.name(),diskAllocation,"usageDisk"));
        
        logger.exiting(CLASS_NAME, "usage", usageResources);
        return usageResources;
    }
}
