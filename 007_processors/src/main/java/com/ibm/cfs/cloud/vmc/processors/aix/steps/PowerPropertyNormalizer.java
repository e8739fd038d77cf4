/*
 * Adds canonical CPU and RAM properties, built from the platform properties, to the step's
 * property list. The cpumode value picks the CPU source: SHARED in any letter case, or no cpumode
 * at all, selects cpushared, and any other value selects cpudedicated; memsize is always the
 * memory source. Properties built by normalize are collected and appended together at the end.
 * Each starts untouched, so PowerPropertyDenormalizer writes back only what was changed
 * afterwards.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.cloud.CanonicalProperty;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This normalizer step normalizes a workload for a deployment.
 * 
 */
public class PowerPropertyNormalizer extends AbstractProcessingStep {

    /**
     * Reset on every process call, so properties from an earlier call are not appended again.
     */
    private List<DeploymentProperty> normalizedProperties;

    /**
     * Process the step
     */
    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);

        normalizedProperties = new ArrayList<DeploymentProperty>();

        // look for cpu mode to decide which cpu property is normalized
        DeploymentProperty cpu = null;
        DeploymentProperty cpuMode = findDeploymentProperty("cpumode");
        boolean shared = true;
        if (cpuMode == null) {
            Log.getInstance().fine(
                    "There is no CPU mode property specified. Property normalization will default to shared CPU mode.");
        } else {
            // Example: a cpumode of DEDICATED makes shared false and selects cpudedicated.
            shared = cpuMode.getValuesString().equalsIgnoreCase("SHARED");
        }

        if (shared) {
            cpu = findDeploymentProperty("cpushared");
        } else {
            cpu = findDeploymentProperty("cpudedicated");
        }

        // only rename the found CPU mode property
        if (cpu == null) {
            Log.getInstance()
                    .fine("There is no desired CPU property specified. CPU property normalization will be skipped for CPU.");
        } else {
            normalize(cpu, CanonicalProperty.CPU);
        }

        DeploymentProperty memory = findDeploymentProperty("memsize");

        if (memory == null) {
            Log.getInstance()
                    .warning(
                    "There is no desired memory property specified. Memory property normalization will be skipped for CPU.");
        } else {
            normalize(memory, CanonicalProperty.RAM);
        }

        if (normalizedProperties.isEmpty()) {
            Log.getInstance().finer(
                    String.format("There were no workload properties to normalize for customization deployable %s",
                    deployable));
        }

        // Since we add all the normalized properties to the end of the list, the
        // original become irrelevant
        deploymentProperties.addAll(normalizedProperties);
    }

    private void normalize(DeploymentProperty unnormalizedProperty, CanonicalProperty canonicalProperty) {
        // A new property is built from the platform one and then renamed, so the platform property
        // in the list keeps its own name.
        DeploymentProperty normalizedProperty = new DeploymentProperty(unnormalizedProperty);
        normalizedProperty.setName(canonicalProperty.propertyName());

        // The description is the canonical name localized for the JVM default locale.
        normalizedProperty.setDescription(canonicalProperty.toLocalizedString(Locale.getDefault()));
        normalizedProperty.setBasic(true);

        // Untouched here, so the canonical property counts as changed only after a later edit,
        // which is what the denormalizer checks.
        normalizedProperty.untouch();

        Log.getInstance()
                .fine("Normalizing property \"" + unnormalizedProperty.getName() + "\" to \""
                        + canonicalProperty.propertyName() + "\".");
        normalizedProperties.add(normalizedProperty);
    }
}
