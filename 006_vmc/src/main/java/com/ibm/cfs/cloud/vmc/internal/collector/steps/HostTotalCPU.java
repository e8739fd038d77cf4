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

/**
 * Computes total CPU capacity per architecture. collect() sorts hosts into KVM and Power groups,
 * then emits the KVM (x86) metric before the Power metric, which is the reverse of the free-CPU
 * step. getTotalCPU, getConfigurableTotalCPU and getPhysicalCPU skip that grouping and sum
 * per-host values over every host. In those methods a NaN reading counts as 0, and KVM is
 * recognized without checking kvmEnable.
 */
public class HostTotalCPU extends AbstractCollectingStep {

	/**
	 * hosts is the input list; kvmHosts and powerHosts are filled from it by collect() and never
	 * cleared, and metricList collects its results.
	 */
	private List<Host> hosts;
	private List<MetricValue> metricList;
	private List<Host> kvmHosts;
	private List<Host> powerHosts;

	public HostTotalCPU(List<Host> hosts,
			Locale locale) { 
		this.hosts = hosts;
		metricList = new ArrayList<MetricValue>();
		kvmHosts = new ArrayList<Host>();
		powerHosts = new ArrayList<Host>();
		this.locale = locale;

	}

	public List<MetricValue> collect() {
		// A null or empty host list returns the empty result without touching the group lists.
		if(hosts==null||hosts.isEmpty()){
			return metricList;
		}
		for (Host host : hosts) {
			Properties props = host.getProperties();
			// A vendor name counts as KVM only when kvmEnable is set; such hosts are otherwise
			// tested for a resource type like any other host.
			if (props.containsKey("Vendorinfo.VendorName")&& kvmEnable) {// kvm
				kvmHosts.add(host);
			}else
			if (props.containsKey("Vendorinfo.ResourceType")) {// power
				powerHosts.add(host);
			}
		}
		metricList.addAll(collectOnKVM());
		metricList.addAll(collectOnPower());
		return metricList;
	}
	
	protected List<MetricValue> collectOnKVM() {
		List<MetricValue> kvmMetricList = new ArrayList<MetricValue>();
		if (kvmHosts!= null && !kvmHosts.isEmpty()) {
			float totalKVMCpuValue = 0; // for all kvm hosts
			for (Host host : kvmHosts) {
				float cpuValue ;
				Properties hostProps = host.getProperties();
				// A processor limit takes priority over integer capacity, so a host reporting a
				// limit of 16 and a capacity of 8 counts 16. A host with neither is NaN, and since
				// plain float addition carries NaN through, one such host makes the whole KVM
				// total NaN.
				if(hostProps.containsKey("Processor.ProcLimit")) {
					cpuValue = getValueFromHost(host,"Processor.ProcLimit");
				} else if (hostProps.containsKey("Processor.CapacityInt")) {
					cpuValue = getValueFromHost(host,"Processor.CapacityInt");
				} else {
					cpuValue = Float.NaN;
				}
				totalKVMCpuValue+=cpuValue;
			}
			// The overcommit ratio applies once, to the summed total: hosts of 16 and 8 with a
			// ratio of 1.5 give 36.
			totalKVMCpuValue = totalKVMCpuValue * VMControlPropertiesUtil.getCPUOvercommit();//multiply by overcommit ratio
			MetricValue metric = generateMetric(Metric.MetricsName.CPU.name(), totalKVMCpuValue,"totalCPU", VirtualServer.Architecture.x86);
			kvmMetricList.add(metric);
			return kvmMetricList;
		}
		return kvmMetricList;//no kvm host available
	}

	@Override
	protected List<MetricValue> collectOnPower() {
		// metric to record the total CPU in Power based host
		List<MetricValue> powerMetricList = new ArrayList<MetricValue>();
		if (powerHosts != null && !powerHosts.isEmpty()) {
			float totalPowerCpuValue = 0; // for all power based
			// hosts
			for (Host host : powerHosts) {
				// Power capacity is summed as reported, with no overcommit.
				float cpuValue = getValueFromHost(host,"Processor.Capacity");
				totalPowerCpuValue+=cpuValue;
			}
			MetricValue metric = generateMetric(Metric.MetricsName.CPU.name(), totalPowerCpuValue,"totalCPU", VirtualServer.Architecture.Power);
			powerMetricList.add(metric);
			return powerMetricList;
		}
		return powerMetricList;
	}

	/**
	 * calculate the total cpu value from host
	 */
	private float getTotalCPUFromHost(Host host, float overCommitRate) {
		float totalCpu = 0;
		// Unlike collectOnKVM, this uses integer capacity only, ignores any processor limit, and
		// does not check kvmEnable. A host with neither key contributes 0.
		if (host.getProperties().containsKey("Vendorinfo.VendorName")) {// for kvm
			totalCpu = getValueFromHost(host,"Processor.CapacityInt");
			totalCpu = FloatCalculateUtils.mul(overCommitRate,totalCpu);
		} else if (host.getProperties().containsKey("Vendorinfo.ResourceType")) {// for power
			totalCpu = getValueFromHost(host,"Processor.Capacity");
		}
		// Float.compare treats NaN as equal to NaN, so a NaN reading becomes 0 here, and a bad
		// host cannot spoil the sum.
		if(Float.compare(totalCpu, Float.NaN) == 0){
			totalCpu = 0;
		}
		return totalCpu;
	}
	
	private float getTotalPhysicalCPUFromHost(Host host){
		// Same host classification as getTotalCPUFromHost, but without the overcommit ratio, which
		// gives raw processor counts.
		float totalCpu = 0;
		if (host.getProperties().containsKey("Vendorinfo.VendorName")) {// for kvm
			totalCpu = getValueFromHost(host,"Processor.CapacityInt");
		} else if (host.getProperties().containsKey("Vendorinfo.ResourceType")) {// for power
			totalCpu = getValueFromHost(host,"Processor.Capacity");
		}
		if(Float.compare(totalCpu, Float.NaN) == 0){
			totalCpu = 0;
		}
		return totalCpu;
	}
	/**
	 * calculate the total cpu value from all the hosts
	 */
	public float getTotalCPU() {
		float totalCpu = 0;
		// hosts must be non-null here, because this loop has no null check, unlike collect().
		for (Host host : hosts) {
			totalCpu += getTotalCPUFromHost(host,VMControlPropertiesUtil.getCPUOvercommit());
		}
		return totalCpu;
	}
	
	public float getConfigurableTotalCPU() {
		float totalCpu = 0;
		for (Host host : hosts) {
			// Each host gets the same value as in getTotalCPU, but the sum goes through
			// FloatCalculateUtils.add instead of plain float addition.
			totalCpu = FloatCalculateUtils.add(totalCpu,getTotalCPUFromHost(host,VMControlPropertiesUtil.getCPUOvercommit()));
		}
		return totalCpu;
	}
	
	public float getPhysicalCPU(){
		float totalCpu = 0;
		// Sums the per-host physical counts, with no overcommit, through FloatCalculateUtils.add;
		// hosts must be non-null.
		for (Host host : hosts) {
			totalCpu = FloatCalculateUtils.add(totalCpu,getTotalPhysicalCPUFromHost(host));
		}
		return totalCpu;
	}
}
