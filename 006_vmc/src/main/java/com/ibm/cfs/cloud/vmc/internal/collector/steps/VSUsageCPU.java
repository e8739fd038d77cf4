/*
 * Reports the processor allocation of one virtual server as a "usageCPU" metric tagged with its
 * architecture. collect() picks the path from vendor properties. The KVM path reads the virtual
 * processor quantity, while the Power path prefers the reservation value and falls back to the
 * quantity.
 */
package com.ibm.cfs.cloud.vmc.internal.collector.steps;

import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.metering.AbstractCollectingStep;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class VSUsageCPU extends AbstractCollectingStep {
    private VirtualServer vs;
    private List<MetricValue> metricList;

    public VSUsageCPU(VirtualServer vs, Locale locale) {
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
    protected List<MetricValue> collectOnKVM() {
        // KVM
        float cpuValue = getValueFromVS(vs, "Processor.VirtualQuantity");
        MetricValue metric = generateMetric(Metric.MetricsName.CPU.name(), cpuValue, "usageCPU",
                com.ibm.cfs.core.resources.VirtualServer.Architecture.x86);
        metricList.add(metric);
        return metricList;
    }

    @Override
    protected List<MetricValue> collectOnPower() {
        // POWER
        float cpuValue = 0;
        Properties vsProps = vs.getProperties();
        // With no properties, a warning naming the server is logged and the value becomes NaN,
        // which is still passed into the metric.
        if (vsProps == null) {
            Log.getInstance().warning(
                    MESSAGES.getString(locale, "log.warning.illeagal.virtualserver",
                            new Object[]{vs.getName(), BrandingInfo.getInstance().getVMControlName()}));
            cpuValue = Float.NaN;
        } else {
            Object rawValue = vsProps.get("Processor.Reservation");
            // If "Processor.Reservation" is absent, the value stays 0 and no fallback is tried.
            if (rawValue != null) {
                try {
                    // Example: a reservation of "0.5" gives 0.5.
                    Float value = Float.parseFloat(rawValue.toString());
                    cpuValue = value;
                } catch (NumberFormatException e) {
                    // An unparsable reservation falls back to the virtual processor quantity.
                    cpuValue = getValueFromVS(vs, "Processor.VirtualQuantity");
                }
            }
        }
        MetricValue metric = generateMetric(Metric.MetricsName.CPU.name(), cpuValue, "usageCPU",
                com.ibm.cfs.core.resources.VirtualServer.Architecture.Power);
        metricList.add(metric);
        return metricList;
    }

}
