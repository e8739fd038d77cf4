/*
 * Wraps a metric value under the value's own id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.MetricValue;

public class MetricValueResource extends Resource<MetricValue>
{
    
    /**
     * Package-private, so only code in this package, such as MetricValuesResource, can create it.
     */
    MetricValueResource(MetricValue metric)
    {
        super(metric);
    }

    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }

}
