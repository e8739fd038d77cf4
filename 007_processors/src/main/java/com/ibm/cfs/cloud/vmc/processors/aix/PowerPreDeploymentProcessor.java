/*
 * Assembles the ordered chain of Power pre-deployment property steps, using image services and
 * network patterns from ProcessorServiceReferences. It looks up no Cloud, so there are no disk,
 * multi-disk, priority or remote restart steps, and nothing is added to localeSensitiveSteps. The
 * network split step is PowerVirtualNetworkPropertySplit rather than the VMC24 variant. The
 * boolean-flagged filter, defaulter, DNS and initial-network steps all receive true.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerInitialPropertyFilter;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerMinMaxAdjustment;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPropertyNormalizer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPropertyPropagator;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerRequiredPropertyMarker;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerTypeNormalizer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerVirtualNetworkPropertySplit;
import com.ibm.cfs.cloud.vmc.processors.steps.InitialPropertyDefaulter;
import com.ibm.cfs.services.cloud.steps.common.GroupNetworkProperties;
import com.ibm.cfs.services.cloud.steps.common.InitialNetworkProperty;
import com.ibm.cfs.services.cloud.steps.common.LocalPasswordPropertyCreator;
import com.ibm.cfs.services.cloud.steps.common.NetworkPropertyClassifier;
import com.ibm.cfs.services.cloud.steps.common.ObtainFromDNSPropertyCreator;
import com.ibm.cfs.services.network.NetworkPatterns;

public class PowerPreDeploymentProcessor extends AbstractProcessor {
    public PowerPreDeploymentProcessor() throws ImageLibraryException {
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();           
        addProcessingStep(new LocalPasswordPropertyCreator());
        addProcessingStep(new PowerVirtualNetworkPropertySplit());
        // Flag values here are true, the opposite of the image-definition chains, which pass false
        // to this filter and to the defaulter.
        addProcessingStep(new PowerInitialPropertyFilter(true));
        addProcessingStep(new InitialPropertyDefaulter(imageServices, true));
        // Unlike the other flagged steps in this constructor, the propagator is given false.
        addProcessingStep(new PowerPropertyPropagator(false));
        addProcessingStep(new PowerPropertyNormalizer());
        addProcessingStep(new PowerRequiredPropertyMarker(networkPatterns));          
        // Network properties are classified before they are grouped here, the reverse of the order
        // the image-definition processors use.
        addProcessingStep(new NetworkPropertyClassifier(networkPatterns));
        addProcessingStep(new GroupNetworkProperties(networkPatterns));
        addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, true));
        addProcessingStep(new InitialNetworkProperty(imageServices, networkPatterns, true));
        addProcessingStep(new PowerTypeNormalizer());
        addProcessingStep(new PowerMinMaxAdjustment());
    }
}
