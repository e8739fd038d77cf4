/*
 * Assembles the ordered chain of Power pre-deployment property steps, using image services,
 * network patterns and the cloud from ProcessorServiceReferences. It registers the same steps in
 * the same order as PowerPreDeploymentVMC242Processor. The only difference is the final step,
 * VMC243PowerRemoteRestartPropertyClassifier, which replaces PowerRemoteRestartPropertyClassifier.
 * The multi-disk deploy and disk initiators are registered early and are also added to the
 * inherited localeSensitiveSteps collection. Construction declares ImageLibraryException, so
 * callers must handle a failed setup.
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
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerRequiredPropertyMarker;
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

public class PowerPreDeploymentVMC243Processor extends AbstractProcessor {
    public PowerPreDeploymentVMC243Processor() throws ImageLibraryException {
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();           
        Cloud cloud = ProcessorServiceReferences.getCloud();        
        addProcessingStep(new LocalPasswordPropertyCreator());
        // Held in a local so that the one instance is both registered as a step and tracked as
        // locale-sensitive; two separate constructions would yield unrelated objects.
        MultiDiskDeployPropertyInitiator ddpStep = new MultiDiskDeployPropertyInitiator();
        addProcessingStep(ddpStep);
        localeSensitiveSteps.add(ddpStep);
        // The flag is true here, the value the pre-deployment chains use, while the
        // image-definition chains pass false with the same Cloud.
        DiskPropertyInitiator diskStep = new DiskPropertyInitiator(cloud, true);
        addProcessingStep(diskStep);
        localeSensitiveSteps.add(diskStep);
        addProcessingStep(new VMC24VirtualNetworkPropertySplit());
        // The priority initiator shares the Cloud reference given to the disk initiator above.
        addProcessingStep(new PriorityPropertyInitiator(cloud));
        addProcessingStep(new PowerInitialPropertyFilter(true));
        addProcessingStep(new InitialPropertyDefaulter(imageServices, true));
        addProcessingStep(new PowerAmefactorPropertyAdjustment());
        // Unlike the filter, defaulter, DNS and initial-network steps in this chain, the
        // propagator is constructed with false.
        addProcessingStep(new PowerPropertyPropagator(false));
        addProcessingStep(new PowerPropertyNormalizer());
        addProcessingStep(new PowerRequiredPropertyMarker(networkPatterns));          
        // Classification is registered before grouping, the order all the pre-deployment chains
        // use.
        addProcessingStep(new NetworkPropertyClassifier(networkPatterns));
        addProcessingStep(new GroupNetworkProperties(networkPatterns));
        addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, true));
        addProcessingStep(new InitialNetworkProperty(imageServices, networkPatterns, true));
        addProcessingStep(new PowerTypeNormalizer());
        addProcessingStep(new PowerMinMaxAdjustment());
        // This classifier is registered after min/max adjustment, at the very end of the chain.
        addProcessingStep(new VMC243PowerRemoteRestartPropertyClassifier());               
    }
}
