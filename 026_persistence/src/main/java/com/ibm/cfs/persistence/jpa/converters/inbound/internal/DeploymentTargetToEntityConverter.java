/*
 * Converts a DeploymentTarget into a DeploymentTargetEntity by copying its id, name and type name,
 * then converting every available deployment property. The target entity goes into the shared
 * conversion cache passed to the constructor before its properties are handled. Each property is
 * converted by a fresh DeploymentPropertyToEntityConverter into a new entity.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTargetEntity;
import com.ibm.cfs.util.InstanceMap;

public class DeploymentTargetToEntityConverter extends AbstractEntityConverter<DeploymentTarget, DeploymentTargetEntity> {

    public DeploymentTargetToEntityConverter(InstanceMap conversionCache) {
        super(conversionCache);
    }

    @Override
    public com.ibm.cfs.persistence.jpa.resources.DeploymentTargetEntity convert(DeploymentTarget sourceObject)
            throws EntityConversionException {
        DeploymentTargetEntity entity = new DeploymentTargetEntity();
        this.convert(sourceObject, entity);
        return entity;
    }

    @Override
    public void convert(DeploymentTarget sourceObject, DeploymentTargetEntity destObject)
            throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);

        destObject.setId(sourceObject.getId());
        destObject.setName(sourceObject.getName());
        // Only the type's typeName string is stored; a null type leaves the entity's type
        // untouched.
        if(sourceObject.getType() != null)
            destObject.setType(sourceObject.getType().typeName());

        // The entity is cached before the property loop, so any converter using the same cache
        // that meets this target gets this entity.
        cache(DeploymentTargetEntity.class, sourceObject, destObject);

        for(DeploymentProperty prop : sourceObject.getAvailableDeploymentProperties()) {
            DeploymentPropertyEntity propEntity = new DeploymentPropertyEntity();
            new DeploymentPropertyToEntityConverter().convert(prop, propEntity);
            // Remove any existing property first in case of update
            destObject.getAvailableDeploymentPoperties().remove(propEntity);
            destObject.getAvailableDeploymentPoperties().add(propEntity);
        }
    }

}
