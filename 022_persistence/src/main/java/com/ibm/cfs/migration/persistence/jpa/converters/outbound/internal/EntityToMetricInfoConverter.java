package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity;
import com.ibm.cfs.persistence.jpa.resources.MetricValueEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * Generates a POJO MetricInfo from a MetricInfoEntity object.
 *
 */
public class EntityToMetricInfoConverter extends AbstractEntityConverter<MetricInfoEntity, MetricInfo>
{
	/**
	 * Creates a new EntityToMetricInfoConverter that uses a new, empty cache.
	 */
	public EntityToMetricInfoConverter()
	{
		super();
	}
	
	/**
	 * Creates a new EntityToMetricInfoConverter that uses the given cache.
	 * 
	 * @param conversionCache The InstanceMap object to use to retrieving already known
	 * mappings from Entity to POJO for this converter's resource pair, or
	 * having those mappings retrieved by other EntityToPOJO converters.
	 */
	public EntityToMetricInfoConverter(final InstanceMap conversionCache)
	{
		super(conversionCache);
	}
	
	/**
	 * Always converts into a new MetricInfo. The result is never registered in the cache.
	 */
	@Override
	public MetricInfo convert(MetricInfoEntity sourceObject)
			throws EntityConversionException {
		final MetricInfo pojo = new MetricInfo();
		
		this.convert(sourceObject, pojo);
		
		return pojo;
	}

	/**
	 * Copies the scalar fields, then replaces the metric values. No cache entry is written for the
	 * MetricInfo itself.
	 */
	@Override
	public void convert(MetricInfoEntity sourceObject, MetricInfo destObject)
			throws EntityConversionException {
		this.assertNotNull(sourceObject, destObject);

		// Base resources
		destObject.setId(sourceObject.getId());

		// MetricInfo
		destObject.setUserId(sourceObject.getUserId());
		destObject.setGlobalObjectId(sourceObject.getGlobalObjectId());
		destObject.setObjectId(sourceObject.getObjectId());
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setCloudName(sourceObject.getCloudName());
		// There is no null guard here. A null object type throws NullPointerException, and a
		// string that is not an exact MetricInfo.ObjectType constant name throws
		// IllegalArgumentException.
		destObject.setObjectType(MetricInfo.ObjectType.valueOf(sourceObject.getObjectType()));
		destObject.setCloudType(sourceObject.getCloudType());
		destObject.setStartDateTime(sourceObject.getStartDateTime());
		destObject.setEndDateTime(sourceObject.getEndDateTime());
		destObject.setMeteringInterval(sourceObject.getMeteringInterval());
		
		this.convertRelations(sourceObject, destObject);
	}
	
	/**
	 * Clears the destination's values first, so converting into a reused MetricInfo does not pile
	 * up duplicates. Values are added in the entity collection's iteration order.
	 */
	private void convertRelations(MetricInfoEntity sourceObject, MetricInfo pojo)
	{
		pojo.getMetricValues().clear();
		for (final MetricValueEntity metricValue : sourceObject.getMetricValues())
		{
			final MetricValue metricValuePojo = new MetricValue();
			
			// A new converter per value, sharing this cache.
			new EntityToMetricValueConverter(this.cache).convert(metricValue, metricValuePojo);
			
			pojo.addMetricValue(metricValuePojo);
		}
	}
}
