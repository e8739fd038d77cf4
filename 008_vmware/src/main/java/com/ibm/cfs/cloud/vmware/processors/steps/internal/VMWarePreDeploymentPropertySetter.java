/*
 * Decides whether the linked-clone option is offered for a deployment. After the base step loads
 * the properties, the snapshot option is hidden when present and the linked-clone option, when
 * present, is made visible. Both flags are then taken from each property's first value or, when
 * that is blank, from the VMware configuration file, falling back to true for snapshots and false
 * for linked clones. If the image's cloud is a VMWareCloud, the image is not linked-clone capable
 * and snapshots are off, the linked-clone option is forced to false if set and hidden again.
 */
package com.ibm.cfs.cloud.vmware.processors.steps.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmware.VMWareServiceDependencies;
import com.ibm.cfs.cloud.vmware.internal.Log;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.cloud.vmware.internal.VMWareCloud;
import com.ibm.cfs.cloud.vmware.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.util.UIDUtil;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sets the image specific properties and visibility
 */
public class VMWarePreDeploymentPropertySetter extends AbstractProcessingStep
{

    private static Logger logger = Log.getInstance();
    
    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException
    {
        if (!(deployable instanceof Deployment))
        {
            // invalid object type => throw IllegalArgumentException
            throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.analyzer", new Object[] { deployable.getClass().getSimpleName() }));
        }
        super.process(deployable);
        // The snapshot option is hidden even when no linked-clone property exists.
        DeploymentProperty dp = findDeploymentProperty("VMWareCreateSnapshotForLinkedClones");
        if(dp != null)
        {
            dp.setHidden(Boolean.TRUE);
        }
        // make VMWareUseLinkedClones visible
        dp = findDeploymentProperty("VMWareUseLinkedClones");
        if(dp != null)
        {
            dp.setHidden(Boolean.FALSE);
            Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
            Boolean addSnapshotForlinkedClones = null;
            DeploymentProperty addSnapshotProperty = findDeploymentProperty("VMWareCreateSnapshotForLinkedClones");
            // Only a non-empty first value counts; new Boolean gives true just for "true" in any
            // case, so "yes" reads as false.
            if(addSnapshotProperty != null && addSnapshotProperty.getValues() != null && addSnapshotProperty.getValues().size() > 0 && addSnapshotProperty.getValues().get(0) != null 
                    && addSnapshotProperty.getValues().get(0).length() > 0)
            {
                addSnapshotForlinkedClones = new Boolean(addSnapshotProperty.getValues().get(0));
            }
            if(addSnapshotForlinkedClones == null)
            {
                
                if(vmwareProperties != null)
                {
                    // An absent key falls back to "true", so snapshots are assumed unless
                    // configured otherwise.
                    addSnapshotForlinkedClones = Boolean.parseBoolean
                            (vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.add.snapshot.for.linked.virtual.machines", Boolean.TRUE.toString()));
                }
                else
                {
                    addSnapshotForlinkedClones = Boolean.TRUE;
                }
            }
            
            Boolean useLinkedClones = null;
            DeploymentProperty useLinkedClonesProperty = findDeploymentProperty("VMWareUseLinkedClones");
            if(useLinkedClonesProperty != null && useLinkedClonesProperty.getValues() != null && useLinkedClonesProperty.getValues().size() > 0 && useLinkedClonesProperty.getValues().get(0) != null 
                    && useLinkedClonesProperty.getValues().get(0).length() > 0)
            {
                useLinkedClones = new Boolean(useLinkedClonesProperty.getValues().get(0));
            }
            if(useLinkedClones == null)
            {   
                if(vmwareProperties != null)
                {
                    // An absent key falls back to "false", so linked clones stay off unless
                    // configured.
                    useLinkedClones = Boolean.parseBoolean
                            (vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.default.link.virtual.machine.to.appliance" , Boolean.FALSE.toString()));
                }
                else
                {
                    useLinkedClones = Boolean.FALSE;
                }
            }
            
            // Any failure in the cloud lookup or capability check is only logged as a warning,
            // leaving the option visible with its current value.
            try
            {
                
                Image image = deployment.getDeploymentDefinition().getImage();
                // The image's cloud id is a UID from which both the cloud id and, below, the
                // image's resource id are extracted.
                String cloudId = UIDUtil.getCloudIdFromUid(image.getCloudId());
                Cloud cloud = VMWareServiceDependencies.getCloud(cloudId);
                if(cloud instanceof VMWareCloud)
                {   
                    VMWareCloud vmwareCloud = (VMWareCloud)cloud;
                    // Both conditions must hold. With a non-capable image but snapshots enabled,
                    // the option stays visible; addSnapshotForlinkedClones is non-null by now, so
                    // unboxing it cannot fail.
                    if(!vmwareCloud.isImageLinkedCloneCapable(UIDUtil.getResourceIdFromUid(image.getCloudId())) && !addSnapshotForlinkedClones)
                    {
                        // the image cannot be used for linked clones: turn the option off and hide it
                        if(useLinkedClones)
                        {
                            // The value is rewritten to "false" and touched only when it was true,
                            // and the option is hidden either way.
                            useLinkedClones = Boolean.FALSE;
                            dp.clearValues();
                            //re-set value and make changed
                            dp.setValue(useLinkedClones.toString());
                            dp.touch();
                        }
                        dp.setHidden(Boolean.TRUE);
                    }
                }
                
                    
            }
            
            catch(Exception e)
            {
                logger.log(Level.WARNING  , e.getLocalizedMessage() , e);
            }   
        }
    }
}
