/*
 * Wraps each metric value, in input order, into a list resource; a null list throws
 * NullPointerException.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.MetricValue;

import java.util.List;

public class MetricValuesResource extends ResourceList<MetricValueResource>
{
    public MetricValuesResource()
    {
        super();
    }

    public MetricValuesResource(List<MetricValue> baseList)
    {
        super();
        for (MetricValue metric : baseList)
            add(new MetricValueResource(metric));
    }
}
