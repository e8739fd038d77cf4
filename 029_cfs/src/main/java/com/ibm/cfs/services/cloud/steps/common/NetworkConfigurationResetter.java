/*
 * Resets a deployable's network properties so they can be filled again. When an IP address pattern
 * exists for the cloud type, version and hypervisor, each NETWORK property whose value does not
 * name one of the given network configurations is cleared and optionally untouched. It is then
 * refilled from its origin value or, failing that and when allowed, from the same-named property
 * in the image's definition. Properties naming a configuration keep their value, and with no IP
 * pattern nothing is changed.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ImageLibraryServicesFactory;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.NetworkConfigurationProxy;
import com.ibm.cfs.services.cloud.factories.impl.internal.ImageLibraryServicesFactoryImpl;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;
import java.util.regex.Pattern;

public class NetworkConfigurationResetter extends AbstractProcessingStep {

    /**
     * When true, each cleared property is also marked untouched.
     */
    private boolean untouch;

    /**
     * When true, a property without an origin value stays empty instead of taking the image
     * definition's value.
     */
    private boolean keepOrignalValue;
    
    /**
     * Configurations searched by name in isPool; the constructor rejects null.
     */
    private List<NetworkConfiguration> networkConfigurations;

    private NetworkPatterns networkPatterns;

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    public NetworkConfigurationResetter(boolean untouchProperties, boolean keepOrignalValue,
            NetworkPatterns networkPatterns, List<NetworkConfiguration> pools) {
        super();
        this.untouch = untouchProperties;
        this.keepOrignalValue = keepOrignalValue;
        if (networkPatterns == null) {
            throw new IllegalArgumentException(MESSAGES
                    .getString("illegal.argument.exception.ipaddressresetter.network.pattern.provider.null"));
        }
        if(pools == null){
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.ipaddressresetter.network.configuration.null"));
        }
        this.networkConfigurations = pools;
        this.networkPatterns = networkPatterns;
    }

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);

        CloudGroup cloudInfo = deployable.getCloudInfo();

        Pattern ipAddressPattern = this.networkPatterns.getIPAddressPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(),
                deployable.getHypervisor());
        
        if (ipAddressPattern == null) {
            Log.getInstance().fine(
                    "No IP address pattern was found,the cloud type is " + cloudInfo.getCloudType() + " the version is "
                            + cloudInfo.getVersion() + " the hypervisor is " + deployable.getHypervisor());
            // Returning here leaves every property and its values unchanged.
            return;
        }
        boolean haveIP = false;
        for (DeploymentProperty deploymentProperty : deploymentProperties) {
            
            //only reset network properties
            
            if (deploymentProperty.getClassification() != null && deploymentProperty.getClassification().equals(
                DeploymentProperty.Classification.NETWORK)) {
                // haveIP only feeds the log message after the loop; it does not affect resetting.
                if (matcher.matches(deploymentProperty, ipAddressPattern.toString())) {
                    haveIP = true;
                }
                // A value that names a configuration in networkConfigurations keeps the property
                // as it is. Null or blank values are never pool names, so those properties are
                // still reset.
                if (!isPool(deploymentProperty.getValuesString())) {
                    deploymentProperty.clearValues();
                    
                    if (this.untouch) {
                        deploymentProperty.untouch();
                    }
                    
                    //if origin values are not null, use origin values to reset property value
                    //else if keepOrignalValue is false, try to get property value from image definition and set the property value
                    String resetValue = this.getResetPropertyValue(deploymentProperty);
                    // A null reset value leaves the property cleared.
                    if(resetValue != null){
                        deploymentProperty.setValue(resetValue);
                    }
                } 
            }
            
        }
        if (!haveIP) {
            Log
                    .getInstance()
                    .finer(
                            "This deployment does not have a known Power IP address property. It might be a multi-deployment.");
        }
    }
    
    /**
     * The origin value wins even when empty. The image is consulted only when the origin is null
     * and keepOrignalValue is false, so with keepOrignalValue true a missing origin yields null.
     */
    private String getResetPropertyValue(DeploymentProperty deploymentProperty) throws DeploymentPreparationException{
        String resetValue = deploymentProperty.getOriginValueString();
        if(resetValue == null && !this.keepOrignalValue){
            resetValue = this.getImageDefinitionValue(deploymentProperty.getName());
        }
        return resetValue;
    }
    
    private String getImageDefinitionValue(String propName) throws DeploymentPreparationException{
        DeploymentProperty imageProp = null;
        try {
            imageProp = this.getPropertyFromImage(propName);
        } catch (ImageLibraryException e) {
            // Any ImageLibraryException surfaces as a DeploymentPreparationException with this
            // message key, stopping the step mid-loop with earlier properties already reset.
            DeploymentPreparationException ex = new DeploymentPreparationException(MESSAGES, "exception.deployment.preparation.attempted.network.configuration.resetter");
            throw ex;
        }
        return imageProp == null ? null : imageProp.getValuesString();
    }
    
    /**
     * Creates a new image library service in the system context on every call and looks up the
     * image of the inherited deployment by id. It returns the first definition property whose name
     * equals propName. It returns null when the deployment is not a Deployment or has no
     * definition or image, when the library returns no image, or when the image has no properties
     * or none with that name.
     */
    private DeploymentProperty getPropertyFromImage(String propName) throws ImageLibraryException{
        ImageLibraryServicesFactory imageLibraryServiceFactory = new ImageLibraryServicesFactoryImpl();
        ImageLibraryServices imageServices = imageLibraryServiceFactory.newImageLibraryServices(CFSContext.SYSTEM_CONTEXT);
        if(super.deployment instanceof Deployment){
            Deployment d = (Deployment)super.deployment;
            if(d.getDeploymentDefinition() == null || d.getDeploymentDefinition().getImage() == null){
                return null;
            }
            Image image = d.getDeploymentDefinition().getImage();
            image = imageServices.getImageWithDefinition(image.getId());
            if(image == null){
                return null;
            }
            DeploymentProperties imageProps = image.getDeploymentDefinition().getDeploymentProperties();
            if(imageProps == null || imageProps.isEmpty()){
                return null;
            }
            for(DeploymentProperty prop : imageProps){
                if(propName.equals(prop.getName())){
                    return prop;
                }
            }
        }
        
        return null;
    }

    /**
     * Builds a proxy over the configuration list on each call; the name counts as a pool when the
     * proxy returns a configuration for it.
     */
    private boolean isPool(String requestedName) {
        if (requestedName == null || requestedName.trim().length() == 0) {
            return false;
        }
        
        NetworkConfigurationProxy poolsProxy = new NetworkConfigurationProxy(this.networkConfigurations);
        NetworkConfiguration pool = poolsProxy.getNetworkConfiguration(requestedName);
        if (pool != null) {
            return true;
        }
        return false;
    }

}
