/*
 * Copies the fields of an expiration policy entity onto an ExpirationPolicy: id, owner, grace and
 * extension settings, notification timing and the workload flag. The one-argument convert creates
 * the target and delegates to the two-argument form. That form puts the result in the conversion
 * cache under the entity once all fields are set.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.ExpirationPolicyEntity;

public class EntityToExpirationPolicyConverter extends AbstractEntityConverter<ExpirationPolicyEntity, ExpirationPolicy> {

	@Override
	public ExpirationPolicy convert(ExpirationPolicyEntity entity)
			throws EntityConversionException {
		ExpirationPolicy pojo = new ExpirationPolicy();
		convert(entity, pojo);
		return pojo;
	}

	@Override
	public void convert(ExpirationPolicyEntity sourceObject,
			ExpirationPolicy destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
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
		// Caching comes last, so an entry found in the cache is always a fully populated policy.
		cache(ExpirationPolicy.class, sourceObject, destObject);
	}


}
