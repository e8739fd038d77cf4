/*
 * Builds the network setup of one virtual server for a deployment out of its deployment
 * properties. process() adds a new waiting VirtualServer to the Deployment, hides every property
 * of an adapter group marked "disable", fills one Network per adapter group over several ordered
 * passes, and finally checks IP addresses, subnet masks and gateways. A property value that begins
 * with "{" is treated as a reference to a NetworkConfiguration, looked up through a per-instance
 * cache, from which addresses, hostnames and other fields are taken; any other value is used as
 * entered. Patterns fetched from NetworkPatterns for the cloud type, version and hypervisor decide
 * which role each property plays. Later passes read state left by earlier ones, chiefly the
 * networks map, primaryNetworkIndex and the pattern fields.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.app.services.SequenceService;
import com.ibm.cfs.app.services.exceptions.SequenceException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.NetworkConfigurationProxy;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.util.IPAddressUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * State for one process() call is kept in fields rather than passed as parameters, so the private
 * methods depend on being run in the order process() and addNetworksToVirtualServer call them.
 */
public class VirtualMachineCreator extends AbstractProcessingStep {
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    /**
     * Name of the sequence passed to sequenceService.nextNumber whenever a computer name or
     * hostname must be generated from a number instead of an IP address.
     */
    private static final String VM = "vm";
    
    private VirtualServer virtualServer;
    private String virtualServerName;
    
    /**
     * When true, IP address properties always take their address from a network configuration, and
     * the chosen address is not written back into the deployment property.
     */
    private boolean automaticConfig;
    private String primaryHostname;
    /**
     * Group of the first property that matches the IP address pattern and has a group; null until
     * then. Ungrouped (system) properties are applied to the network stored under this key.
     */
    private String primaryNetworkIndex;
    private List<NetworkConfiguration> networkConfigurations;
    private NetworkPatterns networkPatterns;
    /**
     * One Network per adapter group name. It is filled across the passes of
     * addNetworksToVirtualServer, added to the virtual server at the end, and then read again by
     * validateGateway.
     */
    private Map<String, Network> networks;
    /**
     * Keyed by the raw property value, so each distinct reference string is resolved once and
     * every later use of it gets the same NetworkConfiguration object.
     */
    private Map<String, NetworkConfiguration> networkConfigurationsCache;
    
    /**
     * All patterns are looked up per call: ipAddressPattern and dhcpPattern in
     * addNetworksToVirtualServer, the rest in initNetworkPatterns. A null pattern means no
     * property of that role exists for this cloud, and every check guarded by it is skipped.
     */
    private Pattern ipAddressPattern;
    private Pattern dns1Pattern;
    private Pattern dns2Pattern;
    private Pattern domainNamePattern;
    private Pattern subnetPattern;
    private Pattern gatewayPattern;
    private Pattern dhcpPattern;
    private Pattern networkIdPattern;
    private Pattern domainSuffixesPattern;
    private Pattern hostnamePattern;
    private Pattern wins1Pattern;
    private Pattern wins2Pattern;
    private Pattern computerNamePattern;
    private Pattern windowsDomainPattern;
    private Pattern windowsDomainUserPattern;
    private Pattern windowsDomainPasswordPattern;
    private Pattern workGroupPattern;
    private Pattern gateway2Pattern;
    private Pattern hostTableEntriesPattern;
    
    private SequenceService sequenceService;
	/**
	 * Rebuilt by disableAdapter at the start of each call; every later loop over the properties
	 * skips the entries listed here.
	 */
	private List<DeploymentProperty> removedDeploymentProperties;
    
    /**
     * networkPatterns and networkConfigurations must be non-null or an IllegalArgumentException is
     * thrown. sequenceService is not checked; it is only used when a computer name or hostname has
     * to be generated from a sequence number.
     */
    public VirtualMachineCreator(boolean automatic, NetworkPatterns networkPatterns, List<NetworkConfiguration> networkConfigurations, SequenceService sequenceService) {
        super();
        
        if (networkPatterns == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.network.pattern.provider.null"));
        }
        
        if (networkConfigurations == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.ip.pool.null"));
        }
        
        this.networkConfigurations = networkConfigurations;
        this.networkPatterns = networkPatterns;
        automaticConfig = automatic;
        this.networks = new HashMap<String, Network>();
        this.networkConfigurationsCache = new HashMap<String, NetworkConfiguration>();
        this.sequenceService = sequenceService;
    }
    
    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        // Only a Deployment is accepted, because later steps cast this.deployment to Deployment to
        // add the server and to append to its logs.
        if (!(deployable instanceof Deployment)){
            throw new IllegalArgumentException(MESSAGES.getString(
                    "illegal.argument.analyzer", new Object[] {this.getClass().getSimpleName(), deployable.getClass().getSimpleName()}));
        }
        
        // Runs before anything else here, because every later step reads the inherited fields
        // deployment, deploymentProperties and deploymentDefinition.
        super.process(deployable);
        
        // The server is attached to the deployment before its networks exist;
        // addNetworksToVirtualServer adds them and sets the hostname later in this call.
        this.virtualServer = new VirtualServer();
        this.virtualServer.setState(VirtualServer.State.WAITING);
        ((Deployment)this.deployment).addVirtualServer(this.virtualServer);
        
        // Order matters: disableAdapter must run first because the later passes skip
        // removedDeploymentProperties, and validateGateway must run last because it reads the
        // networks that addNetworksToVirtualServer fills.
        disableAdapter(deployable);
        
        addNetworksToVirtualServer(deployable);
        
        validateGateway();
    }
    
    /**
     * Works in two passes. The first collects the groups whose IP address property has the exact
     * value "disable". The second marks every property of those groups hidden and not needed in
     * the cloud, and records it as removed. For example, an IP property in group "2" with value
     * "disable" removes all group "2" properties. Without an IP address pattern, nothing is
     * disabled.
     */
    private void disableAdapter(Deployable deployable) {
    	removedDeploymentProperties = new ArrayList<DeploymentProperty>();    	 
    	
        CloudGroup cloudInfo = deployable.getCloudInfo();
        // A local lookup used only for the disable check; the field with the same name is assigned
        // later, in addNetworksToVirtualServer.
        Pattern ipAddressPattern = this.networkPatterns.getIPAddressPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
    	
    	
        Set<String> disabledAdapters = new HashSet<String>();
    	for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {
    		if (ipAddressPattern != null) {
    			if (matcher.matches(deploymentProperty, ipAddressPattern.toString())){
    				if (deploymentProperty.getValuesString() != null && 
    						deploymentProperty.getValuesString().equals("disable")){
    					disabledAdapters.add(deploymentProperty.getGroup());
    					Log.getInstance().info("Disable the adapter group "+deploymentProperty.getGroup());
    				}
    			}
    		}
    	}
    	
    	// The second pass runs only when at least one group was disabled.
    	if (disabledAdapters.size() > 0){    	 
    		for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {
	    		// Properties without a group are never removed, even when a group is disabled.
	    		if (deploymentProperty.getGroup() != null && disabledAdapters.contains(deploymentProperty.getGroup()) ){
	    			removedDeploymentProperties.add(deploymentProperty);
	    			deploymentProperty.setHidden(true);
	    			deploymentProperty.setNeededInCloud(false);
    				Log.getInstance().warning("Remove the property "+deploymentProperty.getName()+", The adapter group is "+deploymentProperty.getGroup() );
	    		}
	    	} 
    	}
	}

	/**
	 * Runs ordered passes over the non-removed properties. The first sets network names, DHCP
	 * flags and obtainFromDNS flags; the second assigns IP addresses and hostnames; the third
	 * fills the remaining settings. DHCP networks are then blanked and obtainFromDNS networks are
	 * given names from reverse DNS. Each pass relies on the networks map and primaryNetworkIndex
	 * left by the pass before it.
	 */
	private void addNetworksToVirtualServer(Deployable deployable) throws DeploymentPreparationException {
        CloudGroup cloudInfo = deployable.getCloudInfo();
        String cloud = cloudInfo + " " + deployable.getHypervisor();
        
        dhcpPattern = this.networkPatterns.getUseDHCPPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        if (dhcpPattern==null) {
            Log.getInstance().fine("No dhcp pattern was found.");
        }
        
        // Iterates over a copy, so changes to the underlying property list while values are set
        // cannot disturb the loop.
        for (DeploymentProperty property : new ArrayList<DeploymentProperty>(this.deploymentProperties.asList())) {
        	if (this.removedDeploymentProperties.contains(property)){
        		continue;
        	}
            setVirtualMachineNetworkName(property);
            
            // The DHCP flag is recorded in this first pass so that the IP pass below can ask
            // isUseDHCP and skip address assignment for DHCP adapters.
            if (dhcpPattern!=null && matcher.matches(property, dhcpPattern.toString())) {
                setNetworkProperty(property, "useDHCP");
            } else {
                // For an obtainFromDNS property, a reference value is first replaced by the
                // configuration's flag as "true" or "false". Boolean.valueOf then yields false for
                // null or any text other than "true" in any letter case. The property is then kept
                // out of the cloud request.
                if (property.getName().startsWith("obtainFromDNS.network")) {
                    if (this.networks.get(property.getGroup()) == null) {
                        this.networks.put(property.getGroup(), new Network());
                    }
                    String value = property.getValuesString();
                    if (value != null && value.startsWith("{")){
                        NetworkConfiguration networkConfiguration = getNetworkConfiguration(value);
                        value = getPropertyValueFromNetworkConfiguration("obtainFromDNS", networkConfiguration);
                        property.setValue(value);
                    }
                    this.networks.get(property.getGroup()).setObtainFromDNS(Boolean.valueOf(value));

                    // remove obtainFromDNS.network property-values property
                    property.setNeededInCloud(false);
                }
            }
        }

        ipAddressPattern = this.networkPatterns.getIPAddressPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        if (ipAddressPattern==null) {
            Log.getInstance().fine("No ip pattern was found.");
        }

        for (DeploymentProperty property : new ArrayList<DeploymentProperty>(this.deploymentProperties.asList())) {
    		if (this.removedDeploymentProperties.contains(property)){
        		continue;
        	}
            // Second pass: assigns IP addresses and hostnames. It needs the DHCP flags from the
            // first pass.
            if (ipAddressPattern!=null && matcher.matches(property, ipAddressPattern.toString())) {
                if (property.getGroup() != null && this.networks.get(property.getGroup())==null) {
                    this.networks.put(property.getGroup(), new Network());
                }
                // A match whose group is null leaves the index null, so the first match that has a
                // group becomes the primary network.
                if (primaryNetworkIndex == null) {
                    this.primaryNetworkIndex = property.getGroup();
                }
                // An address is assigned when the cloud has no DHCP pattern at all, or when the
                // property has a group whose network is not DHCP. With a DHCP pattern present, an
                // ungrouped IP property is skipped.
                if (dhcpPattern==null || (property.getGroup()!=null && !(this.networks.get(property.getGroup()).isUseDHCP()))) {
                    try {
                        // The failure message is copied into the deployment logs before the
                        // exception is rethrown, so it is visible on the deployment itself.
                        setIPAddressAndNetworkConfiguration(property);
                    } catch (DeploymentPreparationException de) {
                        ((Deployment)this.deployment).appendToDeploymentLogs(de.getMessage());
                        throw de;
                    }
                }
            }
        }

        // The remaining patterns are fetched only after addresses and hostnames are stored in the
        // networks, which setComputerName and setHostnameProperty read in the next pass.
        initNetworkPatterns(deployable, cloudInfo, cloud);

        for (DeploymentProperty property : new ArrayList<DeploymentProperty>(this.deploymentProperties.asList())) {
    		if (this.removedDeploymentProperties.contains(property)){
        		continue;
        	}
            // The first pattern that matches decides the role, so the order of this chain matters.
            // For example, a property that matches both the computer name pattern and the hostname
            // pattern is handled as a computer name.
            if (computerNamePattern != null && matcher.matches(property, computerNamePattern.toString())) {
                setComputerName(property);
            } else if (domainSuffixesPattern != null && matcher.matches(property, domainSuffixesPattern.toString())) {
                setNetworkProperty(property, "domainSuffixes");
            } else if (dns1Pattern != null && matcher.matches(property, dns1Pattern.toString())) {
                setNetworkProperty(property, "dns1");
            } else if (dns2Pattern != null && matcher.matches(property, dns2Pattern.toString())) {
                setNetworkProperty(property, "dns2");
            } else if (subnetPattern != null && matcher.matches(property, subnetPattern.toString())) {
                setNetworkProperty(property, "subnet");
            } else if (gatewayPattern != null && matcher.matches(property, gatewayPattern.toString())) {
                setNetworkProperty(property, "gateway1");
            } else if (gateway2Pattern != null && matcher.matches(property, gateway2Pattern.toString())) {
                setNetworkProperty(property, "gateway2");
            } else if (networkIdPattern != null && matcher.matches(property, networkIdPattern.toString())) {
                setNetworkProperty(property, "networkId");
            } else if (wins1Pattern != null && matcher.matches(property, wins1Pattern.toString())) {
                setNetworkProperty(property, "wins1");
            } else if (wins2Pattern != null && matcher.matches(property, wins2Pattern.toString())) {
                setNetworkProperty(property, "wins2");
            } else if (domainNamePattern != null && matcher.matches(property, domainNamePattern.toString())) {
                setNetworkProperty(property, "domain");
            } else if (windowsDomainPattern != null && matcher.matches(property, windowsDomainPattern.toString())) {
                setNetworkProperty(property, "windowsDomain");
            } else if (windowsDomainUserPattern != null && matcher.matches(property, windowsDomainUserPattern.toString())) {
                setNetworkProperty(property, "windowsDomainUser");
            } else if (windowsDomainPasswordPattern != null && matcher.matches(property, windowsDomainPasswordPattern.toString())) {
                setNetworkProperty(property, "windowsDomainPassword");
            } else if (workGroupPattern != null && matcher.matches(property, workGroupPattern.toString())) {
                setNetworkProperty(property, "workgroup");
            } else if (hostnamePattern != null && matcher.matches(property, hostnamePattern.toString())) {
                setHostnameProperty(property, "hostname");
            } else if (hostTableEntriesPattern != null && matcher.matches(property, hostTableEntriesPattern.toString())) {
                setHostTableEntriesProperty(property);
            }
        }

        // Runs after every value has been set. DHCP networks get their address-related values
        // blanked, and obtainFromDNS networks get hostname and domain from a reverse lookup of
        // their IP address.
        for (Map.Entry<String, Network> network : networks.entrySet()) {
            if (dhcpPattern != null && network.getValue().isUseDHCP()) {
                clearAdapterValue(network.getValue(), network.getKey());
            }
            
            if (network.getValue().ObtainFromDNS()) {
                setAdapterObtainFromDNS(network.getKey());
            }
        }

        // Networks are added in HashMap iteration order, which does not follow the group names or
        // the order of the properties.
        for (Network network : networks.values()) {
            this.virtualServer.addNetwork(network);
        }

        // The name comes from whichever of setComputerName, setHostnameProperty or
        // setAdapterObtainFromDNS assigned it last; it stays null if none of them ran.
        virtualServer.setHostname(this.virtualServerName);
        
    }
    
    /**
     * Resolves the network's IP address back to a name. If the result differs from the address, it
     * is split at the first dot into host and domain: "web01.example.com" gives "web01" and
     * "example.com". A name without a dot keeps the network's current values. The result is then
     * written to the matching hostname, computer name and domain properties.
     */
    private void setAdapterObtainFromDNS(String index){
        Log.getInstance().fine("Try to get hostname from DNS.");

        String hostname = this.networks.get(index).getHostname();
        String domainName = this.networks.get(index).getDomain();

        String hostNameFromDNS = "";
        			
        String ip = this.networks.get(index).getIpAddress();

        try {
            // getHostName performs a reverse lookup and returns the address text itself when no
            // name is found; the equals check below uses this to detect a failed lookup.
            hostNameFromDNS = InetAddress.getByName(ip).getHostName();

            if (hostNameFromDNS!=null && !hostNameFromDNS.equals(ip)) {
                String[] splitHostName = hostNameFromDNS.split("\\.", 2);
                if (splitHostName.length == 2) {
                    hostname = splitHostName[0];
                    domainName = splitHostName[1];
                }
                
                Log.getInstance().fine("The hostname is "+hostNameFromDNS+"from NDS.");
            }
        } catch (UnknownHostException e) {
            Log.getInstance().fine("Could not resolve ip address : "+ ip +
                    "through DNS server.");
        }

        DeploymentProperty systemHostnameProperty = null;
        DeploymentProperty firstHostnameProperty = null;
        DeploymentProperty otherHostnameProperty = null;
        DeploymentProperty systemDomainNameProperty = null;
        DeploymentProperty firstDomainNameProperty = null;
        DeploymentProperty otherDomainNameProperty = null;

        // Sorts matching properties into three buckets: no group (system), the primary group, and
        // any other group. Computer name properties share the hostname buckets, and in each bucket
        // the last match in list order wins.
        for (DeploymentProperty property : new ArrayList<DeploymentProperty>(this.deploymentProperties.asList())) {
        	if (this.removedDeploymentProperties.contains(property)){
        		continue;
        	}
            if (hostnamePattern != null && matcher.matches(property, hostnamePattern.toString())) {
                if (property.getGroup() == null) {
                    systemHostnameProperty = property;
                } else if (property.getGroup().equals(primaryNetworkIndex)) {
                    firstHostnameProperty = property;
                } else {
                    otherHostnameProperty = property; 
                }
            }

            if (computerNamePattern != null && matcher.matches(property, computerNamePattern.toString())) {
                if (property.getGroup() == null) {
                    systemHostnameProperty = property;
                } else if (property.getGroup().equals(primaryNetworkIndex)) {
                    firstHostnameProperty = property;
                } else {
                    otherHostnameProperty = property; 
                }
            }

            if (domainNamePattern != null && matcher.matches(property, domainNamePattern.toString())) {
                if (property.getGroup() == null) { 
                    systemDomainNameProperty = property;   
                } else if (property.getGroup().equals(primaryNetworkIndex)) {
                    firstDomainNameProperty = property;    
                } else {
                    otherDomainNameProperty = property;   
                }

            }
        }

        // Only the primary network writes the system and primary-group properties, and only that
        // network sets virtualServerName; any other index writes just the "other" property.
        if (index.equals(primaryNetworkIndex)) {  
            if (systemHostnameProperty != null) {
                this.deploymentDefinition.setDeploymentProperty(
                        systemHostnameProperty.getName(), hostname, systemHostnameProperty.isBasic());
                this.virtualServerName = hostname;
            }

            if (firstHostnameProperty != null) {
                this.deploymentDefinition.setDeploymentProperty(
                        firstHostnameProperty.getName(), hostname, firstHostnameProperty.isBasic());
            }
        } else {
            if (otherHostnameProperty != null) {
                this.deploymentDefinition.setDeploymentProperty(
                        otherHostnameProperty.getName(), hostname, otherHostnameProperty.isBasic());
            }
        }
        
        if (index.equals(primaryNetworkIndex)) {
            
            if (systemDomainNameProperty != null ) {
                this.deploymentDefinition.setDeploymentProperty(
                        systemDomainNameProperty.getName(), domainName, systemDomainNameProperty.isBasic());
            }
           

            if (firstDomainNameProperty != null) {
                this.deploymentDefinition.setDeploymentProperty(
                        firstDomainNameProperty.getName(), domainName, firstDomainNameProperty.isBasic());
            }
        } else {           
            if (otherDomainNameProperty != null) {
                this.deploymentDefinition.setDeploymentProperty(
                        otherDomainNameProperty.getName(), domainName, otherDomainNameProperty.isBasic());
            }   
        }
    }

    /**
     * For one DHCP network, blanks every NETWORK-classified property of its group, both in the
     * Network and in the deployment definition. The DHCP flag itself and the network id are
     * excluded. When several patterns match, the last one in the chain below picks the field name;
     * a property that matches none is left unchanged.
     */
    private void clearAdapterValue(Network network, String key) {
        for (DeploymentProperty property : new ArrayList<DeploymentProperty>(this.deploymentProperties.asList())) {
    		if (this.removedDeploymentProperties.contains(property)){
        		continue;
        	}
            // Besides the pattern exclusions, the property's group must be this key and must map
            // to this same Network object.
            if (!matcher.matches(property, this.dhcpPattern.toString()) && !(networkIdPattern != null &&
                    matcher.matches(property, networkIdPattern.toString())) && property.getGroup()!=null &&
                        this.networks.get(property.getGroup()).equals(network) && property.getClassification()!=null &&
                            property.getClassification().equals(DeploymentProperty.Classification.NETWORK) && property.getGroup()!=null &&
                                property.getGroup().equals(key)) {

                String propertyName = null;

                if (this.ipAddressPattern!=null && matcher.matches(property, this.ipAddressPattern.toString())) {
                    propertyName = "ipAddress";
                }
                if (hostnamePattern != null && matcher.matches(property, hostnamePattern.toString())) {
                    propertyName = "hostname";
                }
                if (domainSuffixesPattern != null && matcher.matches(property, domainSuffixesPattern.toString())) {
                    propertyName = "domainSuffixes";
                }
                if (dns1Pattern != null && matcher.matches(property, dns1Pattern.toString())) {
                    propertyName = "dns1";
                }
                if (dns2Pattern != null && matcher.matches(property, dns2Pattern.toString())) {
                    propertyName = "dns2";
                }
                if (subnetPattern != null && matcher.matches(property, subnetPattern.toString())){
                    propertyName = "subnet";
                }
                if (gatewayPattern != null && matcher.matches(property, gatewayPattern.toString())) {
                    propertyName = "gateway1";
                }
                if (gateway2Pattern != null && matcher.matches(property, gateway2Pattern.toString())) {
                    propertyName = "gateway2";
                }
                if (wins1Pattern != null && matcher.matches(property, wins1Pattern.toString())) {
                    propertyName = "wins1";
                }
                if (wins2Pattern != null && matcher.matches(property, wins2Pattern.toString())) {
                    propertyName = "wins2";
                }
                if (domainNamePattern != null && matcher.matches(property, domainNamePattern.toString())) {
                    propertyName = "domain";
                }

                if (propertyName != null) { 
                    network.setValue(propertyName, "");
                    this.deploymentDefinition.setDeploymentProperty(property.getName(), "", property.isBasic());
                }
            }
        }        
    }

    /**
     * Every pattern is looked up for the same cloud type, version and hypervisor. A missing
     * pattern is logged at fine level only and simply disables its role in the passes.
     */
    private void initNetworkPatterns(Deployable deployable,
            CloudGroup cloudInfo, String cloud) {
        dns1Pattern = this.networkPatterns.getDns1Pattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        dns2Pattern = this.networkPatterns.getDns2Pattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        domainNamePattern = this.networkPatterns.getDomainNamePattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        subnetPattern = this.networkPatterns.getSubnetPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        gatewayPattern = this.networkPatterns.getGatewayPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        networkIdPattern = this.networkPatterns.getNetworkIdPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        domainSuffixesPattern = this.networkPatterns.getDomainSuffixesPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        hostnamePattern = this.networkPatterns.getHostnamePattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        wins1Pattern = this.networkPatterns.getWins1Pattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        wins2Pattern = this.networkPatterns.getWins2Pattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        computerNamePattern = this.networkPatterns.getComputerNamePattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        windowsDomainPattern = this.networkPatterns.getWindowsDomainPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        windowsDomainUserPattern = this.networkPatterns.getWindowsDomainUserPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        windowsDomainPasswordPattern = this.networkPatterns.getWindowsDomainPasswordPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        workGroupPattern = this.networkPatterns.getWorkGroupPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        gateway2Pattern = this.networkPatterns.getGateway2Pattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());
        hostTableEntriesPattern = this.networkPatterns.getHostTableEntriesPattern(
                cloudInfo.getCloudType(), cloudInfo.getVersion(), deployable.getHypervisor());

        if (dns1Pattern==null) {
            Log.getInstance().fine("No dns1 pattern was found.");
        }

        if (dns2Pattern==null) {
            Log.getInstance().fine("No dns2 pattern was found.");
        }

        if (domainNamePattern==null) {
            Log.getInstance().fine("No domain pattern was found.");
        }

        if (subnetPattern==null) {
            Log.getInstance().fine("No subnet pattern was found.");
        }

        if (gatewayPattern==null) {
            Log.getInstance().fine("No gateway pattern was found.");
        }

        if (networkIdPattern==null) {
            Log.getInstance().fine("No network id pattern was found.");
        }

        if (domainSuffixesPattern==null) {
            Log.getInstance().fine("No domain suffixes pattern was found.");
        }

        if (hostnamePattern==null) {
            Log.getInstance().fine("No network hostname pattern was found.");
        }

        if (wins1Pattern==null) {
            Log.getInstance().fine("No wins1 pattern was found.");
        }

        if (wins2Pattern==null) {
            Log.getInstance().fine("No wins2 pattern was found.");
        }

        if (computerNamePattern==null) {
            Log.getInstance().fine("No computer name pattern was found.");
        }

        if (windowsDomainPattern==null) {
            Log.getInstance().fine("No Windows Domain pattern was found.");
        }

        if (windowsDomainUserPattern==null) {
            Log.getInstance().fine("No Windows Domain user pattern was found.");
        }

        if (windowsDomainPasswordPattern==null) {
            Log.getInstance().fine("No Windows Domain password pattern was found.");
        }

        if (workGroupPattern==null) {
            Log.getInstance().fine("No workgroup pattern was found.");
        }

        if (gateway2Pattern==null) {
            Log.getInstance().fine("No gateway2 pattern was found.");
        }

        if (hostTableEntriesPattern==null) {
            Log.getInstance().fine("No host table entries pattern was found.");
        }
    }

    /**
     * Creates a Network for every grouped property it sees. Every group that has a non-removed
     * property therefore ends up in the networks map, and validateGateway later checks it. A
     * visible NETWORK property with a reference value also names the network after its
     * configuration; an unknown reference throws.
     */
    private void setVirtualMachineNetworkName(DeploymentProperty property) throws DeploymentPreparationException {
        if (property == null || property.getGroup()==null) {
            return; 
        }
        
        if (this.networks.get(property.getGroup()) == null) {
            this.networks.put(property.getGroup(), new Network());
        }
        
        String valueFrom = property.getValuesString();
        
        if (property.getClassification() != null
            && property.getClassification().equals(DeploymentProperty.Classification.NETWORK)
                && property.getGroup()!=null) {            
            if (!property.isHidden() && valueFrom!=null && valueFrom.startsWith("{")){
                NetworkConfiguration networkConfiguration = getNetworkConfiguration(valueFrom);
                this.networks.get(property.getGroup()).setName(
                        networkConfiguration.getName());
            }
        }
    }
    
    // Computer name is prefix-ipaddress (or prefix-sequence number when there is no IP address).
    // If it is longer than 15 characters, the leading part of the address or number is dropped.
    private void setComputerName(DeploymentProperty property) throws DeploymentPreparationException {
        // A null property is ignored; otherwise the primary network must already be present in the
        // networks map.
        if (property == null) {
            return;
        }
	
        boolean useDHCP = false;
        String valueFromProperty = property.getValuesString();
        String ipAddress = "";
        String dropedIPAddress = "";   
        String computerName;
        
        // A name is generated only for an empty or reference value; any other value is used as the
        // computer name unchanged.
        if (valueFromProperty == null || valueFromProperty.trim().equals("") || valueFromProperty.startsWith("{")) {
            if (this.networks.get(this.primaryNetworkIndex).getIpAddress() != null) {
                ipAddress = this.networks.get(this.primaryNetworkIndex).getIpAddress().replace('.', '-');
                // drop the network number.
                dropedIPAddress = ipAddress.substring(ipAddress.indexOf('-')+1, ipAddress.length());          
            } else {
                try {
                    ipAddress = this.sequenceService.nextNumber(VM).toString();
                    // Here the flag only records that the sequence supplied the number; it selects
                    // the "vm-" default prefix below.
                    useDHCP = true;
                    // Only sequence numbers longer than 12 digits get a shortened form, keeping
                    // their last 12 digits; shorter numbers are kept whole.
                    if (ipAddress.length() > 12) {
                        dropedIPAddress = ipAddress.substring(ipAddress.length()-12, ipAddress.length());  
                    } else {
                        dropedIPAddress = ipAddress;
                    }
                } catch (SequenceException e) {
                    throw new DeploymentPreparationException(MESSAGES, "exception.deployment.sequence.next.number");
                }
            }
            
            // Looked up even for a null or blank value; getNetworkConfiguration throws if no
            // configuration matches that value.
            NetworkConfiguration networkConfiguration = getNetworkConfiguration(valueFromProperty);
            String prefix = networkConfiguration.getComputerNamePrefix();
            
            // A blank prefix gives "vm-" for sequence-based names and no prefix at all for
            // IP-based names, so the result is either "vm-42" or simply "10-1-2-3".
            if (prefix == null || prefix.trim().equals("")) {
                if (useDHCP) {
                    prefix = "vm-";
                } else {
                    prefix = "";
                }
            } else {
                prefix = prefix + "-";
            }
            
            computerName = prefix + ipAddress;
            // For example, a 14-digit sequence number 12345678901234 with prefix "vm-" gives 17
            // characters, so "vm-345678901234" (15 characters) is used. A long prefix can still
            // leave the name above 15 characters.
            if (computerName != null && computerName.length() > 15) {
            	computerName = prefix + dropedIPAddress;
            }
        } else{
            computerName = valueFromProperty;
        }

        String name = property.getName();
        // The full computer name, not the prefix alone, is stored under the network's
        // computerNamePrefix field.
        this.virtualServerName = computerName;
        this.deploymentDefinition.setDeploymentProperty(name, computerName);
        this.networks.get(this.primaryNetworkIndex).setValue("computerNamePrefix", computerName);
        // Logs the property's original value, not the computed name.
        log(name, property.getValuesString());     
    }

    /**
     * A reference value is replaced, in the deployment definition as well, by the named field of
     * the configuration; any other value, null included, is stored as is. An ungrouped property
     * goes to the primary network, and a grouped one creates its network if missing.
     */
    private void setNetworkProperty(DeploymentProperty property, String networkField) throws DeploymentPreparationException {
        if (property == null) {
            return;
        }
	
        String propertyValue = null;
        String valueFromProperty = property.getValuesString();

        if (valueFromProperty != null && valueFromProperty.startsWith("{")) {
            NetworkConfiguration networkConfiguration = getNetworkConfiguration(valueFromProperty);
            propertyValue = getPropertyValueFromNetworkConfiguration(networkField, networkConfiguration);
            this.deploymentDefinition.setDeploymentProperty(property.getName(), propertyValue, property.isBasic());
        } else {
            propertyValue = valueFromProperty;
        }
        
        if (property.getGroup() == null) { 
            this.networks.get(this.primaryNetworkIndex).setValue(networkField, propertyValue);
        } else {
            if (this.networks.get(property.getGroup()) == null) {
                this.networks.put(property.getGroup(), new Network());
            }
            
            this.networks.get(property.getGroup()).setValue(networkField, propertyValue);
        }
    }

    /**
     * Chooses a hostname in this order: a typed value, then the system hostname for the primary
     * group, then the hostname stored by the IP pass. An ungrouped property with a reference value
     * and no hostname gets a generated prefix-number name. A non-empty result must pass
     * IPAddressUtils.isHostnameValid or the deployment is rejected.
     */
    private void setHostnameProperty(DeploymentProperty property, String propertyName) throws DeploymentPreparationException {
        if (property == null) {
            return;
        }

        String hostnameValue = null;
        String ipAddressValue = null;

        if (property.getGroup() == null) {
            // Ungrouped hostnames belong to the primary network, so that network must exist.
            if (this.networks.get(this.primaryNetworkIndex) == null) {
                throw new DeploymentPreparationException(MESSAGES, "exception.deployment.primary.network");
            }

            hostnameValue = this.networks.get(this.primaryNetworkIndex).getHostname();
            ipAddressValue = this.networks.get(this.primaryNetworkIndex).getIpAddress();
            // Saved so that a primary-group hostname property processed later reuses the system
            // hostname; this only works when the system property comes earlier in the list.
            primaryHostname = hostnameValue;
        } else {
            if (property.getGroup().equals(primaryNetworkIndex) && primaryHostname != null) {
                hostnameValue = this.primaryHostname;
            } else {
                hostnameValue = this.networks.get(property.getGroup()).getHostname();
            }
            ipAddressValue = this.networks.get(property.getGroup()).getIpAddress();
        }

        String valueFromProperty = property.getValuesString();

        // A typed, non-empty value that is not a reference overrides any hostname derived from the
        // IP address.
        if (valueFromProperty != null && !valueFromProperty.equals("") && !valueFromProperty.startsWith("{")) {
            hostnameValue = valueFromProperty;
        }


        if (property.getGroup() == null) {  
            // Only applies when the IP pass left no hostname, as happens for a DHCP network. With
            // a blank prefix and sequence number 42, the result is "vm-42".
            if(hostnameValue == null && valueFromProperty!=null && valueFromProperty.startsWith("{")) {
                NetworkConfiguration networkConfiguration = getNetworkConfiguration(valueFromProperty);
                String hostnamePrefix = getPropertyValueFromNetworkConfiguration("hostnamePrefix", networkConfiguration);
                
                if(hostnamePrefix == null || "".equals(hostnamePrefix.trim())) {
                    hostnameValue = "vm";
                } else {
                    hostnameValue = hostnamePrefix;
                }
                
                try {
                    hostnameValue = hostnameValue + "-" + this.sequenceService.nextNumber(VM).toString();
                } catch (SequenceException e) {
                    throw new DeploymentPreparationException(MESSAGES, "exception.deployment.sequence.next.number");
                }
            }
            
            this.virtualServerName = hostnameValue;
            this.networks.get(this.primaryNetworkIndex).setValue(propertyName, hostnameValue);
        } else {
            this.networks.get(property.getGroup()).setValue(propertyName, hostnameValue);
            
            if(ipAddressValue!=null && ipAddressValue.replace('.', '-').equals(hostnameValue)){
                property.setNeededInCloud(false);
            }
        }

        // A null or empty hostname skips validation and is written as is.
        if (hostnameValue != null && !hostnameValue.equals("")) {
            if(!IPAddressUtils.isHostnameValid(hostnameValue)) { 
                throw new DeploymentPreparationException(MESSAGES,
                        "exception.deployment.preparation.hostname.invalid",
                        new Object[] { hostnameValue });
            }
        }

        this.deploymentDefinition.setDeploymentProperty(property.getName(),
                hostnameValue, property.isBasic());
    }

    /**
     * A reference value is blanked in the deployment definition; any other value is left
     * unchanged.
     */
    private void setHostTableEntriesProperty(DeploymentProperty property) {
        if (property == null) {
            return;
        }

        String valueFromProperty = property.getValuesString();
        if (valueFromProperty != null && valueFromProperty.startsWith("{")) {
            this.deploymentDefinition.setDeploymentProperty(property.getName(), "", property.isBasic());
        }
    }

    /**
     * Maps a field name to the matching configuration getter. Boolean fields are returned as
     * "true" or "false", and any name not listed, such as "ipAddress" or "hostname", returns null.
     */
    private String getPropertyValueFromNetworkConfiguration(String propertyName, NetworkConfiguration networkConfiguration) {
        if (propertyName.equals("dns1")) {
            return networkConfiguration.getDns1();
        }

        if (propertyName.equals("dns2")) {
            return networkConfiguration.getDns2();
        }

        if (propertyName.equals("gateway1")) {
            return networkConfiguration.getGateway1();
        }

        if (propertyName.equals("gateway2")) {
            return networkConfiguration.getGateway2();
        }

        if (propertyName.equals("domain")) {
            return networkConfiguration.getDomain();
        }

        if (propertyName.equals("subnet")) {
            return networkConfiguration.getSubnet();
        }

        if (propertyName.equals("networkId")) {
            return networkConfiguration.getNetworkId();
        }

        if (propertyName.equals("domainSuffixes")) {
            return networkConfiguration.getDomainSuffixes();
        }

        if (propertyName.equals("useDHCP")) {
            return String.valueOf(networkConfiguration.isUseDHCP());
        }

        if (propertyName.equals("wins1")) {
            return networkConfiguration.getWins1();
        }

        if (propertyName.equals("wins2")) {
            return networkConfiguration.getWins2();
        }

        if (propertyName.equals("windowsDomain")) {
            return networkConfiguration.getWindowsDomain();
        }

        if (propertyName.equals("windowsDomainUser")) {
            return networkConfiguration.getWindowsDomainUser();
        }

        if (propertyName.equals("windowsDomainPassword")) {
            return networkConfiguration.getWindowsDomainPassword();
        }

        if (propertyName.equals("workgroup")) {
            return networkConfiguration.getWorkgroup();
        }

        if (propertyName.equals("computerNamePrefix")) {
            return networkConfiguration.getComputerNamePrefix();
        }

        if (propertyName.equals("hostnamePrefix")) {
            return networkConfiguration.getHostnamePrefix();
        }
        
        if (propertyName.equals("obtainFromDNS")) {
            return String.valueOf(networkConfiguration.obtainFromDNS());
        }

        return null;
    }
    
    /**
     * Sets the IP address and hostname of the property's group network. Manual values are used as
     * entered; otherwise the next address is taken from the referenced network configuration.
     */
    private void setIPAddressAndNetworkConfiguration(DeploymentProperty property) throws DeploymentPreparationException {
        NetworkConfiguration networkConfiguration = null;
        String requestedIP = property.getValuesString();
        String propertyName = property.getName();
        String ip = null;

        // A touched value that is not a network configuration reference ({...}) is an
        // IP address entered manually by the user and is used as is. Otherwise the
        // address is taken from the referenced network configuration.
        if(property.isTouched() && !this.automaticConfig && (requestedIP == null || !requestedIP.startsWith("{"))){
            // A manual value must be a single non-blank entry; a comma is treated as more than one
            // address and rejected.
            if(requestedIP == null || requestedIP.trim().length() == 0 || requestedIP.indexOf(",") >= 0) {
                throw new DeploymentPreparationException(MESSAGES,
                        "exception.deployment.preparation.ipaddress.not.provided");
            } else {
                Log.getInstance().fine("The requested IP address \"" + requestedIP + "\" is not " +
                    "managed by any Network Configuration.");
                ip = requestedIP;
            }
        } else {
            // In automatic mode, or for an untouched property, the value is used as the
            // configuration reference even when it does not start with "{".
            networkConfiguration = getNetworkConfiguration(requestedIP);

            Log.getInstance().fine("Using Network Configuration \"" +
                networkConfiguration.getName() + "\"");
            // A null result means the configuration has no address left, which is reported with
            // the configuration's name.
            ip = networkConfiguration.nextIP();

            if (ip == null) {
                throw new DeploymentPreparationException(MESSAGES,
                        "exception.deployment.preparation.no.ipaddress.left.in.pool", new Object[] { networkConfiguration.getName() });
            }

            // Set the deploy property to the IP address supplied by the
            // Network configuration.
            if (!this.automaticConfig) {
                // In automatic mode the property keeps its reference value; only the Network
                // receives the address.
                this.deploymentDefinition.setDeploymentProperty(propertyName, ip);
            }
        }

        // The group's Network must already exist; it was created by the first pass or just above
        // in addNetworksToVirtualServer.
        this.networks.get(property.getGroup()).setIpAddress(ip);

        String hostnameProperty = null;
        if (networkConfiguration==null) {
            hostnameProperty = ip.replace('.', '-');
        } else {
            if(networkConfiguration.findIP(ip).getHostname() != null &&
                !networkConfiguration.findIP(ip).getHostname().equals("")) {
                hostnameProperty = networkConfiguration.findIP(ip).getHostname();
            } else {
                String hostnamePrefix = networkConfiguration.getHostnamePrefix() == null ? "" :
                        networkConfiguration.getHostnamePrefix();
                if (hostnamePrefix.trim().equals("")) {
                    hostnameProperty = ip.replace('.', '-');
                } else {
                    hostnameProperty = hostnamePrefix + "-" + ip.replace('.', '-');
                }
            }
        }

        this.networks.get(property.getGroup()).setHostname(hostnameProperty);

        log(propertyName, ip);    
    }

    /**
     * Callers never receive null: a value with no matching configuration throws. Only successful
     * lookups are cached, so a failed reference is looked up again each time.
     */
    private NetworkConfiguration getNetworkConfiguration(String propertyValue) throws DeploymentPreparationException {
        NetworkConfigurationProxy networkConfigurationsProxy = new NetworkConfigurationProxy(this.networkConfigurations);
        NetworkConfiguration networkConfiguration = null;
        if (this.networkConfigurationsCache.containsKey(propertyValue))
        {
        	networkConfiguration = this.networkConfigurationsCache.get(propertyValue);
        }
        else
        {
        	networkConfiguration = networkConfigurationsProxy.getNetworkConfiguration(propertyValue);
 
        	if (networkConfiguration == null) {
        		throw new DeploymentPreparationException(MESSAGES,
        				"exception.deployment.preparation.ipaddress.pool.not.exist", new Object[] { propertyValue });
        	}
            this.networkConfigurationsCache.put(propertyValue, networkConfiguration);
        }
        
        return networkConfiguration;
    }

    /**
     * Writes one fine-level log line naming the property and the value it was given.
     */
    private void log(String name, String value) {
    	Log.getInstance().fine("Setting deployment property " +
    			"\"" + name + "\" to default value (" + value + ").");
    }
    
    /**
     * Uses one of two modes. In system mode (no grouped gateway property), system gateway1 must
     * lie in the subnet of at least one checked network. In per-NIC mode, each network's gateway1
     * must share its own subnet. DHCP networks are skipped; non-DHCP ones need a valid IP, and
     * those with a subnet also need a valid mask and valid gateways.
     */
    private void validateGateway() throws DeploymentPreparationException {
        // is system pattern gateway advanced property managed by IP configuration or not
        boolean isSystemGateway = true;

        // look for gateway properties that belong to a NIC
        for (DeploymentProperty property : new ArrayList<DeploymentProperty>(this.deploymentProperties.asList())) {
    		if (this.removedDeploymentProperties.contains(property)){
        		continue;
        	}
            // if NIC gateway is managed by IP configuration, system gateway value will be ignored
            if (gatewayPattern != null && matcher.matches(property, gatewayPattern.toString())) {
                if (property.getGroup() != null) {
                    isSystemGateway = false;
                    break;
                }
            }
            if (gateway2Pattern != null && matcher.matches(property, gateway2Pattern.toString())) {
                if (property.getGroup() != null) {
                	isSystemGateway = false;
                    break;
                }
            }
        }

        boolean isSystemGateway1Validated = false;
        int countIgnoreValidation = 0;
        // The system gateways are the values stored on the primary network, where
        // setNetworkProperty puts the ungrouped gateway properties.
        String systemGateway1 = (this.primaryNetworkIndex != null) ? this.networks.get(this.primaryNetworkIndex).getGateway1() : null;
        String systemGateway2 = (this.primaryNetworkIndex != null) ? this.networks.get(this.primaryNetworkIndex).getGateway2() : null;

        String primaryIp = null;
        String primarySubnet = null;

        // ignore validate system gateway if not input
        if (systemGateway1 == null || systemGateway1.equals("")) {
            // An empty system gateway1 counts as already validated, so only the format checks can
            // fail in system mode.
            isSystemGateway1Validated = true;
        }

        // validate gateway values
        for (Map.Entry<String, Network> network : this.networks.entrySet()) {
            // if NIC is DHCP, gateway values will be ignored
            if (network.getValue().isUseDHCP()) {
            	// DHCP networks are counted as skipped and are not checked at all, not even their
            	// IP address.
            	countIgnoreValidation++;
                continue;
            }
        	
            String ip = network.getValue().getIpAddress();
            String subnet = network.getValue().getSubnet();
            String gateway1 = network.getValue().getGateway1();
            String gateway2 = network.getValue().getGateway2();

            // The IP address is required and must be valid even when the network has no subnet.
            if (!IPAddressUtils.isIpAddressValid(ip)) {
                throw new DeploymentPreparationException(MESSAGES,
                        "exception.deployment.preparation.ipaddress.invalid", new Object[] { ip });
            } else {
            	// The first valid IP in map iteration order, used only in the final error message;
            	// it is not necessarily the primary network's address.
            	if (primaryIp == null) {
            		primaryIp = ip;
            	}
            }

            // if the subnet empty, ignore the gateway validation
            if (subnet == null || subnet.equals("")) {
            	// Networks without a subnet count as skipped for the final system gateway check.
            	countIgnoreValidation++;
                continue;
            } else {
                if (!IPAddressUtils.isSubnetMaskValid(subnet)) {
                    throw new DeploymentPreparationException(MESSAGES,
                            "exception.deployment.preparation.subnet.mask.invalid", new Object[] { subnet });
                } else {
                	if (primarySubnet == null) {
                		primarySubnet = subnet;
                	}
                }
            }

            // In system mode the system gateways are checked again for each network that has a
            // subnet.
            if (isSystemGateway) {
                if (systemGateway1 != null && !systemGateway1.equals("")) {
                    if (!IPAddressUtils.isIpAddressValid(systemGateway1)) {
                        throw new DeploymentPreparationException(MESSAGES,
                        "exception.deployment.preparation.gateway.invalid", new Object[] { systemGateway1 });
                    } else {
                        // the system gateway is validated once it is in the same subnet as any NIC
                        if (IPAddressUtils.isIpAddressInSameSubnet(systemGateway1, ip, subnet)) {
                            // Once any network's subnet contains system gateway1, the flag stays
                            // true for the rest of the loop.
                            if (!isSystemGateway1Validated) {
                                isSystemGateway1Validated = IPAddressUtils.isIpAddressInSameSubnet(systemGateway1, ip, subnet);
                            }
                        }
                    }
                }

                // System gateway2 is not checked against the subnet.
                if (systemGateway2 != null && !systemGateway2.equals("")) {
                    if (!IPAddressUtils.isIpAddressValid(systemGateway2)) {
                        throw new DeploymentPreparationException(MESSAGES,
                        "exception.deployment.preparation.gateway.invalid", new Object[] { systemGateway2 });
                    }
                }
            } else {
                if (gateway1 != null && !gateway1.equals("")) {
                    if (!IPAddressUtils.isIpAddressValid(gateway1)) {
                        throw new DeploymentPreparationException(MESSAGES,
                        "exception.deployment.preparation.gateway.invalid", new Object[] { gateway1 });
                    } else {
                        // gateway and ip address must be in the same subnet
                        if (!IPAddressUtils.isIpAddressInSameSubnet(gateway1, ip, subnet)) {
                            throw new DeploymentPreparationException(MESSAGES,
                            "exception.deployment.preparation.ipaddress.and.gateway.are.not.in.same.subnet", new Object[] { gateway1, ip, subnet});
                        }
                    }
                }

                // Gateway2 is not checked against the subnet.
                if (gateway2 != null && !gateway2.equals("")) {
                    if (!IPAddressUtils.isIpAddressValid(gateway2)) {
                        throw new DeploymentPreparationException(MESSAGES,
                        "exception.deployment.preparation.gateway.invalid", new Object[] { gateway2 });
                    }
                }
            }
        }

        // the system gateway check is skipped when no network was validated
        if (isSystemGateway) {
        	// If every network was skipped (all DHCP or without a subnet), or the map is empty,
        	// there is nothing to match the system gateway against. For example, with one DHCP
        	// network and one network without a subnet, the count is 2, equal to the size, so the
        	// method returns.
        	if (countIgnoreValidation == this.networks.size()) {
        		return;
        	}
            
            // Reached only when system gateway1 was given and no checked network's subnet contains
            // it; the message reports the first valid IP and subnet found.
            if (!isSystemGateway1Validated) {
                throw new DeploymentPreparationException(MESSAGES,
                        "exception.deployment.preparation.ipaddress.and.gateway.are.not.in.same.subnet", 
                        new Object[] { systemGateway1, primaryIp, primarySubnet});
            }
        }
    }
}
