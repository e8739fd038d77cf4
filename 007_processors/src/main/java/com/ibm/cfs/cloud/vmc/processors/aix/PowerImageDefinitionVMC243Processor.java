/*
 * Assembles the ordered chain of property-processing steps for Power image definitions, using
 * image services, network patterns and the cloud taken from ProcessorServiceReferences. Steps are
 * registered through the inherited addProcessingStep, and the disk and multi-disk deploy
 * initiators are also added to the inherited localeSensitiveSteps collection. The chain matches
 * PowerImageDefinitionVMC242Processor step for step. The one difference is that
 * VMC243PowerRemoteRestartPropertyClassifier takes the place of
 * PowerRemoteRestartPropertyClassifier, in the same position. Construction declares
 * ImageLibraryException.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerAmefactorPropertyAdjustment;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerInitialPropertyFilter;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerMinMaxAdjustment;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerTypeNormalizer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.VMC243PowerRemoteRestartPropertyClassifier;
import com.ibm.cfs.cloud.vmc.processors.steps.DiskPropertyInitiator;
import com.ibm.cfs.cloud.vmc.processors.steps.InitialPropertyDefaulter;
import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeployPropertyInitiator;
import com.ibm.cfs.cloud.vmc.processors.steps.PriorityPropertyInitiator;
import com.ibm.cfs.cloud.vmc.processors.steps.VMC24VirtualNetworkPropertySplit;
import com.ibm.cfs.services.cloud.steps.common.GroupNetworkProperties;
import com.ibm.cfs.services.cloud.steps.common.InitialNetworkProperty;
import com.ibm.cfs.services.cloud.steps.common.LocalPasswordPropertyCreator;
import com.ibm.cfs.services.cloud.steps.common.NetworkPropertyClassifier;
import com.ibm.cfs.services.cloud.steps.common.ObtainFromDNSPropertyCreator;
import com.ibm.cfs.services.network.NetworkPatterns;

public class PowerImageDefinitionVMC243Processor extends AbstractProcessor {
    public PowerImageDefinitionVMC243Processor() throws ImageLibraryException {
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();
        // The disk initiator and the priority initiator both receive this Cloud reference, so the
        // two steps share the same object.
        Cloud cloud = ProcessorServiceReferences.getCloud();           
        addProcessingStep(new LocalPasswordPropertyCreator());        
        addProcessingStep(new VMC24VirtualNetworkPropertySplit());
        addProcessingStep(new PowerInitialPropertyFilter(false));
        // The local keeps one instance, so the object registered as a step is the same one tracked
        // in localeSensitiveSteps.
        DiskPropertyInitiator diskStep = new DiskPropertyInitiator(cloud, false);
        addProcessingStep(diskStep);
        localeSensitiveSteps.add(diskStep);
        addProcessingStep(new GroupNetworkProperties(networkPatterns));
        addProcessingStep(new PriorityPropertyInitiator(cloud));
        // As everywhere in this chain, the flag passed here is false, whereas the pre-deployment
        // processors pass true.
        addProcessingStep(new InitialPropertyDefaulter(imageServices, false));
        addProcessingStep(new PowerAmefactorPropertyAdjustment());
        addProcessingStep(new NetworkPropertyClassifier(networkPatterns));
        addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, false));
        addProcessingStep(new InitialNetworkProperty(imageServices, networkPatterns, false));
        addProcessingStep(new PowerTypeNormalizer());
        // This classifier sits after type normalization and before the multi-disk and min/max
        // steps, the same slot the VMC242 chain uses for its classifier.
        addProcessingStep(new VMC243PowerRemoteRestartPropertyClassifier());
        MultiDiskDeployPropertyInitiator ddpStep = new MultiDiskDeployPropertyInitiator();
        addProcessingStep(ddpStep);
        localeSensitiveSteps.add(ddpStep);
        addProcessingStep(new PowerMinMaxAdjustment());                
    }
}
