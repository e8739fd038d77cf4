/*
 * Builds the identifier and resource maps for one volume snapshot record from a MetricInfo.
 * CommaSeparatedUDRFormatter writes each map as its size followed by key,value pairs, so every key
 * put here becomes a pair of columns in the snapshot UDR line.
 */
package com.ibm.cfs.services.metering.persistence.filesystem.internal;

import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.services.metering.persistence.stores.UDRData;

import java.util.HashMap;
import java.util.Map;

/**
 * This class stores the UDR data fields of a snapshot instance
 * 
 *@see {@link CommaSeparatedUDRFormatter} for formatting and {@link UDRDataFactory} for creating instances 
 *
 */
public class SnapshotUDRData extends UDRData {

 
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stores the metric source and a new comma-separated formatter in inherited fields that the
	 * lookups below use.
	 */
	public SnapshotUDRData(MetricInfo metricInfo) {
		this.metricInfo = metricInfo;
		this.formatter = new CommaSeparatedUDRFormatter();
	}

	@Override
	public Map<String, Double> getResources() {
		// With only one entry in this map, the formatter writes a resource count of 1 before the
		// single key,value pair.
		Map<String, Double> map = new HashMap<String, Double>();
		map.put(Resource.SNAPSHOT_SIZE.name(), getResourcesFromStatsData(Metric.MetricsName.SNAPSHOT_SIZE.name()));
		return map;
	}

	@Override
	public Map<String, String> getIdentifiers() {

		// Column order in the CSV follows HashMap iteration, not this put order. A later put with
		// an equal key would replace the earlier value and lower the written count.
		Map<String, String> map = new HashMap<String, String>();
		map.put(Identifier.OBJECT_ID.toString(), getObjectId());
		map.put(Identifier.OBJECT_NAME.toString(),getIdentifiersFromStatsData(MetricInfo.Identifier.OBJECT_NAME.name()));
		map.put(Identifier.OBJECT_TYPE.toString(), getObjectType());
		map.put(Identifier.PROJECT_ID.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.PROJECT_ID.name()));
		map.put(Identifier.PROJECT_NAME.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.PROJECT_NAME.name()));
		
		// volume specific identifier
		map.put(Identifier.VOLUME_ID.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.VOLUME_ID.name()));
		map.put(Identifier.STATE.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.STATE.name()));	
		map.put(Identifier.USER_ID.toString(), getUserId());
		map.put(Identifier.GLOBAL_OBJECT_ID.toString(), getGlobalObjectId());
		map.put(Identifier.DESC.toString(),getIdentifiersFromStatsData(MetricInfo.Identifier.DESC.name()));
		map.put(Identifier.CLOUD_ID.toString(), getCloudId());
		map.put(Identifier.CLOUD_NAME.toString(), getCloudName());
		map.put(Identifier.CLOUD_TYPE.toString(), getCloudType());
		// Converted to text because this map holds only strings.
		map.put(Identifier.METERING_INTERVAL.toString(), String.valueOf(getMeteringInterval()));
		return map;
	}

}
