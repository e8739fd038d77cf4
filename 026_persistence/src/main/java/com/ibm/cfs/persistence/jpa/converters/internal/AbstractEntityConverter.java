package com.ibm.cfs.persistence.jpa.converters.internal;

import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.util.InstanceMap;

/**
 * Base class for implementing an {@link EntityConverter}.
 *
 * @param <S> source (POJO) type
 * @param <T> target (Entity) type
 */
@SuppressWarnings("unchecked")
public abstract class AbstractEntityConverter<S,T> implements EntityConverter<S,T> {
		
	/**
	 * Null when built with the no-arg constructor, until cache() first creates a map.
	 */
	protected InstanceMap cache; // used to avoid returning duplicate pojos for one entity (or visa versa)
	
	public AbstractEntityConverter() {}

	/**
	 * @param conversionCache
	 * conversion cache
	 */
	public AbstractEntityConverter(InstanceMap conversionCache){
		this.cache = conversionCache;
	}

	protected void assertNotNull(Object ... o){
		// Any null among the arguments fails the whole call. The exception is
		// IllegalArgumentException, not EntityConversionException.
		for(Object obj : o){
			if(obj == null)
				throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.abstractentityconverter.null.conversion.object"));		}
	}
	
	protected <X> void cache( Class<X> type, Object key, X convertedObject ){
		// Created lazily, so converters built without a map can still cache and pass the map on to
		// nested converters.
		if(cache==null)
			this.cache = new InstanceMap();
		cache.putInstance(type, key, convertedObject);
	}

	protected <X> X getCached( Class<X> type, Object key ){
		// With no map yet, every lookup misses and callers convert afresh.
		if(cache==null)
			return null;
		return cache.getInstance(type, key);
	}
	
	protected <X> void invalidate( Class<X> type, Object key ){
		// Nothing to drop when no map exists.
		if(cache==null)
			return;
		cache.invalidateInstance(type, key);
	}

	@Override
	public abstract T convert(S sourceObject) throws EntityConversionException;
	
	@Override
	public abstract void convert(S sourceObject, T destObject) throws EntityConversionException;
}
