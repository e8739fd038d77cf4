/*
 * Converts a DeploymentDefinition into a DeploymentDefinitionEntity. The entity is cached first,
 * then its image and target are attached as entities reused from the shared cache or converted
 * with it. Next its deployment properties are merged into the entity's property collection, and
 * only after that are the instance count and dry flag copied. Unlike the image and target,
 * properties are never looked up in the cache.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTargetEntity;
import com.ibm.cfs.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.util.InstanceMap;

public class DeploymentDefinitionToEntityConverter extends AbstractEntityConverter<DeploymentDefinition, DeploymentDefinitionEntity> {
	
	public DeploymentDefinitionToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public DeploymentDefinitionEntity convert(DeploymentDefinition sourceObject) throws EntityConversionException {
		DeploymentDefinitionEntity entity = new DeploymentDefinitionEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(DeploymentDefinition sourceObject, DeploymentDefinitionEntity destObject)
			throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		// Caching before relations means a nested conversion that reaches this definition again
		// gets this entity rather than recursing into it.
		cache(DeploymentDefinitionEntity.class, sourceObject, destObject);
		convertRelations(sourceObject, destObject);
		destObject.setInstances(sourceObject.getInstances());
		destObject.setDry(sourceObject.isDry());
	}
	
	private void convertRelations(DeploymentDefinition sourceObject, DeploymentDefinitionEntity entity) {
		Image imagePojo = sourceObject.getImage();
		// A missing image or target leaves the matching entity field unchanged.
		if (imagePojo != null) {
			ImageEntity imageEntity = getCached(ImageEntity.class, imagePojo);
			if (imageEntity == null) {
				imageEntity = new ImageEntity();
				new ImageToEntityConverter(cache).convert(imagePojo, imageEntity);
			}
			entity.setImage(imageEntity);
		}
		DeploymentTarget targetPojo = sourceObject.getTarget();
		if (targetPojo != null) {
			DeploymentTargetEntity targetEntity = getCached(DeploymentTargetEntity.class, targetPojo);
			if (targetEntity == null) {
				targetEntity = new DeploymentTargetEntity();
				new DeploymentTargetToEntityConverter(cache).convert(targetPojo, targetEntity);
			}
			entity.setTarget(targetEntity);
		}
		// The source's property collection must not be null; entity properties equal to none of
		// the source properties are kept, since only equal ones are removed.
		for (DeploymentProperty prop : sourceObject.getDeploymentProperties()) {
			DeploymentPropertyEntity propEntity = new DeploymentPropertyEntity();
			// This property converter is created with no cache argument, unlike the image and
			// target converters above.
			new DeploymentPropertyToEntityConverter().convert(prop, propEntity);
			// replace any equal property already present with a copy of the converted one
			entity.getDeploymentProperties().remove(propEntity);
			entity.getDeploymentProperties().add(new DeploymentPropertyEntity(propEntity));
		}
	}

}
