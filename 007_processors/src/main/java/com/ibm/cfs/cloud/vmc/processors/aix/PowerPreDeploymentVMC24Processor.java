/*
 * Assembles the pre-deployment pipeline for Power virtual machines by registering processing steps
 * through the inherited addProcessingStep, so the order of the calls below is the order the steps
 * are applied. Image library services and network patterns are fetched once from
 * ProcessorServiceReferences, and the same instances are handed to each step that takes them. The
 * multi-disk step is also recorded in the inherited localeSensitiveSteps collection.
 */
package com.ibm.cfs.cloud.vmc.processors.aix;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.vmc.processors.ProcessorServiceReferences;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerAmefactorPropertyAdjustment;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerInitialPropertyFilter;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerMinMaxAdjustment;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPropertyNormalizer;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerPropertyPropagator;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerRequiredPropertyMarker;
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

/**
 * Pre-deployment processor for Power virtual machines in a VMC24 environment.
 * 
 * @see AbstractProcessor
 */
public class PowerPreDeploymentVMC24Processor extends AbstractProcessor {

    /**
     * Registers the pre-deployment processing steps in the order they are applied.
     * 
     * @throws ImageLibraryException
     */
    public PowerPreDeploymentVMC24Processor() throws ImageLibraryException {

        // Fetched once and shared by each step below that takes image services.
        ImageLibraryServices imageServices = ProcessorServiceReferences.getImageServices();
        NetworkPatterns networkPatterns = ProcessorServiceReferences.getNetworkPatterns();

        addProcessingStep(new LocalPasswordPropertyCreator());
        MultiDiskDeployPropertyInitiator step = new MultiDiskDeployPropertyInitiator();
        addProcessingStep(step);
        // The same instance is kept in localeSensitiveSteps as well as in the step chain, so both
        // refer to one object.
        localeSensitiveSteps.add(step);
        addProcessingStep(new VMC24VirtualNetworkPropertySplit());
        addProcessingStep(new PowerInitialPropertyFilter(true));
        addProcessingStep(new InitialPropertyDefaulter(imageServices, true));
        // Runs after the property filter and the defaulter; it only retypes amefactor and attaches
        // its float rules, and does nothing when that property is absent.
        addProcessingStep(new PowerAmefactorPropertyAdjustment());
        addProcessingStep(new PowerPropertyPropagator(false));
        addProcessingStep(new PowerPropertyNormalizer());
        addProcessingStep(new PowerRequiredPropertyMarker(networkPatterns));
        // Classification and grouping use the same NetworkPatterns instance as the
        // required-property marker before them and the DNS and network steps after them.
        addProcessingStep(new NetworkPropertyClassifier(networkPatterns));
        addProcessingStep(new GroupNetworkProperties(networkPatterns));
        addProcessingStep(new ObtainFromDNSPropertyCreator(imageServices, networkPatterns, true));
        addProcessingStep(new InitialNetworkProperty(imageServices, networkPatterns, true));
        addProcessingStep(new PowerTypeNormalizer());
        // Min/max adjustment is registered last, after type normalization.
        addProcessingStep(new PowerMinMaxAdjustment());

    }
}
