package com.ibm.cfs.migration.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.MetricInfoEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.MetricValueEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * Converts a MetricInfo together with its metric values. The values are always converted into new
 * entities and never looked up in the cache.
 */
public class MetricInfoToEntityConverter extends AbstractEntityConverter<MetricInfo, MetricInfoEntity> {

    public MetricInfoToEntityConverter() {
        super();
    }
    
    public MetricInfoToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }

    @Override
    public MetricInfoEntity convert(MetricInfo sourceObject) throws EntityConversionException {
        MetricInfoEntity entity = new MetricInfoEntity();
        convert(sourceObject, entity);
        return entity;
    }

    @Override
    public void convert(MetricInfo sourceObject, MetricInfoEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);

        destObject.setId(sourceObject.getId());
        destObject.setUserId(sourceObject.getUserId());
        destObject.setGlobalObjectId(sourceObject.getGlobalObjectId());
        destObject.setObjectId(sourceObject.getObjectId());
        destObject.setCloudId(sourceObject.getCloudId());
        destObject.setCloudName(sourceObject.getCloudName());
        // The object type must not be null here, because its enum name is read without a check.
        destObject.setObjectType(sourceObject.getObjectType().name());
        destObject.setCloudType(sourceObject.getCloudType());
        destObject.setStartDateTime(sourceObject.getStartDateTime());
        destObject.setEndDateTime(sourceObject.getEndDateTime());
        destObject.setMeteringInterval(sourceObject.getMeteringInterval());
        
        // relations
        convertRelations(sourceObject, destObject);

    }

    /**
     * Each metric value is converted with the shared cache and appended in source order. The
     * entity's existing values are not cleared first, and an empty list adds nothing.
     */
    private void convertRelations(MetricInfo sourceObject, MetricInfoEntity entity) {
        for (MetricValue metricValue : sourceObject.getMetricValues()) {
            MetricValueEntity metricValueEntity = new MetricValueEntity();
            new MetricValueToEntityConverter(cache).convert(metricValue, metricValueEntity);
            entity.addMetricValue(metricValueEntity);
        }
    }
}
