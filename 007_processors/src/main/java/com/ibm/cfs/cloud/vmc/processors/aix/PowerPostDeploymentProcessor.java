/*
 * Registers PowerPostDeploymentAmefactorPropertyAdjustment as its only step; it looks up no
 * services, so its constructor declares no checked exception.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPostDeploymentAmefactorPropertyAdjustment;

public class PowerPostDeploymentProcessor extends AbstractProcessor {
    public PowerPostDeploymentProcessor() {
        addProcessingStep(new PowerPostDeploymentAmefactorPropertyAdjustment());        
    }
}
