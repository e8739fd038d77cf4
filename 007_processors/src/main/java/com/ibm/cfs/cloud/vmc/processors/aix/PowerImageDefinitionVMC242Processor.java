/*
 * Assembles the ordered chain of property-processing steps for Power image definitions. The
 * constructor looks up the image library services, network patterns and cloud from
 * ProcessorServiceReferences, hands them to the steps that need them, and registers each step
 * through the inherited addProcessingStep. The class keeps no state of its own: everything it sets
 * up lives in the base class's step list and its localeSensitiveSteps collection. The disk
 * initiator and the multi-disk deploy initiator are registered in both. The constructor declares
 * ImageLibraryException, so creating the processor can fail and callers must handle that.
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
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerRemoteRestartPropertyClassifier;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerTypeNormalizer;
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

public class PowerImageDefinitionVMC242Processor extends AbstractProcessor {
    public PowerImageDefinitionVMC242Processor() throws ImageLibraryException {
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();
        // One Cloud reference is passed to both the disk initiator and the priority initiator, so
        // they work against the same object.
        Cloud cloud = ProcessorServiceReferences.getCloud();           
        addProcessingStep(new LocalPasswordPropertyCreator());        
        addProcessingStep(new VMC24VirtualNetworkPropertySplit());
        addProcessingStep(new PowerInitialPropertyFilter(false));
        // The step is held in a local so that the one instance registered as a step is also the
        // one added to localeSensitiveSteps; building a second instance would leave two unrelated
        // objects.
        DiskPropertyInitiator diskStep = new DiskPropertyInitiator(cloud, false);
        addProcessingStep(diskStep);
        localeSensitiveSteps.add(diskStep);
        addProcessingStep(new GroupNetworkProperties(networkPatterns));
        addProcessingStep(new PriorityPropertyInitiator(cloud));
        // Each boolean-flagged step in this chain receives false, while the pre-deployment
        // processors pass true to these same step types.
        addProcessingStep(new InitialPropertyDefaulter(imageServices, false));
        addProcessingStep(new PowerAmefactorPropertyAdjustment());
        addProcessingStep(new NetworkPropertyClassifier(networkPatterns));
        addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, false));
        addProcessingStep(new InitialNetworkProperty(imageServices, networkPatterns, false));
        addProcessingStep(new PowerTypeNormalizer());
        addProcessingStep(new PowerRemoteRestartPropertyClassifier());
        MultiDiskDeployPropertyInitiator ddpStep = new MultiDiskDeployPropertyInitiator();
        addProcessingStep(ddpStep);
        // The multi-disk step gets the same dual registration as the disk step above, again
        // through one shared instance.
        localeSensitiveSteps.add(ddpStep);
        addProcessingStep(new PowerMinMaxAdjustment());                
    }
}
