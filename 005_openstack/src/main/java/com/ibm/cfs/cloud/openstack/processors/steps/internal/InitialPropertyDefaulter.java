package com.ibm.cfs.cloud.openstack.processors.steps.internal;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Processor step which sets deployment properties to their default values. For each property, the default value is
 * taken from the first of the following sources that provides one:
 * 
 * <ul>
 * <li>the admin deployment definition of the deployment image, if the useAdminImage flag is set to <i>true</i></li>
 * <li>the deployment configuration file, using the property name prefixed with <i>openstack.</i></li>
 * <li>the values already provided by the Cloud</li>
 * </ul>
 */
public class InitialPropertyDefaulter extends AbstractProcessingStep {

    private static Logger logger = Log.getInstance();
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final String FROM_PROPERTIES_FILE = "properties file.";
    private static final String FROM_ADMIN_CONFIG = "admin Image configuration.";
    private static final String FROM_CLOUD = "the Cloud.";
    private static final String DEPLOYMENT_PROPERTY_PREFIX = "openstack.";
    private static final String COMMA = ",";

    /** Stores the default values defined in the deployment configuration file */
    private static Properties defaultPropertiesFromFile;

    /** Stores the default values obtained from the Image admin definition */
    private Map<String, DeploymentProperty> defaultPropertiesFromAdmin;

    /** Switch used to decide if the default values from the image admin interface are applied */
    private boolean useAdminImage;

    /** The Image Library service client */
    private ImageLibraryServices imageLibrary;

    /**
     * Default constructor.
     * 
     * @param imageLibrary
     *            the image library service client
     * @param useAdminImage
     *            determines if DeploymentProperty admin default values are applied
     */
    public InitialPropertyDefaulter(ImageLibraryServices imageLibrary, boolean useAdminImage) {
	if (imageLibrary == null) {
	    throw new IllegalArgumentException(
		    MESSAGES.getString("illegal.argument.exception.image.library.service.null")); //$NON-NLS-1$
	}
	this.imageLibrary = imageLibrary;
	this.useAdminImage = useAdminImage;
	// Admin defaults start empty. They stay empty when useAdminImage is false or the image lookup
	// fails, so only the file and cloud sources apply.
	defaultPropertiesFromAdmin = new HashMap<String, DeploymentProperty>();
	// The field is static, so every construction replaces the file defaults seen by all instances.
	// A null value makes process skip the file source.
	defaultPropertiesFromFile = ConfigFileManager.getInstance().deploymentConfig();
    }

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
	super.process(deployable);
	// if using image defaults, retrieve the default properties from the image deployment definition
	if (useAdminImage) {
	    // Admin defaults must be loaded before the loop that consults them.
	    obtainDefaultPropertiesFromAdmin(deployable);
	}
	// A deployment without the network adapters property fails here, before any property is
	// changed.
	if (deploymentProperties.findByName("networkdevice.Network adapters.networks") == null) {
	    throw new DeploymentPreparationException(MESSAGES, "exception.error.no.original.network");
	}
	for (DeploymentProperty deploymentProperty : deploymentProperties) {

	    if (deploymentProperty.getType() == DeploymentProperty.PropertyType.STRING) {
		String deploymentPropertyValue = deploymentProperty.getValuesString();

		// A string property holding the literal "{}" is treated as having no value, so the sources
		// below can fill it.
		if (deploymentPropertyValue != null && deploymentPropertyValue.equals("{}")) {
		    deploymentProperty.clearValues();
		}
	    }

	    // hide the ConfigNET* properties from Icon clients
	    hideIconProperty(deploymentProperty);

	    // check admin defaults first, then properties file, then cloud constraints
	    DeploymentProperty defaultProperty = defaultPropertiesFromAdmin.get(deploymentProperty.getName());

	    // Admin defaults win only if the admin definition touched the property. Untouched ones
	    // fall through to the file and cloud sources.
	    if (defaultProperty != null && defaultProperty.isTouched()) {
		// check for one vs multiple default values
		if (defaultProperty.getValues().size() > 1) {
		    // More than one value goes through setPropertyValues, so each value is validated and
		    // added. A single value is set as one string.
		    setPropertyValues(deploymentProperty, defaultProperty.getValues(), FROM_ADMIN_CONFIG);
		} else {
		    setPropertyValue(deploymentProperty, defaultProperty.getValuesString(), FROM_ADMIN_CONFIG);
		}
		// The basic flag is copied only from admin defaults.
		deploymentProperty.setBasic(defaultProperty.isBasic());
	    } else {
		// look for a default value in the properties file
		if (defaultPropertiesFromFile != null) {
		    // The file key is the property name with the openstack. prefix, e.g. name "x" reads
		    // "openstack.x".
		    String defaultValue = defaultPropertiesFromFile.getProperty(
			    DEPLOYMENT_PROPERTY_PREFIX + deploymentProperty.getName());
		    // A missing or empty file value falls through to the cloud values.
		    if ((defaultValue != null) && (!defaultValue.equals(""))) {
			if (defaultValue.contains(COMMA)) {
			    // Splitting drops surrounding spaces: "a, b" gives "a" and "b", as the
			    // single-value path trims.
			    String values[] = defaultValue.trim().split("\\s*" + COMMA + "\\s*");
			    setPropertyValues(deploymentProperty, Arrays.asList(values), FROM_PROPERTIES_FILE);
			} else {
			    setPropertyValue(deploymentProperty, defaultValue.trim(), FROM_PROPERTIES_FILE);
			}
			// File defaults always touch the property, even when useAdminImage is false. The
			// continue skips the cloud source.
			deploymentProperty.touch();
			continue;
		    }
		}
		// at this point, determine the default value given the Cloud Constraints
		// if they are provided
		if (hasValidValue(deploymentProperty)) {
		    if (deploymentProperty.getValues().size() > 1) {
			setPropertyValues(deploymentProperty, deploymentProperty.getValues(), FROM_CLOUD);
		    } else {
			setPropertyValue(deploymentProperty, deploymentProperty.getValuesString(), FROM_CLOUD);
		    }
		}
	    }
	}
    }

    /**
     * Stores the default properties of the deployment definition associated with the deployment image in the image
     * library
     * 
     * @param deployment
     *            the deployment for which we are retrieving the default properties
     */
    private void obtainDefaultPropertiesFromAdmin(Deployable deployment) {
	// look for all deployment properties associated with the deployment definition of the
	// deployment's image in the image library
	Image image = deployment.getDeploymentDefinition().getImage();
	try {
	    // Reloads the image with its deployment definition. On failure the error is logged and the
	    // admin defaults stay empty; the step does not fail.
	    image = imageLibrary.getImageWithDefinition(image.getId());
	} catch (ImageLibraryException e) {
	    logger.severe(MESSAGES.getDetailedMessage(
		    "log.severe.error.retrieving.default.image.deployment.definition", new Object[] { //$NON-NLS-1$
			    e.getMessage(), image.getId(), deployment }));
	    return;
	}
	DeploymentDefinition defaultDefinition = image.getDeploymentDefinition();
	for (DeploymentProperty deploymentProperty : defaultDefinition.getDeploymentProperties()) {
	    // Keyed by name, so a later property with the same name replaces an earlier one.
	    defaultPropertiesFromAdmin.put(deploymentProperty.getName(), deploymentProperty);
	}
    }

    /**
     * Checks whether the given value held by the <code>defaultValue</code> parameter is a valid option for the given
     * <code>property</code>. This check is executed only if the <code>defaultFrom</code> is equal to
     * {@link #FROM_ADMIN_CONFIG} or {@link #FROM_PROPERTIES_FILE}, and only if the property has options and the value
     * is not empty.
     * 
     * @param property
     *            the property for which the <code>defaultValue</code> must be validated
     * @param defaultValue
     *            the default value that must be one of the property options
     * @param defaultFrom
     *            the origin of the <code>defaultValue</code>
     * @throws DeploymentPreparationException
     *             if {@link DeploymentProperty#getOptions() defined options} are present and the given
     *             <code>defaultValue</code> is not a legal value, and if the <code>defaultFrom</code> is equal to
     *             {@link #FROM_ADMIN_CONFIG} or {@link #FROM_PROPERTIES_FILE}.
     */
    private void validateValueInOptions(DeploymentProperty property, String defaultValue, String defaultFrom)
	    throws DeploymentPreparationException {
	// With no options, or a null or empty value, there is nothing to check.
	if (property.getOptions() == null || property.getOptions().isEmpty() || defaultValue == null
		|| defaultValue.isEmpty()) {
	    return;
	}
	// A value outside the options fails only for the admin and file sources. Cloud values pass
	// unchecked.
	if (!property.getOptions().containsKey(defaultValue)) {
	    // check only if the default value origin is either from Admin or Properties File.
	    if (FROM_ADMIN_CONFIG.equals(defaultFrom) || FROM_PROPERTIES_FILE.equals(defaultFrom)) {
		logger.severe(MESSAGES.getDetailedMessage("log.severe.deployment.property.value.not.valid.option", //$NON-NLS-1$
			new Object[] { property.getName(), property.getDescription(), defaultValue }));
		throw new DeploymentPreparationException(MESSAGES,
			"log.severe.deployment.property.value.not.valid.option", //$NON-NLS-1$
			new Object[] { property.getName(), property.getDescription(), defaultValue });
	    }
	}
    }

    /**
     * Sets the value of the given property
     * 
     * @param property
     *            the property for which we are updating the value
     * @param defaultValue
     *            the default value
     * @param defaultFrom
     *            the origin of the default value
     * @throws DeploymentPreparationException
     *             DeploymentPreparationException in case the property value is not valid
     */
    private void setPropertyValue(DeploymentProperty property, String defaultValue, String defaultFrom)
	    throws DeploymentPreparationException {
	log(property.getName(), defaultValue, defaultFrom);
	validateValueInOptions(property, defaultValue, defaultFrom);
	// Validation happens before the value is set, so an invalid default leaves the property
	// unchanged.
	property.setValue(defaultValue);
	// Touched only when admin defaults are in use. The file path in process touches regardless.
	if (useAdminImage) {
	    property.touch();
	}
    }

    /**
     * Sets multiple default values for the given property
     * 
     * @param property
     *            the property for which we are updating the value
     * @param defaultValue
     *            the default values
     * @param defaultFrom
     *            the origin of the default value
     * @throws DeploymentPreparationException
     *             DeploymentPreparationException in case the property value is not valid
     */
    private void setPropertyValues(DeploymentProperty property, List<String> defaultValue, String defaultFrom)
	    throws DeploymentPreparationException {
	// Copy first, because the list may be the property's own value list (the cloud path), which
	// clearValues would empty before iteration.
	List<String> values = new ArrayList<String>(defaultValue);
	// Values are cleared before validation, so a failing value leaves only the values added before
	// it.
	property.clearValues();
	for (String value : values) {
	    log(property.getName(),
		    value + ": " + (property.getOptions() == null ? null : property.getOptions().get(value)), defaultFrom);
	    validateValueInOptions(property, value, defaultFrom);
	    property.addValue(value);
	}
	if (useAdminImage) {
	    property.touch();
	}
    }

    /**
     * Logs the property change details
     * 
     * @param name
     *            the property name
     * @param value
     *            the new value of the property
     * @param from
     *            the source from where the property is initialized to the given value
     */
    private void log(String name, String value, String from) {
	logger.fine("Setting deployment property \"" + name + "\" to default value (" + value + ") from " + from);
    }

    private void hideIconProperty(DeploymentProperty deploymentProperty) {
	if (isIconNetworkProperty(deploymentProperty)) {
	    deploymentProperty.setHidden(true);
	}
    }

    private boolean isIconNetworkProperty(DeploymentProperty deploymentProperty) {
	String propName = deploymentProperty.getName();
	// Any name starting with ConfigNET is hidden, e.g. ConfigNET1.
	if (propName.startsWith("ConfigNET")) {
	    return true;
	}
	return false;
    }
}
