/*
 * Reports cloud-wide CPU, memory and disk metrics by CPU architecture from OpenStack hypervisor
 * and volume data, and also usage for a single server. total, free and usage each fetch the
 * hypervisor list and a volume size, then fold every hypervisor into a per-architecture
 * ResourceStats map through osHyperToStats. That method applies over-commit ratios to totals only.
 * Each architecture then gets three metrics, with disk given in MB after adding the external
 * volume GB. Client errors are rethrown as CloudException and connection failures as
 * CouldNotConnectToCloudException, each logged before it is thrown.
 */
package com.ibm.cfs.cloud.openstack.metering.internal;

import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.openstack.internal.OpenStackTargetService;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerUsage;
import com.ibm.cfs.openstack.client.resources.TenantUsage;
import com.ibm.cfs.openstack.client.resources.Volume;
import com.ibm.cfs.openstack.client.resources.VolumeAttachment;
import com.ibm.cfs.openstack.client.resources.VolumeAttachments;
import com.ibm.cfs.openstack.client.resources.Volumes;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

public class OpenStackCloudStats implements CloudStats {

    private OpenStackClient openstackClient;

    private static final String CLASS_NAME = OpenStackCloudStats.class.getName();

    private static Logger logger = Log.getInstance();

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Marker strings choose which hypervisor figures osHyperToStats reads. They also tag each
     * ResourceStats, so only figures of the same kind are added together.
     */
    private final String TOTAL_STATS_MARKER = "total";
    private final String USAGE_STATS_MARKER = "usage";
    private final String FREE_STATS_MARKER = "free";

    public OpenStackCloudStats(OpenStackClient openstackClient, Locale locale) {
        // The client is mandatory because every metric call goes through it.
        Assertions.assertNotNull(OpenStackClient.class, "openstackClient", openstackClient);
        this.openstackClient = openstackClient;
    }

    @Override
    public List<MetricValue> total() {
        logger.entering(CLASS_NAME, "total");
        long totalExternalDisk = 0;
        Hypervisors hypers = null;
        // Both remote reads share one try block, so a failure in either one aborts the whole call
        // before any metrics are built.
        try {
            hypers = openstackClient.getHypervisors();
            // Counts only volumes that are available or in use toward the total external disk.
            totalExternalDisk = getTotalVolumeSize();
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.gathering.resource.metrics", e.getLocalizedMessage());
            logger.throwing(CLASS_NAME, "total", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "total", ce);
            throw ce;
        }
        Map<VirtualServer.Architecture, ResourceStats> rsMap = new HashMap<VirtualServer.Architecture, ResourceStats>();

        // Hypervisors of the same architecture are summed into one entry of rsMap.
        for (Hypervisor hyper : hypers.getHypervisors()) {
            osHyperToStats(hyper, rsMap, TOTAL_STATS_MARKER);
        }

        List<MetricValue> totalResources = new ArrayList<MetricValue>();
        // rsMap is a HashMap, so the order of architectures in the result is unspecified; each
        // architecture contributes exactly three metrics.
        for (VirtualServer.Architecture arch : rsMap.keySet()) {
            totalResources.add(generateMetric(Metric.MetricsName.CPU.name(), rsMap.get(arch).getCPUs(), "totalCPU", arch));
            totalResources.add(generateMetric(Metric.MetricsName.MEMORY.name(), rsMap.get(arch).getMemMB(), "totalMemory", arch));
            // The whole external volume total is added to the local disk of each architecture
            // before the GB-to-MB step; for example, 100 GB local plus 50 GB of volumes gives
            // 153600 MB.
            totalResources.add(generateMetric(Metric.MetricsName.DISK.name(), toMegaBytes(rsMap.get(arch).getDiskGB() + totalExternalDisk), "totalDisk", arch));
        }
        logger.exiting(CLASS_NAME, "total");
        return totalResources;
    }

    @Override
    public List<MetricValue> free() {
        logger.entering(CLASS_NAME, "free");
        long freeExternalDisk = 0;
        Hypervisors hypers = null;
        try {
            hypers = openstackClient.getHypervisors();
            // Only volumes in AVAILABLE status count as free external disk.
            freeExternalDisk = getVolumeSizeByStatus(Volume.VolumeStatus.AVAILABLE);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.gathering.resource.metrics", e.getLocalizedMessage());
            logger.throwing(CLASS_NAME, "free", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "free", ce);
            throw ce;
        }
        Map<VirtualServer.Architecture, ResourceStats> rsMap = new HashMap<VirtualServer.Architecture, ResourceStats>();
        Map<VirtualServer.Architecture, ResourceStats> totalRsMap = null;
        Map<VirtualServer.Architecture, ResourceStats> usedRsMap = null;
        for (Hypervisor hyper : hypers.getHypervisors()) {
            // The architecture is derived the same way as inside osHyperToStats, so the lookups
            // below find the single entry of each fresh map.
            VirtualServer.Architecture arch = Hypervisor.HypervisorType.getVirtualServerArchitecture(hyper.getHypervisorType());
            // Passing null makes osHyperToStats build a new map per hypervisor, so these figures
            // cover only this hypervisor. Totals here include the over-commit ratios, while the
            // used figures do not.
            totalRsMap = osHyperToStats(hyper, null, TOTAL_STATS_MARKER);
            float totalCPUs = totalRsMap.get(arch).getCPUs();
            float totalMem = totalRsMap.get(arch).getMemMB();
            float totalDisk = totalRsMap.get(arch).getDiskGB();

            usedRsMap = osHyperToStats(hyper, null, USAGE_STATS_MARKER);
            float usedCPUs = usedRsMap.get(arch).getCPUs();
            float usedMem = usedRsMap.get(arch).getMemMB();
            float usedDisk = usedRsMap.get(arch).getDiskGB();

            if (rsMap.containsKey(arch)) {
                // Free capacity is total minus used for each hypervisor, summed per architecture;
                // for example, 32 scaled CPUs with 10 used adds 22 free CPUs.
                rsMap.get(arch).accumulatResource((totalCPUs - usedCPUs), (totalMem - usedMem), (totalDisk - usedDisk), FREE_STATS_MARKER);
            } else {
                // The first hypervisor of an architecture creates the entry with the free marker,
                // so later hypervisors can accumulate into it.
                rsMap.put(arch, new ResourceStats((totalCPUs - usedCPUs), (totalMem - usedMem), (totalDisk - usedDisk), FREE_STATS_MARKER));
            }
        }
        List<MetricValue> freeResources = new ArrayList<MetricValue>();
        for (VirtualServer.Architecture arch : rsMap.keySet()) {
            freeResources.add(generateMetric(Metric.MetricsName.CPU.name(), rsMap.get(arch).getCPUs(), "freeCPU", arch));
            freeResources.add(generateMetric(Metric.MetricsName.MEMORY.name(), rsMap.get(arch).getMemMB(), "freeMemory", arch));
            freeResources.add(generateMetric(Metric.MetricsName.DISK.name(), toMegaBytes(rsMap.get(arch).getDiskGB() + freeExternalDisk), "freeDisk", arch));
        }
        logger.exiting(CLASS_NAME, "free");
        return freeResources;
    }

    @Override
    public List<MetricValue> usage() {
        logger.entering(CLASS_NAME, "usage");
        long allocatedExtenalDisk = 0;
        Hypervisors hypers = null;
        try {
            hypers = openstackClient.getHypervisors();
            // Only volumes in IN_USE status count as allocated external disk.
            allocatedExtenalDisk = getVolumeSizeByStatus(Volume.VolumeStatus.IN_USE);
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.gathering.resource.metrics", e.getLocalizedMessage());
            logger.throwing(CLASS_NAME, "usage", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "usage", ce);
            throw ce;
        }
        Map<VirtualServer.Architecture, ResourceStats> rsMap = new HashMap<VirtualServer.Architecture, ResourceStats>();

        for (Hypervisor hyper : hypers.getHypervisors()) {
            osHyperToStats(hyper, rsMap, USAGE_STATS_MARKER);
        }
        List<MetricValue> usedResources = new ArrayList<MetricValue>();
        for (VirtualServer.Architecture arch : rsMap.keySet()) {
            usedResources.add(generateMetric(Metric.MetricsName.CPU.name(), rsMap.get(arch).getCPUs(), "usageCPU", arch));
            usedResources.add(generateMetric(Metric.MetricsName.MEMORY.name(), rsMap.get(arch).getMemMB(), "usageMemory", arch));
            usedResources.add(generateMetric(Metric.MetricsName.DISK.name(), toMegaBytes(rsMap.get(arch).getDiskGB() + allocatedExtenalDisk), "usageDisk", arch));
        }
        logger.exiting(CLASS_NAME, "usage");
        return usedResources;
    }

    /**
     * Converts one hypervisor's total or used figures into a ResourceStats entry and merges it
     * into rs by architecture. When rs is null, a new map is created and returned. A null
     * hypervisor gives null, and an unknown marker returns rs unchanged.
     */
    private Map<VirtualServer.Architecture, ResourceStats> osHyperToStats(Hypervisor hyper, Map<VirtualServer.Architecture, ResourceStats> rs, String statsType) {
        if (hyper == null) {
            return null;
        }
        float cpus = 0;
        float memMB = 0;
        float diskGB = 0;
        Hypervisor.HypervisorType type = hyper.getHypervisorType();
        VirtualServer.Architecture arch = Hypervisor.HypervisorType.getVirtualServerArchitecture(type);
        if (statsType.equals(TOTAL_STATS_MARKER)) {
            cpus = hyper.getNumCPUs();
            memMB = hyper.getMemorySizeMB();
            diskGB = hyper.getDiskSizeGB();
        } else if (statsType.equals(USAGE_STATS_MARKER)) {
            cpus = hyper.getUsedNumCPUs();
            memMB = hyper.getUsedMemorySizeMB();
            diskGB = hyper.getUsedDiskSizeGB();
        } else {
            // Unknown type
            return rs;
        }

        // Apply CPU and memory over-commit ratios to the totals
        switch (type) {
        case HYPERV:
            if (statsType.equals(TOTAL_STATS_MARKER)) {
                cpus = cpus * OpenStackTargetService.getCPUOverCommitRatio();
            }
            break;
        case POWERVM:
        case ZVM:
            break;
        default:
            if (statsType.equals(TOTAL_STATS_MARKER)) {
                cpus = cpus * OpenStackTargetService.getCPUOverCommitRatio();
                memMB = memMB * OpenStackTargetService.getMemOverCommitRatio();
            }
        }
        ResourceStats rsStats = null;
        if (rs == null) {
            rs = new HashMap<VirtualServer.Architecture, ResourceStats>();
        }
        rsStats = rs.get(arch);
        // An existing entry accumulates only when its marker matches statsType; otherwise the new
        // figures are dropped.
        if (rsStats == null) {
            rsStats = new ResourceStats(cpus, memMB, diskGB, statsType);
        } else {
            rsStats.accumulatResource(cpus, memMB, diskGB, statsType);
        }
        rs.put(arch, rsStats);
        return rs;
    }

    @Override
    public List<MetricValue> usage(String vsId) {
        logger.entering(CLASS_NAME, "usage", vsId);
        List<MetricValue> usageList = new ArrayList<MetricValue>();
        // An empty id returns an empty list without contacting the cloud.
        if (vsId.isEmpty()) {
            logger.fine("Attempt to stat usage for an empty virtual sever id.");
            logger.exiting(CLASS_NAME, "usage", usageList);
            return usageList;
        }
        // The client expects the bare resource id, so it is extracted from the composite uid and
        // used for both the server lookup and the usage lookup.
        String resourceId = UIDUtil.getResourceIdFromUid(vsId);
        try {
            Server server = openstackClient.getServer(resourceId);
            ServerUsage serverUsage = getServerUsage(resourceId, server);
            // When the server or its usage entry cannot be found, the result is an empty list
            // rather than an error.
            if (serverUsage != null) {
                VirtualServer.Architecture arch = Hypervisor.HypervisorType.getVirtualServerArchitecture(server.getHypervisorType());
                usageList.add(generateMetric(Metric.MetricsName.CPU.name(), serverUsage.getNumCPUs().intValue(), "usageCPU", arch));
                usageList.add(generateMetric(Metric.MetricsName.MEMORY.name(), serverUsage.getMemory().longValue(), "usageMemory", arch));
                // The disk figure already includes the server's attached volumes, added in
                // getServerUsage, and is then converted to MB.
                usageList.add(generateMetric(Metric.MetricsName.DISK.name(), toMegaBytes(serverUsage.getDiskSizeGB().longValue()), "usageDisk", arch));
            }

            return usageList;
        } catch (OpenStackClientException e) {
            CloudException ce = new CloudException(e, MESSAGES, "exception.gathering.resource.metrics", e.getLocalizedMessage());
            logger.throwing(CLASS_NAME, "usage", ce);
            throw ce;
        } catch (ConnectionFailureException e) {
            CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(e);
            logger.throwing(CLASS_NAME, "usage", ce);
            throw ce;
        }
    }

    /**
     * Finds the server's usage through its tenant's usage report, keyed by the server uuid. It
     * then adds the size of every attached volume to the reported disk size and writes the sum
     * back into the usage object. For example, a 20 GB disk with two 10 GB volumes becomes 40 GB.
     */
    private ServerUsage getServerUsage(String serverUuid, Server server) throws OpenStackClientException, ConnectionFailureException {
        logger.entering(CLASS_NAME, "getServerUsage", serverUuid);
        ServerUsage serverUsage = null;
        // A null server gives null, which the caller treats as no usage.
        if (server == null)
            return serverUsage;
        String tenantId = server.getTenantId();
        TenantUsage tu = openstackClient.getTenantUsage(tenantId);
        if (tu != null) {
            // A tenant report without an entry for this server gives null, and the volume lookups
            // are skipped.
            serverUsage = tu.getServerUsages().get(serverUuid);
            if (serverUsage == null)
                return serverUsage;

            VolumeAttachments vas = openstackClient.getVolumeAttachments(serverUuid);
            Long tempDiskSize = serverUsage.getDiskSizeGB();

            if (vas != null && vas.getVolumeAttachments() != null && vas.getVolumeAttachments().size() > 0) {
                for (VolumeAttachment va : vas.getVolumeAttachments()) {
                    // Every attachment costs one extra remote call to read the volume size.
                    Volume volume = openstackClient.getVolumeById(va.getId());
                    tempDiskSize = tempDiskSize + volume.getSizeGB();
                }
            }
            serverUsage.setDiskSizeGB(tempDiskSize);
            logger.exiting(CLASS_NAME, "getServerUsage", serverUsage);
        }
        return serverUsage;
    }

    /**
     * Packs one value with its metric name, type label and architecture; the int, long and float
     * values passed in are widened to double.
     */
    private MetricValue generateMetric(String metricName, double value, String type, VirtualServer.Architecture arch) {
        MetricValue metric = new MetricValue();
        metric.setMetricName(metricName);
        metric.setResourceValue(value);
        metric.setType(type);
        metric.setArchitecture(arch);
        return metric;
    }

    /**
     * This method is to calculate the total size of all available and in-use volumes
     */
    public long getTotalVolumeSize() throws OpenStackClientException, ConnectionFailureException {
        Volumes volumes = openstackClient.getVolumes();
        List<Volume> volumeList = volumes.getVolumes();
        long allocatedVolume = 0;
        for (Volume volume : volumeList) {
            Volume.VolumeStatus status = volume.getStatus();
            // Volumes in any other status, such as error or creating states, are left out of the
            // sum.
            if (status.equals(Volume.VolumeStatus.AVAILABLE) || status.equals(Volume.VolumeStatus.IN_USE)) {
                allocatedVolume += volume.getSizeGB();

            }
        }
        return allocatedVolume;
    }

    /**
     * This method is to calculate the volume size for certain status
     */
    public long getVolumeSizeByStatus(Volume.VolumeStatus status) throws OpenStackClientException, ConnectionFailureException {
        Volumes volumes = openstackClient.getVolumes();
        List<Volume> volumeList = volumes.getVolumes();
        long volumeSize = 0;
        for (Volume volume : volumeList) {
            Volume.VolumeStatus volstatus = volume.getStatus();
            // The status must match exactly, so each call counts a single status; sizes are summed
            // in GB.
            if (volstatus.equals(status)) {
                volumeSize += volume.getSizeGB();

            }
        }
        return volumeSize;
    }

    /**
     * For example, 3 GB becomes 3072 MB.
     */
    private final float toMegaBytes(float f) {
        return f * 1024; // convert GB -> MB
    }

    /**
     * Mutable per-architecture sums of CPUs, memory in MB and disk in GB. The stats type is set
     * once at construction and controls which later amounts may be added.
     */
    protected class ResourceStats {
        float cpus;
        float memMB;
        float diskGB;
        String statsType;

        public ResourceStats(float cpus, float memMB, float diskGB, String statsType) {
            this.cpus = cpus;
            this.memMB = memMB;
            this.diskGB = diskGB;
            this.statsType = statsType;
        }

        public float getCPUs() {
            return cpus;
        }

        public void setCPUs(float cpus) {
            this.cpus = cpus;
        }

        public float getMemMB() {
            return memMB;
        }

        public void setMemMB(float memMB) {
            this.memMB = memMB;
        }

        public float getDiskGB() {
            return diskGB;
        }

        public void setDiskGB(float diskGB) {
            this.diskGB = diskGB;
        }

        /**
         * A null type is ignored. A type different from the one given at construction is also
         * ignored silently, so mixing totals and usage in one entry leaves the figures unchanged.
         */
        public void accumulatResource(float cpus, float memMB, float diskGB, String statsType) {
            if (statsType == null)
                return;
            if (this.statsType.equals(statsType)) {
                this.cpus = this.cpus + cpus;
                this.memMB = this.memMB + memMB;
                this.diskGB = this.diskGB + diskGB;
            }
        }
    }
}
