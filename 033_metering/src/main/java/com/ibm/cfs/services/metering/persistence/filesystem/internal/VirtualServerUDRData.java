/*
 * Builds the identifier and resource maps for one virtual server record from a MetricInfo.
 * CommaSeparatedUDRFormatter outputs each map as a count followed by key,value pairs. Resource
 * values and most identifiers are looked up in the stats data by metric or identifier name. User,
 * object, cloud and interval values come from inherited getters.
 */
package com.ibm.cfs.services.metering.persistence.filesystem.internal;

import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.services.metering.persistence.stores.UDRData;

import java.util.HashMap;
import java.util.Map;

/**
 * This class stores the UDR data fields of a Virtual server instance
 * 
 *@see {@link CommaSeparatedUDRFormatter} for formatting and {@link UDRDataFactory} for creating instances 
 *
 */
public class VirtualServerUDRData extends UDRData {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stores the metric source and a new comma-separated formatter in inherited fields.
	 */
	public VirtualServerUDRData(MetricInfo metricInfo) {
		this.metricInfo = metricInfo;
		this.formatter = new CommaSeparatedUDRFormatter();
	}

	@Override
	public Map<String, Double> getResources() {
		// HashMap iteration sets the CSV order of these pairs. With three distinct keys, the
		// formatter writes a count of 3 first.
		Map<String, Double> map = new HashMap<String, Double>();
		map.put(Resource.CPU.toString(), getResourcesFromStatsData(Metric.MetricsName.CPU.name()));
		// Output keys differ from the metric names read: MEM is filled from the MEMORY metric and
		// STORAGE from DISK.
		map.put(Resource.MEM.toString(), getResourcesFromStatsData( Metric.MetricsName.MEMORY.name()));
		map.put(Resource.STORAGE.toString(), getResourcesFromStatsData( Metric.MetricsName.DISK.name()));
		return map;

	}

	@Override
	public Map<String, String> getIdentifiers() {
		// Unlike a snapshot record, this map includes workload, IP, hypervisor and architecture,
		// and it leaves out volume and description.
		Map<String, String> map = new HashMap<String, String>();
		map.put(Identifier.WORKLOAD_ID.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.WORKLOAD_ID.name()));
		map.put(Identifier.WORKLOAD_NAME.toString(),getIdentifiersFromStatsData(MetricInfo.Identifier.WORKLOAD_NAME.name()));
		map.put(Identifier.IP.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.IP.name()));
		map.put(Identifier.PROJECT_ID.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.PROJECT_ID.name()));
		map.put(Identifier.PROJECT_NAME.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.PROJECT_NAME.name()));
		map.put(Identifier.OBJECT_NAME.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.OBJECT_NAME.name()));
		map.put(Identifier.HYPERVISOR.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.HYPERVISOR.name()));
		map.put(Identifier.ARCHITECTURE.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.ARCHITECTURE.name()));
		map.put(Identifier.STATE.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.STATE.name()));
		map.put(Identifier.USER_ID.toString(), getUserId());
		map.put(Identifier.GLOBAL_OBJECT_ID.toString(), getGlobalObjectId());
		map.put(Identifier.OBJECT_ID.toString(),getObjectId());
		map.put(Identifier.OBJECT_TYPE.toString(), getObjectType());
		map.put(Identifier.CLOUD_ID.toString(), getCloudId());
		map.put(Identifier.CLOUD_NAME.toString(), getCloudName());
		map.put(Identifier.CLOUD_TYPE.toString(), getCloudType());
		// Converted to text because the identifier map holds only strings.
		map.put(Identifier.METERING_INTERVAL.toString(), String.valueOf(getMeteringInterval()));
		return map;
	}

}
