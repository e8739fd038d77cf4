/*
 * Runs one metering pass over all deployments and keeps the shared MetricCache and the MetricStore
 * in step with live virtual server usage. refresh fetches usage for each virtual server in a
 * collectible deployment and builds a record with createVSMetricInfo. An uncached server starts a
 * new record. A changed server closes its cached record and opens a new one, while an unchanged
 * server only has the end time of its cached record moved forward. Cached servers not seen during
 * the pass are closed, and the cache is written to file at the end. Each store change fires a
 * MeteringEvent. createVSMetricInfo reads the static cloudManager, so setCloudManager must have
 * been called before a deployment without a cloud group name is metered.
 */
package com.ibm.cfs.services.metering.delegates.impl.internal;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.events.MeteringEvent;
import com.ibm.cfs.persistence.stores.MetricStore;
import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.delegates.RefreshDelegate;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.services.metering.persistence.cache.MetricCache;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class MeteringRefreshDelegate implements RefreshDelegate {
    private static final String CLASS_NAME = MeteringRefreshDelegate.class.getName();

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    private static final Logger LOG = Log.getInstance();

    private CloudStats cloudStats;

    private MetricCache cache;

    private MetricStore metricStore;

    private DeploymentServices deploymentServices;

    private final EventSource<MeteringEvent> eventSource;
    
    /**
     * A null or empty list disables filtering; otherwise only deployments on the listed cloud ids
     * are metered.
     */
    private List<String> cloudFilter;

    /**
     * The field is static, so a call to setCloudManager on any instance changes it for all
     * instances and for the static createVSMetricInfo.
     */
    private static CloudManager cloudManager;

    public void setCloudManager(CloudManager cloudManager) {
        MeteringRefreshDelegate.cloudManager = cloudManager;
    }

    /**
     * Only deployments in one of these states are metered; cached servers of deployments in any
     * other state are closed at the end of the pass.
     */
    private static final Set<Deployment.State> READY_COLLECT_STATE_SET = new HashSet<>(Arrays.asList(
            Deployment.State.OK, Deployment.State.DELETING, Deployment.State.STOPPED, Deployment.State.RESIZING,
            Deployment.State.SUSPENDED, Deployment.State.EXECUTING, Deployment.State.ERROR, Deployment.State.RESUMED,
            Deployment.State.UPDATE_PRIORITY, Deployment.State.SUSPENDING, Deployment.State.PIN,
            Deployment.State.UNPIN, Deployment.State.EXPIRED, Deployment.State.PAUSED));

    public MeteringRefreshDelegate(CloudStats cloudStats, EventSource<MeteringEvent> eventSource,
            MetricStore metricStore, DeploymentServices deploymentServices, List<String> cloudFilter) {
        this.cloudStats = cloudStats;
        this.cache = MetricCache.getInstance();
        this.eventSource = eventSource;
        this.deploymentServices = deploymentServices;
        this.metricStore = metricStore;
        this.cloudFilter = cloudFilter;
    }

    /**
     * Leaves cloudStats null, so refresh on an instance built this way returns at its first check.
     */
    public MeteringRefreshDelegate() {
        this.eventSource = null;
    }

    public void refresh() {
        if (cloudStats == null) {
            LOG.fine("Cloud does not provide stats, therefore Cloud stats won't be collected.");
            return;
        }
        List<Deployment> deployments = null;
        deployments = deploymentServices.getDeployments(null);
        if (deployments == null) {
            LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.stats.service.not.available"));
            return;
        }
        // Every server seen in this pass removes its key from this set. The keys left at the end
        // belong to servers that disappeared or to deployments that were skipped as not ready,
        // unreadable or without servers, and those records are closed.
        Set<String> allCachedKey = cache.getAllCachedKey();
        for (Deployment deployment : deployments) {
            
            if (!isDeploymentReadyForCollecting(deployment)) {
                continue;
            }

            Deployment deploymentForVsList = null;
            try {
                // A DeploymentException is treated as no access: the deployment is skipped, so its
                // cached servers end up closed.
                deploymentForVsList = deploymentServices.getDeploymentWithoutDefinition(deployment.getId());
            } catch (DeploymentException e) {
                Log.getInstance().finest("current user is not authorized to browse the deployment");
            }
            if (deploymentForVsList == null) {
                continue;
            }
            List<VirtualServer> vsList = deploymentForVsList.getVirtualServers();

            if (vsList == null) {
                continue;
            }
            // Servers of filtered-out deployments are not sampled, but their keys are removed from
            // the set so their open records are neither updated nor closed.
            if (filterDeployment(deployment)) {
                for (VirtualServer virtualServer : vsList) {
                    if (cache.isCached(virtualServer.getId())) {
                        allCachedKey.remove(virtualServer.getId());
                    }
                }
                continue;
            }

            for (VirtualServer virtualServer : vsList) {
                try {
                    List<MetricValue> metricValues = null;
                    try {
                        // A failed usage call leaves metricValues null, so the new record carries
                        // NaN placeholders for CPU, memory and disk instead of the server being
                        // skipped.
                        metricValues = cloudStats.usage(virtualServer.getCloudId());
                    } catch (Exception e) {
                        Log.getInstance().warning(
                                MESSAGES.getDetailedMessage("log.warning.metering.listener.get.stats.error",
                                        new Object[] { e.getMessage() }));
                    }
                    MetricInfo metricInfo = createVSMetricInfo(virtualServer, deployment, metricValues);
                    if (cache.isCached(virtualServer.getId())) {
                        allCachedKey.remove(virtualServer.getId());
                        MetricInfo cacheMetricInfo = cache.getMetricInfo(virtualServer.getId());
                        // The cached record's end time always moves forward to now. When the
                        // values match nothing is stored, and the extended end time reaches disk
                        // only through cacheToFile.
                        cacheMetricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
                        if (!MeteringUtil.isMetricValuesEqual(metricInfo, cacheMetricInfo)) {
                            // Closing must come first: updateAndUncacheMetricInfo removes the
                            // server's cache entry, and storeAndCacheMetricInfo then puts the new
                            // record under the same object id.
                            updateAndUncacheMetricInfo(cacheMetricInfo, false);
                            storeAndCacheMetricInfo(metricInfo, false);
                        }
                        continue;
                    }
                    storeAndCacheMetricInfo(metricInfo, true);
                } catch (Exception e) {
                    LOG.warning(MESSAGES.getDetailedMessage(
                            "log.warning.metering.task.virtual.server.stats.generalerror",
                            new Object[] { virtualServer.getCloudId() }));
                    LOG.throwing(CLASS_NAME, "refresh", e);
                }
            }
        }
        for (String key : allCachedKey) {
            MetricInfo metricInfo = cache.getMetricInfo(key);
            // A key whose entry is no longer in the cache is skipped.
            if (metricInfo != null) {
                metricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
                updateAndUncacheMetricInfo(metricInfo, true);
            }
        }
        // Runs once after all changes, so one write covers every cache update from this pass.
        cache.cacheToFile();
    }
    
    /**
     * Returns true when the deployment should be excluded. For example, with filter ["c1"] a
     * deployment on c2 returns true and one on c1 returns false; a deployment with no cloud info
     * is excluded whenever the filter is non-empty.
     */
    private boolean filterDeployment(Deployment deployment) {
        if (cloudFilter == null)
            return false;
        if (cloudFilter.isEmpty())
            return false;
        for (String cloudId : cloudFilter) {
            if (deployment.getCloudInfo() != null && cloudId.equals(deployment.getCloudInfo().getId()))
                return false;
        }
        return true;

    }

    /**
     * Persists the closed record, removes it from the cache, then notifies listeners. A deleted or
     * vanished server gets METERING_END, and a value change gets METERING_UPDATE_END.
     */
    private void updateAndUncacheMetricInfo(MetricInfo metricInfo, boolean deploymentDeleted) {
        metricStore.updateMetricInfo(metricInfo);
        cache.unCache(metricInfo.getObjectId());
        MeteringEvent.Action action;
        if (deploymentDeleted)
            action = MeteringEvent.Action.METERING_END;
        else
            action = MeteringEvent.Action.METERING_UPDATE_END;
        MeteringEvent e = new MeteringEvent(metricInfo, action, CFSContext.SYSTEM_CONTEXT);
        eventSource.notifyListeners(e);
    }

    /**
     * The start time is set before the store call, and the end time only after it, so the stored
     * row keeps whatever end time the record had, while the cached copy gets an end time that
     * later passes keep moving forward.
     */
    private void storeAndCacheMetricInfo(MetricInfo metricInfo, boolean firstCreated) {
        metricInfo.setStartDateTime(new Date(System.currentTimeMillis()));
        metricStore.addMetricInfo(metricInfo);
        MeteringEvent.Action action;
        if (firstCreated)
            action = MeteringEvent.Action.METERING_START;
        else
            action = MeteringEvent.Action.METERING_UPDATE_BEGIN;
        MeteringEvent e = new MeteringEvent(metricInfo, action, CFSContext.SYSTEM_CONTEXT);
        eventSource.notifyListeners(e);
        metricInfo.setEndDateTime(new Date(System.currentTimeMillis()));
        cache.cache(metricInfo.getObjectId(), metricInfo);
    }

    /**
     * Builds a virtual machine record from one usage sample and the deployment's metadata; it
     * neither stores nor caches it.
     */
    public static MetricInfo createVSMetricInfo(VirtualServer virtualServer, Deployment deployment,
            List<MetricValue> metricValues) {
        MetricInfo metricInfo = new MetricInfo();

        metricInfo.setUserId(
                deployment.getCreator() == null ? null : deployment.getCreator().getUsername());
        metricInfo.setGlobalObjectId(virtualServer.getCloudId());
        metricInfo.setObjectId(virtualServer.getId());
        metricInfo.setObjectType(MetricInfo.ObjectType.VIRTUAL_MACHINE);
        // An ArrayIndexOutOfBoundsException leaves the cloud ID null.
        try {
            metricInfo.setCloudId(UIDUtil.getCloudIdFromUid(virtualServer.getCloudId()));
        } catch (ArrayIndexOutOfBoundsException e) {
            metricInfo.setCloudId(null);
        }
        if (deployment.getCloudInfo() != null) {
            // Without a group name on the deployment, the name is looked up in the cloud manager's
            // groups by cloud id; if no group matches, the cloud name stays unset.
            if (deployment.getCloudInfo().getCloudGroupName() == null) {
                for (CloudGroup cg : cloudManager.getCloudGroups()) {
                    if (cg.getId().equals(deployment.getCloudInfo().getId())) {
                        metricInfo.setCloudName(cg.getCloudGroupName());
                        break;
                    }
                }
            } else {
                metricInfo.setCloudName(deployment.getCloudInfo().getCloudGroupName());
            }
            metricInfo.setCloudType(deployment.getCloudInfo().getCloudType());
        }

        
        // Missing usage is recorded as NaN for CPU, memory and disk, so the record still has all
        // three metrics.
        if (metricValues == null || metricValues.isEmpty()) {
            metricInfo.addMetricValue(generateMetric(Metric.MetricsName.CPU.name(), Double.NaN, "usageCPU", virtualServer.getArchitecture()));
            metricInfo.addMetricValue(generateMetric(Metric.MetricsName.MEMORY.name(), Double.NaN, "usageMemory", virtualServer.getArchitecture()));
            metricInfo.addMetricValue(generateMetric(Metric.MetricsName.DISK.name(), Double.NaN, "usageDisk", virtualServer.getArchitecture()));
        } else {
            for (MetricValue metricValue : metricValues) {
                // For stopped, errored or suspended servers, CPU and memory readings are forced to
                // zero and disk is kept. This changes the passed MetricValue objects themselves.
                if (VirtualServer.State.STOPPED.equals(virtualServer.getState()) || 
                        VirtualServer.State.ERROR.equals(virtualServer.getState()) ||
                        VirtualServer.State.SUSPENDED.equals(virtualServer.getState())
                        ) {
                    if (metricValue.getMetricName().equals(Metric.MetricsName.CPU.name()) || metricValue.getMetricName().equals(Metric.MetricsName.MEMORY.name()))
                        metricValue.setResourceValue(0.0d);
                }
                metricInfo.addMetricValue(metricValue);
            }
        }
        
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.ARCHITECTURE.name(), virtualServer.getArchitecture().name(), null));
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.HYPERVISOR.name(), deployment.getHypervisor(), null));
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.STATE.name(), virtualServer.getState().name(), null));

        String objectName = virtualServer.getName();
        // A blank name falls back to the first IP address; with no addresses, the name stays blank
        // or null.
        if (objectName == null || objectName.trim().equals("")) {
            List<String> ipList = virtualServer.getIpAddresses();
            if (ipList != null && ipList.size() > 0) {
                objectName = ipList.get(0);
            }
        }
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.OBJECT_NAME.name(), objectName, null));
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.PROJECT_ID.name(), deployment.getProject().getId(), null));
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.PROJECT_NAME.name(), deployment.getProject().getName(), null));
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.WORKLOAD_ID.name(), deployment.getId(), null));
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.WORKLOAD_NAME.name(), deployment.getName(), null));
        // List.toString gives "[a, b]", and stripping the brackets leaves "a, b"; a null list
        // gives an empty string.
        String vsIp = virtualServer.getIpAddresses() == null ? ""
                : virtualServer.getIpAddresses().toString().replaceAll("\\[", "").replaceAll("\\]", "");
        
        metricInfo.addMetricValue(new MetricValue(MetricInfo.Identifier.IP.name(), vsIp, null));
        metricInfo.setMeteringInterval(MeteringUtil.getMeteringExportInterval());
        return metricInfo;
    }

    public static MetricValue generateMetric(String metricName, double value, String type, VirtualServer.Architecture architecture ) {
        MetricValue metric = new MetricValue();
        metric.setMetricName(metricName);
        metric.setResourceValue(value);
        metric.setType(type);
        metric.setArchitecture(architecture);
        return metric;
    }

    /**
     * Linear scan that returns the first value whose metric name equals id, or null when none
     * does.
     */
    public static MetricValue getMetricValueFromList(String id, List<MetricValue> metricValues) {
        for (MetricValue metricValue : metricValues) {
            if (metricValue.getMetricName().equals(id))
                return metricValue;
        }
        return null;
    }

    public static boolean isDeploymentReadyForCollecting(Deployment deployment) {
        Deployment.State state = deployment.getState();
        return READY_COLLECT_STATE_SET.contains(state);
    }
}
