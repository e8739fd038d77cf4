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

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Clears every property matching the IP address or hostname pattern and restores it from its
 * "cfs.original." backup, else from the image definition; values naming a known pool are left
 * alone.
 */
public class IPAddressResetter extends AbstractProcessingStep 
{
    private boolean untouch;
    private NetworkPatterns networkPatterns;
    private List<NetworkConfiguration> ipPools;
    
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Provide the deployment with the IP address resetting functionality.
     * @param untouchIPAddress whether or not to call the untouch() api on the cleared property
     * @param patterns the networkPatterns providing what IP address patterns to consider
     * @param pools the list of ip address pools to check against
     */
    public IPAddressResetter(boolean untouchIPAddress, final NetworkPatterns patterns, final List<NetworkConfiguration> pools)
    {
        super();
        this.untouch = untouchIPAddress;
        if (patterns == null)
        {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.ipaddressresetter.network.pattern.provider.null"));
        }
        if (pools == null)
        {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.ipaddressresetter.ipaddress.pool.null"));
        }
        this.ipPools = pools;
        this.networkPatterns = patterns;
     }

    @Override
    public void process( final Deployable deployable ) throws DeploymentPreparationException
    {
        super.process(deployable);
        CloudGroup cloudInfo = deployable.getCloudInfo();
        // Unlike IPAddressBackup, a missing IP address or hostname pattern stops the step, and no
        // property is reset.
        Pattern ipAddressPattern = this.networkPatterns.getIPAddressPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        if (ipAddressPattern == null)
        {
            Log.getInstance().fine("No IP address pattern was found,the cloud type is " + cloudInfo.getCloudType() +
                    " the version is " + cloudInfo.getVersion() + " the hypervisor is " + deployable.getHypervisor());
            return;
        }
        Pattern hostnamePattern = this.networkPatterns.getHostnamePattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        if (hostnamePattern == null)
        {
            Log.getInstance().fine("No hostname pattern was found,the cloud type is " + cloudInfo.getCloudType() +
                    " the version is " + cloudInfo.getVersion() + " the hypervisor is " + deployable.getHypervisor());
            return;
        }

        boolean foundOne = false;
        for (DeploymentProperty prop : this.deploymentProperties) 
        {
            if ( this.matcher.matches(prop, ipAddressPattern.toString()) ||
                 this.matcher.matches(prop, hostnamePattern.toString()) )
            {
                foundOne = true;
                // A value naming a pool in ipPools is kept as is, but still counts as a match for
                // foundOne.
                if (isPool(prop.getValuesString()))
                {
                  // this is a pool name not an ipaddr value - no reason to reset
                  continue; // with the next property
                }
                // clear the property and reset it to either the original value 
                // of this property, or the image default value of it
                prop.clearValues();
                // The untouch call comes after the values are cleared and before any restored
                // value is set.
                if (this.untouch)
                {
                    prop.untouch();
                }
                String value = resetToOriginalValue(prop);
                // With neither a backup nor an image value, the property stays cleared.
                if (value != null)
                {
                    prop.setValue(value);
                }
            }
        }
        
        if (!foundOne)
        {
            Log.getInstance().finer("This deployment does not have a known Power IP address property or hostname.");
        }
    }

    /**
     * This will first attempt to get the value of the corresponding original value property.
     * If that has no value, it will try to get the image definition value.
     * If that has no value, it just returns null.
     * @param prop the DeploymentProperty to get/return the value of
     * @return the string value as described above - or null if not found
     * @throws DeploymentPreparationException 
     */
    private String resetToOriginalValue(final DeploymentProperty prop) throws DeploymentPreparationException
    {
        final String originalPropName = "cfs.original."+prop.getName();
        // Only null falls through to the image; a backup holding an empty string is returned
        // unchanged.
        String value = this.deploymentDefinition.getDeploymentProperty(originalPropName);
        if (value == null)
        {
            // There is no original.x property for this - attempt to get the
            // value from the image library...
            value = getImageDefinitionValue(prop.getName());
        }
        return value;
    }
    
    /**
     * This will use the name of the property to attempt to get a corresponding property on the image which
     * the deployment deployed from. It looks for a value there, and if found returns it.
     * @param name the name of the property to look for
     * @return the value of the corresponding property in the image, if found, or null otherwise
     * @throws DeploymentPreparationException 
     */
    private String getImageDefinitionValue(final String name) throws DeploymentPreparationException
    {
        DeploymentProperty prop = null;
        try
        {
            prop = getPropertyFromImage(name);
        } 
        catch (ImageLibraryException e)
        {
            // Any image library failure becomes a DeploymentPreparationException and ends the
            // whole process call.
            DeploymentPreparationException ex = null;
            ex = new DeploymentPreparationException(MESSAGES, 
                    "exception.deployment.preparation.attempted.ipaddress.resetter");
            throw ex;
        }
        return prop == null ? null : prop.getValuesString();
    }

    private DeploymentProperty getPropertyFromImage(final String name) throws ImageLibraryException
    {
        // A new factory and service are created on every call, that is, once per matched property
        // that has no backup.
        ImageLibraryServicesFactory imageLibraryServiceFactory = new ImageLibraryServicesFactoryImpl();
        final ImageLibraryServices imageServices = imageLibraryServiceFactory.newImageLibraryServices(CFSContext.SYSTEM_CONTEXT);
        // Deployables that are not a Deployment get no image fallback, so their properties stay
        // cleared.
        if (this.deployment instanceof Deployment)
        {
            final Deployment d2 = (Deployment) this.deployment;
            Image i = d2.getDeploymentDefinition().getImage();
            // Reloads the image by id and reads properties from that result, not from the image
            // reference held by the deployment definition.
            i = imageServices.getImageWithDefinition(i.getId());
            final DeploymentProperties props = i.getDeploymentDefinition().getDeploymentProperties();
            if (props == null || props.isEmpty())
            {
                return null;
            }
            for (DeploymentProperty prop : props)
            {
                // The first property with an exactly equal, case-sensitive name wins.
                if (name.equals(prop.getName()))
                {
                    return prop;
                }
            }
            return null;
        }
        return null;
    }
    
    /**
     * This will take a string and check to see if it is a valid pool name.
     * @return true if the string trimmed is not null and not of length 0 and is a pool from the list ipPools
     */
    private boolean isPool(final String poolName)
    {
        // Null or blank values are never pools, so such properties are always reset.
        if (poolName != null && poolName.trim().length() != 0)
        {
            NetworkConfigurationProxy proxy = new NetworkConfigurationProxy(this.ipPools);
            if (proxy.getNetworkConfiguration(poolName) != null)
            {
                return true;
            }
        }
        return false;
    }
    
}
