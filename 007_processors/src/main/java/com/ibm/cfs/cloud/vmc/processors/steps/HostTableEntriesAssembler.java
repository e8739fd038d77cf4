/*
 * Adds the host name of the deployment's first virtual server to each deployment property matching
 * the host-table-entries pattern. An empty or null value becomes the host name, any other value
 * gets a space and the host name appended, and a value already equal to the host name is left
 * alone. The pattern is looked up again on every process call from the NetworkPatterns provider,
 * keyed by cloud type, version and hypervisor.
 */
package com.ibm.cfs.cloud.vmc.processors.steps;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.regex.Pattern;

/**
 * Appends the host name of the first virtual server, space-separated, to each
 * host table entries property found on the deployment.
 */
public class HostTableEntriesAssembler extends AbstractProcessingStep {

    private NetworkPatterns networkPatternProvider;
    /**
     * Overwritten on each process call; a null pattern from the provider means no property is
     * changed.
     */
    private Pattern hostTableEntriesPattern;

    public HostTableEntriesAssembler(NetworkPatterns networkPatterns) {
        if(networkPatterns==null) {
            throw new IllegalArgumentException(
                "The pattern of hostTableEntries can not be null.");
        }
        this.networkPatternProvider = networkPatterns;
    }
    /*
     * (non-Javadoc)
     *
     * @see com.ibm.cfs.cloud.processors.AbstractProcessingStep#process(com
     * .ibm.cfs.core.resources.Deployable)
     */
    @Override
    public void process(Deployable deployable) 
    throws DeploymentPreparationException {
        super.process(deployable) ;  
        String type = deployable.getCloudInfo().getCloudType() ;
        String version = deployable.getCloudInfo().getVersion();
        String hypervisor = deployable.getHypervisor();
		hostTableEntriesPattern = networkPatternProvider
				.getHostTableEntriesPattern(type, version, hypervisor);
        // Requires the deployment to be a Deployment with at least one virtual server, and only
        // the server at index 0 is used.
        VirtualServer vs = ((Deployment) deployment).getVirtualServers().get(0);
        String vsHostName = vs.getHostname();
        for (DeploymentProperty deploymentProperty : deployable
            .getDeploymentDefinition().getDeploymentProperties()) {
			if (hostTableEntriesPattern != null
					&& this.matcher.matches(deploymentProperty,hostTableEntriesPattern.toString())) {
				// Only an exact match with the whole value prevents appending, so a value of
				// "hostA" with host "hostB" becomes "hostA hostB".
				if (deploymentProperty.getValuesString() == null
						|| !deploymentProperty.getValuesString().equals(vsHostName)) {
					if (deploymentProperty.getValuesString() == null
							|| deploymentProperty.getValuesString().equals("")) {
						deploymentProperty.setValue(vsHostName);
					} else {
						deploymentProperty.setValue(deploymentProperty
								.getValuesString()
								+ " "
								+ vsHostName);
					}
				}
			}
        }
    }

}
