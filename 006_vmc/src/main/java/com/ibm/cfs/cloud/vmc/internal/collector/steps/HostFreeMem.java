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

/**
 * Computes free memory as host memory capacity minus the memory assigned to virtual servers.
 * collect() sorts hosts and servers into KVM (x86) and Power groups using the same keys as the CPU
 * step. It then emits the Power metric before the x86 one, and a group with no hosts emits
 * nothing. getFreeMEM() is a separate path that combines HostTotalMem's configurable memory with
 * getUsedMEM() over all servers. Group lists are appended on each collect() call and never
 * cleared.
 */
public class HostFreeMem extends AbstractCollectingStep {

	private List<Host> hosts;
	private List<MetricValue> metricList;
	private List<Host> kvmHosts;
	private List<Host> powerHosts;
	private List<VirtualServer> virtualServers;
	private List<VirtualServer> kvmVS;
	private List<VirtualServer> powerVS;
	
	public HostFreeMem(List<Host> hostList,List<VirtualServer> virtualServers, Locale locale) {
		hosts = hostList;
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
			// KVM hosts need both a vendor name and kvmEnable; hosts that fail that test but have
			// a resource type count as Power, and the rest are dropped.
			if (property.containsKey("Vendorinfo.VendorName") && kvmEnable) {
				kvmHosts.add(host);//split to powerHosts and x86Hosts
			}else
			if (property.containsKey("Vendorinfo.ResourceType")) {
				powerHosts.add(host);//split to powerHosts and x86Hosts
			}
		}
		
		for(VirtualServer vs : virtualServers){//split VS to powerVS and KVMVS
			Properties property = vs.getProperties();
			// A host type marks a KVM server and takes priority over a resource type.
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
		return calculateMemory(this.kvmHosts, this.kvmVS, Architecture.x86);//x86
	}
	
	protected List<MetricValue> collectOnPower(){
		return calculateMemory(this.powerHosts, this.powerVS, Architecture.Power);
	}
	
	private List<MetricValue> calculateMemory(List<Host> hostList, List<VirtualServer> vsList, Architecture arch){
		List<MetricValue> metricList = new ArrayList<MetricValue>();
		if (hostList != null && !hostList.isEmpty()) {
			float totalValueInHost = 0;
			float totalValueVSs = 0;
			for (Host host : hostList) {
				if(arch.equals(Architecture.x86)){
					// x86 capacity is scaled by the memory overcommit ratio, while Power capacity
					// is used as reported.
					float temp = getValueFromHost(host,"Memory.MemCapacity");
					temp = FloatCalculateUtils.mul(temp, VMControlPropertiesUtil.getMemoryOvercommit());
					totalValueInHost = FloatCalculateUtils.add(temp,totalValueInHost);
					continue;
				}else if (arch.equals(Architecture.Power)){
					totalValueInHost = FloatCalculateUtils.add(totalValueInHost, getValueFromHost(host,"Memory.Capacity"));	
				}	
			}
			for(VirtualServer vs: vsList){
				// Every server counts its virtual quantity. For example, Power hosts of 65536 and
				// 32768 with servers of 16384 and 8192 give 73728 free, and a shortfall is left
				// negative.
				totalValueVSs = FloatCalculateUtils.add(totalValueVSs, getValueFromVS(vs,"Memory.VirtualQuantity"));
			}
			float freeMemoryValue = FloatCalculateUtils.sub(totalValueInHost,totalValueVSs);
			MetricValue metric = this.generateMetric(Metric.MetricsName.MEMORY
					.name(), freeMemoryValue, "freeMemory", arch);	
			metricList.add(metric);
			return metricList;
		}
		return metricList;
	}

	/**
	 * Returns the host's maximum-allocation reading as it is; package-private and independent of
	 * the grouping done by collect().
	 */
	float getFreeMEMFromHost(Host host) {
		float freeMem = 0;
		freeMem = getValueFromHost(host,"Memory.MaximumAllocation");
		return freeMem;
	}

	public float getFreeMEM(){
		float usedMem = getUsedMEM();
		float totalMem = 0;
		totalMem = new HostTotalMem(hosts, locale).getConfigurableMem();
		// Clamped at zero when assigned memory exceeds the configurable total.
		return totalMem - usedMem < 0 ? 0 : totalMem - usedMem;
	}
	public float getUsedMEM(){
		float usedMem = 0;
		boolean validVsValue = false;
		for (VirtualServer vs : virtualServers) {
			float tmp;
			tmp = getValueFromVS(vs,"Memory.VirtualQuantity");
			// Float.compare matches NaN with NaN, so NaN readings are skipped rather than added;
			// if every reading is NaN, or there are no servers, used memory is 0.
			if(Float.compare(tmp, Float.NaN)!=0){
				validVsValue = true;
			}else{
				continue;
			}
			usedMem = FloatCalculateUtils.add(usedMem, tmp);
		}
		if(!validVsValue){
			usedMem = 0;
		}
		return usedMem;
	}
}
