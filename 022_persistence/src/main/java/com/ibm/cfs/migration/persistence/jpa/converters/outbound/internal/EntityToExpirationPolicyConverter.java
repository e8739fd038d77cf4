/*
 * Copies every expiration-policy setting, along with the id and owner fields, from an
 * ExpirationPolicyEntity into an ExpirationPolicy, then registers the pair in the conversion cache
 * under ExpirationPolicy.class. The policy has no relations to convert, so the object is cached
 * only after all its fields are set. The one-argument convert always creates a fresh object and
 * does not check the cache first.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.ExpirationPolicyEntity;

/**
 * Converts an ExpirationPolicyEntity to a POJO ExpirationPolicy.
 *
 */
public class EntityToExpirationPolicyConverter extends
		AbstractEntityConverter<ExpirationPolicyEntity, ExpirationPolicy> {

	@Override
	public ExpirationPolicy convert(ExpirationPolicyEntity sourceObject)
			throws EntityConversionException {
		ExpirationPolicy destObject = new ExpirationPolicy();
		this.convert(sourceObject, destObject);
		return destObject;
	}

	@Override
	public void convert(ExpirationPolicyEntity sourceObject,
			ExpirationPolicy destObject) throws EntityConversionException {
		// Called before any copy, so a failed null check copies no fields and caches nothing.
		this.assertNotNull(sourceObject, destObject);
		destObject.setId(sourceObject.getId());
		destObject.setOwnerId(sourceObject.getOwnerId());
		destObject.setOwnerType(sourceObject.getOwnerType());
		destObject.setDeleteAfterGrace(sourceObject.getDeleteAfterGrace());
		destObject.setEnableExtension(sourceObject.getEnableExtension());
		destObject.setGracePeriod(sourceObject.getGracePeriod());
		destObject.setMaxExpirationPeriod(sourceObject.getMaxExpirationPeriod());
		destObject.setMaxExtensionPeriod(sourceObject.getMaxExtensionPeriod());
		destObject.setNotificationFrequency(sourceObject.getNotificationFrequency());
		destObject.setNotificationStart(sourceObject.getNotificationStart());
		destObject.setWorkloadExpirationSettingAppliable(sourceObject.getWorkloadExpirationSettingAppliable());
		// Registered only after every field is copied; no nested converter runs here, so nothing
		// sees the policy half-filled.
		this.cache(ExpirationPolicy.class, sourceObject, destObject);
	}

}
