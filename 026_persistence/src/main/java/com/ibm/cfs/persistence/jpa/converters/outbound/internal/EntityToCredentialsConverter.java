/*
 * Copies only the username and password from a stored credentials entity into a Credentials
 * object. Unlike the sibling converters it never touches the conversion cache, so each call yields
 * a separate object.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CredentialsEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToCredentialsConverter extends AbstractEntityConverter<CredentialsEntity, Credentials> {
	public EntityToCredentialsConverter(final InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public Credentials convert(final CredentialsEntity sourceObject) throws EntityConversionException {
		final Credentials pojo = new Credentials();
		this.convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(final CredentialsEntity sourceObject, final Credentials destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setPassword(sourceObject.getPassword());
		destObject.setUsername(sourceObject.getUsername());
	}

}
