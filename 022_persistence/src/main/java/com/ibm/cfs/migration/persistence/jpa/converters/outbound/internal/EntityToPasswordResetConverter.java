/*
 * Copies the username, reset key and limit date from a PasswordResetEntity into a PasswordReset.
 * The one-argument convert first returns any PasswordReset cached for the entity and otherwise
 * fills a new one. Nothing in this class registers results in the cache, so hits come only from
 * entries placed by other converters sharing the same cache.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.PasswordResetEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToPasswordResetConverter extends AbstractEntityConverter<PasswordResetEntity, PasswordReset>{

	/**
	 * Uses the base class default cache.
	 */
	public EntityToPasswordResetConverter(){
		super();
	}
	
	public EntityToPasswordResetConverter(final InstanceMap conversionCache){
		super(conversionCache);
	}
	
	@Override
	public void convert(PasswordResetEntity sourceObject, PasswordReset destObject)
			throws EntityConversionException {
		// Only these three fields are copied; no id is set here.
		this.assertNotNull(sourceObject, destObject);
		destObject.setUsername(sourceObject.getUsername());
		destObject.setKey(sourceObject.getPasswordresetkey());
		destObject.setLimitDate(sourceObject.getLimitdate());
		
	}

	@Override
	public PasswordReset convert(PasswordResetEntity sourceObject)	throws EntityConversionException {
		// A cache hit is returned as-is without copying any fields again, so it reflects the
		// entity as it was when that entry was made.
		PasswordReset cached = this.getCached(PasswordReset.class, sourceObject);	
		if(cached != null)
			return cached;
		PasswordReset pojo = new PasswordReset();
		this.convert(sourceObject, pojo);
		return pojo;
	}

}
