/*
 * Processing step that refreshes a deployment's "deploymentplanid" property just before it is
 * deployed to a system pool. process builds desired-resource parameters from the deployable's
 * properties through the overridable buildParameterProps. It then asks the cloud for the image's
 * virtualization properties on the target with those parameters and copies the returned plan id
 * over the current one. Targets of any other type return early and are left unchanged.
 */
package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.BadCloudRequestException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;

import java.util.List;
import java.util.Properties;

/**
 * A deployment plan renewer.
 * Responsible for renewing the DP ID at the VM deployment time.
 *
 */
public class DeploymentPlanRenewer extends AbstractProcessingStep {

    /**
     * Protected so that subclasses which build their own parameters can query the same cloud.
     */
    protected Cloud cloud;

    /**
     * Instantiates the deployment plan renewer.
     * @param cloud The cloud from which to renew deployment plans.
     * @throws IllegalArgumentException If the specified Cloud is null.
     */
    public DeploymentPlanRenewer(Cloud cloud) {
        // Rejecting null here lets process and the subclasses use cloud without further checks.
        if (cloud == null) {
            throw new IllegalArgumentException(
                Messages.getInstance().getString(
                    "illegal.argument.cloud.null"
                )
            );
        }

     	this.cloud = cloud;
    }

    @Override
    public void process(Deployable deployable)
    throws DeploymentPreparationException {
        // Base processing runs first; the deployment fields read below are inherited.
        super.process(deployable);

        DeploymentTarget target = deployment.getDeploymentDefinition().getTarget();
        Image image = deployment.getDeploymentDefinition().getImage();

        // Only system pool targets need a plan, and every other type returns before any cloud
        // call.
        if (target.getType() != VMControlTargetType.SYSTEM_POOL) {
            Log.getInstance().fine(
            	target + " is not a system pool so deployment plan is not needed.");
            return;
		}

        // Parameters come from the deployable's own properties; a subclass override changes what
        // is sent, as the KVM renewer does when it sends storage mappings instead.
        Properties parameterProps = buildParameterProps(deployable.getDeploymentDefinition().getDeploymentProperties());

   		Log.getInstance().fine("Renewing deployment plan from Cloud...");
   		DeploymentDefinition newDefinition = null;
   		try {
   			newDefinition = cloud.getVirtualizationProperties(image.getCloudId(), target.getId(), parameterProps);
   		} catch (BadCloudRequestException e) {
   			Log.getInstance().severe(e.getLocalizedMessage());
   			throw new DeploymentPreparationException(Messages.getInstance(),
   				"exception.badcloudrequest",
   				new Object[] { e.getStatus(), e.getLocalizedMessage() });
   		} catch (Exception e) {
   			Log.getInstance().severe(e.getLocalizedMessage());
   			throw new DeploymentPreparationException(Messages.getInstance(),
   				"exception.find.virtual.appliance.properties",
   				new Object[] { image } );
   		}

		String newPlan = newDefinition.getDeploymentProperty("deploymentplanid");
		DeploymentProperty currentPlan = findDeploymentProperty("deploymentplanid");
		// The old values are cleared first, so the property holds only the new plan id and does
		// not keep the old plan beside it.
		currentPlan.clearValues();
		currentPlan.setValue(newPlan);
		Log.getInstance().fine("Set new deployment plan to multi-deployment member: " + newPlan);
    }

    /**
     * Returns the list of name-value pairs that should be used when requesting updated
     * virtualization properties.
     *
     * @param deploymentProperties The deployment properties from which to get the current
     *                             desired values for memory and CPU.
     *
     * @return A {@link Properties} representing the name-value pairs.
     *
     * @throws DeploymentPreparationException If the parameter properties cannot be built.
     */
    protected Properties buildParameterProps(DeploymentProperties deploymentProperties)
    	throws DeploymentPreparationException {
    	
    	Properties paramProps = new Properties();
    	// Each source property contributes only its first value; a missing property or an empty
    	// value list leaves its key out.
    	DeploymentProperty prop = deploymentProperties.findByName("memsize");

        if (prop != null) {
        	List<String> values = prop.getValues();
        	if (values != null && values.size() > 0) {
        		paramProps.put("desiredMemory", values.get(0));
            }
        }

        prop = deploymentProperties.findByName("cpumode");
        if (prop != null) {
        	List<String> values = prop.getValues();
        	if (values != null && values.size() > 0) {
        		// cpumode decides which CPU count is sent: "SHARED" in any case reads cpushared,
        		// and any other mode reads cpudedicated. For example, cpumode "shared" with
        		// cpushared "0.5" gives desiredCPU=0.5. If cpumode has no value, no desiredCPU is
        		// sent.
        		if ("SHARED".equalsIgnoreCase(values.get(0))) {
        			prop = deploymentProperties.findByName("cpushared");
        		} else {
        			prop = deploymentProperties.findByName("cpudedicated");
        		}
                if (prop != null) {
                	values = prop.getValues();
                	if (values != null && values.size() > 0) {
                		paramProps.put("desiredCPU", values.get(0));
                    }
                }
        	}
        }

        // The CPU units are read whatever cpumode is set to.
        prop = deploymentProperties.findByName("cpushu");
        if (prop != null) {
        	List<String> values = prop.getValues();
        	if (values != null && values.size() > 0) {
        		paramProps.put("desiredCPUUnits", values.get(0));
            }
        }

        Log.getInstance().fine("buildParameterProps: Parameter properties: " + paramProps);
        // The result may be empty when none of the source properties has a value.
        return paramProps;
    }
}
