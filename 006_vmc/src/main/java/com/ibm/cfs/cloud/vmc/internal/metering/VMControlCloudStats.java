/*
 * Reports cloud-wide total, free and used resource metrics, plus per-virtual-server usage, built
 * from host and virtual-server data fetched through the VMControl client. total() and free() each
 * fetch the host list and hand it to a collector. usage() builds its figures from those two
 * results by subtracting free from total for each metric and architecture. usage(String) looks up
 * one virtual server and passes it, with the director client, to a usage collector. Connection
 * failures and parse failures become cloud exceptions carrying localized messages.
 */
package com.ibm.cfs.cloud.vmc.internal.metering;

import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.cloud.vmc.internal.collector.CloudFreeResourcesCollector;
import com.ibm.cfs.cloud.vmc.internal.collector.CloudResourcesUsageCollector;
import com.ibm.cfs.cloud.vmc.internal.collector.CloudTotalResourcesCollector;
import com.ibm.cfs.cloud.vmc.metering.AbstractCollector;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.metrics.client.LiveMetricsClientService;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The VMControl Cloud stats implementation
 */
public class VMControlCloudStats implements CloudStats {
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Placeholder value for the CPU, memory and disk templates in usage(); only their names and
     * types are read later.
     */
    private static final double ZERO = 0;

    /**
     * Number of decimal places kept when usage() subtracts free from total.
     */
    private static final int VALUE_SCALE = 2;

    private VMControlClient vmcontrolClient;

    private DirectorClient director;

    private Locale locale;
    
    private String cloudGroupId;

    /**
     * Create a new VMControlCloudStats
     * 
     * @param cloudGroupId
     *            the cloud group id
     * @param vmcontrolClient
     *            the vmcontrol client
     * @param director
     *            the director client
     * @param liveMetricsService
     *            the live metrics service
     * @param locale
     *            the locale
     */
    public VMControlCloudStats(String cloudGroupId, VMControlClient vmcontrolClient, DirectorClient director,
            LiveMetricsClientService liveMetricsService, Locale locale) {

        this.vmcontrolClient = vmcontrolClient;
        this.director = director;
        this.locale = locale;
        this.cloudGroupId = cloudGroupId;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.cfs.cloud.CloudStats#total()
     */
    public List<MetricValue> total() {
        // Returned unchanged, as an empty list, when the host query answers with an unsuccessful
        // response.
        List<MetricValue> totalResources = new ArrayList<MetricValue>();

        try {
            RESTResourceList<Host> hosts = this.vmcontrolClient.getHosts();

            // A failed response gives an empty result instead of an exception; only connection and
            // parser failures are rethrown.
            if (!hosts.getResponse().isSuccessful()) {
                return totalResources;
            }

            AbstractCollector totalCollector = new CloudTotalResourcesCollector(hosts, this.vmcontrolClient, this.locale);

            totalResources = totalCollector.collect();

            return totalResources;

        } catch (ConnectionFailureException e) {
            // Connection failures are surfaced as a dedicated exception type so callers can tell
            // an unreachable cloud apart from bad data.
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            // The parser's localized text fills the message template, so the caller sees why
            // parsing failed.
            throw new CloudException(e, MESSAGES, "exception.vmcontrolcloudstats.parsing.resource.metrics",
                    new Object[] { e.getLocalizedMessage() });
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.cfs.cloud.CloudStats#free()
     */
    public List<MetricValue> free() {
        List<MetricValue> freeResources = new ArrayList<MetricValue>();
        try {
            RESTResourceList<Host> hosts = this.vmcontrolClient.getHosts();
            // Same handling as total(): an unsuccessful host response yields an empty list rather
            // than an error.
            if (!hosts.getResponse().isSuccessful()) {
                return freeResources;
            }

            // Unlike the total collector, the free collector also receives the cloud group id.
            AbstractCollector freeCollector = new CloudFreeResourcesCollector(this.cloudGroupId, hosts, this.vmcontrolClient,
                    this.locale);
            freeResources = freeCollector.collect();
            return freeResources;
        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.vmcontrolcloudstats.parsing.resource.metrics",
                    new Object[] { e.getLocalizedMessage() });
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.cfs.cloud.CloudStats#usage()
     */
    public List<MetricValue> usage() {
        List<MetricValue> usageResourcesName = new ArrayList<MetricValue>();
        List<MetricValue> usageResources = new ArrayList<MetricValue>();

        // These three entries act only as name and type templates: the name selects the matching
        // total metrics and the type is stamped onto the copies.
        usageResourcesName
                .add(generateMetric(Metric.MetricsName.CPU.name(), VMControlCloudStats.ZERO, "usageCPU"));
        usageResourcesName.add(generateMetric(Metric.MetricsName.MEMORY.name(), VMControlCloudStats.ZERO,
                "usageMemory"));
        usageResourcesName
                .add(generateMetric(Metric.MetricsName.DISK.name(), VMControlCloudStats.ZERO, "usageDisk"));
        List<MetricValue> totalResources = new ArrayList<MetricValue>();
        List<MetricValue> freeResources = new ArrayList<MetricValue>();
        // Each call fetches hosts again, so usage() makes two host queries and passes on any
        // exception thrown by either.
        totalResources = this.total();
        freeResources = this.free();
        // set the total resources as the usage resources
        for (MetricValue usageMetric : usageResourcesName) {
            // Matching is by name only, so a name with totals for several architectures yields one
            // usage entry per architecture.
            for (MetricValue totalMetric : totalResources) {
                if (usageMetric.getMetricName().equals(totalMetric.getMetricName())) {
                    // A copy is made so that setting the type and later the value does not change
                    // the objects in the total list.
                    MetricValue newMetricValue = this.generateMetric(totalMetric);
                    newMetricValue.setType(usageMetric.getType());
                    usageResources.add(newMetricValue);
                }

            }
        }
        // put the total - free resources to the usage resources
        for (MetricValue usageMetric : usageResources) {
            for (MetricValue freeMetric : freeResources) {
                // Free metrics must match on both name and architecture; a usage entry with no
                // free match keeps the full total as its value.
                if (usageMetric.getMetricName().equals(freeMetric.getMetricName())
                        && usageMetric.getArchitecture().equals(freeMetric.getArchitecture())) {
                    // Double.equals treats NaN as equal to NaN, so this check works where == would
                    // not. If either side is NaN the result becomes NaN.
                    if (!usageMetric.getResourceValue().equals(Double.NaN) && !freeMetric.getResourceValue().equals(Double.NaN)) {
                        // Using the decimal string form avoids binary rounding errors. For
                        // example, total 16.0 and free 5.25 give exactly 10.75.
                        BigDecimal value = new BigDecimal(usageMetric.getResourceValue().toString());
                        BigDecimal oldValue = new BigDecimal(freeMetric.getResourceValue().toString());
                        // Rounded half-up to two places, so a difference of 10.005 is stored as
                        // 10.01.
                        Double newValue = value.subtract(oldValue).setScale(VALUE_SCALE, BigDecimal.ROUND_HALF_UP).doubleValue();
                        usageMetric.setResourceValue(newValue);
                    } else {
                        usageMetric.setResourceValue(Double.NaN);
                    }
                }
            }

        }

        return usageResources;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.cfs.cloud.CloudStats#usage(java.lang.String)
     */
    public List<MetricValue> usage(String vsId) {
        // The id must be a full cloud UID, because both the resource id and the cloud id are taken
        // from it below. Any other form is rejected with IllegalArgumentException.
        if (!vsId.startsWith("cloud://")) {
            throw new IllegalArgumentException("the vsId should always containd the cloudId info");
        }
        List<MetricValue> usageList = new ArrayList<MetricValue>();

        try {
            String resourceId = UIDUtil.getResourceIdFromUid(vsId);
            VirtualServer vs = this.vmcontrolClient.getVirtualServer(resourceId);
            // An unsuccessful lookup of the virtual server gives an empty list rather than an
            // exception.
            if (!vs.getResponse().isSuccessful()) {
                return usageList;
            }

            // The cloud id taken from the UID is passed to the collector together with the
            // director client, not the VMControl client.
            AbstractCollector usageCollector = new CloudResourcesUsageCollector(UIDUtil.getCloudIdFromUid(vsId), vs,
                    this.director, this.locale);

            usageList = usageCollector.collect();

            return usageList;

        } catch (ConnectionFailureException e) {
            throw new CouldNotConnectToCloudException(e);
        } catch (ParserException e) {
            throw new CloudException(e, MESSAGES, "exception.vmcontrolcloudstats.parsing.resource.metrics",
                    new Object[] { e.getLocalizedMessage() });
        }
    }

    /**
     * Generate a metric value from a name, value and type
     * 
     * @param metricName
     *            the metric name
     * @param value
     *            the metric value
     * @param type
     *            the type
     * @return the metric value
     */
    private MetricValue generateMetric(String metricName, double value, String type) {
        // The architecture is left unset here; the usage() copies take theirs from the total
        // metrics.
        MetricValue metric = new MetricValue();
        metric.setMetricName(metricName);
        metric.setResourceValue(value);
        metric.setType(type);
        return metric;
    }

    /**
     * Generate a new Metric by copying an old one
     */
    private MetricValue generateMetric(MetricValue oldMetric) {
        // Copies the name, value, type and architecture, which are all the fields that usage()
        // later compares or changes.
        MetricValue metric = new MetricValue();
        metric.setMetricName(oldMetric.getMetricName());
        metric.setResourceValue(oldMetric.getResourceValue());
        metric.setType(oldMetric.getType());
        metric.setArchitecture(oldMetric.getArchitecture());
        return metric;
    }

}
