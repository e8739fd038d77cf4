/*
 * Gives each deployment property a starting value, preferring the admin image's deployment
 * definition, then a vmware.-prefixed key in the deployment configuration file, then the value the
 * property already holds. The constructor stores the image library and loads the configuration
 * Properties. process runs the base step, optionally loads the admin definition by property name,
 * and walks every property once. During that walk it clears "{}" string placeholders, hides
 * ConfigNET properties and applies the first source that supplies a value. setPropertyValue logs
 * each assignment and touches the property when the admin image is in use.
 */
package com.ibm.cfs.cloud.vmware.processors.steps.internal;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmware.internal.Log;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Handles setting the initial deployment properties from the CFS Admin Image or configuration file defaults
 */
public class InitialPropertyDefaulter extends AbstractProcessingStep
{
    /** our message dictionary */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * These labels end the fine log line "... from <source>", hence the trailing periods.
     */
    private static final String             FROM_PROPERTIES_FILE          = "properties file.";
    private static final String             FROM_ADMIN_CONFIG             = "admin Image configuration.";
    private static final String             FROM_CLOUD                    = "the Cloud.";

    /**
     * A property named memory is looked up in the file as vmware.memory.
     */
    private static final String DEPLOYMENT_PROPERTY_PREFIX         = "vmware.";

    /**
     * This field is static and reassigned by every constructor, so all instances use the
     * configuration loaded most recently.
     */
    private static Properties defaultPropertiesFromFile;
    /**
     * Filled only when useAdminImage is set and the image lookup succeeds.
     */
    private Map<String, DeploymentProperty> defaultPropertiesFromAdmin = null;
    private boolean useAdminImage = false;
    private ImageLibraryServices imageLibrary;

    /**
     * @param imageLibrary Image Library interface object
     * @param useAdminImage whether we want to use the admin Image
     */
    public InitialPropertyDefaulter(ImageLibraryServices imageLibrary, boolean useAdminImage)
    {
        if (imageLibrary == null)
        {
            // missing image library => throw IllegalArgumentException
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.image.library.service.null"));
        }
        this.imageLibrary = imageLibrary;
        this.useAdminImage = useAdminImage;

        defaultPropertiesFromAdmin = new HashMap<String, DeploymentProperty>();
        defaultPropertiesFromFile = ConfigFileManager.getInstance().deploymentConfig();
    }

    /**
     * Sets the initial values for all deployment properties based on any values from the CFS admin image or configuration
     * file.
     */
    @Override
    public void process(Deployable deployment) throws DeploymentPreparationException
    {
        // Must run first, because the loop below iterates the deploymentProperties the base step
        // provides.
        super.process(deployment);

        if (useAdminImage)
        {
            obtainDefaultPropertiesFromAdmin(deployment);
        }

        for (DeploymentProperty deploymentProperty : deploymentProperties)
        {
            if (deploymentProperty.getType() == DeploymentProperty.PropertyType.STRING)
            {
                String deploymentPropertyValue = deploymentProperty.getValuesString();
                // The literal "{}" in a string property is treated as an empty placeholder and
                // cleared before any default is chosen.
                if (deploymentPropertyValue != null &&
                        deploymentPropertyValue.equals("{}"))
                {
                    deploymentProperty.clearValues();
                }
            }

            hideIconProperty(deploymentProperty);

            // An admin entry wins only when it is touched; an untouched one falls through to the
            // file, so the admin image can list a property without overriding it.
            DeploymentProperty defaultProperty = defaultPropertiesFromAdmin.get(deploymentProperty.getName());
            String defaultValue = null;
            if(defaultProperty != null && defaultProperty.isTouched())
            {
                setPropertyValue(deploymentProperty, defaultProperty.getValuesString(), FROM_ADMIN_CONFIG);
                // The basic flag is copied only from the admin source, not from the file or the
                // existing value.
                deploymentProperty.setBasic(defaultProperty.isBasic());
            }
            else if (defaultPropertiesFromFile != null)
            {
                defaultValue = defaultPropertiesFromFile.getProperty(DEPLOYMENT_PROPERTY_PREFIX + deploymentProperty.getName());
                // An empty file value counts as missing, and a non-empty one is trimmed, so
                // "vmware.cpu= 2 " yields "2".
                if (defaultValue != null && !defaultValue.equals(""))
                {
                    setPropertyValue(deploymentProperty, defaultValue.trim(), FROM_PROPERTIES_FILE);
                    // Here the property is touched even without the admin image, unlike the other
                    // two sources.
                    deploymentProperty.touch();
                }
                else if (hasValidValue(deploymentProperty))
                {
                    // This re-applies the property's own value, so the visible effect is the log
                    // line plus a touch when the admin image is in use.
                    setPropertyValue(deploymentProperty, deploymentProperty.getValuesString(), FROM_CLOUD);
                }
            }
            else if (hasValidValue(deploymentProperty))
            {
                setPropertyValue(deploymentProperty, deploymentProperty.getValuesString(), FROM_CLOUD);
            }
        }
    }

    /**
     * On ImageLibraryException the error is logged and the method returns, leaving the map as it
     * was, so process continues with file defaults.
     */
    private void obtainDefaultPropertiesFromAdmin(Deployable deployment) {
        Image image = deployment.getDeploymentDefinition().getImage();
        try {
            image = imageLibrary.getImageWithDefinition(image.getId());
        } catch (ImageLibraryException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.error.retrieving.default.image.deployment.definition", new Object[]{e.getMessage(), image.getId(), deployment}));
            return;
        }
        DeploymentDefinition defaultDefinition = image.getDeploymentDefinition();
        for (DeploymentProperty deploymentProperty : defaultDefinition.getDeploymentProperties())
            defaultPropertiesFromAdmin.put(deploymentProperty.getName(), deploymentProperty);
    }

    private void setPropertyValue(DeploymentProperty property, String value, String source)
    {
        log(property.getName(), value, source);
        property.setValue(value);
        // Touching only in admin mode marks values as set for later steps without changing that
        // state otherwise.
        if (useAdminImage) {
            property.touch();
        }
    }

    private void log(String name, String value, String source)
    {
        Log.getInstance().fine("Setting deployment property \""+name+"\" to default value ("+value+") from "+source);
    }

    /**
     * Hides this {@link DeploymentProperty} if it matches a known icon network property.
     * @param property property to hide
     */
    private void hideIconProperty(DeploymentProperty property)
    {
        if (isIconNetworkProperty(property))
        {
            property.setHidden(true);
        }
    }

    /**
     * Returns <code>true</code> if this matches a known icon network property.
     * @param property property
     * @return <code>true</code> if this matches a known icon network property
     */
    private boolean isIconNetworkProperty(DeploymentProperty property)
    {
        String propName = property.getName();
        // Any name with this prefix is hidden, which covers the ConfigNET targets that
        // IconPropertySetter fills.
        if (propName.startsWith("ConfigNET"))
        {
            return true;
        }
        return false;
    }
}
