/*
 * Gives each NIC-related deployment property a numeric group so that properties of the same
 * network adapter share a number. process fetches one pattern per network setting from the
 * NetworkPatterns provider for the deployable's cloud type, version and hypervisor, and wraps each
 * pattern in a counter that starts at 1. It then walks the properties in order: the first pattern
 * that matches a property gives it that counter's current value, and the counter advances. A
 * second pass pairs network id properties with network mapping properties and copies each
 * mapping's group onto its id, so it depends on the groups from the first pass. The pattern fields
 * are rewritten on every process call, and that second pass reads them.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Sets the propertyGroup of the NIC properties: the first property matching each network pattern
 * goes into group 1, the second into group 2 etc. Network id properties then get the group of the
 * network mapping property they refer to.
 */
public class GroupNetworkProperties extends AbstractProcessingStep {

    /**
     * Queried on every process call; the constructor guarantees it is non-null.
     */
    private NetworkPatterns networkPatternProvider;
    /**
     * These fields hold the patterns of the most recent deployable; networkIdPattern and
     * networkMappingPattern are also read by sortNetworkIDProperty, so buildNetworkPattern has to
     * run before it.
     */
    private Pattern ipAddressPattern;
    private Pattern gatewayPattern;
    private Pattern hostnamePattern;
    private Pattern subnetPattern;
    private Pattern dns1Pattern;
    private Pattern dns2Pattern;
    private Pattern domainNamePattern;
    private Pattern wins1Pattern;
    private Pattern wins2Pattern;
    private Pattern networkIdPattern;
    private Pattern domainSuffixesPattern;
    private Pattern useDHCPPattern;
    private Pattern gateway2Pattern;
    private Pattern networkMappingPattern;
    private Pattern hostTableEntriesPattern;

    /**
     * Fails fast with IllegalArgumentException on a null provider, since every process call needs
     * it.
     */
    public GroupNetworkProperties(NetworkPatterns networkPatterns) {
        if (networkPatterns == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString(
                    "illegal.argument.network.pattern.provider.null"));
        }
        this.networkPatternProvider = networkPatterns;
    }

    /**
     * Returns one counter per pattern in a fixed order, and that order is also the matching
     * priority: a property matched by several patterns is grouped only by the earliest one. The
     * provider may return null for any setting; its counter is still added and simply never
     * matches.
     */
    private List<NetworkAdapterIndex> buildNetworkPattern(Deployable deployment) {
        List<NetworkAdapterIndex> networkAdapterIndexs = new ArrayList<NetworkAdapterIndex>();

        // Get the "IP address" pattern
        ipAddressPattern = networkPatternProvider.getIPAddressPattern(deployment.getCloudInfo().getCloudType(),
                deployment.getCloudInfo().getVersion(), deployment.getHypervisor());

        // Get the Gateway IP pattern
        gatewayPattern = networkPatternProvider.getGatewayPattern(deployment.getCloudInfo().getCloudType(), deployment
                .getCloudInfo().getVersion(), deployment.getHypervisor());
        // Get the "Hostname" pattern

        hostnamePattern = networkPatternProvider.getHostnamePattern(deployment.getCloudInfo().getCloudType(),
                deployment.getCloudInfo().getVersion(), deployment.getHypervisor());

        // Get the "Subnet" pattern
        subnetPattern = networkPatternProvider.getSubnetPattern(deployment.getCloudInfo().getCloudType(), deployment
                .getCloudInfo().getVersion(), deployment.getHypervisor());

        // Get the "DNS "pattern

        dns1Pattern = networkPatternProvider.getDns1Pattern(deployment.getCloudInfo().getCloudType(), deployment
                .getCloudInfo().getVersion(), deployment.getHypervisor());
        dns2Pattern = networkPatternProvider.getDns2Pattern(deployment.getCloudInfo().getCloudType(), deployment
                .getCloudInfo().getVersion(), deployment.getHypervisor());
        domainNamePattern = networkPatternProvider.getDomainNamePattern(deployment.getCloudInfo().getCloudType(),
                deployment.getCloudInfo().getVersion(), deployment.getHypervisor());
        wins1Pattern = networkPatternProvider.getWins1Pattern(deployment.getCloudInfo().getCloudType(), deployment
                .getCloudInfo().getVersion(), deployment.getHypervisor());
        wins2Pattern = networkPatternProvider.getWins2Pattern(deployment.getCloudInfo().getCloudType(), deployment
                .getCloudInfo().getVersion(), deployment.getHypervisor());
        domainSuffixesPattern = networkPatternProvider.getDomainSuffixesPattern(deployment.getCloudInfo()
                .getCloudType(), deployment.getCloudInfo().getVersion(), deployment.getHypervisor());
        networkIdPattern = networkPatternProvider.getNetworkIdPattern(deployment.getCloudInfo().getCloudType(),
                deployment.getCloudInfo().getVersion(), deployment.getHypervisor());
        useDHCPPattern = networkPatternProvider.getUseDHCPPattern(deployment.getCloudInfo().getCloudType(), deployment
                .getCloudInfo().getVersion(), deployment.getHypervisor());
        gateway2Pattern = networkPatternProvider.getGateway2Pattern(deployment.getCloudInfo().getCloudType(), deployment
                .getCloudInfo().getVersion(), deployment.getHypervisor());
        networkMappingPattern = networkPatternProvider.getNetworkMappingPattern(deployment.getCloudInfo()
                .getCloudType(), deployment.getCloudInfo().getVersion(), deployment.getHypervisor());
        hostTableEntriesPattern = networkPatternProvider.getHostTableEntriesPattern(deployment.getCloudInfo()
                .getCloudType(), deployment.getCloudInfo().getVersion(), deployment.getHypervisor());

        // Add all patterns to the list; null patterns are skipped when matching
        networkAdapterIndexs.add(new NetworkAdapterIndex(ipAddressPattern));
        // List order, not field order, decides priority; for example networkIdPattern is tried
        // before gateway2Pattern and networkMappingPattern.
        networkAdapterIndexs.add(new NetworkAdapterIndex(gatewayPattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(hostnamePattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(subnetPattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(dns1Pattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(dns2Pattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(domainNamePattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(wins1Pattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(wins2Pattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(domainSuffixesPattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(useDHCPPattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(networkIdPattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(gateway2Pattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(networkMappingPattern));
        networkAdapterIndexs.add(new NetworkAdapterIndex(hostTableEntriesPattern));

        return networkAdapterIndexs;
    }

    /**
     * Numbering follows the iteration order of the properties: with properties ip1, hostname1 and
     * ip2 in that order, ip1 and hostname1 both get group "1" and ip2 gets "2".
     */
    @Override
    public void process(Deployable deployment) throws DeploymentPreparationException {
        // Build and store all the network pattern information we need
        List<NetworkAdapterIndex> networkAdapterIndexs = buildNetworkPattern(deployment);

        // Get the properties for this deployment
        DeploymentProperties deploymentProperties = deployment.getDeploymentDefinition().getDeploymentProperties();

        // Loop through all the properties, deciding if the property needs to be grouped.
        for (DeploymentProperty deploymentProperty : deploymentProperties) {
            // The break after a successful match means only one counter advances per property.
            for (NetworkAdapterIndex networkAdapterIndex : networkAdapterIndexs) {
                // Check if property matches the pattern for this iteration
                if (networkAdapterIndex.getPattern() != null
                        && matcher.matches(deploymentProperty, networkAdapterIndex.getPattern().toString())) {
                    // A matched property whose name contains "system" anywhere (case-sensitive) is
                    // not grouped by this pattern and does not advance its counter; continue moves
                    // on to the next pattern, which may still group it.
                    if (deploymentProperty != null && deploymentProperty.getName().indexOf("system") >= 0) {
                        continue;
                    }
                    // Get the current index from the pattern
                    int index = networkAdapterIndex.getIndex();
                    // Set the property group with the current index
                    deploymentProperty.setGroup(String.valueOf(index));
                    // Increment the index
                    networkAdapterIndex.increment();
                    // Exit the inner loop and start again from outer loop on next property
                    break;
                }
            }
        }

        // ###################################################
        // Match the Network IDs (NICs) with their network mappings
        // ###################################################

        sortNetworkIDProperty(deployment);

    }

    /**
     * Per-pattern counter for the next group number; a fresh set is built per process call, so
     * numbering restarts at 1 for each deployable.
     */
    private class NetworkAdapterIndex {

        private Pattern pattern;
        private int index;

        private NetworkAdapterIndex(Pattern pattern) {
            this.pattern = pattern;
            index = 1;
        }

        public Pattern getPattern() {
            return pattern;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Called only after a group has been assigned, so a pattern's first match gets 1 and its
         * second gets 2.
         */
        public void increment() {
            index++;
        }
    }

    /**
     * Pairs each network id property that has options with at most one network mapping property,
     * and each mapping with at most one id, then gives the id the mapping's group. Pairing is
     * greedy in property order: the first unused mapping that fits an id wins.
     */
    private void sortNetworkIDProperty(Deployable deployment) {
        List<DeploymentProperty> sortedNicIdProperties = new ArrayList<DeploymentProperty>();
        List<DeploymentProperty> sortedNicMappingProperties = new ArrayList<DeploymentProperty>();

        //Check if the network id pattern present or not
        if (networkIdPattern == null || networkMappingPattern == null) {
            // Without both patterns no pairing is possible, so id properties keep the groups from
            // the first pass.
            return;
        }
        
        // Get the properties for this deployment
        DeploymentProperties deploymentProperties = deployment.getDeploymentDefinition().getDeploymentProperties();

        // Quadratic loop over the same collection; the outer property is tested against the id
        // pattern inside the inner loop.
        for (DeploymentProperty deploymentPropertyOuter : deploymentProperties) {            
            for (DeploymentProperty deploymentPropertyInner : deploymentProperties) {
                if (matcher.matches(deploymentPropertyOuter, networkIdPattern.toString())
                        && deploymentPropertyOuter.getOptions() != null) {
                    if (matcher.matches(deploymentPropertyInner, networkMappingPattern.toString())) {
                        // Skipping already-paired ids and mappings keeps the pairing one-to-one;
                        // once an id is paired, its remaining inner iterations all stop here.
                        if (sortedNicIdProperties.contains(deploymentPropertyOuter)
                                || sortedNicMappingProperties.contains(deploymentPropertyInner)) {
                            continue;
                        }
                        // The primary network is the part before ':' of the first option key
                        String primarynetwork = null;
                        // Only the first entry from the options map's iterator is used, so the
                        // chosen network depends on that map's iteration order.
                        Set<Entry<String, String>> entryList = deploymentPropertyOuter.getOptions().entrySet();
                        Iterator<Entry<String, String>> it = entryList.iterator();
                        if (it.hasNext()) {
                            Map.Entry<String, String> entry = it.next();
                            primarynetwork = entry.getKey();
                            if (primarynetwork != null) {
                                // A key without ':' yields the whole key, while "[net1]:x" yields
                                // "[net1]".
                                String[] networkIds = primarynetwork.split(":");
                                primarynetwork = networkIds[0];
                            }
                        }
                        // A pair matches when the primary network starts with the mapping value in
                        // brackets, or contains the value after position 0. With mapping value
                        // "net1", "[net1]" matches by the first test and "a-net1" by the second. A
                        // bare "net1" matches neither, because indexOf returns 0. A null mapping
                        // value never matches.
                        if (deploymentPropertyInner.getValuesString() != null
                                && primarynetwork != null
                                && (primarynetwork.startsWith("[" + deploymentPropertyInner.getValuesString() + "]") || primarynetwork
                                        .indexOf(deploymentPropertyInner.getValuesString()) > 0)) {
                            // The id's group from the first pass is overwritten with whatever
                            // group the first pass gave the mapping.
                            sortedNicIdProperties.add(deploymentPropertyOuter);
                            sortedNicMappingProperties.add(deploymentPropertyInner);
                            // give the network id the group of its matching network mapping
                            deploymentPropertyOuter.setGroup(deploymentPropertyInner.getGroup());
                        }

                    }
                }
            }
        }
    }
}
