/*
 * Resets hostname properties to their image-defined state. process gets the hostname pattern for
 * the deployable's cloud type, version and hypervisor. For every matching property it clears the
 * values and marks the property untouched. Then, for a Deployment whose image definition has a
 * property of the same name, it sets that image property's values string as the new value. A
 * missing pattern only logs and leaves all properties unchanged.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.regex.Pattern;

/**
 * This processing step clears and untouches the Hostname properties and restores
 * the value from the image definition, if there is one.
 */
public class HostnameResetter extends AbstractProcessingStep {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
    /**
     * Source of the hostname pattern; the constructor rejects null.
     */
    private NetworkPatterns networkPatterns;
    
    /**
     * @param networkPatterns A {@link NetworkPatterns#getHostnamePattern(String, String, String)} patterns provider
     */
    public HostnameResetter(NetworkPatterns networkPatterns) {
        if (networkPatterns == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.ipaddressresetter.network.pattern.provider.null"));
        }
        this.networkPatterns = networkPatterns;
    }

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);
        CloudGroup cloudInfo = deployable.getCloudInfo();
        Pattern hostnamePattern = networkPatterns.getHostnamePattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        // Unlike IPAddressClearer, a missing pattern is not an error here; the step is simply
        // skipped.
        if (hostnamePattern == null) {
            Log.getInstance().fine(new StringBuilder("No hostname pattern was found,the cloud type is ")
            .append(cloudInfo.getCloudType())
            .append(" the version is ")
            .append(cloudInfo.getVersion())
            .append(" the hypervisor is ")
            .append(deployable.getHypervisor())
            .toString());
            return;
        }
        boolean found = false;
        for (DeploymentProperty property : deploymentProperties) {
            if (matcher.matches(property, hostnamePattern.toString())) {
                found = true;
                property.clearValues();
                // FinalPropertyFilter marks untouched properties, other than "priority", as not
                // needed in the cloud. So after this untouch, the property stays in the request
                // only if something touches it again before that filter runs.
                property.untouch();

                // The restore comes after clearing, so a property without an image counterpart, or
                // whose image value string is null, ends up empty.
                String resetValue = getImageDefinitionValue(property.getName());
                if (resetValue != null) {
                    property.setValue(resetValue);
                }
            }
        }
        if (!found) {
            Log.getInstance().finer("This deployment does not have a known Power IP address property. It might be a multi-deployment.");
        }

    }

    private String getImageDefinitionValue(String propName) {
        DeploymentProperty imageProp = getPropertyFromImage(propName);
        return (imageProp == null ? null : imageProp.getValuesString());
    }

    /**
     * Only a Deployment has an image to consult, so any other Deployable gets null. Otherwise it
     * returns the first image property with exactly the same name, or null when the image has no
     * properties or none matches.
     */
    private DeploymentProperty getPropertyFromImage(String propName) {
        if (deployment instanceof Deployment) {
            Deployment d = (Deployment) deployment;
            DeploymentProperties imageProperties = 
                d.getDeploymentDefinition().getImage().getDeploymentDefinition().getDeploymentProperties();
            if (imageProperties == null || imageProperties.isEmpty()) {
                return null;
            }
            for (DeploymentProperty property : imageProperties) {
                if (propName.equals(property.getName())) {
                    return property;
                }
            }
        }
        return null;
    }
}
