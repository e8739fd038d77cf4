/*
 * Converts a stored deployment definition into the core DeploymentDefinition. It fills the image,
 * target and properties first, then the instance count and dry flag. The image and target are
 * taken from the shared cache when already converted, and are built by their own converters
 * otherwise. Properties are sorted in place on the entity's own list before conversion, so both
 * the source list and the resulting properties follow the comparator's order. That order is by
 * group, then by id, with a special rule for personality properties.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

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

import java.util.Collections;
import java.util.Comparator;

public class EntityToDeploymentDefinitionConverter extends AbstractEntityConverter<DeploymentDefinitionEntity, DeploymentDefinition> {
	/**
	 * Orders properties by group. Within a group, two personality properties compare by the last
	 * character of their names, and any other pair compares by id.
	 */
	private class DeploymentPropertyEntityComparator implements Comparator<DeploymentPropertyEntity> {
		@Override
		public int compare(final DeploymentPropertyEntity oneDeploymentPropertyEntity, final DeploymentPropertyEntity anotherDeploymentPropertyEntity){
			int compareResult = stringFieldCompareAsInteger(oneDeploymentPropertyEntity.getGroup(), anotherDeploymentPropertyEntity.getGroup());
			if ( compareResult == 0 ){
				final String deploymentPropName1 = oneDeploymentPropertyEntity.getName();
				final String deploymentPropName2 = anotherDeploymentPropertyEntity.getName();
				if ( EntityToDeploymentDefinitionConverter.this.checkForPersonalityProps(deploymentPropName1, deploymentPropName2) ){
					// Compares only the final character, ignoring case. For example, names ending
					// in "1" and "3" give a negative result, so the one ending in "1" sorts first.
					final String lastCharOfName1 = deploymentPropName1.substring(deploymentPropName1.length() - 1);
					final String lastCharOfName2 = deploymentPropName2.substring(deploymentPropName2.length() - 1);
					compareResult = lastCharOfName1.compareToIgnoreCase(lastCharOfName2);
				} else {
					compareResult = stringFieldCompareAsInteger(oneDeploymentPropertyEntity.getId(), anotherDeploymentPropertyEntity.getId());
				}
			}
			return compareResult;
		}
		/**
		 * Nulls sort before non-null values and two nulls are equal. When both strings parse as
		 * integers they compare numerically, so "9" sorts before "10" even though "10" comes first
		 * as text.
		 */
		private int stringFieldCompareAsInteger(final String oneString, final String anotherString){
			int compareResult = 0;
			//both can be null, one can be null and the other non null, or both non null
			if ( oneString == null && anotherString == null ){
				return 0;
			} else if ( oneString == null) {
				return -1;
			} else if ( anotherString == null ){
				return 1;
			}
			try {
				final int valueOfOneString = Integer.parseInt(oneString);
				final int valueOfAnotherString = Integer.parseInt(anotherString);
				compareResult = valueOfOneString - valueOfAnotherString;
			} catch(final NumberFormatException e){ //if conversion to integer fails then try comparing as regular string
				compareResult = oneString.compareTo(anotherString);
			}
			return compareResult;
		}
	}

	public EntityToDeploymentDefinitionConverter(final InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public DeploymentDefinition convert(final DeploymentDefinitionEntity sourceObject) throws EntityConversionException {
		final DeploymentDefinition deploymentDefinition = new DeploymentDefinition();
		this.convert(sourceObject, deploymentDefinition);
		return deploymentDefinition;
	}

	private void convertRelations(final DeploymentDefinitionEntity sourceObject, final DeploymentDefinition pojo) {
		final ImageEntity image = sourceObject.getImage();
		if (image != null) {
			Image imagePojo = this.getCached(Image.class, image);
			if (imagePojo == null) {
				imagePojo = new Image();
				// The image is converted with definition loading switched off, so its own
				// definition is not filled in this pass.
				final EntityToImageConverter entityToImageConverter = new EntityToImageConverter(this.cache, false);
				entityToImageConverter.setLoadDefinition(false);
				entityToImageConverter.convert(image, imagePojo);
			}
			pojo.setImage(imagePojo);
		}
		final DeploymentTargetEntity target = sourceObject.getTarget();
		if (target != null) {
			DeploymentTarget targetPojo = this.getCached(DeploymentTarget.class, target);
			if (targetPojo == null) {
				targetPojo = new DeploymentTarget();
				new EntityToDeploymentTargetConverter(this.cache).convert(target, targetPojo);
			}
			pojo.setTarget(targetPojo);
		}

		// Sorting changes the order of the entity's own property list, not just a copy of it.
		Collections.sort(sourceObject.getDeploymentProperties(), new DeploymentPropertyEntityComparator());
		for (final DeploymentPropertyEntity prop : sourceObject.getDeploymentProperties()) {
			final DeploymentProperty propPojo = new DeploymentProperty();
			new EntityToDeploymentPropertyConverter().convert(prop, propPojo);
			// Removing before adding replaces any property the definition already holds that is
			// equal to the new one. This keeps a refilled definition from gaining duplicates, and
			// the newly converted value wins.
			pojo.getDeploymentProperties().remove(propPojo);
			pojo.getDeploymentProperties().add(propPojo);
		}
	}

	@Override
	public void convert(final DeploymentDefinitionEntity sourceObject, final DeploymentDefinition destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		// Relations are converted first. The instance count and dry flag are then copied directly
		// from the entity.
		this.convertRelations(sourceObject, destObject);
		destObject.setInstances(sourceObject.getInstances());
		destObject.setDry(sourceObject.isDry());
	}

	/**
	 * True only when both names are non-null, non-blank and start with the personality prefix. A
	 * single personality property against an ordinary one compares by id.
	 */
	private boolean checkForPersonalityProps(final String name1, final String name2) {
		if ( (name1 != null && name1.trim().length()>0 && name1.startsWith("openstack.server.personality"))
				&& (name2 != null && name2.trim().length() > 0 && name2.startsWith("openstack.server.personality")) ){
			return true;
		}
		return false;
	}
}
