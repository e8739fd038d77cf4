/*
 * Totals the disk capacity of the storage containers reachable from the given hosts. collect()
 * sorts hosts into KVM and Power lists by vendor properties. Power first, it emits one "totalDisk"
 * metric per architecture that has hosts, adding each container's total size once. getTotalDISK()
 * returns one overall figure, reading containers through the system pool when one is set and
 * otherwise through the hosts.
 */
package com.ibm.cfs.cloud.vmc.internal.collector.steps;

import com.ibm.cfs.cloud.vmc.metering.AbstractCollectingStep;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class HostsTotalStorage extends AbstractCollectingStep {
    private List<Host> hosts;
    private VMControlClient vmcontrolClient;
    private List<MetricValue> metricList;
    private List<String> storageIds;
    private List<Host> kvmHosts;
    private List<Host> powerHosts;
    private SystemPool systemPool;

    public HostsTotalStorage(List<Host> hosts, VMControlClient vmcontrolClient, Locale locale, SystemPool systemPool) {
        this.hosts = hosts;
        this.vmcontrolClient = vmcontrolClient;
        this.metricList = new ArrayList<MetricValue>();
        this.storageIds = new ArrayList<String>();
        this.locale = locale;

        this.kvmHosts = new ArrayList<Host>();
        this.powerHosts = new ArrayList<Host>();
        this.systemPool = systemPool;
    }

    @Override
    public List<MetricValue> collect() {
        if (hosts == null || hosts.isEmpty())
            return this.metricList;

        for (Host host : hosts) {
            Properties props = host.getProperties();
            if (props.containsKey("Vendorinfo.VendorName") && kvmEnable) {
                kvmHosts.add(host);
            } else if (props.containsKey("Vendorinfo.ResourceType")) {
                powerHosts.add(host);
            }
        }
        // Because Power is summed first and storageIds is shared, a container visible to both host
        // kinds lands in the Power total only.
        metricList.addAll(collectOnPower());
        metricList.addAll(collectOnKVM());

        return this.metricList;
    }

    @Override
    protected List<MetricValue> collectOnKVM() {
        return calculateStorage(kvmHosts, VirtualServer.Architecture.x86);
    }

    @Override
    protected List<MetricValue> collectOnPower() {
        return calculateStorage(powerHosts, VirtualServer.Architecture.Power);
    }

    private List<MetricValue> calculateStorage(List<Host> hostList, VirtualServer.Architecture arc) {
        List<MetricValue> metricList = new ArrayList<MetricValue>();
        if (hostList == null || hostList.isEmpty())
            return metricList;

        // Example: containers A (200), B (50) and A again add up to 250.
        List<StorageContainer> storages = getStorages(hostList, vmcontrolClient);
        float disk = 0;
        if (!storages.isEmpty()) {
            for (StorageContainer storage : storages) {
                if (!isDuplicateStorage(storage.getId()))
                    disk += storage.getTotalStorage();
            }

        }
        // The metric is emitted even when no containers are found, with a value of 0.
        MetricValue metric = generateMetric(Metric.MetricsName.DISK.name(), disk, "totalDisk", arc);
        metricList.add(metric);
        return metricList;
    }

    /**
     * Ids stay recorded for the life of the instance; getTotalDISK() keeps its own set of ids.
     */
    private boolean isDuplicateStorage(String storageId) {
        if (this.storageIds.contains(storageId))
            return true;
        else
            this.storageIds.add(storageId);
        return false;
    }

    public float getTotalDISK() {
        float totalDisk = 0;
        List<String> seenIds = new ArrayList<String>();

        List<StorageContainer> storages = null;
        if(systemPool != null){
            // When a system pool is given, containers are fetched for it rather than for the host
            // list alone.
            storages = getStoragesForSystemPool(systemPool, hosts, vmcontrolClient);
        }else{
            storages = getStorages(hosts, vmcontrolClient);
        }

        if (storages.isEmpty())
            return totalDisk;

        for (StorageContainer storage : storages) {
            if (!seenIds.contains(storage.getId())) {
                seenIds.add(storage.getId());
                totalDisk += storage.getTotalStorage();
            }
        }
        // A NaN total can only come from a container reporting NaN, and it is reported as 0.
        if(Float.isNaN(totalDisk)){
            totalDisk = 0;
        }
        return totalDisk;
    }
}
