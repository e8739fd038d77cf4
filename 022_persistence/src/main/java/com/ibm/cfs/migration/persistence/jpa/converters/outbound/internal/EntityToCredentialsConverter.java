package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.CredentialsEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * Entity-to-Java (POJO) converter that translates a credentials service entity
 * object into an POJO that can be consumed by non-persistence layer features.
 */
public class EntityToCredentialsConverter extends AbstractEntityConverter<CredentialsEntity, Credentials> {
	/**
	 * Constructor for this class.
	 * 
	 * @param conversionCache A cache used to track 1-1 mappings between the
	 *                        specified entity argument and the converted POJO.
	 */
	public EntityToCredentialsConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	/**
	 * Always returns a new Credentials. The two-argument form fills an existing object and
	 * overwrites only the password and username.
	 */
	@Override
	public Credentials convert(CredentialsEntity sourceObject) throws EntityConversionException {
		Credentials pojo = new Credentials();
		convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(CredentialsEntity sourceObject, Credentials destObject) throws EntityConversionException {
		// Unlike the CloudProduct and DeploymentTarget converters, this one never registers its
		// result in the cache, so each call builds a separate Credentials for the same entity.
		assertNotNull(sourceObject, destObject);
		destObject.setPassword(sourceObject.getPassword());
		destObject.setUsername(sourceObject.getUsername());
	}
}
