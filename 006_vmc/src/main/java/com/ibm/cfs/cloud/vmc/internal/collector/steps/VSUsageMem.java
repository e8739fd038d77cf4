/*
 * Reports the memory assigned to one virtual server as a "usageMemory" metric. collect() picks KVM
 * or Power from the server's vendor properties. Both paths read the same "Memory.VirtualQuantity"
 * property and differ only in the architecture tag.
 */
package com.ibm.cfs.cloud.vmc.internal.collector.steps;

import com.ibm.cfs.cloud.vmc.metering.AbstractCollectingStep;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class VSUsageMem extends AbstractCollectingStep {
    private VirtualServer vs;
    private List<MetricValue> metricList;

    public VSUsageMem(VirtualServer vs, Locale locale) {
        this.vs = vs;
        this.metricList = new ArrayList<MetricValue>();
        this.locale = locale;
    }

    @Override
    public List<MetricValue> collect() {
        
        Properties vsProps = vs.getProperties();
        // KVM requires both the host-type key and KVM support. Otherwise a resource type selects
        // Power, and a server with neither key returns an empty list.
        if (vsProps.containsKey("Vendorinfo.HostType") && kvmEnable) {
            return collectOnKVM();
        }
        else if(vsProps.containsKey("Vendorinfo.ResourceType")){
            return collectOnPower();
        }
        else{
            return metricList;
        }
    }

    @Override
    protected List<MetricValue> collectOnKVM(){
        //KVM
        float memValue = getValueFromVS(vs,  "Memory.VirtualQuantity");
        MetricValue metric = generateMetric(Metric.MetricsName.MEMORY.name(), memValue, "usageMemory",
                com.ibm.cfs.core.resources.VirtualServer.Architecture.x86);
        // The metric is added to the instance's own list, and that same list is what the caller
        // receives.
        metricList.add(metric);
        return metricList;
    }

    @Override
    protected List<MetricValue> collectOnPower(){
      //POWER
        float memValue = getValueFromVS(vs,  "Memory.VirtualQuantity");
        MetricValue metric = generateMetric(Metric.MetricsName.MEMORY.name(), memValue, "usageMemory",
                com.ibm.cfs.core.resources.VirtualServer.Architecture.Power);
        metricList.add(metric);
        return metricList;
    }

}
