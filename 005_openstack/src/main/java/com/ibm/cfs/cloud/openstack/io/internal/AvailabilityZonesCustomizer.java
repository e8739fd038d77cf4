package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentProperty.Classification;
import com.ibm.cfs.core.resources.DeploymentProperty.PropertyType;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

/**
 * Builds and reads the optional availability zone property; an empty value means no zone is
 * requested.
 */
public class AvailabilityZonesCustomizer {

	public static final String OPENSTACK_AVAILABILITY_ZONES_PROPERTY = "openstack.availability.zones";

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String NLS_CATAGORY_AVAILABILITY_ZONES = "catagory.server.availability.zones";
	private static final String NLS_AVAILABILITY_ZONES_DESCRIPTION = "description.availability.zones";

	/**
	 * Get the DeploymentProperty used for availability zone selection.
	 * 
	 * @param locale
	 *           	locale the DeploymentProperty should be localized to.
	 * @return the DeploymentProperty that defines the availability zone to deploy to
	 */
	public static DeploymentProperty getAvailabilityZonesDeploymentProperty(Locale locale) {
		DeploymentProperty availabilityZoneProperty = new DeploymentProperty();
		availabilityZoneProperty.setName(OPENSTACK_AVAILABILITY_ZONES_PROPERTY);
		availabilityZoneProperty.setDescription(MESSAGES.getString(locale, NLS_AVAILABILITY_ZONES_DESCRIPTION));
		availabilityZoneProperty.setType(PropertyType.STRING);
		availabilityZoneProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_AVAILABILITY_ZONES));
		availabilityZoneProperty.setClassification(Classification.SOFTWARE);
		availabilityZoneProperty.setBasic(false);
		availabilityZoneProperty.setHidden(false);
		availabilityZoneProperty.setRequired(false);
		// The single empty value is the default, which findAvailabilityZone treats the same as no
		// zone.
		availabilityZoneProperty.addValue("");
		return availabilityZoneProperty;
	}

	/**
	 * Find the availability zone specified in the deployment properties
	 * @param props Represents the deployment properties object for the deployment process.
	 * @return An availability zone
	 */
	public static String findAvailabilityZone(DeploymentProperties props) {
		String availabilityZone = null;
		// props must not be null; findByName is called on it directly.
		DeploymentProperty dp = props.findByName(OPENSTACK_AVAILABILITY_ZONES_PROPERTY);
		// Only a property the user touched counts, so a preset value on an untouched property
		// still yields null.
		if (dp != null && dp.isTouched() && dp.getValues() != null && dp.getValues().size() > 0
				&& dp.getValues().get(0).length() > 0) {
			availabilityZone = dp.getValues().get(0);
		}
		return availabilityZone;
	}
}
