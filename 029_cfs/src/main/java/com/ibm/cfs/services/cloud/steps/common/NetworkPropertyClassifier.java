/*
 * Marks deployment properties as network properties by testing them against patterns looked up for
 * the deployable's cloud type, version and hypervisor. buildNetworkPattern fetches nineteen
 * patterns and pairs each with a subtype and a valueFrom key in a fixed priority order. process
 * then tests every property of the deployable's deployment definition against that list and
 * applies the first entry that matches, setting classification, subtype and valueFrom, plus a
 * BOOLEAN type when the DHCP pattern also matches. It does not call super.process and reads
 * properties straight from the deployment definition, though it uses the inherited matcher.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NetworkPropertyClassifier extends AbstractProcessingStep {

    private NetworkPatterns networkPatternProvider;

    /**
     * Pairs one pattern with the subtype and valueFrom key written onto a property that matches
     * it. The pattern may be null, and the subtype is null for several entries such as networkId.
     */
    private class ClassifierProperty {

        private Pattern pattern;

        private String subtype;

        /**
         * Several entries share a key: both the IP address and hostname entries use "ipAddress".
         */
        private String valueFrom;

        private ClassifierProperty(Pattern pattern, String subtype, String valueFrom) {
            this.pattern = pattern;
            this.subtype = subtype;
            this.valueFrom = valueFrom;
        }

        public Pattern getPattern() {
            return this.pattern;
        }

        public String getSubtype() {
            return this.subtype;
        }

        public String getValueFrom() {
            return this.valueFrom;
        }

    }

    /**
     * A null provider is rejected here because every pattern lookup in buildNetworkPattern and
     * process goes through it.
     */
    public NetworkPropertyClassifier(NetworkPatterns networkPatterns) {
        if (networkPatterns == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString(
                    "illegal.argument.network.pattern.provider.null"));
        }
        this.networkPatternProvider = networkPatterns;
    }

    private List<ClassifierProperty> buildNetworkPattern(Deployable deployable) {

        // Every lookup uses the same cloud type, version and hypervisor, and any getter may return
        // null for a combination without that pattern.
        Pattern ipAddressPattern = this.networkPatternProvider.getIPAddressPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern gatewayPattern = this.networkPatternProvider.getGatewayPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern hostnamePattern = this.networkPatternProvider.getHostnamePattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern subnetPattern = this.networkPatternProvider.getSubnetPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern dns1Pattern = this.networkPatternProvider.getDns1Pattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern dns2Pattern = this.networkPatternProvider.getDns2Pattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern domainNamePattern = this.networkPatternProvider.getDomainNamePattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern wins1Pattern = this.networkPatternProvider.getWins1Pattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(),
                deployable.getHypervisor());
        Pattern wins2Pattern = this.networkPatternProvider.getWins2Pattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(),
                deployable.getHypervisor());
        Pattern networkIdPattern = this.networkPatternProvider.getNetworkIdPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern domainSuffixesPattern = this.networkPatternProvider.getDomainSuffixesPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern useDHCPPattern = this.networkPatternProvider.getUseDHCPPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern gateway2Pattern = this.networkPatternProvider.getGateway2Pattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern computerNamePattern = this.networkPatternProvider.getComputerNamePattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern windowsDomainPattern = this.networkPatternProvider.getWindowsDomainPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern windowsDomainUserPattern = this.networkPatternProvider.getWindowsDomainUserPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern windowsDomainPasswordPattern = this.networkPatternProvider.getWindowsDomainPasswordPattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo()
                .getVersion(), deployable.getHypervisor());
        Pattern workGroupPattern = this.networkPatternProvider.getWorkGroupPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        Pattern hostTableEntriesPattern = this.networkPatternProvider.getHostTableEntriesPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());

        // List order is match priority, since process stops at the first match. A property
        // matching both the IP address and hostname patterns gets IPV4_ADDRESS, not HOST_NAME.
        List<ClassifierProperty> classifierProperties = new ArrayList<ClassifierProperty>();
        classifierProperties.add(new ClassifierProperty(ipAddressPattern, DeploymentProperty.SubType.IPV4_ADDRESS.name(), "ipAddress"));
        classifierProperties.add(new ClassifierProperty(gatewayPattern, DeploymentProperty.SubType.IPV4_ADDRESS.name(), "gateway1"));
        classifierProperties.add(new ClassifierProperty(hostnamePattern, DeploymentProperty.SubType.HOST_NAME.name(), "ipAddress"));
        classifierProperties.add(new ClassifierProperty(subnetPattern, DeploymentProperty.SubType.IPV4_SUBNET_MASK.name(), "subnet"));
        classifierProperties.add(new ClassifierProperty(dns1Pattern, DeploymentProperty.SubType.IPV4_ADDRESS.name(), "dns1"));
        classifierProperties.add(new ClassifierProperty(dns2Pattern, DeploymentProperty.SubType.IPV4_ADDRESS.name(), "dns2"));
        classifierProperties.add(new ClassifierProperty(domainNamePattern, DeploymentProperty.SubType.DOMAIN_NAME.name(), "domain"));
        classifierProperties.add(new ClassifierProperty(wins1Pattern, DeploymentProperty.SubType.IPV4_ADDRESS.name(), "wins1"));
        classifierProperties.add(new ClassifierProperty(wins2Pattern, DeploymentProperty.SubType.IPV4_ADDRESS.name(), "wins2"));
        // Entries with a null subtype make setSubtype receive null for matching properties.
        classifierProperties.add(new ClassifierProperty(networkIdPattern, null, "networkId"));
        classifierProperties.add(new ClassifierProperty(domainSuffixesPattern, DeploymentProperty.SubType.DOMAIN_NAMES.name(), "domainSuffixes"));
        classifierProperties.add(new ClassifierProperty(useDHCPPattern, DeploymentProperty.SubType.DHCP_FLAG.name(), "useDHCP"));
        classifierProperties.add(new ClassifierProperty(gateway2Pattern, DeploymentProperty.SubType.IPV4_ADDRESS.name(), "gateway2"));
        classifierProperties.add(new ClassifierProperty(computerNamePattern, null, "computerNamePrefix"));
        classifierProperties.add(new ClassifierProperty(windowsDomainPattern, null, "windowsDomain"));
        classifierProperties.add(new ClassifierProperty(windowsDomainUserPattern, null, "windowsDomainUser"));
        classifierProperties.add(new ClassifierProperty(windowsDomainPasswordPattern, null, "windowsDomainPassword"));
        classifierProperties.add(new ClassifierProperty(workGroupPattern, null, "workgroup"));
        classifierProperties.add(new ClassifierProperty(hostTableEntriesPattern, null, "hostTableEntries"));

        return classifierProperties;

    }

    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {

        // The list is rebuilt on every call, so each deployable is classified with patterns for
        // its own cloud type, version and hypervisor.
        List<ClassifierProperty> classifierProperties = buildNetworkPattern(deployable);

        // Fetched separately from the list entry, so the BOOLEAN check below runs whichever entry
        // matched first.
        Pattern useDHCPPattern = this.networkPatternProvider.getUseDHCPPattern(deployable.getCloudInfo().getCloudType(),
                deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
        // Properties matching no entry keep their existing classification, subtype and type.
        for (DeploymentProperty deploymentProperty : deployable.getDeploymentDefinition().getDeploymentProperties()) {
            for (ClassifierProperty classifierProperty : classifierProperties) {

                // Null-pattern entries are skipped; for the rest, the pattern's source text, not
                // the Pattern object, goes to the inherited matcher.
                if (classifierProperty.getPattern() != null && matcher.matches(deploymentProperty, classifierProperty.getPattern().toString())) {

                    // Classification, subtype and valueFrom are set together from the matched
                    // entry, overwriting what the property held.
                    deploymentProperty.setClassification(DeploymentProperty.Classification.NETWORK);
                    deploymentProperty.setSubtype(classifierProperty.getSubtype());
                    deploymentProperty.setValueFrom(classifierProperty.getValueFrom());
                    // A property that first matches the gateway pattern and also matches the DHCP
                    // pattern ends with subtype IPV4_ADDRESS, valueFrom "gateway1" and type
                    // BOOLEAN.
                    if (useDHCPPattern != null && matcher.matches(deploymentProperty, useDHCPPattern.toString())) {
                        deploymentProperty.setType(DeploymentProperty.PropertyType.BOOLEAN);
                    }
                    // Stopping here keeps later entries from overwriting the subtype and valueFrom
                    // set by the first match.
                    break;
                }
            }
        }
    }

}
