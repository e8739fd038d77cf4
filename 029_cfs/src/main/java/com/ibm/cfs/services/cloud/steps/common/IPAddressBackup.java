/*
 * A processing step that, for one deployment, saves copies of the properties holding an IP address
 * or hostname so they can be restored later. It looks up the IP address and hostname patterns for
 * the deployment's cloud type, version and hypervisor, then walks the inherited
 * deploymentProperties, testing each against those patterns with the inherited matcher. Concrete
 * IP values are checked for duplicates across the deployment. Each matching property gets a hidden
 * "cfs.original." copy in the inherited deploymentDefinition, which is the name that
 * IPAddressResetter.resetToOriginalValue reads back.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class IPAddressBackup extends AbstractProcessingStep 
{
    /**
     * Pattern registry; the constructor guarantees it is non-null before process uses it.
     */
    private NetworkPatterns networkPatterns;

    /**
     * <p>Task to backup values which could be of interest in an IP Address.</p>
     * 
     * @param networkPatterns
     *            represents the point of access to the registry of patterns related to IP and virtual network data.
     * @throws IllegalArgumentException
     *             if the argument is <code>null</code>
     */
    public IPAddressBackup( final NetworkPatterns networkPatterns )
    {
        super();

        if (networkPatterns == null)
        {
            throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.network.pattern.provider.null"));
        }

        this.networkPatterns = networkPatterns;
     }

    @Override
    public void process( final Deployable deployable ) throws DeploymentPreparationException
    {
        super.process(deployable);
        CloudGroup cloudInfo = deployable.getCloudInfo();
        // The cast requires the deployable to be a Deployment, since the hypervisor is read from
        // it.
        Pattern ipAddressPattern = this.networkPatterns.getIPAddressPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), ((Deployment)deployable).getHypervisor());
        // A missing pattern is only logged; the loop then skips that kind of property instead of
        // stopping the step.
        if (ipAddressPattern == null)
        {
            Log.getInstance().fine("No IP addresss pattern was found,the cloud type is " + cloudInfo.getCloudType() + " the version is " 
                    + cloudInfo.getVersion() + " the hypervisor is " + ((Deployment)deployable).getHypervisor());
        }

        Pattern hostnamePattern = this.networkPatterns.getHostnamePattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), ((Deployment)deployable).getHypervisor());
        if (hostnamePattern == null)
        {
            Log.getInstance().fine("No hostname pattern was found,the cloud type is " + cloudInfo.getCloudType() + " the version is " 
                    + cloudInfo.getVersion() + " the hypervisor is " + ((Deployment)deployable).getHypervisor());
        }

        List<String> ipAddrArray = new ArrayList<String>();
        // Iterates over a snapshot of the properties taken before any backup is added.
        List<DeploymentProperty> propList = new ArrayList<DeploymentProperty>(this.deploymentProperties.asList());
        for (DeploymentProperty prop : propList) 
        {
            // Because of the else-if, a property matching both patterns is treated only as an IP
            // address.
            if ( ipAddressPattern != null && this.matcher.matches(prop, ipAddressPattern.toString()) )
            {
                String ipAddress = prop.getValuesString();
                if (ipAddress != null && !ipAddress.contains("{"))
                {
                    if(ipAddrArray.contains(ipAddress))
                    {
                        throw new DeploymentPreparationException( Messages.getInstance(), 
                        "exception.deployment.preparation.duplicate.network.ipaddress", new Object[] { ipAddress } ); 
                    }
                    else 
                    {
                        ipAddrArray.add(ipAddress);
                    }
                }
                backupOriginalProperty(prop);
            }
            else if ( hostnamePattern != null && this.matcher.matches(prop, hostnamePattern.toString()) )
            {
                backupOriginalProperty(prop);
            }
             
        }
    }

    /**
     * Derives the backup name by prefixing, so "ip" becomes "cfs.original.ip", then searches the
     * definition for it. The first match is overwritten only when its value is non-null and
     * differs from prop's; a match with a null value is left unchanged.
     */
    private void backupOriginalProperty(final DeploymentProperty prop)
    {
        final String originalPropName = "cfs.original."+prop.getName();
        final Iterator<DeploymentProperty> i = this.deploymentDefinition.getDeploymentProperties().iterator();
        while (i.hasNext())
        {
            final DeploymentProperty originalProp = i.next();
            if (originalProp.getName().equals(originalPropName))
            {
                if ( originalProp.getValuesString() != null && !originalProp.getValuesString().equals(prop.getValuesString()))
                {
                    originalProp.setValue(prop.getValuesString());
                }
                return;
            }
        }
        // Only reached when no backup exists; the copy starts with prop's value and is marked
        // hidden, not needed in the cloud and not required.
        final DeploymentProperty originalProp= new DeploymentProperty(prop);
        originalProp.setHidden(true);
        originalProp.setNeededInCloud(false);
        originalProp.setRequired(false);
        originalProp.setName(originalPropName);
        // The description is read from the copy, so it carries prop's original description.
        originalProp.setDescription("CFS original backup of "+originalProp.getDescription());
        this.deploymentDefinition.getDeploymentProperties().add(originalProp);
        
    }

}
