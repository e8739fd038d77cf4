package com.ibm.cfs.cloud.vmc.metering;

import com.ibm.cfs.core.resources.MetricValue;

import java.util.List;

/**
 * One interface for collecting metrics
 */
public interface CollectingStep {

	/**
	 * AbstractCollector.collect appends the returned list with addAll, so it must not be null.
	 */
	public List<MetricValue> collect();
}
