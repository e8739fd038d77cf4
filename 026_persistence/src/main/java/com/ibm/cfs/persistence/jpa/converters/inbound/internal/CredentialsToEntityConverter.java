/*
 * Copies only the username and password of a Credentials object onto a CredentialsEntity and
 * caches the entity under its source.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CredentialsEntity;
import com.ibm.cfs.util.InstanceMap;

public class CredentialsToEntityConverter extends AbstractEntityConverter<Credentials, CredentialsEntity> {
	
	public CredentialsToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public void convert(Credentials sourceObject, CredentialsEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		// No id is set here, so the entity keeps whatever id it already had.
		destObject.setPassword(sourceObject.getPassword());
		destObject.setUsername(sourceObject.getUsername());
		cache(CredentialsEntity.class, sourceObject, destObject);
	}
	
	@Override
	public CredentialsEntity convert(Credentials sourceObject) throws EntityConversionException {
		CredentialsEntity entity = new CredentialsEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

}
