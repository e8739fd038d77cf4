/*
 * Builds a DeploymentTarget from its entity. The stored type name is resolved through the
 * DeploymentTargetTypeLookup singleton, and each available deployment property is converted with a
 * new EntityToDeploymentPropertyConverter. The target is put in the shared conversion cache after
 * its id, name and type are set and before its property collection is filled.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.DeploymentTargetType;
import com.ibm.cfs.core.resources.DeploymentTargetTypeLookup;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTargetEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.Locale;

public class EntityToDeploymentTargetConverter extends AbstractEntityConverter<DeploymentTargetEntity, DeploymentTarget> {

	public EntityToDeploymentTargetConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}


	@Override
	public DeploymentTarget convert(DeploymentTargetEntity sourceObject)
			throws EntityConversionException {
		DeploymentTarget pojo = new DeploymentTarget();
		convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(DeploymentTargetEntity sourceObject,
			DeploymentTarget destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());

		final String typeString = sourceObject.getType();
		// A null type string leaves the target's type unset.
		if (typeString != null) {

			// Getting the lookup of registered DeploymentTargetType.
			DeploymentTargetTypeLookup typeLookup = DeploymentTargetTypeLookup.getInstance();

			// retrieving a specific type based on the name.
			DeploymentTargetType type = typeLookup.valueOf(typeString);

			// An unknown type name is wrapped in a placeholder whose typeName returns the stored
			// string while name and toLocalizedString return null. This way the raw value is still
			// shown.
			if (type == null) {
				/*
				 * If type was null, there wasn't a model registry that knows the details of this
				 * type.
				 * 
				 * We still want to show the value.
				 */
				type = new DeploymentTargetType() {

					public String toLocalizedString(Locale locale) {
						return null;
					}

					public String name() {
						return null;
					}

					@Override
					public String typeName() {
						return typeString;
					}
				};
			}
			destObject.setType(type);
		}

		cache(DeploymentTarget.class,sourceObject,destObject);

		
		for (DeploymentPropertyEntity  prop : sourceObject.getAvailableDeploymentPoperties()) {
			DeploymentProperty propPojo = new DeploymentProperty();
			new EntityToDeploymentPropertyConverter().convert(prop, propPojo);
			// Removing before adding means that an entry the collection already treats as equal is
			// replaced by the newly converted property rather than kept.
			destObject.getAvailableDeploymentProperties().remove(propPojo);
			destObject.getAvailableDeploymentProperties().add(propPojo);
		}
		
	}	

}
