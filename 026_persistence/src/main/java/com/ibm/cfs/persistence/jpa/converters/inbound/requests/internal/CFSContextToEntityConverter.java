/*
 * Copies a CFSContext POJO's charset, locale and user into a CFSContextEntity. A UserEntity
 * already held in the shared conversion cache is reused before a new one is converted, and the
 * finished context is then registered in that cache.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.requests.internal;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.UserToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.CFSContextEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * POJO to JPA {@link Entity} converter.
 */
public class CFSContextToEntityConverter extends AbstractEntityConverter<CFSContext, CFSContextEntity> {

	/**
	 * @param conversionCache
	 * conversion cache
	 */
	public CFSContextToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public CFSContextEntity convert(CFSContext sourceObject) throws EntityConversionException{
		CFSContextEntity entity = new CFSContextEntity();
		// Fills the new entity through the two-argument overload, so both entry points share one
		// mapping and one cache registration.
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(CFSContext sourceObject, CFSContextEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		destObject.setCharset(sourceObject.getCharset());
		destObject.setLocale(sourceObject.getLocale());

		User pojo = sourceObject.getUser();
		if (pojo != null) {
			// A User already converted with this cache maps to the same UserEntity, so one user
			// reached from several objects becomes one entity instance.
			UserEntity entity = getCached(UserEntity.class, pojo);
			if (entity == null) {
				entity = new UserEntity();
				new UserToEntityConverter(cache).convert(pojo, entity);
			}
			destObject.setUser(entity);
		}

		cache(CFSContextEntity.class, sourceObject, destObject);
	}
}
