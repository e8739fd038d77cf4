package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This processor sets default values for certain deployment properties.
 */
public class InitialPropertyDefaulter extends AbstractProcessingStep {

    /**
     * The messages from the engineering provided message resources
     */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Used when logging the source of the default value for a deployment
     * property.
     */
    private static final String FROM_PROPERTIES_FILE = "properties file.";

    /**
     * Used when logging the source of the default value for a deployment
     * property.
     */
    private static final String FROM_ADMIN_CONFIG = "admin Image configuration.";

    /**
     * Used when logging the source of the default value for a deployment
     * property.
     */
    private static final String FROM_KNOWN_POWER_RULES = "known POWER rules.";

    /**
     * Used when logging the source of the default value for a deployment
     * property.
     */
    private static final String FROM_KNOWN_VMC_RULES = "known VMC rules.";

    /**
     * Used when logging the source of the default value for a deployment
     * property.
     */
    private static final String FROM_CLOUD = "the Cloud.";

    /**
     * Read from the properties file (note that ConfigFileManager is a
     * singleton).
     */
    private static Properties defaultPropertiesFromFile;

    /**
     * Default deployment properties populated from the defaults specified on
     * the installer script associated with the underlying
     * <code>deployable</code>.
     */
    private Map<String, DeploymentProperty> defaultPropertiesFromAdmin;

    /**
     * If <code>true</code>, the plug-in will allow defaults to be specified
     * against an instance of an <code>Image</code> (admin). In this case, the
     * primary deployment definition of the <code>Image</code> will be
     * obtained and the default properties extracted and considered primary
     * over the default properties overridden via the use of the
     * <code>PropertyProvider</code> API. If <code>false</code> no attempt
     * will be made to extract default properties values from an associated
     * <code>Image</code> (System z style default value processing). If
     * false, then default properties from an admin specified image will not be
     * used and default properties from the properties files will be used.
     */
    private boolean useAdminImage;

    /**
     * Image library service is used as needed to get a default deployment
     * definition with bespoke default deployment property values.
     */
    private ImageLibraryServices imageLibrary;

    /**
     * Constructor
     *
     * @param imageLibrary
     *            Use to obtain default deployment definition for deployable
     *            instances (which map to <code>Image</code> instances). Can
     *            not be <code>null</code>.
     * @param useAdminImage
     *            If <code>true</code>, the plug-in will allow defaults to
     *            be specified against an instance of an <code>Image</code>
     *            (admin). In this case, the primary deployment definition of
     *            the <code>Image</code> will be obtained and the default
     *            properties extracted and considered primary over the default
     *            properties overridden via the use of the
     *            <code>PropertyProvider</code> API. If <code>false</code>
     *            no attempt will be made to extract default properties values
     *            from an associated <code>Image</code> (System z style
     *            default value processing).
     */
    public InitialPropertyDefaulter(ImageLibraryServices imageLibrary,
        boolean useAdminImage) {
        if (imageLibrary == null) {
            throw new IllegalArgumentException(MESSAGES
                .getString("illegal.argument.exception.powerinitialpropertydefaulter.image.library.service.null"));
        }
        this.imageLibrary = imageLibrary;
        this.useAdminImage = useAdminImage;
        this.defaultPropertiesFromAdmin = new HashMap<String, DeploymentProperty>();
        // This field is static, so every constructor call replaces the file defaults seen by all
        // instances.
        defaultPropertiesFromFile = ConfigFileManager.getInstance()
            .deploymentConfig();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.cfs.cloud.processors.AbstractProcessingStep#process(com.ibm.cfs.core.resources.Deployable )
     */
    public void process(Deployable deployable)
        throws DeploymentPreparationException {
        super.process(deployable);

        if (useAdminImage) {
            obtainDefaultPropertiesFromAdmin(deployable);
        }

        // Default precedence is: a touched admin-image property first, then a non-empty
        // properties-file entry, then the name-specific rules below, and last the cloud's own
        // valid value.
        for (DeploymentProperty deploymentProperty : deploymentProperties) {
            /*
             * An empty string property can make it into here may be input as
             * "{}". Clear out any existing empty values.
             */
            if (deploymentProperty.getType() == DeploymentProperty.PropertyType.STRING) {
                String deploymentPropertyValue = deploymentProperty
                    .getValuesString();
                if (deploymentPropertyValue != null
                    && deploymentPropertyValue.equals("{}")) {
                    deploymentProperty.clearValues();
                }
            }
            DeploymentProperty defaultProperty = this.defaultPropertiesFromAdmin
                .get(deploymentProperty.getName());
            String defaultValue = null;
            // Only admin properties that were touched count as defaults. The admin property's
            // basic flag is copied along with its value.
            if (defaultProperty != null && defaultProperty.isTouched()) {
                setPropertyValue(deploymentProperty, defaultProperty
                    .getValuesString(), FROM_ADMIN_CONFIG);
                deploymentProperty.setBasic(defaultProperty.isBasic());
            } else {
                defaultValue = defaultPropertiesFromFile
                    .getProperty(deploymentProperty.getName());

                // A file default is trimmed and always touched, even when useAdminImage is false
                // and setPropertyValue itself would not touch it.
                if (defaultValue != null && !defaultValue.equals("")) {
                    setPropertyValue(deploymentProperty, defaultValue.trim(),
                        FROM_PROPERTIES_FILE);
                    deploymentProperty.touch();
                } else if (matcher.matches(deploymentProperty, "cpumode")) {
                    setPropertyValue(deploymentProperty, "SHARED",
                        FROM_KNOWN_POWER_RULES);
                    DeploymentProperty sharedModeProperty = findDeploymentProperty("cpushmode");
                    setPropertyValue(sharedModeProperty, "UNCAP",
                        FROM_KNOWN_POWER_RULES);
                } else if (matcher.matches(deploymentProperty, "memsize")) {
                    // A cloud value that parses as an integer is kept, e.g. "2048". A null value,
                    // or one such as "2 GB", falls back to "512".
                    try {
                        Integer.valueOf(deploymentProperty.getValuesString());
                        setPropertyValue(deploymentProperty, deploymentProperty
                            .getValuesString(), FROM_CLOUD);
                    } catch (NumberFormatException e) {
                        setPropertyValue(deploymentProperty, "512",
                            FROM_KNOWN_POWER_RULES);
                    }
                } else if (matcher.matches(deploymentProperty, "poolstorages")) {
                    setDefaultStoragePools(deploymentProperty);
                } else if (deploymentProperty.getName().startsWith(
                    "virtualnetworks")) {
                    setDefaultNetwork(deploymentProperty);
                } else if (deploymentProperty.getName().startsWith(
                    "existingdisks")) {
                    deploymentProperty.setDescription(Messages.getInstance()
                        .getString("com.ibm.cfs.existing.disks.label"));
                } else if (matcher.matches(deploymentProperty,
                    "highavailability")) {
                    setPropertyValue(deploymentProperty, deploymentProperty
                        .getValuesString(), FROM_KNOWN_VMC_RULES);
                } else if (matcher.matches(deploymentProperty,
                    "deploymentplanid")) {
                    setPropertyValue(deploymentProperty, deploymentProperty
                        .getValuesString(), FROM_KNOWN_VMC_RULES);
                } else if (matcher.matches(deploymentProperty,
                    "storageconnection")) {
                    deploymentProperty.setDescription(Messages.getInstance()
                        .getString("com.ibm.cfs.storage.connection.label"));
                } else if (this.hasValidValue(deploymentProperty)) {
                    setPropertyValue(deploymentProperty, deploymentProperty
                        .getValuesString(), FROM_CLOUD);
                }
            }
        }
    }

    /**
     * Obtains a default deployment definition for the <code>Image</code>
     * which is defined by <code>deployment</code>. Use to obtain default
     * deployment property values specified on an instance of the
     * <code>Image</code> object created in the admin. Errors are logged and
     * leave the admin defaults unchanged.
     *
     * @param deployment
     *            to obtain the default deployment definition for
     */
    private void obtainDefaultPropertiesFromAdmin(Deployable deployment) {
        Image image = deployment.getDeploymentDefinition().getImage();
        try {
            image = imageLibrary.getImageWithDefinition(image.getId());
        } catch (ImageLibraryException e) {
            Log.getInstance().severe(
                MESSAGES
                    .getDetailedMessage(
                        "powerinitialpropertydefaulter.error.retrieving.default.image.deployment.definition",
                        new Object[] { e.getMessage(), image.getId(), deployment }));
            return;
        }
        DeploymentDefinition defaultDefinition = image
            .getDeploymentDefinition();

        for (DeploymentProperty deploymentProperty : defaultDefinition
            .getDeploymentProperties()) {
            defaultPropertiesFromAdmin.put(deploymentProperty.getName(),
                deploymentProperty);
        }
    }

    /**
     * Logs before setting the value. Touches only in admin-image mode, so the touched state marks
     * values that the admin path has set.
     */
    private void setPropertyValue(DeploymentProperty property, String value,
        String source) {
        log(property.getName(), value, source);
        property.setValue(value);
        if (useAdminImage) {
            property.touch();
        }
    }

    /**
     * The type becomes SINGLE_SELECTION even when no default is chosen. A sole option is taken
     * even if it is a rootvg. Otherwise the first option, in map order, whose key lacks "rootvg"
     * in any case is taken. If every key contains it, the value is left as is.
     */
    private void setDefaultStoragePools(DeploymentProperty storageProperty) {
        String value = null;
        storageProperty.setType(DeploymentProperty.PropertyType.SINGLE_SELECTION);
        Set<Map.Entry<String, String>> networkOptions = storageProperty
            .getOptions().entrySet();
        for (Map.Entry<String, String> entry : networkOptions) {
            String vgID = entry.getKey();
            if (networkOptions.size() == 1) {
                value = vgID;
                break;
            } else if (!vgID.toLowerCase().contains("rootvg")) {
                value = vgID;
                break;
            }
        }
        if (value == null) {
            return;
        }
        setPropertyValue(storageProperty, value, FROM_KNOWN_VMC_RULES);
    }

    /**
     * Picks the first option, in map order, whose description does not contain "not bridged" in
     * any case. If none qualifies, the value is left unchanged.
     */
    private void setDefaultNetwork(DeploymentProperty networkProperty) {
        String value = null;
        Set<Map.Entry<String, String>> networkOptions = networkProperty
            .getOptions().entrySet();
        for (Map.Entry<String, String> entry : networkOptions) {
            String networkID = entry.getKey();
            String networkDescription = entry.getValue();
            if (!networkDescription.toLowerCase().contains("not bridged")) {
                value = networkID;
                break;
            }
        }

        if (value == null) {
            return;
        }
        setPropertyValue(networkProperty, value, FROM_KNOWN_VMC_RULES);
    }

    private void log(String name, String value, String source) {
        Log.getInstance().fine(
            "Setting deployment property \"" + name + "\" to default value ("
                + value + ") from " + source);
    }
}
