/*
 * Fills a CFSContext from a CFSContextEntity by copying charset and locale and resolving the
 * attached user. The user comes from the shared conversion cache, or is converted with
 * EntityToUserConverter on a miss. The one-argument convert creates a fresh context and delegates
 * to the two-argument form. That form records the entity and context pair in the cache as its last
 * step, so later conversions that meet the same entity can reuse the result.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.requests.internal;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToUserConverter;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.requests.CFSContextEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * Caching converter which converts from the {@link CFSContextEntity} object to
 * a POJO {@link CFSContext} object.
 */
public class EntityToCFSContextConverter extends AbstractEntityConverter<CFSContextEntity, CFSContext> {

	public EntityToCFSContextConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public CFSContext convert(CFSContextEntity sourceObject) throws EntityConversionException {
		CFSContext pojo = new CFSContext();
		convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(CFSContextEntity sourceObject, CFSContext destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setCharset(sourceObject.getCharset());
		destObject.setLocale(sourceObject.getLocale());
		
		// A context without a user leaves the destination's user untouched rather than setting it
		// to null.
		UserEntity user = sourceObject.getUser();
		if(user != null) {
			// Get from the cache
			User userPojo = getCached(User.class, user);
			if(userPojo == null) {
				// Convert
				userPojo = new User();
				// The nested converter gets this converter's cache, so nested conversions share
				// one set of already converted instances.
				new EntityToUserConverter(cache).convert(user, userPojo);
			}
			destObject.setUser(userPojo);
		}
		
		// The destination instance itself is cached, after it has been fully filled.
		cache(CFSContext.class, sourceObject, destObject);
	}

}
