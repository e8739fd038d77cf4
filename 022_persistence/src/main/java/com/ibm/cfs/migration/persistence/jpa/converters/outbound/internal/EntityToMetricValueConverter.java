package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.MetricValueEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * Generates a POJO MetricValue from an MetricValueEntity object.
 *
 */
public class EntityToMetricValueConverter extends AbstractEntityConverter<MetricValueEntity, MetricValue>
{
	/**
	 * Creates a new EntityToMetricValueConverter that uses a new, empty cache.
	 */
	public EntityToMetricValueConverter()
	{
		super();
	}
	
	/**
	 * Creates a new EntityToMetricValueConverter that uses the given cache.
	 * 
	 * @param conversionCache The InstanceMap object to use to retrieving already known
	 * mappings from Entity to POJO for this converter's resource pair, or
	 * having those mappings retrieved by other EntityToPOJO converters.
	 */
	public EntityToMetricValueConverter(final InstanceMap conversionCache)
	{
		super(conversionCache);
	}
	
	@Override
	public MetricValue convert(MetricValueEntity sourceObject)
			throws EntityConversionException {
		final MetricValue pojo = new MetricValue();
		this.convert(sourceObject, pojo);
		return pojo;
	}

	/**
	 * Copies id, name, identifier and resource value. Nothing is cached.
	 */
	@Override
	public void convert(MetricValueEntity sourceObject, MetricValue destObject)
			throws EntityConversionException {
		this.assertNotNull(sourceObject, destObject);
		
		destObject.setId(sourceObject.getId());
		destObject.setMetricName(sourceObject.getMetricName());
		destObject.setIdentifierValue(sourceObject.getIdentifierValue());
		// A stored -1.0 becomes NaN in the POJO. For example, -1.0 gives NaN, 0.0 stays 0.0, and
		// null is passed through as is. Only a value exactly equal to -1.0 is mapped.
		if(sourceObject.getResourceValue() != null && sourceObject.getResourceValue().equals(-1.0))
			destObject.setResourceValue(Double.NaN);
		else
			destObject.setResourceValue(sourceObject.getResourceValue());
	}
}
