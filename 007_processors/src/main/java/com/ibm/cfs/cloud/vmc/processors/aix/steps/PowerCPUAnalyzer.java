package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

/**
 * This class represents a processing step that reacts to the CPU customization choices of a Power virtual machine
 * deployment.
 * It interprets the CPU deployment mode (dedicated or shared) and touches the properties that apply to the selected
 * mode, while the properties of the other mode are marked as not needed in the cloud. For shared mode the desired
 * processing units are validated against the desired number of virtual CPUs.
 * 
 * @see AbstractProcessingStep
 */
public class PowerCPUAnalyzer extends AbstractProcessingStep {

    /**
     * Every shared property is dereferenced without a null check, so each must exist when the mode
     * is SHARED.
     */
    private void cpuShared() throws DeploymentPreparationException {
        DeploymentProperty desired_cpu = findDeploymentProperty(PowerConstants.SHARED_DESIRED_CPU_PROPERTY);
        desired_cpu.touch();
        findDeploymentProperty(PowerConstants.SHARED_MAX_CPU_PROPERTY).touch();
        findDeploymentProperty(PowerConstants.SHARED_MIN_CPU_PROPERTY).touch();
        DeploymentProperty desired_units = findDeploymentProperty(PowerConstants.SHARED_DESIRED_CPU_UNITS_PROPERTY);
        desired_units.touch();
        findDeploymentProperty(PowerConstants.SHARED_MAX_CPU_UNITS_PROPERTY).touch();
        findDeploymentProperty(PowerConstants.SHARED_MIN_CPU_UNITS_PROPERTY).touch();

        // Validation is skipped unless both values are non-empty and the units property carries
        // rules.
        if (desired_cpu.getNonEmptyValue() != null && desired_units.getNonEmptyValue() != null &&
            desired_units.getRules() != null)
        {

            // Parse the currently assigned value to the desired cpu units also parse desired cpu to get proper range
            // for units
            // plus min value of units represents the minimum cpu units relating to one virtual cpu
            int desired_value = Integer.parseInt(desired_cpu.getNonEmptyValue());
            // The desired CPU count must be an integer string or parseInt throws
            // NumberFormatException; the units may be fractional.
            double units_value = Double.parseDouble(desired_units.getNonEmptyValue());
            // The rules' minimum is used as the fewest processing units per virtual CPU.
            double min_value = desired_units.getRules().getMin().doubleValue();

            // Compute the range of desired cpu units related with desired cpu
            double min = desired_value * min_value;

            // If desired cpu units is not in the range, then generate error message
            if (units_value < min || units_value > desired_value) {
                Log.getInstance().severe("Desired Processing Units value " + units_value +
                    " is invalid, the value should be be set between " + min + " and " + desired_value);
                // Message arguments are, in order: the lower bound, the CPU count (upper bound),
                // the given units, and the per-CPU minimum.
                throw new DeploymentPreparationException(Messages.getInstance(),
                    "exception.sharedcpu.value.invalid",
                    new Object[] { min, desired_value, units_value, min_value });
            }
        }

        // Set dedicated parameters to ignore
        ignoreInCloud(PowerConstants.DEDICATED_DESIRED_CPU_PROPERTY);
        ignoreInCloud(PowerConstants.DEDICATED_MAX_CPU_PROPERTY);
        ignoreInCloud(PowerConstants.DEDICATED_MIN_CPU_PROPERTY);

    }

    /**
     * The three dedicated properties are dereferenced directly and must exist. Shared properties
     * that are missing are only logged by ignoreInCloud.
     */
    private void cpuDedicated() {
        findDeploymentProperty(PowerConstants.DEDICATED_DESIRED_CPU_PROPERTY).touch();
        findDeploymentProperty(PowerConstants.DEDICATED_MAX_CPU_PROPERTY).touch();
        findDeploymentProperty(PowerConstants.DEDICATED_MIN_CPU_PROPERTY).touch();
        // Set cpu sharing parameters to ignore shared values
        ignoreInCloud(PowerConstants.SHARED_CPU_PRIORITY_PROPERTY);
        ignoreInCloud(PowerConstants.SHARED_CPU_MODE_PROPERTY);
        ignoreInCloud(PowerConstants.SHARED_CPU_PRIORITY_PROPERTY);
        ignoreInCloud(PowerConstants.SHARED_DESIRED_CPU_PROPERTY);
        ignoreInCloud(PowerConstants.SHARED_MAX_CPU_PROPERTY);
        ignoreInCloud(PowerConstants.SHARED_MIN_CPU_PROPERTY);
        ignoreInCloud(PowerConstants.SHARED_DESIRED_CPU_UNITS_PROPERTY);
        ignoreInCloud(PowerConstants.SHARED_MAX_CPU_UNITS_PROPERTY);
        ignoreInCloud(PowerConstants.SHARED_MIN_CPU_UNITS_PROPERTY);

    }

    /**
     * The priority property is touched directly, so it must exist in uncapped shared mode.
     */
    private void cpuSharedUncapped() {
        // Always touch this
        DeploymentProperty priority = findDeploymentProperty(PowerConstants.SHARED_CPU_PRIORITY_PROPERTY);
        priority.touch();
    }

    private void cpuSharedCapped() {
        // if capped, ignore pri
        ignoreInCloud(PowerConstants.SHARED_CPU_PRIORITY_PROPERTY);
    }

    /**
     * Tolerates a missing property: it logs a warning that names the property and the cloud
     * management system, then carries on.
     */
    private void ignoreInCloud(String propertyName) {
        DeploymentProperty property = findDeploymentProperty(propertyName);
        if (property == null) {
            Log.getInstance().warning(
                Messages.getInstance().getDetailedMessage(
                    "log.warning.powercpuanalyzer.property.need.removed.not.found",
                    new Object[] { propertyName,
                        ProcessorServiceReferences.getCloud().getCloudManagementSystemName() }));
            return;
        }
        property.setNeededInCloud(false);
    }

    /**
     * @throws DeploymentPreparationException if the shared processing units are out of range
     */
    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);

        DeploymentProperty cpuMode = findDeploymentProperty(PowerConstants.CPU_MODE_PROPERTY);
        // Without cpumode the step changes nothing; no property is touched or ignored.
        if (cpuMode == null) {
            // Can't analyze value that isn't present.
            return;
        }
        // Always resets properties that turn editable in according to other properties
        cpuMode.touch();
        // Only dereferenced in the SHARED branch, so it needs to exist only there.
        DeploymentProperty cpuSharedMode = findDeploymentProperty(PowerConstants.SHARED_CPU_MODE_PROPERTY);

        // The comparison is exact and case-sensitive. Any other value, such as "shared", takes the
        // dedicated path.
        if (cpuMode.getValuesString().equals("SHARED")) {
            cpuShared();
            // Only "CAP" counts as capped. Any other value keeps the priority property in the
            // cloud.
            if (cpuSharedMode.getValuesString().equals("CAP")) {
                cpuSharedCapped();
            } else {
                cpuSharedUncapped();
            }
        } else {
            cpuDedicated();
        }
    }

}
