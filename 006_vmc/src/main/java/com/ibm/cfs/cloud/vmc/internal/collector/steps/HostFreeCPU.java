/*
 * Computes free CPU as configured host capacity minus the CPU claimed by virtual servers.
 * collect() first sorts the hosts and servers into KVM (x86) and Power groups. It then runs one
 * calculation per group and returns the Power metric before the x86 metric. getFreeCPU() is a
 * separate path: it takes total capacity from HostTotalCPU and subtracts getUsedCPU(), which
 * covers every server without grouping. The group lists and the result list are filled by
 * collect() and never cleared, so each call appends again.
 */
package com.ibm.cfs.cloud.vmc.internal.collector.steps;

import com.ibm.cfs.cloud.vmc.metering.AbstractCollectingStep;
import com.ibm.cfs.cloud.vmc.util.internal.VMControlPropertiesUtil;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.VirtualServer.Architecture;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.util.FloatCalculateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class HostFreeCPU extends AbstractCollectingStep {
	/**
	 * Input hosts and servers as given; the four group lists below are filled from them by
	 * collect().
	 */
	private List<Host> hosts;
	private List<MetricValue> metricList;
	private List<Host> kvmHosts;
	private List<Host> powerHosts;
	private List<VirtualServer> virtualServers;
	private List<VirtualServer> kvmVS;
	private List<VirtualServer> powerVS;
	
	public HostFreeCPU(List<Host> hosts,
			List<VirtualServer> virtualServers,
			Locale locale) {
		this.hosts = hosts;
		metricList = new ArrayList<MetricValue>();
		kvmHosts = new ArrayList<Host>();
		powerHosts = new ArrayList<Host>();
		powerVS = new ArrayList<VirtualServer>();
		kvmVS = new ArrayList<VirtualServer>();
		this.virtualServers = virtualServers;
		this.locale = locale;
	}
	
	@Override
	public List<MetricValue> collect() {
		for (Host host : hosts) {
			Properties property = host.getProperties();
			// A host counts as KVM only when it has a vendor name and the inherited kvmEnable flag
			// is set; otherwise a resource type makes it Power, and a host with neither key is
			// ignored.
			if (property.containsKey("Vendorinfo.VendorName") && kvmEnable) {
				kvmHosts.add(host);//split to powerHosts and x86Hosts
			}else
			if (property.containsKey("Vendorinfo.ResourceType")) {
				powerHosts.add(host);//split to powerHosts and x86Hosts
			}
		}
		
		for(VirtualServer vs : virtualServers){//split VS to powerVS and KVMVS
			Properties property = vs.getProperties();
			// A server's group does not depend on kvmEnable; if KVM is disabled, the KVM servers
			// are still sorted, but with no KVM hosts their group produces no metric.
			if (property.containsKey("Vendorinfo.HostType")) {
				kvmVS.add(vs);	
				continue;
			}
			if (property.containsKey("Vendorinfo.ResourceType")) {
				powerVS.add(vs);
			}
		}
		
		metricList.addAll(collectOnPower());
		metricList.addAll(collectOnKVM());
		return metricList;
	}
	
	protected List<MetricValue> collectOnKVM(){
		return calculateCPU(this.kvmHosts, this.kvmVS, Architecture.x86);//x86
	}
	
	protected List<MetricValue> collectOnPower(){
		return calculateCPU(this.powerHosts, this.powerVS, Architecture.Power);
	}
	
	private List<MetricValue> calculateCPU(List<Host> hostList, List<VirtualServer> vsList, Architecture arch){
		List<MetricValue> metricList = new ArrayList<MetricValue>();
		// A group with no hosts yields an empty list, even if servers were sorted into it.
		if (hostList != null && !hostList.isEmpty()) {
			float totalValueInHost = 0;
			float totalValueVSs = 0;
			for (Host host : hostList) {
				if(arch.equals(Architecture.x86)){
					// On x86, capacity is scaled by the CPU overcommit ratio: two hosts with 8
					// each and a ratio of 2 give 32. Power capacity is taken as reported.
					float temp = getValueFromHost(host,"Processor.CapacityInt");
					temp = FloatCalculateUtils.mul(temp, VMControlPropertiesUtil.getCPUOvercommit());
					totalValueInHost = FloatCalculateUtils.add(totalValueInHost, temp);
					continue;
				}else if (arch.equals(Architecture.Power)){
					totalValueInHost = FloatCalculateUtils.add(totalValueInHost, getValueFromHost(host,"Processor.Capacity"));	
				}	
			}
			for(VirtualServer vs: vsList){
				if(vs.getProperties().containsKey("Processor.ConsumerVisibility")){
					// A server marked Shared (in any letter case) counts its reservation; any
					// other marking, or none, counts its virtual quantity. With 32 capacity and
					// servers of 4 and 6, free is 22. The result is not clamped and can be
					// negative.
					if(vs.getProperties().get("Processor.ConsumerVisibility").toString().equalsIgnoreCase("Shared")){// shared mode
						totalValueVSs = FloatCalculateUtils.add(totalValueVSs, getValueFromVS(vs,"Processor.Reservation"));	
					}else{// dedicated mode
						totalValueVSs = FloatCalculateUtils.add(totalValueVSs, getValueFromVS(vs,"Processor.VirtualQuantity"));
					}
				}else{
					totalValueVSs = FloatCalculateUtils.add(totalValueVSs, getValueFromVS(vs,"Processor.VirtualQuantity"));
				}
			}
			float freeCPUValue = FloatCalculateUtils.sub(totalValueInHost,totalValueVSs);
			MetricValue metric = this.generateMetric(Metric.MetricsName.CPU
					.name(), freeCPUValue, "freeCPU", arch);	
			metricList.add(metric);
			return metricList;
		}
		return metricList;
	}

	public float getUsedCPU(){
		float usedCpu = 0;
		for (VirtualServer vs : virtualServers) {
			float tmp;
			// Unlike calculateCPU, a server with a host type always counts its virtual quantity,
			// whatever its Shared marking says.
			if (vs.getProperties().containsKey("Vendorinfo.HostType")) {
				tmp = getValueFromVS(vs,"Processor.VirtualQuantity");

			}else
				if(vs.getProperties().containsKey("Processor.ConsumerVisibility")){
					if(vs.getProperties().get("Processor.ConsumerVisibility").toString().equalsIgnoreCase("Shared")){// shared mode
						tmp = getValueFromVS(vs,"Processor.Reservation");
					}else{// dedicated mode
						tmp = getValueFromVS(vs,"Processor.VirtualQuantity");
					}
				}
				else{
					tmp = getValueFromVS(vs,"Processor.VirtualQuantity");
				}
			// Float.compare treats NaN as equal to NaN, so this skips NaN readings, which a plain
			// != test would not.
			if(Float.compare(tmp, Float.NaN)!=0){
				usedCpu = FloatCalculateUtils.add(usedCpu, tmp);
			}
		}
		return usedCpu;
	}
	public float getFreeCPU(){
		float totalCpu = new HostTotalCPU(hosts, locale).getTotalCPU();
		float usedCpu = getUsedCPU();
		// Clamped at zero: a total of 10 with 12 used gives 0.
		return totalCpu - usedCpu < 0 ? 0 : totalCpu - usedCpu;
	}
}
