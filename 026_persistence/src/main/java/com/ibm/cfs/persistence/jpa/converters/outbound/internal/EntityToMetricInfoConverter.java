/*
 * Converts a metric info entity into a MetricInfo. It copies the identifiers, cloud details, time
 * range and metering interval, then rebuilds the metric value list. Each metric value is converted
 * by a new EntityToMetricValueConverter that shares this converter's cache. No cache entry is made
 * for the MetricInfo itself.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity;
import com.ibm.cfs.persistence.jpa.resources.MetricValueEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToMetricInfoConverter extends AbstractEntityConverter<MetricInfoEntity, MetricInfo> {

	public EntityToMetricInfoConverter() {
		
	}
	
	public EntityToMetricInfoConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public MetricInfo convert(MetricInfoEntity entity)
			throws EntityConversionException {
		MetricInfo pojo = new MetricInfo();
		convert(entity, pojo);
		return pojo;
	}

	@Override
	public void convert(MetricInfoEntity sourceObject, MetricInfo destObject)
			throws EntityConversionException {

		assertNotNull(sourceObject, destObject);
		
		destObject.setId(sourceObject.getId());
		destObject.setUserId(sourceObject.getUserId());
		destObject.setGlobalObjectId(sourceObject.getGlobalObjectId());
		destObject.setObjectId(sourceObject.getObjectId());
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setCloudName(sourceObject.getCloudName());
		// The stored object type string is matched by exact constant name against
		// MetricInfo.ObjectType.
		destObject.setObjectType(MetricInfo.ObjectType.valueOf(sourceObject.getObjectType()));
		destObject.setCloudType(sourceObject.getCloudType());
		destObject.setStartDateTime(sourceObject.getStartDateTime());
		destObject.setEndDateTime(sourceObject.getEndDateTime());
		destObject.setMeteringInterval(sourceObject.getMeteringInterval());
		this.convertRelations(sourceObject, destObject);
	}
	
	private void convertRelations(MetricInfoEntity sourceObject, MetricInfo pojo){
		
		// Clearing first makes the target's list mirror the entity's metric values in iteration
		// order, instead of appending to entries from an earlier conversion.
		pojo.getMetricValues().clear();
		for(MetricValueEntity metricValue : sourceObject.getMetricValues()){
			MetricValue metricValuePojo = new MetricValue();
			new EntityToMetricValueConverter(this.cache).convert(metricValue, metricValuePojo);
			pojo.addMetricValue(metricValuePojo);
		}
		
	}

}
