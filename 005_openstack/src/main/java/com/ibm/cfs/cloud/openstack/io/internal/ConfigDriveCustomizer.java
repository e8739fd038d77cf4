package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentProperty.Classification;
import com.ibm.cfs.core.resources.DeploymentProperty.PropertyType;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

/**
 * 
 * Represents the deployment property that can be used to set the pre-deployment
 * behavior of the config drive when the instance starts.  The config drive is
 * a special configuration drive that contains system data.
 * 
 *
 */
public class ConfigDriveCustomizer {

	public static final String OPENSTACK_CONFIG_DRIVE_DEPLOYMENT_PROPERTY = "openstack.config.drive";
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String NLS_CONFIG_DRIVE_DESCRIPTION = "description.config.drive";
	private static final String NLS_CATAGORY_SERVER_CONFIGURATION = "catagory.server.configuration";

	/**
	 * Get the DeploymentProperty used to determine if the config drive is used when starting the
	 * instance
	 * @param locale the locale that is used for the DeploymentProperty
	 * @param defaultValue
	 *           the default value for the DeploymentProperty
	 * @return the DeploymentProperty for the config drive
	 */
	public static DeploymentProperty getConfigDriveDeploymentProperty(Locale locale, Boolean defaultValue) {
		DeploymentProperty deploymentProperty = new DeploymentProperty();
		deploymentProperty.setName(OPENSTACK_CONFIG_DRIVE_DEPLOYMENT_PROPERTY);
		deploymentProperty.setDescription(MESSAGES.getString(locale, NLS_CONFIG_DRIVE_DESCRIPTION));
		deploymentProperty.setType(PropertyType.BOOLEAN);
		deploymentProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_SERVER_CONFIGURATION));
		deploymentProperty.setClassification(Classification.SOFTWARE);
		deploymentProperty.setBasic(false);
		deploymentProperty.setHidden(false);
		deploymentProperty.setRequired(false);
		// defaultValue must not be null, or toString throws a NullPointerException.
		deploymentProperty.setValue(defaultValue.toString());
		return deploymentProperty;
	}

	/**
	 * Check if the user has specified a preference for the config drive by examining the
	 * deployments properties object
	 * @param deploymentProperties the deployment properties 
	 * @return true if the config drive should be used, false otherwise
	 */
	public static boolean isConfigDriveEnable(DeploymentProperties deploymentProperties) {
		// Enabled by default: a missing property or an empty value list keeps the config drive on.
		boolean configDriveEnable = true;
		// deploymentProperties must not be null; findByName is called on it directly.
		DeploymentProperty deploymentPorperty = deploymentProperties.findByName(OPENSTACK_CONFIG_DRIVE_DEPLOYMENT_PROPERTY);
		if(deploymentPorperty != null && deploymentPorperty.getValues() != null && deploymentPorperty.getValues().size() > 0){
			// The touched state is not checked, so the default from
			// getConfigDriveDeploymentProperty applies. Any value other than "true" in any case,
			// including an empty string, disables the drive.
			configDriveEnable = Boolean.parseBoolean(deploymentPorperty.getValues().get(0));
		}
		return configDriveEnable;
	}
}
