/*
 * Flags the `cpu` and `memminvu` deployment properties as basic. A missing property only logs a
 * warning and does not stop the step.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

public class KVMSetPropertiesAsBasic extends AbstractProcessingStep {
    @Override
    public void process(final Deployable deployable) throws DeploymentPreparationException {
        // Runs before `findDeploymentProperty` is used below.
        super.process(deployable);

        DeploymentProperty cpu = findDeploymentProperty("cpu");
        if (cpu == null) {
            Log.getInstance().warning("There is no desired CPU property specified. CPU property will be skipped for CPU.");
        } else {
            cpu.setBasic(true);
        }


        DeploymentProperty memory = findDeploymentProperty("memminvu");
        if (memory == null) {
            Log.getInstance()
                .warning("There is no desired memory property specified. Memory property will be skipped for memory.");
        } else {
            memory.setBasic(true);
        }

    }
}
