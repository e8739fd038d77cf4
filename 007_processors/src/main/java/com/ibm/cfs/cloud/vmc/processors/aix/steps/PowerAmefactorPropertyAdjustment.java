/*
 * Looks up the amefactor property on the deployable and, if it is present, retypes it and replaces
 * its rules; a missing property is only logged at fine level and leaves the deployable unchanged.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

/**
 * Makes the amefactor property a float property ranging from 0.00 to 10.00 in steps of 0.01.
 * 
 * @see AbstractProcessingStep
 */
public class PowerAmefactorPropertyAdjustment extends AbstractProcessingStep {

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);
        // Adjust the amefactor property
        DeploymentProperty deploymentProperty = this.findDeploymentProperty(PowerConstants.AMEFACTOR);
        if (deploymentProperty == null) {
            Log.getInstance().fine("There is no amefactor property in customization properties.");
            return;
        }
        deploymentProperty.setType(DeploymentProperty.PropertyType.FLOAT);
        // A fresh Rules object replaces any rules the property had, so a value such as 2.37 fits
        // the 0.01 linear increment while 10.01 falls above the maximum.
        DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
        rules.setMax("10.00");
        rules.setMin("0.00");
        rules.setIncrement("0.01");
        rules.setIncrementType("LINEAR");
        deploymentProperty.setRules(rules);

    }
}
