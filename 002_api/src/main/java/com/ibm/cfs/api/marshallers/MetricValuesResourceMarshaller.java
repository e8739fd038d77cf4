package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.MetricValueResource;
import com.ibm.cfs.api.resources.MetricValuesResource;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Writes metric values as JSON: each metric name with its resource value, and the uri.
 */
public class MetricValuesResourceMarshaller implements Marshaller<MetricValuesResource> {

    @Override
    public String marshal(MetricValuesResource metricValues) throws MarshallerException {
        try {
            JSONObject json = new JSONObject();
            for (MetricValueResource value : metricValues.getResources()) {
                MetricValue metric = value.getBaseObject();
                // The x86 and Power entries of a metric share its name: the name carries their sum.
                if (metric.getResourceValue() != null) {
                    double earlier = json.has(metric.getMetricName()) ? json.optDouble(metric.getMetricName()) : 0;
                    json.put(metric.getMetricName(), earlier + metric.getResourceValue());
                }
            }
            json.put("uri", metricValues.getUri());
            return json.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", e.getMessage());
        }
    }
}
