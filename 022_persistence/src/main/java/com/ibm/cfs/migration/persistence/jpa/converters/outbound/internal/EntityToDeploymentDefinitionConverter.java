package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTargetEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.Collections;
import java.util.Comparator;

/**
 * Entity-to-Java (POJO) converter that translates a deployment definition
 * service entity object into an POJO that can be consumed by non-persistence
 * layer features.
 */
public class EntityToDeploymentDefinitionConverter
		extends AbstractEntityConverter<DeploymentDefinitionEntity, DeploymentDefinition> {
	/**
	 * Constructor for this class.
	 * 
	 * @param conversionCache A cache used to track 1-1 mappings between the
	 *                        specified entity argument and the converted POJO.
	 */
	public EntityToDeploymentDefinitionConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public DeploymentDefinition convert(DeploymentDefinitionEntity sourceObject) throws EntityConversionException {
		DeploymentDefinition pojo = new DeploymentDefinition();
		convert(sourceObject, pojo);
		return pojo;
	}

	/**
	 * Called from convert before the scalar attributes are set.
	 */
	private void convertRelations(DeploymentDefinitionEntity sourceObject, DeploymentDefinition pojo) {
		// Image
		ImageEntity image = sourceObject.getImage();
		if (image != null) {
			// The image is reused from the cache when present. Otherwise it is converted with
			// setLoadDefinition(false), so the image's own definition is not loaded.
			Image imagePojo = getCached(Image.class, image);
			if (imagePojo == null) {
				imagePojo = new Image();
				EntityToImageConverter entityToImageConverter = new EntityToImageConverter(cache, false);
				entityToImageConverter.setLoadDefinition(false);
				entityToImageConverter.convert(image, imagePojo);
			}
			pojo.setImage(imagePojo);
		}

		DeploymentTargetEntity target = sourceObject.getTarget();
		if (target != null) {
			// EntityToDeploymentTargetConverter caches its result, so a target shared by several
			// definitions is converted only once per cache.
			DeploymentTarget targetPojo = getCached(DeploymentTarget.class, target);
			if (targetPojo == null) {
				targetPojo = new DeploymentTarget();
				new EntityToDeploymentTargetConverter(cache).convert(target, targetPojo);
			}
			pojo.setTarget(targetPojo);
		}

		/*
		 * Sort the deployment properties by group field and then by id field. We cannot
		 * retrieve the properties in the correct order from the database using a hint
		 * because JPA does not support multiple orderings for a single field.
		 */
		Collections.sort(sourceObject.getDeploymentProperties(), new DeploymentPropertyEntityComparator());

		// The sort above reorders the entity's own property list in place. A property equal to one
		// already on the POJO is removed and re-added, so the later duplicate wins and ends up
		// last.
		for (DeploymentPropertyEntity prop : sourceObject.getDeploymentProperties()) {
			DeploymentProperty propPojo = new DeploymentProperty();
			new EntityToDeploymentPropertyConverter().convert(prop, propPojo);
			// If replacing this prop, remove from the list then re-add to add to the end
			pojo.getDeploymentProperties().remove(propPojo);
			pojo.getDeploymentProperties().add(propPojo);
		}
	}

	/**
	 * Both arguments go through assertNotNull before any relation or attribute is read.
	 */
	@Override
	public void convert(DeploymentDefinitionEntity sourceObject, DeploymentDefinition destObject)
			throws EntityConversionException {
		assertNotNull(sourceObject, destObject);

		// Relations
		convertRelations(sourceObject, destObject);

		// Attributes
		destObject.setInstances(sourceObject.getInstances());
		destObject.setDry(sourceObject.isDry());
	}

	/**
	 * The comparator used to sort the deployment properties. They should first be
	 * sorted by group and then sorted by id. Deployment properties for personality
	 * files have a unique id but are otherwise identical so the unique id won't
	 * work for sorting them. They should be sorted by the actual property name. For
	 * example, the deployment properties openstack.server.personality.3,
	 * openstack.server.personality.2, and openstack.server.personality.1 would be
	 * sorted as openstack.server.personality.1,
	 * openstack.server.personality.2, and openstack.server.personality.3.
	 */
	private class DeploymentPropertyEntityComparator implements Comparator<DeploymentPropertyEntity> {

		/**
		 * Orders by group first, numerically when both groups are integers. Within a group,
		 * personality properties order by their last name character, and all others order by id.
		 * Null fields sort first.
		 */
		@Override
		public int compare(DeploymentPropertyEntity oneDeploymentPropertyEntity,
				DeploymentPropertyEntity anotherDeploymentPropertyEntity) {
			int compareResult;

			// We will continue to sort first on group and then on id unless we
			// are comparing personality files.
			compareResult = stringFieldCompareAsInteger(oneDeploymentPropertyEntity.getGroup(),
					anotherDeploymentPropertyEntity.getGroup());

			if (compareResult == 0) {
				String deploymentPropName1 = oneDeploymentPropertyEntity.getName();
				String deploymentPropName2 = anotherDeploymentPropertyEntity.getName();

				// See if we are comparing personality deployment
				// properties. If we are then sorted differently than we are
				// sorting within the group.
				if (checkForPersonalityProps(deploymentPropName1, deploymentPropName2)) {
					/*
					 * The personality deployment properties end with a sequential
					 * digit starting with 1. So we can determine correct
					 * ordering of the personality deployment properties by
					 * comparing last digit of the names as strings. This
					 * doesn't need to be fool proof, just simple and sufficient
					 * to get the deployment properties in the correct order.
					 */
					compareResult = deploymentPropName1.substring(deploymentPropName1.length() - 1)
							.compareToIgnoreCase(deploymentPropName2.substring(deploymentPropName2.length() - 1));
				} else {
					// Sort by id, numerically where both ids are integers,
					// otherwise as strings.
					compareResult = stringFieldCompareAsInteger(oneDeploymentPropertyEntity.getId(),
							anotherDeploymentPropertyEntity.getId());
				}
			}

			return compareResult;
		}

		/**
		 * Method to compare specified arguments that are treated as integer values.
		 * 
		 * @param oneString     the first value to compare.
		 * @param anotherString the second value to compare.
		 * 
		 * @return a negative value if the value of oneString is less than
		 *         anotherString, 0 if they are equal, a positive value if the value
		 *         of oneString is greater than anotherString.
		 */
		private int stringFieldCompareAsInteger(String oneString, String anotherString) {
			// A null value sorts before a non-null one. Two integers compare numerically, so "9"
			// comes before "10". If either value is not an integer, String.compareTo is used, so
			// "10" comes before "9" and "10" comes before "a".
			int compareResult = 0;

			// Check for null pointers
			if (oneString == null && anotherString == null) {
				return 0;
			} else if (oneString == null) {
				// One is null, and other isn't so it is "less" than other.
				return -1;
			} else if (anotherString == null) {
				// Other one is null, one isn't so other is "less" than one.
				return 1;
			}

			try {
				// Treat the strings as integers
				int valueOfOneString = Integer.parseInt(oneString);
				int valueOfAnotherString = Integer.parseInt(anotherString);
				compareResult = valueOfOneString - valueOfAnotherString;
			} catch (NumberFormatException e) {
				/*
				 * If either string is not a valid integer then do string comparison. Just an
				 * alternate way to sort.
				 */
				compareResult = oneString.compareTo(anotherString);
			}

			return compareResult;
		}

	}

	/**
	 * Method to check if the deployment property name starts with
	 * "openstack.server.personality" and is not a null.
	 * 
	 * @param name1 - Name of first deployment property.
	 * @param name2 - Name of second deployment property.
	 * 
	 * @return true if both do start with it.
	 */
	private boolean checkForPersonalityProps(String name1, String name2) {
		// Both names must carry the prefix. If only one does, the comparator falls back to
		// comparing ids.
		if ((name1 != null) && name1.trim().length() > 0 && name1.startsWith("openstack.server.personality") && // $NON-NLS-1$
				(name2 != null) && name2.trim().length() > 0 && name2.startsWith("openstack.server.personality")) { // $NON-NLS-1$
			return true;
		}

		return false;
	}
}
