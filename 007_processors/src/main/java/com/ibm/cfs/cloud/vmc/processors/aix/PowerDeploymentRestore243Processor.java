/*
 * Builds the restore processor paired with the VMC243 plan renewer. Its step list matches
 * PowerDeploymentRestore242Processor except for the renewer class and one extra step at the end,
 * RemoteRestartCapable. As there, the backup-load, multi-disk, restore-filter, name-restore and
 * merge steps are all registered before plan renewal.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerAmefactorValueProcessStep;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerDeployPropertyNameRestore;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerDeploymentRestoreFilter;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerLoadBackupProperties;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerRestorePropertyMerge;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.RemoteRestartCapable;
import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeploymentProcessStep;
import com.ibm.cfs.cloud.vmc.processors.steps.VMC243DeploymentPlanRenewer;
import com.ibm.cfs.services.network.NetworkPatterns;

public class PowerDeploymentRestore243Processor extends AbstractProcessor {

    public PowerDeploymentRestore243Processor() throws ImageLibraryException, DeploymentException {
        super();
        // Both references are fetched once before any step is built; the image services go to the
        // backup-load and name-restore steps, the network patterns to name-restore only.
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();

        addProcessingStep(new PowerLoadBackupProperties(imageServices));
        addProcessingStep(new MultiDiskDeploymentProcessStep());
        addProcessingStep(new PowerDeploymentRestoreFilter());
        addProcessingStep(new PowerDeployPropertyNameRestore(imageServices, networkPatterns));
        //we update the properties again from the user input (merge user input values with what we load from backup)
        addProcessingStep(new PowerRestorePropertyMerge());
        // The cloud is fetched inline because this renewer is its only user in this processor.
        addProcessingStep(new VMC243DeploymentPlanRenewer(ProcessorServiceReferences.getCloud()));
        addProcessingStep(new PowerAmefactorValueProcessStep());
        // Appended after the amefactor step, so it is the last step and comes after plan renewal.
        addProcessingStep(new RemoteRestartCapable());
    }
}
