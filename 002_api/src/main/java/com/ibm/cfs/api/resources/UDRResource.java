/*
 * Exposes metric info as a resource keyed by the info's own id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.MetricInfo;

public class UDRResource extends Resource<MetricInfo>
{
    public UDRResource(MetricInfo metricInfo)
    {
        super(metricInfo);
    }

    @Override
    public String getId()
    {
        return super.getBaseObject().getId();
    }

}
