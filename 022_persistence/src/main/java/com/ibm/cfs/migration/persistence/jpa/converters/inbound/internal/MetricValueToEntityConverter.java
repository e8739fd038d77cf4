package com.ibm.cfs.migration.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.MetricValueEntity;
import com.ibm.cfs.util.InstanceMap;

public class MetricValueToEntityConverter extends AbstractEntityConverter<MetricValue, MetricValueEntity> {

    public MetricValueToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }
    
    public MetricValueToEntityConverter() {
		super();
	}

	@Override
    public MetricValueEntity convert(MetricValue sourceObject) throws EntityConversionException {
        MetricValueEntity entity = new MetricValueEntity();
        convert(sourceObject, entity);
        return entity;
    }

    @Override
    public void convert(MetricValue sourceObject, MetricValueEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);

        destObject.setId(sourceObject.getId());
        destObject.setMetricName(sourceObject.getMetricName());
        destObject.setIdentifierValue(sourceObject.getIdentifierValue());
        // Boxed Double.equals treats NaN as equal to NaN, unlike ==, which is what lets this test
        // detect NaN. A null resource value is passed through to the entity unchanged.
        if (sourceObject.getResourceValue() != null && sourceObject.getResourceValue().equals(Double.NaN)) {
        	// NaN is stored as -1
        	destObject.setResourceValue(-1.0d);
        } else {
        	destObject.setResourceValue(sourceObject.getResourceValue());
        }
    }

}
