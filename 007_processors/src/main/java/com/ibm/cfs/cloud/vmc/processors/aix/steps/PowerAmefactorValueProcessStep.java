/*
 * Reads the amefactor property as a float and rejects values outside 0 to 10 with a
 * DeploymentPreparationException. Values from 1 upward are rewritten as a whole number of
 * hundredths, with LONG type and matching rules. A missing property is only logged.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.FloatCalculateUtils;

/**
 * Validates the amefactor value (range [0, 10]) and converts it to a long value multiplied by 100. Values below 1 are
 * not sent to the cloud.
 * 
 * @see AbstractProcessingStep
 */
public class PowerAmefactorValueProcessStep extends AbstractProcessingStep {

    /**
     * @throws DeploymentPreparationException if the amefactor value is outside [0, 10]
     */
    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);
        // Mul the amefactor property value
        DeploymentProperty deploymentProperty = this.findDeploymentProperty(PowerConstants.AMEFACTOR);
        if (deploymentProperty == null) {
            Log.getInstance().fine("There is no amefactor property in customization properties.");
            return;
        }
        String ameValueStr = deploymentProperty.getValuesString();
        // A non-numeric value makes Float.parseFloat throw NumberFormatException, which is not
        // caught here.
        float ameValue = Float.parseFloat(ameValueStr);
        // Float.compare orders NaN above every number, so a NaN value counts as greater than 10
        // and is rejected.
        if (Float.compare(ameValue, 10f) > 0 || Float.compare(ameValue, 0f) < 0) {
            Log.getInstance().fine("amefactor value " + ameValue + " is invalid, the correct scope is [0, 10].");
            throw new DeploymentPreparationException(Messages.getInstance(),
                "exception.amefactor.value.invalid");
        }
        if (Float.compare(ameValue, 1f) < 0) {
            // For example, 0.5 is left unchanged but flagged as not needed in the cloud.
            deploymentProperty.setNeededInCloud(false);
            return;
        }
        // Scales to hundredths and truncates through the int cast: 1.25 becomes 125, and 10
        // becomes 1000, the new maximum.
        int ameValueInt = (int) FloatCalculateUtils.mul(ameValue, 100f);
        deploymentProperty.setValue(String.valueOf(ameValueInt));
        deploymentProperty.setType(DeploymentProperty.PropertyType.LONG);
        DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
        rules.setMax("1000");
        rules.setMin("0");
        rules.setIncrement("1");
        rules.setIncrementType("LINEAR");
        deploymentProperty.setRules(rules);
    }
}
