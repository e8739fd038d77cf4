/*
 * Estimates free and used disk across hosts for metering. collect() sorts hosts into KVM and Power
 * lists, and the given virtual servers likewise. For each architecture it sums the size of every
 * distinct storage container reachable from its hosts and subtracts the disk size recorded in the
 * deployment store for its virtual servers, emitting one "freeDisk" metric. getFreeDISK() and
 * getUsedDISK() skip the split and read container capacity directly, using the system pool when
 * one is given. storageIds is shared by all three entry points to drop containers seen more than
 * once.
 */
package com.ibm.cfs.cloud.vmc.internal.collector.steps;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmc.VMControlServiceReferences;
import com.ibm.cfs.cloud.vmc.metering.AbstractCollectingStep;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.director.client.common.resources.StorageContainer;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.persistence.stores.DeploymentStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class HostsFreeStorage extends AbstractCollectingStep {
    private List<Host> hosts;
    private VMControlClient vmcontrolClient;
    private List<MetricValue> metricList;
    private List<String> storageIds;
    private List<Host> kvmHosts;
    private List<Host> powerHosts;

    private List<VirtualServer> virtualServers;
    private List<VirtualServer> kvmVS;
    private List<VirtualServer> powerVS;

    private String cloudGroupId;
    /**
     * When non-null, getFreeDISK() and getUsedDISK() fetch containers through this pool instead of
     * through the host list.
     */
    private SystemPool systemPool;

    public HostsFreeStorage(String cloudGroupId, List<Host> hosts,
            VMControlClient vmcontrolClient, List<VirtualServer> virtualServers, Locale locale, SystemPool systemPool) {
        this.hosts = hosts;
        this.vmcontrolClient = vmcontrolClient;
        this.metricList = new ArrayList<MetricValue>();
        this.storageIds = new ArrayList<String>();
        this.locale = locale;

        this.kvmHosts = new ArrayList<Host>();
        this.powerHosts = new ArrayList<Host>();
        this.virtualServers = virtualServers;
        this.kvmVS = new ArrayList<VirtualServer>();
        this.powerVS = new ArrayList<VirtualServer>();
        this.cloudGroupId = cloudGroupId;
        this.systemPool = systemPool;
    }

    @Override
    public List<MetricValue> collect() {
        if (hosts == null || hosts.isEmpty())
            return this.metricList;
        this.storageIds.clear();

        for (Host host : hosts){
            Properties props = host.getProperties();
            if (props.containsKey("Vendorinfo.VendorName") && kvmEnable){
                kvmHosts.add(host);
            }
            else if(props.containsKey("Vendorinfo.ResourceType")){
                powerHosts.add(host);
            }
        }

        for (VirtualServer vs : virtualServers){
            Properties property = vs.getProperties();
            // Virtual servers are split by "Vendorinfo.HostType" alone, without the kvmEnable
            // check used for hosts.
            if (property.containsKey("Vendorinfo.HostType")){
                kvmVS.add(vs);
            }
            else if(property.containsKey("Vendorinfo.ResourceType")){
                powerVS.add(vs);
            }
        }

        // Power runs before KVM and both share storageIds, so a container reachable from hosts of
        // both kinds is counted only in the Power total.
        metricList.addAll(collectOnPower());
        metricList.addAll(collectOnKVM());


        return this.metricList;
    }

    @Override
    protected List<MetricValue> collectOnKVM() {
        return calculateStorage(kvmHosts, kvmVS, com.ibm.cfs.core.resources.VirtualServer.Architecture.x86);
    }

    @Override
    protected List<MetricValue> collectOnPower() {
        return calculateStorage(powerHosts, powerVS, com.ibm.cfs.core.resources.VirtualServer.Architecture.Power);
    }

    /**
     * Example: containers A (100), A again and B (50) give a total of 150. Virtual servers using
     * 30 and 20 give 50, so the metric is 100.
     */
    private List<MetricValue> calculateStorage(List<Host> hostList, List<VirtualServer> vsList,
            com.ibm.cfs.core.resources.VirtualServer.Architecture arch) {
        List<MetricValue> metricList = new ArrayList<MetricValue>();
        // An architecture with no hosts returns an empty list even if it has virtual servers, so
        // their usage is not reported.
        if (hostList == null || hostList.isEmpty())
            return metricList;
        float totalDiskSize = 0;
        float totalUsage = 0;
        List<StorageContainer> storages = getStorages(hostList, vmcontrolClient);
        // get total disk size
        if (!storages.isEmpty()) {
            for (StorageContainer storage : storages) {
                if (!isDuplicateStorage(storage.getId()))
                    totalDiskSize += storage.getTotalStorage();
            }
        }
        // get disk usage
        for (VirtualServer vs : vsList){
            totalUsage += getDiskUsage(vs);
        }

        // Nothing clamps this difference, so recorded usage above container capacity yields a
        // negative value.
        float freeDiskSize = totalDiskSize - totalUsage;
        MetricValue metric = generateMetric(Metric.MetricsName.DISK.name(), freeDiskSize, "freeDisk", arch);
        metricList.add(metric);

        return metricList;
    }

    private float getDiskUsage(VirtualServer vs){
        float diskUsage = 0;
        try {
            DeploymentStore deploymentManager = VMControlServiceReferences.getDeploymentStore();
            String cloudId = new StringBuilder("cloud://").append(cloudGroupId).append("/").append(vs.getId())
                    .toString();

            com.ibm.cfs.core.resources.VirtualServer cloudVS = deploymentManager.getVirtualServerByCloudID(cloudId);
            if (cloudVS != null) {
                for (Storage storage : cloudVS.getStorages()) {
                    diskUsage += storage.getSize();
                }
            }

        } catch (DeploymentException e) {
            // collect() declares no checked exceptions, so the store failure is rethrown as an
            // unchecked CloudException with a localized message key, and it propagates out of the
            // whole collection.
            throw new CloudException(e, MESSAGES, "exception.vmcontrolcloudstats.parsing.resource.metrics",
                    new Object[]{e.getLocalizedMessage()});
        }
        return diskUsage;
    }
    /**
     * The first call for an id returns false and records it, and later calls return true.
     * storageIds is cleared at the start of collect(), getFreeDISK() and getUsedDISK(), so each
     * of those calls counts a given container once.
     */
    private boolean isDuplicateStorage(String storageId) {
        if (this.storageIds.contains(storageId))
            return true;
        else
            this.storageIds.add(storageId);
        return false;
    }

    public float getFreeDISK() {
        float freeDiskSize = 0;
        // Clearing first lets this call count each container once even after collect() or another
        // getter has run.
        this.storageIds.clear();

        List<StorageContainer> storages = null;
        if(systemPool != null){
            storages = getStoragesForSystemPool(systemPool,  hosts, vmcontrolClient);
        }else{
            storages = getStorages(hosts, vmcontrolClient);
        }

        if (storages.isEmpty())
            return freeDiskSize;

        for (StorageContainer storage : storages) {
            if (!isDuplicateStorage(storage.getId())) {
                // This sums the available space of each distinct container and does not use the
                // virtual-server records that collect() relies on.
                freeDiskSize += storage.getAvailableStorage();
            }
        }
        return freeDiskSize;
    }

    public float getUsedDISK(){
        float usedDisk = 0;
        this.storageIds.clear();

        List<StorageContainer> storages = null;
        if(systemPool != null) {
            storages = getStoragesForSystemPool(systemPool,  hosts, vmcontrolClient);
        } else {
            storages = getStorages(hosts, vmcontrolClient);
        }

        if (storages.isEmpty())
            return usedDisk;

        for (StorageContainer storage : storages) {
            if (!isDuplicateStorage(storage.getId())) {
                // Used space per container is total minus available. For example, 100 total with
                // 35 available adds 65.
                usedDisk += (storage.getTotalStorage() - storage.getAvailableStorage());
            }
        }
        return usedDisk;
    }
}
