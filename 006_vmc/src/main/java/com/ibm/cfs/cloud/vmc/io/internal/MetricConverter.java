/*
 * Copies a metrics-client Metric field by field into the core Metric type, converting the
 * timestamp text to a long.
 */
package com.ibm.cfs.cloud.vmc.io.internal;

import com.ibm.cfs.director.metrics.client.resources.Metric;

public class MetricConverter implements Converter<Metric, com.ibm.cfs.core.resources.Metric>{

	@Override
	public com.ibm.cfs.core.resources.Metric convert(Metric sourceMetric) {
		com.ibm.cfs.core.resources.Metric metric = new com.ibm.cfs.core.resources.Metric();
		metric.setId(sourceMetric.getResourceOid());
		metric.setDisplayName(sourceMetric.getDisplayName());
		metric.setType(sourceMetric.getType());
		metric.setValue(sourceMetric.getValue());
		try {
			// Long.valueOf throws NumberFormatException for null or non-decimal text such as
			// "12:30". Any such value becomes -1, so the conversion doesn't fail.
			metric.setTimestamp(Long.valueOf(sourceMetric.getTimestamp()));
		} catch(NumberFormatException e) {
			metric.setTimestamp(-1L);
		}
		metric.setDuration(sourceMetric.getDuration());
		metric.setStatus(sourceMetric.getStatus());
		metric.setDataProperties(sourceMetric.getDataProperties());
		return metric;
	}

	
}
