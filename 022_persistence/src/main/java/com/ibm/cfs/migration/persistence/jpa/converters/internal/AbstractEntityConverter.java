package com.ibm.cfs.migration.persistence.jpa.converters.internal;

import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.util.InstanceMap;

/**
 * Base class of all JPA-POJO converters
 */
public abstract class AbstractEntityConverter<S,T> implements EntityConverter<S, T> {

	/**
	 * Shared cache that holds instances that were converted already by other
	 * converters. This can be used if one converter is nested in another
	 * 
	 */
	protected InstanceMap cache;

	/**
	 * Constructs the converter without cache
	 */
	public AbstractEntityConverter() {

	}

	/**
	 * Constructs the converted with a provided cache
	 * 
	 * @param conversionCache
	 */
	public AbstractEntityConverter(InstanceMap conversionCache) {
		this.cache = conversionCache;
	}

	@Override
	abstract public T convert(S sourceObject) throws EntityConversionException;
	
	@Override
	abstract public void convert(S sourceObject,T destObject) throws EntityConversionException;

	/**
	 * Throws IllegalArgumentException, not EntityConversionException, at the first null argument.
	 * Called with no arguments, it does nothing.
	 */
	protected void assertNotNull(Object... objects) {
		for (Object obj : objects)
			if (obj == null) {
				throw new IllegalArgumentException(Messages
						.getInstance()
						.getString(
								"illegal.argument.exception.abstractentityconverter.null.conversion.object"));
			}
	}

	/**
	 * Creates the map on first use, so converters built without a cache still record results.
	 * Nested converters later handed this.cache then share the same map.
	 */
	protected <X> void cache(Class<X> type, Object key, X convertedObject) {
		if (this.cache == null) {
			this.cache = new InstanceMap();
		}
		this.cache.putInstance(type, key, convertedObject);
	}

	/**
	 * Returns null both on a miss and when no map exists yet; the cast is unchecked.
	 */
	protected <X> X getCached(Class<X> type, Object key) {
		if (this.cache == null) {
			return null;
		}
		return this.cache.getInstance(type, key);
	}

	protected <X> void invalidate(Class<X> type, Object key) {
		if (this.cache == null)
			return;
		this.cache.invalidateInstance(type, key);
	}
}
