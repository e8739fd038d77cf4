/*
 * Assembles the ordered chain of Power pre-deployment property steps, using image services,
 * network patterns and the cloud from ProcessorServiceReferences. Compared with
 * PowerPreDeploymentProcessor, it first registers the multi-disk deploy and disk initiators, then
 * uses VMC24VirtualNetworkPropertySplit plus a priority initiator. It also adds
 * PowerAmefactorPropertyAdjustment after the defaulter and ends with
 * PowerRemoteRestartPropertyClassifier. The two disk steps are added both to the step list and to
 * the inherited localeSensitiveSteps collection. Construction declares ImageLibraryException.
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
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPropertyNormalizer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPropertyPropagator;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerRemoteRestartPropertyClassifier;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerRequiredPropertyMarker;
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

public class PowerPreDeploymentVMC242Processor extends AbstractProcessor {
    public PowerPreDeploymentVMC242Processor() throws ImageLibraryException {
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();           
        Cloud cloud = ProcessorServiceReferences.getCloud();        
        addProcessingStep(new LocalPasswordPropertyCreator());
        // In this chain the multi-disk step is registered right after the password creator. In the
        // image-definition chains it comes near the end, after type normalization.
        MultiDiskDeployPropertyInitiator ddpStep = new MultiDiskDeployPropertyInitiator();
        addProcessingStep(ddpStep);
        localeSensitiveSteps.add(ddpStep);
        // The disk initiator receives true here, while the image-definition chains pass false
        // together with the same Cloud.
        DiskPropertyInitiator diskStep = new DiskPropertyInitiator(cloud, true);
        addProcessingStep(diskStep);
        localeSensitiveSteps.add(diskStep);
        addProcessingStep(new VMC24VirtualNetworkPropertySplit());
        // The priority initiator is registered after the network split and before the initial
        // property filter.
        addProcessingStep(new PriorityPropertyInitiator(cloud));
        addProcessingStep(new PowerInitialPropertyFilter(true));
        addProcessingStep(new InitialPropertyDefaulter(imageServices, true));
        addProcessingStep(new PowerAmefactorPropertyAdjustment());
        // The propagator gets false although the other flagged steps in this chain get true.
        addProcessingStep(new PowerPropertyPropagator(false));
        addProcessingStep(new PowerPropertyNormalizer());
        addProcessingStep(new PowerRequiredPropertyMarker(networkPatterns));          
        // Classification comes before grouping, as in PowerPreDeploymentProcessor and unlike the
        // image-definition chains.
        addProcessingStep(new NetworkPropertyClassifier(networkPatterns));
        addProcessingStep(new GroupNetworkProperties(networkPatterns));
        addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, true));
        addProcessingStep(new InitialNetworkProperty(imageServices, networkPatterns, true));
        addProcessingStep(new PowerTypeNormalizer());
        addProcessingStep(new PowerMinMaxAdjustment());
        // The remote restart classifier is registered last, after min/max adjustment, whereas the
        // image-definition chains place it before the multi-disk and min/max steps.
        addProcessingStep(new PowerRemoteRestartPropertyClassifier());               
    }
}
