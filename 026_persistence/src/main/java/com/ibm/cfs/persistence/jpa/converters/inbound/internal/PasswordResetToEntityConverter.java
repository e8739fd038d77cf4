/*
 * Maps a PasswordReset onto a PasswordResetEntity and registers it in the conversion cache; the
 * one-argument convert creates the entity and delegates to the two-argument form.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.PasswordReset;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.PasswordResetEntity;
import com.ibm.cfs.util.InstanceMap;

public class PasswordResetToEntityConverter extends AbstractEntityConverter<PasswordReset, PasswordResetEntity>{

    public PasswordResetToEntityConverter() {
        super();
    }
    
    public PasswordResetToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }

    @Override
    public PasswordResetEntity convert(PasswordReset sourceObject) throws EntityConversionException {
        PasswordResetEntity entity = new PasswordResetEntity();
        convert(sourceObject, entity);
        return entity;
    }

    @Override
    public void convert(PasswordReset sourceObject, PasswordResetEntity destObject) throws EntityConversionException {
        assertNotNull(sourceObject, destObject);
        
        destObject.setUsername(sourceObject.getUsername());
        // The source's key and limit date go to the entity's passwordresetkey and limitdate
        // properties, whose names differ from the source getters.
        destObject.setPasswordresetkey(sourceObject.getKey());
        destObject.setLimitdate(sourceObject.getLimitDate());
   
        // Registering the entity keyed by the source object lets another converter sharing the
        // InstanceMap reuse it through getCached.
        cache(PasswordResetEntity.class, sourceObject, destObject);
    }
    
}
