/*
 * Copies every field of an ExpirationPolicy, including id, owner and the grace, extension and
 * notification settings, into an ExpirationPolicyEntity, then records the pair in the conversion
 * cache. The one-argument convert creates the entity and hands it to the two-argument form, which
 * can also update an existing entity.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.ExpirationPolicyEntity;

public class ExpirationPolicyToEntityConverter extends AbstractEntityConverter<ExpirationPolicy, ExpirationPolicyEntity> {

    @Override
    public ExpirationPolicyEntity convert(ExpirationPolicy sourceObject) throws EntityConversionException {
        ExpirationPolicyEntity destObject = new ExpirationPolicyEntity();
        convert(sourceObject, destObject);
        return destObject;
    }

    @Override
    public void convert(ExpirationPolicy sourceObject, ExpirationPolicyEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);

        // The id is copied even when null, unlike DomainToEntityConverter, so updating an entity
        // with a source that has no id clears the entity's id.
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
        // Caching runs last, after every field including the id is set, so the cached entity is
        // complete.
        cache(ExpirationPolicyEntity.class, sourceObject, destObject);
    }
}
