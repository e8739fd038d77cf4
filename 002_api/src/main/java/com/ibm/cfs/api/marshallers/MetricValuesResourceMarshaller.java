package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.MetricValueResource;
import com.ibm.cfs.api.resources.MetricValuesResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes metric values as JSON: each metric name with its resource value, and the uri.
 */
public class MetricValuesResourceMarshaller implements Marshaller<MetricValuesResource> {

    @Override
    public String marshal(MetricValuesResource metricValues) throws MarshallerException {
        try {
            List<MetricValue> values = new ArrayList<MetricValue>();
            for (MetricValueResource value : metricValues.getResources()) {
                values.add(value.getBaseObject());
            }
            JSONObject json = MarshallingUtils.getMetricResourceValues(values);
            json.put("uri", metricValues.getUri());
            return json.toString();
        } catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", e.getMessage());
        }
    }
}
