/*
 * Builds a MetricValue from a stored MetricValueEntity by copying its id, metric name, identifier
 * value and resource value. The single-argument convert makes a fresh pojo and hands it to the
 * two-argument form, which does the copying. The only transformation is on the resource value.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.MetricValueEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToMetricValueConverter extends AbstractEntityConverter<MetricValueEntity, MetricValue> {

    public EntityToMetricValueConverter() {
        super();
    }
    
    public EntityToMetricValueConverter(final InstanceMap conversionCache) {
        super(conversionCache);
    }
    
    /**
     * Never consults the conversion cache, so each call yields a distinct MetricValue even for the
     * same entity.
     */
    @Override
    public MetricValue convert(final MetricValueEntity sourceObject) throws EntityConversionException {
        final MetricValue pojo = new MetricValue();
        convert(sourceObject, pojo);
        return pojo;
    }
    
    @Override
    public void convert(final MetricValueEntity sourceObject, final MetricValue destObject) throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);
        destObject.setId(sourceObject.getId());
        destObject.setMetricName(sourceObject.getMetricName());
        destObject.setIdentifierValue(sourceObject.getIdentifierValue());
        // a stored value of -1 marks a missing measurement
        if (sourceObject.getResourceValue() != null && sourceObject.getResourceValue().equals(-1.0)) {
            // Example: a stored -1.0 becomes Double.NaN. The null check runs before equals, so a
            // missing value cannot throw here and falls through to the else branch.
            destObject.setResourceValue(Double.NaN);
        } else {
            // Any other value is copied unchanged, including null and other negatives such as
            // -2.0.
            destObject.setResourceValue(sourceObject.getResourceValue());
        }
    }
}
