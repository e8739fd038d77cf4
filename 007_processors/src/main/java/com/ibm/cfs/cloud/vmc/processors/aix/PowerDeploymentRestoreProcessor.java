/*
 * Builds the smallest restore processor: five steps, with no multi-disk step and no
 * version-specific renewer. The one image services instance is shared by the backup-load and
 * property-name-restore steps, and the network patterns go only to the name-restore step.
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
import com.ibm.cfs.services.network.NetworkPatterns;

public class PowerDeploymentRestoreProcessor extends AbstractProcessor {
    
    public PowerDeploymentRestoreProcessor() throws ImageLibraryException, DeploymentException {
        super();
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();
        
        //in order to be able to recall the original properties of the thing we want to restore, 
        //we load them from the captured backupProperties
        addProcessingStep(new PowerLoadBackupProperties(imageServices));
        // Filtering is registered straight after the backup-load step here, whereas the 24, 242
        // and 243 restore processors put the multi-disk step between the two.
        addProcessingStep(new PowerDeploymentRestoreFilter());
        addProcessingStep(new PowerDeployPropertyNameRestore(imageServices,networkPatterns));
        addProcessingStep(new PowerRestorePropertyMerge());
        // The cloud is fetched inline because the renewer is its only user.
        addProcessingStep(new DeploymentPlanRenewer(ProcessorServiceReferences.getCloud()));
    }
}
