/*
 * Converts a stored request context entity into a CFSContext by copying its charset and locale and
 * attaching its user. The user is taken from the shared conversion cache when it is present, or
 * converted with a user converter over the same cache otherwise. The finished context is then
 * cached.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.requests.internal;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToUserConverter;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.CFSContextEntity;
import com.ibm.cfs.util.InstanceMap;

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
		UserEntity user = sourceObject.getUser();
		// With no user on the entity, the destination's user is never set, so it keeps whatever it
		// held before.
		if (user != null) {
			User userPojo = getCached(User.class, user);
			if (userPojo == null) {
				userPojo =  new User();
				new EntityToUserConverter(this.cache).convert(user,userPojo);
			}
			destObject.setUser(userPojo);
		}
		// Caching happens only after the user is attached, so a cached context is always complete.
		cache(CFSContext.class, sourceObject, destObject);
	}

	
	
}
