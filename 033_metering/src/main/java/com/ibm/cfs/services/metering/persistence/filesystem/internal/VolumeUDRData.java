/*
 * Turns one volume's MetricInfo into the two maps a usage record is built from. getResources holds
 * only the volume size, and getIdentifiers mixes fields read directly from MetricInfo through the
 * base class with values found by metric name in its metric list. Attachments and metadata have a
 * variable number of entries, so every matching metric is copied under its own raw name, and one
 * ".total" entry is added for each group. The constructor installs a comma-separated formatter, so
 * the inherited format() produces comma-separated text for this record.
 */
package com.ibm.cfs.services.metering.persistence.filesystem.internal;

import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.services.metering.persistence.stores.UDRData;

import java.util.HashMap;
import java.util.Map;

public class VolumeUDRData extends UDRData {

	private static final long serialVersionUID = 1L;

	/**
	 * Serves two purposes: it excludes the total entries when copying a prefix group, and it
	 * builds the name of each group's separate total key.
	 */
	private static final String TOTAL_SUFFIX = ".total";

	/**
	 * Stores the source in the inherited metricInfo field, which every getter dereferences without
	 * a null check, so a non-null MetricInfo is required.
	 */
	public VolumeUDRData(MetricInfo metricInfo) {
        this.metricInfo = metricInfo;
		formatter = new CommaSeparatedUDRFormatter();
	}
	
	 public Map<String, Double> getResources() {

	        Map<String, Double> resource = new HashMap<String, Double>();

	        // Looks up the metric named VOLUME_SIZE; if the metric list is null or has no such
	        // name, the value is Double.NaN rather than an absent key.
	        resource.put(Resource.VOLUME_SIZE.toString(),
	                getResourcesFromStatsData(Metric.MetricsName.VOLUME_SIZE.name()));

	        return resource;

	    }

	    public Map<String, String> getIdentifiers() {

	        Map<String, String> identifiers = new HashMap<String, String>();

	        // Entries taken from the base-class getters come straight from MetricInfo fields,
	        // while the other entries are found by metric name and fall back to "unknown" when
	        // missing.
	        identifiers.put(Identifier.OBJECT_ID.toString(), super.getObjectId());
	        identifiers.put(Identifier.OBJECT_NAME.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.OBJECT_NAME.name()));
	        identifiers.put(Identifier.OBJECT_TYPE.toString(), super.getObjectType());
	        identifiers.put(Identifier.VOLUME_TYPE.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.VOLUME_TYPE.name()));
	        identifiers.put(Identifier.PROJECT_ID.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.PROJECT_ID.name()));
	        identifiers.put(Identifier.PROJECT_NAME.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.PROJECT_NAME.name()));
	        identifiers.put(Identifier.STATE.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.STATE.name()));
	        identifiers.put(Identifier.USER_ID.toString(), super.getUserId());
	        identifiers.put(Identifier.GLOBAL_OBJECT_ID.toString(), super.getGlobalObjectId());
	        identifiers.put(Identifier.AVAILABILITY_ZONE.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.AVAILABILITY_ZONE.name()));
	        identifiers.put(Identifier.SOURCE_VOL_ID.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.SOURCE_VOL_ID.name()));
	        identifiers.put(Identifier.SNAPSHOT_ID.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.SNAPSHOT_ID.name()));
	        identifiers.put(Identifier.CREATED_AT.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.CREATED_AT.name()));
	        identifiers.put(Identifier.DESC.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.DESC.name()));
	        identifiers.put(Identifier.HOST_NAME.toString(), getIdentifiersFromStatsData(MetricInfo.Identifier.HOST_NAME.name()));
	        
	        // The prefix is the constant name "ATTACHMENTS", not its label "attachments". With
	        // metrics "ATTACHMENTS.0" and "ATTACHMENTS.total", the first is copied under
	        // "ATTACHMENTS.0" and the next line stores the second's value under
	        // "attachments.total".
	        identifiers.putAll(findIdentifiersByPrefix(Identifier.ATTACHMENTS.name()));
	        identifiers.put(new StringBuilder(Identifier.ATTACHMENTS.toString()).append(TOTAL_SUFFIX).toString(),
	                getIdentifiersFromStatsData(new StringBuilder(MetricInfo.Identifier.ATTACHMENTS.name())
	                        .append(TOTAL_SUFFIX).toString()));
	        
	        // Same scheme as attachments: raw "METADATA..." names are copied as they are, and
	        // "metadata.total" holds the value of "METADATA.total", or "unknown" if there is none.
	        identifiers.putAll(findIdentifiersByPrefix(Identifier.METADATA.name()));
	        identifiers.put(new StringBuilder(Identifier.METADATA.toString()).append(TOTAL_SUFFIX).toString(),
	                getIdentifiersFromStatsData(new StringBuilder(MetricInfo.Identifier.METADATA.name())
	                        .append(TOTAL_SUFFIX).toString()));

	        identifiers.put(Identifier.CLOUD_ID.toString(), super.getCloudId());
	        identifiers.put(Identifier.CLOUD_NAME.toString(), super.getCloudName());
	        identifiers.put(Identifier.CLOUD_TYPE.toString(), super.getCloudType());
	        // The int interval is turned into text, because every value in this map is a String.
	        identifiers.put(Identifier.METERING_INTERVAL.toString(), String.valueOf(super.getMeteringInterval()));

	        return identifiers;
	    }

	    /**
	     * Scans every metric, not just the first match, and keys each result by its full metric
	     * name, so entries from different groups cannot collide unless their names are equal.
	     */
	    private Map<String, String> findIdentifiersByPrefix(String prefix) {

	        Map<String, String> identifiers = new HashMap<String, String>();
	        // A null metric list gives an empty map, so the caller's putAll adds nothing for this
	        // group.
	        if (metricInfo.getMetricValues() == null)
	            return identifiers;

	        for (MetricValue metricValue : metricInfo.getMetricValues()) {
	            if (metricValue.getMetricName().startsWith(prefix) && !metricValue.getMetricName().endsWith(TOTAL_SUFFIX))
	                identifiers.put(metricValue.getMetricName(), metricValue.getIdentifierValue());
	        }

	        return identifiers;
	    }

}
