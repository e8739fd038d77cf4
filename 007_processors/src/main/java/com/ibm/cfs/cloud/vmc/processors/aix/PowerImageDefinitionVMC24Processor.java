/*
 * Assembles the ordered chain of property-processing steps for Power image definitions, taking
 * only image services and network patterns from ProcessorServiceReferences. It looks up no Cloud,
 * so it registers no disk initiator, no priority initiator and no remote restart classifier. Apart
 * from those, its steps keep the relative order used by the VMC242 and VMC243 image-definition
 * processors. Only the multi-disk deploy step is added to localeSensitiveSteps.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerAmefactorPropertyAdjustment;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerInitialPropertyFilter;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerMinMaxAdjustment;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerTypeNormalizer;
import com.ibm.cfs.cloud.vmc.processors.steps.InitialPropertyDefaulter;
import com.ibm.cfs.cloud.vmc.processors.steps.MultiDiskDeployPropertyInitiator;
import com.ibm.cfs.cloud.vmc.processors.steps.VMC24VirtualNetworkPropertySplit;
import com.ibm.cfs.services.cloud.steps.common.GroupNetworkProperties;
import com.ibm.cfs.services.cloud.steps.common.InitialNetworkProperty;
import com.ibm.cfs.services.cloud.steps.common.LocalPasswordPropertyCreator;
import com.ibm.cfs.services.cloud.steps.common.NetworkPropertyClassifier;
import com.ibm.cfs.services.cloud.steps.common.ObtainFromDNSPropertyCreator;
import com.ibm.cfs.services.network.NetworkPatterns;

public class PowerImageDefinitionVMC24Processor extends AbstractProcessor {
    public PowerImageDefinitionVMC24Processor() throws ImageLibraryException {
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        // Network patterns go to each of the grouping, classifying, DNS and initial-network steps,
        // so all four read one shared NetworkPatterns reference.
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();          
        addProcessingStep(new LocalPasswordPropertyCreator());          
        addProcessingStep(new VMC24VirtualNetworkPropertySplit());
        addProcessingStep(new PowerInitialPropertyFilter(false));
        addProcessingStep(new GroupNetworkProperties(networkPatterns));
        addProcessingStep(new InitialPropertyDefaulter(imageServices, false));
        addProcessingStep(new PowerAmefactorPropertyAdjustment());
        addProcessingStep(new NetworkPropertyClassifier(networkPatterns));
        addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, false));
        addProcessingStep(new InitialNetworkProperty(imageServices, networkPatterns, false));
        addProcessingStep(new PowerTypeNormalizer());
        // The same instance is both registered and tracked as locale-sensitive, which is why it is
        // held in a local.
        MultiDiskDeployPropertyInitiator ddpStep = new MultiDiskDeployPropertyInitiator();
        addProcessingStep(ddpStep);
        localeSensitiveSteps.add(ddpStep);
        addProcessingStep(new PowerMinMaxAdjustment());                
    }
}
