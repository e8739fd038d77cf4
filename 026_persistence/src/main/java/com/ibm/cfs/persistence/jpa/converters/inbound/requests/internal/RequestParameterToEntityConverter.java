/*
 * Maps a single RequestParameters.RequestParameter (id, name and value) onto a
 * RequestParameterEntity and registers the pair in the conversion cache under
 * RequestParameterEntity.class.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.requests.internal;

import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.requests.RequestParameterEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * POJO to JPA {@link Entity} converter.
 */
public class RequestParameterToEntityConverter extends AbstractEntityConverter<RequestParameters.RequestParameter, RequestParameterEntity> {

	/**
	 * @param conversionCache
	 * conversion cache
	 */
	public RequestParameterToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public RequestParameterEntity convert(RequestParameters.RequestParameter sourceObject) throws EntityConversionException{
		RequestParameterEntity entity = new RequestParameterEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(RequestParameters.RequestParameter sourceObject, RequestParameterEntity destObject) throws EntityConversionException {
		// Both arguments must be non-null; otherwise assertNotNull throws IllegalArgumentException
		// before any field is written.
		assertNotNull(sourceObject, destObject);
		
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setValue(sourceObject.getValue());
		
		// RequestToEntityConverter looks up this key before converting a parameter, so a parameter
		// object met twice with the same cache yields one entity.
		cache(RequestParameterEntity.class, sourceObject, destObject);
	}
}
