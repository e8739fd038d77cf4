/*
 * Maps a PasswordResetEntity onto a PasswordReset, carrying over the username, the reset key and
 * the limit date. The single-argument convert first asks the conversion cache for an existing
 * PasswordReset for this entity and returns it if there is one. Otherwise it builds a new pojo and
 * fills it through the two-argument form.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.PasswordResetEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToPasswordResetConverter extends AbstractEntityConverter<PasswordResetEntity, PasswordReset> {

    public EntityToPasswordResetConverter() {
        super();
    }

    public EntityToPasswordResetConverter(final InstanceMap conversionCache) {
        super(conversionCache);
    }        

    @Override
    public void convert(final PasswordResetEntity sourceObject, final PasswordReset destObject) throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);
        destObject.setUsername(sourceObject.getUsername());
        // The entity's getPasswordresetkey value is stored in the pojo's key property.
        destObject.setKey(sourceObject.getPasswordresetkey());
        destObject.setLimitDate(sourceObject.getLimitdate());
    }

    @Override
    public PasswordReset convert(final PasswordResetEntity sourceObject) throws EntityConversionException {
        // A cache hit short-circuits the conversion. The cached instance is returned as-is and is
        // not refreshed from the entity.
        PasswordReset passwordReset = this.getCached(PasswordReset.class, sourceObject);
        if (passwordReset != null) {
            return passwordReset;
        }
        passwordReset = new PasswordReset();
        convert(sourceObject, passwordReset);
        return passwordReset;
    }
}
