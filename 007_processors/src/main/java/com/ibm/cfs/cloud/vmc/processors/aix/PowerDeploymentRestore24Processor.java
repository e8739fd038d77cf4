/*
 * Builds a six-step restore processor: PowerDeploymentRestoreProcessor's list with
 * MultiDiskDeploymentProcessStep inserted right after the backup-load step. It ends with the
 * generic DeploymentPlanRenewer rather than a VMC242 or VMC243 renewer, and unlike those two
 * restore processors it registers no amefactor or remote-restart step.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerDeployPropertyNameRestore;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerDeploymentRestoreFilter;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerLoadBackupProperties;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerRestorePropertyMerge;
import com.ibm.cfs.cloud.vmc.processors.steps.DeploymentPlanRenewer;
import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeploymentProcessStep;
import com.ibm.cfs.services.network.NetworkPatterns;

public class PowerDeploymentRestore24Processor extends AbstractProcessor {

    public PowerDeploymentRestore24Processor() throws ImageLibraryException, DeploymentException {
        super();
        // Both references are obtained before any step is built; the constructor declares
        // ImageLibraryException and DeploymentException, so whoever instantiates this processor
        // must handle them.
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();

        addProcessingStep(new PowerLoadBackupProperties(imageServices));
        addProcessingStep(new MultiDiskDeploymentProcessStep());
        addProcessingStep(new PowerDeploymentRestoreFilter());
        addProcessingStep(new PowerDeployPropertyNameRestore(imageServices, networkPatterns));
        addProcessingStep(new PowerRestorePropertyMerge());
        // The cloud is fetched inline here because the renewer is the only step that takes it.
        addProcessingStep(new DeploymentPlanRenewer(ProcessorServiceReferences.getCloud()));
    }
}
