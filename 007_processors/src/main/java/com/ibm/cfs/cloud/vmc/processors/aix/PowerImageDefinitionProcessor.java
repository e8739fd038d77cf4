/*
 * Builds the processor for Power image definitions from ten steps, none of which take the cloud or
 * the deployment services. Image services and network patterns are fetched once and shared: the
 * network patterns go to four steps and the image services to three. The Power-specific network
 * split and initial filter are registered early, right after the local password step, while the
 * type normalizer and min/max adjustment close the list.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerInitialPropertyFilter;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerMinMaxAdjustment;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerTypeNormalizer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerVirtualNetworkPropertySplit;
import com.ibm.cfs.cloud.vmc.processors.steps.InitialPropertyDefaulter;
import com.ibm.cfs.services.cloud.steps.common.GroupNetworkProperties;
import com.ibm.cfs.services.cloud.steps.common.InitialNetworkProperty;
import com.ibm.cfs.services.cloud.steps.common.LocalPasswordPropertyCreator;
import com.ibm.cfs.services.cloud.steps.common.NetworkPropertyClassifier;
import com.ibm.cfs.services.cloud.steps.common.ObtainFromDNSPropertyCreator;
import com.ibm.cfs.services.network.NetworkPatterns;

public class PowerImageDefinitionProcessor extends AbstractProcessor {

    public PowerImageDefinitionProcessor() throws ImageLibraryException {
        super();
        // The constructor declares ImageLibraryException, so creating this processor must handle
        // that checked exception.
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();

        addProcessingStep(new LocalPasswordPropertyCreator());
        addProcessingStep(new PowerVirtualNetworkPropertySplit());
        // The literal false passed here is also passed to the defaulter, DNS and initial-network
        // steps below, four steps in all.
        addProcessingStep(new PowerInitialPropertyFilter(false));
        addProcessingStep(new GroupNetworkProperties(networkPatterns));
        addProcessingStep(new InitialPropertyDefaulter(imageServices, false));
        addProcessingStep(new NetworkPropertyClassifier(networkPatterns));
        addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, false));
        addProcessingStep(new InitialNetworkProperty(imageServices,networkPatterns, false));
        // Both Power adjustment steps are registered after every network-related step above.
        addProcessingStep(new PowerTypeNormalizer());
        addProcessingStep(new PowerMinMaxAdjustment());
    }
}
