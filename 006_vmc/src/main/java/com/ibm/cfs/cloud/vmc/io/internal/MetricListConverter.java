/*
 * Converts a REST list of metrics into a list of core metrics in the same order. Each element is
 * handed to a single MetricConverter.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.metrics.client.resources.Metric;

import java.util.ArrayList;
import java.util.List;

public class MetricListConverter implements Converter<RESTResourceList<Metric>, List<com.ibm.cfs.core.resources.Metric>> {

	/**
	 * One instance serves every element, which works because MetricConverter has no fields.
	 */
	private Converter<Metric, com.ibm.cfs.core.resources.Metric> converter = new MetricConverter();
	
	@Override
	public List<com.ibm.cfs.core.resources.Metric> convert(RESTResourceList<Metric> sourceMetrics) {
		// Sized to the source count; an empty source gives an empty list.
		List<com.ibm.cfs.core.resources.Metric> metrics = new ArrayList<com.ibm.cfs.core.resources.Metric>(sourceMetrics.size());
		for (Metric metric : sourceMetrics) {
			metrics.add(converter.convert(metric));
		}
		return metrics;
	}

}
