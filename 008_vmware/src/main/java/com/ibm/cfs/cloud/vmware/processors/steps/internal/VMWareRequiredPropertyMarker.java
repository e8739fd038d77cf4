package com.ibm.cfs.cloud.vmware.processors.steps.internal;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmware.internal.Log;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.regex.Pattern;

/**
 * Marks deployment properties as required based on the Type of properties and the provision set for supporting subnet 
 */
public class VMWareRequiredPropertyMarker extends AbstractProcessingStep
{
    private NetworkPatterns networkPatternProvider;
    
    /**
    * List of known required properties that must have values before a Deployment can occur.
    */
   private static final String[] REQUIRED_PROPERTIES =
       {
       };
   
   /**
    * Constructor that takes the NetworkPatterns that this instance uses to obtain Network Patterns
    * 
    * @param networkPatterns
    */
   public VMWareRequiredPropertyMarker(NetworkPatterns networkPatterns)
   {
       // The pattern provider is required because every process call reads patterns from it.
       if (networkPatterns == null)
       {
           // missing required dependency => throw IllegalArgumentException
           throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.network.pattern.provider.null"));
       }
       this.networkPatternProvider = networkPatterns;
   }

    @Override
    public void process(Deployable deployment)
            throws DeploymentPreparationException
    {
        // Unlike the other steps, a non-Deployment is rejected with a
        // DeploymentPreparationException rather than an IllegalArgumentException.
        if (!(deployment instanceof com.ibm.cfs.core.resources.Deployment))
        {
            // invalid object type => throw DeploymentPreparationException
            throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.reset.ip");
        }
        super.process(deployment);
        CloudGroup cloudInfo = deployment.getCloudInfo();
        // Each pattern depends on the cloud type, cloud version and the deployment's hypervisor.
        Pattern ipAddressPattern = networkPatternProvider.getIPAddressPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), (((Deployment)deployment).getHypervisor()));
        Pattern networkIdPattern = networkPatternProvider.getNetworkIdPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), (((Deployment)deployment).getHypervisor()));
        Pattern subNetPattern = networkPatternProvider.getSubnetPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), (((Deployment)deployment).getHypervisor()));
        
        if(ipAddressPattern == null)
        {
            // The error names both the cloud information and the hypervisor that had no IP address
            // pattern.
            String cloud = cloudInfo + " " + ((Deployment)deployment).getHypervisor();
            throw new DeploymentPreparationException(Messages.getInstance(), "exception.unable.find.network.ipaddress.pattern", new Object[]{cloud});
        }
        
        // get the known required properties
        for (DeploymentProperty deploymentProperty : deploymentProperties)
        {
            // is this one of the known required properties
            for (String requiredPropertyName : REQUIRED_PROPERTIES)
            {
                checkRequiredProperty(deploymentProperty, requiredPropertyName);
            }
            // Each pattern is passed by its source text, in the same way as a fixed required
            // property name.
            checkRequiredProperty(deploymentProperty,ipAddressPattern.toString());
            if (networkIdPattern != null) checkRequiredProperty(deploymentProperty,networkIdPattern.toString());
            if (subNetPattern != null) checkRequiredProperty(deploymentProperty,subNetPattern.toString());
        }
    }


    /**
     * Checks to see if the supplied deploymentProperty is a known required property.  If it is, marks it as required.
     * 
     * @param deploymentProperty
     * @param requiredPropertyName
     */
    private void checkRequiredProperty(DeploymentProperty deploymentProperty, String requiredPropertyName)
    {
        if (matcher.matches(deploymentProperty, requiredPropertyName))
        {
            Log.getInstance().fine("Found known required property \""+deploymentProperty.getName()+"\". Marked as required.");
            // This step only ever sets required to true; it never clears it.
            deploymentProperty.setRequired(true);
        }
    }
}
