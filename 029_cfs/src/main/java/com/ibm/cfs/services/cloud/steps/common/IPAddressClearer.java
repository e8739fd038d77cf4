/*
 * Clears every IP address property of a deployable and marks it touched. The IP pattern is looked
 * up from the cloud type and version fixed at construction plus the deployable's hypervisor.
 * Without a pattern the step fails with DeploymentPreparationException, while finding no matching
 * property only logs at finer level.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.regex.Pattern;

/**
 * This processing step clears the values of the IP address properties
 * and marks them as touched.
 */
public class IPAddressClearer extends AbstractProcessingStep {
    
    private NetworkPatterns networkPatterns;
    /**
     * Type and version come from the constructor rather than the deployable, so one instance
     * serves a single cloud type and version; both must be non-null.
     */
    private String cloudType;
    private String cloudVersion;
    
    /**
     * @param cloudType The cloud type for which properties are to be processed
     * @param cloudVersion The cloud version for which properties are to be modified
     * @param networkPatterns A {@link NetworkPatterns#getIPAddressPattern(String, String, String)} patterns provider
     */
    public IPAddressClearer(String cloudType, String cloudVersion, NetworkPatterns networkPatterns) {
        if (cloudType == null || cloudVersion == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString(
                    "illegal.argument.cloud.type.version.null"));
        }
        if (networkPatterns == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString(
                    "illegal.argument.network.pattern.provider.null"));
        }
        
        this.cloudType = cloudType;
        this.cloudVersion = cloudVersion;
        this.networkPatterns = networkPatterns;
    }

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);
        Pattern ipAddressPattern = networkPatterns.getIPAddressPattern(cloudType, cloudVersion, deployable.getHypervisor());
        if (ipAddressPattern == null) {
            // The identifier in the error message combines the cloud info's string form with the
            // hypervisor.
            String cloudId = deployable.getCloudInfo() + " " + deployable.getHypervisor();
            throw new DeploymentPreparationException(Messages.getInstance(),
            "exception.deployment.preparation.could.find.ip.pattern", new Object[] { cloudId });
        }
        
        boolean found = false;
        for (DeploymentProperty property : deploymentProperties) {
            if (matcher.matches(property, ipAddressPattern.toString())) {
                found = true;
                property.clearValues();
                // Touching, unlike HostnameResetter's untouch, exempts the property from
                // FinalPropertyFilter's untouched-property rule; that filter's invalid-value rule
                // still applies to the emptied value.
                property.touch();
            }
        }
        if (!found) {
            Log.getInstance().finer("This deployment does not have a known Power IP address property. It might be a multi-deployment.");
        }
    }
}
