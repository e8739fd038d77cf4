/*
 * Builds a resize processor with exactly one step, a Power resize filter, and fetches no service
 * references.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerDeploymentResizeFilter;

public class PowerDeploymentResizeProcessor extends AbstractProcessor {

    public PowerDeploymentResizeProcessor() {
        super();
        addProcessingStep(new PowerDeploymentResizeFilter());
    }
}
