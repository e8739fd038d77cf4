/*
 * Totals host memory capacity for metering, split by architecture. collect() sorts the given hosts
 * into a KVM list and a Power list by their vendor properties. collectOnKVM() and collectOnPower()
 * then each sum one capacity property over their list and emit one "totalMemory" metric, KVM
 * first. The public getters instead walk every host in the original list and return one float:
 * configurable memory with KVM overcommit applied, physical memory without it, or the
 * "Memory.Limit" total. kvmEnable, locale, getValueFromHost and generateMetric come from the
 * inherited step class.
 */
package com.ibm.cfs.cloud.vmc.internal.collector.steps;

import com.ibm.cfs.cloud.vmc.metering.AbstractCollectingStep;
import com.ibm.cfs.cloud.vmc.util.internal.VMControlPropertiesUtil;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.util.FloatCalculateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class HostTotalMem extends AbstractCollectingStep {

    /**
     * Input hosts. The three public getters iterate this list without a null check, so it must be
     * non-null when they are called.
     */
    private List<Host> hosts;
    private List<MetricValue> metricList;
    private List<Host> kvmHosts;
    private List<Host> powerHosts;

    public HostTotalMem(List<Host> hosts, Locale locale) {
        this.hosts = hosts;
        this.metricList = new ArrayList<MetricValue>();
        this.kvmHosts = new ArrayList<Host>();
        this.powerHosts = new ArrayList<Host>();
        this.locale = locale;
    }

    @Override
    public List<MetricValue> collect() {
        if (hosts == null || hosts.isEmpty()){
            return this.metricList;
        }
        for (Host host : hosts){
            Properties props = host.getProperties();
            // A host counts as KVM only when it has a vendor name and KVM support is on. Otherwise
            // a resource type makes it Power. A host with neither key is left out of both metrics.
            if (props.containsKey("Vendorinfo.VendorName") && kvmEnable){
                kvmHosts.add(host);
            }
            else if(props.containsKey("Vendorinfo.ResourceType")){
                powerHosts.add(host);
            }
        }
        // Each sub-collector returns an empty list when its host list is empty, so only
        // architectures with at least one host produce a metric.
        metricList.addAll(collectOnKVM());
        metricList.addAll(collectOnPower());

        return this.metricList;
    }

    @Override
    protected List<MetricValue> collectOnKVM() {
        List<MetricValue> kvmMetricValueList = new ArrayList<MetricValue>();
        if (kvmHosts == null || kvmHosts.isEmpty())
            return kvmMetricValueList;
        float totalKVMMemValue = 0;
        for (Host host : kvmHosts){
            float memValue = getValueFromHost(host, "Memory.MemCapacity");
            totalKVMMemValue += memValue;
        }
        // Overcommit scales the summed capacity once. For example, hosts of 8 and 16 with a factor
        // of 1.5 give (8 + 16) × 1.5 = 36.
        totalKVMMemValue *= VMControlPropertiesUtil.getMemoryOvercommit();
        MetricValue metric = generateMetric(Metric.MetricsName.MEMORY.name(),
                totalKVMMemValue, "totalMemory", VirtualServer.Architecture.x86);
        kvmMetricValueList.add(metric);

        return kvmMetricValueList;
    }

    @Override
    protected List<MetricValue> collectOnPower() {
        List<MetricValue> powerMetricValueList = new ArrayList<MetricValue>();
        if (powerHosts == null || powerHosts.isEmpty())
            return powerMetricValueList;
        float totalPowerMemValue = 0;
        for (Host host : powerHosts){
            // Power hosts are read from "Memory.Capacity" and get no overcommit factor.
            float memValue = getValueFromHost(host, "Memory.Capacity");
            totalPowerMemValue += memValue;
        }

        MetricValue metric = generateMetric(Metric.MetricsName.MEMORY.name(),
                totalPowerMemValue, "totalMemory", VirtualServer.Architecture.Power);
        powerMetricValueList.add(metric);

        return powerMetricValueList;
    }

    private float getTotalMEMFromHost(Host host){
        float totalMem = 0;
        totalMem = getValueFromHost(host, "Memory.Limit");
        return totalMem;
    }

    private float getConfigurableMemFromHost(Host host){
        float totalMem = 0;
        Properties props = host.getProperties();

        // This uses the same KVM test as collect(), but any other host, even one with neither key,
        // is read from "Memory.Capacity".
        if(props.containsKey("Vendorinfo.VendorName") && kvmEnable){
            totalMem = getValueFromHost(host, "Memory.MemCapacity");
            totalMem = FloatCalculateUtils.mul(totalMem, VMControlPropertiesUtil.getMemoryOvercommit());
        }else{
            totalMem = getValueFromHost(host, "Memory.Capacity");
        }

        // A NaN reading counts as 0, so one unreadable host does not turn the whole sum into NaN.
        if (Float.isNaN(totalMem)){
             totalMem = 0;
        }
        return totalMem;
    }

    private float getPhysicalMemFromHost(Host host){
        float totalMem = 0;
        Properties props = host.getProperties();

        if(props.containsKey("Vendorinfo.VendorName") && kvmEnable){
            totalMem = getValueFromHost(host, "Memory.MemCapacity");
        }else{
            totalMem = getValueFromHost(host, "Memory.Capacity");
        }

        if (Float.isNaN(totalMem)){
             totalMem = 0;
        }
        return totalMem;
    }


    public float getConfigurableMem(){
        float totalMem = 0;

        for (Host host : hosts){
            // Each KVM host's share already includes overcommit, so this total can exceed
            // getPhysicalMem() for the same hosts.
            totalMem = FloatCalculateUtils.add(totalMem, getConfigurableMemFromHost(host));
        }
        return totalMem;
    }

    public float getPhysicalMem(){
        float totalMem = 0;

        for (Host host : hosts){
            totalMem = FloatCalculateUtils.add(totalMem, getPhysicalMemFromHost(host));
        }
        return totalMem;
    }

    public float getInstalledTotalMem(){
        float totalMem = 0;

        for (Host host : hosts){
            // This sums "Memory.Limit" with plain float addition, and a NaN reading here is not
            // replaced by 0.
            totalMem += getTotalMEMFromHost(host);
        }
        return totalMem;
    }
}
