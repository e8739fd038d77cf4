package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.DeploymentTargetType;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTargetEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.Locale;

/**
 * Entity-to-Java (POJO) converter that translates a deployment target service
 * entity object into an POJO that can be consumed by non-persistence layer
 * features.
 */
public class EntityToDeploymentTargetConverter extends AbstractEntityConverter<DeploymentTargetEntity, DeploymentTarget> {
	/**
	 * Constructor for this class.
	 * 
	 * @param conversionCache A cache used to track 1-1 mappings between the
	 *                        specified entity argument and the converted POJO.
	 */
	public EntityToDeploymentTargetConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public DeploymentTarget convert(DeploymentTargetEntity sourceObject) throws EntityConversionException {
		DeploymentTarget pojo = new DeploymentTarget();
		convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(DeploymentTargetEntity sourceObject, DeploymentTarget destObject)
			throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());

		// Store the type in a local variable so that the anonymous inner class
		// below can access it.
		final String typeString = sourceObject.getType();
		if (typeString != null) {
			// This type carries only typeName. Because name() and toLocalizedString return null,
			// callers must read typeName. A null type string leaves the destination type unset.
			destObject.setType(new DeploymentTargetType() {

				@Override
				public String toLocalizedString(Locale locale) {
					// No localized form is provided.
					return null;
				}

				@Override
				public String name() {
					return null;
				}

				@Override
				public String typeName() {
					return typeString;
				}
			});
		}

		// The target is cached once id, name and type are set. Properties are then added to this
		// same instance, so anyone holding the cached reference sees them too.
		cache(DeploymentTarget.class, sourceObject, destObject);

		// A property equal to one already in the list is removed and re-added, so the later one
		// wins and moves to the end.
		for (DeploymentPropertyEntity prop : sourceObject.getAvailableDeploymentPoperties()) {
			DeploymentProperty propPojo = new DeploymentProperty();
			new EntityToDeploymentPropertyConverter().convert(prop, propPojo);
			// If replacing this prop, remove from the list then re-add to add to the end
			destObject.getAvailableDeploymentProperties().remove(propPojo);
			destObject.getAvailableDeploymentProperties().add(propPojo);
		}

	}
}
