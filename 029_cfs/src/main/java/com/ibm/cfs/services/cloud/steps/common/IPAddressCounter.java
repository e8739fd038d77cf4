/*
 * Checks that each IP address pool named by a deployment's IP address properties exists and,
 * unless it uses DHCP, has enough free addresses for the requested number of instances. process
 * finds the IP address pattern for the cloud type, version and hypervisor, scans the inherited
 * deploymentProperties for matches, and passes each pool key to validateAvailableIPs. That method
 * looks the key up among the pools given to the constructor. The inherited fields matcher,
 * deploymentProperties and deploymentDefinition are read only after super.process has run.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.NetworkConfigurationProxy;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.List;
import java.util.regex.Pattern;

public class IPAddressCounter extends AbstractProcessingStep {
	private static final ProductInfo  PRODUCT = ProductInfo.getInstance();
	private List<NetworkConfiguration> ipAddressPools;
	private NetworkPatterns networkPatterns;
	
	private static final String OPENSTACK_CLOUD_TYPE = "OpenStack";
	private static final String COMMA = ",";

	/**
	 * Both arguments are required, and a null for either throws IllegalArgumentException with a
	 * localized message. The pool list is stored by reference.
	 */
	public IPAddressCounter(NetworkPatterns networkPatterns, List<NetworkConfiguration> ipPools){
		if (networkPatterns == null) {
          throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.network.pattern.null"));
        }
        
        if (ipPools == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.ipaddress.pool.null"));
          }
        this.networkPatterns = networkPatterns;
		this.ipAddressPools = ipPools;
	}
	

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		super.process(deployable);
		
		// Other Deployable types are rejected because the pattern lookup below casts to Deployment
		// to get its hypervisor.
		if (!(deployable instanceof Deployment)) {
			throw new DeploymentPreparationException(Messages.getInstance(),
					"exception.deployment.preparation.ip.counter");
		}
		CloudGroup cloudInfo = deployable.getCloudInfo();
		
		Pattern ipAddressPattern = networkPatterns.getIPAddressPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), ((Deployment)deployable).getHypervisor());
		
		// Without a pattern for this cloud type, version and hypervisor combination, no property
		// can be recognized as an IP address, so preparation fails rather than skipping the check.
		if (ipAddressPattern == null) {
			String cloudId = cloudInfo + " "  +  deployable.getHypervisor();
			
			throw new DeploymentPreparationException(Messages.getInstance(),
					"exception.deployment.preparation.could.find.ip.pattern", new Object[] {cloudId , PRODUCT.getShortname()});
		}
		
		Log.getInstance().fine("Checking IP address availability...");
		
        for (DeploymentProperty property : deploymentProperties) {
            if (matcher.matches(property, ipAddressPattern.toString())) 
            {
                String requestedIP = property.getValuesString();
                Log.getInstance().fine("Checking IP address availability...");
                
                /*
                 * For OpenStack, multiple IPs can be reserved for one deployable. Thus need further process to IP string. 
                 */
                if (cloudInfo.getCloudType().equals(OPENSTACK_CLOUD_TYPE)) {
                	// Example: with cloud id "c1" and value "net1,net2", the keys "c1_net1" and
                	// "c1_net2" are each validated. Items are not trimmed, so "net1, net2" yields
                	// "c1_ net2".
                	String[] requestedIPArr = requestedIP.split(COMMA);
                	String networkConfig;
                	for (String ipItem : requestedIPArr) {
                		networkConfig =  cloudInfo.getId() + "_" + ipItem; //For OpenStack, the network configuration is different for different network
                        validateAvailableIPs(networkConfig);
                	}
                } else {
                	// For other cloud types, the whole property value is the pool lookup key.
                	validateAvailableIPs(requestedIP);
                } 
    				
            }
          }
	
	}
	
	private void validateAvailableIPs(String requestedIP) throws DeploymentPreparationException {
        // A new proxy is built over the same pool list on every call.
        NetworkConfigurationProxy poolsProxy = new NetworkConfigurationProxy(ipAddressPools);
        NetworkConfiguration pool = poolsProxy.getNetworkConfiguration(requestedIP);
        // A key that matches no pool fails preparation and names the requested value.
        if (pool == null) {
            throw new DeploymentPreparationException(Messages.getInstance(), "exception.deployment.preparation.requested.ip.not.exist", new Object[] {requestedIP});
          }
      
        Log.getInstance().fine("IP address pool for requested IP: " + pool);
        
        /*
		 * If the IP pool does not use DHCP and does not have enough free IPs for the requested instances,
		 * the deployment preparation fails
		 */
		
		if ((pool.freeCount() < deploymentDefinition.getInstances()) && !pool.isUseDHCP()) {
			// Example: 3 instances against a non-DHCP pool with 2 free addresses fails. A DHCP
			// pool, or one with 3 or more free addresses, passes.
			throw new DeploymentPreparationException(Messages.getInstance(),
					"exception.deployment.preparation.requested.ip.not.enough.ipaddress.pool", new Object[] {
							pool.getName(), deploymentDefinition.getInstances(), pool.freeCount() });
		}
        
        
	}
	
	
}
