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
import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeploymentProcessStep;
import com.ibm.cfs.cloud.vmc.processors.steps.VMC242DeploymentPlanRenewer;
import com.ibm.cfs.services.network.NetworkPatterns;

/**
 * Restore pipeline for VMC242. It differs from PowerDeploymentRestore24Processor by using the
 * VMC242 plan renewer and by adding the amefactor step after it.
 */
public class PowerDeploymentRestore242Processor extends AbstractProcessor {

    /**
     * Both service references are fetched once and shared by the backup loader and the name
     * restore step.
     */
    public PowerDeploymentRestore242Processor() throws ImageLibraryException, DeploymentException {
        super();
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();

        //in order to be able to recall the original properties of the thing we want to restore,
        //we load them from the captured backupProperties
        addProcessingStep(new PowerLoadBackupProperties(imageServices));

        //do storage provisioning - this will add datadisks to the plan
        addProcessingStep(new MultiDiskDeploymentProcessStep());
        
        //filter out the properties that can't be set on a restore operation
        addProcessingStep(new PowerDeploymentRestoreFilter());
        // Sits between the restore filter and the user input merge. Moving it changes which values
        // the filter and the merge each see.
        addProcessingStep(new PowerDeployPropertyNameRestore(imageServices, networkPatterns));
        //we update the properties again from the user input (merge user input values with what we load from backup)
        addProcessingStep(new PowerRestorePropertyMerge());
        
        //now the properties are set, renew the plan
        addProcessingStep(new VMC242DeploymentPlanRenewer(ProcessorServiceReferences.getCloud()));
        //bring back the amefactor
        addProcessingStep(new PowerAmefactorValueProcessStep());
    }
}
